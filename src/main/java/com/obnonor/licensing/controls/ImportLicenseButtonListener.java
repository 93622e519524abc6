/*
 * Handles the import-license action: it asks for a file, has the shared LicenseManager load it,
 * refreshes the license table and reports an invalid or expired license in an error dialog. When a
 * preference page is given, its valid flag follows the outcome. EnterLicenseDialog passes no page
 * and calls widgetSelected directly with a null event, which works because the event is never
 * read.
 */
package com.obnonor.licensing.controls;

import com.obnonor.licensing.Messages;
import com.obnonor.licensing.utils.LicenseManager;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class ImportLicenseButtonListener extends SelectionAdapter {

	private LicenseTableControl tableControl;

	private PreferencePage licensingPage;

	public ImportLicenseButtonListener(PreferencePage licensingPage,
			LicenseTableControl tableControl) {
		this.tableControl = tableControl;
		this.licensingPage = licensingPage;
	}

	public void widgetSelected(SelectionEvent event) {
		String fileLocation = openFileDialog();
		// A cancelled file dialog returns null, and a blank path is ignored, so nothing is loaded
		// and no dialog appears.
		if (fileLocation != null && !fileLocation.trim().equals("")) {
			LicenseManager licenseManager = LicenseManager.getInstance();
			try {
				licenseManager.loadLicenseFile(new URL("file", null,
						fileLocation));
			} catch (MalformedURLException e) {
			}
			boolean isValid = licenseManager.isValid();
			boolean isExpired = licenseManager.isExpired();
			tableControl.refresh();
			if (isValid) {
				if (this.licensingPage != null) {
					this.licensingPage.setValid(true);
				}
				// A valid but expired license first marks the page valid and then clears it again,
				// so the page ends invalid.
				if (isExpired) {
					MessageDialog.openError(Display.getCurrent()
							.getActiveShell(), Messages
							.getLocalString("licenseErrorDialogTitle"),
							Messages.getLocalString("licenseExpiredWarning"));
					if (this.licensingPage != null) {
						this.licensingPage.setValid(false);
					}
				}
			} else {
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
						Messages.getLocalString("licenseErrorDialogTitle"),
						Messages.getLocalString("licenseInvalidError"));

				if (this.licensingPage != null) {
					this.licensingPage.setValid(false);
				}
			}

		}
	}

	private String openFileDialog() {
		FileDialog dialog = new FileDialog(Display.getCurrent()
				.getActiveShell(), SWT.OPEN);
		dialog.setText(Messages.getLocalString("importLicenseDialogTitle"));
		dialog.setFilterExtensions(new String[] { "*.xml", "*.*" });
		return dialog.open();
	}

}
