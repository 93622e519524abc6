/*
 * Installs the web service facet into an Eclipse project. The constructor fills in the inherited
 * plugin name and the 4.5.0 version fields. updateProjectSettings turns on web service support in
 * the project settings. postInstall acts only on projects that have the Obnonor nature but not the
 * Java toolkit nature: it makes sure the data service folder exists and, when the platform file is
 * found on disk, copies the template web service XML out of that archive into the folder. After
 * that, whatever happened, an open Obnonor XML editor causes the data view to be re-activated so
 * it reflects the change.
 */
package com.obnonor.webservice.facet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.ZipHelper;
import com.obnonor.data.views.DataPageBookView;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.facet.InstallPluginFacetDelegate;
import com.obnonor.webservice.utils.PreferenceStore;

import java.io.File;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;

public class InstallWebServiceFacetDelagate extends InstallPluginFacetDelegate
{
	public InstallWebServiceFacetDelagate()
	{
		pluginName = PreferenceStore.getObnonorWebServicePluginName();
		major 	   = "4";
		minor 	   = "5";
		maintenanceRelease = "0";
	}

	public void postInstall(IProject project)
	{
		try
		{
			// Only plain Obnonor projects get the template; projects that also carry the Java
			// toolkit nature are skipped.
			if (project.hasNature("com.obnonor.common.obnonorProject") && 
					!project.hasNature("com.obnonor.common.JavaToolkitNature"))
			{
				ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
				
				// The copy below writes into this folder, so it is created first when missing,
				// with the force and local flags set.
				IFolder dataDir = project.getFolder(settings.getDataserviceDirectory());
				if (!dataDir.exists())
					dataDir.create(true, true, new NullProgressMonitor());
				
				/*	extracts the template webservice.xml to the data directory	*/
				String platformLocation = settings.getPlatformDirectory();
				if ((null != platformLocation) && !platformLocation.equals(""))
				{				
					String platformFile = PluginPreferenceStore.getPlatformFile(project, platformLocation);	
					if ( null != platformFile)
					{	
						/* The platform directory may be given with or without a trailing
						 * separator, so make sure it ends with one before appending the file name. */

						if (!platformLocation.endsWith("/") && !platformLocation.endsWith("\\"))
							platformLocation = platformLocation + File.separator;

						// For example, a platform directory of C:/platform with no trailing
						// separator becomes C:/platform plus File.separator before the platform
						// file name is appended.
						File nxaz = new File(platformLocation+platformFile);
						if (nxaz.exists())
						{
							String pathToPlugin = nxaz.getCanonicalPath();
							ZipHelper.copyFileFromZipedSource(dataDir,pathToPlugin,PluginPreferenceStore.getObnonorWebServiceXmlLocation(),new NullProgressMonitor());
						}
					}
				}
			}
		}
		catch (Exception e) 
		{
			// A failure in the nature checks, the folder creation or the copy is only printed, so
			// the view refresh below still runs.
			e.printStackTrace();		
		}
		if (DesignerIDEHelper.isObnonorXmlEditorOpen())
		{
			// asyncExec runs the view lookup on the UI thread, which widget access requires,
			// without blocking postInstall.
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					DataPageBookView view = (DataPageBookView) DesignerIDEHelper
							.findView(DataPageBookView.ID_DATA_VIEW);
					
					if (view != null)
						view.partActivated(DesignerIDEHelper.getActiveObnonorXmlEditor2());
				}
			});			
		}		
	}

	/**
	 * @see com.obnonor.plugin.common.facet.InstallPluginFacetDelegate#updateProjectSettings(com.obnonor.common.natures.ObnonorProjectSettings)
	 */
	public void updateProjectSettings(ObnonorProjectSettings settings)
	{
		settings.addWebServiceSupport(true);
	}
}
