/*
 * Lets the user pick an element and one of its attributes as the value a validator checks. The
 * reference it builds is the element id, a dot, then the attribute name. getNextPage shows that
 * reference on a cloned validator in the summary page, while updateValue writes it into the
 * validator tree object's value attribute. Both act only when the wizard's starting page is a
 * ValidatorValueNInvokerWizardInitPage.
 */
package com.obnonor.validator.wizards;

import com.obnonor.plugin.common.wizards.NxExplorerPage;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.IWizardPage;
import org.w3c.dom.Element;

public class SelectValidatorValuePage extends NxExplorerPage {

	public static final String PAGE_NAME = "SelectValidatorValuePage";

	public SelectValidatorValuePage(Designer designer, IFile file) {
		super(PAGE_NAME, designer, file);
		setTitle("Select Attribute to validate");
		setMessage("Please select an element and one of its attributes for validation.");
	}
	
	@Override
	public IWizardPage getNextPage() {
		if(super.getNextPage() instanceof ValidatorSummaryPage){
			ElementModel element = this.getSelectedElement();
			String attribute = this.getSelectedAttribute();
	
			// For an element with id nameField and attribute text, the value is nameField.text.
			String value = new StringBuilder().append(element.getAttribute("id")).append(".").append(attribute).toString();
			
			// Preview on a copy of the validator element so the document stays unchanged
			if (this.getWizard() != null) {
				if (this.getWizard().getStartingPage() instanceof ValidatorValueNInvokerWizardInitPage) {
					ElementModel validator = ((ValidatorValueNInvokerWizardInitPage) this.getWizard().getStartingPage()).validatorTreeObject.getElement();
	
					Element validatorFileElement = (Element) validator.getFileElement().cloneNode(true);
					validatorFileElement.setAttribute("value", value);
	
					// The clone is loaded into a model only to feed the summary page; the real
					// validator keeps its old value.
					ElementModel validatorClone = validator.getDesigner().load(validatorFileElement, null, false);
	
					ValidatorSummaryPage page =  (ValidatorSummaryPage) super.getNextPage();
					page.updatePage(validatorClone);
				}
			}
		}
		return super.getNextPage();
		}
	
	/**
	 * Unlike getNextPage, this sets the value attribute on the validator tree object itself.
	 */
	public void updateValue() {
		ElementModel element = this.getSelectedElement();
		String attribute = this.getSelectedAttribute();
		
		String value = new StringBuilder().append(element.getAttribute("id")).append(".").append(attribute).toString();
		
		if (this.getWizard() != null) {
			// With any other starting page, or with no wizard yet, the value is built but not
			// stored.
			if (this.getWizard().getStartingPage() instanceof ValidatorValueNInvokerWizardInitPage) {
				((ValidatorValueNInvokerWizardInitPage) this.getWizard().getStartingPage()).validatorTreeObject.setAttribute("value", value);
			}
		}
	}
}
