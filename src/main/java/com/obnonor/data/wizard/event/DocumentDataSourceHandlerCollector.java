package com.obnonor.data.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;

/**
 * <p>Event Handler Collector for Document Data Source</p>
 */
public class DocumentDataSourceHandlerCollector extends BasicHandlerCollector {

    /**
     * Tags and namespaces to search for.
     */
    protected String[] getCollectTags()
    { return new String[]{"documentDataSource"}; }
    /**
     * The same two namespaces are returned for any tag, so the tag is matched under either.
     */
    protected String[] getNamespacesForTag(String tag)
    { return new String[]{"http://obnonor.com/data", "http://openxal.org/core/data"}; }
}
