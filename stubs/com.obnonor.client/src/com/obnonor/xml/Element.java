// Stand-in for the client runtime's XML tree (com.obnonor.xml, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.xml;

import com.obnonor.xml.events.AttributeChangeListener;

import java.util.Vector;

/**
 * An element of a Document. Its children are its child elements and its text, a text child being
 * a String. getAttribute gives null for an absent attribute.
 */
public interface Element
{
	public String getLocalName();

	public String getNamespaceUri();

	public String getAttribute(String name);

	public void setAttribute(String name, String value);

	public void removeAttribute(String name);

	public Element getParent();

	public Document getOwnerDocument();

	public int getChildCount();

	public Object getChildAt(int index);

	public Vector getChildren();

	public int indexOfChild(Object child);

	public Object appendChild(Object child);

	public Object insertChildAt(int index, Object child);

	public void removeChild(Object child);

	public void removeChildAt(int index);

	public Element deepClone(boolean deep);

	public String getFirstTextChild();

	public void setFirstTextChild(String text);

	public void normalize();

	public String toXmlWithoutAutoAssignedIds(boolean indent);

	public void addAttributeChangeListener(AttributeChangeListener listener);

	public void removeAttributeChangeListener(AttributeChangeListener listener);
}
