package com.obnonor.wtp.wizards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.eclipse.jst.j2ee.web.project.facet.WebFacetUtils;
import org.eclipse.jst.servlet.ui.project.facet.WebProjectFirstPage;
import org.eclipse.wst.common.componentcore.datamodel.properties.IFacetProjectCreationDataModelProperties;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectTemplate;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * Web project first page that takes its default facets from a given facet template.
 */
public class ObnonorProjectFirstPage extends WebProjectFirstPage {
	private IFacetedProjectTemplate facetTemplate = null;

	public ObnonorProjectFirstPage(IFacetedProjectTemplate facetTemplate,
			IDataModel model, String pageName) {
		super(model, pageName);
		this.facetTemplate = facetTemplate;
	}

	// replaces the default wtp facets with the template's preset facets,
	// except for web 2.2
	protected Set<IProjectFacetVersion> getFacetConfiguration(
			IProjectFacetVersion primaryfv) {
		// Web 2.2 keeps the superclass facets as they are; any other version uses the template
		// preset.
		final Set<IProjectFacetVersion> orig = super
				.getFacetConfiguration(primaryfv);
		final Set<IProjectFacetVersion> mod = new HashSet<IProjectFacetVersion>();

		// if 2.2 then just copy the original set
		if (primaryfv == WebFacetUtils.WEB_22) {
			for (final IProjectFacetVersion fver : orig) {
				mod.add(fver);
			}

		} else {
			// if found anything else then replace the default based on label
			// make a set of the preset that was set in the drop down.
			final Set<IProjectFacetVersion> defPresetFacetSet = facetTemplate
					.getInitialPreset().getProjectFacets();

			// replace the default wtp facet with obnonor defaults
			for (final IProjectFacetVersion defPreset : defPresetFacetSet) {
				// Facets match by label, so the version from the superclass set is kept where it
				// exists.
				IProjectFacetVersion fver = containDefaultFacet(defPreset,
						orig);
				if (fver != null) {
					mod.add(fver);
				} else {
					// else just add what was put into the default properties,
					// maybe this kind of facet wasn't in wtp defaults.
					mod.add(defPreset);
				}
			}
		}
		// The returned set cannot be changed; callers must copy it to modify.
		return Collections.unmodifiableSet(mod);
	}

	/**
	 * Find a similar facet in the passed in set. check similarity by label.
	 * 
	 * @param facetVersion
	 * @param set
	 * @return
	 */
	private IProjectFacetVersion containDefaultFacet(
			IProjectFacetVersion facetVersion,
			Set<IProjectFacetVersion> set) {
		// Returns the first match, or null if no facet in the set has the same label.
		IProjectFacetVersion fv = null;
		for (final IProjectFacetVersion tmp : set) {
			if (facetVersion.getProjectFacet().getLabel().equals(
					tmp.getProjectFacet().getLabel())) {
				fv = tmp;
				break;
			}
		}

		return fv;
	}

	/**
	 * Fills the version drop-down with only versions above 2.2, so 2.2 is never offered.
	 */
	protected void updatePrimaryVersions() {
		final IFacetedProjectWorkingCopy workingCopy = (IFacetedProjectWorkingCopy) this.model
				.getProperty(IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY);
		final IProjectFacetVersion curPrimaryFV = workingCopy
				.getProjectFacetVersion(this.primaryProjectFacet);
		final SortedSet<IProjectFacetVersion> versions = workingCopy
				.getAvailableVersions(this.primaryProjectFacet);

		final List<String> dropDown = new ArrayList<String>();
		int curIndex = 0;
		int curFVIndex = -1;
		for (final IProjectFacetVersion fv : versions) {
			// Versions are parsed as doubles, so a string that is not a number throws
			// NumberFormatException.
			final double curVersion = Double
					.parseDouble(fv.getVersionString());
			if (curVersion > 2.2) {
				// The combo shows the parsed double, e.g. "2.5" stays "2.5" but "3" shows as "3.0"
				// and will not match "3".
				dropDown.add(String.valueOf(curVersion));
				if ((curFVIndex == -1)
						&& (dropDown.get(curIndex)
								.equals(curPrimaryFV.getVersionString())))
					curFVIndex = curIndex;
				++curIndex;
			}
		}

		this.primaryVersionCombo.clearSelection();
		this.primaryVersionCombo.setItems(dropDown
				.toArray(new String[0]));
		// curFVIndex stays -1 when the current version is not listed, and then nothing is
		// selected.
		this.primaryVersionCombo.select(curFVIndex);
	}

}
