/*
 * Defines an outline part that holds a TreeViewer and a root ContentOutlineObject for one editor
 * file and Designer, and fills the tree from a root ElementModel. It also receives model and
 * project-info change events through the two listener interfaces it extends.
 */
package com.obnonor.designer.views.outline;

import com.obnonor.common.projectinfo.IProjectInfoListener;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.TreeViewer;

public interface IOutlineContributor extends ModelListener, IProjectInfoListener {
	
	public void setTreeViewer(TreeViewer treeViewer);
	
	public TreeViewer getTreeViewer();
	
	public void loadComponents(ElementModel rootElement);
	
	public ContentOutlineObject getRoot();

	public void setRoot(ContentOutlineObject root);

	public void setEditorFile(IFile editorFile);

	public IFile getEditorFile();

	public Designer getDesigner();

	public void setDesigner(Designer designer);
	
	public void partActivated();
}
