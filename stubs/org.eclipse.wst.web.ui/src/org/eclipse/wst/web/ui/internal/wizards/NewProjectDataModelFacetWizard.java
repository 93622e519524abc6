// Stand-in for org.eclipse.wst.web.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core and WTP data models.
package org.eclipse.wst.web.ui.internal.wizards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IPreset;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.ui.ModifyFacetedProjectWizard;

/**
 * New faceted project wizard driven by a project creation data model: the subclass's first page
 * (project name and primary facet), then the facets page and the facet pages. The data model gives
 * the project name and, from its facet map, the install config of each facet; the template gives
 * the fixed facets and the initial preset. Finishing creates the project through the facet core.
 */
public abstract class NewProjectDataModelFacetWizard extends ModifyFacetedProjectWizard implements INewWizard {

	private static final String FACET_PROJECT_NAME = "IFacetDataModelProperties.FACET_PROJECT_NAME"; //$NON-NLS-1$
	private static final String FACET_DM_MAP = "IFacetProjectCreationDataModelProperties.FACET_DM_MAP"; //$NON-NLS-1$
	private static final String FACETED_PROJECT_WORKING_COPY = "IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY"; //$NON-NLS-1$

	protected IDataModel model;

	public NewProjectDataModelFacetWizard() {
		this(null);
	}

	public NewProjectDataModelFacetWizard(IDataModel model) {
		super(null);
		this.model = model != null ? model : createDataModel();
		IFacetedProjectWorkingCopy fpjwc = getFacetedProjectWorkingCopy();
		if (this.model.isProperty(FACETED_PROJECT_WORKING_COPY))
			this.model.setProperty(FACETED_PROJECT_WORKING_COPY, fpjwc);
		fpjwc.setProjectName(this.model.getStringProperty(FACET_PROJECT_NAME));
		this.model.addListener(event -> {
			if (FACET_PROJECT_NAME.equals(event.getPropertyName()))
				getFacetedProjectWorkingCopy().setProjectName(this.model.getStringProperty(FACET_PROJECT_NAME));
		});
		fpjwc.addListener(event -> applyFacetConfigs(), IFacetedProjectEvent.Type.PROJECT_FACETS_CHANGED);
		setWindowTitle("New Faceted Project"); //$NON-NLS-1$
		setDefaultPageImageDescriptor(getDefaultPageImageDescriptor());
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	protected abstract IDataModel createDataModel();

	protected abstract IWizardPage createFirstPage();

	protected abstract IFacetedProjectTemplate getTemplate();

	protected abstract ImageDescriptor getDefaultPageImageDescriptor();

	/** The name of the project to make. */
	public String getProjectName() {
		return model.getStringProperty(FACET_PROJECT_NAME);
	}

	/** The perspective to show once the project is made; null keeps the current one. */
	protected String getFinalPerspectiveID() {
		return null;
	}

	/** First page, then the facets page; the template fixes its facets and selects its preset. */
	public void addPages() {
		addPage(createFirstPage());
		IFacetedProjectTemplate template = getTemplate();
		if (template != null)
			getFacetedProjectWorkingCopy().setFixedProjectFacets(template.getFixedProjectFacets());
		setRuntimeAndDefaultFacets(null);
		super.addPages();
	}

	/**
	 * Targets the runtime (none when null) and selects the template's initial preset, or the
	 * default configuration.
	 */
	protected void setRuntimeAndDefaultFacets(IRuntime runtime) {
		IFacetedProjectWorkingCopy fpjwc = getFacetedProjectWorkingCopy();
		fpjwc.setTargetedRuntimes(runtime == null ? Collections.<IRuntime> emptySet() : Collections.singleton(runtime));
		if (runtime != null)
			fpjwc.setPrimaryRuntime(runtime);
		IFacetedProjectTemplate template = getTemplate();
		IPreset preset = template != null ? template.getInitialPreset() : null;
		if (preset == null)
			preset = fpjwc.getDefaultConfiguration();
		if (preset != null)
			fpjwc.setSelectedPreset(preset.getId());
	}

	/** Hands the facet models of the data model's facet map to the pending actions as configs. */
	private void applyFacetConfigs() {
		Object map = model.isProperty(FACET_DM_MAP) ? model.getProperty(FACET_DM_MAP) : null;
		if (!(map instanceof Map))
			return;
		for (IFacetedProject.Action action : new ArrayList<IFacetedProject.Action>(getFacetedProjectWorkingCopy().getProjectFacetActions())) {
			Object config = ((Map<?, ?>) map).get(action.getProjectFacetVersion().getProjectFacet().getId());
			if (config != null && action.getConfig() != config)
				getFacetedProjectWorkingCopy().setProjectFacetActionConfig(action.getProjectFacetVersion().getProjectFacet(), config);
		}
	}

	/** Makes the project, then shows the final perspective. */
	public boolean performFinish() {
		applyFacetConfigs();
		if (!super.performFinish())
			return false;
		String perspective = getFinalPerspectiveID();
		IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
		if (perspective != null && window != null) {
			try {
				// Switches without asking here; the real wizard can first ask, as the workbench's
				// perspective switch preference says.
				PlatformUI.getWorkbench().showPerspective(perspective, window);
			} catch (WorkbenchException e) {
				Platform.getLog(NewProjectDataModelFacetWizard.class).log(e.getStatus());
			}
		}
		return true;
	}
}
