/*
 * Preference page that edits a server address, a server port, a TCP/IP monitor port and a
 * three-way restart choice in the common plugin's preference store. Defaults are set in the
 * constructor, and the framework then calls createFieldEditors to build the editors. On each
 * property change, the address is checked first, then the server port, then the monitor port. Each
 * check sets the page's error message and validity, and a check runs only if the one before it
 * passed, so the message shown is for the first field that fails.
 */
package com.obnonor.wtp.preferences;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.utils.ObnonorPreferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ObnonorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage  {

	
	public static final String PLEASE_ENTER_A_VALID_SEVER_ADDRESS = "Please enter a valid sever address, must start with either \"http://\" or \"https://\".";
	public static final String PLEASE_ENTER_A_VALID_PORT_NUMBER = "Please enter a valid port number, must be an integer.";;
	
	/**
	 * These are assigned in createFieldEditors, which must run before any validation method,
	 * because the validators read them without a null check.
	 */
	private StringFieldEditor 	_serverAddressStringFieldEditor = null;
	private StringFieldEditor 	_portNumberStringFieldEditor = null;
	private StringFieldEditor 	_tunnelingPortNumberStringFieldEditor = null;
	
	public ObnonorPreferencePage() {				
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(ObnonorCommonPlugin.getDefault().getPreferenceStore());
		setDescription("Set of general Obnonor preferences");
		// The defaults are written when the page is constructed, before the framework builds the
		// editors that display them.
		initializeDefaults();
	}
	
	public void initializeDefaults() {
		// These defaults go into the ObnonorPreferences store. The page edits the
		// ObnonorCommonPlugin store, so both must be the same store for the defaults to show.
		ObnonorPreferences.getPreferenceStore().setDefault("serveraddress", "http://localhost");		
		ObnonorPreferences.getPreferenceStore().setDefault("portnumber", "8080");
		// The key "tunningport" must match the key given to the monitor-port editor below,
		// spelling included, or that editor will not show this default.
		ObnonorPreferences.getPreferenceStore().setDefault("tunningport", "4444");
		// The default "always" is one of the stored values of the restart radio group, so that
		// button starts out selected.
		ObnonorPreferences.getPreferenceStore().setDefault("restart_before_launch", "always");		
	}
	
	public void createFieldEditors() {
		
		_serverAddressStringFieldEditor = new StringFieldEditor("serveraddress","Server address:",getFieldEditorParent());
		addField(_serverAddressStringFieldEditor);
		_portNumberStringFieldEditor = new StringFieldEditor("portnumber","Server port number:",getFieldEditorParent());
		addField(_portNumberStringFieldEditor);
		_tunnelingPortNumberStringFieldEditor = new StringFieldEditor("tunningport","TCP/IP Monitor port:",getFieldEditorParent());
		addField(_tunnelingPortNumberStringFieldEditor);
		
		// The separator spans three grid columns and is given a height hint of 10 pixels.
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.grabExcessHorizontalSpace = true;
		Label line = new Label(getFieldEditorParent(), SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
		gd.heightHint = 10;
		line.setLayoutData(gd);
		
		// In each row, index 0 is the label shown to the user and index 1 is the value saved in
		// the store.
		String[][] labels            = new String[3][2];
		labels[0][0] 							= "Always";
		labels[0][1] 							= "always";
		labels[1][0] 							= "Never";
		labels[1][1] 							= "never";
		labels[2][0] 							= "Prompt";
		labels[2][1] 							= "prompt";
		// A column count of 3 puts the three choices in one row, and the final true wraps them in
		// a titled group.
		addField(new RadioGroupFieldEditor("restart_before_launch",
	    		"Would you like to restart the Server first before launching the application if it is in Restart state?", 3, labels, getFieldEditorParent(), true));
		
		
		
	}	
	
	public boolean performOk() {		
		return super.performOk();		
	}

	public boolean performCancel() {		
		return super.performCancel();
	}
	
	/**
	 * With null text, this adds a horizontal separator; any other text becomes a left-aligned
	 * label. Both span three columns.
	 */
	public  void addLabel(String text) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.grabExcessHorizontalSpace = true;
		if(text == null) {
			Label line = new Label(getFieldEditorParent(), SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
			gd.heightHint = 10;
			line.setLayoutData(gd);
		}
		else {
			Label label = new Label(getFieldEditorParent(), SWT.LEFT);
			label.setText(text);
			label.setLayoutData(gd);
		}
		
	}

	
	public void init(IWorkbench workbench) {
	}
	
	public boolean isAddressValid() {
		String value = _serverAddressStringFieldEditor.getStringValue();
		if(value ==null || value.length() == 0 || (!value.startsWith("http://") && !value.startsWith("https://"))) {
			setErrorMessage(PLEASE_ENTER_A_VALID_SEVER_ADDRESS);
			setValid (false);
			return false;
		}			
		else {
			setErrorMessage(null);
			setValid (true);
			return true;
		}		
	}

	/**
	 * The value only has to parse as an int. For example, "8080" passes, while "80a", "" and
	 * "3000000000" (beyond int range) make parseInt throw, which sets the given error message.
	 */
	public boolean isPortValid(StringFieldEditor portNumberStringFieldEditor, String errorMessage) {
		String value = portNumberStringFieldEditor.getStringValue();
		if(value ==null || value.length() == 0) {
			setErrorMessage(errorMessage);
			setValid (false);
			return false;
		}	
		else {
			try {				
				Integer.parseInt(value);
				setErrorMessage(null);
				setValid (true);
				return true;
			}
			catch(Exception e) {
				setErrorMessage(errorMessage);
				setValid (false);
				return false;
			}	
		}
	}
	
	
	public void propertyChange(PropertyChangeEvent event) {
		if(isAddressValid()) {
			if(isPortValid(_portNumberStringFieldEditor,PLEASE_ENTER_A_VALID_PORT_NUMBER))
				isPortValid(_tunnelingPortNumberStringFieldEditor,PLEASE_ENTER_A_VALID_PORT_NUMBER);
		}		   
	    // The superclass is still called after these checks, so the base page also handles the
	    // event.
	    super.propertyChange(event);
	}



	
}
