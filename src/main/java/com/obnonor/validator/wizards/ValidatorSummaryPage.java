/*
 * Summary page for validator wizards: before its control is built it takes the element model from
 * a ValidatorWizardInitPage starting page, and its next page depends on the
 * ValidatorValueNInvokerWizard invoker choice.
 */
package com.obnonor.validator.wizards;

import com.obnonor.plugin.common.wizards.NxElementSummaryPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * This class represents the "summary" page for the 
 * Validator Wizard.
 */
public class ValidatorSummaryPage extends NxElementSummaryPage {

    public static final String PAGE_NAME = "ValidatorSummaryPage";

    public ValidatorSummaryPage() {
        super(PAGE_NAME);
    }

    public void createControl(Composite parent) {
        if (getWizard() != null
            && getWizard().getStartingPage() instanceof ValidatorWizardInitPage) {
            setElementModel(((ValidatorWizardInitPage)getWizard()
                            .getStartingPage()).elementModel);
        }
        super.createControl(parent);
    }
    
    /**
     * In a ValidatorValueNInvokerWizard where another invoker is not chosen, Next leads to the
     * invoker summary page only when the invoker event combo has non-blank text, and to no page
     * otherwise. All other cases use the inherited next page.
     */
    public IWizardPage getNextPage() {
    	if (getWizard() instanceof ValidatorValueNInvokerWizard) {
            ValidatorValueNInvokerWizardInitPage startingPage = 
        			(ValidatorValueNInvokerWizardInitPage)getWizard().getStartingPage();
            if (!startingPage.chooseOtherInvoker.getSelection()) {
            	if (startingPage.invokerEventAttributeCombo.getText() == null
                        || startingPage.invokerEventAttributeCombo
                                .getText().trim().length() == 0) {
            		return null;
            	} else {
            		return getWizard().getPage(
                            ValidatorInvokerSummaryPage.PAGE_NAME);            		
            	} 
            }
    	}
    	return super.getNextPage();
    }
}
