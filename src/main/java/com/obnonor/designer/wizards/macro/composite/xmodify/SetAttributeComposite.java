/*
 * Extends the xmodify action page with a name/value table whose rows are kept as prefixed
 * attribute child elements of the action element. Table edits, the add, remove, up and down
 * buttons, and the name column's chooser all end in updateMcoParameter. That method clears the
 * element's children, rebuilds one child per row in table order and fires a property change.
 * updateComposite does the reverse, reading those child elements into table rows. The name chooser
 * takes its tag from the last step of the XPath query.
 */
package com.obnonor.designer.wizards.macro.composite.xmodify;

import com.obnonor.designer.dialogs.AttributeChooserDialog;
import com.obnonor.designer.properties.ButtonCellEditor;
import com.obnonor.designer.wizards.macro.enums.XModifyTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;
import com.obnonor.designer.wizards.macro.table.NameValueTable;
import com.obnonor.designer.wizards.macro.table.NameValueTable.ButtonsHandler;
import com.obnonor.designer.wizards.macro.table.NameValueTable.TableNameValueHolder;
import com.obnonor.designer.wizards.macro.utils.MacroXmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * SetAttributeComposite display value table for support multiple attribute node.
 */
public class SetAttributeComposite extends MacroActionComposite {
    private static final String ATTRIBUTE_TABLE_TITLE = "Attributes";
    private static final String ATTRIBUTE = "attribute";
    /**
     * Created in the header hook, which runs during the superclass constructor.
     */
    private NameValueTable nameValueTable;

    public SetAttributeComposite(Composite parent, XModifyTypeEnum type) {
        super(parent, type);
    }

    protected void createHeaderCompositeHook(Composite parent) {

        // Spans both grid columns and grabs extra space in both directions, so the table fills the
        // space between the query row and the combo row.
        nameValueTable = new NameValueTable(parent, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        nameValueTable.setLayoutData(gd);

        nameValueTable.setTableLabel(ATTRIBUTE_TABLE_TITLE);

        // Name,value pair: the first column uses a ButtonCellEditor whose
        // dialog box opens an AttributeChooserDialog to select the name.
        // The second column uses a TextCellEditor to edit the value.
        TableViewer tableViewer = nameValueTable.getTableViewer();

        // Column 0 edits the attribute name through the chooser editor; column 1 edits the value
        // as plain text.
        tableViewer.setCellEditors(new CellEditor[] { new AttributeCellEditor(tableViewer),
                new TextCellEditor(tableViewer.getTable()) });
        // Each override calls super first, so the table input is already changed when the XML is
        // rebuilt from it.
        nameValueTable.setButtonsHandler(new ButtonsHandler(tableViewer) {

            public void handleTableEdited() {
                super.handleTableEdited();
                updateMcoParameter(tableViewer);
            }

            public void handleAddButtonClicked() {
                super.handleAddButtonClicked();
                updateMcoParameter(tableViewer);
            }

            public void handleDownButtonClicked() {
                super.handleDownButtonClicked();
                updateMcoParameter(tableViewer);
            }

            public void handleRemoveButtonClicked() {
                super.handleRemoveButtonClicked();
                updateMcoParameter(tableViewer);
            }

            public void handleUpButtonClicked() {
                super.handleUpButtonClicked();
                updateMcoParameter(tableViewer);
            }

        });
        // Starts with an empty list so the input is always a list that updateMcoParameter can
        // walk, even before a model is loaded.
        List<TableNameValueHolder> emptyList = new ArrayList<TableNameValueHolder>();

        nameValueTable.setInput(emptyList);
    }

    /**
     * update the xml model with the new values inside the tableviewer.
     * 
     * @param tableViewer
     */
    private void updateMcoParameter(TableViewer tableViewer) {
        // The table's input list is the single source of truth; the XML is rebuilt from it on
        // every change.
        List<TableNameValueHolder> input = (List<TableNameValueHolder>) tableViewer.getInput();

        // replace the child attribute elements with the table entries
        Element actionElement = model.getElement();

        // Existing children are cleared first so a rebuild never duplicates rows; example: rows
        // (a, 1) and (b, 2) yield two attribute elements with those name and value pairs, in that
        // order.
        MacroXmlUtils.removeChildren(actionElement);
        for (TableNameValueHolder tableNameValueHolder : input) {
            // The element name is the model's xmodify prefix followed by "attribute", the same
            // name updateComposite searches for.
            Element attributeElement = actionElement.getOwnerDocument().createElement(
                    model.getXModifyPrefix() + ATTRIBUTE);

            attributeElement.setAttribute("name", tableNameValueHolder.getName());
            attributeElement.setAttribute("value", tableNameValueHolder.getValue());
            actionElement.appendChild(attributeElement);
        }
        model.firePropertyChange();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obnonor.designer.wizards.macro.composite.xmodify.MacroActionComposite#updateComposite(com.obnonor.designer.wizards.macro.model.AbstractModel)
     */
    public void updateComposite(AbstractModel model1) {
        super.updateComposite(model1);
        // DOM getElementsByTagName matches descendants at any depth, in document order, so table
        // rows follow the order of the elements in the XML.
        NodeList parmsNodes = model.getElement().getElementsByTagName(model.getXModifyPrefix() + ATTRIBUTE);
        List<TableNameValueHolder> nvPairs = new ArrayList<TableNameValueHolder>();

        for (int i = 0; i < parmsNodes.getLength(); i++) {
            Element param = (Element) parmsNodes.item(i);
            String xmlParameterKeyName = param.getAttribute("name");
            String xmlParameterValueName = param.getAttribute("value");

            nvPairs.add(new TableNameValueHolder(xmlParameterKeyName, xmlParameterValueName));
        }

        // The new list replaces the old input, so earlier rows are dropped rather than merged.
        nameValueTable.getTableViewer().setInput(nvPairs);
        nameValueTable.getTableViewer().refresh();
    }

    /**
     * AttributeCellEditor is a button cell editor that enable use to get a dialog to manipulate the value of the name.
     */
    private class AttributeCellEditor extends ButtonCellEditor {

        private TableViewer tableViewer;

        /**
         * When an edit is applied, the typed name is stored on the selected row and the XML is
         * rebuilt.
         */
        public AttributeCellEditor(TableViewer tableViewer) {
            super(tableViewer.getTable());
            this.tableViewer = tableViewer;
            this.addListener(new ICellEditorListener() {

                public void editorValueChanged(boolean oldValidState, boolean newValidState) {
                }

                public void cancelEditor() {
                }

                public void applyEditorValue() {
                    // Uses the first selected row; this relies on a row being selected while the
                    // editor is active.
                    Object selectedObject = AttributeCellEditor.this.tableViewer.getTable().getSelection()[0]
                            .getData();

                    if (selectedObject instanceof TableNameValueHolder) {
                        // if the entry present ,we will update the name at the
                        // current position
                        List nameValuePairList = (List) AttributeCellEditor.this.tableViewer.getInput();

                        // indexOf finds the row by equals; if it is not in the input list (-1),
                        // nothing is changed.
                        int position = nameValuePairList.indexOf(selectedObject);

                        if (position != -1) {
                            TableNameValueHolder nameValuePair = (TableNameValueHolder) nameValuePairList.get(position);

                            if (nameValuePair != null) {
                                nameValuePair.setName(text.getText());
                                AttributeCellEditor.this.tableViewer.refresh();
                            }

                            updateMcoParameter(AttributeCellEditor.this.tableViewer);
                        }
                    }
                }
            });
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.obnonor.designer.properties.ButtonCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
         */
        protected Object openDialogBox(Control cellEditorWindow) {
            // The query's last path step decides which element's attributes the chooser offers.
            String xpathQuery = xpathQuerySourceViewer.getDocument().get();

            // no dialog for a union, or when the last step is an attribute
            // or ends with a predicate
            if (xpathQuery.contains(" | ")) {
                return null;
            }
            // Example: "/root/item" splits into "", "root" and "item", giving the context node
            // "item". "/root/@id" and "/root/item[1]" return without a dialog. A query with no
            // slash gives one segment, so the dialog opens with no tag.
            String[] segments = xpathQuery.split("/");
            String contextNode = null;

            if (segments.length > 1) {
                contextNode = segments[segments.length - 1];

                if (contextNode.startsWith("@")) {
                    return null;
                }
                if (contextNode.endsWith("]")) {
                    return null;
                }

            }
            AttributeChooserDialog dialog;

            Properties properties = new Properties();

            if (contextNode != null) {
                properties.put("tag", contextNode);
                // The selected row's current name (column 0) is passed so the dialog can start
                // from it.
                properties.put("name", tableViewer.getTable().getSelection()[0].getText(0));
            }

            dialog = new AttributeChooserDialog(cellEditorWindow.getShell(), properties);
            if (dialog.open() == Window.OK) {

                // The chosen name is read back from the same Properties object passed to the
                // dialog.
                return properties.getProperty("name");
            }
            return null;
        }

    }

}
