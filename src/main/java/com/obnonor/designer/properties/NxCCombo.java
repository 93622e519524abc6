package com.obnonor.designer.properties;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * The combo box of the property table's choice cells; hands on to the SWT custom combo.
 */
public class NxCCombo extends CCombo {

	/**
	 * Same constructor as CCombo; the style bits go to it unchanged.
	 */
	public NxCCombo(Composite parent, int style) {
		super(parent, style);
	}
}
