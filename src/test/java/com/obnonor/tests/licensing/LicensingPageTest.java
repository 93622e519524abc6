/*
 * Opens the licensing preference page in a dialog limited to that page, without blocking, and
 * checks it on a workbench with no licence installed. The licence table must be empty, and
 * pressing OK must leave no valid licence.
 */
package com.obnonor.tests.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.licensing.preferences.LicensingPage;
import com.obnonor.licensing.utils.LicenseManager;
import com.obnonor.tests.UI;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class LicensingPageTest {

	private static final String PAGE_ID = "com.obnonor.licensing.preferences.LicensingPage";

	@Test
	public void pageShowsThatNoLicenceIsInstalled() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(UI.window().getShell(), PAGE_ID,
				new String[] { PAGE_ID }, null);
		// Without blocking, open returns at once and the test can inspect the page; finally closes
		// the dialog even if an assertion fails.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertTrue(dialog.getSelectedPage() instanceof LicensingPage);
			LicensingPage page = (LicensingPage) dialog.getSelectedPage();
			// The first table on the page holds the installed licences; with no licence found it
			// has no rows.
			Table table = UI.find(page.getControl(), Table.class).get(0);
			assertFalse(LicenseManager.getInstance().isLicenseFound());
			assertEquals(0, table.getItemCount());
			// OK without a valid licence keeps nothing: the page falls back to cancel
			assertTrue(page.performOk());
			assertFalse(LicenseManager.getInstance().isValid());
		} finally {
			dialog.close();
		}
	}
}
