/*
 * Installs the data facet through the shared plugin facet delegate, whose inherited fields the
 * constructor fills with the data plugin's jar name, plugin name, location and the 4.2.0 version
 * triple. After install it refreshes the data view if one is open, and updateProjectSettings turns
 * data binding support on.
 */
package com.obnonor.wtp.data.facet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.data.views.DataPageBookView;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.facet.InstallPluginFacetDelegate;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;

/**
 * Installs the Data (4.2) Facet
 */
public class InstallFacetDelagate extends InstallPluginFacetDelegate
{
  public InstallFacetDelagate()
  {
    pluginJarFileName = PluginPreferenceStore.getDataPluginJarFileName();
    pluginName = PluginPreferenceStore.getDataPluginName();
    pluginLocation = PluginPreferenceStore.getDataPluginLocation();
    
    // These are the major, minor and maintenance parts of 4.2.0, the same minimum that the install
    // configuration's validate checks.
    major = "4";
    minor = "2";
    maintenanceRelease = "0";
  }

  @Override
  public void postInstall(IProject project)
  {
    // The data view is refreshed only if a Obnonor XML editor is open; the lookup runs on the UI
    // thread via asyncExec.
    if (DesignerIDEHelper.isObnonorXmlEditorOpen()) {
      Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            DataPageBookView dv = (DataPageBookView) DesignerIDEHelper.findView(DataPageBookView.ID_DATA_VIEW);
            // The data view may not be open, so a null lookup simply skips the refresh.
            if (dv != null) {
              dv.partActivated(DesignerIDEHelper.getActiveObnonorXmlEditor2());
            }
          }
      });
    }
  }

  /**
   * The uninstall delegate passes false to this same setting.
   */
  @Override
  public void updateProjectSettings(ObnonorProjectSettings projectSettings)
  {
    projectSettings.addDataBindingSupport(true);
  }
}
