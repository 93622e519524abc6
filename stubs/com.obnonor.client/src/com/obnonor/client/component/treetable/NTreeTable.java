// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component.treetable;

import com.obnonor.client.component.scrollpane.NScrollPane;

import javax.swing.JTable;

/**
 * A table (or tree table) in its scroll pane.
 */
public class NTreeTable extends NScrollPane
{
	public NTreeTable()
	{
		setViewportView(new JTable(3, 3));
	}
}
