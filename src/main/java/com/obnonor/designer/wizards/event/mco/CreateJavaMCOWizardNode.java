/*
 * Supplies the embedded MCO wizard for an event handler choice, creating and configuring it on the
 * first request and reusing it afterwards.
 */
package com.obnonor.designer.wizards.event.mco;

import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;
import com.obnonor.visualeditor.element.ScreenDuplicator;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

public class CreateJavaMCOWizardNode extends BasicHandlerWizardNode {

	@Override
	public IWizard getWizard() {

		// Built only once, so later calls return the same instance with the project selection,
		// event and component name taken on the first call.
		if (wizard == null) {
			StructuredSelection selection = new StructuredSelection(eventModel
					.getProject());
			wizard = new CreateJavaMCOWizard(true, eventModel);
			((CreateJavaMCOWizard) wizard).init(PlatformUI.getWorkbench(),
					selection);
			((CreateJavaMCOWizard) wizard).setOpenFileInEditor(false);
			((CreateJavaMCOWizard) wizard).setEventHandler(eventModel.getEvent());
			// The element's local name becomes the component name, except that an element outside
			// the Java plugin namespace that the schema parser reports as a V1 plugin is given the
			// name panel.
			String componentName = eventModel.getElementModel().getLocalName();
			if (!ScreenDuplicator.isJavaPlugin(eventModel.getElementModel()
					.getFileElement().getNamespaceURI())) {
				if (ScreenDuplicator.isV1Plugin(eventModel.getSchemaParser(),
						componentName))
					componentName = "panel";
			}
			((CreateJavaMCOWizard) wizard).setComponentName(componentName);

		}

		return wizard;
	}

}
