package com.obnonor.data.wizards.iterator;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A node represents a component
 */
class ComponentNode 
{
	/**
	 * The component model associated with this node
	 */
	private ElementModel componentModel;
	
	/**
	 * The name of the component
	 */
	private String componentName;

	/**
	 * The tag name of the component
	 */
	private String tagName;
	
	/**
	 * The list of child components
	 */
	private Vector<ComponentNode> children = new Vector<ComponentNode>();
	
	/**
	 * The parent component
	 */
	private ComponentNode parent;
	
	/**
	 * The list of attributes
	 */
	private List<ComponentAttribute> attributes = new ArrayList<ComponentAttribute>();
	
	/**
	 * Constructor
	 */
	public ComponentNode()
	{
	}
	
	/**
	 * Constructor
	 * @param componentName component name
	 * @param tagName tag name
	 * @param componentModel component model
	 * @param parent parent component
	 */
	public ComponentNode(String componentName, String tagName, 
							ElementModel componentModel, ComponentNode parent)
	{
		this.componentName = componentName;
		this.tagName = tagName;
		this.componentModel = componentModel;
		this.parent = parent;
	}
	
	/**
	 * Gets the component model
	 * @return component model
	 */
	public ElementModel getComponentModel()
	{
		return componentModel;
	}

	/**
	 * Sets the component model
	 * @param componentModel component model
	 */
	public void setComponentModel(ElementModel componentModel)
	{
		this.componentModel = componentModel;
	}

	/**
	 * Gets the component name
	 * @return component name
	 */
	public String getComponentName()
	{
		return componentName;
	}

	/**
	 * Sets the component name
	 * @param componentName component name
	 */
	public void setComponentName(String componentName)
	{
		this.componentName = componentName;
	}

	/**
	 * Gets the tag name of the component
	 * @return tag name
	 */
	public String getTagName()
	{
		return tagName;
	}

	/**
	 * Sets the tag name of the component
	 * @param tagName tag name
	 */
	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}

	/**
	 * Gets the list of child nodes
	 * @return list of child nodes
	 */
	public Vector<ComponentNode> getChildren()
	{
		return children;
	}

	/**
	 * Sets the list of child nodes
	 * @param children list of child nodes
	 */
	public void setChildren(Vector<ComponentNode> children)
	{
		this.children = children;
	}
	
	/**
	 * Adds a child to the component
	 * @param child the child node
	 */
	public void addChild(ComponentNode child)
	{
		children.add(child);
	}
	
	/**
	 * Removes the child from the children list
	 * @param child the child node
	 */
	public void removeChild(ComponentNode child)
	{
		children.remove(child);
	}
	
	/**
	 * Gets the parent element
	 * @return parent element
	 */
	public ComponentNode getParent()
	{
		return parent;
	}

	/**
	 * Sets the parent element
	 * @param parent parent element
	 */
	public void setParent(ComponentNode parent)
	{
		this.parent = parent;
	}
	
	/**
	 * Gets the list of attributes for the component
	 * @return list of attributes
	 */
	public List<ComponentAttribute> getAttributes()
	{
		return attributes;
	}

	/**
	 * Adds an attribute to the list of attributes
	 * @param attribute attribute to be added
	 */
	public void addAttribute(ComponentAttribute attribute)
	{
		// Attribute names are kept unique; adding a second attribute with an existing name is
		// ignored rather than replacing it.
		if (attribute != null && hasAttribute(attribute) == -1)
			attributes.add(attribute);
	}
	
	/**
	 * Removes an attribute from the list of attributes
	 * @param attribute attribute to be removed
	 */
	public void removeAttribute(ComponentAttribute attribute)
	{
		if (attribute != null)
		{
			attributes.remove(attribute);
		}
	}
	
	/**
	 * Removes an attribute from the list of attributes
	 * @param attrName attribute name 
	 */
	public void removeAttribute(String attrName)
	{
		int index = hasAttribute(attrName);
		if (index != -1)
			attributes.remove(index);
	}
	
	/**
	 * Gets the attribute value. Return wrapping value first if it's available
	 * @param attrName attribute name
	 * @return attribute value if available, otherwiser, null
	 */
	public String getAttributeValue(String attrName)
	{
		String attributeValue = null;
		
		if (attrName != null && attrName.length() > 0)
		{
			for (ComponentAttribute attribute : attributes)
			{
				if (attribute.getName().equals(attrName))
				{
					// The wrap value takes precedence; a null or blank wrap value falls back to
					// the plain value.
					attributeValue = attribute.getWrapValue();
					
					if (attributeValue == null || attributeValue.trim().length() == 0)
					{
						attributeValue = attribute.getValue();
					}
					
					break;
				}
			}
		}
		
		return attributeValue;
	}
	
	/**
	 * Sets the attribute value. The attribute is added if it is not already in 
	 * the list
	 * @param attrName attribute name
	 * @param attrValue attribute value
	 * @return added or existed 
	 */
	public ComponentAttribute setAttributeValue(String attrName, String attrValue)
	{
		ComponentAttribute attribute = null;
		
		// Null values and blank names are rejected and yield null, so a caller cannot tell a
		// rejected call from a missing attribute.
		if (attrName != null && attrName.length() > 0 && attrValue != null)
		{
			boolean foundAttr = false;
			
			for (ComponentAttribute attr : attributes)
			{
				if (attr.getName().equals(attrName))
				{
					foundAttr = true;
					
					attribute = attr;
					
					// Assumes the stored value is not null, since equals is called on it.
					if (!attr.getValue().equals(attrValue))
						attr.setValue(attrValue);
					
					break;
				}
			}
			
			// Unlike addAttribute, this appends a new attribute when the name is absent, and
			// otherwise updates the existing one in place.
			if (!foundAttr)
			{
				attribute = new ComponentAttribute(attrName, attrValue);
				attributes.add(attribute);
			}
		}
		
		return attribute;
	}
	
	/**
	 * Checks if the attribute is already set for the node. The check is based
	 * on the name of the attribute
	 * @param attribute attribute to be checked
	 * @return index of the attribute if found. otherwise, -1
	 */
	private int hasAttribute(ComponentAttribute attribute)
	{
		return hasAttribute(attribute.getName());
	}
	
	/**
	 * Checks if the attribute name is already set for the node. The check 
	 * is based on the name of the attribute.
	 * @param attrName attribute name
	 * @return index of the attribute if found. otherwise, -1
	 */
	private int hasAttribute(String attrName)
	{
		int index = -1;
		
		// A null or empty name is never found and gives -1.
		if (attrName != null && attrName.length() > 0)
		{
			for (int i = 0; i < attributes.size(); i++)
			{
				ComponentAttribute attribute = attributes.get(i);
				if (attribute.getName().equals(attrName))
				{
					index = i;
					break;
				}
			}
		}
		
		return index;
	}
}
