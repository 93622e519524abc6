/*
 * Wizard page for naming a new validator class. The constructor presets the superclass from the
 * validator preferences and the package fragment root from the project's client source setting.
 * Leaving the page copies the typed class name into the starting page's element model as its class
 * attribute and refreshes the summary page. It then moves to the method configuration page when
 * the wizard is an embedded event handler wizard, otherwise to the summary page.
 */
package com.obnonor.validator.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.wizards.NewClientObjectWizardPage;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;
import com.obnonor.validator.utils.PreferenceStore;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.IWizardPage;

public class NewValidatorClassPage extends NewClientObjectWizardPage {

	public static final String PAGE_NAME = "NewClassWizardPage"; 

	public NewValidatorClassPage(Designer designer) {
		super();
		setTitle("Create New Validator Class");
		setMessage("Create new validator class for customized validator");
		init(null);
		setSuperClass(PreferenceStore.getValidatorSuperClass(), false);
		String basePkg = ObnonorProjectSettings.getInstance(designer.getProject()).getClientSource();
		IJavaProject jproject = JavaCore.create(designer.getProject());
		// The client source setting is used as the path of the package fragment root inside the
		// project's Java model.
		IPackageFragmentRoot packageFragmentRoot = jproject.getPackageFragmentRoot(basePkg);
		setPackageFragmentRoot(packageFragmentRoot, true);
	}

	@Override
	public IWizardPage getNextPage() {
		// Runs on every forward navigation, so the model holds the class name before the next page
		// is built.
		setValidatorClass();
		if (getWizard() instanceof IEventHandlerEmbeddedWizard) {
			return getWizard().getPage("ConfigValidatorMethodWizardPage");
		}
		return getWizard().getPage("ValidatorSummaryPage");
	}
	
	public void setValidatorClass() {
		// Assumes the wizard's starting page is a ValidatorWizardInitPage; any other page makes
		// this cast throw ClassCastException.
		ValidatorWizardInitPage firstPage = (ValidatorWizardInitPage) getWizard().getStartingPage();
		String className = getTypeName();
		
		// A null type name leaves both the model and the summary page untouched.
		if (className != null) {
			firstPage.elementModel.setAttribute("class", className);
			IWizardPage validationSummaryPage = getWizard().getPage("ValidatorSummaryPage");
			if (validationSummaryPage instanceof ValidatorSummaryPage) {
				((ValidatorSummaryPage)validationSummaryPage).updatePage(firstPage.elementModel);
			}
		}
	}
}
