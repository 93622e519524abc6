package com.obnonor.tests.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.wtp.data.facet.InstallFacetDelagate;
import com.obnonor.wtp.data.facet.UninstallFacetDelagate;
import com.obnonor.tests.Workspace;


import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.Test;

/**
 * The Data facet (Project Facets page) gives an Obnonor application data binding support, and
 * takes it away again; its install and uninstall delegates run as the facet framework runs them.
 */
public class DataFacetTest {

	@Test
	public void dataFacetAddsAndRemovesDataBindingSupport() throws Exception {
		// The finally deletes the project even when an assertion fails.
		IProject project = Workspace.application("datafacet");
		try {
			// The project starts without data binding support, so the effect of the install can be
			// seen.
			assertFalse(ObnonorProjectSettings.getInstance(project).hasDataBindingSupport());

			IProjectFacetVersion data = ProjectFacetsManager.getProjectFacet("jst.obnonor.data").getVersion("4.2");
			// Both delegates get null for config and monitor. Support is read back from the
			// project settings after each call.
			new InstallFacetDelagate().execute(project, data, null, null);
			assertTrue(ObnonorProjectSettings.getInstance(project).hasDataBindingSupport());
			new UninstallFacetDelagate().execute(project, data, null, null);
			assertFalse(ObnonorProjectSettings.getInstance(project).hasDataBindingSupport());
		} finally {
			project.delete(true, true, null);
		}
	}
}
