/*
 * Builds a preference page with a license table and an import button, and keeps the license change
 * from an import until the user confirms or cancels. When its contents are built, the page
 * registers itself with the LicenseManager singleton. Each notification whose old and new URLs are
 * both non-null and different sets a restart flag. On OK, the page saves the table only if the
 * singleton reports a found, valid, unexpired license, and otherwise falls back to cancel. Both
 * paths unregister the listener.
 */
package com.obnonor.licensing.preferences;

import com.obnonor.licensing.LicensingPlugin;
import com.obnonor.licensing.Messages;
import com.obnonor.licensing.controls.ImportLicenseButtonListener;
import com.obnonor.licensing.controls.LicenseTableControl;
import com.obnonor.licensing.utils.LicenseManager;

import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class implements the main Obnonor licensing preference page.
 */
public class LicensingPage extends PreferencePage implements IWorkbenchPreferencePage, ILicenseChangeListener {

	
	/**
	 * Only licenseChange sets this to true, and performOk reads it to decide whether to offer a
	 * restart.
	 */
	private boolean restartWorkBench = false;
	/**
	 * Assigned in createContents; performOk and performCancel dereference it, so they rely on the
	 * contents having been built first.
	 */
	private LicenseTableControl licenseTable;
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
		// With Restore Defaults and Apply removed, only OK and Cancel reach performOk or
		// performCancel.
		noDefaultAndApplyButton();
		
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		 
		Label tableLabel = new Label(composite, SWT.NONE);
		tableLabel.setText(Messages.getLocalString("licenseFileLabel"));
		
		licenseTable = new LicenseTableControl(composite);
	
		Composite buttonBar = new Composite(composite, SWT.NONE);
		GridLayout layout2 = new GridLayout(2, false);
		buttonBar.setLayout(layout2);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		buttonBar.setLayoutData(gd);
		
				
		Button loadLicenseButton = new Button(buttonBar, SWT.NONE);
		loadLicenseButton.setText(Messages.getLocalString("importLicenseButton"));
		// The listener gets this same table instance, so an imported license appears in the table
		// that performOk later saves.
		loadLicenseButton.addSelectionListener(new ImportLicenseButtonListener(this, licenseTable));
		
		// addLicenseChangeListener skips an instance that is already registered, so building the
		// contents again does not double the notifications.
		LicenseManager.getInstance().addLicenseChangeListener(this);
		return composite;
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	public boolean performOk(){
		
		//Make sure there is a valid license existed.
		if(LicenseManager.getInstance().isLicenseFound() && LicenseManager.getInstance().isValid() && !LicenseManager.getInstance().isExpired()){
			// This runs only after the found, valid and unexpired checks pass; a failing license
			// goes through performCancel, which reverts the table to the default license.
			licenseTable.saveLicense();
			
			// The flag is true only if a notification reported a license path that differs from
			// the default one.
			if (restartWorkBench)
				askToRestartWorkbench();
			
			LicenseManager.getInstance().removedLicenseChangeListener(this);
			return super.performOk();	
		}
		else 
			return performCancel();		
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performCancel()
	 */
	public boolean performCancel(){
		LicenseManager.getInstance().removedLicenseChangeListener(this);
		// This reloads the bundled default license so that an unconfirmed import is discarded.
		licenseTable.loadDefaultLicense();
		return super.performCancel();
	}
	
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	
	/**
	 * Asks user about restarting the StudioExpress so that
	 * changes in license takes effect.
	 */
	private void askToRestartWorkbench() {
		boolean answer = MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), Messages.getLocalString("restartStudioDialogTitle"), Messages.getLocalString("restartStudioDialogMsg"));
		if(answer){
			// The restart is queued with asyncExec rather than run inline, so the current event
			// handling, including the rest of performOk, finishes first.
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					LicensingPlugin.getDefault().getWorkbench().restart();
				}
			});
		}
	}


	/* (non-Javadoc)
	 * @see com.obnonor.licensing.preferences.ILicenseChangeListener#licenseChange(java.net.URL, java.net.URL)
	 */
	public void licenseChange(URL oldLicensePath, URL newLicensePath) {
		
		//If license changes, ask user to restart StudioExpress. 
		if(oldLicensePath != null && newLicensePath != null)
			if(!oldLicensePath.equals(newLicensePath))
				restartWorkBench = true;
	}
}
