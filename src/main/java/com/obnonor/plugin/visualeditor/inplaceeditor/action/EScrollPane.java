/*
 * Scroll pane action that takes its text from the NRichLabel shown in the viewport. Its style
 * attribute is textArea instead of text.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor.action;

import com.obnonor.client.component.NRichLabel;
import com.obnonor.client.component.scrollpane.NScrollPane;

import java.awt.Dimension;
import java.awt.Rectangle;

public class EScrollPane extends ComponentActionImpl {
	EScrollPane(String name) {
		super(name);
	}

	public String getText() {
		return ((NRichLabel) ((NScrollPane) component).getViewport().getView()).getText();
		}
	public String getModifyAttribute() {
		return "textArea";
	}
	/**
	 * Bounds and size match the inherited ones, but the cast throws ClassCastException for a
	 * non-NScrollPane.
	 */
	public Rectangle getRectangle() {
		return ((NScrollPane)component).getBounds();
	}
	public Dimension getPreferredSize() {
		return ((NScrollPane)component).getSize();
	}
}
