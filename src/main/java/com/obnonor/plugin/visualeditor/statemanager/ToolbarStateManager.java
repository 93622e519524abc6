/*
 * Handles a toolbar panel with the layout-pane state logic, differing only in reporting itself as
 * a composite-component state manager.
 */
package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.component.NPanel;

import java.awt.event.MouseEvent;

public class ToolbarStateManager extends LayoutPaneStateManager
{
	public ToolbarStateManager(StateManager stateManager, NPanel layoutPane, MouseEvent e)
	{
		super(stateManager,layoutPane,e);
	}

	public boolean isCompositeComponentStateManager() { return true; }
}
