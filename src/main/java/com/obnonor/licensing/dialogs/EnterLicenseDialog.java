/*
 * Modal dialog that shows the current license in a table and offers import, continue and cancel
 * buttons. Continue is enabled only for a valid, unexpired license. The message is rewritten by
 * updateStatus once the buttons exist and again after each import. Continue saves the license into
 * the plugin directory before closing with OK, while cancel reloads the default license before
 * closing.
 */
package com.obnonor.licensing.dialogs;

import com.obnonor.licensing.Messages;
import com.obnonor.licensing.controls.ImportLicenseButtonListener;
import com.obnonor.licensing.controls.LicenseTableControl;
import com.obnonor.licensing.utils.LicenseManager;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EnterLicenseDialog extends MessageDialog {

	/**
	 * Order matters: each label's index is the button id handled in buttonPressed, and index 1 is
	 * the default button.
	 */
	private static final String[] BUTTONS = {
			Messages.getLocalString("importLicenseButton"),
			Messages.getLocalString("continueButton"),
			Messages.getLocalString("cancelButton") };

	private Button continueButton;

	private LicenseTableControl licenseTableControl;

	private ImportLicenseButtonListener importButtonListener;

	public EnterLicenseDialog(Shell shell, String message) {
		super(shell, Messages.getLocalString("enterLicenseDialogTitle"), null,
				message, INFORMATION, BUTTONS, 1);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
	}

	protected void createDialogAndButtonArea(Composite parent) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginRight = 34;
		layout.marginTop = 20;
		layout.marginBottom = 20;
		parent.setLayout(layout);
		// The buttons and the message label exist only after this call, so updateStatus must come
		// after it.
		super.createDialogAndButtonArea(parent);
		// button ids are the indices into BUTTONS; 1 is "continue"
		this.continueButton = super.getButton(1);
		updateStatus();
	}

	protected Point getInitialSize() {
		return new Point(500, 500);
	}

	protected void updateStatus() {
		LicenseManager licenseManager = LicenseManager.getInstance();
		if (licenseManager.isValid()) {
			continueButton.setEnabled(true);
			// Continue is enabled for any valid license and then disabled again if that license
			// has expired.
			if (licenseManager.isExpired()) {
				continueButton.setEnabled(false);
				messageLabel.setText(Messages.getLocalString("licenseExpiredWarning")
						+ Messages.getLocalString("importLicenseTips"));
			} else {
				// The day count fills placeholder {0} of the expiringTips pattern.
				int expiredDays = licenseManager.getExpiredDays();
				messageLabel
						.setText(Messages.getLocalString("expiringTips",
								new Object[] { expiredDays })
								+ Messages.getLocalString("importLicenseTips"));
			}

		} else {
			continueButton.setEnabled(false);
			messageLabel.setText(Messages.getLocalString("licenseInvalidError")
					+ Messages.getLocalString("importLicenseTips"));
		}
	}

	protected Control createCustomArea(Composite parent) {
		Composite tableContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 32;
		layout.marginTop = 16;
		layout.marginBottom = 16;
		tableContainer.setLayout(layout);
		licenseTableControl = new LicenseTableControl(tableContainer);
		// No preference page is passed, so the listener only loads the file, refreshes the table
		// and shows errors.
		this.importButtonListener = new ImportLicenseButtonListener(null,
				licenseTableControl);
		tableContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
		return tableContainer;
	}

	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case 0:
			// Import keeps the dialog open: the listener runs with a null event, then the button
			// and message are brought up to date.
			importButtonListener.widgetSelected(null);
			updateStatus();
			break;
		case 1:
			licenseTableControl.saveLicense();
			super.okPressed();
			break;
		case 2:
			// Cancel reloads the license from the default location before the dialog closes.
			licenseTableControl.loadDefaultLicense();
			super.cancelPressed();
			break;
		default:
			break;
		}
	}
}
