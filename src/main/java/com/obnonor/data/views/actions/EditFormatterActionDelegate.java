/*
 * Opens the edit-formatter wizard for the clicked item's element, passing the local name of the
 * element's file element as the formatter type. After an OK finish the active editor's property
 * sheet is refreshed if it exists and has a current tab; a cancel leaves it unchanged.
 */
package com.obnonor.data.views.actions;

import com.obnonor.data.wizards.formatter.EditFormatterWizard;
import com.obnonor.data.wizards.formatter.FormatterWizardDialog;
import com.obnonor.designer.properties.NxTabbedPropertySheetPage;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Control the behavior of the "Edit Formatter" action in tree view Data View.
 * 
 */
public class EditFormatterActionDelegate extends NxTreeViewBaseActionDelegate {

    protected void execute(AbstractNxTreeViewObject treeViewObject) {
    	ElementModel selectedElement =  treeViewObject.getElement();
    	// The type is read from the underlying file element's local name, so a formatter element
    	// and a formatter chain element each reach the wizard with their own tag name.
    	String type = selectedElement.getFileElement().getLocalName();
    	EditFormatterWizard wiz = new EditFormatterWizard(selectedElement, type);
        FormatterWizardDialog dialog = new FormatterWizardDialog(Display.getCurrent()
                .getActiveShell(), wiz);
        // open() blocks until the dialog closes; only the OK result triggers the refresh.
        if(((WizardDialog) dialog).open() == WizardDialog.OK){
            NxTabbedPropertySheetPage propertySheet = DesignerIDEHelper.getActiveObnonorXmlEditor2().getPropertyPage();
            if(propertySheet != null){
            	// Both a null page and a page without a current tab skip the refresh.
            	if(propertySheet.getCurrentTab() != null){
            		propertySheet.refresh();
            	}
            }
        }

    }

}
