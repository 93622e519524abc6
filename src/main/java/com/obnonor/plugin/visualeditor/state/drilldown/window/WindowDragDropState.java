/*
 * Handles a drag-and-drop over a window while the editor is drilled down into it. processDragOver
 * passes points inside the window's content pane to the inherited drag-drop handling. Once a point
 * falls outside the pane, it exits the drill-down and restarts the drag in the parent state
 * manager, passing the same origin, size and type values. getDragOverComponent chooses the drop
 * target. A hit on an ordinary child is moved up to that child's parent. A hit on the window
 * itself can be redirected to the first component in its content pane.
 */
package com.obnonor.plugin.visualeditor.state.drilldown.window;

import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NWindow;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.statemanager.StateManager;
import com.obnonor.plugin.visualeditor.statemanager.WindowStateManager;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

public class WindowDragDropState extends DragDropState
{
    public WindowDragDropState(StateManager stateManager)
    {
        super(stateManager);
    }

    public boolean processDragOver(Point pt)
    {
        boolean bReturn = false;
        Component c = getWindowStateManager().getContentPane();
        Rectangle viewBounds = getAdjustedBounds(c);
        if (viewBounds.contains(pt))
        {
            bReturn = super.processDragOver(pt);
        }
        else
        {
            // The drag origin, drag size and both type codes are read before exitDrillDown and
            // passed on unchanged, so the parent's drag-drop state starts from the same drag.
            Point originalPt = getOriginalMousePt();
            Dimension dragSize = getDragSize();
            int dragDropType = getDragDropType();
            int dropObjectType = getDropObjectType();

            getWindowStateManager().exitDrillDown();
            getWindowStateManager().getParentStateManger().enterDragDropState(originalPt, dragDropType, dropObjectType, dragSize);
        }
        // False after a handoff; otherwise whatever the inherited processDragOver returned.
        return bReturn;
    }

    public boolean componentInDrillDown(Component c)
    {
        NWindow window = getWindow();
        return c == window;
    }

    /**
     * Returns whether this is a drill down state.
     *
     * @return true
     */
    public boolean isDrillDownState()
    {
        return true;
    }

    /**
     * Retrieves the component over which the drag
     * currently takes place.
     * @return component being dragged over
     */
    public Component getDragOverComponent(HitTestResult htr)
    {
        NWindow window = getWindow();
        Component dragOverComponent = htr.getSelectedComponent();
        // Reference comparison: a hit on the window itself takes the else branch, and a hit on any
        // other component takes this one.
        if (dragOverComponent != window)
        {
            // Drill-down layout panes and composite components stay as the target themselves. Any
            // other component is replaced by its direct parent, one level only. For example, a
            // plain component sitting in a panel makes that panel the drop target.
            if (!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dragOverComponent) && !VisualEditorUtils.isCompositeComponent(getClientPanel(), dragOverComponent))
            {
                dragOverComponent = dragOverComponent.getParent();
            }
        }
        else
        {
            // A hit on the window keeps the window as the target when it has no element, or when
            // its element has no namespace URI.
            Element element = getWindowStateManager().getElementForComponent(window);
            if (element != null)
            {
                if (element.getNamespaceUri() != null)
                {
                    NPanel contentPane = window.getContentPane();
                    // An empty content pane leaves the window as the target. Otherwise the child
                    // at index 0 becomes the target, however many other children there are.
                    if (((Container)contentPane).getComponentCount() > 0)
                    {
                        dragOverComponent = ((Container)contentPane).getComponent(0);
                    }
                }
            }
        }

        return dragOverComponent;
    }

    /**
     * Returns the top parent window
     * @return top parent window
     */
    protected NWindow getWindow()
    {
        return getWindowStateManager().getWindow();
    }

    /**
     * Returns the root state manager requesting this method
     * @return WindowStateManager
     */
    protected WindowStateManager getWindowStateManager()
    {
        // Assumes this state is only built with a WindowStateManager; any other manager makes this
        // cast throw ClassCastException.
        return (WindowStateManager)_stateManager;
    }

    /**
     * Processes the escape key for this state.
     * @param e KeyEvent
     */
    public void keyPressed(KeyEvent e)
    {
        int keyCode = e.getKeyCode();
        switch (keyCode)
        {
            case KeyEvent.VK_ESCAPE:
                // Escape exits the drill-down and consumes the event; the event is still passed to
                // the inherited keyPressed afterwards.
                _stateManager.exitDrillDown();
                e.consume();
                break;
        }
        super.keyPressed(e);
    }

}
