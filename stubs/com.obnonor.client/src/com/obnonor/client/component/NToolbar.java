// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

/**
 * A tool bar or menu bar: its items in a row (or a column).
 */
public class NToolbar extends NPanel
{
	public NToolbar(boolean vertical)
	{
		super(new NFlowLayout(vertical ? NFlowLayout.VERTICAL : NFlowLayout.HORIZONTAL));
	}
}
