/*
 * Handles two outline menu toggles, one for showing events and one for showing outsourced
 * components. run picks the toggle by action id, flips a static flag on the outline class with a
 * refresh, and flips the matching plugin setting. The editor hook records the active file input
 * and its file system path.
 */
package com.obnonor.designer.actions;

import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.views.ObnonorContentOutline;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.IPage;

public class ObnonorContentOutlineActionDelegates implements IViewActionDelegate, IEditorActionDelegate	{
	
	public ISelection _selection = null;
	/**
	 * Operating system path of the last file-backed editor; stays "" until one is set.
	 */
	public String _fileName = "";
    private IEditorPart _editorAction = null;
    private IFileEditorInput _fileEditorInput = null;
	private IFile _file = null;

    public ObnonorContentOutlineActionDelegates() 
    {
    
    }

	public void init(IViewPart view) 
	{
		// Not of interest
	}

	public void run(IAction action) 
	{
		// Ids other than the two listed are ignored.
		String id = action.getId();
		if( id.equals("com.obnonor.designer.actions.contentoutlinemenu.showevents") )
        {
			IPage currentPage = ObnonorContentOutline.getContentOutline().getCurrentPage();
			// The outline flag flips only when the current page is an outline page, while the
			// plugin setting below flips on every run regardless of the page.
			if (currentPage != null && currentPage instanceof ObnonorContentOutline)
			{
			   ObnonorContentOutline outlinePage = (ObnonorContentOutline)currentPage;
			   ObnonorContentOutline._bShowEvents = !ObnonorContentOutline._bShowEvents;
			   outlinePage.refresh();
			}
            ObnonorDesignerPlugin.setShowEvents(!ObnonorDesignerPlugin.isShowEvents());
        }
		else if (id.equals("com.obnonor.designer.actions.contentoutlinemenu.showoutsourcedcomponents"))
        {
			IPage currentPage = ObnonorContentOutline.getContentOutline().getCurrentPage();
			if (currentPage != null && currentPage instanceof ObnonorContentOutline)
			{
                ObnonorContentOutline outlinePage = (ObnonorContentOutline)currentPage;
				ObnonorContentOutline._bShowSourcedComponents = !ObnonorContentOutline._bShowSourcedComponents;
				outlinePage.refresh();
			}
            ObnonorDesignerPlugin.setShowSourcedComponents(!ObnonorDesignerPlugin.isShowSourcedComponents());
        }
		

	}

	public void selectionChanged(IAction action, ISelection selection) 
	{
		_selection = selection;
	}
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor)
	{
        _editorAction = targetEditor;
        // A null editor keeps the previous file input, file and path.
        if (_editorAction == null) 
        {
          return;
        }

        IEditorInput obj = _editorAction.getEditorInput();
        if (obj instanceof IFileEditorInput) 
        {
          _fileEditorInput = (IFileEditorInput) obj;
          _file = _fileEditorInput.getFile();
          _fileName = _file.getLocation().toOSString();
        }
	}

	/**
	 * Returns null until a file-backed editor has been set.
	 */
	public IFile getEditorFile() 
	{
		IFile file = null;

		if (_fileEditorInput != null) 
		{
	        file = _fileEditorInput.getFile();
		}

        return file;
	}
	
}
