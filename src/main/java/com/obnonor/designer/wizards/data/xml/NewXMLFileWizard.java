/*
 * Creates an XML file from a template that sits beside the class and can then open it in an
 * editor. addPages builds the single NewXMLFilePage from the selection, after IDEHelper adjusts
 * it, and hands the page the extension and the event model. performFinish resolves the template to
 * a file path, makes sure the name has an extension, and has the page create the file. It then
 * copies the template into the file through a forked container run. Title, description and
 * editor-opening setters must be called before addPages for the page to use them.
 */
package com.obnonor.designer.wizards.data.xml;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.designer.wizards.data.ITemplateFile;
import com.obnonor.designer.wizards.event.EventModel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class NewXMLFileWizard extends Wizard implements INewWizard, ObnonorPluginResources, ITemplateFile{
	
	//------------------------------------------------------------------------ // Member Variables
	
	protected String _dialogTitle = "New XML File";
	protected String _dialogDescription = "Create a new XML file.";
	protected String _templateFileName = "dataSourceTemplate.xml";
	/**
	 * Filled by performFinish before the copy runs; it stays empty when the template cannot be
	 * resolved.
	 */
	protected String _templateFullPath;
	protected String _templateExtension = ".xml";
	protected ISelection _selection = null;
	protected NewXMLFilePage _basicFileWizard = null;
	protected IFile _newFile = null;
	protected IEditorPart _editorPart = null;
	protected boolean _openFileInEditor = true;
	protected IPath rootPath = null;
	/**
	 * Null when the wizard is built from a selection only; it is passed to the page, whose
	 * getNextPage writes the relative path into it.
	 */
	protected EventModel eventModel;
	
	//------------------------------------------------------------------------ // Constructors
	
	public NewXMLFileWizard(EventModel eventModel){
		// Starts with an empty selection; callers such as NewXMLFileWizardNode replace it through
		// init.
		this(new StructuredSelection());
		this.eventModel = eventModel;
	}
	
	public NewXMLFileWizard(ISelection selection){
		_selection = selection;
		setNeedsProgressMonitor(true);
		setWindowTitle(_dialogTitle);
		setDefaultPageImageDescriptor(IDEWorkbenchPlugin.getIDEImageDescriptor("wizban/newfile_wiz.png"));
	}
	
	//------------------------------------------------------------------------ // Public Methods
	
	public void addPages(){
		// The cast needs a structured selection, which the event-model constructor and init both
		// supply.
		_selection = IDEHelper.fixWizardFolder((IStructuredSelection)_selection);
		_basicFileWizard = new NewXMLFilePage(_dialogTitle, (IStructuredSelection)_selection);
		_basicFileWizard.setDefaultExtension(_templateExtension);
		_basicFileWizard.setTitle(_dialogTitle);
		_basicFileWizard.setDescription(_dialogDescription);
		_basicFileWizard.setEventModel(eventModel);
		addPage(_basicFileWizard);
	}
	
	public boolean performFinish(){
		String templatePath = "";
		try {
			URL url = getClass().getResource(_templateFileName);
			// Converts the bundle resource URL into a local file URL, so its path can be used as a
			// file system path.
			url = FileLocator.toFileURL(url);
			templatePath = url.getPath();
		}
		catch (Exception e) {}
		
		_templateFullPath = templatePath;
		String fileNameStr = _basicFileWizard.getFileName();
		// Uses the same rule as the page: only a name with no dot gets ".xml", so "a" becomes
		// "a.xml" while "a.txt" is kept.
		if(fileNameStr.lastIndexOf(".") == -1){
			fileNameStr += _templateExtension;
			_basicFileWizard.setFileName(fileNameStr);
		}
		// Captured as a final local so the anonymous runnable can read it.
		final String fileNameFinal = _basicFileWizard.getFileName();
		// The file is created here, before the template copy, so doFinish writes into an existing
		// resource.
		_newFile = _basicFileWizard.createNewFile();
		
		// The template is copied only into names ending in ".xml"; any other extension keeps the
		// file as created and goes straight to opening.
		if(fileNameStr.endsWith(_templateExtension)){
			IRunnableWithProgress runnable = new IRunnableWithProgress(){
										public void run(IProgressMonitor monitor) throws InvocationTargetException {
											try {
												doFinish(fileNameFinal, monitor);
											}
											catch (CoreException e) {
												// Wrapped so the container rethrows it, and the
												// catch below shows the cause's message in an error
												// dialog.
												throw new InvocationTargetException(e);
											}
											catch (IOException e) {}
											finally {
												monitor.done();
											}
										}
									};
			try {
				// Runs in a forked thread with cancelling turned off.
				getContainer().run(true, false, runnable);
			}
			catch (InterruptedException e) {
				return false;
			}
			catch (InvocationTargetException e) {
				Throwable realEx = e.getTargetException();
				MessageDialog.openError(getShell(), "Error", realEx.getMessage());
				
				return false;
			}
		}
		
		try {
			// NewXMLFileWizardNode turns this off.
			if(_openFileInEditor){
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IWorkbenchPage page = window.getActivePage();
				_editorPart = IDE.openEditor(page, _newFile, true);	
			}
		}
		catch (PartInitException e) {}
		
		return true;
	}
	
	//------------------------------------------------------------------------ // Private Methods
	
	private void doFinish(String fileName, IProgressMonitor monitor) throws IOException, CoreException{
		// Writes the template contents into the file made in performFinish, so _newFile and
		// _templateFullPath must be set before this runs.
		FileUtil.createAndCopyTemplateFile("Creating " + fileName + " file.", _newFile, _templateFullPath, monitor, true);
		
		monitor.worked(2);
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection){
		_selection = selection;
	}
	
	public IFile getNewFile(){
		return _newFile;
	}
	
	public IEditorPart getEditorPart(){
		return _editorPart;
	}
	
	public WizardNewFileCreationPage get_basicFileWizard(){
		return _basicFileWizard;
	}
	
	public void setDialogDescription(String dialogDescription){
		this._dialogDescription = dialogDescription;
	}
	
	public void setDialogTitle(String dialogTitle){
		this._dialogTitle = dialogTitle;
	}
	
	public void setOpenFileInEditor(boolean openFileInEditor){
		this._openFileInEditor = openFileInEditor;
	}
	
	public void setFullPath(IPath path){
		this.rootPath = path;
	}

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.data.ITemplateFile#getTemplateFilePath()
	 */
	public String getTemplateFilePath() {
		// Resolves the template the same way performFinish does and returns an empty string if the
		// lookup or the conversion fails.
		String templatePath = "";
		try {
			URL url = getClass().getResource(_templateFileName);
			url = FileLocator.toFileURL(url);
			templatePath = url.getPath();
		}
		catch (Exception e) {}
		
		return templatePath;
	}
	
}
