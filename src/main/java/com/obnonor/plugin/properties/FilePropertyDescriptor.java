/*
 * Describes a file-valued property whose cell editor button opens a file-choosing wizard rooted at
 * the descriptor's project. When the button is pressed, the editor calls openDialogBox, which runs
 * chooseFile and returns the chosen string as the new value. The extensions and the property
 * object are only stored here, for callers to read.
 */
package com.obnonor.plugin.properties;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.wizards.FileDialogWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class FilePropertyDescriptor extends ButtonPropertyDescriptor{

	private String _extensions = "";
	private PropertyObject _propertyObject = null;
	private IProject _project = null;
	private String[] _filters = null;

	public FilePropertyDescriptor(Object id, String displayName,IProject project,String[] filters)
	{
		super(id, displayName);
		_project = project;
		_filters = filters;
	}
	
	/* (non-Javadoc)
	 * @see com.obnonor.plugin.properties.ButtonPropertyDescriptor#openDialogBox()
	 */
	@Override
	protected Object openDialogBox()
	{
		return chooseFile(_project);
	}
	
	/**
	 * Runs the wizard modally on the current display's active shell, so it must be called on the
	 * UI thread. It returns the wizard's text box string only when the user pressed OK, did not
	 * use the text box and selected an IFile; every other outcome returns an empty string.
	 */
	public String chooseFile(IProject project){
		FileDialogWizard wizard = new FileDialogWizard();
		wizard.setFileOnly(true);
		if (_filters != null) wizard.setFilters(_filters);
		StructuredSelection sel = new StructuredSelection(project);
		wizard.setAllowOtherFile(true);
		wizard.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench (), sel);
		WizardDialog dialog = new WizardDialog (Display.getCurrent().getActiveShell(), wizard);
		if (dialog.open() == Window.OK){
			if (!wizard.getUseTextBox() && wizard.getSelectedResource() instanceof IFile) return wizard.getTextBoxString();
		}
		return "";
	}

	public String getExtensions() {
		return _extensions;
	}
	
	public void setExtensions(String string) {
		_extensions = string;
	}

	public PropertyObject getPropertyObject() {
		return _propertyObject;
	}
	
	public void setPropertyObject(PropertyObject object) {
		_propertyObject = object;
	}

	public String isValid(Object object) {
		
		return null;
	}
}
