package com.obnonor.wtp.wizards;

import com.obnonor.common.wizards.projects.ObnonorApplicationSummaryPage;
import com.obnonor.wtp.wizards.project.ObnonorApplicationBundle;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.ui.ModifyFacetedProjectWizard;

/**
 * Facet wizard driven by a template id; after its last page it goes to the parent wizard's summary
 * page.
 */
public class NxFacetWizard extends ModifyFacetedProjectWizard {

	/**
	 * Creates the wizard for the given project and template id.
	 * 
	 * @param fproj
	 * @param templateId
	 */
	public NxFacetWizard(IFacetedProject fproj, String templateId) {

		super(fproj);

		this.template = templateId;
	}
	
    /**
     * Must be set before getNextPage reaches the end of this wizard's pages, since that code uses
     * it.
     */
    public void setParentWizard(IWizard wizard) {
		this.parentWizard = wizard;
    }
	
    public IWizard getParentWizard() {
    	return this.parentWizard;
    }

	/**
	 * Id of the facet project template used by this wizard.
	 */
	private String template;
	
	/**
	 * Wizard that holds the summary page.
	 */
	protected IWizard parentWizard;

	/**
	 * Marks the template's fixed facets as fixed in addition to the ones
	 * already fixed in the project.
	 */
	@Override
	public void addPages() {
		// The fixed facets must be set before super.addPages so the pages are built with them.
		final Set<IProjectFacet> fixedFacetsInSuper = getFacetedProject()
				.getFixedProjectFacets();
		final Set<IProjectFacet> template2 = getTemplate().getFixedProjectFacets();
		final Set<IProjectFacet> fixed = new HashSet<IProjectFacet>();
		fixed.addAll(template2);
		fixed.addAll(fixedFacetsInSuper);
		getFacetedProjectWorkingCopy().setFixedProjectFacets(fixed);
		super.addPages();
	}

	/**
	 * Returns the facet project template for the saved template id.
	 */
	protected IFacetedProjectTemplate getTemplate() {
		return ProjectFacetsManager.getTemplate(this.template);
	}

	/**
	 * Adds the template's initial preset facets to the project's current
	 * facets.
	 */
	public void createPageControls(Composite pageContainer) {
		// Runs after the superclass controls exist, so the facet working copy is ready.
		super.createPageControls(pageContainer);
		// merge the preset facets with the facets already in the project
		final Set<IProjectFacetVersion> initPreset = getTemplate().getInitialPreset().getProjectFacets();
		final Set<IProjectFacetVersion> curInFacetSet = getFacetedProjectWorkingCopy()
				.getProjectFacets();
		final Set<IProjectFacetVersion> newSet = new HashSet<IProjectFacetVersion>();
		// The union keeps facets already in the project, at their versions, and adds the preset's
		// other facets.
		for (IProjectFacetVersion presetFacet : initPreset) {
			if (!getFacetedProjectWorkingCopy().hasProjectFacet(presetFacet.getProjectFacet()))
				newSet.add(presetFacet);
		}
		newSet.addAll(curInFacetSet);
		getFacetedProjectWorkingCopy().setProjectFacets(newSet);
	}

	public boolean canFinish() {
		return super.canFinish();
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		final IWizardPage nextPage = super.getNextPage(page);
		// No next page means this wizard's pages are done, so its changes are applied now.
		if ( nextPage == null ) {
			super.performFinish();
			// If nextPage is null then perform the finish.
			// This will set the summary page for the wizards
			final IWizardPage summaryPage = parentWizard.getPage("ObnonorApplicationSummaryPage");
			String projName = "";
			String projLoc = "";
			String projType = "";
			IProject project = getFacetedProjectWorkingCopy().getProject();
			// With no project, empty name and location are passed on.
			if (project != null) {
				projName = project.getName();
				projLoc = project.getLocation().toPortableString();
			}
			// An unknown template id leaves the project type empty.
			if ("obnonor.ajax.platform.only.template".equals(this.template)) {
				projType = ObnonorApplicationBundle.getString("ObnonorApplicationSelectionPage.type.ajaxPlatform");
			} else if ("obnonor.ajax.toolkit.only.template".equals(this.template)) {
				projType = ObnonorApplicationBundle.getString("ObnonorApplicationSelectionPage.type.ajaxToolkit");
			} else if ("obnonor.java.platform.only.template".equals(this.template)) {
				projType = ObnonorApplicationBundle.getString("ObnonorApplicationSelectionPage.type.javaPlatform");
			} else if ("obnonor.java.toolkit.only.template".equals(this.template)) {
				projType = ObnonorApplicationBundle.getString("ObnonorApplicationSelectionPage.type.javaToolkit");
			}
			((ObnonorApplicationSummaryPage)summaryPage).setResults(projName, projLoc, projType);
			return summaryPage;
		}
		return nextPage;
	}

}
