/*
 * Validates the new-file page and turns the chosen location into a path relative to the selected
 * web folder. validatePage runs the base checks. When a default extension is set, it adds that
 * extension to a name with no dot and rejects a name that already exists in the workspace. It then
 * requires the container to lie under the selected folder. getNextPage writes the relative path
 * into the shared event model, so setEventModel must be called before the user leaves the page.
 */
package com.obnonor.designer.wizards.data.xml;

import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewXMLFilePage extends WizardNewFileCreationPage {

	/**
	 * Added to names without a dot, both in the duplicate check and in the path sent to the event
	 * model; while it is null, validatePage skips the duplicate check.
	 */
	private String defaultExtension;
	private static final String ERROR_MESSAGE_DUPLICATED_FILE = "The same name already exists!";
	private EventModel eventModel;
	/**
	 * Kept so that both validation and path building can compare against the first selected
	 * element when that element is a folder.
	 */
	private IStructuredSelection webfolderSelection;

	public NewXMLFilePage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
		webfolderSelection = selection;
	}

	@Override
	protected boolean validatePage() {
		if (super.validatePage()) {
			if (defaultExtension != null) {
				String fullFileName = getFileName();
				// Matches the wizard's finish step, so with ".xml" the name "data" is checked as
				// "data.xml" while "data.txt" is checked as it is.
				if (fullFileName.lastIndexOf(".") == -1) {
					fullFileName += defaultExtension;
				}
				IPath filePath = getContainerFullPath().append(fullFileName);
				IFile file = ResourcesPlugin.getWorkspace().getRoot()
						.getFile(filePath);
				if (file.exists()) {
					setErrorMessage(ERROR_MESSAGE_DUPLICATED_FILE);

					return false;
				}
			}
			// Runs only after the duplicate check passes, so the duplicate error message is not
			// overwritten.
			return validateContainer();
		}
		return false;
	}

	protected boolean validateContainer() {
		IPath container = getContainerFullPath();
		Object selectedObj = webfolderSelection.getFirstElement();
		// Any other first element, such as a project, imposes no location restriction.
		if (selectedObj instanceof IFolder) {
			IFolder webFolder = (IFolder) selectedObj;
			String containerStr = container.toString();
			String webFolderStr = webFolder.getFullPath().toString();

			// Example: with web folder /proj/web, the container /proj/web/data passes and
			// /proj/src fails.
			if (!containerStr.startsWith(webFolderStr)) {
				setErrorMessage("The parent folder should be under "
						+ webFolderStr);

				return false;
			}
		}
		return true;
	}

	@Override
	public IWizardPage getNextPage() {

		String containerName = getContainerFullPath().toString();
		String pathName = containerName.toString() + "/" + getFileName();

		Object selectedObj = webfolderSelection.getFirstElement();
		if (selectedObj instanceof IFolder) {
			IFolder webFolder = (IFolder) selectedObj;
			String webFolderStr = webFolder.getFullPath().toString();

			// Example: web folder /proj/web and path /proj/web/data/a give /data/a; a path outside
			// the folder stays absolute.
			if (pathName.startsWith(webFolderStr)) {
				pathName = pathName.substring(webFolderStr.length());
				if (!pathName.startsWith("/")) {
					pathName = "/" + pathName;
				}
			}
		}

		// Only a dot in the file name counts, so a dotted folder name with an extensionless file
		// still gets the extension added.
		if (getFileName().lastIndexOf(".") == -1) {
			pathName += getDefaultExtension();
		}

		// Stored before delegating to the base class, so the event model holds the name as it
		// stands when the user leaves the page.
		eventModel.setHandlerText(pathName);

		return super.getNextPage();
	}

	public String getDefaultExtension() {
		return defaultExtension;
	}

	public void setDefaultExtension(String defaultExtension) {
		this.defaultExtension = defaultExtension;
	}

	public EventModel getEventModel() {
		return eventModel;
	}

	public void setEventModel(EventModel eventModel) {
		this.eventModel = eventModel;
	}

}
