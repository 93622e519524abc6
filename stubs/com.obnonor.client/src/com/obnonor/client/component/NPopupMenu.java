// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

/**
 * A pop-up menu: its items in a column.
 */
public class NPopupMenu extends NToolbar
{
	public NPopupMenu()
	{
		super(true);
	}
}
