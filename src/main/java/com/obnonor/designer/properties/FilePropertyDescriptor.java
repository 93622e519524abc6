/*
 * Edits an image file path. The button opens a FileDialogWizard rooted at the active visual
 * editor's project and limited to five image filters. It returns the chosen workspace file as an
 * absolute path, otherwise the old value.
 */
package com.obnonor.designer.properties;

import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorVisualEditor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ISelectionValidator;

public class FilePropertyDescriptor extends ButtonPropertyDescriptor implements ISelectionValidator {

	private String _extensions = "";
	private ObnonorPropertyObject _propertyObject = null;
	
	public FilePropertyDescriptor(Object id, String displayName) {
		super(id, displayName);
	}
	protected Object openDialogBox(String value) { 
		return chooseFile(value); 
	}
	
	public String chooseFile(String value)
	{
		FileDialogWizard fdw = new FileDialogWizard();
		StructuredSelection s = null;

		String filters[] = new String[5];
		filters[0] = PropertiesMessages.gif_file_filter;
		filters[1] = PropertiesMessages.jpg_file_filter;
		filters[2] = PropertiesMessages.png_file_filter;
		filters[3] = PropertiesMessages.jpeg_file_filter;
		filters[4] = PropertiesMessages.tif_file_filter;
		// A non-blank current value becomes the wizard's starting path.
		if (value != null && value.trim().length() >0)
		{
			fdw.setDefaultPath(value);
		}
		fdw.setFilters(filters);
	  	ObnonorVisualEditor editor = DesignerIDEHelper.getActiveObnonorVisualEditor();
	    // Requires an active visual editor; the project it edits becomes the wizard's initial
	    // selection.
	    IProject project = editor.getFile().getProject();
	    s = new StructuredSelection(project);
		fdw.setAllowOtherFile(false);
		fdw.setFileOnly(true);
		fdw.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench(), s);
		if (new WizardDialog(Display.getCurrent().getActiveShell(), fdw).open() == WizardDialog.OK)
		{
			// The nested if has no braces of its own: a new path is returned only after OK, with
			// the text box not in use and an IFile selected.
			if (!fdw.getUseTextBox())
			if (fdw.getSelectedResource() instanceof IFile) 			
			{
				value = fdw.getTextBoxString(); 
				// Prefixed to make the path absolute, e.g. images/a.gif becomes /images/a.gif.
				if (!value.startsWith("/")) value = "/" + value;
				return value;
			}
		}
		// Cancel or any other outcome keeps a non-blank old value; a null or blank one becomes the
		// empty string.
		if (value != null && value.trim().length() >0) return value;
		return "";
	}
	public String getExtensions() {
		return _extensions;
	}
	/**
	 * @param extensions The _extensions to set.
	 */
	public void setExtensions(String extensions) {
		_extensions = extensions;
	}
	public ObnonorPropertyObject getPropertyObject() {
		return _propertyObject;
	}
	/**
	 * @param propertyObject The _propertyObject to set.
	 */
	public void setPropertyObject(ObnonorPropertyObject propertyObject) {
		_propertyObject = propertyObject;
	}
	/**
	 * A null result means valid, so every selection is accepted.
	 */
	public String isValid(Object selection) {
		return null;
	} 
}
