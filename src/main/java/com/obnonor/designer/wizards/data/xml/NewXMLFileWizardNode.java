/*
 * Supplies a NewXMLFileWizard built on first request and tied to the node's event model, with the
 * designer's project as its selection and editor opening turned off.
 */
package com.obnonor.designer.wizards.data.xml;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

public class NewXMLFileWizardNode extends BasicSourceWizardNode {
	
	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.data.SourceWizard#getWizard()
	 */
	public IWizard getWizard() {
		// Returns null until an event model is set; once the wizard is built, the same instance is
		// returned on every later call.
		if(this.wizard == null && eventModel != null){
			NewXMLFileWizard nxfWizard = new NewXMLFileWizard(eventModel);
			nxfWizard.init(PlatformUI.getWorkbench(), new StructuredSelection(elementModel.getDesigner().getProject()));
			nxfWizard.setOpenFileInEditor(false);
			this.wizard = nxfWizard;
		}
		return this.wizard;
	}

}
