/*
 * Contract for a page book view page bound to one XML editor that is also a selection provider;
 * implementers store the editor and owning view and report whether a project supports the view.
 */
package com.obnonor.designer.editors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.PageBookView;

/**
 * A page book view page bound to a Obnonor XML editor.
 */
public interface IObnonorXmlEditorViewPage extends IPageBookViewPage, ISelectionProvider 
{
	public ObnonorXmlEditor getObnonorXmlEditor();
	
	public void setObnonorXmlEditor(ObnonorXmlEditor nwXmlEditor);
	
	public void setPageBookView(PageBookView pbView);
	
	public PageBookView getPageBookView();
	
	public boolean isViewSupported(IProject project);
}
