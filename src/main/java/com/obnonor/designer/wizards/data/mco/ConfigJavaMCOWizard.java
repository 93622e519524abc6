/*
 * Wraps a single ID page around a shared EventModel. The page stores the typed ID in that model,
 * and Finish reads it back. Finish looks up the editor for the model's designer and asks its
 * visual editor to create an mco element from the model's object text, the handler ID and an empty
 * attribute table.
 */
package com.obnonor.designer.wizards.data.mco;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventModel;

import java.util.Hashtable;

import org.eclipse.jface.wizard.Wizard;

/**
 *
 * Wizard for configuring java MCO sources.
 * This wizard has a single page assigning the ID for the mco tag.
 *
 */
public class ConfigJavaMCOWizard extends Wizard {

    private EventModel eventModel;
    private ConfigJavaMCOWizardPage configPage;

    public ConfigJavaMCOWizard(EventModel eventModel) {
        this.eventModel = eventModel;
        setWindowTitle("Managed Client Object");
        setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
    }

    public void addPages() {
        configPage = new ConfigJavaMCOWizardPage(eventModel);
        addPage(configPage);
    }

    public boolean performFinish() {
        // If no editor is found for the designer, nothing is created, yet Finish still returns
        // true and the wizard closes.
        ObnonorXmlEditor editor = DesignerIDEHelper.getEditorForDesigner(eventModel.getElementModel().getDesigner());
        if(editor != null) {
            editor.getObnonorVisualEditor().createMcoElement(eventModel.getObject().toString(), eventModel.getHandlerID(), new Hashtable());
        }

        return true;
    }
}
