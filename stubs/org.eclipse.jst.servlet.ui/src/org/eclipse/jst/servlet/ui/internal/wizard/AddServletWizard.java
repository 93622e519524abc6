// Stand-in for org.eclipse.jst.servlet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real WTP data models.
package org.eclipse.jst.servlet.ui.internal.wizard;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;

/**
 * New servlet wizard: the class page, the deployment descriptor page and the options page on a
 * servlet data model; finishing writes the class and its web.xml entries, then opens the class.
 */
public class AddServletWizard extends DataModelWizard implements INewWizard {

	public AddServletWizard() {
		this(null);
	}

	public AddServletWizard(IDataModel model) {
		super(model);
		setWindowTitle(IWebWizardConstants.ADD_SERVLET_WIZARD_WINDOW_TITLE);
	}

	protected IDataModelProvider getDefaultProvider() {
		return new NewServletClassDataModelProvider();
	}

	/** The project of the selected resource becomes the servlet's project. */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		Object first = selection == null ? null : selection.getFirstElement();
		IResource resource = first instanceof IResource ? (IResource) first
				: first instanceof IAdaptable ? ((IAdaptable) first).getAdapter(IResource.class) : null;
		if (resource != null)
			getDataModel().setStringProperty(NewServletClassDataModelProvider.COMPONENT_NAME, resource.getProject().getName());
	}

	protected void doAddPages() {
		addPage(new NewServletClassWizardPage(getDataModel(), "pageOne", IWebWizardConstants.NEW_JAVA_CLASS_DESTINATION_WIZARD_PAGE_DESC, //$NON-NLS-1$
				IWebWizardConstants.ADD_SERVLET_WIZARD_PAGE_TITLE, "jst.web")); //$NON-NLS-1$
		addPage(new AddServletWizardPage(getDataModel(), "pageTwo")); //$NON-NLS-1$
		addPage(new NewServletClassOptionsWizardPage(getDataModel(), "pageThree", //$NON-NLS-1$
				IWebWizardConstants.NEW_JAVA_CLASS_OPTIONS_WIZARD_PAGE_DESC, IWebWizardConstants.ADD_SERVLET_WIZARD_PAGE_TITLE));
	}

	/** Opens the new servlet class in its editor when a workbench window is there. */
	protected void postPerformFinish() throws InvocationTargetException {
		IDataModel dm = getDataModel();
		String pkg = dm.getStringProperty(NewServletClassDataModelProvider.JAVA_PACKAGE);
		IResource folder = ResourcesPlugin.getWorkspace().getRoot().findMember(dm.getStringProperty(NewServletClassDataModelProvider.SOURCE_FOLDER));
		IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
		if (folder instanceof IContainer && window != null) {
			IFile file = ((IContainer) folder).getFile(new Path(pkg.replace('.', '/')).append(dm.getStringProperty(NewServletClassDataModelProvider.CLASS_NAME) + ".java")); //$NON-NLS-1$
			try {
				if (file.exists())
					IDE.openEditor(window.getActivePage(), file, true);
			} catch (PartInitException e) {
				throw new InvocationTargetException(e);
			}
		}
	}
}
