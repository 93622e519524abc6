/*
 * Runs the same create-formatter wizard as the plain formatter action, but with its default
 * selection type preset to "formatterChain". After an OK finish, the active editor's property
 * sheet is refreshed when it exists and has a current tab; a cancel changes nothing on the sheet.
 */
package com.obnonor.data.views.actions;

import com.obnonor.data.wizards.formatter.CreateFormatterWizard;
import com.obnonor.data.wizards.formatter.FormatterWizardDialog;
import com.obnonor.designer.properties.NxTabbedPropertySheetPage;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Control the behavior of the "Create Formatter Chain" action in tree view Data
 * View.
 * 
 */
public class CreateFormatterChainActionDelegate extends NxTreeViewBaseActionDelegate {

    protected void execute(AbstractNxTreeViewObject treeViewObject) {
        CreateFormatterWizard wiz = new CreateFormatterWizard(treeViewObject.getDesigner()
                .getRootElement());
        // This preset is the only step that differs from the create-formatter action; it must be
        // set before the dialog opens so the wizard pages start from it.
        wiz.setDefaultSelectionType("formatterChain");
        FormatterWizardDialog dialog = new FormatterWizardDialog(Display.getCurrent()
                .getActiveShell(), wiz);
        // open() blocks until the dialog closes, so the refresh below runs after the wizard has
        // finished.
        if(((WizardDialog) dialog).open() == WizardDialog.OK){
            NxTabbedPropertySheetPage propertySheet = DesignerIDEHelper.getActiveObnonorXmlEditor2().getPropertyPage();
            // Both a null page and a page without a current tab skip the refresh.
            if(propertySheet != null){
            	if(propertySheet.getCurrentNxTab() != null){
            		propertySheet.refresh();
            	}
            }
        }
        
    }

}
