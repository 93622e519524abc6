// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * A text field, drawn as a sunken white label.
 */
public class NTextField extends NRichLabel
{
	public NTextField()
	{
		setOpaque(true);
		setBackground(Color.white);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
			BorderFactory.createEmptyBorder(1, 3, 1, 3)));
	}
}
