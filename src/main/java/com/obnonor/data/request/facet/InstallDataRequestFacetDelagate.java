package com.obnonor.data.request.facet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.data.views.DataPageBookView;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.facet.InstallPluginFacetDelegate;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;

/**
 * Facet install delegate for the data request plugin. The version is fixed at 4.5.0 and the jar
 * name, plugin name and location come from preferences.
 */
public class InstallDataRequestFacetDelagate extends InstallPluginFacetDelegate {

	public InstallDataRequestFacetDelagate() {
		pluginJarFileName = PluginPreferenceStore.getDataRequestPluginJarFileName();
		pluginName = PluginPreferenceStore.getDataRequestPluginName();
		pluginLocation = PluginPreferenceStore.getDataRequestPluginLocation();
		major = "4";
		minor = "5";
		maintenanceRelease = "0";		
	}
	
	/**
	 * After install, an open Obnonor XML editor is re-announced to the Data view so the view
	 * rebuilds for the new facet.
	 */
	public void postInstall(IProject project) {
		//  if the obnonor xml editor is open, let the Data view
		//  react to the active editor again.
		if (DesignerIDEHelper.isObnonorXmlEditorOpen()) {
			// Runs later on the UI thread, so the view lookup happens on the UI thread.
			Display.getDefault().asyncExec(new Runnable() { public void run() {			
				DataPageBookView view = (DataPageBookView)DesignerIDEHelper.findView(DataPageBookView.ID_DATA_VIEW);
				// The Data view may not be open, and in that case nothing is refreshed.
				if (view != null) {
					view.partActivated(DesignerIDEHelper.getActiveObnonorXmlEditor2());
				}
			}});			
		}	
	}	
	
	public void updateProjectSettings(ObnonorProjectSettings settings) {
		settings.addDataRequestSupport(true);
	}
}
