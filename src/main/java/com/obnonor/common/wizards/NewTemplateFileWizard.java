/*
 * Serves as the base for wizards that create a file from a template. addPages builds one
 * NewTemplateFilePage on the folder derived from the selection. performFinish runs the subclass
 * hook initFinish for the target project, creates the empty file through that page, copies the
 * template into it in a forked, non-cancelable operation, and optionally opens it in an editor.
 * The selection must be an IStructuredSelection by the time addPages runs, since it is cast there.
 * _newFile is assigned before the operation runs, and doFinish writes to that file.
 */
package com.obnonor.common.wizards;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.common.utils.PluginPreferenceStore;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;

/**
 * 
 * This wizard is the base class of creating a new file from a template. It
 * asks for a new file name (with the specified extension) and creates the file
 * from the template given by the empty_ui_xal_java_file preference.
 */
public abstract class NewTemplateFileWizard extends Wizard implements 
			INewWizard, ObnonorPluginResources {
	
	/***
	 * Protected Variables
	 */
	protected String 					_templateFileName  	= 
								PluginPreferenceStore.getReadOnlyPreferenceString(
														"empty_ui_xal_java_file");
	
	/**
	 * Read once per wizard instance at construction and handed to the page as its default
	 * extension in addPages.
	 */
	protected String					_templateExtension  = 
								PluginPreferenceStore.getUIFileExtension();
	protected ISelection 				_selection 		 	= null;
	protected WizardNewFileCreationPage _basicFileWizard 	= null;
	protected IFile 					_newFile			= null;
	//=================================================================================================================
	

	/***
	 * Private Variables
	 */
	private String 						_dialogDescription 	= "Create a new empty UI file.";
	private IEditorPart 				_editorPart			= null;
	private boolean						_openFileInEditor	= true;
	//=================================================================================================================
	
	public NewTemplateFileWizard() {
	}

	public NewTemplateFileWizard(ISelection selection) {
		_selection = selection;
	}

	public void addPages() {
		// Replaces the selection from init or the constructor with the folder that IDEHelper
		// derives from it.
		_selection = IDEHelper.getWizardFolder((IStructuredSelection) _selection);
		_basicFileWizard = new NewTemplateFilePage(getWindowTitle(),
				(IStructuredSelection) _selection);
		((NewTemplateFilePage)_basicFileWizard).setDefaultExtension(_templateExtension);
		_basicFileWizard.setTitle(getWindowTitle());
		_basicFileWizard.setDescription(_dialogDescription);
		addPage(_basicFileWizard);
	}

	protected abstract void initFinish(IProject p);
	
	public boolean performFinish() {
		// Captured before any extension is appended, so it holds the name exactly as typed.
		final String fileNameFinal = _basicFileWizard.getFileName();
		IProject targetProject=
			IDEHelper.getProjectByName(
						_basicFileWizard.getContainerFullPath().segment(0));
		//call abstract method
		if(targetProject != null){
			// Skipped when IDEHelper finds no project for the first path segment; file creation
			// still goes on.
			initFinish(targetProject);
		}
		// Appends the extension only when the name has no dot, following the page's dot rule,
		// so "a.txt" stays "a.txt".
		if (fileNameFinal.indexOf('.') < 0 && !fileNameFinal.endsWith(_templateExtension))
			_basicFileWizard.setFileName(fileNameFinal + _templateExtension);
		// Read again after the possible rename, so it includes the extension; it is used only to
		// label the progress task.
		final String containerName = _basicFileWizard.getFileName();
		_newFile = _basicFileWizard.createNewFile();
		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException {
				try {
					doFinish(containerName, monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// Forked and not cancelable; a CoreException from doFinish arrives here wrapped in
			// InvocationTargetException.
			getContainer().run(true, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			// Shows the message of the unwrapped cause and returns false, keeping the wizard open.
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		}

		try {
			if (_openFileInEditor) {
				this._editorPart = IDE.openEditor(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
					_newFile, true);
			}
		} catch (PartInitException e) {}
		// A PartInitException from opening the editor is ignored, so finishing still succeeds with
		// _editorPart unchanged.
		return true;
	}
	
	/**
	 * The worker method. It copies the template file into the newly created file.
	 */
	private void doFinish(String containerName, IProgressMonitor monitor) throws CoreException {
		FileUtil.createAndCopyFile( 
			("Creating " + containerName) + " file", 
				_newFile,
				_templateFileName,
				monitor,
				true);
		monitor.worked(2);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// addPages overwrites this again, narrowing it to a folder.
		this._selection = selection;
	}
	
	public IFile getNewFile() {
		return this._newFile;
	}
	
	public IEditorPart getEditorPart() {
		return _editorPart;
	}
	
	public void setDialogDescription(String dialogDescription) {
		this._dialogDescription = dialogDescription;
	}
	
	public String getDialogDescription() {
		return _dialogDescription;
	}
	
	public void setOpenFileInEditor(boolean open) {
		this._openFileInEditor = open;
	}
	
}
