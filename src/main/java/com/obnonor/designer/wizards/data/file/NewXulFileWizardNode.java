/*
 * Builds the new-file wizard lazily on the first getWizard call and caches it in the inherited
 * wizard field, seeding it with the designer's project as selection and turning off editor opening
 * after finish.
 */
package com.obnonor.designer.wizards.data.file;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

public class NewXulFileWizardNode extends BasicSourceWizardNode {

    @Override
    public IWizard getWizard() {
        if (wizard == null) {
            wizard = new NewXulFileWizard(eventModel);
            ((NewXulFileWizard)wizard).init(PlatformUI.getWorkbench(), 
                    new StructuredSelection(elementModel.getDesigner().getProject()));
            ((NewXulFileWizard)wizard).setOpenFileInEditor(false);
        }
        return wizard;
    }

}
