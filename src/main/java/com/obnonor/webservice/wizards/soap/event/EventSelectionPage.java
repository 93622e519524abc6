/*
 * Builds a wizard page where the user picks one event of the selected element and chooses between
 * an embedded request and a client-and-server service request. The constructor resolves a schema
 * parser for the element's namespace. createControl later uses that parser to fill a two-column
 * table with each event name the schema reports, paired with the element's current handler
 * attribute. Selecting a row stores the event name, and validatePage keeps the page incomplete
 * until an event is chosen; it runs on each selection change and whenever the page is shown.
 * Callers read the outcome through getEvent and isEmbedded.
 */
package com.obnonor.webservice.wizards.soap.event;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.controls.TableLayoutComposite;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Selection page of configure event wizard. This page is used to input event and service settings.
 */
public class EventSelectionPage extends WizardPage {

    public static final String PAGE_NAME = "EventSelectionPage";

    /**
     * Column positions shared by the TableColumn creation and the label provider. The columns are
     * inserted at these indices, so the values must stay 0 and 1 in creation order.
     */
    private static final int EVENT_INDEX = 0;

    private static final int HANDLER_INDEX = 1;

    private SchemaParser schemaParser;

    /**
     * Event name of the last selected row. It is null until the user selects one, and validatePage
     * treats that as an incomplete page.
     */
    private String event;

    private ElementModel selectedElement;

    /**
     * Starts true to match the embedded radio button, which is selected in code. SWT sends no
     * selection event for setSelection, so this default is what callers see unless the user clicks
     * a radio button.
     */
    private boolean isEmbedded = true;

    /**
     * Supplies table rows from the ArrayList given to setInput. Any other input type fails the
     * cast in getElements.
     */
    private class EventContentProvider implements IStructuredContentProvider {
        public Object[] getElements(Object input) {
            return ((ArrayList) input).toArray();
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    private class EventLabelProvider extends LabelProvider implements ITableLabelProvider {
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Maps the two defined column indexes to EventItem fields. Any other index throws, naming
         * both the index and the row.
         */
        public String getColumnText(Object element, int columnIndex) {
            EventItem item = (EventItem) element;
            switch (columnIndex) {
            case EVENT_INDEX:
                return item.getEvent();
            case HANDLER_INDEX:
                return item.getHandler();
            default:
                throw new IllegalArgumentException(columnIndex + ": " + element);
            }
        }
    }

    /**
     * One table row: an event name and the handler text currently stored in the element attribute
     * of that name, or an empty string if that attribute is unset.
     */
    private class EventItem {
        private String event;

        private String handler;

        public EventItem(String event, String handler) {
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
     * Resolves the schema parser eagerly so it is ready when createControl fills the event table.
     * The selected element must have a designer with a project and a namespace the schema
     * repository can parse.
     */
    public EventSelectionPage(ElementModel selectedElement) {
        super(PAGE_NAME);
        setTitle("Configure event and service");
        setMessage("Select an event you want to bind and the location of service");

        this.selectedElement = selectedElement;

        schemaParser = SchemaManager.getSchemaRepository(selectedElement.getDesigner().getProject())
                .getSchemaParser(selectedElement.getNamespaceUri());
    }

    /**
     * Stacks the event area, a separator and the service-type area top to bottom in a
     * single-column grid, then registers the composite as the page control.
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        createConfigureEventArea(composite);
        createSperator(composite);
        createServiceTypeArea(composite);

        setControl(composite);
    }

    private void createSperator(Composite parent) {
        Label vline = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData lGD = new GridData(GridData.FILL_HORIZONTAL);
        lGD.horizontalSpan = 2;
        lGD.heightHint = 20;
        vline.setLayoutData(lGD);
    }

    private void createConfigureEventArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 2;
        composite.setLayoutData(data);

        // title
        Label title = new Label(composite, SWT.LEFT);
        title.setText("Select an event you want to bind.");
        SWTUtil.setBold(title);
        GridData data2 = new GridData();
        data2.horizontalSpan = 2;
        title.setLayoutData(data2);

        // Left label of a two-column row. The right cell shows the component description built by
        // getComponentText.
        new Label(composite, SWT.LEFT).setText(EventMessages.ManageEventsDialog_component);
        new Label(composite, SWT.LEFT).setText(getComponentText());

        // table
        TableLayoutComposite tableLayoutComposite = new TableLayoutComposite(composite, SWT.NONE);

        // Splits the table width 35 to 65 between the event and handler columns. Only the event
        // column is resizable, which matches setResizable on each TableColumn below.
        tableLayoutComposite.addColumnData(new ColumnWeightData(35, true));
        tableLayoutComposite.addColumnData(new ColumnWeightData(65, false));

        final Table table = new Table(tableLayoutComposite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableColumn column = new TableColumn(table, SWT.NONE, EVENT_INDEX);
        column.setResizable(true);
        column.setText(EventMessages.ManageEventsDialog_event);

        column = new TableColumn(table, SWT.NONE, HANDLER_INDEX);
        column.setResizable(false);
        column.setText(EventMessages.ManageEventsDialog_handler);

        // Lets the table fill the remaining space with a preferred height of 280 pixels, spanning
        // both grid columns under the labels.
        data2 = new GridData(GridData.FILL_BOTH);
        data2.horizontalSpan = 2;
        data2.heightHint = 280;

        tableLayoutComposite.setLayoutData(data2);

        TableViewer eventTableViewer = new TableViewer(table);
        eventTableViewer.setContentProvider(new EventContentProvider());
        eventTableViewer.setLabelProvider(new EventLabelProvider());

        // Copies the event of the first selected row into the page field, then revalidates. An
        // empty selection leaves the earlier event in place, and validation still runs.
        eventTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
                    Object row = ((IStructuredSelection) selection).getFirstElement();
                    EventItem ei = (EventItem) row;
                    EventSelectionPage.this.event = ei.getEvent();
                }

                validatePage();
            }
        });

        // The table is filled after the viewer has its content and label providers, because
        // setInput calls them to build the rows.
        initializeEventTable(eventTableViewer);
    }

    private void createServiceTypeArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        data.widthHint = 350;
        composite.setLayoutData(data);
        // title
        Label title = new Label(composite, SWT.LEFT);
        title.setText("Select the location of the service request");
        SWTUtil.setBold(title);
        GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
        data2.horizontalSpan = 2;
        title.setLayoutData(data2);
        Button embeddedRadioButton = new Button(composite, SWT.RADIO);
        embeddedRadioButton.setText("Embedded Service Request(Client Only)");

        // SWT also notifies a radio button when it loses selection to its sibling, so the flag
        // follows getSelection(). The remote button needs no listener of its own, because choosing
        // it deselects this button and sets the flag to false.
        embeddedRadioButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (embeddedRadioButton.getSelection()) {
                    isEmbedded = true;
                } else {
                    isEmbedded = false;
                }
            }
        });
        embeddedRadioButton.setSelection(true);
        GridData data1 = new GridData(GridData.FILL_HORIZONTAL);
        data1.horizontalSpan = 2;
        embeddedRadioButton.setLayoutData(data1);
        // Wrapped description indented 18 pixels so it sits under the radio button's text rather
        // than its circle.
        Label label = new Label(composite, SWT.WRAP);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalSpan = 2;
        gd.horizontalIndent = 18;
        label.setLayoutData(gd);
        label
                .setText("An embedded service request is self contained on the client. This provides a simple mechanism for making the request without making server changes but does imply that the service request information is available on the client.");

        Button remoteRadioButton = new Button(composite, SWT.RADIO);
        remoteRadioButton.setText("Service Request(Client and Server)");
        GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
        data3.horizontalSpan = 2;
        remoteRadioButton.setLayoutData(data3);
        Label label2 = new Label(composite, SWT.WRAP);
        GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd2.horizontalSpan = 2;
        gd2.horizontalIndent = 18;
        label2.setLayoutData(gd2);
        label2
                .setText("A service request places only the stub on the client and retains most of the request information on the server.");
    }

    /**
     * A null or whitespace-only event counts as missing: the page shows an error and is marked
     * incomplete so the wizard cannot advance. Otherwise the error is cleared and the page
     * completes.
     */
    private void validatePage() {
        if (event == null || event.trim().length() == 0) {
            setErrorMessage("Please select an event.");
            setPageComplete(false);
        } else {
            setErrorMessage(null);
            setPageComplete(true);
        }
    }

    /**
     * Revalidates whenever the page becomes visible, so its first display already reports that no
     * event is selected.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            validatePage();
        }
    }

    public String getEvent() {
        return this.event;
    }
    
    public boolean isEmbedded() {
        return isEmbedded;
    }

    /**
     * Builds the component label from the local name (or "[Unknown]" when it is empty), an
     * optional "-id" suffix, and the text attribute in quotes, falling back to caption. For
     * example, local name button, id ok1 and text OK give button-ok1 ("OK"); with no id, text or
     * caption the result is just button.
     */
    private String getComponentText() {
        String retval = selectedElement.getLocalName();

        if (retval == null || retval.equals("")) {
            retval = "[Unknown]";
        }

        String compId = selectedElement.getAttribute("id");

        if (EventHelper.isNotEmpty(compId)) {
            retval += "-" + compId;
        }

        String compText = selectedElement.getAttribute("text");

        if (compText == null || compText.equals("")) {
            compText = selectedElement.getAttribute("caption");

            if (compText == null || compText.equals("")) {
                compText = "";
            }
        }

        if (!compText.equals("")) {
            retval += " (\"" + compText + "\")";
        }

        return retval;
    }

    /**
     * Lists the events the schema declares for the element's type. Each event is paired with the
     * element's current attribute value for that event name.
     */
    private void initializeEventTable(TableViewer eventTableViewer) {
        String type = selectedElement.getLocalName();

        // If the element's file namespace is not the Java plugin one and the duplicator reports
        // the type as a V1 plugin type, events are read for the panel type instead of the
        // element's own type.
        if (!ScreenDuplicator.isJavaPlugin(selectedElement.getFileElement().getNamespaceURI())) {
            if (ScreenDuplicator.isV1Plugin(schemaParser, type)) {
                type = "panel";
            }
        }

        Vector names = schemaParser.getEventNames(type);

        ArrayList data = new ArrayList();

        for (Iterator it = names.iterator(); it.hasNext();) {
            String name = (String) it.next();
            String value = selectedElement.getAttribute(name);

            // A missing attribute shows as empty handler text, so the label provider never returns
            // null for that column.
            if (value == null) {
                value = "";
            }

            EventItem ei = new EventItem(name, value);

            data.add(ei);
        }
        eventTableViewer.setInput(data);
    }
}
