/*
 * Wizard node that supplies no wizard: getWizard returns null each time it is asked.
 */
package com.obnonor.designer.wizards.data.database;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class NewDatabaseWizardNode extends BasicSourceWizardNode {

    @Override
    public IWizard getWizard() {
        return null;
    }

}
