/*
 * Cell editor whose button opens an XPath builder dialog seeded with the cell's current value and
 * the element model it was given. The expression is taken back from the model when the dialog
 * returns OK; otherwise the starting text is returned unchanged.
 */
package com.obnonor.webservice.dialog;

import com.obnonor.designer.xpath.w3c.XPathBuilderDialog;
import com.obnonor.designer.xpath.w3c.XPathModel;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Extends DialogCellEditor
 */
public class XPathDialogCellEditor extends DialogCellEditor {

    /**
     * Null when built with the single-argument constructor, until setSelectedElement is called; it
     * is handed to each XPathModel.
     */
    private ElementModel selectedElement;
    
    public XPathDialogCellEditor(Composite parent) {
        super(parent);
    }
    
    public XPathDialogCellEditor(Composite parent,ElementModel module) {
        super(parent);
        this.selectedElement = module;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.DialogCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
     */
    protected Object openDialogBox(Control cellEditorWindow) {
        // A null cell value starts the builder with an empty expression.
        String expression = "";
        if(getValue() != null) {
            expression = getValue().toString();
        }
        
        XPathModel selectObject = new XPathModel(selectedElement,expression);
        XPathBuilderDialog dlg = new XPathBuilderDialog(cellEditorWindow.getShell(),selectObject);
        // The dialog edits selectObject in place, so the result is read from the model only on OK;
        // on cancel the original text comes back.
        if(dlg.open() == Dialog.OK) {
            expression = selectObject.getExpression();
        }
        return expression;
    }

    /**
     * @param selectedElement The selectedElement to set.
     */
    public void setSelectedElement(ElementModel selectedElement) {
        this.selectedElement = selectedElement;
    }

}
