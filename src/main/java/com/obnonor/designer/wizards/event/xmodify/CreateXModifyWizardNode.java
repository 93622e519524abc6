/*
 * Wizard node that lazily builds a CreateXModifyWizard rooted at the event's project.
 */
package com.obnonor.designer.wizards.event.xmodify;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

public class CreateXModifyWizardNode extends BasicHandlerWizardNode {

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.event.BasicHandlerWizardNode#getWizard()
	 */
	@Override
	public IWizard getWizard() {
		// The wizard is built once. The selection is the event project, so new files start there,
		// and opening in the editor is turned off because performFinish opens one itself. With no
		// event model, null is returned.
		if (wizard == null && eventModel != null) {
			StructuredSelection selection = new StructuredSelection(eventModel.getProject());
			wizard = new CreateXModifyWizard(selection, eventModel);
			((CreateXModifyWizard) wizard).init(PlatformUI.getWorkbench(), selection);
			((CreateXModifyWizard) wizard).setOpenFileInEditor(false);
		}

		return wizard;
	}
}
