// Stand-in for the client runtime's XML events (com.obnonor.xml.events, not served by any
//  registry): only the members this project calls, written from its callers.
package com.obnonor.xml.events;

import com.obnonor.xml.Element;

/**
 * One attribute change: the element, the attribute name and its old and new value (null when
 * the attribute is absent before or after the change).
 */
public class AttributeChangeEvent
{
	private final Element _source;
	private final String _name;
	private final String _oldValue;
	private final String _newValue;

	public AttributeChangeEvent(Element source, String name, String oldValue, String newValue)
	{
		_source = source;
		_name = name;
		_oldValue = oldValue;
		_newValue = newValue;
	}

	public Element getSourceElement()
	{
		return _source;
	}

	public String getName()
	{
		return _name;
	}

	public String getOldValue()
	{
		return _oldValue;
	}

	public String getNewValue()
	{
		return _newValue;
	}
}
