/*
 * Lets the user build an XPath expression either by checking elements in a tree and attributes in
 * a table, or by typing it in a source viewer. Each checkbox change updates the shared
 * fCheckedNodes map, which the model's XPath helper turns back into expression text that is
 * written into the viewer's document. Every document change is validated by
 * ExpressionDocumentListener. Valid text is stored in the model and then evaluated piece by piece
 * to re-check the matching nodes, with fIsFromSelector keeping edits that came from the checkboxes
 * from looping back. The constructor strips non-UI children from the model's DOM element before
 * the tree ever shows it.
 */
package com.obnonor.designer.xpath.w3c;

import com.obnonor.designer.controls.TableLayoutComposite;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.ui.xml.XMLElementContentProvider;
import com.obnonor.designer.ui.xml.XMLNodeLabelProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.xpath.XPathConstants;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPathBuilderDialog is the dialog to build xpath expression
 * using w3c standard
 */
public class XPathBuilderDialog extends TitleAreaDialog
{

    /**
     * These column indexes are used both to create the attribute table's columns and to read the
     * value text of a checked attribute row.
     */
    private static final int NAME_COLUMN = 0;
    private static final int VALUE_COLUMN = 1;

    private TreeViewer fElementsViewer;

    private TableViewer fAttributesViewer;

    private SourceViewer fExpressionViewer;

    private XPathModel fXPathModel;

    /**
     * This is true only while updateXPathExpression writes the document, so the listener it
     * triggers skips re-syncing the checkboxes.
     */
    private boolean fIsFromSelector;

    /**
     * Holds the checked nodes from both viewers, keyed by DOM node identity. The value depends on
     * the path that added the node: the element's class, the attribute's value text, or the node
     * name when the map is rebuilt from the expression.
     */
    private Map<Node, Object> fCheckedNodes = new HashMap<Node, Object>();

    public XPathBuilderDialog(Shell shell, XPathModel xpathModel)
    {
        super(shell);
        fXPathModel = xpathModel;
        // Filtering changes the model's own element in place, so the removed children are gone
        // from that DOM, not just hidden in the dialog.
        if (fXPathModel.getElement() != null) filterNonUiElement(fXPathModel.getElement());
        Assert.isNotNull(xpathModel);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void create()
    {
        super.create();
        getShell().setText(XPathMessages.XPathBuilderDialog_shellText);
        setTitle(XPathMessages.XPathBuilderDialog_dialogTitle);
        setMessage(XPathMessages.XPathBuilderDialog_dialogMessage);
        setTitleImage(DesignerPluginImages.getImage("com.obnonor.designer.xpath_wizard.gif"));
        // This must run after super.create(), because only then do the viewer and the OK button
        // exist. Setting the text fires ExpressionDocumentListener, which validates the initial
        // expression and may enable OK and check the matching nodes.
        fExpressionViewer.getDocument().set(fXPathModel.getExpression());
    }

    protected Control createButtonBar(Composite parent)
    {
        Control control = super.createButtonBar(parent);
        // OK stays disabled until the document listener accepts a valid expression.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        return control;
    }

    protected Control createDialogArea(Composite parent)
    {
        Composite composite = (Composite) super.createDialogArea(parent);

        Composite leftComposite = new Composite(composite, SWT.NONE);
        // There are two equal columns: the element tree sits left and the attribute table right,
        // while the labels and the expression viewer span both.
        leftComposite.setLayout(new GridLayout(2, true));
        leftComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Label elementLabel = new Label(leftComposite, SWT.LEFT);
        GridData labelData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        elementLabel.setLayoutData(labelData);
        elementLabel.setText(XPathMessages.XPathBuilderDialog_selectElement);

        fElementsViewer = new TreeViewer(leftComposite, SWT.CHECK | SWT.BORDER);
        GridData elementsTreeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        elementsTreeData.heightHint = 200;
        fElementsViewer.getControl().setLayoutData(elementsTreeData);
        fElementsViewer.setLabelProvider(new XMLNodeLabelProvider(false));
        fElementsViewer.setContentProvider(new XMLElementContentProvider(true));
        fElementsViewer.addSelectionChangedListener(new ElementSelectionChanged());
        fElementsViewer.addDoubleClickListener(new ElementDoubleClickListener());
        // This listener catches checkbox clicks (detail CHECK). ElementSelectionChanged handles
        // plain selection and refills the attribute table.
        fElementsViewer.getTree().addSelectionListener(new ElementSelectionListener());

        TableLayoutComposite layoutComposite = new TableLayoutComposite(leftComposite, SWT.NULL);
        // Two columns of weight 50 split the table's width evenly between name and value.
        layoutComposite.addColumnData(new ColumnWeightData(50, true));
        layoutComposite.addColumnData(new ColumnWeightData(50, true));

        GridData attributeTableData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        attributeTableData.heightHint = 200;
        layoutComposite.setLayoutData(attributeTableData);
        fAttributesViewer = new TableViewer(layoutComposite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        fAttributesViewer.getTable().setHeaderVisible(true);
        fAttributesViewer.getTable().setLinesVisible(true);

        fAttributesViewer.setLabelProvider(new XMLNodeLabelProvider(false));
        fAttributesViewer.setContentProvider(new XMLElementContentProvider(false));
        fAttributesViewer.addDoubleClickListener(new AttributeDoubleClickListener());
        fAttributesViewer.getTable().addSelectionListener(new AttributeSelectionListener());

        TableColumn column1 = new TableColumn(fAttributesViewer.getTable(), SWT.NONE, NAME_COLUMN);
        column1.setResizable(true);
        column1.setText(XPathMessages.XPathBuilderDialog_columnName);

        TableColumn column2 = new TableColumn(fAttributesViewer.getTable(), SWT.NONE, VALUE_COLUMN);
        column2.setResizable(true);
        column2.setText(XPathMessages.XPathBuilderDialog_columnValue);

        Label expressionLabel = new Label(leftComposite, SWT.LEFT);
        GridData expressionLabelData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        expressionLabel.setText(XPathMessages.XPathBuilderDialog_labelXPath);

        fExpressionViewer = new SourceViewer(leftComposite, null, SWT.BORDER | SWT.V_SCROLL
                | SWT.H_SCROLL);
        // The viewer starts with an empty document; create() later sets the model's expression
        // into it.
        fExpressionViewer.setDocument(new Document(""));
        fExpressionViewer.configure(new XPathSourceViewerConfiguration(fXPathModel.getElement()));
        // The listener is attached after the empty document is installed, so only later changes,
        // including the one made in create(), are validated.
        fExpressionViewer.getDocument().addDocumentListener(new ExpressionDocumentListener());

        StyledText textViewer = fExpressionViewer.getTextWidget();
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // The viewer is sized to about 6 text lines high and 90 characters wide.
        gridData.heightHint = convertHeightInCharsToPixels(6);
        gridData.widthHint = convertWidthInCharsToPixels(90);
        textViewer.setLayoutData(gridData);


        if (fXPathModel.getElement() != null)
        {
            // A one-element array makes the model element itself the single root of the tree,
            // which is then expanded three levels deep.
            fElementsViewer.setInput(new Element[] {fXPathModel.getElement()});
            fElementsViewer.expandToLevel(3);
            fElementsViewer.getControl().setFocus();
        }
        return composite;
    }

    /**
     * filter out non-ui element
     *
     * @param modelElement modelElement
     */
    private void filterNonUiElement(Element modelElement)
    {
        NodeList list = modelElement.getChildNodes();
        // The index only advances when a node is kept. removeChild shifts later siblings down in
        // this live NodeList; for example, with children [text, button], removing text at i=0
        // leaves button at index 0, ready for the next pass.
        for (int i = 0; i < list.getLength(); )
        {
            Node node = list.item(i);
            // Every non-element child (text, comments and so on) is removed, along with elements
            // carrying any of these exact qualified names.
            if (node.getNodeType() != Node.ELEMENT_NODE ||
                    node.getNodeName().equals("defs") ||
                    node.getNodeName().equals("mco:mco") ||
                    node.getNodeName().equals("macro:macro") ||
                    node.getNodeName().equals("mco:declarations") ||
                    node.getNodeName().equals("data:documentDataSource") ||
                    node.getNodeName().equals("data:objectDataSource"))
            {
                modelElement.removeChild(node);
            }
            else
            {
                // Only rootPane children are filtered recursively; other kept elements keep all
                // their descendants.
                if (node.getNodeName().equals("rootPane"))
                    filterNonUiElement((Element)node);
                i++;
            }
        }
    }

    /**
     * cascade to synchronize with the model selection,
     */
    private void synchronizeSelectionViewer()
    {
        // Re-syncing is skipped when the text came from the checkboxes, which already match it, or
        // when there is no element to evaluate against.
        if (fIsFromSelector || fXPathModel.getElement() == null) return;
        // The map and every check mark are cleared first, so nodes dropped from the expression
        // lose their mark.
        fCheckedNodes.clear();
        uncheckTreeItems(fElementsViewer.getTree().getItems());
        uncheckTableItems();
        String expression = fXPathModel.getExpression();
        // Each line is split on "|" and each trimmed piece is evaluated on its own. For example,
        // "a | b\nc" gives three evaluations: a, b and c.
        String[] espressionLines = expression.split("\n");
        for (int i = 0; i < espressionLines.length; i++)
        {
            StringTokenizer stringTokenizer = new StringTokenizer(espressionLines[i], "|");
            while (stringTokenizer.hasMoreTokens())
            {

                String espression = stringTokenizer.nextToken().trim();
                Object result = fXPathModel.getXPathHelper().evaludateXPathExpression(espression, fXPathModel.getElement(), XPathConstants.NODE);
                // A piece that evaluates to null is skipped and leaves nothing checked.
                if (result == null)
                {
                    continue;
                }
                Node node = (Node)result;
                fCheckedNodes.put(node, node.getNodeName());
                if (node.getNodeType() == Node.ATTRIBUTE_NODE)
                {
                    ISelection currentSelection = fElementsViewer.getSelection();
                    // Attribute rows exist only for the element currently selected in the tree, so
                    // a row is checked here only when its owner is that selection. Otherwise the
                    // attribute stays in the map and ElementSelectionChanged checks it when its
                    // owner is selected.
                    if (currentSelection instanceof StructuredSelection && ((StructuredSelection)currentSelection).getFirstElement() == ((Attr)node).getOwnerElement())
                    {
                        TableItem[] items = fAttributesViewer.getTable().getItems();
                        for (TableItem item : items)
                        {
                            if (item.getData() == node) item.setChecked(true);
                        }
                    }
                }
                else
                {
                    // Elements are searched for by identity through the whole tree.
                    selectTreeItem(node, fElementsViewer.getTree().getItems());
                }
            }
        }
    }


    private void updateXPathExpression()
    {
        String expression = fXPathModel.getXPathHelper().buildXPathExpression(fCheckedNodes);
        // Setting the document notifies ExpressionDocumentListener at once. While the flag is set,
        // that listener still validates and stores the text but does not rebuild the checks from
        // it.
        fIsFromSelector = true;
        fExpressionViewer.getDocument().set(expression);
        fIsFromSelector = false;
    }

    /**
     * Walks every tree item depth-first, unchecking it and then recursing into its children.
     */
    private void uncheckTreeItems(TreeItem[] items)
    {
        for (int i = 0; i < items.length; i++)
        {
            TreeItem item = items[i];
            if (item.getChecked()) item.setChecked(false);
            uncheckTreeItems(items[i].getItems());
        }
    }

    private void uncheckTableItems()
    {
        for (TableItem item : fAttributesViewer.getTable().getItems())
        {
            if (item.getChecked()) item.setChecked(false);
        }
    }

    /**
     * Searches depth-first, comparing item data to the node by identity. On a match it checks that
     * item and stops scanning that sibling list without descending into the match.
     */
    private void selectTreeItem(Node selectedNode, TreeItem[] items)
    {
        for (int i = 0; i < items.length; i++)
        {
            if (items[i].getData() == selectedNode)
            {
                items[i].setChecked(true);
                break;
            }
            // A non-matching item's children are searched before the next sibling is tried.
            selectTreeItem(selectedNode, items[i].getItems());
        }
    }

    //----------------inner class and implementation of listener------------------------


    private class ElementSelectionListener extends SelectionAdapter
    {
        public void widgetSelected(SelectionEvent e)
        {
            TreeItem selectedItem = (TreeItem)e.item;
            Node selectedNode = (Node)selectedItem.getData();
            // Only checkbox toggles change the map; plain row selection is ignored here.
            if (e.detail == SWT.CHECK)
            {
                if (selectedItem.getChecked())
                {
                    fCheckedNodes.put(selectedNode, selectedNode.getClass());
                }
                else
                {
                    fCheckedNodes.remove(selectedNode);
                }
                updateXPathExpression();
            }
        }
    }

    private class AttributeSelectionListener extends SelectionAdapter
    {
        public void widgetSelected(SelectionEvent e)
        {
            if (e.detail == SWT.CHECK)
            {
                TableItem selectedItem = (TableItem)e.item;
                Attr selectedNode = (Attr)selectedItem.getData();
                if (selectedItem.getChecked())
                {
                    // The stored value is the text shown in the value column of the attribute row.
                    fCheckedNodes.put(selectedNode, selectedItem.getText(VALUE_COLUMN));
                }
                else
                {
                    fCheckedNodes.remove(selectedNode);
                }
                updateXPathExpression();
            }
        }
    }


    private class ElementSelectionChanged implements ISelectionChangedListener
    {
        public void selectionChanged(SelectionChangedEvent event)
        {
            ISelection selection = event.getSelection();
            // The first selected node refills the attribute table only if it is an Element. An
            // empty selection gives null, so the table keeps its previous rows.
            Node selectedNode = (Node)((StructuredSelection)selection).getFirstElement();
            if (selectedNode instanceof Element)
            {
                fAttributesViewer.setInput(selectedNode);
            }
            // Items in the table carry no check state of their own, so marks are restored from
            // fCheckedNodes on every selection change.
            for (TableItem item : fAttributesViewer.getTable().getItems())
            {
                Attr attribute = (Attr)item.getData();
                item.setChecked(fCheckedNodes.containsKey(attribute));
            }
        }
    }

    private class ElementDoubleClickListener implements IDoubleClickListener
    {
        public void doubleClick(DoubleClickEvent event)
        {
            TreeViewer viewer = (TreeViewer)event.getViewer();
            StructuredSelection selection = (StructuredSelection)event.getSelection();
            Node node = (Node)selection.getFirstElement();
            TreeItem treeItem = viewer.getTree().getSelection()[0];

            // A double-click toggles the first selected item's checkbox and updates the map and
            // expression exactly as a checkbox click would.
            treeItem.setChecked(!treeItem.getChecked());
            if (treeItem.getChecked())
            {
                fCheckedNodes.put(node, node.getClass());
            }
            else
            {
                fCheckedNodes.remove(node);
            }
            updateXPathExpression();

        }
    }

    private class AttributeDoubleClickListener implements IDoubleClickListener
    {
        public void doubleClick(DoubleClickEvent event)
        {
            TableViewer viewer = (TableViewer)event.getViewer();
            TableItem selectedItem = viewer.getTable().getSelection()[0];
            StructuredSelection selection = (StructuredSelection)viewer.getSelection();
            Node node = (Node)selection.getFirstElement();
            // This toggles the first selected attribute row the same way
            // AttributeSelectionListener handles a click on its checkbox.
            selectedItem.setChecked(!selectedItem.getChecked());
            if (selectedItem.getChecked())
            {
                fCheckedNodes.put(node, selectedItem.getText(VALUE_COLUMN));
            }
            else
            {
                fCheckedNodes.remove(node);
            }
            updateXPathExpression();
        }
    }

    private class ExpressionDocumentListener implements IDocumentListener
    {
        public void documentAboutToBeChanged(DocumentEvent event)
        {
        }

        public void documentChanged(DocumentEvent event)
        {
            // This runs for every change, including the text set in create() and in
            // updateXPathExpression.
            IDocument document = event.getDocument();
            String text = document.get();
            // The whole text is validated at once; a null result means it is valid.
            String errorMessage = fXPathModel.getXPathHelper().validateMultiXPathExpression(text);
            if (errorMessage == null)
            {
                setErrorMessage(null);
                fXPathModel.setErrorMessage(null);
                fXPathModel.setExpression(text);
                // The model's expression is set first, because synchronizeSelectionViewer reads
                // the expression back from the model.
                synchronizeSelectionViewer();
                getButton(IDialogConstants.OK_ID).setEnabled(true);
            }
            else
            {
                // For invalid text the model's expression is not updated, so it keeps the last
                // valid text while OK stays disabled.
                setErrorMessage(errorMessage);
                fXPathModel.setErrorMessage(errorMessage);
                getButton(IDialogConstants.OK_ID).setEnabled(false);

            }
        }
    }

}
