package com.obnonor.designer.wizards;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that edits the text of one element model; the page is built lazily in addPages, so _page
 * stays null until then.
 */
public class ComponentTextWizard extends Wizard implements INewWizard {

	private ComponentTextWizardPage _page				= null;
	private ElementModel elementModel					= null;
	private String oldValue								= null;
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {}

	public ComponentTextWizard(ElementModel model) {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle("Obnonor Studio - Change Component Text");
		this.oldValue = null;
		this.elementModel = model;
	}
	
	public ComponentTextWizard(ElementModel model, String oldValue) {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle("Obnonor Studio - Change Component Text");
		this.elementModel = model;
		this.oldValue = oldValue;
	}	
	
	public void addPages() {
		// A non-null oldValue takes precedence over the model's current text when the page fills
		// its text box.
		_page = new ComponentTextWizardPage(elementModel, oldValue);
		_page.setTitle("Obnonor Studio - Change Component Text");
		_page.setMessage("Please enter text for the selected elements.");
		addPage(_page);
	}

	public boolean performFinish() {
		// Writes whatever the page last captured, which may be "" if the user cleared the box or
		// the model had no text. Windows and dialogs, whose text the page took from the title
		// attribute, get it back there.
		String localName = elementModel.getLocalName();
		if(localName.equals("window") || localName.equals("dialog"))
			elementModel.setAttributeFire("title", _page.getText());
		else
			elementModel.setElementText(_page.getText(), true);
		return true;
	}

	public void init(IWorkbench workbench, ISelection selection) {
	}
	
}
