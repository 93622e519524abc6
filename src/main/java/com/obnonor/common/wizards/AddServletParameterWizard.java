/*
 * Collects a parameter name and value through a single AddServletParameterWizardPage.
 * setParameterName and setParameterValue seed the page's fields, but only if they are called
 * before addPages builds the page. performFinish copies the page's values into fields, so the
 * getters return empty strings until Finish.
 */
package com.obnonor.common.wizards;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class AddServletParameterWizard extends Wizard implements INewWizard {

	private AddServletParameterWizardPage _page = null;
	private String _parameterName = ("");
	private String _parameterValue = ("");
	private String _title = ("");
	private String _message = ("");
	private String _superString = "";
	private String _parameterNameLabel = "";
	private String _parameterValueLabel = "";
	private String _errorMessage = "";
	private String _parameterValueString = "";
	private String _parameterNameString = "";

	public AddServletParameterWizard(String ParameterNameLabel, String ParameterValueLabel, String title, String message,
			String superString, String errorMessage) {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle(title);

		_title = title;
		_message = message;
		_superString = superString;
		_parameterNameLabel = ParameterNameLabel;
		_parameterValueLabel = ParameterValueLabel;
		_errorMessage = errorMessage;
	}

	public void addPages() {
		// superString becomes the page name and message becomes the description. _parameterName
		// and _parameterValue start empty, so the setter values applied below are what the fields
		// show.
		_page = new AddServletParameterWizardPage(_parameterName, _parameterValue, _parameterNameLabel, _parameterValueLabel, _title,
				_message, _superString, _errorMessage);
		_page.setTitle(_title);
		_page.setMessage(_message);
		_page.setParameterValue(_parameterValueString);
		_page.setParameterName(_parameterNameString);
		addPage(_page);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public boolean performFinish() {

		_parameterName = _page.getParameterName();
		_parameterValue = _page.getParameterValue();
		return true;
	}

	public String getParameterName() {
		return _parameterName;
	}

	public String getParameterValue() {
		return _parameterValue;
	}

	public void init(IWorkbench workbench, ISelection selection) {
	}

	public void setParameterValue(String value) {
		_parameterValueString = value;
	}

	public void setParameterName(String name) {
		_parameterNameString = name;
	}
}
