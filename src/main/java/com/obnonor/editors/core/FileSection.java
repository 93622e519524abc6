/*
 * Keeps a table of file names chosen through a file-picker wizard rooted at a configured resource.
 * A chosen folder is walked recursively, and each file below it is added. Names are app-relative
 * or project-relative depending on the relative flag, and may have their extension removed.
 * Duplicates are rejected with an error dialog.
 */
package com.obnonor.editors.core;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.wizards.FileDialogWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

public class FileSection extends TableSection {

	private boolean _bStripExtension = false;

	private String[] _filterArray = null;

	/**
	 * Starting point of the picker and source of getProject; it must be set before addEvent or
	 * getProject is called.
	 */
	private IResource _rootResource = null;

	private boolean _bRelative = false;

	public boolean isRelative() {
		return _bRelative;
	}

	public void setRelative(boolean bRelative) {
		this._bRelative = bRelative;
	}

	public void stripExtension(boolean stripExtension) {
		_bStripExtension = stripExtension;
	}

	public void setFilters(String[] filterArray) {
		_filterArray = filterArray;
	}

	public void addEvent() {
		FileDialogWizard wizard = new FileDialogWizard();
		wizard.setFilters(_filterArray);
		StructuredSelection sel = new StructuredSelection(_rootResource);
		wizard.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench(), sel);
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
		int retCode = dialog.open();

		if (retCode == Window.OK) {
			if (!wizard.getUseTextBox()) {
				addResourceToTable(wizard.getSelectedResource());
			} else {
				// Typed text is added as written, bypassing the duplicate check and extension
				// stripping.
				addTableItem(wizard.getTextBoxString(), _table);
			}
		}
	}

	/**
	 * Folders recurse through their members; any other resource is treated as a file. If a
	 * folder's members cannot be listed, the error is printed and that folder adds nothing.
	 */
	private void addResourceToTable(IResource resourceAdded) {
		if ((resourceAdded instanceof IFolder)) {
			IFolder folderAdded = (IFolder) resourceAdded;

			try {
				IResource[] children = folderAdded.members();
				for (int i = 0; i < children.length; i++) {
					addResourceToTable(children[i]);
				}
			} catch (CoreException e1) {
				e1.printStackTrace();
			}
		} else {
			addFileToTable(resourceAdded);
		}

	}

	private void addFileToTable(IResource file) {
		IFile ifile = (IFile) file;
		String name = "";
		if (_bRelative)
			name = FileUtil.convertFileToAppRelativeString(ifile);
		else
			name = ifile.getProjectRelativePath().toString();

		if (_bStripExtension) {
			String extension = ifile.getFileExtension();
			// Cuts the extension and its dot: for "pages/home.xml", 14 - 3 - 1 = 10 characters
			// leaves "pages/home". Files without an extension keep their name.
			if (extension != null)
				name = name.substring(0, name.length() - extension.length() - 1);
		}

		if (doesExist(name)) {
			MessageDialog
				.openError(Display.getCurrent().getActiveShell(),
					"Obnonor Studio - File already Exists",
					"The file (" + name + ") already exists in the list");
		} else {
			addTableItem(name, _table);
		}

	}

	/**
	 * Exact, case-sensitive match against every row's text.
	 */
	private boolean doesExist(String name) {
		for (int i = 0; i < _table.getItemCount(); i++) {
			TableItem item = _table.getItem(i);
			if (name != null && name.equals(item.getText())) {
				return true;
			}
		}

		return false;

	}

	public void initialize(Document doc) {

	}

	public void deleteEvent() {
		// Only the first selected row is removed.
		TableItem[] items = _table.getSelection();
		if (items.length > 0)
			items[0].dispose();
	}

	public void editEvent() {
	}

	public IResource getRootResource() {
		return _rootResource;
	}

	public void setRootResource(IResource resource) {
		_rootResource = resource;
	}

	protected IProject getProject() {
		return _rootResource.getProject();
	}
}
