package com.obnonor.plugin.common.treeview;

import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

/**
 * CategoryNxTreeViewObject. 
 * Use this class for all the categories that will be displayed in the tree.
 */
public class CategoryNxTreeViewObject extends RootNxTreeViewObject {
	/**
	 * Creates new category for the tree view contributor
	 * @param treeViewContributor : contributor that contains the category)
	 * @param id: the id of the category
	 * @param parent: its parent
	 * @param designer: the designer
	 * @param image: its icon
	 * 
	 */
	public CategoryNxTreeViewObject(NxTreeViewContributor treeViewContributor, String id, AbstractNxTreeViewObject parent, Designer designer, Image image) {
		// The label is set to the id, so a category shows its id text and getLabelForElement is
		// never consulted.
		this.treeViewContributor = treeViewContributor;
		_id = id;
		_labelText = id;
		_parent = parent;
		_designer = designer;
		_image = image;

		// Registers itself with the parent inside the constructor, so a parent is required; a null
		// parent throws.
		parent.addChild(this);
	}

	/**
	 * 
	 *  Check for special conditions
	 * @see org.eclipse.ui.IActionFilter#testAttribute(java.lang.Object, java.lang.String, java.lang.String)
	 */
	public boolean testAttribute(Object arg0, String arg1, String arg2) {
		// For categories "elementType" matches the category id, not an element tag name.
		if (arg1.equals("elementType")) //$NON-NLS-1$
			return arg2.equals(_id);
		return super.testAttribute(arg0, arg1, arg2);
	}

	/**
	 * Add the child to the collection
	 * 
	 * @see com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject#addChild(java.lang.Object)
	 */
	public void addChild(Object command) {
		// New children make the viewer expand this category one level, so added items are visible
		// immediately.
		if (!_children.contains(command)) {
			_children.addElement(command);
			NxTreeViewContributor contributor = getTreeViewContributor();
			if (contributor != null) {
				TreeViewer treeViewer = contributor.getTreeViewer();
				if (treeViewer != null) {
					treeViewer.expandToLevel(this, 1);
				}
			}
		}
	}
}
