/*
 * Hands the wizard framework a SQL statement wizard, created on the first request with this node's
 * element type and request model and reused after that.
 */
package com.obnonor.data.request.sql.wizards;

import com.obnonor.data.request.wizards.ServiceRequestWizardNode;

import org.eclipse.jface.wizard.IWizard;

/**
 * SQL statement wizard node for the wizard framework.
 */
public class SQLStatementWizardNode extends ServiceRequestWizardNode {   

    public SQLStatementWizardNode() {
        super();
    }
    
    @Override
    public IWizard getWizard() {
        if(wizard == null) {
            requestModel.setCreateInCurrentDesigner(false);
            wizard = new SQLStatementWizard(getElementType(), requestModel);
        }
        return wizard;
    }
}
