/*
 * Action that reads text directly from the stored component cast to NRichLabel.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor.action;

import com.obnonor.client.component.NRichLabel;

public class ERichLabel extends ComponentActionImpl {
	ERichLabel(String name) {
		super(name);
	}

	public String getText() {
		return ((NRichLabel) component).getText();
	}

}
