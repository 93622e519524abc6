/*
 * Opens the workbench preference dialog without blocking on the server preference page, edits its
 * text fields and restart radio buttons as a user would, applies them with performOk, and then
 * checks the stored values through ObnonorPreferences.
 */
package com.obnonor.tests.wtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.tests.UI;
import com.obnonor.wtp.preferences.ObnonorPreferencePage;

import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

public class ServerPreferencesTest {

	private static final String PAGE_ID = "com.obnonor.wtp.preferences.ObnonorPreferencePage";

	/** The server page of the Obnonor preferences keeps the server address, port and restart choice. */
	@Test
	public void serverPageKeepsAddressPortAndRestartChoice() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(UI.window().getShell(), PAGE_ID,
				new String[] { PAGE_ID }, null);
		// Without this, open would run its own event loop until the dialog closed, and the test
		// could never reach the widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			assertTrue(dialog.getSelectedPage() instanceof ObnonorPreferencePage);
			ObnonorPreferencePage page = (ObnonorPreferencePage) dialog.getSelectedPage();
			List<Text> fields = UI.find(page.getControl(), Text.class);
			// Text fields come in widget order: server address, server port, then tunneling port.
			assertEquals("http://localhost", fields.get(0).getText());
			fields.get(0).setText("http://127.0.0.1");
			fields.get(1).setText("9090");
			fields.get(2).setText("4445");
			// setSelection fires no event, so the Selection event is sent by hand for the "Never"
			// button only.
			for (Button radio : UI.find(page.getControl(), Button.class)) {
				radio.setSelection("Never".equals(radio.getText()));
				if ("Never".equals(radio.getText()))
					radio.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
			}
			assertTrue(page.performOk());
		} finally {
			// Closing in finally keeps a failed assertion from leaving the dialog open for later
			// tests.
			dialog.close();
		}
		assertEquals("http://127.0.0.1", ObnonorPreferences.getObnonorServerAddress());
		assertEquals("9090", ObnonorPreferences.getObnonorPortNumber());
		assertEquals("4445", ObnonorPreferences.getTunnelingPortNumber());
		// The "Never" choice is stored as the lowercase value "never".
		assertEquals("never", ObnonorPreferences.getPreferenceStore().getString("restart_before_launch"));
	}
}
