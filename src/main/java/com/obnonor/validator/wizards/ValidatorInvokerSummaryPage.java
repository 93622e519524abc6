package com.obnonor.validator.wizards;

import com.obnonor.plugin.common.wizards.NxElementSummaryPage;

/**
 * This class represents the "summary" page for the 
 * Validator Wizard.
 */
public class ValidatorInvokerSummaryPage extends NxElementSummaryPage {

    /**
     * Name used by ValidatorSummaryPage to jump here from the value summary.
     */
    public static final String PAGE_NAME = "ValidatorInvokerSummaryPage";

    public ValidatorInvokerSummaryPage() {
        super(PAGE_NAME);
    }
}
