/*
 * Shows a project property page that edits two project settings, the plugin output location and
 * the auto-publish flag. setElement records the project behind the selected element;
 * createContents then builds the widgets and fills them from PluginProjectSettings for that
 * project. performOk writes both widget values back to the same settings object.
 */
package com.obnonor.plugin.propertypages;

import com.obnonor.common.natures.PluginProjectSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.dialogs.PropertyPage;

public class PluginBuilderPropertyPage extends PropertyPage implements IWorkbenchPreferencePage {
	private Composite _container	= null;
	private Text _outputLocation	= null;
	private IProject _activeProject	= null;
	private Button _autoDeployButton = null;

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		_container = new Composite(parent, SWT.NONE);
		// Two columns, but the label and text field each span both, so only the check box sits in
		// a single cell.
		_container.setLayout(new GridLayout(2, false));
		_container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Output location
		Label label = new Label(_container, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		label.setText("&Plugin output location:");

		_outputLocation = new Text(_container, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		_outputLocation.setLayoutData(data);
		// Every keystroke in the field calls validateForm, which currently does nothing, so no
		// input is ever rejected.
		_outputLocation.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent evt) {
				validateForm();
			}
		});

		_autoDeployButton = new Button(_container, SWT.CHECK);
		_autoDeployButton.setText("Automatically publish plugin when changed");
		
		// Must run after the widgets exist, because initialize writes straight into
		// _outputLocation and _autoDeployButton.
		initialize();
		return _container;
	}

	/**
	 * Initializes the UI widgets from the project settings.
	 */
	private void initialize() {
		// _activeProject is only set when setElement received an element adapting to a project;
		// otherwise null is passed here.
		String outputLocation = PluginProjectSettings.getInstance(_activeProject).getOutputLocation();

		_outputLocation.setText(outputLocation);
		boolean autoDeploy = PluginProjectSettings.getInstance(_activeProject).getAutoDeploy();
		_autoDeployButton.setSelection(autoDeploy);
	}

	/**
	 * Called whenever the output location changes; performs no checks.
	 */
	public void validateForm() {
	}

	/*
	 * @see PreferencePage#performOk()
	 */
	public boolean performOk() {
		// Both settings are stored before super.performOk, so the page closes only after the
		// values have been handed to the settings object.
		PluginProjectSettings.getInstance(_activeProject).setOutputLocation(_outputLocation.getText());
		PluginProjectSettings.getInstance(_activeProject).setAutoDeploy(_autoDeployButton.getSelection());
		return super.performOk();
	}

	public void init(IWorkbench workbench) {
	}

	/**
	 * When the element cannot be adapted to a project, _activeProject keeps its earlier value
	 * instead of being reset to null.
	 */
	public void setElement(IAdaptable adaptable) {
		// The selection is adapted to its project (the Package Explorer's is the Java project).
		IProject project = Adapters.adapt(adaptable, IProject.class);
		if (project != null) {
			_activeProject = project;
		}
	}
}
