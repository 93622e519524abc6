/*
 * Window state manager for NXML editing. Its base panel is the window's content pane when the
 * window has one. Its moving states are the generic window states rather than any
 * subclass-specific ones. Everything else is inherited from WindowStateManager.
 */
package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NWindow;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.window.WindowContainerMovingState;
import com.obnonor.plugin.visualeditor.state.drilldown.window.WindowMovingState;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * State Manager that is used when editing an NXML file for window components.
 */
public class NxmlWindowStateManager extends WindowStateManager {


    public NxmlWindowStateManager(StateManager stateManager, NWindow window, MouseEvent e) {
        super(stateManager, window, e);
        _window = window;
    }
   
    /**
     * With a content pane present, this returns the content pane. Only when getContentPane returns
     * null does the window itself serve as the base panel.
     */
    public Component getBasePanel() {
        Component basePanel = _window;
        NPanel contentPane = _window.getContentPane();
        if (contentPane != null) {
            return contentPane;
        }
        return basePanel;
    }

    /**
     * A selected layout panel gets WindowContainerMovingState, and any other component gets
     * WindowMovingState.
     */
    protected MovingState createMovingState(HitTestResult htr) {
        MovingState retState = null;
        if (isLayoutPanel(htr.getSelectedComponent())){
            retState = new WindowContainerMovingState(this);
        }
        else {
            retState = new WindowMovingState(this);
        }
        return retState;
    }
}
