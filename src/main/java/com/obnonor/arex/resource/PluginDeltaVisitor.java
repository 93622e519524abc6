package com.obnonor.arex.resource;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.servers.ServerManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.PluginResourceManager;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.plugin.common.treeview.NxTreeViewPage;
import com.obnonor.studio.log.LogFactory;

import java.io.IOException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Visits folders and files of Java and Ajax Obnonor projects, scheduling jobs that rebuild plugin
 * libraries, republish plugins and refresh open editors.
 */
public class PluginDeltaVisitor implements IResourceDeltaVisitor {
	
	public boolean visit(IResourceDelta delta) throws CoreException {
		
		switch(delta.getResource().getType()) {
		
			case IResource.FOLDER:
				handleFolder(delta);
				return true;
				
			case IResource.FILE:
				handleFile(delta);
				// Files have no children, so the walk stops there.
				return false;
				
			case IResource.ROOT:
				return true;
			case IResource.PROJECT:
				return true;
				
		}
		return true;
	}
	
	private void handleFolder(IResourceDelta delta) {
		
		IFolder folder = (IFolder)delta.getResource();
		IProject project = folder.getProject();

		if(ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)) {
			if(delta.getKind() == IResourceDelta.REMOVED) {
				// Only removal of the configured plugin library folder itself triggers a rebuild;
				// removing anything under it does not.
				if(folder.getProjectRelativePath().equals(new Path(PluginPreferenceStore.getPluginLibLocation()))) {
					// The plugin libraries folder has been removed, recreate
					// the plugin libraries.
					
					CreatePluginLibsJob job = new CreatePluginLibsJob("Creating plugin libraries for use during building \"" + folder.getProject().getName() + "\".");
					job._project = project;
					// False is passed on to PluginInfo.createAllPluginLibraries.
					job._bDelete = false;
					job.setPriority(Job.SHORT);
					job.schedule();
				}
			}
		}
	}
	
	private void handleFile(IResourceDelta delta) {
		IFile file = (IFile)delta.getResource();
		IProject project = file.getProject();
		
		if(ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project) ||
		   ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project)) {
			
			// A file within the project has changed, deleted, etc.
			if(delta.getKind() == IResourceDelta.REMOVED) {
				// A file has been deleted, moved, etc.
				fileRemoved(delta);
			} else if(delta.getKind() == IResourceDelta.CHANGED && (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
				// The content of a file has changed, perform any actions needed because of the changes.
				fileChanged(delta);
			} else if(delta.getKind() == IResourceDelta.ADDED) {
				// A file has been added, perform any actions needed because of the addition.
				fileAdded(delta);
			}
			// Checked again after dispatch because an add may also be the target side of a move,
			// which needs editor renames.
			if(delta.getKind() == IResourceDelta.ADDED) {
				Vector all_editors = IDEHelper.getAllOpenEditors(file.getProject());
				
				// If the file has been moved (renamed), then we may need to
				// update any of the open editors referencing the file
				// that was moved.
				IPath from = delta.getMovedFromPath();
				if(from != null) {
					for(int i = 0;i < all_editors.size();i++) {
						final IEditorPart editorPart = (IEditorPart)all_editors.get(i);
						if(editorPart instanceof ObnonorXmlEditor) {
							// Editor updates must run on the UI thread; syncExec blocks until each
							// rename completes.
							editorPart.getSite().getShell().getDisplay().syncExec(
								new Runnable() {
									public void run() {
										((ObnonorXmlEditor)editorPart).doRename(from, file);
									}
								}	
							);
						}
					}
				}
			}
		}
	}
	
	private void fileAdded(IResourceDelta delta) {
		IFile file = (IFile)delta.getResource();
		
		// Other files (Ajax projects', projects' older than 4.2.0 and those outside the plugin
		// folders) are handled as changed, so an added client file is read as the project's.
		if(!isValidPluginFile(file)) {
			fileChanged(delta);
			return;
		}
		
		ChangedPluginJob job = new ChangedPluginJob("Publish plugin changes for the project \"" + file.getProject().getName() + "\".");
		job._file = file;
		job.setPriority(Job.SHORT);
		job.schedule();
	}
	
	private void fileChanged(IResourceDelta delta) {
		IFile file = (IFile)delta.getResource();
		IProject project = file.getProject();
		
		if(isValidPluginFile(file)) {
			ChangedPluginJob job = new ChangedPluginJob("Publish plugin changes for the project \"" + file.getProject().getName() + "\".");
			job._file = file;
			job.setPriority(Job.SHORT);
			job.schedule();
			// A plugin file is not also checked as the client file.
			return;
		}
		
		// We might be looking at the obnonor client file for the project
		Object obnonorProj = null;
		try {
			// Nature ids pick the project model; with neither nature the model stays null and
			// nothing happens.
			if(project.hasNature("com.obnonor.common.obnonorProject") || project.hasNature("com.obnonor.common.JavaToolkitNature")) {
				obnonorProj = ObnonorProject.create(project);
			} else if(project.hasNature("com.obnonor.arex.ObnonorArexProject") || project.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
				obnonorProj = ObnonorArexProject.createAjaxProject(project);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		// The Ajax model is cast to ObnonorProject here as well, so both factories must return
		// that type for this to hold.
		if(obnonorProj != null && ((ObnonorProject)obnonorProj).getObnonorClientFile().equals(file)) {
			// The project's client file has changed, stuff may need to be updated
			((ObnonorProject)obnonorProj).openClientDOM();
		}
	}
	
	
	/*
	 * A file has been removed from the workspace.
	 */
	private void fileRemoved(IResourceDelta delta) {
		IFile file = (IFile)delta.getResource();
		IProject project = file.getProject();
		
		// First, make sure the file was not removed as a result of
		// being moved.
		int iMoveFlag = delta.getFlags() & IResourceDelta.MOVED_TO;
		// For a move, the ADDED side renames editors instead of closing them.
		if(iMoveFlag != 0) {
			// The file was removed because of a move.  We don't
			// need to do anything.
		} else {
			// The file was removed, we should close the
			// obnonor xml editor if it was open. 
			final Vector all_editors = IDEHelper.getAllOpenEditors(project);
			for(int i = 0;i < all_editors.size();i++) {
				IEditorPart editorPart = (IEditorPart)all_editors.get(i);
				if(editorPart instanceof ObnonorXmlEditor) {	
					final ObnonorXmlEditor obnonorXmlEditor = (ObnonorXmlEditor)editorPart;
					// Matched by path suffix, since the editor path is absolute on disk while the
					// file path is workspace-relative.
					if(((FileEditorInput)obnonorXmlEditor.getEditorInput()).getPath().toOSString().endsWith(file.getFullPath().toOSString())) {
						// The editor was open, we should close it
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								obnonorXmlEditor.getSite().getPage().closeEditor(obnonorXmlEditor, false);
							}
						});
					}
				}
			}
		}
		
		// Handle any plugin related things.
		if(file.getProjectRelativePath().matchingFirstSegments(new Path(PluginPreferenceStore.getPluginLibLocation())) > 0) {

			CreatePluginLibsJob job = new CreatePluginLibsJob("Publish plugin changes for the project \"" + file.getProject().getName() + "\".");
			job._project = project;
			job.setPriority(Job.SHORT);
			job.schedule();
		}
	}
	
	private boolean isValidPluginFile(IFile file) {
		IProject project = file.getProject();
		
		if(ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project)) {
			return false;
		}
		ObnonorProjectSettings nps = ObnonorProjectSettings.getInstance(project);
		// A negative result means the project version is below 4.2.0.
		if(nps.compareVersion("4", "2", "0") < 0) {
			// If the project is before v4.2.0, plugins are not supported.  Don't publish plugins.  
			return false;
		}
		
		IFolder pluginFolder = nps.getPluginFolder();
		IFolder preloadedPluginFolder =  nps.getPreloadedPluginFolder();
		try {
			// Only files directly in one of the two plugin folders count, not in subfolders.
			if(!pluginFolder.equals(file.getParent()) && !preloadedPluginFolder.equals(file.getParent())) {
				return false;
			}
			if(!PluginInfo.isValidExtension(file)) {
				return false;
			}
			// A file without a readable plugin manifest is rejected even if its extension is
			// valid.
			if(PluginInfo.getPluginManifestDocument(file.getRawLocation().toOSString()) == null) {
				return false;
			}
		} catch (IOException e2) {
			e2.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	
	/************************************************
	 ***                                          ***
	 *  INNER CLASS 
	 *    (To create the plugin libraries of a project.)
	 ***                                          ***
	 ***********************************************/ 
	private class CreatePluginLibsJob extends Job {
		// Public variables available as publicly accessible parameters
		public IProject _project = null;
		public boolean _bDelete = false;
		
		public CreatePluginLibsJob(String name) {
			super(name);
		}
		
		protected IStatus run(IProgressMonitor progressMonitor) {
		
			try {
				// Create the plugin libraries for the plugins in the project
				IWorkspaceRunnable workspaceRunnable = new IWorkspaceRunnable() {
					public void run(IProgressMonitor monitor) throws CoreException {
						// First, create all the libraries for the regular plugins folder
						IFolder pluginLocation = ObnonorProjectSettings.getInstance(_project).getPluginFolder();
						PluginInfo.createAllPluginLibraries(_project, pluginLocation, _bDelete, monitor);
						// Now, create all of the preloaded plugins
						pluginLocation = ObnonorProjectSettings.getInstance(_project).getPreloadedPluginFolder();
						PluginInfo.createAllPluginLibraries(_project, pluginLocation, _bDelete, monitor);
					}
				};
				// Both folders are processed inside one workspace operation, so resource events
				// are batched.
				_project.getWorkspace().run(workspaceRunnable, new NullProgressMonitor());
				
			} catch (CoreException e) {
				LogFactory.getLog(CreatePluginLibsJob.class.getName()).error("Error during plugin library creation.", e);
			}
			// Errors are logged only; the job always reports OK.
			done(Status.OK_STATUS);
			return Status.OK_STATUS;
		}
	}
	
	
	/************************************************
	 ***                                          ***
	 *  INNER CLASS 
	 *    (To publish the changes of a plugin file.)
	 ***                                          ***
	 ***********************************************/ 
	private class ChangedPluginJob extends Job {
		// Public variables available as publicly accessible parameters
		public IFile _file = null;
		
		public ChangedPluginJob(String name) {
			super(name);
		}
		
		protected IStatus run(IProgressMonitor progressMonitor) {
			
			final IProject project = _file.getProject();
			// Update the open Obnonor XML editors, since we are going to try to
			// update the plugin schema too.  This is needed since the xml editors
			// are displaying stale datatypes/attributes.
			Vector allOpenEditors = IDEHelper.getAllOpenEditors(project);
			for(int i = 0;i < allOpenEditors.size();i++) {
				IEditorPart editor = (IEditorPart)allOpenEditors.get(i);
				if(editor instanceof ObnonorXmlEditor) {
					final ObnonorXmlEditor obnonorEditor = (ObnonorXmlEditor)editor;
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							
							// The current markup is captured before the widgets are rebuilt, so it
							// can be reloaded against the updated schema.
							String oldContents = obnonorEditor.getObnonorVisualEditor().getDesigner().getRootElement().toString();
							
							// Call to loadObnonorClientComposite() so that widgets are recreated
							obnonorEditor.getObnonorVisualEditor().loadObnonorClientComposite();
							
							// Call to updateContents so that model is replaced, etc. 
							obnonorEditor.getObnonorVisualEditor().updateContents(oldContents);
							
							// The editor's Data view tree follows the new designer, as after Execute's reload.
							NxTreeViewPage dataView = (NxTreeViewPage)obnonorEditor.getAdapter(NxTreeViewPage.class);
							if(dataView != null) {
								dataView.loadComponents();
							}
						}
					});
				}
			}
			
			
			
			try {
				// Refreshed first so the on-disk plugin contents are in sync before they are
				// parsed.
				_file.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
				
				// Update the schema repository of the project with the
				// schema of the plugin.
				String namespace = PluginInfo.getPluginNamespace(_file.getRawLocation().toOSString());
				SchemaParser schemaParser = PluginInfo.getPluginSchemaParser(_file.getRawLocation().toOSString());
				SchemaRepository schemaRepository = SchemaManager.getSchemaRepository(project);
				// An empty namespace or a missing repository or parser skips the schema update but
				// still builds the libraries.
				if(namespace != null && namespace.trim().length() > 0 && schemaRepository != null && schemaParser != null) {
					schemaRepository.updateSchema(namespace, schemaParser);
				}
				
				// Create the jar library files for the plugin referenced by the added file
				IWorkspaceRunnable workspaceRunnable = 
					new IWorkspaceRunnable() {
						public void run(IProgressMonitor monitor) throws CoreException {
							PluginInfo.createPluginLibraries(project, _file, monitor);
							
							try {
								IJavaProject jp = JavaCore.create(project);  
	                        	// Reapply the original raw classpath entries (causes the project to rebuild)  
	                        	jp.setRawClasspath(jp.getRawClasspath(), jp.getOutputLocation(), monitor); 
                        	} catch (JavaModelException JME) { 
                        		JME.printStackTrace(); 
                        	}
						}
					};
					project.getWorkspace().run(workspaceRunnable, new NullProgressMonitor());
					
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CoreException e) {
				e.printStackTrace();
			}
			
			
			// See if any servers are running and are deploying this
			// project, if so there is probably going to be some
			// refresh problems/crashes with the running server.
			// So, if there is a server running, give the user a warning.
			if(ServerManager.getInstance().isServerStarted(project)) {
				
				PluginResourceManager resourceManager = PluginResourceManager.getInstance();
				boolean bShow = true;
				int iNumFiles = 0;
				
				// For a multi-file save, only the first job shows the dialog; each job decrements
				// the file count, and the last one resets the flags.
				if(resourceManager.isMultiFile()) {
					// There is a multi-file selection being dealt with, only show 
					// the question once
					if(resourceManager.isShowing()) {
						bShow = false;
					} else {
						bShow = true;
						resourceManager.setShowing(true);
					}
					iNumFiles = resourceManager.getFileNum();
					iNumFiles--;
					resourceManager.setFileNum(iNumFiles);
				}
				
				if(bShow) {
					if( SafeMessageDialog.questionMessage("Obnonor Studio - Stop Server", "Servers that have project \"" + project.getName() +"\" deployed will need to be stopped before the plugin \"" + PluginInfo.getPluginDisplayName(_file) + "\" will function properly.\n\nWould you like to stop the server now?") ) {
						// The user wants to stop the server now
						ServerManager.getInstance().stopServer(project, progressMonitor);
					}
				}
				// When the count reaches zero, the shared state is cleared so the next save asks
				// again.
				if(!bShow && iNumFiles == 0) {
					// We just saved the last file of a plug-in(s), we should
					// now set the member booleans back to false.
					resourceManager.setMultiFile(false);
					resourceManager.setShowing(false);
				}
			}
			done(Status.OK_STATUS);
			return Status.OK_STATUS;
		}
	}
	
}
