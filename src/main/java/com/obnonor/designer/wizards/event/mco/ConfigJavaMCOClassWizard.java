/*
 * Drives a three-page wizard that attaches a Java MCO handler to an element event: a selection
 * page, a method page, and a summary page. When leaving the selection page, getNextPage passes the
 * selection choices on to the method page, and canFinish blocks finishing until the user has moved
 * past that first page. performFinish then optionally generates the handler method and its imports
 * in the handler's source type, adds an mco node with no properties, and updates the element's
 * event attribute.
 */
package com.obnonor.designer.wizards.event.mco;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;

import java.util.Hashtable;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ConfigJavaMCOClassWizard extends Wizard implements IEventHandlerEmbeddedWizard {

	private EventModel eventModel;

	private ConfigJavaMCOSelectionWizardPage selectionPage;
	private ConfigJavaMCOMethodWizardPage methodPage;

	public ConfigJavaMCOClassWizard(EventModel eventModel) {
		this.eventModel = eventModel;
		setWindowTitle(EventMessages.ConfigJavaMCOWizard_title);
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
	}

	/**
	 * The three steps run in order, and a JavaModelException in the first is only printed, so the
	 * mco node and the attribute update still happen.
	 */
	public boolean performFinish() {

		if (selectionPage.isCreateMethod()) {
			String[] imports = methodPage.getImportClasses();
			String method = methodPage.getCreatedMethod("com.obnonor.client.mco.AbstractMco");

			// Add java method into specific java class
			IJavaProject project = JavaCore.create(eventModel.getProject());
			try {
				IType type = project.findType(eventModel.getHandlerModel().getSource());
				// findType returns null when the source type cannot be found, and the method
				// and imports are then not created.
				if (type != null) {
					// A null sibling appends the method at the end of the type. The true force
					// flag makes JDT create it instead of failing when a method with the same
					// signature already exists. Each import is added to the type's compilation
					// unit.
					type.createMethod(method, null, true, null);
					for (int i = 0; i < imports.length; i++) {
						type.getCompilationUnit().createImport(imports[i], null, null);
					}
				}
			} catch (JavaModelException e) {
				e.printStackTrace();
			}
		}

		// Add <mco> node.
		ObnonorXmlEditor obnonorXmlEditor = DesignerIDEHelper.getEditorForDesigner(eventModel.getElementModel().getDesigner());
		// When no editor is found for the designer, no mco node is created, but the event
		// attribute is still updated below.
		if (obnonorXmlEditor != null)
			obnonorXmlEditor.getObnonorVisualEditor().createMcoElement(eventModel.getHandlerModel().getSource(),
					eventModel.getHandlerID(), new Hashtable<String, String>());

		// Null old and new values are both treated as "", so changing from a missing attribute to
		// an empty handler text counts as no change and fires no event. An attribute change
		// notifies the designer's listeners with both the new and the old value.
		String eventName = eventModel.getEvent();
		String oldValue = eventModel.getElementModel().getAttribute(eventName);
		if (oldValue == null)
			oldValue = "";
		String newValue = eventModel.getHandlerText();
		if (newValue == null)
			newValue = "";
		if (!oldValue.equals(newValue)) {
			eventModel.getElementModel().setAttribute(eventName, newValue);
			eventModel.getElementModel().getDesigner().fireAttributeChanged(eventModel.getElementModel(), eventName, newValue, oldValue);
		}
		return true;
	}

	@Override
	public EventModel getEventModel() {
		return eventModel;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Runs only when moving on from the selection page, so the method page always reflects the
		// latest create/config choices before it is shown.
		if (page instanceof ConfigJavaMCOSelectionWizardPage) {
			methodPage.setCreateMethod(selectionPage.isCreateMethod());
			methodPage.setConfigMethod(selectionPage.getMethod());
			methodPage.setConfigType(selectionPage.getConfigType());
		}
		return super.getNextPage(page);
	}

	public boolean canFinish() {
		if (getContainer().getCurrentPage() instanceof ConfigJavaMCOSelectionWizardPage)
			return false;
		return super.canFinish();
	}

	public void addPages() {
		selectionPage = new ConfigJavaMCOSelectionWizardPage(eventModel);
		methodPage = new ConfigJavaMCOMethodWizardPage(eventModel);
		addPage(selectionPage);
		addPage(methodPage);
		addPage(new EventHandlerSummaryWizardPage(eventModel));
	}
}
