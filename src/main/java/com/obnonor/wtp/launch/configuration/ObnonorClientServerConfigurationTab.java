/*
 * A launch configuration tab that edits three attributes: the server address, the port number and
 * whether these override the default server settings. The checkbox enables or disables the address
 * and port fields, and every checkbox toggle or text edit runs validate, which sets or clears the
 * tab's error message and refreshes the dialog. initializeFrom copies the stored attributes into
 * the widgets, and performApply writes the widget values back, so createControl must run before
 * either.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The ObnonorClientServerConfigurationTab is a launch configuration tab
 * for editing the server address and port used by the client, overriding
 * the default server settings.
 */

public class ObnonorClientServerConfigurationTab extends JavaLaunchTab {

	/**
	 * The checkbox that controls overriding the default server settings
	 */
	private Button _selectedOverrideDefault = null;
	
	/**
	 * Caption for the address field; it is enabled and disabled together with that field.
	 */
	private Label _serverAddressLabel = null;
	
	/**
	 * The address of the server
	 */
	private Text _serverAddress = null;
	
	private Label _portNumberLabel = null;
	
	/**
	 * The port that the server is running on
	 */
	private Text _portNumber = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite modePage = new Composite(parent, SWT.NONE);				
		modePage.setLayout(new GridLayout());
		
		this.createVerticalSpacer(modePage,1);
		

		{
			_selectedOverrideDefault = new Button(modePage,SWT.CHECK);
			_selectedOverrideDefault.setText("Override default server settings");
			_selectedOverrideDefault.setLayoutData(new GridData());
			// This checked state is replaced by initializeFrom, which also brings the fields'
			// enabled state in line with the stored flag.
			_selectedOverrideDefault.setSelection(true);
			_selectedOverrideDefault.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// Field enablement follows the checkbox, then validation reruns so the error
					// message and dialog stay current.
					enabledWidgets(_selectedOverrideDefault.getSelection());
					validate();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}
		
		this.createVerticalSpacer(modePage,1);
		
			
		{	
			_serverAddressLabel = new Label(modePage,SWT.LEFT);
			_serverAddressLabel.setText("Server address:");
			_serverAddressLabel.setLayoutData(new GridData());
			_serverAddressLabel.setEnabled(false);
		
			_serverAddress = new Text(modePage,SWT.SINGLE | SWT.BORDER);
			_serverAddress.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			_serverAddress.setEnabled(false);
			_serverAddress.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent ev) {
					validate();
				}
			});
		}
		
			
		{
			_portNumberLabel = new Label(modePage,SWT.LEFT);
			_portNumberLabel.setText("Port number:");
			_portNumberLabel.setLayoutData(new GridData());
			_portNumberLabel.setEnabled(false);
		
			_portNumber = new Text(modePage,SWT.SINGLE | SWT.BORDER);
			_portNumber.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			_portNumber.setEnabled(false);
			_portNumber.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent ev) {	
					validate();
				}
			});
		}
		
		this.createVerticalSpacer(modePage,1);
		
		this.setControl(modePage);
	}
	

	/**
	 * Establish default settings tab settings
	 */
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {

		// These literals match the fallbacks in initializeFrom, so a configuration missing an
		// attribute shows the same values as a freshly defaulted one.
		config.setAttribute("server_address", "http://localhost");
		config.setAttribute("port_number", "8080");
		config.setAttribute("override_server_settings", false);
	}
	
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			
			
			_serverAddress.setText(configuration.getAttribute("server_address", "http://localhost"));
			_portNumber.setText(configuration.getAttribute("port_number", "8080"));
			_selectedOverrideDefault.setSelection(configuration.getAttribute("override_server_settings", false));
			
			// Must come after setSelection: setting the selection in code does not fire the
			// selection listener, so enablement is synced here by hand.
			this.enabledWidgets(_selectedOverrideDefault.getSelection());
			
		} catch (CoreException coreException) {
			// On failure the widgets keep whatever text they held; the error is only printed.
			coreException.printStackTrace();
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// Text is stored as typed; validation only affects the error message and does not block
		// this write.
		configuration.setAttribute("server_address", _serverAddress.getText());
		configuration.setAttribute("port_number", _portNumber.getText());
		configuration.setAttribute("override_server_settings", _selectedOverrideDefault.getSelection());
	}

	public String getName() {
		return "Server Settings";
	}
	
	
	
	/**
	 * Validates the address and port settings
	 */
	public void validate() {
		
		// The port is checked only when the address passes, so at most one error shows and the
		// address error wins; for "localhost" with port "abc", only the address message appears.
		if (isAddressValid()) {
			isPortValid();
		}
		
		// Lets the dialog pick up the error message just set or cleared.
		updateLaunchConfigurationDialog();
	}
	
	/**
	 * Enables or disables the server address and port widgets
	 */
	private void enabledWidgets(boolean b) {
		_serverAddress.setEnabled(b);
		_serverAddressLabel.setEnabled(b);
		_portNumber.setEnabled(b);
		_portNumberLabel.setEnabled(b);
		
	}
	
	/**
	 * Validates the server address
	 * 
	 * @return true if the address starts with http:// or https://
	 */
	public boolean isAddressValid() {
				
		String value = _serverAddress.getText();
		
		if (value == null || value.length() == 0 || 
			(!value.startsWith("http://") && !value.startsWith("https://"))) {
			setErrorMessage("Please enter a valid sever address, must start with either \"http://\" or \"https://\".");
			return false;
		}
		
		setErrorMessage(null);
		
		return true;
	}
	
	/**
	 * Validates the port number
	 * 
	 * @return true if the port is an integer
	 */
	public boolean isPortValid() {
		String value = _portNumber.getText();
		
		if (value == null || value.length() == 0) {
			setErrorMessage("Please enter a valid port number, must be an integer.");
			return false;
		}

		try {
			// Any value that parses as an int passes, including "-1" and "70000"; "80a" and " 80"
			// throw and are rejected.
			Integer.parseInt(value);
			// Clears a message left over from an earlier failed check.
			setErrorMessage(null);
			
		} catch (Exception e) {
			setErrorMessage("Please enter a valid port number, must be an integer.");
			return false;
		}
		
		return true;
	}
	
}
