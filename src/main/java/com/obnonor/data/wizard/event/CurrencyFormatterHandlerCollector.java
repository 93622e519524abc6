package com.obnonor.data.wizard.event;

import com.obnonor.designer.wizards.event.BasicHandlerCollector;

/**
 * <p>Event Handler Collector for Currency Formatter</p>
 */
public class CurrencyFormatterHandlerCollector extends BasicHandlerCollector {

    /**
     * Tags and namespaces to search for.
     */
    protected String[] getCollectTags()
    { return new String[]{"currencyFormatter"}; }
    /**
     * The same two namespaces are returned whatever tag is asked for, so the tag is matched under
     * either.
     */
    protected String[] getNamespacesForTag(String tag)
    { return new String[]{"http://obnonor.com/data", "http://openxal.org/core/data"}; }
}
