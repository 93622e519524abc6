/*
 * Wizard node with no wizard behind it; getWizard returns null whenever it is called.
 */
package com.obnonor.designer.wizards.data.empty;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class CreateEmptySourceWizardNode extends BasicSourceWizardNode {

    @Override
    public IWizard getWizard() {
        return null;
    }

}
