/*
 * Base for the new-page wizard steps: it holds the shared NewPageModel, and each step implements
 * performFinish to write its part.
 */
package com.obnonor.editors.ref.section.page.wizard;

import org.eclipse.jface.wizard.WizardPage;

public abstract class NewPageBaseWizardPage extends WizardPage {
	protected NewPageModel model = null;

	protected NewPageBaseWizardPage(String pageName) {
		super(pageName);
	}

	protected  NewPageBaseWizardPage(NewPageModel model, String pageName) {
		super(pageName);
		this.model = model;
	}
	
	public abstract void performFinish();
}
