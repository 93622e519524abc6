package com.obnonor.designer.wizards.event.mco;

import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * wizard used to configure an MCO event handler.
 * 
 * 
 */
public class ConfigJavaMCOWizard extends Wizard implements IEventHandlerEmbeddedWizard {

	private EventModel eventModel;
	private ConfigJavaMCOSelectionWizardPage selectionPage;
	private ConfigJavaMCOMethodWizardPage methodPage;

	/**
	 * Constructor for Config Java MCO Wizard. It works on the java source of the handler in the event model.
	 * 
	 * @param eventModel
	 */
	public ConfigJavaMCOWizard(EventModel eventModel) {
		super();
		this.eventModel = eventModel;
		setWindowTitle(EventMessages.ConfigJavaMCOWizard_title);
		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
	}

	public boolean performFinish() {
		// create the method if we need to
		if (selectionPage.isCreateMethod()) {
			String[] imports = methodPage.getImportClasses();
			// With no imports from the method page, the ClientEvent and ClientSession imports are
			// added by default.
			if (imports == null || imports.length == 0) {
				imports = new String[] { new String("com.obnonor.client.ClientEvent"),
						new String("com.obnonor.client.ClientSession") };
			}
			String method = methodPage.getCreatedMethod("com.obnonor.client.mco.AbstractMco");
			IJavaProject javaProject = JavaCore.create(eventModel.getProject());
			try {
				IType mco = javaProject.findType(eventModel.getHandlerModel().getSource());
				// findType returns null when the source type cannot be found, and the method
				// and imports are then not created.
				if (mco != null) {
					mco.createMethod(method, null, true, null);

					// create the import classes which are used in the method template
					for (int j = 0; j < imports.length; j++) {
						mco.getCompilationUnit().createImport(imports[j], null, null);
					}
				}
			} catch (JavaModelException e) {
				e.printStackTrace();
			}
		}

		// update the attribute in the visual editor
		String attName = eventModel.getEvent();
		String oldValue = eventModel.getElementModel().getAttribute(attName);
		if (oldValue == null) {
			oldValue = "";
		}
		String newValue = eventModel.getHandlerText();
		if (newValue == null) {
			newValue = "";
		}
		// if the value is different, then update the value
		if (!oldValue.equals(newValue)) {
			eventModel.getElementModel().setAttribute(attName, newValue);			
			// send an attribute changed notification.
			eventModel.getElementModel().getDesigner().fireAttributeChanged(eventModel.getElementModel(), attName, newValue, oldValue);
		}
		return true;

	}

	public EventModel getEventModel() {
		return this.eventModel;
	}

	/**
	 * Provide the next page for this wizard.
	 */
	public IWizardPage getNextPage(IWizardPage page) {

		if (page instanceof ConfigJavaMCOSelectionWizardPage) {
			// The choices from the selection page are copied to the method page before it is
			// shown, so the next page always sees the latest mode and method.
			methodPage.setCreateMethod(selectionPage.isCreateMethod());
			methodPage.setConfigMethod(selectionPage.getMethod());
			methodPage.setConfigType(selectionPage.getConfigType());
		}

		return super.getNextPage(page);
	}

	public boolean canFinish() {
		// Finishing is blocked on the first page, so the method page must be visited before any
		// method is created.
		if (getContainer().getCurrentPage() instanceof ConfigJavaMCOSelectionWizardPage) {
			return false;
		}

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
