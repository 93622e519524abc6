package com.obnonor.accessibility.facet;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.plugin.common.facet.InstallPluginFacetDelegate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class InstallAccessibilityFacetDelegate extends InstallPluginFacetDelegate
{
	public InstallAccessibilityFacetDelegate() {
		// The plugin jar, name and location come from the shared preference store; the version
		// fields below are fixed here.
		pluginJarFileName = PluginPreferenceStore.getAccessibilityPluginJarFileName();
		pluginName = PluginPreferenceStore.getAccessibilityPluginName();
		pluginLocation = PluginPreferenceStore.getAccessibilityPluginLocation();
		major = "4";
		minor = "5";
		maintenanceRelease = "0";
	}

	public void updateProjectSettings(ObnonorProjectSettings settings) {
		settings.addAccessibilitySupport(true);
	}

	/**
	 * Enable UI Testing Packaging by default for apps with Accessibility
	 */
	public void postInstall(IProject project) {

		try {
			// Only projects carrying the Obnonor nature get UI test packaging switched on; others
			// are left unchanged.
			if (project.hasNature("com.obnonor.common.obnonorProject")) {
				ObnonorProject obnonorProject = ObnonorProject.create(project);
				if (!obnonorProject.getUiTest()) {
					obnonorProject.setUiTest(true);
				}
			}
		} catch (CoreException e) {
			// A failed nature lookup is printed and otherwise ignored, so installation carries on.
			e.printStackTrace();
		}

	}

}
