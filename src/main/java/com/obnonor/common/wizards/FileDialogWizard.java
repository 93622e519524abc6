/*
 * Wizard holding a single FileDialogPage, with static helpers that open it modally and return a
 * typed path, a chosen file or a chosen folder. Most settings are kept in fields and pushed into
 * the page in addPages, so they take effect only if set before the dialog opens. setFilters and
 * setFileOnly go straight to the page, which is why the page is created in the constructor.
 * performFinish copies the page's answers into fields that can still be read after the dialog
 * closes.
 */
package com.obnonor.common.wizards;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class FileDialogWizard extends Wizard implements INewWizard {

	private FileDialogPage _fileDialogPage = null;

	private String _fileNameText = null;

	private IResource _rootResource = null;

	private IResource _selectedResource = null;

	private boolean _bAllowOtherFile = true;

	private String _title = "Choose a file";

	private String _description = null;

	private String _displayErrorMessage = null; 

	private String _defaultPath = "";
	
	private boolean _doubleClickClose = true;
	
	/**
	 * Given without dots, the same form chooseFile reduces its filters to.
	 */
	public static final String[] XML_FILE_FILTER = { "xml", "jsp", "nxml",
			"xal", "xu", "xm" };

	/**
	 * Constructor for FileDialogWizard.
	 */
	public FileDialogWizard() {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle("Choose a file");
		setDefaultPageImageDescriptor(IDEWorkbenchPlugin.getIDEImageDescriptor("wizban/newfile_wiz.png"));
		_fileDialogPage = new FileDialogPage(null);
	}
	
	
	public void setTitle(String title){
		this._title = title;
	}
	
	public void setDescription(String description){
		this._description = description;
	}
	
	public void setErrorMessage(String errorMessage){
		this._displayErrorMessage = errorMessage;
	}
	
	public void setDoubleClickClose(boolean doubleClickClose) {
		_doubleClickClose = doubleClickClose;
	}
	
	/**
	 * Adding the page to the wizard.
	 */

	public void addPages() {
		// Order matters here: setAllowOtherFile runs before setFileSelectionErrorMesasge, because
		// a null error message takes its default from that flag.
		_fileDialogPage.setRootResource(_rootResource);
		_fileDialogPage.setTitle(_title);
		_fileDialogPage.setMessage(_description);
		_fileDialogPage.setAllowOtherFile(_bAllowOtherFile);
		_fileDialogPage.setFileSelectionErrorMesasge(_displayErrorMessage);
		_fileDialogPage.setDefaultPath(_defaultPath);
		_fileDialogPage.setDoubleClickClose(_doubleClickClose);
		addPage(_fileDialogPage);
	}

	public boolean performFinish() {
		// Copies the page's answers into fields, so getSelectedResource and getTextBoxString keep
		// working after open() returns.
		_selectedResource = _fileDialogPage.getSelectedResource();
		_fileNameText = _fileDialogPage.getTextBoxString();
		return true;
	}

	public IResource getSelectedResource() {
		return _selectedResource;
	}

	public String getTextBoxString() {
		return _fileNameText;
	}

	public boolean getUseTextBox() {
		// Unlike the other getters, this asks the page directly rather than returning a value
		// saved in performFinish.
		return _fileDialogPage.getUseTextBox();
	}
	
	public void setFilters(String[] strArray){
		_fileDialogPage.setFilters(strArray);
	}

	public void setFileOnly(boolean value) {
		_fileDialogPage.setFileOnly(value);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// The first element must be an IResource and becomes the tree root. The static helpers
		// pass a StructuredSelection, which resolves to this overload rather than the ISelection
		// one below.
		_rootResource = (IResource) selection.getFirstElement();

	}
	
	public void init(IWorkbench workbench, ISelection selection) {}

	public static String chooseFile(String[] filterArray,
			IContainer initialResource) {
		return chooseFile(filterArray,initialResource,true,false);
	}
	
	public static String chooseFile(String[] filterArray,
			IContainer initialResource,boolean allowOtherFile,boolean fileOnly) {

		FileDialogWizard wizard = new FileDialogWizard();

		// Each filter is cut after its first dot, so "*.xml" becomes "xml" and "a.b.c" becomes
		// "b.c"; the caller's array is rewritten in place.
		if (filterArray != null){
			for (int i = 0; i < filterArray.length; i++) {
				String filter = filterArray[i];
				int index = filter.indexOf(".");
				if (index != -1)
					filterArray[i] = filter.substring(index + 1);
			}
		}
		wizard.setFilters(filterArray);
		wizard.setAllowOtherFile(allowOtherFile);
		wizard.setFileOnly(fileOnly);

		StructuredSelection selection = new StructuredSelection(
				initialResource);

		wizard.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getWorkbench(), selection);

		// Display.getCurrent() is null off the UI thread, so these helpers must be called from
		// that thread.
		WizardDialog dialog = new WizardDialog(Display.getCurrent()
				.getActiveShell(), wizard);

		dialog.setHelpAvailable(false);

		// On finish the text-box string is returned, which also holds the app-relative path of a
		// tree selection; cancel gives null.
		if (dialog.open() == Window.OK) {
			return wizard.getTextBoxString();
		}
		return null;
	}
	
	public static IFile chooseFile(String[] filterArray,
			IContainer initialResource,boolean allowOtherFile) {

		FileDialogWizard wizard = new FileDialogWizard();

		if (filterArray != null){
			for (int i = 0; i < filterArray.length; i++) {
				String filter = filterArray[i];
				int index = filter.indexOf(".");
				if (index != -1)
					filterArray[i] = filter.substring(index + 1);
			}
		}
		wizard.setFilters(filterArray);
		wizard.setAllowOtherFile(allowOtherFile);
		// File-only mode keeps folders from completing the page, and the result is the tree
		// selection rather than any typed text.
		wizard.setFileOnly(true);

		StructuredSelection selection = new StructuredSelection(
				initialResource);

		wizard.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getWorkbench(), selection);

		WizardDialog dialog = new WizardDialog(Display.getCurrent()
				.getActiveShell(), wizard);

		dialog.setHelpAvailable(false);

		if (dialog.open() == Window.OK) {
			return (IFile)wizard.getSelectedResource();
		}
		return null;
	}
	
	public static IFolder chooseFolder(IContainer initialResource) {
		FileDialogWizard wizard = new FileDialogWizard();
		wizard.setTitle("Choose a directory");
		wizard.setDescription("Choose a directory in the project.");
		// An empty string hides the error but leaves the page incomplete until something is
		// selected.
		wizard.setErrorMessage("");
		String[] filterArray=new String[0];
		wizard.setFilters(filterArray);
		// No text box is created, so only tree selections count.
		wizard.setAllowOtherFile(false);
		wizard.setFileOnly(false);
		
		StructuredSelection selection = new StructuredSelection(initialResource);
		wizard.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench(),selection);
		
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(),wizard);
		dialog.setHelpAvailable(false);
		if(dialog.open()==Window.OK)
		{
			return (IFolder)wizard.getSelectedResource();
		}
		return null;
	}
	
	public boolean isAllowOtherFile() {
		return _bAllowOtherFile;
	}

	public void setAllowOtherFile(boolean allowOtherFile) {
		_bAllowOtherFile = allowOtherFile;
	}

	public void setDefaultPath(String str) {
		_defaultPath = str;
		
	}

	

}
