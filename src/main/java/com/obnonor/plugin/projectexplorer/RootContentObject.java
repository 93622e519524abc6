package com.obnonor.plugin.projectexplorer;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.jface.action.GroupMarker;

/**
 * This class is the base class for the root of the tree.  It implements
 * <code>IContentObject</code> to display the data.
 */
public class RootContentObject implements IContentObject {
	private String _label;
	private Vector _children;

	public RootContentObject(String label) {
		_label = label;
		_children = new Vector();
	}

	public String getLabel() {
		return _label;
	}

	/**
	 * The map argument is ignored; children come only from the order in which addChild was called.
	 */
	public Object [] getChildren(HashMap contentObjects) {
		Object [] children = new Object[_children.size()];
		for (int i = 0; i < _children.size(); i++) {
			children[i] = _children.elementAt(i);
		}
		return children;
	}

	public Object getParent() {
		return null;
	}

	public boolean hasChildren() {
		if (_children.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public Object [] getElements(HashMap contentObjects) {
		// Root elements are the same as its children, so the tree shows the category nodes
		// directly below the input.
		return getChildren(null);
	}

	/**
	 * This adds a child to the root element.
	 */
	public void addChild(Object element) {
		_children.add(element);
	}

	public Vector getContextMenu() {
		Vector ret = new Vector();
		// The additions marker gives other plugins a place to add entries to the root menu.
		ret.add(new GroupMarker("additions"));
		return ret;
	}
}
