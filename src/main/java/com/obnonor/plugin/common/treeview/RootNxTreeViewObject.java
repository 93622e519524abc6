/*
 * Root tree node that returns no XPath for locating an element.
 */
package com.obnonor.plugin.common.treeview;

import javax.xml.xpath.XPathExpression;

public class RootNxTreeViewObject extends AbstractNxTreeViewObject
{

	public XPathExpression getXPathForElement()
	{
		return null;
	}
	
}
