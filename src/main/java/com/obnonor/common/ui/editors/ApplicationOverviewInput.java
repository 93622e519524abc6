/*
 * An editor input that carries a project into the editor registered under EDITOR_ID, which it
 * opens in the active workbench page. It reports fixed name and tooltip text, has no image,
 * adapters or persistable, and exists() is false.
 */
package com.obnonor.common.ui.editors;

import com.obnonor.common.utils.IDEHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class ApplicationOverviewInput implements IEditorInput {
    public static final String EDITOR_ID = "com.obnonor.editors.overview.ApplicationOverview";

    private IProject _project = null;

	public ApplicationOverviewInput() {
	}

    /**
     * Opens and activates the editor; a PartInitException is only printed, not rethrown, so the
     * caller gets no sign of failure.
     */
    public static void openApplicationOverview(IProject project){
        IWorkbenchPage page = IDEHelper.getActivePage();
        ApplicationOverviewInput input = new ApplicationOverviewInput();
        input.setProject(project);
        try {
            page.openEditor((IEditorInput)input, EDITOR_ID, true);
        } catch (PartInitException e) {e.printStackTrace();}
    }

    public Object getAdapter(Class key) {
		return null;
	}

	/**
	 * Together with the null persistable, this means the workbench does not keep this input across
	 * sessions.
	 */
	public boolean exists() {return false;}

	public ImageDescriptor getImageDescriptor() {return null;}

	public String getName() {
		return "Application Overview";
	}

	public IPersistableElement getPersistable() {return null;}

	public String getToolTipText() {
		return "Application Overview";
	}
    
    public IProject getProject(){return _project;}
    
    public void setProject(IProject project){_project = project;}

}
