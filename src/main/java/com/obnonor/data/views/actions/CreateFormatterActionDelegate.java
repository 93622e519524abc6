/*
 * Runs the create-formatter wizard for the clicked item's designer and, only when the user
 * finishes with OK, refreshes the active editor's property sheet if it has a current tab. The
 * dialog blocks until closed, so the refresh happens after the wizard's work is done.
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
 * Control the behavior of the "Create Formatter" action in tree view Data View.
 * 
 */
public class CreateFormatterActionDelegate extends NxTreeViewBaseActionDelegate {

    protected void execute(AbstractNxTreeViewObject treeViewObject) {
        // Like the other create actions, the wizard is built on the designer's root element rather
        // than on the clicked item.
        CreateFormatterWizard wiz = new CreateFormatterWizard(treeViewObject.getDesigner()
                .getRootElement());
        FormatterWizardDialog dialog = new FormatterWizardDialog(Display.getCurrent()
                .getActiveShell(), wiz);
        // open() blocks until the dialog closes; a cancel returns a different code and skips the
        // refresh entirely.
        if(((WizardDialog) dialog).open() == WizardDialog.OK){
            // The property page may be null, and a page with no current tab is not refreshed
            // either; both checks must pass before refresh() is called.
            NxTabbedPropertySheetPage propertySheet = DesignerIDEHelper.getActiveObnonorXmlEditor2().getPropertyPage();
            if(propertySheet != null){
            	if(propertySheet.getCurrentNxTab() != null){
            		propertySheet.refresh();
            	}
            }
        }
    }

}
