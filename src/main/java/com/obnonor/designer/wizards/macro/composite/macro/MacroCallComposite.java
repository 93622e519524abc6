/*
 * Edits a macro-call macro: a text for the called macro's name and an ordered table of parameter
 * values, both mirrored into the model's XML document. updateComposite loads the widgets from the
 * document, and every edit writes back at once and fires a property change on the model. Because
 * MacroComposite's constructor calls initComposite, the widgets are built before this
 * constructor's body runs, and model stays null until setModel or updateComposite assigns it.
 * validate rejects an empty name before deferring to MacroComposite.validate, which clears the
 * model's error flag.
 */
package com.obnonor.designer.wizards.macro.composite.macro;

import com.obnonor.designer.wizards.macro.enums.MacroTypeEnum;
import com.obnonor.designer.wizards.macro.model.AbstractModel;
import com.obnonor.designer.wizards.macro.model.MacroModel;
import com.obnonor.designer.wizards.macro.table.NameTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementation for composite of edit macro call.
 * 
 */
public class MacroCallComposite extends MacroComposite {

    private static final String PARAMETER_TABLE_HEADER = "Parameter Values";

    private static final String MACRO_PARAMETER_LABEL = "Macro Parameter";

    private static final String MACRO_NAME_LABEL = "Macro Name";

    private static final String MACRO_NAME_EMPTY_ERROR = "Please enter the Macro Call Name";

    private Text macroCallNameText;

    /** macro parameter table */
    private TableViewer macroParameterTableViewer;

    /**
     * Constructor method.
     * <p>
     * 
     * @param parent
     *            Parent container.
     */
    public MacroCallComposite(Composite parent, MacroTypeEnum type) {
        super(parent, type);
    }

    /**
     * the implementation of this method will create normal control for macro
     * call.For paramater control.
     * 
     * @see com.obnonor.designer.wizards.macro.composite.macro.MacroComposite#initComposite(org.eclipse.swt.widgets.Composite)
     */
    protected void initComposite(Composite parent) {
        // create the basic layout
        parent.setLayout(new GridLayout());
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // macro name label
        Label macroCallNameLabel = new Label(parent, SWT.NONE);
        macroCallNameLabel.setLayoutData(new GridData(GridData.FILL,
                SWT.TOP, true, false));
        macroCallNameLabel.setFont(JFaceResources.getFontRegistry().getBold(
                JFaceResources.DEFAULT_FONT));
        macroCallNameLabel.setText(MACRO_NAME_LABEL);
        // macro name text
        macroCallNameText = new Text(parent, SWT.BORDER);
        macroCallNameText.setLayoutData(new GridData(GridData.FILL,
                SWT.TOP, true, false));
        // Each change writes the text as the "name" attribute of the first element below the
        // document element; the null check covers changes made before a model is assigned, and
        // other macro types are ignored.
        macroCallNameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String macroCallName = macroCallNameText.getText();
                if (model != null
                        && model.getMacroType() == MacroTypeEnum.MACRO_MACROCALL) {
                    ((Element) model.getDocument().getDocumentElement()
                            .getElementsByTagName("*").item(0)).setAttribute(
                            "name", macroCallName);
                    model.firePropertyChange();
                }
            }
        });
        NameTable macroParameterTable = new NameTable(parent,
                SWT.RIGHT);
        macroParameterTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        macroParameterTable.setText(MACRO_PARAMETER_LABEL);
        macroParameterTable.setColumnHeader(PARAMETER_TABLE_HEADER);
        macroParameterTableViewer = macroParameterTable.getTableViewer();
        macroParameterTable
                .setButtonsHandler(new NameTable.ButtonsHandler(
                        macroParameterTableViewer) {

                    /**
                     * @see com.obnonor.designer.wizards.macro.table.NameTable.ButtonsHandler#handleAddButtonClicked(java.lang.Object)
                     */
                    public void handleAddButtonClicked(Object userData) {
                        // The incoming userData is replaced with a generated placeholder; in every
                        // handler the base action runs first, so the table input already reflects
                        // the change when the document is rebuilt.
                        super.handleAddButtonClicked(getDefaultAdd());
                        updateMacroParameter(tableViewer);
                    }

                    /**
                     * @see com.obnonor.designer.wizards.macro.table.NameTable.ButtonsHandler#handleDownButtonClicked()
                     */
                    public void handleDownButtonClicked() {
                        super.handleDownButtonClicked();
                        updateMacroParameter(tableViewer);

                    }

                    /**
                     * @see com.obnonor.designer.wizards.macro.table.NameTable.ButtonsHandler#handleRemoveButtonClicked()
                     */
                    public void handleRemoveButtonClicked() {
                        super.handleRemoveButtonClicked();
                        updateMacroParameter(tableViewer);

                    }

                    /**
                     * @see com.obnonor.designer.wizards.macro.table.NameTable.ButtonsHandler#handleUpButtonClicked()
                     */
                    public void handleUpButtonClicked() {
                        super.handleUpButtonClicked();
                        updateMacroParameter(tableViewer);

                    }

                    /**
                     * @see com.obnonor.designer.wizards.macro.table.NameTable.ButtonsHandler#handleTableEdited()
                     */
                    public void handleTableEdited() {
                        super.handleTableEdited();
                        updateMacroParameter(tableViewer);
                    }

                    /**
                     * Create a default parameter value which include the table
                     * index.</br>
                     * <p>
                     * 
                     * @return
                     */
                    @SuppressWarnings("unchecked")
                    private NameTable.TableValueHolder getDefaultAdd() {
                        // The placeholder uses the row count before the add, giving zero-based
                        // indexes: with two rows present the new row reads "{2}".
                        List elements = (List) tableViewer.getInput();
                        int size = elements.size();
                        return new NameTable.TableValueHolder(new StringBuilder("{")
                                .append(size).append("}").toString());
                    }

                    // Rebuilds the parameters of the first macro:macroCall element from scratch,
                    // removing its child elements and then appending one macro:parameter per table
                    // row in table order, so add, remove, up, down and edits all leave the
                    // document matching the table.
                    private void updateMacroParameter(TableViewer tableViewer) {
                        List parameters = (List) tableViewer.getInput();
                        Document doc = model.getDocument();
                        try {
                            XPath xpath = XPathFactory.newInstance().newXPath();
                            Element element = (Element) doc
                                    .getDocumentElement().getElementsByTagName(
                                            "macro:macroCall").item(0);
                            // The XPath "*" selects only element children, so text and comment
                            // nodes stay; if this lookup or removal throws, the error is printed
                            // and appending still runs.
                            NodeList paramList = (NodeList) xpath.evaluate("*",
                                    element, XPathConstants.NODESET);
                            for (int j = 0; j < paramList.getLength(); j++) {
                                element.removeChild(paramList.item(j));
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        for (Iterator iterator = parameters.iterator(); iterator
                                .hasNext();) {
                            NameTable.TableValueHolder value = (NameTable.TableValueHolder) iterator
                                    .next();
                            // The prefixed name is passed to createElement as a plain name, and
                            // the row's text goes into the "value" attribute, the first place
                            // updateComposite reads it back from.
                            Element paramElement = doc
                                    .createElement("macro:parameter");
                            paramElement.setAttribute("value", value.getName());
                            // The macroCall element is looked up again for each row; without one,
                            // item(0) is null and appendChild throws outside the try block above.
                            Element element = (Element) doc
                                    .getDocumentElement().getElementsByTagName(
                                            "macro:macroCall").item(0);
                            element.appendChild(paramElement);
                        }

                        model.firePropertyChange();

                    }

                });

    }

    /**
     * @see com.obnonor.designer.wizards.macro.composite.macro.MacroComposite#updateComposite(com.obnonor.designer.wizards.macro.model.AbstractModel)
     */
    public void updateComposite(AbstractModel model) {
        // There is no instanceof check here, unlike setModel, so a model of another type fails at
        // this cast with a ClassCastException.
        this.model = (MacroModel) model;
        Document modelDoc = this.model.getDocument();
        Element macroCallElement = modelDoc.getDocumentElement();
        // Parameters are gathered from every macro:parameter descendant of the document element in
        // document order, not only from those under the macroCall element.
        NodeList parameterNodes = macroCallElement.getElementsByTagName(
                "macro:parameter");
        List _input = new ArrayList();
        for (int i = 0; i < parameterNodes.getLength(); i++) {
            Element node = (Element) parameterNodes.item(i);
            String value = node.getAttribute("value");
            // The "value" attribute takes priority; when it is empty, which is also what DOM
            // returns for a missing attribute, the element's text content is used, so both forms
            // load.
            if (value == null || value.length() == 0) {
                value = node.getTextContent();
            }
            NameTable.TableValueHolder parameter = new NameTable.TableValueHolder(value);
            _input.add(parameter);
        }
        macroParameterTableViewer.setInput(_input);
        Element macroCallNode = (Element) macroCallElement
                .getElementsByTagName("macro:macroCall").item(0);
        // The name is refreshed only when a macroCall element exists; setText fires the modify
        // listener, which for MACRO_MACROCALL models writes the same name back to the first
        // element below the root and fires a property change.
        if (macroCallNode != null) {
            macroCallNameText.setText(macroCallNode.getAttribute("name"));
        }

    }

    /**
     * Validate the macro call.</br>
     * <p>
     * 
     * @see com.obnonor.designer.wizards.macro.composite.macro.MacroComposite#validate()
     */
    public boolean validate() {
        // An empty name sets the message and flags the model; when the name is present,
        // errorMessage keeps its last value and only the model flag is cleared by
        // MacroComposite.validate.
        if (macroCallNameText.getText().length() == 0) {
            errorMessage = MACRO_NAME_EMPTY_ERROR;
            model.setError(true);
            return false;
        }

        return super.validate();
    }

}
