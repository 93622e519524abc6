/*
 * Builds a flat, read-only drop-down of 36 access-key characters, "0" to "9" then "A" to "Z", so
 * index 0 is "0" and index 10 is "A".
 */
package com.obnonor.editors.ref.section.page;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class HotkeysCombo {
	private HotkeysCombo() {
	}

	public static CCombo createHotKeysComboBox(Composite parent) {
		CCombo hotKeys = new CCombo(parent, SWT.FLAT | SWT.DROP_DOWN
				| SWT.READ_ONLY | SWT.BORDER);
		hotKeys.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		char c = '0';
		for (int i = 0; i < 10; i++) {
			hotKeys.add(String.valueOf(c));
			c++;
		}
		c = 'A';
		for (int i = 0; i < 26; i++) {
			hotKeys.add(String.valueOf(c));
			c++;
		}
		return hotKeys;
	}
}
