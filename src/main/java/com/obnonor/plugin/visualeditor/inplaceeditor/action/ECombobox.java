/*
 * Combo box action that reads its text from the combo box's text field, cast to NRichLabel.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor.action;

import com.obnonor.client.component.NCombobox;
import com.obnonor.client.component.NRichLabel;

public class ECombobox extends ComponentActionImpl {
	/*
	 * Combobox的文本取自其文本框(NRichLabel)
	 */
	ECombobox(String name) {
		super(name);
	}

	public String getText() {
		return ((NRichLabel) ((NCombobox) component).getTextField()).getText();
	}

}
