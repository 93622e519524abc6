/*
 * Two-page layout wizard: the first page picks a layout, the second configures it, and both share
 * one LayoutProperty. Finish is refused on the first page; when finishing with a designer, the
 * first page applies the layout and the designer's selection is cleared.
 */
package com.obnonor.designer.wizards.layout;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class LayoutWizard extends Wizard {
    protected LayoutWizardPage layoutWizardPage;
    protected ConfigureLayoutWizardPage configureLayoutPage;
    protected ElementModel _elementModel = null;
    protected ObnonorXmlEditor obnonorXmlEditor = null;
    private Designer designer = null;

    public LayoutWizard(ObnonorXmlEditor obnonorXmlEditor) {
        setWindowTitle(LayoutWizardMessages.layout_wizard_title);
        this.obnonorXmlEditor = obnonorXmlEditor;
        if (obnonorXmlEditor != null) {
            // designer stays null without an editor, and performFinish then does nothing but
            // return true.
            designer = obnonorXmlEditor.getObnonorVisualEditor().getDesigner();
        }
    }

    public boolean performFinish() {
        if (designer != null) {
            layoutWizardPage.performFinish();
            // An empty vector clears the designer's selection after the layout is applied.
            designer.selectionChanged(new Vector<ElementModel>());
        }
        return true;
    }

    public void addPages() {
        layoutWizardPage = new LayoutWizardPage("layoutWizardPage", obnonorXmlEditor);
        addPage(layoutWizardPage);
        // One LayoutProperty is tied to both pages and is registered with LayoutWizardHelper as
        // well.
        LayoutProperty property = new LayoutProperty(layoutWizardPage);
        configureLayoutPage = new ConfigureLayoutWizardPage("configureLayoutPage", property);
        addPage(configureLayoutPage);
        layoutWizardPage.set_layoutProperty(property);
        property.setConfigureLayoutPage(configureLayoutPage);
    }

    public void dispose() {
        super.dispose();
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    public boolean canFinish() {
        // Refusing Finish on the first page makes the user reach the configure page before
        // finishing.
        if (this.getContainer().getCurrentPage() == layoutWizardPage) {
            return false;
        }
        return super.canFinish();
    }

}
