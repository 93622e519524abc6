package com.obnonor.tests.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.validator.facet.InstallValidatorFacetDelagate;
import com.obnonor.tests.Workspace;


import org.eclipse.core.resources.IProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.Test;

/**
 * The Validator facet (Project Facets page) gives an Obnonor application validation support
 * and copies the platform's validator plugin into it; its delegate runs as the facet framework runs it.
 */
public class ValidatorFacetTest {

	@Test
	public void validatorFacetAddsValidationSupportAndThePluginJar() throws Exception {
		IProject project = Workspace.application("validatorfacet");
		try {
			// A new application must start without validation support.
			assertFalse(ObnonorProjectSettings.getInstance(project).hasValidationSupport());

			IProjectFacetVersion validator = ProjectFacetsManager.getProjectFacet("jst.obnonor.validator").getVersion("4.5");
			// The delegate runs directly, with no configuration and no progress monitor.
			new InstallValidatorFacetDelagate().execute(project, validator, null, null);
			ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
			assertTrue(settings.hasValidationSupport());
			assertTrue(settings.getPluginFolder().getFile("obnonor-validator.jar").exists());
		} finally {
			// Deleted with its contents even on failure, so the name can be used again.
			project.delete(true, true, null);
		}
	}
}
