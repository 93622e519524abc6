/*
 * Tracks which editor state the visual design surface is in and switches between states: nothing
 * selected, single or multi selection, moving, resizing, rubberbanding, drag-and-drop and
 * drill-down. Key and mouse events go first to a nested drill-down manager, if there is one, and
 * then to the current EditorState. Each state change cleans up the old state, sets up the new one
 * and repaints. Moves and resizes rewrite the element tree under the UI document's DOM lock, look
 * up the peer component built for the changed element, and then report the change through
 * DefaultVisualEditor. A static stored selection, shared by every instance, makes sure a
 * selection-change event fires only when the reported set of components actually changes.
 */
package com.obnonor.plugin.visualeditor.statemanager;

import com.obnonor.client.ClientSession;
import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.component.GraphicsLibrary;
import com.obnonor.client.component.NDesktopPane;
import com.obnonor.client.component.NMenu;
import com.obnonor.client.component.NPanel;
import com.obnonor.client.component.NPopupMenu;
import com.obnonor.client.component.NSplitter;
import com.obnonor.client.component.NTabbedPane;
import com.obnonor.client.component.NToolbar;
import com.obnonor.client.component.NWindow;
import com.obnonor.client.component.scrollpane.NScrollPane;
import com.obnonor.client.component.treetable.NTableCrossSection;
import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.plugin.visualeditor.DefaultVisualEditor;
import com.obnonor.plugin.visualeditor.misc.HitTestResult;
import com.obnonor.plugin.visualeditor.misc.IndexSelectionInfo;
import com.obnonor.plugin.visualeditor.misc.LayoutManagerType;
import com.obnonor.plugin.visualeditor.misc.SnapToGridSettings;
import com.obnonor.plugin.visualeditor.misc.VisualEditorUtils;
import com.obnonor.plugin.visualeditor.state.ContainerMovingState;
import com.obnonor.plugin.visualeditor.state.DesktopPaneDragDropState;
import com.obnonor.plugin.visualeditor.state.DragDropState;
import com.obnonor.plugin.visualeditor.state.DrillDownSelectionState;
import com.obnonor.plugin.visualeditor.state.EditorState;
import com.obnonor.plugin.visualeditor.state.MovingState;
import com.obnonor.plugin.visualeditor.state.MultiMovingState;
import com.obnonor.plugin.visualeditor.state.MultiSelectionState;
import com.obnonor.plugin.visualeditor.state.NoSelectState;
import com.obnonor.plugin.visualeditor.state.ResizeState;
import com.obnonor.plugin.visualeditor.state.RootDragDropState;
import com.obnonor.plugin.visualeditor.state.RubberbandingState;
import com.obnonor.plugin.visualeditor.state.SelectionState;
import com.obnonor.plugin.visualeditor.state.WindowRootDragDropState;
import com.obnonor.session.NxSession;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Drill-down nests managers into a chain: a manager that has drilled into a container keeps a
 * child manager in _drillDownStateManager, and many queries and events are handed to that child
 * before, or instead of, its own state.
 */
public class StateManager {

    /**
     * The active state. Every transition calls cleanup() on the old state before replacing it, and
     * only cleanup() of this manager sets the field to null.
     */
    EditorState _currentState;
    DefaultVisualEditor _visualEditor;
    ClientPanel _clientPanel;
    ClientSession _clientSession;
    /**
     * The manager this one is nested under. getRootBasePanel walks up through it, and
     * exitDrillDown does nothing while it is null.
     */
    StateManager _parentStateManager = null;
    /**
     * The child manager for the container currently drilled into. While it is non-null it sees
     * events first and answers getDragDropState, getReferenceComponent and
     * processCreatedComponents in place of this manager's own state.
     */
    DrillDownStateManager _drillDownStateManager;

    /**
     * Static, so every manager in a drill-down chain compares against the same last-reported
     * selection. It holds Component objects, not HitTestResults, which is why the contains()
     * checks below pass getSelectedComponent().
     */
    static Vector _storedSelection = new Vector();

    /**
     * clientPanel must be non-null, because its session is read at once. A new manager starts with
     * no selection and no child manager.
     */
    public StateManager(DefaultVisualEditor visualEditor, ClientPanel clientPanel) {
        _visualEditor = visualEditor;
        _clientPanel = clientPanel;
        _clientSession = _clientPanel.getClientSession();
        _currentState = createNoSelectState();
        _drillDownStateManager = null;
    }

    /**
     * Simple pass-throughs to the editor, so states can reach in-place editing through the manager
     * they hold.
     */
    public void inPlaceFinish(MouseEvent e) throws Exception {
        _visualEditor.inPlaceFinish(e);
    }

    public boolean isInplaceEditState() {
        return _visualEditor.isInplaceEditState();
    }

    public void processInplaceChangedAttribute(Vector elements, String attributeName, String attributeValue) {
        _visualEditor.processInplaceChangedAttribute(elements, attributeName, attributeValue);
    }

    public EditorState getCurrentState() {
        return _currentState;
    }

    /**
     * Cleans up its own state first and then the child manager, which in turn cleans up its own
     * chain. Methods that dereference _visualEditor, _clientSession or _currentState cannot be
     * used on this manager afterwards.
     */
    protected void cleanup() {
        if (_currentState != null) {
            _currentState.cleanup();
            _currentState = null;
        }

        _visualEditor = null;
        _clientSession = null;
        _clientPanel = null;

        if (_drillDownStateManager != null) {
            _drillDownStateManager.cleanup();
            _drillDownStateManager = null;
        }
    }

    protected DefaultVisualEditor getVisualEditor() {
        return _visualEditor;
    }

    /**
     * The child manager gets the key event first. This manager's own state then handles the event
     * only if the child did not consume it, so a drilled-into container can take keys away from
     * the outer selection.
     */
    public void processKeyEvent(KeyEvent e) {
        if (_drillDownStateManager != null) {
            _drillDownStateManager.processKeyEvent(e);
        }

        if (!e.isConsumed()) {
            _currentState.processKeyEvent(e);
        }
    }

    /**
     * Mouse events go down the chain the same way: the child manager first, then this manager's
     * state only if the event is still unconsumed.
     */
    public void processMouseEvent(MouseEvent event) {
        if (_drillDownStateManager != null) {
            _drillDownStateManager.processMouseEvent(event);
        }

        if (!event.isConsumed()) {
            _currentState.processMouseEvent(event);
        }
    }

    /**
     * When a child manager exists, the answer comes from it alone (and so, recursively, from the
     * innermost manager), even if this manager's own state is itself a DragDropState. Without a
     * child, the result is null unless the current state is a DragDropState.
     */
    public DragDropState getDragDropState() {
        DragDropState retState = null;
        if (_drillDownStateManager != null) {
            retState = _drillDownStateManager.getDragDropState();
        } else if ((_currentState != null) && (_currentState instanceof DragDropState)) {
            retState = (DragDropState) _currentState;
        }

        return retState;
    }

    /**
     * Only MOUSE_PRESSED returns true. Released, clicked, dragged, moved and every other event id
     * leave the drill-down in place.
     */
    protected boolean eventClearsDrillDown(MouseEvent event) {
        boolean bReturn = false;
        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:

                bReturn = true;

                break;
        }

        return bReturn;
    }

    /**
     * The order matters: the drill-down chain is torn down first, then the state is replaced and
     * the surface repainted, and last the stored selection is emptied and listeners are told. With
     * the factory shown, newState is never null, so this branch always runs.
     */
    public void clearSelection() {
        NoSelectState newState = createNoSelectState();
        if (newState != null) {
            clearDrillDownState();
            _currentState.cleanup();
            _currentState = newState;
            forceRepaint(false);
            processClearSelection();
        }
    }

    /**
     * Repaints only when the current state reports that it accepted the base pane as its
     * selection.
     */
    public void selectBasePane(Component basePanel) {
        if (_currentState.selectBasePane(basePanel)) {
            forceRepaint(false);
        }
    }

    /**
     * Unlike forceRepaint(false) elsewhere, this recalculates the hit-test geometry of this
     * manager and its child chain before repainting, so handles follow components that have been
     * moved or resized.
     */
    public void refreshSelection() {
        forceRepaint(true);
    }

    /**
     * Comes from the innermost manager when a drill-down is active, otherwise from this manager's
     * state; null if there is no state.
     */
    public Element getReferenceComponent() {
        Element referenceElement = null;

        if (_drillDownStateManager != null) {
            referenceElement = _drillDownStateManager.getReferenceComponent();
        } else if (_currentState != null) {
            referenceElement = _currentState.getReferenceComponent();
        }

        return referenceElement;
    }

    /**
     * Selects components from element objects. Each element is mapped to its nearest visual
     * component under the base panels. The drill-down containers around the first component are
     * entered from the outermost inward, and the selection state is set on the innermost manager.
     * For example, a button inside panel P on the base panel gives components [button] and
     * ancestors [P]; P's child manager then gets a SelectionState for the button. If no element
     * maps to a component, the selection is cleared.
     */
    public void selectComponents(Vector elements) {
        if ((elements == null) || (elements.size() <= 0)) return;

        Vector components = getVisualComponentsFromElements(elements);

        int size = components.size();
        if (size > 0) {
            clearDrillDownState();
            // Ancestors are computed from the first component only, so for a multi-selection every
            // component is expected to sit in that same innermost container.
            Vector drillDownAncestors = getDrillDownAncestors(components);
            StateManager stateManager = setupDrillDownSelection(drillDownAncestors);

            if (size > 1) {
                stateManager.setupMuliSelectState(components);
            } else if (size == 1) {
                HitTestResult htr = (HitTestResult) components.elementAt(0);
                stateManager.setupSelectionState(htr);
            }

            forceRepaint(false);
        } else {
            clearSelection();
        }

        // The stored selection is rebuilt from the raw peers of the elements (the base panel
        // excluded), not from the visual components above, and no selection-change event fires
        // here. A later processSelectionChange with the same set therefore stays silent.
        if (size >= 1) {
            Vector selectedComponents = getSelectedComponentsFromElements(elements);
            resetStoredSelections(selectedComponents);
        }
    }

    /**
     * The first component becomes the primary object of the multi-selection. The caller repaints;
     * this method does not.
     */
    public void setupMuliSelectState(Vector components) {
        MultiSelectionState newState = createMultiSelectionState();
        if (newState != null) {
            _currentState.cleanup();

            HitTestResult htr = (HitTestResult) components.elementAt(0);
            newState.setupSelectedObjects(htr, components);
            _currentState = newState;
        }
    }

    /**
     * getDrillDownAncestors lists containers innermost first, so the loop runs backwards and
     * enters the outermost container first. Each call returns the new child manager, which
     * receives the next call. Ancestors [Inner, Outer] give this.setupSelectedDrillDown(Outer),
     * then OuterMgr.setupSelectedDrillDown(Inner), and the method returns InnerMgr. An empty
     * vector returns this manager.
     */
    public StateManager setupDrillDownSelection(Vector drillDownAncestors) {
        StateManager stateManager = this;

        if (drillDownAncestors.size() > 0) {
            HitTestResult htr = null;

            for (int i = drillDownAncestors.size() - 1; i >= 0; i--) {
                htr = (HitTestResult) drillDownAncestors.elementAt(i);
                stateManager = stateManager.setupSelectedDrillDown(htr);
            }
        }

        return stateManager;
    }

    /**
     * Walks the AWT parents of the first component, stopping before the base panel. It collects
     * each container that has a tag handler and allows drill-down, so the result is ordered from
     * nearest to farthest. An empty input, or a component whose parent is the base panel, gives an
     * empty vector.
     */
    public Vector getDrillDownAncestors(Vector components) {
        Vector drillDownComponents = new Vector();
        if (components.size() > 0) {
            HitTestResult htr = (HitTestResult) components.elementAt(0);
            Container parent = htr.getParent();

            Component rootPane = getBasePanel();
            while ((parent != null) && (parent != rootPane)) {
                AbstractTagImpl objHandler = getBridgeForComponent(parent);
                if ((objHandler != null) && VisualEditorUtils.componentAllowsDrillDown(_clientPanel, (Component) parent)) {
                    drillDownComponents.addElement(new HitTestResult(_clientPanel, parent));

                    // A drill-down layout pane ends the walk after it has been added, so
                    // containers above it are not entered even if they allow drill-down.
                    if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), (Component) parent)) {
                        break;
                    }
                }

                parent = parent.getParent();
            }
        }

        return drillDownComponents;
    }

    /**
     * Goes to the innermost manager when drilled in; returns false if neither a child nor a state
     * exists.
     */
    public boolean processCreatedComponents(Vector components) {
        boolean bReturn = false;

        if (_drillDownStateManager != null) {
            bReturn = _drillDownStateManager.processCreatedComponents(components);
        } else if (_currentState != null) {
            bReturn = _currentState.processCreatedComponents(components);
        }

        return bReturn;
    }

    /**
     * Wraps one element so it takes the same path as a multi-element selection; a null element is
     * skipped later by the element-to-component lookups.
     */
    public void selectComponent(Element e) {
        Vector v = new Vector();
        v.addElement(e);
        selectComponents(v);
    }

    /**
     * Answered by this manager's own state only. While drilled in, callers that want the inner
     * selection must ask getDrillDownStateManager().
     */
    public Vector getSelectedElements() {
        return _currentState.getSelectedElements();
    }

    public Vector getSelectedComponents() {
        return _currentState.getSelectedComponents();
    }

    /**
     * Exceptions from the handler are printed and swallowed, so a move that strips stylesheet
     * attributes still goes on if that step fails.
     */
    public void removeStyleSheetAttributes(Element element) {
        AbstractTagImpl handler = getBridgeForElement(element);
        if (handler != null) {
            try {
                handler.removeStyleSheetAttributes();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for an element without a handler. The HitTestResult and Vector overloads below
     * resolve the handler from the component instead.
     */
    public void refreshStyles(Element element) {
        AbstractTagImpl handler = getBridgeForElement(element);
        if (handler != null) {
            handler.updateStylesForVisualEditor();
        }
    }

    public void refreshStyles(HitTestResult htr) {
        AbstractTagImpl handler = getBridgeForComponent(htr.getSelectedComponent());
        if (handler != null) {
            handler.updateStylesForVisualEditor();
        }
    }

    /**
     * Every entry must be a HitTestResult, or the cast throws. An empty vector does nothing.
     */
    public void refreshStyles(Vector components) {
        HitTestResult htr = null;
        for (int i = 0; i < components.size(); i++) {
            htr = (HitTestResult) components.elementAt(i);
            refreshStyles(htr);
        }
    }

    /**
     * Passing true makes the next paint use freshly computed hit-test bounds. Most transitions
     * pass false because the new state computes its own geometry during setup.
     */
    public void forceRepaint(boolean recalcHitTest) {
        if (recalcHitTest) {
            recalcHitTest();
        }

        _visualEditor.repaint();
    }

    /**
     * Recalculates the child chain first, then this manager's own state.
     */
    protected void recalcHitTest() {
        if (_drillDownStateManager != null) {
            _drillDownStateManager.recalcHitTest();
        }

        if (_currentState != null) {
            _currentState.recaclcHitTest();
        }
    }

    /**
     * This manager's overlay is painted first and the child's after it, so the inner drill-down
     * decorations are drawn on top of the outer selection.
     */
    public void paintOverlay(Graphics g) {
        if (_currentState != null) {
            _currentState.paint(g);
        }

        if (_drillDownStateManager != null) {
            _drillDownStateManager.paintOverlay(g);
        }
    }

    public void setCursor(Cursor c) {
        _visualEditor.setCursor(c);
    }

    /**
     * Every transition below follows the same order: create the new state, clean up the old one,
     * set up the new one from the mouse point and hit test, install it, and repaint. Setup runs
     * after the old state's cleanup, so it never sees the old state half torn down.
     */
    public void changeNotSelectedToRubberbanding(Point pt, HitTestResult htr) {
        RubberbandingState newState = createRubberbandingState();
        if (newState != null) {

            _currentState.cleanup();
            newState.setupRubberbanding(pt, htr);
            _currentState = newState;
            forceRepaint(false);
        }
    }

    /**
     * createMovingState picks the container-moving variant for drill-down panes, desktop panes and
     * scroll panes; every other component gets a plain MovingState.
     */
    public void changeSelectionStateToMoving(Point pt, HitTestResult htr) {
        MovingState newState = createMovingState(htr);
        if (newState != null) {

            _currentState.cleanup();
            newState.setupMovingState(pt, htr);
            _currentState = newState;
            forceRepaint(false);
        }
    }

    /**
     * Returns the installed state so the caller can keep feeding it drag updates. The variant
     * depends on the base panel's type, see createDragDropState.
     */
    public DragDropState enterDragDropState(Point pt, int dragDropType, int dropObjectType, Dimension dragSize) {
        DragDropState newState = createDragDropState();
        if (newState != null) {
            _currentState.cleanup();
            newState.setupDragDropState(pt, dragDropType, dropObjectType, dragSize);
            _currentState = newState;
            forceRepaint(false);
        }

        return newState;
    }

    /**
     * hitIndex tells which resize handle was grabbed and is passed on to the state unchanged.
     */
    public void changeSelectedToResize(Point pt, HitTestResult htr, int hitIndex) {
        ResizeState newState = new ResizeState(this);
        if (newState != null) {
            _currentState.cleanup();
            newState.setupResizingState(pt, htr, hitIndex);
            _currentState = newState;
            forceRepaint(false);
        }
    }

    /**
     * Finishes a move inside the same container. The distance between the drop point and the
     * hit-test bounds is added to the component's own location. Example: component at (10,20), hit
     * bounds at (110,70), dropped at (130,65) gives a delta of (20,-5), so x=30 and y=15 are
     * written, each keeping its unit.
     */
    public void changeMovingToSelected(HitTestResult htr, Point newLocation) {

        Point currLocation = htr.getSelectedComponent().getLocation();
        Point originalLocation = htr.getHitTestBounds().getLocation();

        currLocation.x += (newLocation.x - originalLocation.x);
        currLocation.y += (newLocation.y - originalLocation.y);

        AbstractTagImpl handler = _clientSession.getUiContentHandler().getHandlerForPeer(htr.getSelectedComponent());
        Element elem = handler.getElement();

        // The lock on the UI document's DOM synchronization object is held across both writes, so
        // code that also locks this object never sees x updated without y.
        synchronized (((NxSession) _clientSession).getDocumentRegistry().getUiDocument().getDomSynchronizationObject()) {
            setMeasureAttribute(elem, "x", currLocation.x);
            setMeasureAttribute(elem, "y", currLocation.y);
        }

        setupSelectionState(htr);

        Component dropContainer = htr.getSelectedComponent();
        // A component that is itself a layout panel counts as its own container. Either way the
        // same container is passed as both the old and the new parent, because this overload never
        // reparents.
        if (!isLayoutPanel(dropContainer)) {
            dropContainer = dropContainer.getParent();
        }

        processMove(handler.getElement(), htr.getSelectedComponent(), dropContainer, dropContainer);
        processSelectionChange(htr.getSelectedComponent());

        _visualEditor.repaint();
    }

    /**
     * Finishes a move into another container. The drop target is htr's component if it is a
     * drill-down layout pane or composite, otherwise its parent. newLocation is turned into
     * coordinates relative to that container; the passed Point is changed in place. The element is
     * deep-cloned, the original removed, and the clone appended with the new x and y.
     */
    public void changeMovingToSelected(HitTestResult current, HitTestResult htr, Point newLocation) {

        AbstractTagImpl objHandler = getBridgeForComponent(current.getSelectedComponent());
        AbstractTagImpl oldContainerHandler = getBridgeForComponent(current.getParent());

        Component dropContainer = htr.getSelectedComponent();
        if (!VisualEditorUtils.isDrillDownLayoutPane(_clientPanel, dropContainer) && !VisualEditorUtils.isCompositeComponent(_clientPanel, dropContainer)) {
            dropContainer = dropContainer.getParent();
        }
        newLocation = adjustToParent(dropContainer, newLocation);
        AbstractTagImpl newContainerHandler = getBridgeForComponent(dropContainer);

        Element oldContainer = oldContainerHandler.getElement();
        Element newContainer = newContainerHandler.getElement();
        Element currElement = objHandler.getElement();

        // When either side is a toolbar, stylesheet attributes are stripped before cloning so the
        // clone does not carry them, and styles are refreshed on the clone once it is in place.
        boolean isToolbarDragDrop = checkForToolbarDragDrop(oldContainer, newContainer);
        if (isToolbarDragDrop) {
            removeStyleSheetAttributes(currElement);
        }

        // The clone is taken before the original is removed. currElement stays usable afterwards
        // and is reported as the old element in processMove.
        Element eClone = currElement.deepClone(true);

        synchronized (((NxSession) _clientSession).getDocumentRegistry().getUiDocument().getDomSynchronizationObject()) {
            oldContainerHandler.getElement().removeChild(objHandler.getElement());
            newContainerHandler.getElement().appendChild(eClone);
            setMeasureAttribute(eClone, "x", newLocation.x);
            setMeasureAttribute(eClone, "y", newLocation.y);
        }

        if (isToolbarDragDrop) {
            refreshStyles(eClone);
        }

        // The component moved by the user is not reused; the selection and events use the peer
        // that the content handler made for the clone.
        Component peer = (Component) _clientSession.getUiContentHandler()
                .getHandlerForElement(eClone).getPeer();
        HitTestResult newHtr = new HitTestResult(_clientPanel, peer);

        setupSelectionState(newHtr);

        processMove(currElement, peer, oldContainer, newContainer);
        processSelectionChange(peer);
        _visualEditor.repaint();
    }

    /**
     * Reorders by index instead of position. The old container is found through the element's
     * parent, not the AWT parent. The new container is htr's own handler if it is a drill-down
     * pane or composite, otherwise the handler of its parent element.
     */
    public void changeIndexMoveToSelected(HitTestResult current, HitTestResult htr, int index) {
        SelectionState newState = createSelectionState();

        if (newState != null) {
            _currentState.cleanup();

            AbstractTagImpl objHandler = getBridgeForComponent(current.getSelectedComponent());
            AbstractTagImpl oldContainerHandler = getBridgeForElement(objHandler.getElement().getParent());

            Component dropContainer = htr.getSelectedComponent();

            AbstractTagImpl newContainerHandler = getBridgeForComponent(dropContainer);

            if (!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dropContainer) && !VisualEditorUtils.isCompositeComponent(getClientPanel(), dropContainer)) {
                newContainerHandler = getBridgeForElement(newContainerHandler.getElement().getParent());

            }

            Element oldContainer = oldContainerHandler.getElement();
            Element newContainer = newContainerHandler.getElement();
            Element currElement = objHandler.getElement();

            // -1 means append, so it becomes the target's current child count.
            if (index == -1) {
                index = newContainer.getChildCount();
            }

            // Within the same container, removing the element first shifts later children down by
            // one. With children [A,B,C], moving A (index 0) to index 2 (before C) becomes index 1
            // once A is removed from [B,C], giving [B,A,C]. Moving C to 0 needs no change.
            if (oldContainer == newContainer) {
                int currIndex = oldContainer.indexOfChild(currElement);
                if (index > currIndex) {
                    index--;
                }
            }

            boolean isToolbarDragDrop = checkForToolbarDragDrop(oldContainer, newContainer);
            if (isToolbarDragDrop) {
                removeStyleSheetAttributes(currElement);
            }

            Element eClone = currElement.deepClone(true);

            synchronized (((NxSession) _clientSession).getDocumentRegistry().getUiDocument().getDomSynchronizationObject()) {
                oldContainerHandler.getElement().removeChild(objHandler.getElement());
                newContainerHandler.getElement().insertChildAt(index, eClone);
            }

            if (isToolbarDragDrop) {
                refreshStyles(eClone);
            }

            Component peer = (Component) _clientSession.getUiContentHandler()
                    .getHandlerForElement(eClone).getPeer();
            newState.setHitTestResult(new HitTestResult(_clientPanel, peer));

            _currentState = newState;

            // The parent is laid out again so the new child order shows before the repaint. NPanel
            // uses its own revalidate; other containers are invalidated and validated directly.
            if (peer.getParent() instanceof NPanel) {
                ((NPanel) peer.getParent()).revalidate();
            } else {
                peer.getParent().invalidate();
                peer.getParent().validate();
            }

            forceRepaint(false);

            // The index reported is the adjusted one actually used for insertChildAt, not the
            // value the caller passed.
            processIndexMove(index, currElement, peer, oldContainer, newContainer);
            processSelectionChange(peer);
        }
    }

    /**
     * The root pane's content pane has no handler of its own and is mapped to the root pane. If a
     * component has no handler, the lookup moves to its AWT parent, but only while that parent is
     * an NXML component, so inner parts of a compound widget resolve to the widget's handler.
     * Otherwise the result is null.
     */
    public AbstractTagImpl getBridgeForComponent(Component comp) {
        AbstractTagImpl retBridge = null;

        if (comp == _clientPanel.getRootPane().getContentPane()) {
            comp = (Component) _clientPanel.getRootPane();
        }

        retBridge = _clientSession.getUiContentHandler().getHandlerForPeer(comp);

        if (retBridge == null) {
            Component parent = comp.getParent();
            if (VisualEditorUtils.isNxmlComponent(getClientPanel(), parent)) {
                retBridge = getBridgeForComponent(parent);
            }
        }

        return retBridge;
    }

    public AbstractTagImpl getBridgeForElement(Element e) {
        return _clientSession.getUiContentHandler().getHandlerForElement(e);
    }

    /**
     * Unlike clearSelection, this leaves the drill-down chain and the stored selection alone and
     * fires no clear event.
     */
    public void changeToNotSelected() {
        NoSelectState newState = createNoSelectState();
        if (newState != null) {
            _currentState.cleanup();
            _currentState = newState;
            forceRepaint(false);
        }
    }

    /**
     * Drops any visual selection but still reports the given component as the selection, so
     * listeners see the root component as selected.
     */
    public void setupRootComponent(Component component) {
        NoSelectState newState = createNoSelectState();
        if (newState != null) {
            _currentState.cleanup();
            _currentState = newState;
            forceRepaint(false);
            processSelectionChange(component);
        }
    }

    /**
     * Only acts when nested: the parent manager then drops and cleans up its whole child chain,
     * including this manager, and resets its cursor.
     */
    public void exitDrillDown() {
        if (_parentStateManager != null) {
            _parentStateManager.clearDrillDownState();
            _parentStateManager.setCursor(null);
            forceRepaint(false);
        }
    }

    public boolean hasDrillDownStateManager() {
        return _drillDownStateManager != null;
    }

    public StateManager getDrillDownStateManager() {
        return _drillDownStateManager;
    }

    public StateManager getParentStateManger() {
        return _parentStateManager;
    }

    /**
     * Clears recursively, innermost manager first. Once the child is gone, a selection state is
     * rebuilt around the same object. Since createSelectionState now sees no child, a
     * DrillDownSelectionState becomes a plain SelectionState, so the container shows as ordinarily
     * selected.
     */
    public void clearDrillDownState() {
        if (_drillDownStateManager != null) {
            _drillDownStateManager.clearDrillDownState();
            _drillDownStateManager.cleanup();
            _drillDownStateManager = null;

            if (_currentState instanceof SelectionState) {
                HitTestResult htr = ((SelectionState) _currentState).getCurrentObject();
                if (htr != null) {
                    SelectionState selectionState = createSelectionState();
                    if (selectionState != null) {
                        selectionState.setHitTestResult(htr);
                        _currentState.cleanup();
                        _currentState = selectionState;
                    }
                }
            }
        }
    }

    /**
     * The order of the tests matters: the specific pane types come before the generic Container
     * case. Any other Container reaching the last branch is cast to NPanel. A null component or a
     * non-container gives null, which means no drill-down.
     */
    protected DrillDownStateManager createDrillDownStateManager(HitTestResult htr, MouseEvent e) {

        Component c = htr.getSelectedComponent();
        if (c != null) {
            if (c instanceof NTabbedPane) {
                return new TabbedPaneStateManager(this, (NTabbedPane) c, e);
            } else if (((Object) c) instanceof NSplitter) {
                return new SplitPaneStateManager(this, (NSplitter) (Object) c, e);
            } else if (c instanceof NScrollPane) {
                return new ScrollPaneStateManager(this, (NScrollPane) c, e);
            } else if (c instanceof NWindow) {
                return new WindowStateManager(this, (NWindow) c, e);
            } else if (c instanceof NDesktopPane) {
                return new DesktopPaneStateManager(this, (NDesktopPane) c, e);
            } else if (c instanceof Container) {
                return createContainerStateManager((NPanel) c, e);
            }
        }

        return null;
    }

    /**
     * Maps the panel's layout type to a child manager. Box layouts get a toolbar manager only when
     * the panel is a toolbar; free, flow and grid layouts share LayoutPaneStateManager. An unknown
     * type gives null, so such a panel cannot be drilled into.
     */
    protected DrillDownStateManager createContainerStateManager(NPanel c, MouseEvent e) {
        int type = LayoutManagerType.getLayoutManagerType(getClientPanel(), c);
        switch (type) {
            case LayoutManagerType.LM_TYPE_FREE:
            case LayoutManagerType.LM_TYPE_HORIZONTAL_FLOW:
            case LayoutManagerType.LM_TYPE_VERTICAL_FLOW:
            case LayoutManagerType.LM_TYPE_GRID:
                return new LayoutPaneStateManager(this, c, e);
            case LayoutManagerType.LM_TYPE_HORIZONTAL_BOX:
            case LayoutManagerType.LM_TYPE_VERTICAL_BOX:

                if (VisualEditorUtils.isToolbar(getClientPanel(), c)) {
                    return new ToolbarStateManager(this, c, e);
                } else {
                    return new LayoutPaneStateManager(this, c, e);
                }
            case LayoutManagerType.LM_TYPE_BORDER:
                return new BorderPaneStateManager(this, c, e);
            case LayoutManagerType.LM_TYPE_CARD_LAYOUT:
                return new CardPaneStateManager(this, c, e);
            default:
                return null;
        }
    }

    /**
     * The container is selected first, which creates this manager's child manager when it allows
     * drill-down. The drag-drop is then started inside that child. If no child results, only the
     * selection happens.
     */
    public void enterDrillDownDragDrop(Point pt, int dragType, int dropObjectType, Dimension dragSize, HitTestResult containerObject) {
        setupSelectionState(containerObject);
        if (_drillDownStateManager != null) {
            _drillDownStateManager.enterDragDropState(pt, dragType, dropObjectType, dragSize);
        }
    }

    /**
     * Same pattern as drag-drop: select the container, then start moving currentObject inside the
     * child manager.
     */
    public void enterDrillDownMoving(Point pt, HitTestResult currentObject, HitTestResult containerObject) {
        setupSelectionState(containerObject);
        if (_drillDownStateManager != null) {
            _drillDownStateManager.changeSelectionStateToMoving(pt, currentObject);
        }
    }

    /**
     * Same pattern for several objects: select the container, then start the multi-move in the
     * child manager.
     */
    public void enterDrillDownMultiMoving(Point pt, HitTestResult selectedObject, Vector objects, HitTestResult containerObject) {
        setupSelectionState(containerObject);
        if (_drillDownStateManager != null) {
            _drillDownStateManager.changeSelectionStateToMultiMoving(pt, selectedObject, objects);
        }
    }

    /**
     * Installs a DrillDownSelectionState on htr and makes the new child manager current. The
     * selected component's parent is laid out again, because entering drill-down can change how
     * the container is drawn. The surface is then repainted and the selection reported. Nothing
     * changes if no child manager can be built for the component.
     */
    public void changeNotSelectedToDrillDown(HitTestResult htr, MouseEvent e) {
        DrillDownStateManager stateManager = createDrillDownStateManager(htr, e);
        if (stateManager != null) {

            SelectionState drillDownSelection = new DrillDownSelectionState(this);
            if (drillDownSelection != null) {
                drillDownSelection.setHitTestResult(htr);
                _currentState.cleanup();
                _currentState = drillDownSelection;
            }

            _drillDownStateManager = stateManager;

            Component c1 = htr.getSelectedComponent().getParent();
            if (c1 instanceof NPanel) {
                ((NPanel) c1).revalidate();
            } else {
                c1.invalidate();
                c1.validate();
            }
            forceRepaint(false);

            processSelectionChange(htr.getSelectedComponent());
        }
    }

    /**
     * Same sequence as changeNotSelectedToDrillDown, used when the component was already selected.
     */
    public void changeSelectedToDrillDown(HitTestResult htr, MouseEvent e) {
        DrillDownStateManager stateManager = createDrillDownStateManager(htr, e);
        if (stateManager != null) {

            SelectionState drillDownSelection = new DrillDownSelectionState(this);
            if (drillDownSelection != null) {
                drillDownSelection.setHitTestResult(htr);
                _currentState.cleanup();
                _currentState = drillDownSelection;
            }

            _drillDownStateManager = stateManager;

            Component c1 = htr.getSelectedComponent().getParent();
            if (c1 instanceof NPanel) {
                ((NPanel) c1).revalidate();
            } else {
                c1.invalidate();
                c1.validate();
            }
            forceRepaint(false);

            processSelectionChange(htr.getSelectedComponent());
        }
    }

    /**
     * No element changes here: it only reselects and uses a plain repaint, without recalculating
     * hit tests.
     */
    public void changeMovingToSelected(HitTestResult htr) {
        setupSelectionState(htr);
        processSelectionChange(htr.getSelectedComponent());
        _visualEditor.repaint();
    }

    public void changeStateToSelected(HitTestResult htr) {
        setupSelectionState(htr);
        processSelectionChange(htr.getSelectedComponent());
        forceRepaint(false);
    }

    /**
     * Convenience for callers that hold only a component; it builds the hit test and fires the
     * selection change.
     */
    public void changeStateToSelected(Component c) {
        HitTestResult htr = new HitTestResult(_clientPanel, c);
        changeStateToSelected(htr);
    }

    /**
     * Passes the mouse event on to any drill-down manager that gets created. Unlike the
     * one-argument form, it does not report a selection change.
     */
    public void changeStateToSelected(HitTestResult htr, MouseEvent e) {
        setupSelectionState(htr, e);
        forceRepaint(false);
    }

    public void changeResizingToSelected(HitTestResult htr) {
        setupSelectionState(htr);
        forceRepaint(false);
    }

    /**
     * Writes all four bounds to the element, each keeping its unit, and then reports which of them
     * changed as a bitmask. Example: old (10,10,50,20) and new (10,5,50,25) give y (2) and height
     * (4), so 6. When the parent is a border pane, x and y changes are never reported.
     */
    public void changeResizingToSelected(HitTestResult htr, Rectangle newBounds) {
        // Read before the attribute writes, so the comparison uses the bounds the component had
        // when this method was called.
        Rectangle oldBounds = htr.getSelectedComponent().getBounds();

        AbstractTagImpl handler = _clientSession.getUiContentHandler().getHandlerForPeer(htr.getSelectedComponent());
        Element elem = handler.getElement();

        synchronized (((NxSession) _clientSession).getDocumentRegistry().getUiDocument().getDomSynchronizationObject()) {
            setMeasureAttribute(elem, "x", newBounds.x);
            setMeasureAttribute(elem, "y", newBounds.y);
            setMeasureAttribute(elem, "width", newBounds.width);
            setMeasureAttribute(elem, "height", newBounds.height);
        }

        setupSelectionState(htr);

        // Bits: 1 = x, 2 = y, 4 = height, 8 = width
        int attributeBits = 0;
        if (!isParentBorderPane(elem)) {
            if (oldBounds.x != newBounds.x) {
                attributeBits |= 1;
            }

            if (oldBounds.y != newBounds.y) {
                attributeBits |= 2;
            }
        }

        if (oldBounds.height != newBounds.height) {
            attributeBits |= 4;
        }

        if (oldBounds.width != newBounds.width) {
            attributeBits |= 8;
        }

        processSizeChanged(htr.getSelectedComponent(), attributeBits);

        forceRepaint(false);
    }

    /**
     * Never reports the base panel itself; nothing there gives null.
     */
    public HitTestResult findSelectableComponent(MouseEvent event) {
        return findSelectableComponent(event, false);
    }

    /**
     * While a window is being dragged and the hit lands on the base panel rather than a desktop
     * pane, the selection base is returned in its place, so the window can target the desktop
     * instead of the panel inside it.
     */
    public HitTestResult findSelectableComponent(MouseEvent event, Component movingObject, boolean selectBase) {
        HitTestResult htr = findSelectableComponent(event, selectBase);

        if (movingObject instanceof NWindow && (htr != null) &&
                !(htr.getSelectedComponent() instanceof NDesktopPane) &&
                (selectBase == true)) {
            Component base = getBasePanel();

            Component selected = htr.getSelectedComponent();
            if ((selected != null) &&
                    (selected == base)) {
                return new HitTestResult(_clientPanel, getSelectionBase());
            }
        }

        return htr;
    }

    /**
     * Looks only at the selectable children of the selection base. Drill-down layout panes, and
     * desktop panes already drilled into, are searched deeper through findComponent; other
     * children are tested by their adjusted bounds, and the first hit in array order wins. The
     * base panel is returned only when selectBase is true. With selectBase true, a miss, even
     * outside the main panel's bounds, returns the main panel; otherwise a miss returns null.
     */
    public HitTestResult findSelectableComponent(MouseEvent event, boolean selectBase) {

        Component mainPanel = getSelectionBase();
        if (mainPanel == null) {
            return null;
        }

        Component selectedObject = null;
        Point pt = event.getPoint();

        Rectangle bounds = getAdjustedBounds(mainPanel);

        if (bounds.contains(pt)) {
            Component[] children = getSelectableChildren(mainPanel);
            if (children != null && children.length > 0) {
                Rectangle childBounds = null;
                Component child = null;

                for (int i = 0; i < children.length; i++) {
                    child = children[i];
                    if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), child) ||
                            ((child instanceof NDesktopPane) && isInDrillDown(child))) {
                        Component selectedChild = findComponent(child, pt, false);
                        if (selectedChild != null) {
                            selectedObject = selectedChild;
                            break;
                        }
                    } else {
                        childBounds = getAdjustedBounds(child);

                        if (childBounds.contains(pt)) {
                            selectedObject = child;
                            break;
                        }
                    }
                }
            }
        }

        if (selectedObject != null) {
            if ((selectBase == true) || ((selectBase == false) && (selectedObject != getBasePanel()))) {
                return new HitTestResult(_clientPanel, selectedObject);
            }
        } else if (selectBase == true) {
            return new HitTestResult(_clientPanel, mainPanel);
        }

        return null;
    }

    /**
     * Lists the children that selection and hit-testing treat as direct children of a panel. For a
     * desktop pane, its windows come first and then its content. If the content pane's first child
     * is a layout panel, only that child is listed; otherwise every content child is. Example: 2
     * windows plus a content layout panel give [w0,w1,layout]; 2 windows plus two plain components
     * give [w0,w1,c0,c1]. Empty cases return null.
     */
    protected Component[] getSelectableChildren(Component panel) {
        if (panel instanceof NDesktopPane) {
            Component[] c = null;

            NDesktopPane desktopPane = (NDesktopPane) panel;
            Vector windows = desktopPane.getWindows();
            int windowCount = 0;

            if (windows != null) {
                windowCount = windows.size();
            }

            int childCount = windowCount;
            NPanel contentPane = desktopPane.getContentPane();

            Component firstComponent = null;
            int contentPaneComponentCount = contentPane.getComponentCount();
            if (contentPaneComponentCount > 0) {
                firstComponent = contentPane.getComponent(0);
                if (VisualEditorUtils.isLayoutPanel(getClientPanel(), firstComponent)) {
                    childCount++;
                } else {
                    childCount += contentPaneComponentCount;
                }
            }

            if (childCount > 0) {
                c = new Component[childCount];
                for (int i = 0; i < windowCount; i++) {
                    c[i] = (Component) windows.elementAt(i);
                }

                if (childCount > windowCount) {
                    if (VisualEditorUtils.isLayoutPanel(getClientPanel(), firstComponent)) {
                        c[windowCount] = firstComponent;
                    } else {
                        for (int j = windowCount; j < childCount; j++) {
                            c[j] = contentPane.getComponent(j - windowCount);
                        }
                    }
                }
            }

            return c;
        } else if (panel instanceof NWindow) {
            NPanel contentPane = ((NWindow) panel).getContentPane();
            if (contentPane != null) {
                return contentPane.getComponents();
            }
        } else if (panel instanceof NTabbedPane) {
            // A tabbed pane shows only the selected tab's view, so hidden tabs cannot be hit.
            NTabbedPane.NTab tab = ((NTabbedPane) panel).getSelectedTab();
            if (tab != null) {
                Component view = tab.getView();
                if (view != null) {
                    Component[] c = new Component[1];
                    c[0] = view;
                    return c;
                }
            }
        } else if (panel instanceof NScrollPane) {
            Component view = ((NScrollPane) panel).getViewport().getView();
            if (view != null) {
                Component[] c = new Component[1];
                c[0] = view;
                return c;
            }
        } else if (panel instanceof Container) {
            return ((Container) panel).getComponents();
        }

        return null;
    }

    /**
     * Same base-panel swap as the window-drag overload of findSelectableComponent, but searching
     * as deep as drill-down allows.
     */
    public HitTestResult getComponentAt(Point pt, boolean windowDrag) {
        HitTestResult htr = getComponentAt(pt);

        if ((windowDrag == true) && (htr != null)) {
            Component base = getBasePanel();

            Component selected = htr.getSelectedComponent();
            if ((selected != null) &&
                    (selected == base)) {
                return new HitTestResult(_clientPanel, getSelectionBase());
            }
        }

        return htr;
    }

    /**
     * Searches from the selection base, or from the root pane if there is none, and goes as deep
     * as drill-down layout panes and drilled-into components allow.
     */
    public HitTestResult getComponentAt(Point pt) {

        Component rootPanel = getSelectionBase();
        if (rootPanel == null) {
            rootPanel = (Component) _clientPanel.getRootPane();
        }

        Component selectedObject = findComponent(rootPanel, pt, false);
        if (selectedObject != null) {
            return new HitTestResult(_clientPanel, selectedObject);
        }

        return null;
    }

    /**
     * Compares by identity. A null component, null array or absent component gives -1.
     */
    protected int getChildIndex(Component[] children, Component c) {
        if (c == null) {
            return -1;
        }

        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] == c) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * For a container that can hold children (a drill-down layout pane, desktop pane or window),
     * all of its selectable children are scanned; for any other component, its siblings before it
     * in the parent's list are scanned. Scanning runs from the highest candidate index down to 0,
     * and the first one containing the point wins. Containers found are searched again, returning
     * the container itself if nothing inside is hit. A refObject missing from its parent's list
     * gives index -1 and so null.
     */
    public HitTestResult getComponentOntop(MouseEvent event, Component refObject) {
        Point pt = event.getPoint();

        int index = 0;
        Container parent = null;

        Component[] c = null;

        if (VisualEditorUtils.isDrillDownLayoutPane(_clientPanel, refObject) || (refObject instanceof NDesktopPane) ||
                (refObject instanceof NWindow)) {
            parent = (Container) refObject;
            c = getSelectableChildren(parent);
            index = (c != null) ? c.length : 0;
        } else {
            parent = refObject.getParent();
            c = getSelectableChildren(parent);
            index = getChildIndex(c, refObject);
        }

        if (c != null && c.length > 0) {
            Component comp = null;
            Rectangle bounds = null;

            for (int i = index - 1; i >= 0; i--) {
                comp = c[i];

                bounds = VisualEditorUtils.getAdjustedBounds(_clientPanel, comp);

                if (bounds.contains(pt)) {
                    if (isLayoutPanel(comp) || (comp instanceof NDesktopPane) || isInDrillDown(comp)) {
                        HitTestResult htr = getComponentOntop(event, comp);
                        if (htr == null) {
                            return new HitTestResult(_clientPanel, comp);
                        }
                        return htr;
                    } else {
                        return new HitTestResult(_clientPanel, comp);
                    }
                }
            }
        }

        return null;
    }

    /**
     * A component that is not itself a drill-down pane or desktop pane is replaced by its parent,
     * so the insertion index is always computed inside a container. The dragged component's size
     * is used for the marker when the target is empty.
     */
    public IndexSelectionInfo getIndexSelectionInfo(HitTestResult dragHitTest, HitTestResult htr, Point pt, boolean horizontal) {
        IndexSelectionInfo retInfo = null;

        Component dragComponent = dragHitTest.getSelectedComponent();

        Component selectedComponent = htr.getSelectedComponent();
        if (!VisualEditorUtils.isDrillDownLayoutPane(_clientPanel, selectedComponent) &&
                !(selectedComponent instanceof NDesktopPane)) {

            selectedComponent = (Component) selectedComponent.getParent();
        }

        if (horizontal) {
            retInfo = getHorizontalIndexSelectionInfo(dragComponent.getSize(), (Container) selectedComponent, pt);
        } else {
            retInfo = getVerticalIndexSelectionInfo(dragComponent.getSize(), (Container) selectedComponent, pt);
        }

        return retInfo;
    }

    /**
     * Finds where a dragged component would be inserted in a container laid out in rows. Children
     * are read in order; a row ends when the next child starts left of the previous one or lower
     * than it. Within a row, the child whose midpoint range holds pt.x sets the index, and the
     * marker sits in the middle of the gap before it. Example: children at x 0..40 and 50..90,
     * height 20, pt (60,10): the second child's range 20..70 holds 60, so the gap gives
     * (int)(5+0.5)=5 and the marker x is 50-5-1=44. The row spans y 0..20, so the index is 1 and
     * the marker is 3 wide.
     */
    public IndexSelectionInfo getHorizontalIndexSelectionInfo(Dimension compSize, Container container, Point pt) {
        int rowTop = 0;
        int retIndex = 0;
        int rowBottom = -1;

        int index = 0;
        int lastRight = 0;

        Rectangle rect = new Rectangle();

        Rectangle parentBounds = getAdjustedBounds(container);

        Component[] c = getSelectableChildren(container);
        if (c != null && c.length > 0) {
            int lastMid = 0, rowIndex = -1, rowRectX = 0;
            int mid = 0, top, left, bottom, lastTop = 0;
            Rectangle bounds = null;

            // Child bounds are relative to the container; this offset moves them into the same
            // coordinates as the container's adjusted bounds and the point.
            Dimension ref = calcBoundsOffset(container);

            rowBottom = parentBounds.y;

            boolean finished = false;
            while (!finished && (index < c.length)) {
                mid = lastMid = 0;
                retIndex = rowIndex = -1;
                rowRectX = 0;
                lastRight = parentBounds.x;
                int lastLeft = Integer.MIN_VALUE;
                lastTop = Integer.MAX_VALUE;

                // Each row starts its top at the previous row's bottom (the parent's top for the
                // first row) and then widens to its children. So a point in the gap between rows
                // counts as part of the lower row.
                rowTop = rowBottom;
                rowBottom = Integer.MIN_VALUE;

                for (int i = index; i < c.length; i++) {
                    bounds = c[i].getBounds();

                    left = bounds.x + ref.width;
                    top = bounds.y + ref.height;
                    bottom = top + bounds.height;

                    if (left < lastLeft) {
                        break;
                    }

                    if (top > lastTop) {
                        break;
                    }

                    rowTop = Math.min(rowTop, top);
                    rowBottom = Math.max(rowBottom, bottom);

                    lastMid = mid;
                    mid = left + bounds.width / 2;

                    if ((lastMid <= pt.x) && (pt.x <= mid)) {
                        int dist = (int) (((left - lastRight) / 2.0f) + 0.5f);
                        rowRectX = left - dist - 1;
                        rowIndex = index;
                    }

                    index++;
                    lastTop = top;
                    lastLeft = left;
                    lastRight = left + bounds.width;
                }

                if ((pt.y >= rowTop) && (pt.y <= rowBottom)) {
                    finished = true;
                    retIndex = rowIndex;
                    rect.x = rowRectX;
                }
            }
        }

        // No midpoint matched: the point is past the last midpoint of its row, or below every row.
        // The index becomes the count of children read, and the marker goes just right of the last
        // child read.
        if (retIndex == -1) {
            retIndex = index;
            rect.x = lastRight + 1;
        }

        rect.width = 3;
        rect.y = rowTop;
        rect.height = rowBottom - rowTop;
        // With no children, or a row of zero height, the marker falls back to the container's
        // origin with the dragged component's height.
        if (rect.height <= 0) {
            rect.x = parentBounds.x;
            rect.y = parentBounds.y;
            rect.height = compSize.height;
        }

        // An NXML panel stores its layout element as its first child, so the index among
        // components is moved up by one to become an index among element children.
        if (isNXMLPanelWithLayout(getElementForComponent(container))) {
            retIndex++;
        }

        return new IndexSelectionInfo(retIndex, rect);
    }

    /**
     * Mirror of the horizontal search for column layouts. A column ends when the next child is
     * above the previous one or further right. pt.y picks the slot by vertical midpoints, and pt.x
     * must fall within the column's span. Example: children at y 0..20 and 30..50 with pt.y 35:
     * the second child's range 10..40 holds 35, so the gap gives (int)(5+0.5)=5, the marker y is
     * 30-5-1=24, and the index is 1.
     */
    public IndexSelectionInfo getVerticalIndexSelectionInfo(Dimension compSize, Container container, Point pt) {
        int rowLeft = 0;
        int rowRight = 0;
        int retIndex = -1;
        int lastBottom = 0;
        int lastLeft = 0;

        int index = 0;

        Rectangle rect = new Rectangle();

        Rectangle parentBounds = getAdjustedBounds(container);

        Component[] c = getSelectableChildren(container);
        if (c != null && c.length > 0) {
            int mid = 0, lastMid = 0, rowRectY = 0, rowIndex = -1;
            int top, left, right;
            Rectangle bounds = null;

            Dimension ref = calcBoundsOffset(container);

            rowRight = parentBounds.x;

            boolean finished = false;
            while (!finished && (index < c.length)) {
                mid = lastMid = 0;
                retIndex = rowIndex = -1;
                rowRectY = 0;
                lastBottom = parentBounds.y;
                int lastTop = Integer.MIN_VALUE;
                lastLeft = Integer.MAX_VALUE;

                rowLeft = rowRight;
                rowRight = Integer.MIN_VALUE;

                for (int i = index; i < c.length; i++) {
                    bounds = c[i].getBounds();

                    top = bounds.y + ref.height;
                    left = bounds.x + ref.width;
                    right = left + bounds.width;

                    if (top < lastTop) {
                        break;
                    }

                    if (left > lastLeft) {
                        break;
                    }

                    rowLeft = Math.min(rowLeft, left);
                    rowRight = Math.max(rowRight, right);

                    lastMid = mid;
                    mid = top + bounds.height / 2;

                    if ((lastMid <= pt.y) && (pt.y <= mid)) {
                        int dist = (int) (((top - lastBottom) / 2.0f) + 0.5f);
                        rowRectY = top - dist - 1;
                        rowIndex = index;
                    }

                    index++;
                    lastLeft = left;
                    lastTop = top;
                    lastBottom = top + bounds.height;
                }

                if ((pt.x >= rowLeft) && (pt.x <= rowRight)) {
                    finished = true;
                    rect.y = rowRectY;
                    retIndex = rowIndex;
                }
            }
        }

        // A miss places the marker one pixel below the last child read, with the index after it.
        if (retIndex == -1) {
            retIndex = index;
            rect.y = lastBottom + 1;
        }

        rect.height = 3;
        rect.x = rowLeft;
        rect.width = rowRight - rowLeft;
        // With no children (zero width) the marker falls back to the container's origin with the
        // dragged component's width.
        if (rect.width == 0) {
            rect.x = parentBounds.x;
            rect.y = parentBounds.y;
            rect.width = compSize.width;
        }

        // Same move past the layout element as in the horizontal case.
        if (isNXMLPanelWithLayout(getElementForComponent(container))) {
            retIndex++;
        }

        return new IndexSelectionInfo(retIndex, rect);
    }

    /**
     * Returns the deepest selectable component under pt. It descends only into drill-down layout
     * panes and components already drilled into; any other child that contains the point is
     * returned as it is. If no child matches, parent itself is returned, and null if pt is outside
     * parent. Every call in this class passes drillIntoChildren as false.
     */
    protected Component findComponent(Component parent, Point pt, boolean drillIntoChildren) {

        Component selectedObject = null;
        if (parent != null) {
            Rectangle bounds = getAdjustedBounds(parent);

            if (bounds.contains(pt)) {
                selectedObject = parent;
                Component[] children = getSelectableChildren(parent);
                if (children != null && children.length > 0) {
                    Point relPt = null;
                    Rectangle childBounds = null;
                    Component child = null;

                    for (int i = 0; i < children.length; i++) {
                        child = children[i];
                        if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), child) ||
                                isInDrillDown(child)) {
                            Component selectedChild = findComponent(child, pt, drillIntoChildren);
                            if (selectedChild != null) {
                                selectedObject = selectedChild;
                                break;
                            }
                        } else {
                            childBounds = getAdjustedBounds(child);

                            if (childBounds.contains(pt)) {
                                if (drillIntoChildren) {
                                    Component selectedChild = findComponent(child, relPt, drillIntoChildren);
                                    if (selectedChild != null) {
                                        selectedObject = selectedChild;
                                    } else {
                                        selectedObject = child;
                                    }

                                    break;
                                } else {
                                    selectedObject = child;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return selectedObject;
    }

    /**
     * Asked of the innermost manager when drilled in, otherwise of this manager's state.
     */
    protected boolean componentInDrillDown(Component comp) {
        if (_drillDownStateManager != null) {
            return _drillDownStateManager.componentInDrillDown(comp);
        } else {
            return _currentState.componentInDrillDown(comp);
        }
    }

    /**
     * Short-circuits to false for components that cannot be drilled into, without asking any
     * state.
     */
    public boolean isInDrillDown(Component comp) {
        boolean allowsDrillDown = VisualEditorUtils.componentAllowsDrillDown(_clientPanel, comp);

        if (allowsDrillDown) {
            return componentInDrillDown(comp);
        }

        return false;
    }

    protected boolean isCurrentStateInDrillDown() {
        boolean bReturn = false;

        if (_currentState != null) {
            bReturn = _currentState.isDrillDownState();
        }

        return bReturn;
    }

    /**
     * Used for rubberband selection: a direct child is selected only when its adjusted bounds lie
     * wholly inside the rectangle; partial overlap does not count. It reads the raw child list,
     * not getSelectableChildren.
     */
    public Vector getSelectedComponents(Component c, Rectangle selectionRect) {
        Vector vSelected = new Vector();

        if ((c != null) && (c instanceof Container)) {
            Rectangle currBounds = null;
            Component currChild = null;

            Component[] children = ((Container) c).getComponents();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    currChild = children[i];

                    Rectangle bounds = getAdjustedBounds(currChild);
                    if (selectionRect.contains(bounds)) {
                        vSelected.add(new HitTestResult(_clientPanel, currChild));
                    }
                }
            }
        }

        return vSelected;
    }

    /**
     * Uses raw bounds and moves the point into each level's coordinates as it descends. Example:
     * parent at (10,10) and pt (15,30) gives (5,20) for the children. Returns the first matching
     * leaf in child order, or parent itself when no child contains the point.
     */
    public Component findDeepestComponent(Component parent, Point pt) {

        Component selectedObject = null;
        if (parent != null) {
            Rectangle bounds = parent.getBounds();

            if (bounds.contains(pt)) {
                selectedObject = parent;
                Component[] children = ((NPanel) parent).getComponents();
                if (children != null && children.length > 0) {
                    Point relPt = new Point(pt.x - bounds.x, pt.y - bounds.y);
                    Rectangle childBounds = null;
                    Component child = null;

                    for (int i = 0; i < children.length; i++) {
                        child = children[i];
                        Component selectedChild = findDeepestComponent(child, relPt);
                        if (selectedChild != null) {
                            selectedObject = selectedChild;
                            break;
                        }
                    }
                }
            }
        }


        return selectedObject;
    }

    /**
     * True when the second component is the first one's parent or anywhere below that parent, so
     * siblings and their descendants count as sharing the container.
     */
    public boolean hasSameParentContainer(HitTestResult htr1, HitTestResult htr2) {
        Container parent1 = htr1.getSelectedComponent().getParent();
        Component compare = htr2.getSelectedComponent();

        if (compare != parent1 && !parent1.isAncestorOf(compare)) {
            return false;
        }

        return true;
    }

    /**
     * A layout panel here is an NPanel with a layout manager that is not a composite component;
     * everything else, including non-NPanel containers, is false.
     */
    public boolean isLayoutPanel(Component c) {
        boolean bReturn = false;

        if (c instanceof NPanel) {

            LayoutManager layoutMgr = ((NPanel) c).getLayout();
            boolean isComposite = VisualEditorUtils.isCompositeComponent(getClientPanel(), c);

            if ((layoutMgr != null) && !isComposite) {
                bReturn = true;
            }
        }

        return bReturn;
    }

    /**
     * Adds up the x and y of start and each ancestor, stopping before the client panel. Example: a
     * component at (5,5) in a panel at (20,30) that sits directly in the client panel gives
     * (25,35). If the client panel is not an ancestor, the walk goes to the top of the tree.
     */
    protected Dimension calcBoundsOffset(Component start) {
        int dx = 0, dy = 0;
        Rectangle parentBounds = null;
        Component parent = start;

        while ((parent != null) && (parent != (Component) _clientPanel)) {
            parentBounds = parent.getBounds();

            dx += parentBounds.x;
            dy += parentBounds.y;

            parent = parent.getParent();
        }

        return new Dimension(dx, dy);
    }

    /**
     * The reverse of calcBoundsOffset, and it changes pt in place. For a window, the content
     * pane's offset is subtracted as well. Example: pt (100,80), a window at (20,30) in the client
     * panel, content pane at (4,24): the result is (76,26).
     */
    public Point adjustToParent(Component parent, Point pt) {
        Rectangle parentBounds = null;
        if (parent instanceof NWindow) {
            parentBounds = ((NWindow) parent).getContentPane().getBounds();
            pt.x -= parentBounds.x;
            pt.y -= parentBounds.y;
        }

        while ((parent != null) && (parent != (Component) _clientPanel)) {
            parentBounds = parent.getBounds();

            pt.x -= parentBounds.x;
            pt.y -= parentBounds.y;

            parent = parent.getParent();
        }

        return pt;
    }

    /**
     * Resolves both elements to peers and does nothing if either has no handler or peer.
     */
    public void changeIndexMoveToSelected(Element current, Element dropContainer, int index) {
        Component peer = null;

        AbstractTagImpl handler = getBridgeForElement(current);
        if (handler != null) {
            peer = (Component) handler.getPeer();
        }

        Component parent = null;
        handler = getBridgeForElement(dropContainer);
        if (handler != null) {
            parent = (Component) handler.getPeer();
        }

        if ((peer != null) && (parent != null)) {
            changeIndexMoveToSelected(peer, parent, index);
        }
    }

    /**
     * The old parent and original element are read before doIndexMove, because the move puts a
     * clone and a new peer in their place. The index reported is read back from the element tree,
     * so a requested -1 becomes the real position. It is the moved component itself, not its
     * parent, that is laid out again here.
     */
    public void changeIndexMoveToSelected(Component current, Component dropContainer, int index) {
        SelectionState newState = createSelectionState();

        if (newState != null) {
            _currentState.cleanup();

            Container oldParent = current.getParent();

            Element originalElement = getBridgeForComponent(current).getElement();

            HitTestResult htr = doIndexMove(current, dropContainer, index);
            newState.setHitTestResult(htr);
            _currentState = newState;

            Component c1 = htr.getSelectedComponent();
            if (c1 instanceof NPanel) {
                ((NPanel) c1).revalidate();
            } else {
                c1.invalidate();
                c1.validate();
            }

            forceRepaint(false);

            int elementIndex = getElementIndex(htr);

            processIndexMove(elementIndex, originalElement, htr.getSelectedComponent(), oldParent, dropContainer);
            processSelectionChange(htr.getSelectedComponent());
        }
    }

    public Element getElementForComponent(Component c) {
        Element retElement = null;

        AbstractTagImpl handler = getBridgeForComponent(c);
        if (handler != null) {
            retElement = handler.getElement();
        }

        return retElement;
    }

    /**
     * The position among the parent element's children, which can include non-visual children such
     * as a layout element. -1 if either element cannot be resolved.
     */
    public int getElementIndex(HitTestResult htr) {
        int retIndex = -1;

        Element currElement = getElementForComponent(htr.getSelectedComponent());
        Element parentElement = getElementForComponent(htr.getParent());

        if (currElement != null && parentElement != null) {
            retIndex = parentElement.indexOfChild(currElement);
        }

        return retIndex;
    }

    /**
     * Matches a namespace-less element whose local name ends in "panel" and whose first child's
     * local name ends in "Layout". Index calculations use this to step over that layout child.
     */
    public boolean isNXMLPanelWithLayout(Element parentElement) {
        if (parentElement == null) {
            return false;
        }

        if (parentElement.getLocalName().endsWith("panel") && parentElement.getNamespaceUri() == null &&
                parentElement.getChildCount() > 0) {
            Element firstChild = (Element) parentElement.getChildAt(0);
            if (isLayoutManager(firstChild)) {
                return true;
            }
        }

        return false;
    }

    protected boolean isLayoutManager(Element childElem) {
        String strLocalName = childElem.getLocalName();
        if (strLocalName != null && strLocalName.endsWith("Layout")) {
            return true;
        }

        return false;
    }

    /**
     * The drop target is normalized to a layout panel or the base panel. The component is then
     * moved with the given border position and reported as a border-pane move rather than a
     * positional move.
     */
    public void changeBorderPaneMovingToSelected(Component moveObject, Component dropContainer, String borderPosition) {
        Container originalParent = getComponentParent(moveObject);

        if (!isLayoutPanel(dropContainer) && (dropContainer != this.getBasePanel())) {
            dropContainer = (Component) dropContainer.getParent();
        }

        Element originalElement = getBridgeForComponent(moveObject).getElement();

        HitTestResult htr = moveSelectedObject(moveObject, dropContainer, borderPosition);
        setupSelectionState(htr);

        processBorderPaneMove(originalElement, htr.getSelectedComponent(), originalParent, dropContainer);
        processSelectionChange(htr.getSelectedComponent());

        _visualEditor.repaint();
    }

    /**
     * The drop target is kept if it is a layout panel, a desktop pane or a window other than the
     * one being moved; otherwise it becomes the peer of the dragged component's parent element. A
     * window dropped onto itself therefore lands in its own parent.
     */
    public void changeMovingToSelected(Component moveObject, Component dropContainer, Point newLocation) {
        Container originalParent = getComponentParent(moveObject);

        if (!isLayoutPanel(dropContainer) && !(dropContainer instanceof NDesktopPane) &&
                ((!(dropContainer instanceof NWindow)) ||
                        ((dropContainer instanceof NWindow) && (dropContainer == moveObject)))) {
            dropContainer = getComponentParent(dropContainer);
        }

        Element originalElement = getBridgeForComponent(moveObject).getElement();

        HitTestResult htr = moveSelectedObject(moveObject, dropContainer, newLocation);
        setupSelectionState(htr);

        processMove(originalElement, htr.getSelectedComponent(), originalParent, dropContainer);
        processSelectionChange(htr.getSelectedComponent());

        _visualEditor.repaint();
    }


    /**
     * The selected object leads the drag; the others in the vector move with it.
     */
    public void changeSelectionStateToMultiMoving(Point pt, HitTestResult selectedObject, Vector objects) {
        MultiMovingState newState = createMultiMovingState();
        if (newState != null) {
            _currentState.cleanup();
            newState.setupMovingState(pt, selectedObject, objects);
            _currentState = newState;
            forceRepaint(false);
        }
    }

    /**
     * Moves each object in vector order with the same index argument. Across containers each
     * insertion lands at that index, so objects [A,B] dropped at 0 into [X] end up as [B,A,X]. The
     * old elements are captured before any move replaces them with clones. selectedObject is
     * expected to be among objects; its moved result becomes the primary object.
     */
    public void changeIndexMoveToMultiSelected(HitTestResult selectedObject, Vector objects, HitTestResult drop, int index) {
        MultiSelectionState newState = createMultiSelectionState();

        if (newState != null) {
            _currentState.cleanup();

            Vector newObjects = new Vector();

            HitTestResult newSelectedObject = null;

            Vector oldElements = getElementsFromComponents(objects);

            HitTestResult htr = null;
            Component currComponent = null;

            Component selectedComponent = selectedObject.getSelectedComponent();
            Container oldParent = selectedComponent.getParent();
            Container newParent = (Container) drop.getSelectedComponent();

            // A drop target that is not a layout panel is replaced by its AWT parent.
            if (!isLayoutPanel(newParent)) {
                newParent = newParent.getParent();
            }

            for (int i = 0; i < objects.size(); i++) {
                htr = (HitTestResult) objects.elementAt(i);
                currComponent = htr.getSelectedComponent();

                htr = doIndexMove(currComponent, newParent, index);
                if (htr != null) {
                    newObjects.addElement(htr);
                }

                if (currComponent == selectedComponent) {
                    newSelectedObject = htr;
                }
            }

            newState.setupSelectedObjects(newSelectedObject, newObjects);

            _currentState = newState;

            Component c1 = newSelectedObject.getSelectedComponent().getParent();
            if (c1 instanceof NPanel) {
                ((NPanel) c1).revalidate();
            } else {
                c1.invalidate();
                c1.validate();
            }

            forceRepaint(false);

            processIndexMove(index, oldElements, newObjects, oldParent, newParent);
            processSelectionChange(newObjects);
        }
    }

    /**
     * The primary object's offset from its adjusted bounds to the drop point is applied to every
     * object, so their relative layout is kept. Example: primary at (100,50) dropped at (130,40)
     * gives an offset of (30,-10), so another object at (200,60) goes to (230,50).
     * moveSelectedObject then turns each point into container-relative coordinates.
     */
    public void changeMovingToMultiSelected(HitTestResult selectedObject, Vector objects, HitTestResult drop, Point newLocation) {
        MultiSelectionState newState = createMultiSelectionState();

        if (newState != null) {
            _currentState.cleanup();

            Rectangle r = getAdjustedBounds(selectedObject.getSelectedComponent());

            int offsetX = newLocation.x - r.x;
            int offsetY = newLocation.y - r.y;

            Vector oldElements = getElementsFromComponents(objects);
            Vector newObjects = new Vector();

            HitTestResult newSelectedObject = null;

            Point pt = null;
            HitTestResult htr = null;
            Component currComponent = null;

            Component selectedComponent = selectedObject.getSelectedComponent();
            Container originalParent = selectedObject.getParent();
            Container newParent = (Container) drop.getSelectedComponent();

            if (!isLayoutPanel(newParent)) {
                newParent = newParent.getParent();
            }

            for (int i = 0; i < objects.size(); i++) {
                htr = (HitTestResult) objects.elementAt(i);
                currComponent = htr.getSelectedComponent();

                r = getAdjustedBounds(currComponent);

                int x = r.x + offsetX;
                int y = r.y + offsetY;
                pt = new Point(x, y);

                htr = moveSelectedObject(currComponent, newParent, pt);
                if (htr != null) {
                    newObjects.addElement(htr);
                }

                if (currComponent == selectedComponent) {
                    newSelectedObject = htr;
                }
            }

            newState.setupSelectedObjects(newSelectedObject, newObjects);

            _currentState = newState;

            Component c1 = newSelectedObject.getSelectedComponent().getParent();
            if (c1 instanceof NPanel) {
                ((NPanel) c1).revalidate();
            } else {
                c1.invalidate();
                c1.validate();
            }

            forceRepaint(false);

            processMove(oldElements, newObjects, originalParent, newParent);
            processSelectionChange(newObjects);
        }
    }

    /**
     * Only a state change and a selection report; no element is moved.
     */
    public void changeMovingToMultiSelected(HitTestResult selectedObject, Vector objects) {
        MultiSelectionState newState = createMultiSelectionState();

        if (newState != null) {
            _currentState.cleanup();
            newState.setupSelectedObjects(selectedObject, objects);
            _currentState = newState;
            forceRepaint(false);

            processSelectionChange(objects);
        }
    }

    /**
     * The context-menu point is relative to a free-layout pane and is given only when exactly one
     * object is under the mouse and that object is such a pane; otherwise it is null.
     */
    public void processOnContextMenu(Point mousePoint) {

        Point pt = null;
        Vector components = _currentState.getSelectedComponents(mousePoint);

        if (components.size() == 1) {
            HitTestResult htr = (HitTestResult) components.elementAt(0);
            pt = getMousePointRelativeToFreePane(htr.getSelectedComponent(), mousePoint);
        }

        Vector elements = getElementsFromComponents(components);
        if (elements != null) {
            _visualEditor.fireOnContextMenu(elements, pt);
        }
    }

    /**
     * The clicked component is reported as the new selection before the context menu event fires.
     */
    public void processOnContextMenu(Component component, Point mousePoint) {
        if (component != null) {
            processSelectionChange(component);

            Vector elements = null;
            AbstractTagImpl handler = getBridgeForComponent(component);
            if (handler != null) {
                elements = new Vector();
                elements.add(handler.getElement());
            }

            if (elements != null) {
                Point pt = getMousePointRelativeToFreePane(component, mousePoint);
                _visualEditor.fireOnContextMenu(elements, pt);
            }
        }
    }

    /**
     * Example: a free pane at (40,60) and the mouse at (55,90) give (15,30). Any other layout
     * type, or a non-layout component, gives null.
     */
    protected Point getMousePointRelativeToFreePane(Component c, Point mousePoint) {
        Point pt = null;

        if (isLayoutPanel(c)) {
            int type = LayoutManagerType.getLayoutManagerType(getClientPanel(), c);
            if (type == LayoutManagerType.LM_TYPE_FREE) {
                Rectangle rBounds = getAdjustedBounds(c);
                int x = mousePoint.x - rBounds.x;
                int y = mousePoint.y - rBounds.y;
                pt = new Point(x, y);
            }
        }

        return pt;
    }

    /**
     * Moves a component into a border-pane slot. Across containers, the element is removed and a
     * deep clone gets the saved id, loses x and y, takes the border position and is appended to
     * the new container. Within the same container, the element itself is removed and appended
     * again under the DOM lock, which makes it the last child with its new border position.
     */
    protected HitTestResult moveSelectedObject(Component moveObject, Component dropContainer, String borderPosition) {

        AbstractTagImpl objHandler = getBridgeForComponent(moveObject);
        AbstractTagImpl oldContainerHandler = getBridgeForComponent(getComponentParent(moveObject));

        if (!isLayoutPanel(dropContainer) && (dropContainer != this.getBasePanel())) {
            dropContainer = (Component) dropContainer.getParent();
        }

        AbstractTagImpl newContainerHandler = getBridgeForComponent(dropContainer);

        Element oldContainer = oldContainerHandler.getElement();
        Element newContainer = newContainerHandler.getElement();
        Element currElement = objHandler.getElement();

        HitTestResult htr = null;

        if (oldContainer != newContainer) {

            boolean isToolbarDragDrop = checkForToolbarDragDrop(oldContainer, newContainer);
            if (isToolbarDragDrop) {
                removeStyleSheetAttributes(currElement);
            }

            String id = currElement.getAttribute("id");

            oldContainerHandler.getElement().removeChild(objHandler.getElement());
            Element eClone = currElement.deepClone(true);

            eClone.setAttribute("id", id);
            removePositionAttributes(eClone);
            eClone.setAttribute("borderPosition", borderPosition);

            newContainerHandler.getElement().appendChild(eClone);

            if (isToolbarDragDrop) {
                refreshStyles(eClone);
            }

            Component peer = (Component) _clientSession.getUiContentHandler()
                    .getHandlerForElement(eClone).getPeer();
            htr = new HitTestResult(_clientPanel, peer);
        } else {
            synchronized (((NxSession) _clientSession).getDocumentRegistry().getUiDocument().getDomSynchronizationObject()) {
                oldContainerHandler.getElement().removeChild(currElement);

                removePositionAttributes(currElement);
                currElement.setAttribute("borderPosition", borderPosition);

                oldContainerHandler.getElement().appendChild(currElement);
            }

            htr = new HitTestResult(_clientPanel, moveObject);
            // The peer is looked up again from the element's handler after the re-append, so the
            // hit test refers to the component the content handler now links to that element.
            Component peer = (Component) _clientSession.getUiContentHandler()
                    .getHandlerForElement(currElement).getPeer();
            htr = new HitTestResult(_clientPanel, peer);
        }

        return htr;
    }

    /**
     * Moves a component to a point, using the same drop-target rules as changeMovingToSelected,
     * but keeping drill-down layout panes as targets. newLocation becomes relative to the target.
     * Across containers, a clone with the new x and y replaces the element; within the same
     * container, only x and y change and the same component is returned.
     */
    protected HitTestResult moveSelectedObject(Component moveObject, Component dropContainer, Point newLocation) {
        AbstractTagImpl objHandler = getBridgeForComponent(moveObject);
        AbstractTagImpl oldContainerHandler = getBridgeForComponent(getComponentParent(moveObject));

        if (!VisualEditorUtils.isDrillDownLayoutPane(_clientPanel, dropContainer) &&
                !(dropContainer instanceof NDesktopPane) &&
                (((!(dropContainer instanceof NWindow))) ||
                        ((dropContainer instanceof NWindow) && (dropContainer == moveObject)))) {
            dropContainer = getComponentParent(dropContainer);
        }

        AbstractTagImpl newContainerHandler = getBridgeForComponent(dropContainer);

        Element oldContainer = oldContainerHandler.getElement();
        Element newContainer = newContainerHandler.getElement();
        Element currElement = objHandler.getElement();

        newLocation = adjustToParent(dropContainer, newLocation);

        HitTestResult htr = null;

        if (oldContainer != newContainer) {

            boolean isToolbarDragDrop = checkForToolbarDragDrop(oldContainer, newContainer);
            if (isToolbarDragDrop) {
                removeStyleSheetAttributes(currElement);
            }

            String id = currElement.getAttribute("id");

            oldContainerHandler.getElement().removeChild(objHandler.getElement());
            Element eClone = currElement.deepClone(true);

            newContainerHandler.getElement().appendChild(eClone);

            setMeasureAttribute(eClone, "x", newLocation.x);
            setMeasureAttribute(eClone, "y", newLocation.y);

            if (isToolbarDragDrop) {
                refreshStyles(eClone);
            }

            Component peer = (Component) _clientSession.getUiContentHandler()
                    .getHandlerForElement(eClone).getPeer();
            htr = new HitTestResult(_clientPanel, peer);
        } else {
            synchronized (((NxSession) _clientSession).getDocumentRegistry().getUiDocument().getDomSynchronizationObject()) {
                setMeasureAttribute(currElement, "x", newLocation.x);
                setMeasureAttribute(currElement, "y", newLocation.y);
            }

            htr = new HitTestResult(_clientPanel, moveObject);
        }

        return htr;
    }

    /**
     * Shared by the single and multi index moves. The drop target is kept only if it is a
     * drill-down layout pane or a toolbar, otherwise its parent is used. The same -1 and
     * same-container index rules apply as in changeIndexMoveToSelected. The returned hit test
     * refers to the clone's peer.
     */
    protected HitTestResult doIndexMove(Component current, Component dropContainer, int index) {
        AbstractTagImpl objHandler = getBridgeForComponent(current);
        AbstractTagImpl oldContainerHandler = getBridgeForComponent(current.getParent());

        if (!VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), dropContainer) &&
                !VisualEditorUtils.isToolbar(getClientPanel(), dropContainer)) {
            dropContainer = (Component) dropContainer.getParent();
        }

        AbstractTagImpl newContainerHandler = getBridgeForComponent(dropContainer);

        Element oldContainer = oldContainerHandler.getElement();
        Element newContainer = newContainerHandler.getElement();
        Element currElement = objHandler.getElement();

        if (index == -1) {
            index = newContainer.getChildCount();
        }

        if (oldContainer == newContainer) {
            int currIndex = oldContainer.indexOfChild(currElement);
            if (index > currIndex) {
                index--;
            }
        }

        boolean isToolbarDragDrop = checkForToolbarDragDrop(oldContainer, newContainer);
        if (isToolbarDragDrop) {
            removeStyleSheetAttributes(currElement);
        }

        Element eClone = currElement.deepClone(true);

        synchronized (((NxSession) _clientSession).getDocumentRegistry().getUiDocument().getDomSynchronizationObject()) {
            oldContainerHandler.getElement().removeChild(objHandler.getElement());
            newContainerHandler.getElement().insertChildAt(index, eClone);
        }

        if (isToolbarDragDrop) {
            refreshStyles(eClone);
        }

        Component peer = (Component) _clientSession.getUiContentHandler()
                .getHandlerForElement(eClone).getPeer();

        return new HitTestResult(_clientPanel, peer);
    }

    /**
     * Replaces the stored selection with the components of the given hit tests, without firing.
     */
    protected void resetStoredSelections(Vector selectedObjects) {
        _storedSelection.clear();

        int selectedObjectCount = selectedObjects.size();
        HitTestResult htr = null;

        for (int i = 0; i < selectedObjectCount; i++) {
            htr = (HitTestResult) selectedObjects.elementAt(i);
            _storedSelection.addElement(htr.getSelectedComponent());
        }
    }

    protected void resetStoredSelections(Component selectedComponent) {
        _storedSelection.clear();
        _storedSelection.addElement(selectedComponent);
    }

    /**
     * Fires only when the stored selection is not exactly this one component. Stored [A] with A
     * again stays silent; stored [A,B], or an empty store, with A fires, and the store becomes
     * [A].
     */
    public void processSelectionChange(Component selectedComponent) {

        boolean fireSelectionChange = false;

        if (_storedSelection.size() == 1) {
            if (!_storedSelection.contains(selectedComponent)) {
                fireSelectionChange = true;
            }
        } else {
            fireSelectionChange = true;
        }

        if (fireSelectionChange) {
            resetStoredSelections(selectedComponent);
            fireSelectionChange();
        }
    }

    /**
     * Order does not matter: stored [A,B] and new [B,A] have equal counts and full membership, so
     * nothing fires. A different count, or any new component missing from the store, fires and
     * replaces the store.
     */
    public void processSelectionChange(Vector selectedObjects) {

        boolean fireSelectionChange = false;

        int selectedObjectCount = selectedObjects.size();
        int storedSelectionCount = _storedSelection.size();
        if (selectedObjectCount == storedSelectionCount) {

            HitTestResult htr = null;

            for (int i = 0; i < selectedObjectCount; i++) {
                htr = (HitTestResult) selectedObjects.elementAt(i);
                if (!_storedSelection.contains(htr.getSelectedComponent())) {
                    fireSelectionChange = true;
                    break;
                }
            }
        } else {
            fireSelectionChange = true;
        }

        if (fireSelectionChange) {
            resetStoredSelections(selectedObjects);
            fireSelectionChange();
        }
    }

    /**
     * Always fires, even if nothing was selected before.
     */
    public void processClearSelection() {
        _storedSelection.clear();
        _visualEditor.fireClearSelection();
    }

    public void processDoubleClick(HitTestResult selectedComponent) {
        Vector v = new Vector();
        if (v != null) {
            v.addElement(selectedComponent);
            processDoubleClick(v);
        }
    }

    /**
     * Entries that are null or have no handler are skipped, and no event fires when none are left.
     */
    public void processDoubleClick(Vector components) {

        Vector elements = new Vector();

        if (components != null) {
            HitTestResult htr = null;
            AbstractTagImpl objHandler = null;

            for (int i = 0; i < components.size(); i++) {
                htr = (HitTestResult) components.elementAt(i);
                if (htr != null) {
                    objHandler = getBridgeForComponent(htr.getSelectedComponent());
                    if (objHandler != null) {
                        elements.addElement(objHandler.getElement());
                    }
                }
            }
        }

        if (elements.size() > 0) {
            _visualEditor.fireDoubleClick(elements);
        }
    }


    /**
     * Sends the elements of the stored components. Nothing fires when the store is empty;
     * components without a handler are left out of the list.
     */
    protected void fireSelectionChange() {
        int selectedCount = _storedSelection.size();
        if (selectedCount > 0) {
            AbstractTagImpl objHandler = null;
            Vector elements = new Vector();

            for (int i = 0; i < selectedCount; i++) {
                objHandler = getBridgeForComponent((Component) _storedSelection.elementAt(i));

                if (objHandler != null) {
                    elements.addElement(objHandler.getElement());
                }
            }

            _visualEditor.fireSelectionChange(elements);
        }
    }

    /**
     * attributesChanged is the bitmask built in changeResizingToSelected: 1 = x, 2 = y, 4 =
     * height, 8 = width.
     */
    protected void processSizeChanged(Component selectedComponent, int attributesChanged) {
        AbstractTagImpl objHandler = getBridgeForComponent(selectedComponent);
        if (objHandler != null) {
            _visualEditor.fireResize(objHandler.getElement(), attributesChanged);
        }
    }

    protected void processBorderPaneMove(Element originalElement, Component selectedComponent, Component oldParent, Component newParent) {
        Element oldContainer = getBridgeForComponent(oldParent).getElement();
        Element newContainer = getBridgeForComponent(newParent).getElement();

        processBorderPaneMove(originalElement, selectedComponent, oldContainer, newContainer);
    }

    /**
     * The old element is the one removed, and the new element is read from the moved component's
     * current handler, which after a cross-container move belongs to the clone.
     */
    protected void processBorderPaneMove(Element originalElement, Component selectedComponent, Element oldParent, Element newParent) {
        Vector newElements = new Vector();
        newElements.addElement(getBridgeForComponent(selectedComponent).getElement());

        Vector oldElements = new Vector();
        oldElements.addElement(originalElement);

        _visualEditor.fireBorderPaneMove(oldParent, oldElements, newParent, newElements);
    }

    /**
     * Overloads that turn the component containers into their elements first; they need both
     * containers to have handlers.
     */
    protected void processMove(Element originalElement, Component selectedComponent, Component oldParent, Component newParent) {
        Element oldContainer = getBridgeForComponent(oldParent).getElement();
        Element newContainer = getBridgeForComponent(newParent).getElement();

        processMove(originalElement, selectedComponent, oldContainer, newContainer);
    }

    protected void processMove(Element originalElement, Component selectedComponent, Element oldParent, Element newParent) {
        Vector newElements = new Vector();
        newElements.addElement(getBridgeForComponent(selectedComponent).getElement());

        Vector oldElements = new Vector();
        oldElements.addElement(originalElement);

        _visualEditor.fireMove(oldParent, oldElements, newParent, newElements);
    }

    /**
     * oldElements must have been captured before the moves, since the components in newObjects now
     * belong to cloned elements.
     */
    protected void processMove(Vector oldElements, Vector newObjects, Component oldParent, Component newParent) {
        Vector newElements = getElementsFromComponents(newObjects);

        Element oldContainer = getBridgeForComponent(oldParent).getElement();
        Element newContainer = getBridgeForComponent(newParent).getElement();

        _visualEditor.fireMove(oldContainer, oldElements, newContainer, newElements);
    }

    protected void processIndexMove(int index, Vector oldElements, Vector objects, Component oldParent, Component newParent) {
        Vector newElements = getElementsFromComponents(objects);

        Element oldContainer = getBridgeForComponent(oldParent).getElement();
        Element newContainer = getBridgeForComponent(newParent).getElement();

        _visualEditor.fireIndexMove(index, oldContainer, oldElements, newContainer, newElements);
    }

    protected void processIndexMove(int index, Element oldElement, Component selectedComponent, Component oldParent, Component newParent) {
        Element oldContainer = getBridgeForComponent(oldParent).getElement();
        Element newContainer = getBridgeForComponent(newParent).getElement();

        processIndexMove(index, oldElement, selectedComponent, oldContainer, newContainer);
    }

    protected void processIndexMove(int index, Element oldElement, Component selectedComponent, Element oldContainer, Element newContainer) {
        Vector newElements = new Vector();
        newElements.addElement(getBridgeForComponent(selectedComponent).getElement());

        Vector oldElements = new Vector();
        oldElements.addElement(oldElement);

        _visualEditor.fireIndexMove(index, oldContainer, oldElements, newContainer, newElements);
    }

    /**
     * Accepts entries that are either HitTestResults or bare Components, so both the stored
     * selection and hit-test vectors can be passed.
     */
    protected Vector getElementsFromComponents(Vector components) {
        Vector elements = new Vector();

        Object obj = null;
        Component c = null;
        HitTestResult htr = null;

        for (int i = 0; i < components.size(); i++) {
            obj = components.elementAt(i);
            if (obj instanceof HitTestResult) {

                htr = (HitTestResult) components.elementAt(i);
                c = htr.getSelectedComponent();
            } else {
                c = (Component) obj;
            }

            elements.addElement(getBridgeForComponent(c).getElement());
        }

        return elements;
    }

    /**
     * Unlike getVisualComponentsFromElements, this uses each element's own peer, with no climb to
     * a visual ancestor and no ancestry check; only the base panel itself is left out.
     */
    protected Vector getSelectedComponentsFromElements(Vector elements) {
        Vector components = new Vector();

        Component component = null;
        Element elem = null;
        AbstractTagImpl handler = null;

        Component basePanel = getBasePanel();

        for (int i = 0; i < elements.size(); i++) {
            elem = (Element) elements.elementAt(i);
            if (elem != null) {
                handler = getBridgeForElement(elem);
                if (handler != null) {
                    Object peer = handler.getPeer();
                    if (peer != null && (peer instanceof Component)) {
                        component = (Component) peer;
                        if ((component != null) && (component != basePanel)) {
                            components.addElement(new HitTestResult(_clientPanel, component));
                        }
                    }
                }
            }
        }

        return components;
    }

    /**
     * Each element climbs to its nearest visual ancestor, and the result is kept only if it lies
     * below the base panel, or below the dialog or layered panel when a dialog panel exists.
     * Duplicates are not removed: two cell elements of the same table both give that table.
     */
    protected Vector getVisualComponentsFromElements(Vector elements) {
        Vector components = new Vector();

        Component visualComponent = null;
        Element elem = null;
        AbstractTagImpl handler = null;

        for (int i = 0; i < elements.size(); i++) {
            elem = (Element) elements.elementAt(i);
            if (elem != null) {
                visualComponent = getVisualComponent(elem);

                Component basePanel = getBasePanel();
                Component baseDialogPanel = getBaseDialogPanel();
                Component baseLayeredPanel = getBaseLayeredPanel();

                boolean isAncestor = false;
                if (baseDialogPanel != null) {
                    isAncestor = checkVisualAncestor(basePanel, visualComponent) ||
                            checkVisualAncestor(baseDialogPanel, visualComponent) ||
                            checkVisualAncestor(baseLayeredPanel, visualComponent);
                } else {
                    isAncestor = checkVisualAncestor(basePanel, visualComponent);
                }

                if ((visualComponent != null) &&
                        (visualComponent != basePanel) && isAncestor) {

                    components.addElement(new HitTestResult(_clientPanel, visualComponent));
                }
            }
        }

        return components;
    }

    /**
     * isAncestorOf is false for the component itself, so a base panel never counts as its own
     * descendant.
     */
    protected boolean checkVisualAncestor(Component basePanel, Component visualComponent) {
        if (basePanel instanceof Container) {
            return ((Container) basePanel).isAncestorOf(visualComponent);
        }

        return false;
    }

    /**
     * Climbs the element tree until isVisualElement accepts an element. Returns null if the climb
     * runs off the top or the element's peer is not a Component.
     */
    protected Component getVisualComponent(Element elem) {
        Component retComponent = null;

        while ((elem != null) && !isVisualElement(elem)) {
            elem = elem.getParent();
        }

        if (elem != null) {
            AbstractTagImpl handler = getBridgeForElement(elem);
            if (handler != null) {
                Object peer = handler.getPeer();
                if (peer != null && (peer instanceof Component)) {
                    retComponent = (Component) peer;
                }
            }
        }

        return retComponent;
    }

    /**
     * Decides whether an element gets its own selectable component. Children of combo boxes, rows,
     * footer rows, cells and headers, labels inside labels, table and menu parts, and tabs are
     * rejected, so they resolve to an ancestor. A layout pane directly under a tab is also
     * rejected, so selecting it climbs past the tab to the tabbed pane. Every other element is
     * accepted.
     */
    protected boolean isVisualElement(Element elem) {
        if (elem == null) return false;

        String parentName = null;

        String localName = elem.getLocalName();

        Element parentElem = elem.getParent();
        if (parentElem != null) {
            parentName = parentElem.getLocalName();
        }

        if (parentName != null) {

            if (parentName.equals("comboBox") ||
                    parentName.equals("row") ||
                    parentName.equals("footerRow") ||
                    parentName.equals("cell") ||
                    parentName.equals("header")) {
                return false;
            }

            if (localName.equals("label") && parentName.equals("label")) {
                return false;
            }
        }

        if (localName.equals("row") ||
                localName.equals("column") ||
                localName.equals("footerRow") ||
                localName.equals("lockedColumn") ||
                localName.equals("listItem") ||
                localName.equals("menu") ||
                localName.equals("cell") ||
                localName.equals("header") ||
                localName.equals("menuItem") ||
                localName.equals("popupMenu") ||
                localName.equals("checkboxMenuItem")) {
            return false;
        } else if (localName.equals("tab")) {
            return false;
        } else if (localName.equals("freePane") ||
                localName.equals("borderPane") ||
                localName.equals("horizontalFlowPane") ||
                localName.equals("verticalFlowPane") ||
                localName.equals("horizontalBoxPane") ||
                localName.equals("verticalBoxPane") ||
                localName.equals("gridPane") ||
                localName.equals("cardPane")) {
            // parentName already holds the parent's local name, so this re-read gives the same
            // value.
            if (parentName != null) {
                String parentLocalName = parentElem.getLocalName();
                if (parentLocalName != null && parentLocalName.equals("tab")) {
                    return false;
                }
            }
        }


        return true;
    }

    /**
     * A table cross-section belongs to its tree table, and menus skip any toolbars above them to
     * reach a real container. Non-components have no parent.
     */
    protected Object getParentOfPeer(Object peer) {
        Object parent;
        if (peer instanceof NTableCrossSection) {
            parent = ((NTableCrossSection) peer).getTreeTable();
        } else if ((peer instanceof NPopupMenu) || (peer instanceof NMenu)) {
            parent = ((Component) peer).getParent();

            while (parent instanceof NToolbar) {
                parent = ((Component) parent).getParent();
            }

        } else if (peer instanceof Component) {
            parent = ((Component) peer).getParent();
        } else {
            parent = null;
        }

        return parent;

    }

    /**
     * The container whose children can be selected, chosen by the id of the content pane's first
     * child. For the design desktop-pane id it is that desktop pane, or a desktop pane nested as
     * the first item of its content, or, for a plain NPanel, its first child. For the NXML design
     * id it is the panel itself. For any other id it is the content pane when its element has no
     * namespace, otherwise the first child. A null id gives null, and an empty content pane gives
     * the root pane.
     */
    public Component getSelectionBase() {

        Component returnPanel = null;
        NPanel contentPane = _clientPanel.getRootPane().getContentPane();
        if (contentPane.getComponentCount() > 0) {

            Component mainPanel = contentPane.getComponent(0);
            String panelId = getBridgeForComponent(mainPanel).getElement().getAttribute("id");

            if ((panelId != null) &&
                    panelId.equals("obnonor-visual-editor-design-desktoppane")) {
                if (mainPanel instanceof NDesktopPane) {
                    returnPanel = mainPanel;

                    NPanel desktopContent = ((NDesktopPane) mainPanel).getContentPane();
                    if ((desktopContent != null) && (desktopContent.getComponentCount() > 0)) {
                        Component c = desktopContent.getComponent(0);

                        if ((c != null) && (c instanceof NDesktopPane)) {
                            returnPanel = c;
                        }
                    }
                } else if (mainPanel instanceof NPanel) {
                    if (((NPanel) mainPanel).getComponentCount() > 0) {
                        returnPanel = ((NPanel) mainPanel).getComponent(0);
                    }
                }
            } else if ((panelId != null) &&
                    panelId.equals("obnonor-visual-editor-design-nxml-desktoppane")) {
                if (mainPanel instanceof NPanel) {
                    returnPanel = mainPanel;
                }
            } else if (panelId != null) {
                Element element = getElementForComponent(contentPane);
                if ((element != null) && (element.getNamespaceUri() == null)) {
                    returnPanel = contentPane;
                } else {
                    returnPanel = mainPanel;
                }
            }

        } else {
            returnPanel = (Component) _clientPanel.getRootPane();
        }

        return returnPanel;
    }

    /**
     * Climbs to the outermost manager, so nested managers share the same base panel.
     */
    public Component getRootBasePanel() {
        if (_parentStateManager != null) {
            return _parentStateManager.getRootBasePanel();
        }

        return getBasePanel();
    }

    /**
     * Only the design desktop-pane case has a dialog panel: the component at index 1 of the
     * desktop's modal dialog panel. Every other case gives null.
     */
    public Component getBaseDialogPanel() {

        Component returnPanel = null;
        NPanel contentPane = _clientPanel.getRootPane().getContentPane();
        if (contentPane.getComponentCount() > 0) {

            Component mainPanel = contentPane.getComponent(0);
            String panelId = getBridgeForComponent(mainPanel).getElement().getAttribute("id");

            if ((panelId != null) &&
                    panelId.equals("obnonor-visual-editor-design-desktoppane")) {
                if (mainPanel instanceof NDesktopPane) {
                    NPanel contentPane2 = ((NDesktopPane) mainPanel).getModalDialogPanel();
                    if (contentPane2.getComponentCount() > 0) {
                        returnPanel = contentPane2.getComponent(1);
                    }
                }
            }
        }

        return returnPanel;
    }

    /**
     * Only the design desktop-pane case has one: the component at index 2 of the desktop pane
     * itself.
     */
    public Component getBaseLayeredPanel() {

        Component returnPanel = null;
        NPanel contentPane = _clientPanel.getRootPane().getContentPane();
        if (contentPane.getComponentCount() > 0) {

            Component mainPanel = contentPane.getComponent(0);
            String panelId = getBridgeForComponent(mainPanel).getElement().getAttribute("id");

            if ((panelId != null) &&
                    panelId.equals("obnonor-visual-editor-design-desktoppane")) {
                if (mainPanel instanceof NDesktopPane) {
                    NDesktopPane contentPane2 = (NDesktopPane) mainPanel;
                    if (contentPane2.getComponentCount() > 0) {
                        returnPanel = contentPane2.getComponent(2);
                    }
                }
            }
        }

        return returnPanel;
    }

    /**
     Return the base panel of the design surface

     @return the base panel
     */
    public Component getBasePanel() {

        // For the design desktop-pane id this gives the first child of the desktop's content pane,
        // not the desktop itself (unless the content is empty), unlike getSelectionBase. A window
        // result is then replaced by the first component of its content pane.
        Component returnPanel = null;
        NPanel contentPane = _clientPanel.getRootPane().getContentPane();
        if (contentPane.getComponentCount() > 0) {

            Component mainPanel = contentPane.getComponent(0);
            String panelId = getBridgeForComponent(mainPanel).getElement().getAttribute("id");

            if ((panelId != null) &&
                    panelId.equals("obnonor-visual-editor-design-desktoppane")) {
                if (mainPanel instanceof NDesktopPane) {
                    NPanel contentPane2 = ((NDesktopPane) mainPanel).getContentPane();
                    if (contentPane2.getComponentCount() > 0) {
                        returnPanel = contentPane2.getComponent(0);
                    } else {
                        returnPanel = mainPanel;
                    }
                } else if (mainPanel instanceof NPanel) {
                    if (((NPanel) mainPanel).getComponentCount() > 0) {
                        returnPanel = ((NPanel) mainPanel).getComponent(0);
                    }
                }
            } else if ((panelId != null) &&
                    panelId.equals("obnonor-visual-editor-design-nxml-desktoppane")) {
                if (mainPanel instanceof NPanel) {
                    returnPanel = mainPanel;
                }
            } else if (panelId != null) {
                returnPanel = mainPanel;
            }

        } else {
            returnPanel = (Component) _clientPanel.getRootPane();
        }

        if (returnPanel instanceof NWindow) {
            NPanel windowContentPane = ((NWindow) returnPanel).getContentPane();
            if ((windowContentPane != null) &&
                    (windowContentPane.getComponentCount() > 0)) {
                returnPanel = windowContentPane.getComponent(0);
            }
        }

        return returnPanel;
    }

    /**
     Dispatch the event to the component while the glass pane is
     temporarily removed.
     */
    public void dispatchEvent(Component componentObject, InputEvent event) {
        // The glass pane is popped only for the dispatch and then pushed again, so the pop and
        // push must stay paired around the call.
        _clientSession.getDisplayService().popGlassPane();
        componentObject.dispatchEvent(event);
        _clientSession.getDisplayService().pushGlassPane(null);
    }

    /**
     * Writes up to three fraction digits and drops trailing zeros: 12.5 gives "12.5", 3.14159
     * gives "3.142", 7.0 gives "7".
     */
    protected String formatValue(float value) {

        String strValue = null;

        DecimalFormat df = new DecimalFormat("#.###");
        try {
            strValue = df.format(value);
        } catch (Exception ex) {
            strValue = String.valueOf(value);
        }

        return strValue;
    }

    /**
     * Writes a pixel value while keeping the attribute's existing unit. px stays px. % is measured
     * against the parent peer's width (for x and width) or height (for y and height): 50 in a
     * 200-wide parent gives "25%". Inch, cm, mm and pica use the screen resolution: at 96 dpi, 144
     * gives "1.5in" and 96 gives "2.54cm", "25.4mm" or "6pc". em and ex use the component's font
     * metrics. An unknown unit or a failed lookup falls back to the plain integer.
     */
    protected void setMeasureAttribute(Element elem, String attribute, int value) {
        String strValue = null;
        String nameSpace;

        String oldValue = elem.getAttribute(attribute);
        if (oldValue != null) {
            if (oldValue.endsWith("px")) {
                strValue = String.valueOf(value) + "px";
            } else if (oldValue.endsWith("%")) {
                Element parentElement = elem.getParent();

                AbstractTagImpl handler = getBridgeForElement(parentElement);
                if (handler != null) {
                    Component parent = (Component) handler.getPeer();
                    if (parent != null) {

                        Rectangle rBounds = parent.getBounds();
                        if (rBounds != null) {
                            if (attribute.equals("x") || attribute.equals("width")) {
                                float f = (((float) value) / ((float) rBounds.width)) * (float) 100.0;
                                strValue = formatValue(f);
                            } else if (attribute.equals("y") || attribute.equals("height")) {
                                float f = (((float) value) / ((float) rBounds.height)) * (float) 100.0;
                                strValue = formatValue(f);
                            }

                            if (strValue != null) {
                                strValue += "%";
                            }
                        }
                    }
                }
            } else if (oldValue.endsWith("in")) {
                int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
                float inches = (float) value / (float) screenRes;
                strValue = formatValue(inches);
                if (strValue != null) {
                    strValue += "in";
                }
            } else if (oldValue.endsWith("cm")) {
                int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
                float cms = (float) value / (float) screenRes * (float) 2.54;
                strValue = formatValue(cms);
                if (strValue != null) {
                    strValue += "cm";
                }
            } else if (oldValue.endsWith("mm")) {
                int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
                float mms = (float) value / (float) screenRes * (float) 25.4;
                strValue = formatValue(mms);
                if (strValue != null) {
                    strValue += "mm";
                }
            } else if (oldValue.endsWith("pc")) {
                int screenRes = Toolkit.getDefaultToolkit().getScreenResolution();
                float picas = (value * 72.0f) / (float) (12 * screenRes);
                strValue = formatValue(picas);
                if (strValue != null) {
                    strValue += "pc";
                }
            } else if (oldValue.endsWith("em") || oldValue.endsWith("ex")) {
                AbstractTagImpl handler = getBridgeForElement(elem);
                if (handler != null) {
                    Component comp = (Component) handler.getPeer();
                    if (comp != null) {

                        Font f = comp.getFont();
                        FontMetrics fm = comp.getFontMetrics(f);

                        String suffix = null;
                        float calcedValue = value;
                        if (oldValue.endsWith("em")) {
                            suffix = "em";
                            calcedValue = GraphicsLibrary.instance().calcRelativeEmSize(value, f, fm);
                        } else if (oldValue.endsWith("ex")) {
                            suffix = "ex";
                            calcedValue = GraphicsLibrary.instance().calcRelativeExSize(value, f, fm);
                        }

                        strValue = formatValue(calcedValue);
                        if ((strValue != null) && (suffix != null)) {
                            strValue += suffix;
                        }
                    }
                }
            }

            if (strValue == null) {
                strValue = String.valueOf(value);
            }

            // The attribute is written only when its text actually changes, so a move that does
            // not change a value leaves that attribute untouched.
            if (!oldValue.equals(strValue)) {
                elem.setAttribute(attribute, strValue);
            }
        } else {
            // An attribute with no value yet gets the plain integer, with "px" added only for
            // elements in one of the three UI namespaces listed.
            strValue = String.valueOf(value);
            nameSpace = elem.getNamespaceUri();

            if (nameSpace != null) {
                if (nameSpace.equals("http://openxal.org/ui") ||
                        nameSpace.equals("http://openxal.org/ui/html") ||
                        nameSpace.equals("http://openxal.org/ui/java")) {
                    strValue += "px";
                }
            } else if (strValue.endsWith("px")) {
                int length = strValue.length();
                strValue = strValue.substring(0, length - 2);
            }

            elem.setAttribute(attribute, strValue);
        }
    }

    /**
     * Used before placing an element in a border-pane slot, where its x and y are dropped.
     */
    protected void removePositionAttributes(Element elem) {
        elem.removeAttribute("x");
        elem.removeAttribute("y");
    }

    protected void removeSizeAttributes(Element elem) {
        elem.removeAttribute("width");
        elem.removeAttribute("height");
    }

    public SnapToGridSettings getSnapToGridSettings() {
        return _visualEditor.getSnapToGridSettings();
    }

    // State factory functions
    protected SelectionState createSelectionState() {
        // While drilled in, a selection here uses the drill-down variant, so the selection state
        // matches the active child manager.
        if (_drillDownStateManager != null) {
            return new DrillDownSelectionState(this);
        }

        return new SelectionState(this);
    }

    protected MultiSelectionState createMultiSelectionState() {
        return new MultiSelectionState(this);
    }

    protected NoSelectState createNoSelectState() {
        return new NoSelectState(this);
    }

    protected MultiMovingState createMultiMovingState() {
        return new MultiMovingState(this);
    }

    protected DragDropState createDragDropState() {
        // Chosen by the base panel's type: no base panel, a desktop pane, a window, or anything
        // else.
        Component basePanel = getBasePanel();

        if (basePanel == null) {
            return new RootDragDropState(this);
        } else if (basePanel instanceof NDesktopPane) {
            return new DesktopPaneDragDropState(this);
        } else if (basePanel instanceof NWindow) {
            return new WindowRootDragDropState(this);
        }

        return new DragDropState(this);
    }

    protected MovingState createMovingState(HitTestResult htr) {

        MovingState retState = null;

        Component c = htr.getSelectedComponent();

        if (VisualEditorUtils.isDrillDownLayoutPane(getClientPanel(), c) || (c instanceof NDesktopPane) ||
                (c instanceof NScrollPane)) {
            retState = new ContainerMovingState(this);
        } else {
            retState = new MovingState(this);
        }

        return retState;
    }

    protected RubberbandingState createRubberbandingState() {
        return new RubberbandingState(this);
    }

    /**
     * True when the parent is a border pane, or a panel whose first child element is a border
     * layout. Resizing then reports no x or y changes.
     */
    public boolean isParentBorderPane(Element elem) {
        Element parentElem = elem.getParent();

        if (parentElem != null) {
            String localName = parentElem.getLocalName();
            if (localName.equals("panel")) {
                Element firstChild = (Element) parentElem.getChildAt(0);
                if (firstChild != null) {
                    localName = firstChild.getLocalName();
                    if (localName.equals("borderLayout")) {
                        return true;
                    }
                }
            } else if (localName.equals("borderPane")) {
                return true;
            }

        }

        return false;
    }

    public ClientPanel getClientPanel() {
        return _clientPanel;
    }

    public ClientSession getClientSession() {
        return _clientSession;
    }

    public Rectangle getAdjustedBounds(Component c) {
        return VisualEditorUtils.getAdjustedBounds(_clientPanel, c);
    }

    public Point getAdjustedMousePoint(MouseEvent e) {
        return VisualEditorUtils.getAdjustedMousePoint(_clientPanel, e);
    }

    protected void setupSelectionState(HitTestResult htr) {
        setupSelectionState(htr, null);
    }

    /**
     * canEnterDrillDown is always true here, so the choice rests on whether the component allows
     * drill-down. If it does, a child manager is set up. Otherwise the base panel is selected
     * through NoSelectState and selectBasePane, and any other component gets an ordinary selection
     * state.
     */
    protected void setupSelectionState(HitTestResult htr, MouseEvent e) {
        boolean canEnterDrillDown = true;

        if (canEnterDrillDown && VisualEditorUtils.componentAllowsDrillDown(_clientPanel, htr.getSelectedComponent())) {

            setupSelectedDrillDown(htr, e);
        } else {

            Component selectedComponent = htr.getSelectedComponent();

            if (selectedComponent != getBasePanel()) {
                SelectionState newState = createSelectionState();
                if (newState != null) {
                    _currentState.cleanup();
                    newState.setHitTestResult(htr);
                    _currentState = newState;
                }
            } else {
                NoSelectState newState = createNoSelectState();
                if (newState != null) {
                    _currentState.cleanup();
                    _currentState = newState;

                    selectBasePane(selectedComponent);
                }
            }
        }
    }

    public StateManager setupSelectedDrillDown(HitTestResult htr) {
        return setupSelectedDrillDown(htr, null);
    }

    /**
     * The child manager is installed with no relayout, repaint or selection report; callers do
     * those. If no manager can be built for the component, whatever child already existed,
     * possibly null, is returned.
     */
    public StateManager setupSelectedDrillDown(HitTestResult htr, MouseEvent e) {
        DrillDownStateManager stateManager = createDrillDownStateManager(htr, e);
        if (stateManager != null) {

            SelectionState drillDownSelection = new DrillDownSelectionState(this);
            if (drillDownSelection != null) {
                drillDownSelection.setHitTestResult(htr);
                _currentState.cleanup();
                _currentState = drillDownSelection;
            }

            _drillDownStateManager = stateManager;
        }

        return _drillDownStateManager;
    }

    /**
     * Finds the container through the element tree, not the AWT hierarchy, so components wrapped
     * in extra AWT containers still resolve to their element parent's peer. Gives null if any link
     * along the way is missing or is not a Container.
     */
    protected Container getComponentParent(Component c) {
        Container retParent = null;

        AbstractTagImpl compHandler = getBridgeForComponent(c);
        if (compHandler != null) {
            Element elem = compHandler.getElement();
            if (elem != null) {
                Element parentElem = elem.getParent();
                if (parentElem != null) {
                    AbstractTagImpl parentHandler = getBridgeForElement(parentElem);
                    if (parentHandler != null) {
                        Object obj = parentHandler.getPeer();
                        if ((obj != null) && (obj instanceof Container)) {
                            retParent = (Container) obj;
                        }
                    }
                }
            }
        }

        return retParent;
    }

    public boolean isCompositeComponentStateManager() {
        return false;
    }

    /**
     * True only when the element changes container and either side is a toolbar. Moves within one
     * container keep their stylesheet attributes.
     */
    protected boolean checkForToolbarDragDrop(Element oldContainer, Element newContainer) {
        return ((oldContainer != newContainer) &&
                (VisualEditorUtils.isToolbar(oldContainer) ||
                        VisualEditorUtils.isToolbar(newContainer)));
    }
}
