// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.BorderLayout;

/**
 * A combo box: its text field with a drop-down button beside it.
 */
public class NCombobox extends NPanel
{
	private final NTextField _textField = new NTextField();

	public NCombobox()
	{
		super(new BorderLayout());
		NButton arrow = new NButton();
		arrow.setText("v");
		add(_textField, BorderLayout.CENTER);
		add(arrow, BorderLayout.EAST);
	}

	public NTextField getTextField()
	{
		return _textField;
	}
}
