/*
 * Listener that calls fireDirtyChange on its section for every widget selection and every text
 * modification it is attached to; a default selection does nothing.
 */
package com.obnonor.editors.clientxml;

import com.obnonor.editors.core.GenericSection;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class GenericListener implements SelectionListener, ModifyListener {
	GenericSection _section = null;

	public GenericListener(GenericSection section) {
		_section = section;
	}

	public void widgetSelected(SelectionEvent e) {
		this._section.fireDirtyChange();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	public void modifyText(ModifyEvent e) {
		this._section.fireDirtyChange();
	}
}
