/*
 * Base for an object carried by a palette drop, wrapping a DOM element whose first child element
 * supplies getTagName. Subclasses decide through validateDrop and drop what a drop into a given
 * DropContext does.
 */
package com.obnonor.common.palette;

import java.awt.Dimension;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class PaletteTransferObject
{
	private Element _element = null;
	
	public PaletteTransferObject(Element element)
	{
		_element = element;
	}
	
	public Element getElement() {
		return _element;
	}

	public void setElement(Element element) {
		_element = element;
	}

	public String getNamespaceUri()
	{
		// No namespace uri by default
		return null;
	}
	
	// Returns the tag name of the first child element, if any
	public String getTagName()
	{
		if (_element != null)
		{
			String tagName = null;
			Node node = null;
			NodeList children = _element.getChildNodes();
			
			// Text, comment and other non-element children are skipped. Example: a whitespace text
			// node followed by a button element yields "button"; with no element child the result
			// is null.
			for (int index=0;index < children.getLength(); index++)
			{
				node = children.item(index);
				if (node instanceof Element)
				{
					tagName = ((Element) node).getTagName();
					break;
				}
			}
	
			return tagName;
		}
		
		return null;
	}
	
	/**
	 * Fixed default of 25 by 25, which subclasses may override.
	 */
	public Dimension getSize()
	{
		return new Dimension(25, 25);
	}
	
	public abstract boolean validateDrop(DropContext dropContext);
	
	public abstract int drop(DropContext dropContext);
}
