/*
 * Embeds the MCO class creation wizard in the event handler flow with three pages: a type page
 * fixed to extend AbstractMco in the project's client source folder, a page that defines the
 * handler method, and a shared summary page. On finish, the method text and imports from the
 * method page are pushed into the type page, which then creates the class. The new file is then
 * opened in an editor, and the event model's own file is reactivated.
 */
package com.obnonor.designer.wizards.event.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.EventWizardBundle;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;
import com.obnonor.designer.wizards.project.NewMCOWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class CreateJavaMCOWizard extends NewMCOWizard implements
		IEventHandlerEmbeddedWizard {

	protected final String OPEN_HANDLER_FILE = EventWizardBundle
			.getString("EventWizardCreateHandlerPage.TreeNodeFile");
	private EventModel eventModel = null;
	private CreateJavaMCODefinitionWizardPage mcoDefPage;
	private CreateJavaMCOMethodWizardPage mcoMethodDefinitionPage;
	private EventHandlerSummaryWizardPage commonSummaryPage;

	public CreateJavaMCOWizard(boolean mainWizard, EventModel eventModel) {
		super(mainWizard);
		this.eventModel = eventModel;
	}

	@Override
	public void addPages() {
		mcoDefPage = new CreateJavaMCODefinitionWizardPage(eventModel);
		mcoDefPage.setWizard(this);
		mcoDefPage.init(null);
		mcoDefPage.setSuperClass("com.obnonor.client.mco.AbstractMco", true);
		/* set the source folder to be the client source folder of the obnonor project */
		IJavaProject jproject = JavaCore.create(eventModel.getProject());
		if (jproject != null) {
			IPackageFragmentRoot froot = jproject
					.getPackageFragmentRoot(ObnonorProjectSettings.getInstance(
							eventModel.getProject()).getClientSource());
			mcoDefPage.setPackageFragmentRoot(froot, true);
		}
		addPage(mcoDefPage);

		mcoMethodDefinitionPage = new CreateJavaMCOMethodWizardPage(eventModel);
		addPage(mcoMethodDefinitionPage);

		commonSummaryPage = new EventHandlerSummaryWizardPage(eventModel);
		addPage(commonSummaryPage);

	}

	public boolean canFinish() {
		// Finishing is refused while the type definition page is showing, so the user must at
		// least move on to the method page before the class can be created.
		if (getContainer().getCurrentPage() instanceof CreateJavaMCODefinitionWizardPage) {
			return false;
		}
		return super.canFinish();
	}

	public EventModel getEventModel() {
		return eventModel;
	}

	public boolean performFinish() {

		String method = mcoMethodDefinitionPage.getCreatedMethod(mcoDefPage
				.getSuperClass());
		String[] imports = mcoMethodDefinitionPage.getImportClasses();

		// A null method leaves the type page's imports and methods as they were, so the class is
		// created without a generated handler method.
		if (method != null) {
			mcoDefPage.setClassImports(imports);
			mcoDefPage.setClassMethods(new String[] { method });
		}

		mcoDefPage.performFinish();

		IResource resource = mcoDefPage.getCreatedType().getResource();

		// Opening an editor needs an IFile, so any other kind of resource is skipped.
		if (resource != null && (resource instanceof IFile)) {
			openFileInEditor((IFile) resource);
		}

		return true;
	}

	public void openFileInEditor(IFile file) {
		try {
			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			// Opens the generated class without giving it focus, so that the activating call after
			// it leaves the event model's file in front.
			IDE.openEditor(page, file, false);
			// reactivate the editor
			IDE.openEditor(page, eventModel.getFile(), true);
		} catch (PartInitException e) {
		}
	}

}
