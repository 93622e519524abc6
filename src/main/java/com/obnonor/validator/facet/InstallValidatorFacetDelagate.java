package com.obnonor.validator.facet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.facet.InstallPluginFacetDelegate;
import com.obnonor.validator.views.ValidatorPageBookView;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;

/**
 * This delegate class is used to install the Validator support into a 
 * Obnonor project.
 */
public class InstallValidatorFacetDelagate extends InstallPluginFacetDelegate {

	/**
	 * The fields set here are read by InstallPluginFacetDelegate when it installs the plugin jar
	 * into the project.
	 */
	public InstallValidatorFacetDelagate() {

		// Get values for current version from resources
		pluginJarFileName = PluginPreferenceStore.getValidatorPluginJarFileName();
		pluginName = PluginPreferenceStore.getValidatorPluginName();
		pluginLocation = PluginPreferenceStore.getValidatorPluginLocation();

		// Minimum required version of the Obnonor Designer
		major = "4";
		// Together these give a minimum designer version of 4.5.0.
		minor = "5";
		maintenanceRelease = "0";
	}
	public void postInstall(IProject project){
		// refresh the validator view for the active editor
		Display.getDefault().asyncExec(new Runnable() {
			public void run(){
				if(DesignerIDEHelper.isObnonorXmlEditorOpen()){
					// Only needed when a Obnonor XML editor is open. If the view has never been
					// opened, findView gives null and nothing is refreshed.
					ValidatorPageBookView view = (ValidatorPageBookView) DesignerIDEHelper.findView(ValidatorPageBookView.ID_VALIDATOR_VIEW);
					if(view!=null){
						view.partActivated(DesignerIDEHelper.getActiveObnonorXmlEditor2());
					}
				}
			}
		});
	}

	/**
	 * Enable validation support for Obnonor Projects
	 */
	public void updateProjectSettings(ObnonorProjectSettings settings) {
		settings.addValidationSupport(true);
	}
}
