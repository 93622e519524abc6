// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component.treetable;

import javax.swing.JComponent;

/**
 * A row or column of a tree table.
 */
public class NTableCrossSection extends JComponent
{
	private final NTreeTable _treeTable;

	public NTableCrossSection(NTreeTable treeTable)
	{
		_treeTable = treeTable;
	}

	public NTreeTable getTreeTable()
	{
		return _treeTable;
	}
}
