// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import javax.swing.JScrollBar;

/**
 * A scroll bar.
 */
public class NScrollbar extends JScrollBar
{
	public NScrollbar(int orientation)
	{
		super(orientation);
	}
}
