/*
 * Feeds a JFace viewer with the contents of a DOM element: each attribute, then each child node,
 * with text children kept only if they are not whitespace only. Only elements have children or a
 * parent. For any other object, getChildren, getElements and getParent return null, and the count
 * is zero. hasChildren and getChildrenCount both rely on getChildren, so changes to its filtering
 * change what the viewer treats as expandable.
 */
package com.obnonor.webservice.views.operationresults.providers;

import java.util.Vector;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class OperationResultsContentProvider implements ITreeContentProvider 
{
	public void dispose()
	{
	}
	
	public Object[] getChildren(Object val)
	{
		if ((val != null) && (val instanceof Element))
		{
			Element element = (Element)val;
			
			Vector nodes = new Vector();
			Vector textNodes = new Vector();
			
			NamedNodeMap namedNodeMap = element.getAttributes();
			Node node;
			
			for (int i = 0; i < namedNodeMap.getLength(); i++)
			{
				node = namedNodeMap.item(i);
				
				nodes.add(node);
			}
			
			NodeList nodeList = element.getChildNodes();
			
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				node = nodeList.item(i);
				
				if (node instanceof org.w3c.dom.Text)
				{
					String value = node.getNodeValue();
					
					// Skips whitespace-only text, such as indentation between tags, and empty
					// text.
					if ((value != null) && (value.trim().length() != 0))
					{
						nodes.add(node);
						// Kept text nodes are also tracked here so the lone-text case below can be
						// detected.
						textNodes.add(node);
					}
				}
				else
					nodes.add(node);
			}
			
			// A text child that is the only row is shown in the parent's value column instead
			if ((textNodes.size() == 1) && (nodes.size() == 1))
				nodes.remove(textNodes.elementAt(0));
	
			// Attributes come first, then child nodes in document order. <n>5</n> yields an empty
			// array, so hasChildren is false for it.
			return nodes.toArray();
		}
		else
			return null;
	}
	
	public Object getParent(Object val)
	{
		if ((val != null) && (val instanceof Element))
		{
			Element element = (Element)val;
			
			// For the root element this is the Document node, not an Element.
			return element.getParentNode();
		}
		else
			return null;
	}
	
	public int getChildrenCount(Object val)
	{
		Object[] objects = getChildren(val);
		
		if (objects == null)
			return 0;
		else
			return objects.length;
	}
	
	public boolean hasChildren(Object val)
	{
		if (getChildrenCount(val) == 0)
			return false;
		else
			return true;
	}

	public Object[] getElements(Object object)
	{
		if ((object != null) && (object instanceof Element))
			return getChildren(object);
		else
			return null;
	}
	
	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
	}
}
