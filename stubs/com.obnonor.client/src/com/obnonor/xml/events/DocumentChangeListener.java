// Stand-in for the client runtime's XML events (com.obnonor.xml.events, not served by any
//  registry): the hook through which the stand-in renderer follows the UI document.
package com.obnonor.xml.events;

import com.obnonor.xml.Element;

/**
 * Told of every change below a document's root element, after it is made.
 */
public interface DocumentChangeListener
{
	public void childAdded(Element parent, Element child);

	public void childRemoved(Element parent, Element child);

	public void attributeChanged(Element element, String name);

	public void textChanged(Element element);
}
