/*
 * Abstract detail pane that subclasses fill in to show and add a single DOM element, paired with a
 * DisplaySection that lists the elements. The body composite is recorded and hidden when created,
 * and setVisible shows it later. browseForFile lets subclasses fill a text field from a file
 * picker rooted at the project.
 */
package com.obnonor.editors.core;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.wizards.FileDialogWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class DetailsSection extends GenericSection {

	protected Composite _body = null;

	protected Element _element = null;

	protected DisplaySection _displaySection = null;

	public void createSectionBody(Composite parent) {
		_body = parent;
		setVisible(false);
	}

	public abstract void displayElement(Element element);

	public abstract void addItem(Element element);

	/**
	 * Writes the picked file as an app-relative path, or the wizard's typed text when its text box
	 * was used; cancelling leaves the field unchanged.
	 */
	protected void browseForFile(String[] filters, Text textField) {
		FileDialogWizard wizard = new FileDialogWizard();
		wizard.setFilters(filters);
		IProject project = getProject();
		StructuredSelection sel = new StructuredSelection(project);
		wizard.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench(), sel);
		WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
    	wizard.setFileOnly(true);

		if (dialog.open() == Window.OK) {
			if (!wizard.getUseTextBox()) {
				textField.setText(FileUtil.convertFileToAppRelativeString((IFile) wizard
					.getSelectedResource()));
			} else {
				textField.setText(wizard.getTextBoxString());
			}
		}

	}

	public void initialize(Document document) {
	}

	public void setVisible(boolean visible) {
		// Does nothing until createSectionBody has supplied the body.
		if (_body != null)
			_body.setVisible(visible);
	}

	public DisplaySection getDisplaySection() {
		return _displaySection;
	}

	public void setDisplaySection(DisplaySection displaySection) {
		_displaySection = displaySection;
	}
}
