/*
 * Installs the toolkit facet on a project. execute marks the project as being created, scans the
 * wizard's selected facets for the data request and web service facets, reads the web folder from
 * the WTP settings, and passes all of it with the config's platform directory and syntax to
 * addObnonorSupport. addObnonorSupport writes the project settings, adds the Ajax or Dojo toolkit
 * nature and the info builder, then copies support files from the platform template into the web
 * folder. A failure in either method reaches the caller of execute as a CoreException.
 */
package com.obnonor.arex.facets;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.nexawebify.NexawebifyBundle;
import com.obnonor.common.nexawebify.NexawebifyUtils;
import com.obnonor.common.utils.BuilderHelper;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.ProductUtil;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.studio.log.LogFactory;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.IWizardContext;

/**
 * Handles the installation of the Arex toolkit facet.
 */
public class ArexToolkitFacetInstallDelegate implements IDelegate
{
    
    /**
     * Installs the Arex toolkit facet on the project.
     * 
     * @see org.eclipse.wst.common.project.facet.core.IDelegate#execute(org.eclipse.core.resources.IProject, org.eclipse.wst.common.project.facet.core.IProjectFacetVersion, java.lang.Object, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void execute( IProject project, IProjectFacetVersion fixedProjectFacet, Object config, 
                         IProgressMonitor progressMonitor ) throws CoreException
    {
        //mark the project as being created
        try
        {
            // This is a session property, so it is not persisted with the project. A failure to
            // set it is only printed, and installation goes on.
            QualifiedName qname = new QualifiedName("com.obnonor.common", "projectType");
            project.setSessionProperty(qname, "creating");
        }
        catch (CoreException ce)
        {
            ce.printStackTrace();
        }      
        
        //configure the project to have Ajax Toolkit enabled
        try
        {
            progressMonitor.subTask(NexawebifyBundle.ObnonorToolkitFacetInstallDelegate_installing_facet);
            
            // The config must be an ArexToolkitFacetInstallActionConfig; any other type throws
            // ClassCastException, which the catch below reports as a CoreException.
            IWizardContext context = ((ArexToolkitFacetInstallActionConfigFactory.ArexToolkitFacetInstallActionConfig)config).getContext();
            // Both flags stay false when the wizard context is null or no facets are selected.
            boolean hasDataRequest = false;
            boolean hasWebService = false;
            if (context != null)
            {
                Set set = context.getSelectedProjectFacets();
                if (set != null && set.size() > 0)
                {
                    Iterator i = set.iterator();
                    while (i.hasNext())
                    {
                        // The set is raw, so each element is cast. An element of another type
                        // throws ClassCastException, which the catch below reports.
                        IProjectFacetVersion currentVersion = (IProjectFacetVersion)i.next();
                        IProjectFacet facet = currentVersion.getProjectFacet();
                        if (facet.getId().equals("jst.obnonor.data.request"))
                        {
                             hasDataRequest = true;   
                        }
                        else if (facet.getId().equals("jst.obnonor.webservice"))
                        {
                            hasWebService = true;
                        }   
                    }   
                }
            }
            
            //get the Web folder name from the WTP project settings
            WebToolsProjectInfoParser parser = new WebToolsProjectInfoParser(project);
            String webFolderName = parser.getWebFolderName();
            
            // Any failure before this point skips all Obnonor setup, and install reports the
            // failure to the caller.
            addObnonorSupport(webFolderName, ((ArexToolkitFacetInstallActionConfigFactory.ArexToolkitFacetInstallActionConfig)config).getPlatformDirectory(), project, progressMonitor, hasDataRequest, hasWebService, ((ArexToolkitFacetInstallActionConfigFactory.ArexToolkitFacetInstallActionConfig)config).getSyntax());
        }
        catch (Exception e)
        {
            //print stack trace and report the failure
            e.printStackTrace();
            // This also wraps the RuntimeException that addObnonorSupport throws, so every failure
            // surfaces as an error status for "com.obnonor.arex" whose message is the exception
            // text.
            throw new CoreException(new Status(IStatus.ERROR, "com.obnonor.arex", 0, e.toString(), e));
        }
    }
   
    /**
     * Writes the project settings, adds the toolkit nature and builder, then copies the toolkit
     * support files into the web folder. Errors are logged and printed, then rethrown.
     */
    public void addObnonorSupport(String webFolderName, String platformDirectory, IProject project, IProgressMonitor progressMonitor, boolean addDataRequestSupport, boolean addWebServiceSupport, UISyntaxType syntax)
    {
        // A null project makes this call do nothing: no settings, nature or files are written.
        if (project != null)
        {
            try
            {
                ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance( project );
                settings.setWebApplicationFolder(webFolderName);
                
                // The folder is created under the project with the web folder's name. Only its
                // name is stored as the support output directory, and its raw location is used at
                // the end to copy files.
                IFolder outputDir = FileUtil.createFolder(project, webFolderName);
                settings.setSupportOutputDirectory( outputDir.getName() );    
                
                settings.setPlatformDirectory( project, platformDirectory );
                settings.setProjectStudioVersion( ProductUtil.getStudioVersion() );
                settings.setProjectStudioBuild( ProductUtil.getStudioBuildNumber() );
                
                String platformVersion = settings.getPlatformVersion();
                // The platform version is split at its last dot, so "4.5.2" gives version "4.5"
                // and build "2". A version without a dot makes lastIndexOf return -1, and
                // substring(0, -1) throws, which the catch below rethrows.
                String version = platformVersion.substring( 0, platformVersion.lastIndexOf(".") );
                String build = platformVersion.substring( platformVersion.lastIndexOf(".") + 1 );
                settings.setProjectPlatformVersion( version );
                settings.setProjectPlatformBuild( build );
                        
                ObnonorPreferences.setPlatformDirectory( platformDirectory );
                // The servlet library jar is flagged only when the project lacks the WTP module
                // core nature.
                settings.setAddServletLibJar(!(project.hasNature("org.eclipse.wst.common.modulecore.ModuleCoreNature")));

                // creates the Ajax or Dojo toolkit project depending on the UI syntax
                if (syntax == UISyntaxType.XAL_HTML)
                {
                    ObnonorArexProject.createAjaxToolkitProject( project );
                }
                else	
                {
                    // This branch runs for every syntax other than XAL_HTML, null included.
                    ObnonorDojoeProject.createDojoeToolkitProject( project );
                }
                
                BuilderHelper.addObnonorInfoBuilder( project );       	
            
                String templateDir = platformDirectory;
                
                // This adds a slash only when neither separator ends the path, so "C:\platform"
                // becomes "C:\platform/" and "/opt/platform/" stays as is.
                if (!templateDir.endsWith("/") && !templateDir.endsWith("\\"))
                {
                    templateDir += "/";
                }
                
                String platformFile = PluginPreferenceStore.getPlatformFile(project, platformDirectory);
                // templateDir now names the platform file inside the platform directory, not the
                // directory itself.
                templateDir += platformFile;
                
                boolean isWTPEnabled = true;
                
                // WTP support is always passed as enabled. The files go to the output folder's
                // location on disk.
                NexawebifyUtils.addAjaxToolkitSupport(outputDir.getRawLocation(), project, progressMonitor, templateDir, isWTPEnabled);
            }
            catch (Exception e)
            {           
                // The error is logged and printed, then rethrown unchecked so that execute's catch
                // can turn it into a CoreException.
                LogFactory.getLog(this.getClass().getName()).exception(e);
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }       
    }
    
}
