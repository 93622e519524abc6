/*
 * Wraps an ElementModel as a tree node and builds a new child node for each child element on every
 * getChildren call, passing along the designer and file details and ignoring the namespace table.
 * hasChildren answers from the child count without creating any nodes.
 */
package com.obnonor.plugin.common.wizards;

import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Hashtable;

public class NxOutlineCompositeObject extends NxElementTreeViewObject
{
	public NxOutlineCompositeObject(AbstractNxTreeViewObject _parent, ElementModel _element, Designer _designer, String _fileName, String _filePath)
	{
		super(null, _parent, _element, _designer, _fileName, _filePath);
	}

	public Object[] getChildren(Hashtable namespaceTable)
	{
		// A node without an element reports no children.
		if (_element == null) return new NxOutlineCompositeObject[0];
        int count = _element.getChildren().size();
		NxOutlineCompositeObject[] childNodes = new NxOutlineCompositeObject[count];
		for (int i = 0; i < count; i++)
		{
			ElementModel child = _element.getChildAt(i);
			childNodes[i] = new NxOutlineCompositeObject(this, child, _designer, _fileName, _filePath);
		}
		return childNodes;
	}

    public boolean hasChildren()
	{
		if (_element == null || _element.getChildren().size() <= 0) return false;
		return true;
	}
}
