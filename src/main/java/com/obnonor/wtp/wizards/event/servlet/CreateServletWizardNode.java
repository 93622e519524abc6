/*
 * Wizard node that lazily builds a single CreateServletWizard for the event model and initialises
 * it with the workbench and a selection holding the project. Once built, the same wizard is
 * returned on every call. Without an event model the field is left unset.
 */
package com.obnonor.wtp.wizards.event.servlet;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

public class CreateServletWizardNode extends BasicHandlerWizardNode{

    public CreateServletWizardNode(){
        super();
    }
  
    public IWizard getWizard() {
        if((wizard == null) && (eventModel != null)){
            // A selection holding only the project, so the platform wizard starts from this
            // project.
            StructuredSelection structuredSelection = new StructuredSelection(eventModel.getProject());
            wizard = new CreateServletWizard(eventModel);
            ((CreateServletWizard)wizard).init(PlatformUI.getWorkbench(), structuredSelection);
        }
        return wizard;
    }
}
