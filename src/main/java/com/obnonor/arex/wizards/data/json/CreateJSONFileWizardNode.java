/*
 * Lazily builds one NewJSONFileWizard bound to the inherited event model and the designer's
 * project, then returns that same instance on later calls.
 */
package com.obnonor.arex.wizards.data.json;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

/**
 * JSON file creation wizard node class.
 * 
 */
public class CreateJSONFileWizardNode extends BasicSourceWizardNode {

	/**
	 * <code>getWizard</code>.
	 * 
	 * @return IWizard
	 */
	public IWizard getWizard() {
		if (wizard == null) {
			NewJSONFileWizard createScriptFileWizard = new NewJSONFileWizard(eventModel);
			createScriptFileWizard.init(PlatformUI.getWorkbench(), 
					new StructuredSelection(elementModel.getDesigner().getProject()));
			// The created file stays closed, and no editor is opened when the wizard finishes.
			createScriptFileWizard.setOpenFileInEditor(false);
			wizard = createScriptFileWizard;
		}
		return wizard;
	}
}
