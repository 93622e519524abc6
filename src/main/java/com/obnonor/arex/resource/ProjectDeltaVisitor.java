package com.obnonor.arex.resource;

import com.obnonor.common.actions.UpgradeMenuAction;
import com.obnonor.common.actions.UpgradeObnonorSupportAction;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.designer.actions.PluginUpgradeObnonorSupportAction;
import com.obnonor.designer.editors.ObnonorXmlEditor;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Handles projects added to the workspace by upgrading their Obnonor support, and cleans up
 * editors and caches when a project is deleted.
 */
public class ProjectDeltaVisitor implements IResourceDeltaVisitor {
	
	public boolean visit(IResourceDelta delta) throws CoreException {
		switch(delta.getResource().getType()) {
		
			case IResource.PROJECT: 
				
				// The case handled here is a project that has been
				// added to the workspace.
				addPlatformSupport(delta);				
				// The walk does not descend into the project; only the project-level delta matters
				// here.
				return false;
				
			case IResource.FOLDER:
				return true;
				
			case IResource.FILE:
				return true;
				
			case IResource.ROOT:
				return true;
			
		}
		return true;
	}
	
	/**
	 * After the project loads, we'll need to do certain things if it is a project
	 * which has been created before with the Obnonor Eclipse plugin.
	 */
	private void addPlatformSupport(IResourceDelta delta) throws CoreException {
		if(delta.getKind() == IResourceDelta.ADDED) {
			final IProject activeProject = (IProject)delta.getResource();
			if(!activeProject.isAccessible()) {
				// Nothing to do for a project that is not accessible.
				return;
			}
			
			Object projectType = activeProject.getSessionProperty(new QualifiedName("com.obnonor.common", "projectType"));
			// Projects being created by the wizard carry this session property and must not be
			// upgraded a second time.
			if("created".equals(projectType) || 
					"creating".equals(projectType)) { 
				// If the project is currently being created or has already been created, we don't want
				// to do any addPlatformSupport actions.
				return;
			}
			
			// Nothing to do for a project that has been moved.
			if(delta.getMovedFromPath() != null) {
				// A moved project already had its support, so it is skipped.
				return;
			}
			
			IWorkspaceRunnable workspaceRunnable = new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					// The upgrade runs asynchronously on the UI thread because it may open
					// dialogs; it therefore runs after the workspace operation returns.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Determine the UpgradeMenuAction that should be used
							UpgradeMenuAction action = null;
							if(ObnonorArexProject.isAjaxPlatformProject(activeProject) || ObnonorArexProject.isAjaxToolkitProject(activeProject) ||
										ObnonorProject.isJavaPlatformProject(activeProject) || ObnonorProject.isJavaToolkitProject(activeProject) ||
										ObnonorDojoeProject.isDojoePlatformProject(activeProject) || ObnonorDojoeProject.isDojoeToolkitProject(activeProject) ) {
								action = new UpgradeObnonorSupportAction();
							} else if( PluginProject.isPluginProject(activeProject) ) {
								// Plugin projects use their own upgrade action, which the earlier
								// type checks exclude.
								new PluginUpgradeObnonorSupportAction().upgradeObnonorSupport(activeProject);
								return;
							}
							if(action != null) {
								action.upgradeObnonorSupport(activeProject);
							}
						}
					});
				}
			};
			activeProject.getWorkspace().run(workspaceRunnable, new NullProgressMonitor());
		}
	}

	/**
	 * The case when a project is deleted.
	 * @param event
	 */
	public void handleProjectDeleted(IResourceChangeEvent event) {
		// The project resource was removed, close all opened editors
		final IProject project = (IProject)event.getResource();
		final Vector all_editors = IDEHelper.getAllOpenEditors(project);
		for(int i = 0;i < all_editors.size();i++) {
			IEditorPart editorPart = (IEditorPart)all_editors.get(i);
			if(editorPart instanceof ObnonorXmlEditor) {
				final ObnonorXmlEditor obnonorXmlEditor = (ObnonorXmlEditor)editorPart;
				// Every Obnonor editor whose file lies under the project location is closed
				// without saving.
				if(((FileEditorInput)obnonorXmlEditor.getEditorInput()).getPath().toOSString().startsWith(project.getLocation().toOSString())) {
					// The editor was open, we should close it
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							obnonorXmlEditor.getSite().getPage().closeEditor(obnonorXmlEditor, false);
						}
					});
				}
			}	
		}
		
		// Remove the schema instance associated with the project.
		SchemaManager.removeSchemaRepository(project);
		
		// Remove the settings instance associated with the project.
		ObnonorProjectSettings.removeObnonorProjectSetting(project);
	}
	
}
