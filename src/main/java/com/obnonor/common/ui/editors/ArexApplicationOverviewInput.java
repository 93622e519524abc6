/*
 * An editor input that hands a project to the editor with id EDITOR_ID, opening it in the active
 * workbench page. Its name and tooltip come from CommonEditorsBundle keys; it has no image,
 * adapter or persistable, and exists() is false. The project field is protected, so subclasses can
 * read it directly.
 */
package com.obnonor.common.ui.editors;

import com.obnonor.common.utils.IDEHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;

public class ArexApplicationOverviewInput implements IEditorInput {
    public static final String EDITOR_ID = "com.obnonor.arex.editors.ArexApplicationOverview";

    protected IProject project = null;

    /**
     * Any exception, including the NullPointerException from a null active page, is printed and
     * swallowed.
     */
    public static void openApplicationOverview(IProject project){
        IWorkbenchPage page = IDEHelper.getActivePage();
        ArexApplicationOverviewInput input = new ArexApplicationOverviewInput();
        input.setProject(project);
        try {
            page.openEditor((IEditorInput)input, EDITOR_ID, true);
        } catch(Exception ex) {ex.printStackTrace();}
    }

    public Object getAdapter(Class key) {
		return null;
	}

	public boolean exists() {return false;}

	public ImageDescriptor getImageDescriptor() {return null;}

	public String getName() {
		// A missing key comes back as !key! rather than throwing.
		return CommonEditorsBundle.getString("ArexApplicationOverviewInput.title");
	}

	public IPersistableElement getPersistable() {return null;}

	public String getToolTipText() {
		return CommonEditorsBundle.getString("ArexApplicationOverviewInput.tooltip");
	}

    public IProject getProject(){
        return project;
    }

    public void setProject(IProject project){
        this.project = project;
    }

}
