package com.obnonor.data.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;

/**
 * <p>Event Handler Collector for Object Data Source</p>
 */
public class ObjectDataSourceHandlerCollector extends BasicHandlerCollector {

    /**
     * Tags and namespaces to search for.
     */
    protected String[] getCollectTags()
    { return new String[]{"objectDataSource"}; }
    /**
     * The same two namespaces are returned for any tag, so the tag is matched under either.
     */
    protected String[] getNamespacesForTag(String tag)
    { return new String[]{"http://obnonor.com/data", "http://openxal.org/core/data"}; }
}
