/*
 * Builds the page that edits a parameter name and value and decides whether Finish is enabled.
 * createControl lays out a three-column grid and picks the value widget from the exact value label
 * text. initialize then copies the seeded strings into the widgets and runs validation, and modify
 * listeners rerun validation after later edits. The getters read the live widgets, so they are
 * meaningful only after createControl, and the setters must run before it.
 */
package com.obnonor.common.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class AddServletParameterWizardPage extends WizardPage {

	private Text _parameterNameText = null;
	private Text _parameterValueText = null;
	private Combo _parameterValueCombo = null;
	private String _parameterName = "";
	private String _parameterValue = "";
	private String _parameterNameLabel = "";
	private String _parameterValueLabel = "";
	private String _errorMessage = "";
	/**
	 * True only for the template-file variant, whose value must be non-empty before the page can
	 * complete.
	 */
	private boolean _bCheckValueField = false;

	public AddServletParameterWizardPage(String parameterName, String parameterValue, String parameterNameLabel,
			String parameterValueLabel, String title, String description, String pageName, String errorMessage) {
		super(pageName);
		setTitle(title);
		setDescription(description);

		_parameterName = parameterName;
		_parameterValue = parameterValue;
		_parameterNameLabel = parameterNameLabel;
		_parameterValueLabel = parameterValueLabel;
		_errorMessage = errorMessage;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		container.setLayout(layout);
		_parameterNameText = createLabelTextLine(container, _parameterNameLabel);
		_parameterNameText.setText(_parameterName);
		_parameterNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				parameterValueChanged();
			}
		});

		// The value label text selects the value row. "Cache type:" gives a read-only combo,
		// "Template File:" gives a text with a Browse button, any other label gives a plain text,
		// and null gives no value row.
		if (_parameterValueLabel != null) {
			if (_parameterValueLabel.equals("Cache type:"))
				_parameterValueCombo = createLabelComboLine(container, _parameterValueLabel);
			else if (_parameterValueLabel.equals("Template File:")) {
				_parameterValueText = createBrowserTextLine(container, _parameterValueLabel);
				_parameterValueText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						parameterValueChanged();
					}
				});
				_bCheckValueField = true;
			} else
				_parameterValueText = createLabelTextLine(container, _parameterValueLabel);
		}
		initialize();
		setControl(container);
	}

	public Text createLabelTextLine(Composite parent, String labelText) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);

		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData();
		gd.widthHint = 300;
		gd.horizontalSpan = 2;
		text.setLayoutData(gd);

		return text;
	}

	public Text createBrowserTextLine(Composite parent, String labelText) {

		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);

		Text text = new Text(parent, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		// The text and the Browse button take one column each, filling the same three columns a
		// plain row spans.
		gd.horizontalSpan = 1;
		text.setLayoutData(gd);

		Button button = new Button(parent, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 70;
		gd.horizontalSpan = 1;
		button.setText("Browse...");
		button.setLayoutData(gd);
		button.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				browseButton();
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				browseButton();
			}
		});

		return text;
	}

	public Combo createLabelComboLine(Composite parent, String labelText) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(labelText);

		Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		GridData gd = new GridData();
		combo.add("client-cache");
		combo.add("server-cache");
		combo.add("no-client-cache");
		combo.add("no-server-cache");
		// client-cache is preselected before initialize applies the seeded value to the combo.
		combo.setText("client-cache");
		gd.widthHint = 300;
		gd.horizontalSpan = 2;
		combo.setLayoutData(gd);

		return combo;
	}

	private void initialize() {
		_parameterNameText.setText(_parameterName);

		if (_parameterValueText != null) {
			_parameterValueText.setText(_parameterValue);
		} else if (_parameterValueCombo != null) {
			_parameterValueCombo.setText(_parameterValue);
		}

		parameterValueChanged();
	}

	/**
	 * An empty name shows the caller's error message and blocks completion. Otherwise, only the
	 * template variant also needs a value: name "cacheTime" with an empty template field yields
	 * "Please enter a template file".
	 */
	private void parameterValueChanged() {
		if (_parameterNameText.getText().length() == 0) {
			updateStatus(_errorMessage);
		} else {
			updateStatus(null);

			if (_parameterValueText != null && _bCheckValueField) {
				if (_parameterValueText.getText().length() == 0)
					updateStatus("Please enter a template file");
				else {
					updateStatus(null);
				}
			}
		}
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// The page is complete only when no message is set, so even an empty error string keeps
		// Finish disabled.
		setPageComplete(message == null);
	}

	public String getParameterName() {
		return _parameterNameText.getText();
	}

	/**
	 * Returns "" when no value widget was created, which happens when the value label is null.
	 */
	public String getParameterValue() {
		if (_parameterValueText != null)
			return _parameterValueText.getText();
		else if (_parameterValueCombo != null)
			return _parameterValueCombo.getText();
		else
			return "";
	}

	public void browseButton() {
		// Display.getCurrent() is non-null only on the UI thread, where button callbacks run. The
		// dialog opens prefilled with the current text.
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.NONE);
		dialog.setFileName(_parameterValueText.getText());
		String path = dialog.open();
		// open() returns null when the dialog is cancelled
		if (path != null) {
			_parameterValueText.setText(path);
		}
	}

	public void setParameterValue(String value)

	{
		_parameterValue = value;
	}

	public void setParameterName(String name) {
		_parameterName = name;
	}
}
