/*
 * Wizard that asks for an MCO id and then inserts an mco element for the chosen JavaScript file
 * into the editor open on the designer. The page stores the id in the event model as the handler
 * id, and performFinish reads it from there along with the source path held in the model's object.
 */
package com.obnonor.arex.wizards.data.mco;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.Wizard;

public class ConfigAraxMCOWizard extends Wizard {

	private EventModel eventModel;
	
	private ConfigAraxMCOWizardPage configPage;
	
	public ConfigAraxMCOWizard(EventModel eventModel){
		this.eventModel = eventModel;
		setWindowTitle(EventMessages.ConfigJavaMCOWizard_title);
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
	}
	
	@Override
	public void addPages() {
		configPage = new ConfigAraxMCOWizardPage(eventModel);
		addPage(configPage);
	}

	@Override
	public boolean performFinish(){
		ObnonorXmlEditor editor = DesignerIDEHelper.getEditorForDesigner(eventModel.getElementModel().getDesigner());
		// If no editor is found, nothing is inserted, yet finish still returns true and the wizard
		// closes.
		if(editor != null){
			// The element id is the file name without its extension, e.g. src-js/lib/cart.js gives
			// cart.
			String id = new Path(eventModel.getObject().toString()).removeFileExtension().lastSegment();
			editor.getObnonorVisualEditor().createJavaScriptMcoElement(id,
				eventModel.getObject().toString(), eventModel.getHandlerID(), true);
		}
		return true;
	}
}
