/*
 * Shows one element's events in an editable two-column table, each event name paired with the
 * handler stored in the element attribute of the same name, and lets the user set, clear, or open
 * that handler. The constructor wraps the element in an EventModel that the wizards, the proposal
 * provider and the source action all share. createDialogArea creates the viewer and buttons first,
 * then initializeHandlersTable builds the eventHandlers list from the schema's event names and
 * hands it to the viewer as input. Edits made in a cell or through the Remove button are written
 * straight back to element attributes, each followed by an attribute-changed notification. New,
 * Edit and double-click open EventHandlerWizard and then rebuild the list, and a context-menu
 * action opens the source named by an "mco" handler.
 */
package com.obnonor.designer.wizards.event;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.NoProgressWizardDialog;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.controls.TableLayoutComposite;
import com.obnonor.designer.ognl.OgnlBuilderDialog;
import com.obnonor.designer.ognl.OgnlModel;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.data.uri.CreateRemoteURIWizard;
import com.obnonor.designer.xpath.w3c.XPathBuilderDialog;
import com.obnonor.designer.xpath.w3c.XPathModel;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.internal.ui.util.SWTUtil;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.fieldassist.ContentAssistCommandAdapter;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The Close button goes through cancelPressed, so the return code is always CANCEL; every change
 * has already been written to the element by then, so nothing is applied or discarded on close.
 */
public class ManageEventsDialog extends TitleAreaDialog {

    // Content of this dialog is based on synchronizing the table with a list of
    // EventHandlerItems:
    //
    // Model <-> List<EventHandlerItem> <-> TableView
    //

    private EventModel eventModel;
    /**
     * Replaced with a fresh list on every initializeHandlersTable call, one item per schema event
     * name; a handler is never null because a missing attribute becomes the empty string.
     */
    private List<EventHandlerItem> eventHandlers;

    /**
     * Assigned in createHandlersTableViewer. Every listener, updateButtonEnableState and
     * initializeHandlersTable read it, so the configuration area has to be built before any of
     * them runs.
     */
    private TableViewer tableViewer;

    /**
     * The three buttons are enabled as a group by updateButtonEnableState: New alone for a row
     * whose handler is blank, Edit and Remove together for a row that has one.
     */
    private Button editButton;
    private Button removeButton;
    private Button addButton;

    /**
     * Column property names in column order, so EVENT_INDEX and HANDLER_INDEX index this array
     * too; the cell modifier and the Remove button compare against PROPERTIES[HANDLER_INDEX] to
     * pick the handler column.
     */
    private static final String[] PROPERTIES = new String[] {"event", "handler"};
    private static final int EVENT_INDEX = 0;
    private static final int HANDLER_INDEX = 1;
    /**
     * Number of rows the table's initial height hint is sized for, through
     * SWTUtil.getTableHeightHint.
     */
    private static final int ROW_COUNT = 15;

    /**
     * RESIZE and MAX are added to the default shell style so the table can be enlarged; the
     * EventModel made here lives as long as the dialog and is reused for every wizard run.
     */
    public ManageEventsDialog(Shell shell, ElementModel element) {
        super(shell);
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
        eventModel = new EventModel(element);
        setHelpAvailable(false);
    }

    /**
     * The 550 by 350 hints fix the content area's preferred size, and FILL_BOTH lets it grow with
     * the shell.
     */
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite) super.createDialogArea(parent);

        Composite contentArea = new Composite(dialogArea, SWT.NONE);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.widthHint = 550;
        data.heightHint = 350;
        contentArea.setLayoutData(data);

        GridLayout layout = new GridLayout();
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.verticalSpacing = 10;
        layout.horizontalSpacing = 5;
        contentArea.setLayout(layout);

        // The configuration area creates tableViewer and all three buttons, which the next three
        // steps need, so this order cannot be swapped.
        createDescriptionGroup(contentArea);
        createConfigurationArea(contentArea);

        initializeHandlersTable();
        // A programmatic selection does not reach the viewer's selection listener, so the button
        // state is refreshed explicitly on the next line; row 0 is the first row in the sorted
        // order.
        tableViewer.getTable().setSelection(0);
        updateButtonEnableState();

        return dialogArea;
    }

    // only a Close button is shown
    protected void createButtonsForButtonBar(Composite parent) {
        // CLOSE_ID is neither OK nor CANCEL, so the base Dialog does nothing for it, and
        // buttonPressed turns it into a cancel.
        createButton(parent, IDialogConstants.CLOSE_ID,
                IDialogConstants.CLOSE_LABEL, false);
    }

    protected void buttonPressed(int buttonId) {
        super.buttonPressed(buttonId);
        // Calling super first is harmless because the base class only acts on OK_ID and CANCEL_ID.
        if (IDialogConstants.CLOSE_ID == buttonId) {
            cancelPressed();
        }
    }

    public void create() {
        // Title, message and image are set after super.create() because the shell and title area
        // exist only from then on.
        super.create();
        getShell().setText(EventMessages.ManageEventsDialog_shell);
        setTitle(EventMessages.ManageEventsDialog_title);
        setMessage(EventMessages.ManageEventsDialog_message);
        setTitleImage(DesignerPluginImages.getImage("com.obnonor.designer.event_wizard.gif"));
    }

    /**
     * Two-column grid of label and value pairs; the value labels grab the extra width so long file
     * or component names are not cut off first.
     */
    private void createDescriptionGroup(Composite parent) {
        Composite group = new Composite(parent, SWT.NONE);
        group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        group.setLayout(layout);

        Label filenameLabel = new Label(group, SWT.LEFT);
        filenameLabel.setText(EventMessages.ManageEventsDialog_filename);
        GridData filenameLabelData = new GridData();
        filenameLabelData.horizontalIndent = 5;
        filenameLabel.setLayoutData(filenameLabelData);
        Label filenameValue = new Label(group, SWT.LEFT);
        filenameValue.setText(eventModel.getFile().getName());
        GridData filenameValueData = new GridData(SWT.FILL, SWT.NONE, true, false);
        filenameValue.setLayoutData(filenameValueData);

        Label componentLabel = new Label(group, SWT.LEFT);
        componentLabel.setText(EventMessages.ManageEventsDialog_component);
        GridData componentLabelData = new GridData();
        componentLabelData.horizontalIndent = 5;
        componentLabel.setLayoutData(componentLabelData);
        Label componentValue = new Label(group, SWT.LEFT);
        componentValue.setText(eventModel.getComponent());
        GridData componentValueData = new GridData(SWT.FILL, SWT.NONE, true, false);
        componentValue.setLayoutData(componentValueData);
    }

    /**
     * Event names come from the schema parser, and each handler is read from the element attribute
     * named after the event. For names "click" and "change" on an element whose only attribute is
     * click="mco:a.b", the list becomes (click, "mco:a.b") and (change, "").
     */
    private void initializeHandlersTable() {
        
        // If this is an external component, use the "panel" component template
        // to get the list of supported event listeners.
        String localName = eventModel.getElementModel().getLocalName();
        // Both conditions must hold: an element whose namespace counts as a Java plugin keeps its
        // own local name even if it also passes the second check.
        if (ScreenDuplicator.isJavaPlugin(eventModel.getElementModel().getFileElement().getNamespaceURI()) == false &&
            ScreenDuplicator.isV1Plugin(eventModel.getSchemaParser(), localName) == true)
        {
            localName = "panel";
        }
        
        // Raw Vector whose elements are cast to String below. Row order on screen comes from the
        // viewer's comparator, not from the order of this vector.
        Vector eventNames =
            eventModel.getSchemaParser().getEventNames(localName);

        eventHandlers = new ArrayList<EventHandlerItem>();
        String attribute;
        String handler;
        String eventName;

        Iterator iterator = eventNames.iterator();
        while (iterator.hasNext()) {
            eventName = (String) iterator.next();
            attribute = eventModel.getElementModel().getAttribute(eventName);
            // Turning null into "" lets the label provider, the comparator and
            // updateButtonEnableState treat "no handler" simply as blank text.
            handler = (attribute == null) ? "" : attribute;
            EventHandlerItem item = new EventHandlerItem(eventName, handler);
            eventHandlers.add(item);
        }

        // The content provider casts this input to a List, and the comparator set earlier sorts
        // the rows as they are created.
        tableViewer.setInput(eventHandlers);
    }

    /**
     * Two-column grid: the table takes the first cell and stretches, and the button stack sits in
     * the second.
     */
    private void createConfigurationArea(Composite parent) {
        Composite configArea = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        configArea.setLayout(layout);
        configArea.setLayoutData(new GridData(GridData.FILL_BOTH));

        createHandlersTableViewer(configArea);
        createConfigureButtons(configArea);
    }

    private void createHandlersTableViewer(Composite parent) {
        TableLayoutComposite tableLayout =
            new TableLayoutComposite(parent, SWT.NONE);
        // Initial width split of 35 to 65 percent; only the event column can be dragged, and the
        // resize listener below keeps the handler column filling whatever remains.
        tableLayout.addColumnData(new ColumnWeightData(35,
                true));
        tableLayout.addColumnData(new ColumnWeightData(65,
                false));

        final Table table =
            new Table(tableLayout, SWT.MULTI | SWT.SINGLE | SWT.FULL_SELECTION
                    | SWT.BORDER);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        final TableColumn eventColumn =
            new TableColumn(table, SWT.NONE, EVENT_INDEX);
        eventColumn.setResizable(true);
        eventColumn.setText(EventMessages.ManageEventsDialog_event);
        // One sort direction is shared by both headers, and every click flips it: starting from
        // the initial UP, a click on either header sorts DOWN and the next click sorts UP again. A
        // new comparator is installed each time, which makes the viewer re-sort.
        eventColumn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int currentSortDirection = table.getSortDirection();
                int newSortDirection =
                    (currentSortDirection == SWT.DOWN) ? SWT.UP : SWT.DOWN;
                tableViewer.setComparator(new TableViewerComparator(
                        EVENT_INDEX, newSortDirection));
                table.setSortColumn((TableColumn) e.widget);
                table.setSortDirection(newSortDirection);
            }
        });

        final TableColumn handlerColumn =
            new TableColumn(table, SWT.NONE, HANDLER_INDEX);
        handlerColumn.setResizable(false);
        handlerColumn.setText(EventMessages.ManageEventsDialog_handler);
        handlerColumn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                int currentSortDirection = table.getSortDirection();
                int newSortDirection =
                    (currentSortDirection == SWT.DOWN) ? SWT.UP : SWT.DOWN;
                tableViewer.setComparator(new TableViewerComparator(
                        HANDLER_INDEX, newSortDirection));
                table.setSortColumn((TableColumn) e.widget);
                table.setSortDirection(newSortDirection);

            }

        });

        // Keeps both columns inside the client area. With a client width of 500 and the event
        // column dragged to 600, it is clamped to 500 and the handler column gets 0; at 200 the
        // handler column gets 300.
        eventColumn.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                int currentWidth = table.getClientArea().width;
                if (eventColumn.getWidth() > currentWidth)
                    eventColumn.setWidth(currentWidth);
                handlerColumn.setWidth(currentWidth - eventColumn.getWidth());
            }
        });

        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalIndent = 5;
        // Height for ROW_COUNT rows, used as a hint; FILL_BOTH still allows the table to grow
        // taller.
        data.heightHint =
        SWTUtil.getTableHeightHint(table, ROW_COUNT);
        tableLayout.setLayoutData(data);

        tableViewer = new TableViewer(table);
        // EventHandlerItem defines no equals or hashCode, so the viewer's hash lookup matches
        // items by object identity.
        tableViewer.setUseHashlookup(true);

        tableViewer.setContentProvider(new EventHandlerContentProvider());

        tableViewer.setLabelProvider(new EventHandlerLabelProvider());

        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtonEnableState();
            }
        });

        // The wizard's parent is the shell that owns this dialog, not the dialog itself;
        // runEventWizard later brings both back to the front.
        tableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                runEventWizard(table.getShell().getParent().getShell());

            }
        });

        // Initial sort is ascending by event name, and the header indicator is set to match, so
        // the first header click changes the order to descending.
        tableViewer.setComparator(new TableViewerComparator(
                EVENT_INDEX, SWT.UP));
        table.setSortColumn(table.getColumn(EVENT_INDEX));
        table.setSortDirection(SWT.UP);

        // Both steps use tableViewer and its table, so they run only after the viewer has been
        // created above.
        addCellEditors();
        createContextMenu();
    }

    /**
     * The array is indexed like PROPERTIES. The event column gets no editor and canModify also
     * refuses it, so only the handler column is editable inline.
     */
    private void addCellEditors() {
        tableViewer.setColumnProperties(PROPERTIES);

        CellEditor[] editors = new CellEditor[PROPERTIES.length];
        editors[EVENT_INDEX] = null;
        HandlerContentProposalProvider cpp =
        	new HandlerContentProposalProvider(eventModel);
        // The same provider object fills both the content-adapter slot and the proposal-provider
        // slot; typing one of the auto-activation characters opens the proposal popup.
        editors[HANDLER_INDEX] = new ContentAssistCellEditor(tableViewer.getTable(),EventConstants.AUTO_ACTIVATION_CHARACTERS,cpp,cpp);
        tableViewer.setCellEditors(editors);
        tableViewer.setCellModifier(new HandlersCellModifier());
    }

    /**
     * Reads the rendered text of column 1 of the first selected row, which equals the item's
     * handler because the label provider returns it unchanged. A blank or whitespace-only handler
     * enables only New, any other text enables Edit and Remove, and with no selection all three
     * are disabled.
     */
    private void updateButtonEnableState() {
        TableItem[] items = getTable().getSelection();
        if (items != null && items.length > 0) {
            String handlerName = items[0].getText(1);
            if (handlerName == null || handlerName.trim().length() == 0) {
                addButton.setEnabled(true);
                editButton.setEnabled(false);
                removeButton.setEnabled(false);
            }
            else {
                addButton.setEnabled(false);
                editButton.setEnabled(true);
                removeButton.setEnabled(true);
            }
        }
        else {
            addButton.setEnabled(false);
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
        }
    }

    private Table getTable() {
        return tableViewer.getTable();
    }

    /**
     * Buttons stack in a single column that fills the cell vertically, and each one fills the
     * column's width.
     */
    private void createConfigureButtons(Composite parent) {
        Composite buttonArea = new Composite(parent, SWT.NONE);
        buttonArea.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        buttonArea.setLayout(layout);

        addButton = new Button(buttonArea, SWT.PUSH);
        addButton.setText(EventMessages.ManageEventsDialog_new);
        addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        SWTUtil.setButtonDimensionHint(addButton);
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Like a double-click, this opens the wizard over the window that owns this
                // dialog, found as the parent of the currently active shell.
                Shell shell =
                    event.widget.getDisplay().getActiveShell().getParent().getShell();
                runEventWizard(shell);
            }
        });

        editButton = new Button(buttonArea, SWT.PUSH);
        editButton.setText(EventMessages.ManageEventsDialog_edit);
        editButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        SWTUtil.setButtonDimensionHint(editButton);
        // Edit opens the same wizard as New; runEventWizard decides what it starts from by reading
        // the selected row.
        editButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                ISelection selection = tableViewer.getSelection();
                if (selection != null && selection instanceof IStructuredSelection) {
                    Shell shell =
                        event.widget.getDisplay().getActiveShell().getParent().getShell();
                    runEventWizard(shell);
                }
            }
        });

        removeButton = new Button(buttonArea, SWT.PUSH);
        removeButton.setText(EventMessages.ManageEventsDialog_remove);
        removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        SWTUtil.setButtonDimensionHint(removeButton);
        // Each selected row is cleared. The attribute is removed and the change announced only
        // when the element actually has it, with the new value "" and the old value being the
        // previous handler; the item is reset to "" in every case.
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                ISelection selection = tableViewer.getSelection();
                if (selection != null && selection instanceof IStructuredSelection) {
                    List items =
                        ((IStructuredSelection) selection).toList();
                    Iterator iterator = items.iterator();
                    while (iterator.hasNext()) {
                        EventHandlerItem item =
                            (EventHandlerItem) iterator.next();
                        String eventName = item.getEvent();
                        ElementModel elementModel =
                            eventModel.getElementModel();
                        String originalHandler =
                            elementModel.getAttribute(eventName);
                        if (originalHandler != null) {
                            elementModel.removeAttribute(eventName);
                            elementModel.getDesigner().fireAttributeChanged(
                                elementModel, eventName, "", originalHandler);
                        }
                        item.setHandler("");

                        // The handler cell editor's text is cleared as well, so it does not still
                        // hold the removed handler.
                        tableViewer.getCellEditors()[HANDLER_INDEX].setValue("");

                        // Only the handler column of that row is refreshed; the sort is by the
                        // comparator's column and changes only if the viewer re-sorts.
                        tableViewer.update(
                            item, new String[] {PROPERTIES[HANDLER_INDEX]});
                    }
                }
            }
        });

        // tableViewer already exists here but has no input yet, so the selection is empty and all
        // three buttons start disabled.
        updateButtonEnableState();
    }

    /**
     * Copies the first selected row's handler and event into the shared eventModel, opens
     * EventHandlerWizard modally, then rebuilds the whole list from the element so any attributes
     * the wizard wrote show up. Activating the parent shell and then this one puts this dialog
     * back on top. With no selection it does nothing.
     */
    private void runEventWizard(Shell shell) {
        ISelection selection = tableViewer.getSelection();
        if (selection != null && selection instanceof IStructuredSelection) {
            List items = ((IStructuredSelection) selection).toList();
            if (items.size() > 0) {
                EventHandlerItem item = (EventHandlerItem) items.get(0);
                eventModel.setHandlerText(item.getHandler());
                eventModel.setEvent(item.getEvent());
                EventHandlerWizard wizard = new EventHandlerWizard(eventModel);
                WizardDialog dialog = new NoProgressWizardDialog(shell, wizard);
                dialog.setHelpAvailable(false);
                dialog.open();
                initializeHandlersTable();
                getParentShell().setActive();
                getShell().setActive();
            }
        }
    }
    
    /**
     * Opens CreateRemoteURIWizard on the shared event model in a plain wizard dialog and ignores
     * its return code.
     */
    private void runRemoteURLWizard(Shell shell) {
    	CreateRemoteURIWizard wizard = new CreateRemoteURIWizard(eventModel);
    	WizardDialog dialog = new WizardDialog(shell, wizard);
    	dialog.open(); 
    }
    
    /**
     * Builds an XPath model over the event model's root model; when the user confirms, the built
     * expression is printed to standard output.
     */
    private void runXPathBuilderDialog(Shell shell) {
    	XPathModel model = new XPathModel(eventModel.getRootModel(), null);
    	XPathBuilderDialog dialog = new XPathBuilderDialog(shell, model);
    	if (dialog.open() == Window.OK) {
    		System.out.println("xpath:\n" + model.getExpression());
    	}
    }

    /**
     * Same pattern as the XPath builder, with an OGNL model built on the element model; the
     * expression is printed only on OK.
     */
    private void runOgnlBuilderDialog(Shell shell) {
    	OgnlModel model = new OgnlModel(null, eventModel.getElementModel());
    	OgnlBuilderDialog dialog = new OgnlBuilderDialog(shell, model);
    	if (dialog.open() == Window.OK) {
    		System.out.println("ognl:\n" + model.getExpression());
    	}
    }

    /**
     * The menu holds a single action. The listener runs each time just before the menu opens, so
     * the action is enabled only while the selected row has a non-blank handler.
     */
    private void createContextMenu() {

        MenuManager menuMgr = new MenuManager("#PopupMenu");
        final GoToSourceMethodAction gotoSourceMethodAction;
        gotoSourceMethodAction =
            new GoToSourceMethodAction(ObnonorDesignerPlugin.getPluginResourceString("outlinemenu.gotosourcemethod"),
                    "com.obnonor.designer.actions.goToSourceMethod");
        menuMgr.add(gotoSourceMethodAction);

        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                String handler = getHandler();
                if (handler != null && handler.trim().length() > 0) {
                    gotoSourceMethodAction.setEnabled(true);
                }
                else {
                    gotoSourceMethodAction.setEnabled(false);
                }
            }
        });
        Table t = getTable();
        t.setMenu(menuMgr.createContextMenu(t));
    }

    /**
     * Returns the handler of the first selected row, or null when nothing is selected; the
     * selected element is cast to EventHandlerItem.
     */
    private String getHandler() {
        String handler = null;
        ISelection selection = tableViewer.getSelection();
        if (selection != null && !selection.isEmpty()
            && selection instanceof IStructuredSelection) {
            handler =
                ((EventHandlerItem) ((IStructuredSelection) selection).getFirstElement()).getHandler();
        }
        return handler;
    }

    // -------------------------------------------------------------------------------
    // 
    // Inner Classes
    //
    // -------------------------------------------------------------------------------

    private class GoToSourceMethodAction extends Action {
        /**
         * Label text and action id are set once here and never change.
         */
        public GoToSourceMethodAction(String text, String id) {
            setText(text);
            setId(id);
        }

        public void run() {
            String handler = getHandler();
            if (handler != null && handler.trim().length() > 0) {
                if (handler.startsWith("mco")) {
                    int line = -1;
                    int column = -1;
                    String srcPath = null;
                    File file = null;
                    
                    int mcoDelimIndex;
                    if (handler.indexOf("mco://")== -1)
                    	mcoDelimIndex = "mco:".length();
                    else
                    	mcoDelimIndex = "mco://".length();
                    int firstDotIndex = handler.indexOf(".", mcoDelimIndex);
                    String mco = handler.substring(mcoDelimIndex,firstDotIndex);
                    String methodName = handler.substring(firstDotIndex+1);
                    
                    Document doc = eventModel.getElementModel().getDesigner()
                    .getFileDocument();
                    // The element with that id is looked up in the designer's own document, so
                    // only an mco declared in the file being edited can be resolved.
                    Element mcoElement = NodeUtil.getElementById(doc, mco);
                    if (mcoElement != null) {
                        srcPath = mcoElement.getAttribute("src");
                    } 

                    
                    // srcPath stays null only when no element with that id exists, because DOM
                    // getAttribute does not return null for an existing element.
                    if (srcPath == null) {
                    	SafeMessageDialog.errorMessage("Obnonor Studio - Can't Open MCO Source", 
                    	"The MCO is not defined in this file and can be opened. Use the \"Navigator\" or \"Package Explorer\" views to open the source file.");
                        return;
                    }
                    
                    ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(eventModel.getProject());
                    String classFilePath = "";
                    
                    // For these project kinds, src is a path under the web application folder. For
                    // example, folder "web\" and src "js/Cart.js" become "web" + separator +
                    // "js/Cart.js" once the trailing backslash is dropped.
                    if (ObnonorArexProject.isAjaxPlatformProject(eventModel.getProject()) == true ||
                    	ObnonorArexProject.isAjaxToolkitProject(eventModel.getProject()) == true) 
                    {
                    	String webFolder = settings.getWebApplicationFolder();
                    	if (webFolder != null && webFolder.endsWith("\\"))
                    		webFolder = webFolder.substring(0, webFolder.length() - 1);
                    	
                        classFilePath = webFolder + File.separator + srcPath;
                    } 
                    else {
                        // Otherwise src is a dotted class name: "app.Cart" becomes "app/Cart.java"
                        // under the client source folder, again with any trailing backslash
                        // removed.
                        String classfileName =
                            srcPath.replace('.', '/') + ".java";
                        
                        String sourceFolder= settings.getClientSourceFolder();
                        if (sourceFolder != null && sourceFolder.endsWith("\\"))
                        	sourceFolder = sourceFolder.substring(0, sourceFolder.length() - 1);
                        	
                        classFilePath =
                        	sourceFolder +
                            File.separator + classfileName;
                    }

                    // The path is resolved relative to the project, so the settings folders must
                    // be project-relative.
                    IFile classFile = eventModel.getProject().getFile(new Path(classFilePath));

                    try {
                        IWorkbenchPage page =
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                        // The editor is opened before the method is searched for, so the file is
                        // still shown even if the method is not found.
                        IEditorPart editor =
                            IDE.openEditor(page, classFile, true);
                        try {
                            if (eventModel.getProject().hasNature(
                                    "com.obnonor.arex.ObnonorArexProject") ||
                            	eventModel.getProject().hasNature(
                            			"com.obnonor.arex.AjaxToolkitNature"))
                            {
                                // scan the js file for "<Class>.prototype.<method> ="
                            	Path jsPath = new Path(classFilePath);
                            	String jsName = jsPath.lastSegment();
                            	String jsClassName = jsName.substring(0,jsName.indexOf("."));
                            	String prototypeName = jsClassName+".prototype.";
                            	String methodString = prototypeName+methodName+" =";
                            	BufferedReader jsReader = new BufferedReader(new InputStreamReader(classFile.getContents()));
                            	int c;
                            	int index = 0;
                            	int methodNameLength = methodName.length();
                            	StringBuffer sb = new StringBuffer();
                            	while ((c = jsReader.read()) != -1) {
                            		 sb.append((char)c);
                            	}
                            	jsReader.close();
                            	int methodIndex = -1;
                            	// The reveal skips the prefix so that only the method name is
                            	// highlighted. For "Cart.prototype.add =" found at offset 120, the
                            	// range starts at 120 + 15 = 135 and is 3 characters long.
                            	if ( (methodIndex = sb.toString().indexOf(methodString)) > 0) {
                            		index = methodIndex+prototypeName.length();
                            		EditorUtility.revealInEditor(editor,index,methodNameLength);
                            	}
                            }
                            else {
                                ICompilationUnit cu =
                                    JavaCore.createCompilationUnitFrom(classFile);

                                // Only the first top-level type is searched, and only the first
                                // method with a matching name is revealed, whatever its
                                // parameters.
                                IType type = cu.getTypes()[0];

                                IMethod methods[] = type.getMethods();
                                for (int i = 0; i < methods.length; i++) {
                                    IMethod method = methods[i];
                                    if (method.getElementName().equals(
                                            methodName)) {
                                        JavaUI.revealInEditor(editor, (IJavaElement) method);
                                        break;
                                    }
                                }

                            }
                        }
                        catch (CoreException exception) {
                            exception.printStackTrace();
                        }
                    }
                    catch (Exception exception) {
                        SafeMessageDialog.errorMessage("Obnonor Studio - Can't Open MCO Source", 
                        "The file \"" + classFilePath + "\" can't be opened. Use the \"Navigator\" or " +
                        "\"Package Explorer\" views to open the source file.");
                        System.out.println("opening file '" + classFilePath
                                + "' failed: " + exception.getMessage());
                    }

                }
            }
            // The dialog closes every time the action runs, including when no handler is selected,
            // when the source is missing, and after an error message.
            close();
        }

    }

    /**
     * Writes inline edits straight to the element. canModify allows only the handler property, and
     * getValue gives the editor the item's current handler.
     */
    private class HandlersCellModifier implements ICellModifier {
        public boolean canModify(Object element, String property) {
            return property.equals(PROPERTIES[HANDLER_INDEX]);
        }

        public Object getValue(Object element, String property) {
            Assert.isTrue(element instanceof EventHandlerItem);
            return ((EventHandlerItem) element).getHandler();
        }

        /**
         * JFace may pass the TableItem rather than the model object, so the item's data is
         * unwrapped first. Nothing is written when the new value equals the current handler.
         * Otherwise a blank value removes the attribute and announces ("", old), and any other
         * value sets it and announces (new, old). For example, typing "mco:a.b" where no attribute
         * existed announces ("mco:a.b", "").
         */
        public void modify(Object element, String property, Object value) {
            boolean valueMatched = false;
            if (element instanceof TableItem) {
                element = ((TableItem) element).getData();
            }

            if (!(element instanceof EventHandlerItem)) {
                return;
            }

            EventHandlerItem item = (EventHandlerItem) element;
            if (property.equals(PROPERTIES[HANDLER_INDEX])) {
                valueMatched = item.getHandler().equals(value);
                item.setHandler((String) value);
            }

            if (valueMatched == false) {
                String eventName = item.getEvent();
                ElementModel elementModel = eventModel.getElementModel();
                String originalHandler = elementModel.getAttribute(eventName);
                if (originalHandler == null)
                    originalHandler = "";

                // The item keeps the text exactly as typed, but a whitespace-only value is treated
                // as clearing the attribute.
                if (item.getHandler().trim().length() == 0) {
                    elementModel.removeAttribute(eventName);
                    elementModel.getDesigner().fireAttributeChanged(
                        elementModel, eventName, "", originalHandler);
                }
                else {
                    elementModel.setAttribute(eventName, item.getHandler());
                    elementModel.getDesigner().fireAttributeChanged(
                        elementModel, eventName, item.getHandler(),
                        originalHandler);
                }

                // Only the edited column of this row is relabelled.
                tableViewer.update(item, new String[] {property});
            }
        }

    }

    /**
     * Sorts rows by the label text of a single column, with null text treated as "". UP compares
     * the values as they are and any other direction swaps them, so "change" comes before "click"
     * under UP and after it under DOWN.
     */
    private class TableViewerComparator extends ViewerComparator {

        private int columnIndex;

        private int sortDirection;

        public TableViewerComparator(int columnIndex, int sortDirection) {
            this.columnIndex = columnIndex;
            this.sortDirection = sortDirection;
        }

        public int compare(Viewer viewer, Object element1, Object element2) {
            TableViewer tableViewer = (TableViewer) viewer;
            ITableLabelProvider labelProvider =
                (ITableLabelProvider) tableViewer.getLabelProvider();

            String column1 = labelProvider.getColumnText(element1, columnIndex);
            String column2 = labelProvider.getColumnText(element2, columnIndex);

            if (column1 == null)
                column1 = "";
            if (column2 == null)
                column2 = "";

            if (sortDirection == SWT.UP) {
                // The string comparison itself is the one ViewerComparator supplies through
                // getComparator.
                return getComparator().compare(column1, column2);
            }
            else {
                return getComparator().compare(column2, column1);
            }
        }

    }

    /**
     * Mutable pair of one event name and its handler text. In the shown code, the handler is
     * changed by the cell modifier and the Remove button, and the event name is only set when the
     * item is created.
     */
    private class EventHandlerItem {

        private String event;

        private String handler;

        public EventHandlerItem(String event, String handler) {
            this.event = event;
            this.handler = handler;
        }

        public String getEvent() {
            return event;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public String getHandler() {
            return handler;
        }

        public void setHandler(String handler) {
            this.handler = handler;
        }

    }


    /**
     * Holds no state of its own. It expects the viewer input to be a List of EventHandlerItem and
     * returns it as an array in list order.
     */
    private class EventHandlerContentProvider implements
        IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {
            List items = (List) inputElement;
            return (EventHandlerItem[]) items.toArray(new EventHandlerItem[items.size()]);

        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

    }

    /**
     * No column images. Column 0 shows the event and column 1 the handler, and any other index
     * throws IllegalArgumentException; the comparator only ever asks for these two indexes.
     */
    private class EventHandlerLabelProvider extends LabelProvider implements
        ITableLabelProvider {

        public Image getColumnImage(Object element, int column) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            EventHandlerItem item = (EventHandlerItem) element;

            switch (columnIndex) {
                case EVENT_INDEX:
                    return item.getEvent();
                case HANDLER_INDEX:
                    return item.getHandler();
                default:
                    throw new IllegalArgumentException(columnIndex + ": "
                            + element);
            }
        }

    }

    /**
     * Single-line text cell editor with a content-assist adapter attached. It is an inner class so
     * that a double-click in it can reach tableViewer and runEventWizard. The three flags remember
     * the last reported copy/cut, delete and select-all state, so an enablement change is fired
     * only when that state actually flips.
     */
    public class ContentAssistCellEditor extends CellEditor {

        protected Text text;

        private ModifyListener modifyListener;

        /**
         * All three flags start false, which matches the empty text createControl begins with.
         */
        private boolean isSelection = false;

        private boolean isDeleteable = false;

        private boolean isSelectable = false;
        
        private char[] autoActivationChars;
        
        private IControlContentAdapter autoAdapter;
        
        private IContentProposalProvider proposalProvider;

        private static final int defaultStyle = SWT.SINGLE;
        
        /**
         * Uses the default single-line style; the cell modifier and doSetValue both expect a
         * String value.
         */
        public ContentAssistCellEditor(Composite parent, char[] autoActivationChars, IControlContentAdapter autoCompleteAdapter,IContentProposalProvider proposalProvider) {
        	this(parent,defaultStyle,autoActivationChars,autoCompleteAdapter,proposalProvider);
        }
        /**
         * Creates a new content assist cell editor.
         * 
         * @param parent the parent control
         * @param style the style bits
         */
        public ContentAssistCellEditor(Composite parent, int style, char[] autoActivationChars, IControlContentAdapter autoCompleteAdapter,IContentProposalProvider proposalProvider) {
        	// Stored before create(parent), because create calls createControl, which reads these
        	// three fields to set up content assist.
        	this.autoActivationChars = autoActivationChars;
        	this.autoAdapter = autoCompleteAdapter;
        	this.proposalProvider = proposalProvider;
            setStyle(style);
            create(parent);
        }

        /**
         * Checks to see if the "deletable" state (can delete/ nothing to delete) has changed and if so fire an enablement changed notification.
         */
        private void checkDeleteable() {
            // Fires DELETE only when the answer of isDeleteEnabled changes, which avoids a
            // notification on every keystroke.
            boolean oldIsDeleteable = isDeleteable;
            isDeleteable = isDeleteEnabled();
            if (oldIsDeleteable != isDeleteable) {
                fireEnablementChanged(DELETE);
            }
        }

        /**
         * Checks to see if the "selectable" state (can select) has changed and if so fire an enablement changed notification.
         */
        private void checkSelectable() {
            boolean oldIsSelectable = isSelectable;
            isSelectable = isSelectAllEnabled();
            if (oldIsSelectable != isSelectable) {
                fireEnablementChanged(SELECT_ALL);
            }
        }

        /**
         * Checks to see if the selection state (selection / no selection) has changed and if so fire an enablement changed notification.
         */
        private void checkSelection() {
            boolean oldIsSelection = isSelection;
            // COPY and CUT share the same condition, a non-empty selection, so both are fired
            // together.
            isSelection = text.getSelectionCount() > 0;
            if (oldIsSelection != isSelection) {
                fireEnablementChanged(COPY);
                fireEnablementChanged(CUT);
            }
        }

        /* (non-Javadoc)
         * Method declared on CellEditor.
         */
        protected Control createControl(Composite parent) {
        	// The text fills the container through FillLayout. The content-assist adapter is given
        	// a null command id, so the default content-assist command is used, and true installs
        	// its field decoration.
        	Composite container = new Composite(parent, SWT.NO_FOCUS);
        	container.setLayout(new FillLayout());
            text = new Text(container, getStyle());
            new ContentAssistCommandAdapter(text,autoAdapter,proposalProvider,null,autoActivationChars,true);
      
            text.addSelectionListener(new SelectionAdapter() {
                public void widgetDefaultSelected(SelectionEvent e) {
                    handleDefaultSelection(e);
                }
            });
            text.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    // Runs on key press so that the base class's key handling, such as cancelling
                    // on Escape, happens at once; the three checks afterwards pick up any caret or
                    // selection change.
                    keyReleaseOccured(e);

					// as a result of processing the above call, clients may have
					// disposed this cell editor
					if ((getControl() == null) || getControl().isDisposed())
						return;
					checkSelection();
					checkDeleteable();
					checkSelectable();
                }
            });
            text.addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					// Stopping the Escape and Return traversals keeps them inside the cell instead
					// of letting them reach the dialog, which could otherwise close or press a
					// default button. Return is then applied through widgetDefaultSelected and
					// Escape through keyReleaseOccured.
					if (e.detail == SWT.TRAVERSE_ESCAPE
							|| e.detail == SWT.TRAVERSE_RETURN) {
						e.doit = false;
					}
				}
			});
            text.addMouseListener(new MouseAdapter(){
            	
            	// Unlike the button path, the wizard here is parented to the table's shell; the
            	// refresh runs first so the viewer shows the current items before the wizard reads
            	// the selection.
            	public void mouseDoubleClick(MouseEvent e) {
            		if (tableViewer != null) {
            			tableViewer.refresh();  
                		runEventWizard(tableViewer.getControl().getShell());
            		}
            	}
            	// A mouse drag or click can change the selection and caret without any key event,
            	// so the enablement state is checked again here.
            	public void mouseUp(MouseEvent e) {
            		checkSelection();
            		checkDeleteable();
            		checkSelectable();
            	}
            });
            text.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    ContentAssistCellEditor.this.focusLost();
                }
            });
            text.setFont(parent.getFont());
            text.setBackground(parent.getBackground());
            // The modify listener is added only after the empty text is set, so this initial
            // assignment does not count as an edit.
            text.setText("");
            text.addModifyListener(getModifyListener());

            return container;
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        protected Object doGetValue() {
            // This text is the value the cell modifier's modify receives when the editor applies
            // it.
            return text.getText();
        }

        /* (non-Javadoc)
         * Method declared on CellEditor.
         */
        protected void doSetFocus() {
            // Selecting everything first means typing replaces the old handler, and the checks
            // then report the enablement state that goes with the full selection.
            if (text != null) {
                text.selectAll();
                text.setFocus();
                checkSelection();
                checkDeleteable();
                checkSelectable();
            }
        }

        /* (non-Javadoc)
         * Method declared on CellEditor.
         */
        protected void doSetValue(Object value) {
            // The value must be a non-null String. The listener is detached around setText so that
            // loading a value, whether from getValue or the Remove button, does not look like a
            // user edit and fire valueChanged.
            Assert.isTrue(text != null && (value instanceof String));
            text.removeModifyListener(getModifyListener());
            text.setText((String) value);
            text.addModifyListener(getModifyListener());
        }

        /**
         * Processes a modify event that occurred in this text cell editor. This framework method performs validation and sets the error message accordingly, and then reports a change via
         * <code>fireEditorValueChanged</code>. Subclasses should overide this method if desired.
         * 
         * @param e the SWT modify event
         */
        protected void editOccured(ModifyEvent e) {
            // With no validator set, isCorrect returns true, and addCellEditors sets none on this
            // editor, so here the error-message branch is not reached and valueChanged reports a
            // valid value.
            String newValue = text.getText();
            if (newValue == null)
                newValue = "";//$NON-NLS-1$
            String oldValue = newValue;

            boolean oldValidState = isValueValid();
            boolean newValidState = isCorrect(newValue);

            if (newValue == null && newValidState) {
                Assert.isTrue(false, "Validator isn't limiting the cell editor's type range");//$NON-NLS-1$
            }

            if (!newValidState) {
                // try to insert the current value into the error message.
                setErrorMessage(MessageFormat.format(getErrorMessage(),
                        new Object[] {newValue}));
            }

            valueChanged(oldValidState, newValidState);
        }

        /* (non-Javadoc)
         * Method declared on CellEditor.
         */
        public LayoutData getLayoutData() {
            // Plain CellEditor layout data, used by the table editor to size this control in the
            // cell.
            return new LayoutData();
        }

        /**
         * Return the modify listener.
         */
        private ModifyListener getModifyListener() {
            // Created once and cached, so removeModifyListener in doSetValue removes the same
            // instance that createControl and doSetValue add.
            if (modifyListener == null) {
                modifyListener = new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        editOccured(e);
                    }
                };
            }
            return modifyListener;
        }

        /**
         * Handles a default selection (e.g. the Enter key was pressed) by applying the value and deactivating the editor.
         */
        protected void handleDefaultSelection(SelectionEvent event) {
            // same with enter-key handling code in keyReleaseOccured(e);
            fireApplyEditorValue();
            // Applying first lets the cell modifier store the text while the editor is still
            // active, and only then is the editor hidden.
            deactivate();
        }

        /* (non-Javadoc)
         * Method declared on CellEditor.
         */
        public boolean isCopyEnabled() {
            // Copy, cut, delete, paste, save-all and select-all each report false once the text
            // widget is disposed or not yet created.
            if (text == null || text.isDisposed())
                return false;
            return text.getSelectionCount() > 0;
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        public boolean isCutEnabled() {
            if (text == null || text.isDisposed())
                return false;
            return text.getSelectionCount() > 0;
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        public boolean isDeleteEnabled() {
            if (text == null || text.isDisposed())
                return false;
            // Delete is possible with a selection or with a character after the caret. For text
            // "ab" with no selection, a caret at 2 gives false and a caret at 1 gives true.
            return text.getSelectionCount() > 0 || text.getCaretPosition() < text.getCharCount();
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        public boolean isPasteEnabled() {
            if (text == null || text.isDisposed())
                return false;
            return true;
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        public boolean isSaveAllEnabled() {
            if (text == null || text.isDisposed())
                return false;
            return true;
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        public boolean isSelectAllEnabled() {
            if (text == null || text.isDisposed())
                return false;
            // Select-all is offered only when there is at least one character.
            return text.getCharCount() > 0;
        }

        /**
         * Processes a key release event that occurred in this cell editor. The RETURN key is ignored unless the text widget is
         * a multi-line text widget and CTRL is held, in which case <code>super.keyReleaseOccured</code> is called. All other
         * keys are passed to <code>super.keyReleaseOccured</code>.
         * 
         * @param keyEvent the key event
         */
        protected void keyReleaseOccured(KeyEvent keyEvent) {
            // With the default SINGLE style, Return always stops here, since a single-line text
            // applies through default selection instead. A multi-line style would pass Ctrl+Return
            // on to the base class, and all other keys go to the base class.
            if (keyEvent.character == '\r') { // Return key
                // Enter is handled in handleDefaultSelection.
                if (text != null && !text.isDisposed() && (text.getStyle() & SWT.MULTI) != 0) {
                    if ((keyEvent.stateMask & SWT.CTRL) != 0) {
                        super.keyReleaseOccured(keyEvent);
                    }
                }
                return;
            }
            super.keyReleaseOccured(keyEvent);
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        public void performCopy() {
            // Copy changes neither the text nor the selection, so no enablement check follows it.
            text.copy();
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        public void performCut() {
            // Cutting removes the selection and text, so all three states are checked again.
            text.cut();
            checkSelection();
            checkDeleteable();
            checkSelectable();
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        public void performDelete() {
            // Deletes the selection, or else the single character after the caret. For "abc" with
            // the caret at 1, range 1 to 2 is selected and replaced, leaving "ac"; at the end of
            // the text nothing happens.
            if (text.getSelectionCount() > 0) {
                // remove the contents of the current selection
                text.insert(""); //$NON-NLS-1$
            }
            else {
                // remove the next character
                int pos = text.getCaretPosition();
                if (pos < text.getCharCount()) {
                    text.setSelection(pos, pos + 1);
                    text.insert(""); //$NON-NLS-1$
                }
            }
            checkSelection();
            checkDeleteable();
            checkSelectable();
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        public void performPaste() {
            // A paste can change the text length and the caret, so all three states are checked
            // again.
            text.paste();
            checkSelection();
            checkDeleteable();
            checkSelectable();
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        public void performSelectAll() {
            // The select-all state is not checked again because selecting does not change the
            // character count it depends on.
            text.selectAll();
            checkSelection();
            checkDeleteable();
        }

        /*
         * (non-Javadoc) Method declared on CellEditor.
         */
        protected void focusLost() {
        	// the editor is neither applied nor deactivated when focus is lost
        }
    }
}
