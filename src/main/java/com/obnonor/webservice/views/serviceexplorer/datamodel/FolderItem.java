/*
 * Tree node that reports the children held in the inherited child vector and answers false to
 * every action-filter test.
 */
package com.obnonor.webservice.views.serviceexplorer.datamodel;

import com.obnonor.xml.Element;

public class FolderItem extends ServiceExplorerObject
{
	public FolderItem( ServiceExplorerObject parent, Element element )
	{
		super( parent, element);
	}

	public Object[] getChildren()
	{
		return _children.toArray();
	}

	public int getChildrenCount()
	{
		return _children.size();
	}

	public boolean hasChildren()
	{
		// True as soon as at least one child has been added through addItem.
		if( getChildrenCount() != 0)
		{
			return true;
		}
		return false;
	}

	public boolean testAttribute(Object target, String name, String value) {
		return false;
	}

}
