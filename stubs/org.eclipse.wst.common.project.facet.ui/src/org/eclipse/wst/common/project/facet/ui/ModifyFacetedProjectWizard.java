// Stand-in for org.eclipse.wst.common.project.facet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core.
package org.eclipse.wst.common.project.facet.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.project.facet.core.FacetedProjectFramework;
import org.eclipse.wst.common.project.facet.core.IActionDefinition;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.internal.FacetsSelectionPage;

/**
 * Changes the facets of a project (or, with no project, of a new one) through a working copy of
 * the facet core: the pages added by subclasses come first, then the facets page, then the pages
 * that the wizardPages extension point gives for each pending facet action (made with their
 * controls once the wizard's controls are). Finishing hands each page's state to its action config
 * and commits the working copy.
 */
public class ModifyFacetedProjectWizard extends Wizard {

	private static final String WIZARD_PAGES_POINT = "org.eclipse.wst.common.project.facet.ui.wizardPages"; //$NON-NLS-1$

	private final IFacetedProjectWorkingCopy workingCopy;
	private FacetsSelectionPage facetsSelectionPage;
	private final List<IFacetWizardPage> facetPages = new ArrayList<IFacetWizardPage>();
	private final List<IFacetedProject.Action> pagedActions = new ArrayList<IFacetedProject.Action>();
	private final List<Object> pagedConfigs = new ArrayList<Object>();
	private Composite pageContainer;

	public ModifyFacetedProjectWizard() {
		this(null);
	}

	/** fproj null: the wizard makes a new project. */
	public ModifyFacetedProjectWizard(IFacetedProject fproj) {
		this.workingCopy = fproj == null ? FacetedProjectFramework.createNewProject() : fproj.createWorkingCopy();
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons(true);
		setWindowTitle("Modify Faceted Project"); //$NON-NLS-1$
	}

	/** The project being changed; null while a new project is not made yet. */
	public IFacetedProject getFacetedProject() {
		return workingCopy.getFacetedProject();
	}

	public IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy() {
		return workingCopy;
	}

	public void addPages() {
		facetsSelectionPage = new FacetsSelectionPage(workingCopy);
		addPage(facetsSelectionPage);
	}

	/** Keeps the container, so a facet page gets its control as it comes, as the pages added up front do. */
	public void createPageControls(Composite pageContainer) {
		this.pageContainer = pageContainer;
		super.createPageControls(pageContainer);
	}

	/** The context the facet pages see. */
	protected IWizardContext getWizardContext() {
		return new IWizardContext() {
			public String getProjectName() {
				return workingCopy.getProjectName();
			}

			public Set<IProjectFacetVersion> getSelectedProjectFacets() {
				return workingCopy.getProjectFacets();
			}
		};
	}

	/** Keeps the facet pages in step with the pending actions, reusing a page while its action lasts. */
	private List<IFacetWizardPage> getFacetPages() {
		List<IFacetedProject.Action> actions = new ArrayList<IFacetedProject.Action>(workingCopy.getProjectFacetActions());
		List<Object> configs = new ArrayList<Object>();
		for (IFacetedProject.Action action : actions)
			configs.add(action.getConfig());
		if (!actions.equals(pagedActions) || !sameConfigs(configs)) {
			facetPages.clear();
			pagedActions.clear();
			pagedActions.addAll(actions);
			pagedConfigs.clear();
			pagedConfigs.addAll(configs);
			for (IFacetedProject.Action action : actions) {
				for (IFacetWizardPage page : createPages(action)) {
					page.setWizard(this);
					page.setWizardContext(getWizardContext());
					page.setConfig(action.getConfig());
					if (pageContainer != null) {
						page.createControl(pageContainer);
						page.getControl().setVisible(false);
						pageContainer.layout(true);
					}
					facetPages.add(page);
				}
			}
		}
		return facetPages;
	}

	private boolean sameConfigs(List<Object> configs) {
		if (configs.size() != pagedConfigs.size())
			return false;
		for (int i = 0; i < configs.size(); i++) {
			if (configs.get(i) != pagedConfigs.get(i))
				return false;
		}
		return true;
	}

	private List<IFacetWizardPage> createPages(IFacetedProject.Action action) {
		List<IFacetWizardPage> pages = new ArrayList<IFacetWizardPage>();
		IProjectFacetVersion fv = action.getProjectFacetVersion();
		Set<String> actionIds = new HashSet<String>();
		for (IActionDefinition definition : fv.getActionDefinitions(action.getType()))
			actionIds.add(definition.getId());
		for (IConfigurationElement wp : Platform.getExtensionRegistry().getConfigurationElementsFor(WIZARD_PAGES_POINT)) {
			boolean matches = actionIds.contains(wp.getAttribute("action")) //$NON-NLS-1$
					|| fv.getProjectFacet().getId().equals(wp.getAttribute("facet")) //$NON-NLS-1$
							&& (wp.getAttribute("version") == null || fv.getVersionString().equals(wp.getAttribute("version"))); //$NON-NLS-1$ //$NON-NLS-2$
			if (!matches)
				continue;
			for (IConfigurationElement page : wp.getChildren("page")) { //$NON-NLS-1$
				try {
					pages.add((IFacetWizardPage) page.createExecutableExtension("class")); //$NON-NLS-1$
				} catch (CoreException e) {
					Platform.getLog(ModifyFacetedProjectWizard.class).log(e.getStatus());
				}
			}
		}
		return pages;
	}

	/** The pages in order: the added pages, then the facet pages of the pending actions. */
	private List<IWizardPage> getOrderedPages() {
		List<IWizardPage> pages = new ArrayList<IWizardPage>();
		for (IWizardPage page : super.getPages())
			pages.add(page);
		pages.addAll(getFacetPages());
		return pages;
	}

	public IWizardPage[] getPages() {
		List<IWizardPage> pages = getOrderedPages();
		return pages.toArray(new IWizardPage[pages.size()]);
	}

	public int getPageCount() {
		return getOrderedPages().size();
	}

	public IWizardPage getPage(String name) {
		for (IWizardPage page : getOrderedPages()) {
			if (page.getName().equals(name))
				return page;
		}
		return null;
	}

	public IWizardPage getNextPage(IWizardPage page) {
		List<IWizardPage> pages = getOrderedPages();
		int index = pages.indexOf(page);
		return index < 0 || index + 1 >= pages.size() ? null : pages.get(index + 1);
	}

	public IWizardPage getPreviousPage(IWizardPage page) {
		List<IWizardPage> pages = getOrderedPages();
		int index = pages.indexOf(page);
		return index <= 0 ? null : pages.get(index - 1);
	}

	public boolean canFinish() {
		for (IWizardPage page : getOrderedPages()) {
			if (!page.isPageComplete())
				return false;
		}
		return true;
	}

	/** Runs the pending facet actions; false (after showing the error) when they fail. */
	public boolean performFinish() {
		for (IFacetWizardPage page : getFacetPages())
			page.transferStateToConfig();
		try {
			if (getContainer() != null) {
				getContainer().run(false, false, monitor -> {
					try {
						workingCopy.commitChanges(monitor);
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					}
				});
			} else {
				workingCopy.commitChanges(null);
			}
		} catch (CoreException | InvocationTargetException | InterruptedException e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			if (cause instanceof CoreException && getShell() != null)
				ErrorDialog.openError(getShell(), getWindowTitle(), cause.getMessage(), ((CoreException) cause).getStatus());
			Platform.getLog(ModifyFacetedProjectWizard.class).error(String.valueOf(cause.getMessage()), cause);
			return false;
		}
		return true;
	}

	public void dispose() {
		super.dispose();
		for (IFacetWizardPage page : facetPages)
			page.dispose();
		workingCopy.dispose();
	}
}
