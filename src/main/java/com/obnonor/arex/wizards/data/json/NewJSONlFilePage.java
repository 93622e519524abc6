/*
 * Wizard page for the folder and name of a JSON file. On top of the base checks, it rejects a name
 * that already exists once the default extension is added, and a container outside the first
 * selected folder. On advancing, it stores the file's path, relative to that folder and with the
 * extension, as the event model's handler text.
 */
package com.obnonor.arex.wizards.data.json;

import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * New JSON file wizard page class.
 * 
 */
public class NewJSONlFilePage extends WizardNewFileCreationPage {

	private String defaultExtension;
	/**
	 * validateContainer and getNextPage read its first element; only an IFolder there restricts or
	 * shortens paths.
	 */
	private IStructuredSelection webfolderSelection;
	private static final String ERROR_MESSAGE_DUPLICATED_FILE = "The same name already exists!";

	/** Event Model. */
    private EventModel eventModel;
    
	/**
	 * <code>NewJSONlFilePage</code>.
	 * 
	 * @param pageName page name
	 * @param webfolderSelection folder
	 */
	public NewJSONlFilePage(String pageName, IStructuredSelection webfolderSelection) {
		super(pageName, webfolderSelection);
		this.webfolderSelection = webfolderSelection;
	}

	/**
	 * @see org.eclipse.ui.dialogs.WizardNewFileCreationPage#validatePage()
	 */
	protected boolean validatePage() {
		if (super.validatePage()) {
			// The duplicate check runs only when an extension is set. For example, name "data"
			// with ".js" in "/prj/WebContent" checks whether "/prj/WebContent/data.js" exists in
			// the workspace.
			if (defaultExtension != null) {
				String fileName = getFileName();
				if (fileName.lastIndexOf(".") == -1) {
					fileName += defaultExtension;
				}
				IPath fullPath = getContainerFullPath().append(fileName);
				if (ResourcesPlugin.getWorkspace().getRoot().getFile(fullPath).exists()) {
					setErrorMessage(ERROR_MESSAGE_DUPLICATED_FILE);
					return false;
				}
			}
			return validateContainer();
		} else {
			return false;
		}
	}
	
	/**
	 * Compares workspace path strings. With selected folder "/prj/WebContent", the container
	 * "/prj/WebContent/js" passes and "/prj/src" fails. Any other first element, including null
	 * from an empty selection, passes.
	 */
	protected boolean validateContainer() {
		IPath fullPath = getContainerFullPath();
		Object firstElement = webfolderSelection.getFirstElement();
		if (firstElement instanceof IFolder) {
			IFolder folder = (IFolder)firstElement;
			String path = fullPath.toString();
			String folderPath = folder.getFullPath().toString();
			if (!path.startsWith(folderPath)) {
				setErrorMessage("The parent folder should be under " + folderPath);
				return false;
			}
		}
		return true;
	}

    /*
     * (non Java-doc)
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
    	String containerFullPath = getContainerFullPath().toString();
    	String fullPath = containerFullPath.toString() + "/" + getFileName();
		Object firstElement = webfolderSelection.getFirstElement();
		if (firstElement instanceof IFolder) {
			IFolder folder = (IFolder)firstElement;
			String folderPath = folder.getFullPath().toString();
			// Under the selected folder, the folder prefix and the leading slash are dropped, so
			// "/prj/WebContent/js/data" becomes "js/data", and the extension below makes it
			// "js/data.js".
			if (fullPath.startsWith(folderPath)) {
				String relativePath = fullPath.substring(folderPath.length());
				fullPath = (relativePath.startsWith("/") ? relativePath.substring(1) : relativePath); 
			}
		}
    	// Checks for a dot in the file name only, so a dot in a folder name does not suppress
    	// the extension.
    	if (getFileName().lastIndexOf(".") == -1) {
    		fullPath += defaultExtension;
    	}
    	// eventModel is used without a null check, so setEventModel must be called before the user
    	// advances past this page.
    	eventModel.setHandlerText(fullPath);		
    	return super.getNextPage();
    }

    /**
     * <code>getDefaultExtension</code>.
     * 
     * @return String
     */
    public String getDefaultExtension() {
		return defaultExtension;
	}

    /**
     * <code>setDefaultExtension</code>.
     * 
     * @param defaultExtension extension
     */
	public void setDefaultExtension(String defaultExtension) {
		this.defaultExtension = defaultExtension;
	}

	/**
     * Get the EventModel.
     * 
     * @return EventModel
     */
    public EventModel getEventModel() {
        return eventModel;
    }
    
    /**
     * Set the EventModel.
     * 
     * @param eventModel <code>EventModel</code>
     */
    public void setEventModel(EventModel eventModel) {
        this.eventModel = eventModel;
    }
    
}
