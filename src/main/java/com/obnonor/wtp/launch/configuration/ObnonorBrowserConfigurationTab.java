/*
 * Launch tab that chooses between the default browser and a browser executable, plus a start page,
 * kept in the attributes "use_default_browser", "browser_location" and "start_page". createControl
 * builds the widgets, initializeFrom copies the attributes into them and performApply writes them
 * back. Every edit runs validate, which sets the dialog's error message and refreshes the dialog.
 * The location, Browse and start page widgets are enabled only while the default browser box is
 * cleared.
 */
package com.obnonor.wtp.launch.configuration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaLaunchTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ObnonorBrowserConfigurationTab extends JavaLaunchTab {
	private static final String PLEASE_ENTER_A_VALID_START_PAGE = "Please enter a valid start page";
	private static final String PLEASE_ENTER_A_VALID_BROWSER_LOCATION = "Please enter a valid browser location";
	
	/**
	 * The widgets stay null until createControl runs, so initializeFrom, performApply and validate
	 * depend on it being called first.
	 */
	private Button _useDefaultBrowser = null;
	private Label _browserLocationLabel = null;
	private Text _browserLocation = null;
	private Button _browseButton = null;
	private Text _startPage = null;
	
	public ObnonorBrowserConfigurationTab() {
		super();
	}

	public void createControl(Composite parent) {
		Composite browserTab = new Composite(parent, SWT.NULL);
				
		GridLayout topLayout = new GridLayout();
		// Two columns let the location text and the Browse button share a row, while the checkbox
		// and labels span both.
		topLayout.numColumns = 2;
		browserTab.setLayout(topLayout);

		// create the vertical spacer
		createVerticalSpacer(browserTab, 1);
		
		// use default browser
		GridData data = new GridData();
		data.horizontalSpan = 2;
		_useDefaultBrowser = new Button(browserTab, SWT.CHECK);
		_useDefaultBrowser.setText("Use default browser");
		_useDefaultBrowser.setLayoutData(data);
		// Starts checked, matching the enableWidgets(false) call at the end of createControl.
		_useDefaultBrowser.setSelection(true);
		_useDefaultBrowser.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				// enable/disable browser location widgets based on the use default browser selection.
				enableWidgets(!_useDefaultBrowser.getSelection());
				// Rechecks the fields, because turning off the default browser makes empty fields
				// errors.
				validate();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// browser location
		data = new GridData();
		data.horizontalSpan = 2;
		_browserLocationLabel = new Label(browserTab, SWT.LEFT);
		_browserLocationLabel.setText("Browser location:");
		_browserLocationLabel.setLayoutData(data);
		_browserLocationLabel.setEnabled(false);

		// browser location text box
		_browserLocation = new Text(browserTab, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_browserLocation.setLayoutData(data);
		_browserLocation.setEnabled(false);
		_browserLocation.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		// browse button
		data = new GridData();
		data.widthHint = 75;
		_browseButton = new Button(browserTab, SWT.NONE);
		_browseButton.setText("Browse...");
		_browseButton.setLayoutData(data);
		_browseButton.setSelection(true);
		_browseButton.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				// open file dialog to select the browser location.
				String browserLocation = getBrowserFile();
				// A cancelled or blank selection leaves the current text as it is.
				if (browserLocation != null)
					_browserLocation.setText(browserLocation);
				validate();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		// start page
		data = new GridData();
		data.horizontalSpan = 2;
		Label startPageLabel = new Label(browserTab, SWT.LEFT);
		startPageLabel.setText("Start page:");
		startPageLabel.setLayoutData(data);
		startPageLabel.setEnabled(false);		
		
		// start page text box
		_startPage = new Text(browserTab, SWT.SINGLE | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_startPage.setLayoutData(data);
		_startPage.setEnabled(false);
		_startPage.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		
		// The location widgets start disabled because the checkbox starts checked.
		enableWidgets(false);
		
		setControl(browserTab);
		// Runs once so the error message matches the initial, still empty fields.
		validate();
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// set default configurations for browser attributes.
		setDefaultConfiguration(configuration);
	}

	/**
	 * Static so callers can apply these defaults without creating a tab; the values match those
	 * initializeFrom uses when attributes are missing.
	 */
	public static void setDefaultConfiguration(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("use_default_browser", true);
		configuration.setAttribute("browser_location", "");
		configuration.setAttribute("start_page", "");
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// retrieve the configuration attrubute values and set it on the widgets.
			_useDefaultBrowser.setSelection(configuration.getAttribute("use_default_browser", true));
			_browserLocation.setText(configuration.getAttribute("browser_location", ""));
			_startPage.setText(configuration.getAttribute("start_page", ""));
 			
			// set the enablemet of the rest of widgets based on the use default browser selection.
			enableWidgets(!_useDefaultBrowser.getSelection());
		} catch (CoreException e) {
			// A read failure is only printed, so the widgets may keep a mix of old and new values.
			e.printStackTrace();
		}
	}

	/**
	 * Values are stored exactly as typed, with no trimming, so a start page of spaces passes
	 * validation and is saved.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// set browser attribute values to the configuration.
		configuration.setAttribute("use_default_browser", _useDefaultBrowser.getSelection());
		configuration.setAttribute("browser_location", _browserLocation.getText());
		configuration.setAttribute("start_page", _startPage.getText());
	}

	public String getName() {
		return "Browser Settings";
	}

	public void validate(){
		// The start page is checked only when the location passes, so only one message shows. With
		// the box cleared and both fields empty, the location message wins.
		if (validate(_browserLocation, PLEASE_ENTER_A_VALID_BROWSER_LOCATION))
			validate(_startPage, PLEASE_ENTER_A_VALID_START_PAGE);
			
		// Refreshes the dialog so the new error message, or its absence, is shown.
		updateLaunchConfigurationDialog();		
	}
	
	/**
	 * An empty field is an error only when the default browser is not selected. Any non-empty text
	 * passes, and the path is never checked for existence. Success clears any message left by an
	 * earlier check.
	 */
	private boolean validate(Text box, String errorMessage){
		String value = box.getText();
		boolean useDefault = _useDefaultBrowser.getSelection();
		if (value == null || value.length() == 0){
			if (!useDefault){
				setErrorMessage(errorMessage);
				return false;
			}
		}
			
		setErrorMessage(null);
		return true;
	}

	/**
	 * The start page label is not toggled here; it stays disabled from createControl.
	 */
	private void enableWidgets(boolean enable){
		// update the enablement of the browser location widgets
		_browserLocationLabel.setEnabled(enable);
		_browserLocation.setEnabled(enable);
		_browseButton.setEnabled(enable);
		_startPage.setEnabled(enable);
	}

	private String getBrowserFile() {
		// open file dialog for browser location selection
		FileDialog dialog = new FileDialog(getShell());
		String[] extensions = new String[] { "*.exe", "*.*" };
		String[] filterNames = new String[] {"Executables (*.exe)", "All Files (*.*)"};
		dialog.setFilterExtensions( extensions );
		dialog.setFilterNames(filterNames);
		String result = dialog.open();
		// open returns null on cancel; a path of only whitespace also becomes null, so the caller
		// keeps its text.
		if ( result != null ) {
			result = result.trim();
			if ( result.length() == 0) {
				return null;
			}
		}
		return result;
	}	
}
