/*
 * Lazily creates the file-selection wizard on the first getWizard call, seeded with the designer's
 * project as selection and given xal, js, xml and nxml filters, and returns that same configured
 * instance on later calls.
 */
package com.obnonor.designer.wizards.data.file;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

public class SelectXulFileWizardNode extends BasicSourceWizardNode {

    @Override
    public IWizard getWizard() {
        if (wizard == null) {
            SelectXulFileWizard fileWizard = new SelectXulFileWizard(eventModel);
            fileWizard.init(PlatformUI.getWorkbench(), 
                    new StructuredSelection(elementModel.getDesigner().getProject()));
            fileWizard.setAllowOtherFile(false);
            fileWizard.setFileOnly(true);
            fileWizard.setDoubleClickClose(false);
            fileWizard.setFilters(new String[] {"xal", "js", "xml", "nxml"});
            this.wizard = fileWizard;
        }
        return this.wizard;
    }

}
