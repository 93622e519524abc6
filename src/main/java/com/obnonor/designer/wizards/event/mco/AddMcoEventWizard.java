/*
 * Runs the "add MCO event" wizard over three pages in a fixed order: event definition, initial
 * properties, then method selection. The definition page is handed a reference to the method page
 * when the wizard is built. On finish, the wizard copies the chosen MCO id, event name, function
 * and property map into its own fields. Callers read those fields through the getters after the
 * dialog closes; before finish they still hold false, empty strings and a null map.
 */
package com.obnonor.designer.wizards.event.mco;

import com.obnonor.designer.ui.DesignerPluginImages;

import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.Wizard;

public class AddMcoEventWizard extends Wizard {

	private AddMcoEventDefinitionWizardPage _mcoEventWizardPage = null;
	private AddMcoEventPropertyWizardPage _mcoPropertiesWizardPage = null;
	private AddMcoEventMethodWizardPage _mcoMethodWizardPage = null;
	
	private IProject _project = null;

	private boolean _createNewMco = false;
	private String _mcoID = "";
	private String _functionString = "";
	private String _eventName = "";
	private Hashtable<String, String> _propertiesMap = null;

	protected boolean nested = false;

	public AddMcoEventWizard(IProject project) {
		this(project, false);
	}

	/**
	 * Passing true builds a method page that may advance as soon as it is complete; the
	 * one-argument constructor passes false.
	 */
	public AddMcoEventWizard(IProject project, boolean skipToNestedMCOMethodPage) {
		_project = project;
		this.nested = skipToNestedMCOMethodPage;

		setWindowTitle("Event Wizard -> Managed Client Object");
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);

		_mcoEventWizardPage = new AddMcoEventDefinitionWizardPage("Managed Client Object");    
		_mcoPropertiesWizardPage = new AddMcoEventPropertyWizardPage(_project);
		_mcoMethodWizardPage = new NestedMcoMethodWizardPage(_project, skipToNestedMCOMethodPage);
		_mcoEventWizardPage.setMcoMethodWizardPage(_mcoMethodWizardPage);
	}

	public AddMcoEventMethodWizardPage getMCOMethodWizardPage() {
		return _mcoMethodWizardPage;
	}

	public AddMcoEventDefinitionWizardPage getMcoEventWizardPage() {
		return _mcoEventWizardPage;
	}

	public AddMcoEventPropertyWizardPage getMcoPropertiesWizardPage() {
		return _mcoPropertiesWizardPage;
	}

	public boolean performFinish() {
		_createNewMco = _mcoEventWizardPage.getCreateNewMco();
		_mcoID = _mcoEventWizardPage.getMcoId();
		_eventName = _mcoEventWizardPage.getEventName();

		// The method page's own performFinish runs before getCurrentFunction, so the function
		// string is read after that page has finalised its state.
		_mcoMethodWizardPage.performFinish();
		_functionString = _mcoMethodWizardPage.getCurrentFunction();

		_propertiesMap = _mcoPropertiesWizardPage.performFinish();
		return true;
	}

	public void addPages() {
		addPage(_mcoEventWizardPage);
		addPage(_mcoPropertiesWizardPage);
		addPage(_mcoMethodWizardPage);
	}

	public boolean getCreateNewMco() {
		return _createNewMco;
	}

	public String getFunctionString() {
		return _functionString;
	}

	public String getMcoID() {
		return _mcoID;
	}

	public String getEventName() {
		return _eventName;
	}

	/**
	 * @return the _propertiesMap
	 */
	public Hashtable<String, String> getPropertiesMap() {
		return _propertiesMap;
	}

	class NestedMcoMethodWizardPage extends AddMcoEventMethodWizardPage {
		protected boolean nested = false;

		public NestedMcoMethodWizardPage(IProject project, boolean skipToNestedMCOMethodPage) {
			super(project);
			this.nested = skipToNestedMCOMethodPage;
		}

		/**
		 * In nested mode, a complete page may always advance. Otherwise the decision is left to
		 * the base page.
		 */
		public boolean canFlipToNextPage() {
			if (nested == true && this.isPageComplete())
				return true;

			return super.canFlipToNextPage();
		}
	}

}
