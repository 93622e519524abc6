/*
 * First page of the create-validator wizard. Leaving it updates the element model and chooses the
 * next page from the selected type.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.validator.wizards.ValidatorWizardInitPage;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.wizard.IWizardPage;

public class CreateValidatorDefinitionWizardPage extends ValidatorWizardInitPage {

	protected CreateValidatorDefinitionWizardPage(Designer designer,
			SchemaParser schemaParser, ElementModel elementModel) {
		super(designer, schemaParser, elementModel);
	}

	public IWizardPage getNextPage() {

		updateElementModel(); 

		// Defaults to the method page. "validatorChain" goes to the validator selection page, and
		// "validator" goes to the new class page when the new-class checkbox is ticked. The
		// checkbox is read only when it is non-null and not disposed.
		IWizardPage nextPage = (ConfigValidatorMethodWizardPage) getWizard().getPage(ConfigValidatorMethodWizardPage.PAGE_NAME);
		if ("validatorChain".equals(selectedType) ) {
			nextPage = getWizard().getPage("SelectValidatorPage");
		} else if ("validator".equals(selectedType) && newValidatorClassCheckbox != null &&
				!newValidatorClassCheckbox.isDisposed() && newValidatorClassCheckbox.getSelection()) {
			nextPage = getWizard().getPage("NewClassWizardPage");
		}

		return nextPage;
	}
}
