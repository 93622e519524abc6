/*
 * Labels the rows of the operation results table: column 0 gets a node's name and column 1 its
 * value, plus an element or attribute icon. An element's value is its text only when that text is
 * its single remaining child node or attribute; otherwise the value is empty. getChildren gathers
 * nodes the same way the content provider does, but keeps a lone text node, which is what lets
 * getColumnText find it. The listener methods keep no listeners.
 */
package com.obnonor.webservice.views.operationresults.providers;

import com.obnonor.webservice.WebServicePluginImages;

import java.util.Vector;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class OperationResultsLabelProvider implements ITableLabelProvider 
{
	public Image getColumnImage(Object val, int col)
	{
		// Both icons go in the value column. Column 0 and other node types get no image.
		if ((col == 1) && (val != null) && (val instanceof Element))
			return WebServicePluginImages.get("com.obnonor.webservice.element_obj.gif"); //$NON-NLS-1$
		else if ((col == 1) && (val != null) && (val instanceof Attr))
			return WebServicePluginImages.get("com.obnonor.webservice.attribute_obj.gif"); //$NON-NLS-1$
		else
			return null;
	}
	
	public String getColumnText(Object val, int col)
	{
		if (col == 0)
		{
			if ((val != null) && (val instanceof Element))
				return ((Element)val).getTagName();
			else if ((val != null) && (val instanceof Attr))
				return ((Attr)val).getName();
			else if ((val != null) && (val instanceof org.w3c.dom.Text))
				return "#text"; //$NON-NLS-1$
		}
		else
		{
			if ((val != null) && (val instanceof Element))
			{// If this element has a single text child, display the value of that child in this column.
				Object[] nodes = getChildren(val);
				
				// <n>5</n> gives one Text node and shows 5. <n u="kg">5</n> gives the attribute
				// and the text, two nodes, so the value is empty.
				if ((nodes != null) && (nodes.length == 1) && (nodes[0] instanceof Text))
					return ((Text)nodes[0]).getNodeValue();
                
                else
                {
                    return "";
                }
			}
			else if ((val != null) && (val instanceof Attr))
				return ((Attr)val).getValue();
			else if ((val != null) && (val instanceof org.w3c.dom.Text))
				return ((Text)val).getNodeValue();
		}
		
		// Reached when no branch above returned, for example for a comment node or for null, in
		// either column.
		return ""; //$NON-NLS-1$
	}
	
	public Object[] getChildren(Object val)
	{
		if ((val != null) && (val instanceof Element))
		{
			Element element = (Element)val;
			
			Vector nodes = new Vector();
			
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
					
					if ((value != null) && (value.trim().length() != 0))
						nodes.add(node);
				}
				else
					nodes.add(node);
			}
			
			return nodes.toArray();
		}
		else
			return null;
	}
	
	public void addListener(ILabelProviderListener listener)
	{
	}
	
	public void dispose()
	{
	}
	
	public boolean isLabelProperty(Object val, String str)
	{
		// Returning false tells the viewer that no property change requires relabeling.
		return false;
	}
	public void removeListener(ILabelProviderListener listener)
	{
	}
}
