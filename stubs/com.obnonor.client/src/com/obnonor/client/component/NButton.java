// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * A push button, drawn as a raised label.
 */
public class NButton extends NRichLabel
{
	public NButton()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
			BorderFactory.createEmptyBorder(2, 6, 2, 6)));
	}
}
