/*
 * Presents a DOM node from an XML data file as a data view tree node and builds its child nodes on
 * demand. The children are the node's attributes first and then its direct element children, each
 * wrapped in a new instance that inherits this node's file name and path. Text, comment and other
 * node kinds are left out, and attribute nodes are always leaves. getChildrenCount follows the
 * same rules, so it sizes the array that getChildren fills. The binding text is an XPath
 * expression that XPathHelper builds for the wrapped node.
 */
package com.obnonor.data.views;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.xpath.w3c.XPathHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.NxTreeViewContributor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Hashtable;

import javax.xml.xpath.XPathExpression;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLDataViewOutlineObject extends NxElementTreeViewObject
{
	private Node xmlElement = null;
	/**
	 * Builds the binding text; it is tied to the designer's project when an element model is given
	 * and to a null project otherwise.
	 */
	private XPathHelper xpathHelper = null;

	public XMLDataViewOutlineObject(NxTreeViewContributor tvContributor,
			                               String labelText,
			                               AbstractNxTreeViewObject parentObject,
			                               ElementModel elementModel,
			                               Designer designer,
			                               String imageKey,
			                               String xmlFilePath,
			                               Node xmlElement)
	{
		super(tvContributor, labelText, parentObject, elementModel, designer, imageKey, xmlFilePath);
		
		this.xmlElement = xmlElement;
		
		this.isRemovable = false;
		this.isRefreshable = false;
		this.canGotoDeclaration = false;
		
	  if (elementModel != null)
	  {
		 this.xpathHelper = new XPathHelper(elementModel.getDesigner().getProject());
	  }
	  else
	  {
		 this.xpathHelper = new XPathHelper(null);
	  }
	}
	
	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject#getChildren(java.util.Hashtable)
	 */
	public Object[] getChildren(Hashtable connectionTable) 
	{
		// A node built without a DOM node has no children.
		if(this.xmlElement == null)
		{
			return null;
		}

		// The count covers attributes plus element children, matching the two loops below, so
		// every slot is filled.
		int cnt = this.getChildrenCount();
		if(cnt == 0)
		{
			return null;
		}
		else
		{
			AbstractNxTreeViewObject[] xmlElementObjs = new AbstractNxTreeViewObject[cnt];
			int idx = 0;
			   	   	 
	   	  	NamedNodeMap nnm = this.xmlElement.getAttributes();

	   		if(nnm != null)
	   		{
	   			// Attributes take the first slots and are labelled with their names.
	   			for(int i=0; i< nnm.getLength(); i++)
	   			{
	   				Node n = nnm.item(i);
	   				xmlElementObjs[idx++] = new XMLDataViewOutlineObject(this.treeViewContributor, n.getNodeName(), 
	   					this, this._element, this._designer, this._fileName, this._filePath, n);
	   			}
	   		}

	   	   	NodeList nl = this.xmlElement.getChildNodes();
			
	   	   	for(int i=0; i< nl.getLength(); i++)
	   	   	{
	   	   		Node n = nl.item(i);

	   	   		// Element children follow the attributes; text and comment nodes are skipped, as
	   	   		// they are in the count.
	   	   		if( ((n.getNodeType() == Node.ELEMENT_NODE) || (n.getNodeType() == Node.ATTRIBUTE_NODE) ))
	   			{
	   	   			xmlElementObjs[idx++] = getObjectFromAttr(n);
	   			}
	   		}

	   		return (xmlElementObjs.length == 0) ? null: xmlElementObjs;
		}	
	}
	
	private XMLDataViewOutlineObject getObjectFromAttr(Node n)
	{			
		return new XMLDataViewOutlineObject(this.treeViewContributor, n.getNodeName(), 
				this, this._element, this._designer, this._fileName, this._filePath, n);		
	}
		
	

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject#hasChildren()
	 */
	public boolean hasChildren() 
	{
		if(this.getChildrenCount() > 0)
		{
			return true;
		}
		else
		{	
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject#getChildrenCount()
	 */
	public int getChildrenCount() 
	{
		if(this.xmlElement == null)
		{
			return 0;
		}

		// Attribute nodes never expand.
		if(this.xmlElement.getNodeType() == Node.ATTRIBUTE_NODE)
		{
			return 0;
		}
		                                     
		int cnt = 0;                		
		NamedNodeMap nnm = this.xmlElement.getAttributes();

		// Example: for <a id="1">text<b/></a> the count is 2, the id attribute plus element b; the
		// text node is not counted.
		if(nnm != null)
		{
			cnt = cnt + nnm.getLength();
		}

		// get number of element children--not a deep search
		NodeList nl = this.xmlElement.getChildNodes();

		for(int i=0; i< nl.getLength(); i++)
		{
			Node n = nl.item(i);
			
			if(n.getNodeType() == Node.ELEMENT_NODE)
			{
				++cnt;
			}
		}

		return cnt;
	}
	

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject#getImage(java.lang.String)
	 */
	@Override
	public Image getImage(String childKey) 
	{
		// Any node that is not an element, in practice an attribute, gets the attribute icon.
		if(this.xmlElement.getNodeType() == Node.ELEMENT_NODE)
		{
			return DesignerPluginImages.getImage("com.obnonor.designer.xml_element.gif");
		}
		else // attribute
		{
			return DesignerPluginImages.getImage("com.obnonor.designer.xml_attribute.gif");
		}
	}
	
	
	public String getText()
	{
		// A missing label shows as empty text.
		return _labelText != null ? _labelText : "";
	}

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewObject#getElementLabel()
	 */
	@Override
	public String getElementLabel() 
	{
		return getText();
	}
	
	
	public Node getXmlElement()
	{
		return this.xmlElement;
	}

	/* (non-Javadoc)
	 * @see com.obnonor.plugin.common.treeview.NxTreeViewObject#getXPathForElement()
	 */
	@Override
	public XPathExpression getXPathForElement() 
	{
		return null;
	}
	
	@Override
	public boolean testAttribute(Object receiver, String property, String expectedValue)
	{
		if (property.equals("global"))
		{
			return false;
		}
		else if (property.equals("local"))
		{
			return false;
		}
		else if (property.equals("isXmlElement"))
		{
			// isXmlElement holds only for element nodes, not for attributes.
			if (this.xmlElement.getNodeType() == Node.ELEMENT_NODE)
			{
				return true;
			}
			return false;
		}
		else if (property.equals("elementType"))
		{
			// For elementType this node matches only xmlNode.
			return expectedValue.equals("xmlNode");
		}
		else
		{
			return super.testAttribute(receiver, property, expectedValue);
		}
	}
	
	public String getBindingText()
	{
		StringBuilder sb = new StringBuilder();
		// XPathHelper appends the expression locating the wrapped node into the builder.
		xpathHelper.buildXPathExpression(sb, xmlElement, null);
		
		return sb.toString();
	}
}
