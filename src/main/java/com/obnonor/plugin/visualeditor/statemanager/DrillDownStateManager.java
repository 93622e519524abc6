/*
 * Base class for state managers that drill into a nested container. It reuses the parent manager's
 * visual editor and client panel and keeps a link to the parent. It also holds a base panel and a
 * drill-down component, which subclasses set or override.
 */
package com.obnonor.plugin.visualeditor.statemanager;

import java.awt.Component;

public class DrillDownStateManager extends StateManager {
    Component _basePanel = null;
	Component _drillDownComponent = null;

    public DrillDownStateManager(StateManager stateManager) {
        super(stateManager.getVisualEditor(), stateManager.getClientPanel());
        _parentStateManager = stateManager;
    }

    public void setBasePanel(Component basePanel) {
        _basePanel = basePanel;
    }
    
    public Component getBasePanel() {
        return _basePanel;
    }
  
	public Component getSelectionBase() {
		return getBasePanel();
	}

    protected void cleanup() {
        _basePanel = null;
    }

	public Component getDrillDownComponent() {
		return _drillDownComponent;
	}

	public void setDrillDownComponent(Component c) {
		_drillDownComponent = c;
	}
}
