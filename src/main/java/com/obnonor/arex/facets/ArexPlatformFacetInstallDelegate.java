package com.obnonor.arex.facets;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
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
import java.util.Vector;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.IWizardContext;

/**
 * Installs the Obnonor Platform facet: settings, folders, classpath, nature, builder and platform
 * files.
 */
public class ArexPlatformFacetInstallDelegate implements IDelegate
{

    /**
     * Executes the Obnonor Platform facet installation.
     * 
     * @param iproject The project that will support the Obnonor Platform
     * @param iProjectFacetVersion The facet of the Obnonor Platform
     * @param obj An ArexPlatformFacetInstallActionConfig
     * @param iProgressMonitor {@link IProgressMonitor}
     */
    public void execute(IProject iproject, IProjectFacetVersion iProjectFacetVersion, Object obj,
        IProgressMonitor iProgressMonitor) throws CoreException
    {

        /* Set the session property to let everyone know we are creating this project */
        try {
            // Marks the project as being created; failure to set the property does not stop the
            // install.
            iproject.setSessionProperty(new QualifiedName("com.obnonor.common", "projectType"), "creating");
        } catch (CoreException e) {
            e.printStackTrace();
        }

        /* We need to update the progress monitor */
        try {

            /* Update the progress monitor */
            iProgressMonitor.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_installing_facet);

            String platformDirectory = null;
            String supportOutputDirectoryName = null;
            boolean hasRequestFacet = false;
            boolean hasWebServiceFacet = false;
            String webFolderName = null;
            String serverSourceFolderName = null;

            /* Get the wizard configuration */
            ArexPlatformFacetInstallActionConfigFactory.ArexPlatformFacetInstallActionConfig config =
                (ArexPlatformFacetInstallActionConfigFactory.ArexPlatformFacetInstallActionConfig) obj;

            /* Get the wizard context */
            IWizardContext iwizardcontext = config.getContext();

            /* Do we have a context? */
            if (iwizardcontext != null) {

                /* Get the set of other facets selected in this wizard */
                Set<?> iProjectFacetVersions = iwizardcontext.getSelectedProjectFacets();

                /* Do we have other facets selected in this wizard? */
                if ((iProjectFacetVersions != null) && (iProjectFacetVersions.size() > 0)) {

                    /* Iterate over the set of other facets selected in this wizard */
                    for (Iterator<?> iterator = iProjectFacetVersions.iterator(); iterator.hasNext();) {

                        /* Get the facet */
                        IProjectFacetVersion selectedFacetVersion =
                            (IProjectFacetVersion) iterator.next();

                        /* Get the project facet */
                        IProjectFacet projectFacet = selectedFacetVersion.getProjectFacet();

                        /* Is this the Request Data facet? */
                        if (projectFacet.getId().equals("jst.obnonor.data.request")) {

                            /* Yes it is! */
                            hasRequestFacet = true;

                            /* No it isn't! */
                        } else if (projectFacet.getId().equals("jst.obnonor.webservice")) {

                            /* Yes it is! */
                            hasWebServiceFacet = true;
                        }
                    }
                }
            }

            // Get the project configuration and set all the facets
            // for this project

            WebToolsProjectInfoParser webToolsProjectInfoParser =
                new WebToolsProjectInfoParser(iproject);
            // Folder names come from the web tools project metadata, and the web folder also
            // serves as the support output directory.
            webFolderName = webToolsProjectInfoParser.getWebFolderName();
            serverSourceFolderName = webToolsProjectInfoParser.getServerSource();
            supportOutputDirectoryName = webFolderName;

            platformDirectory = config.getPlatformDirectory();

            /*
             * Add the required support to this project
             */
            addObnonorSupport(
                webFolderName,
                serverSourceFolderName,
                platformDirectory,
                supportOutputDirectoryName,
                DEFAULT_SERVER_SOURCE_OUTPUT_LOCATION,
                DEFAULT_CLIENT_SOURCE_OUTPUT_LOCATION,
                iproject,
                iProgressMonitor,
                hasRequestFacet,
                hasWebServiceFacet,
                config.getSyntax());
        } catch (Exception e) {
            // Install errors are logged and printed, then reported to the caller as a
            // CoreException.
            LogFactory.getLog(this.getClass().getName()).exception(e);
            e.printStackTrace();
            if (e instanceof CoreException) {
                throw (CoreException) e;
            }
            throw new CoreException(new Status(IStatus.ERROR, "com.obnonor.arex", 0, e.toString(), e));
        }
    }

    /**
     * These values are read from the bundle each time an instance is constructed.
     */
    protected final String USER_DEFINED_TEMPLATE_DIR =
        ArexFacetsBundle.getString("ArexPlatformFacetInstallDelegate.user_defined_template_dir");

    protected final String WEB_INF_CLASSES_DIR =
        ArexFacetsBundle.getString("ArexPlatformFacetInstallDelegate.web_inf_classes_dir");

    protected final String DEFAULT_OUTPUT_LOCATION =
        ArexFacetsBundle.getString("ArexPlatformFacetInstallDelegate.default_output_location");

    protected final String DEFAULT_CLIENT_SOURCE_OUTPUT_LOCATION =
        ArexFacetsBundle.getString("ArexPlatformFacetInstallDelegate.default_client_source_output_location");

    protected final String DEFAULT_SERVER_SOURCE_OUTPUT_LOCATION =
        ArexFacetsBundle.getString("ArexPlatformFacetInstallDelegate.default_server_source_output_location");

    protected final String STARTING_WEB_XML_FILE =
        ArexFacetsBundle.getString("ArexPlatformFacetInstallDelegate.starting_web_xml_file");

    /**
     * Add the Obnonor Platform to a project
     * 
     * @param webFolderName The web application folder
     * @param serverSourceFolderName The server source folder
     * @param platformDirectory The Obnonor Platform location
     * @param supportOutputDirectoryName The support output directory
     * @param serverSourceOutputLocation The server source output location
     * @param clientSourceOutputLocation The client source output location
     * @param destinationProject The project to add support to
     * @param progressMonitor {@link IProgressMonitor}
     * @param hasRequestFacet whether the Request Data facet is selected
     * @param hasWebServiceFacet whether the Web Service facet is selected
     * @param syntax The installation syntax
     */
    public void addObnonorSupport(
        String webFolderName,
        String serverSourceFolderName,
        String platformDirectory,
        String supportOutputDirectoryName,
        String serverSourceOutputLocation,
        String clientSourceOutputLocation,
        IProject destinationProject,
        IProgressMonitor progressMonitor,
        boolean hasRequestFacet,
        boolean hasWebServiceFacet,
        UISyntaxType syntax)
    {
        /* The destination project exists? */
        if (destinationProject != null) {

            /* See if you can add support, may throw an exception */
            try {

                /* Update the progress monitor */
                progressMonitor.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_creating_dirs);

                // Associate the project with the platform directory
                ObnonorProjectSettings projectSettings =
                    ObnonorProjectSettings.getInstance(destinationProject);

                projectSettings.setServerSourceFolder(serverSourceFolderName);
                projectSettings.setWebApplicationFolder(webFolderName);
                projectSettings.setSupportOutputDirectory(supportOutputDirectoryName);
                projectSettings.setPlatformDirectory(destinationProject, platformDirectory);
                projectSettings.setProjectStudioVersion(ProductUtil.getStudioVersion());
                projectSettings.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());

                // Same split at the last dot, for example "4.5.0.1234" gives "4.5.0" and "1234";
                // no dot throws.
                String projectPlatformVersionAndBuild = projectSettings.getPlatformVersion();
                String projectPlatformVersion =
                    projectPlatformVersionAndBuild.substring(
                        0,
                        projectPlatformVersionAndBuild.lastIndexOf("."));
                String projectPlatformBuild =
                    projectPlatformVersionAndBuild.substring(projectPlatformVersionAndBuild
                        .lastIndexOf(".") + 1);
                projectSettings.setProjectPlatformVersion(projectPlatformVersion);
                projectSettings.setProjectPlatformBuild(projectPlatformBuild);

                ObnonorPreferences.setPlatformDirectory(platformDirectory);

                // Projects that already have the module core nature do not get the servlet library
                // jar added.
                final boolean addServletLibJar = !destinationProject.hasNature("org.eclipse.wst.common.modulecore.ModuleCoreNature");

                projectSettings.setAddServletLibJar(addServletLibJar);

                // Create the source and output folders

                IFolder serverSourceOutputFolder =
                    FileUtil.createFolder(destinationProject, supportOutputDirectoryName);

                IFolder serverSourceFolder =
                    FileUtil.createFolder(destinationProject, serverSourceFolderName);

                IFolder outputDirectory =
                    FileUtil.createFolder(serverSourceOutputFolder, serverSourceOutputLocation);

                // An empty exclusion list puts the whole server source folder on the build path.
                IPath[] excludeList = new IPath[0];
                IClasspathEntry newEntry =
                    JavaCore.newSourceEntry(
                        serverSourceFolder.getFullPath(),
                        excludeList,
                        outputDirectory.getFullPath());

                IJavaProject javaProject = JavaCore.create(destinationProject);

                // Change compiler settings
                ObnonorProject.changeCompilerSettings(javaProject);

                // Update the progress monitor
                progressMonitor.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_configuring_classpath);

                Vector<IClasspathEntry> classpathEntries = new Vector<IClasspathEntry>();

                IClasspathEntry[] oldEntries = javaProject.getRawClasspath();
                for (int i = 0; i < oldEntries.length; i++) {
                    classpathEntries.addElement(oldEntries[i]);
                }

                // Skips the new source entry when the same source path is already on the
                // classpath, avoiding a duplicate.
                if (!containsSourceDirectory(javaProject, newEntry.getPath())) {
                    classpathEntries.addElement(newEntry);
                }

                // Insert the designer classpath container as the second entry
                final String instructionContainerClasspathEntryPath =
                    "com.obnonor.designer.classpath.ClasspathContainerEntry";
                // Index 1 assumes at least one existing entry; with an empty classpath add throws
                // and the catch logs it.
                final int instructionContainerIndex = 1;
                IClasspathEntry instructionClasspathContainer =
                    JavaCore.newContainerEntry(new Path(instructionContainerClasspathEntryPath));
                if (!containsEntry(javaProject, instructionClasspathContainer)) {
                    classpathEntries.add(
                        instructionContainerIndex,
                        instructionClasspathContainer);
                }

                // This is the classpath entry for plugins
                final String pluginContainerClasspathEntryPath =
                    "com.obnonor.plugin.classpath.PluginClasspathContainerEntry";
                IClasspathEntry pluginClasspathContainer =
                    JavaCore.newContainerEntry(new Path(pluginContainerClasspathEntryPath));
                if (!containsEntry(javaProject, pluginClasspathContainer)) {
                    classpathEntries.add(pluginClasspathContainer);
                }

                IClasspathEntry classpathEntry =
                    JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"));
                // Adds the JRE container only when no container shares a leading path segment with
                // it.
                if (!containsEntry(javaProject, classpathEntry)) {
                    classpathEntries.add(classpathEntry);
                }

                // Convert the Vector into an array
                IClasspathEntry[] classpath = new IClasspathEntry[classpathEntries.size()];
                for (int i = 0; i < classpathEntries.size(); i++)
                    classpath[i] = classpathEntries.elementAt(i);

                // Set new classpath with minimal progress monitor invasion
                javaProject.setRawClasspath(
                    classpath,
                    javaProject.getOutputLocation(),
                    new SubProgressMonitor(progressMonitor, 0));

                /* Update the progress monitor */
                progressMonitor.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_configuring_builders);

                // Set the project nature according to the syntax
                if (syntax == UISyntaxType.XAL_HTML) {
                    // XAL_HTML gets the Ajax platform nature; every other syntax, including the
                    // default DOJOE, gets the Dojoe nature.
                    ObnonorArexProject.createAjaxPlatformProject(destinationProject);
                } else {
                    ObnonorDojoeProject.createDojoePlatformProject(destinationProject);
                }

                // Add the Obnonor Info Builder
                BuilderHelper.addObnonorInfoBuilder(destinationProject);

                // Make sure the platform folder ends with a separator
                String platformSwf = platformDirectory;
                // Ensures a trailing separator before the platform file name is appended.
                if (!platformSwf.endsWith("/") && !platformSwf.endsWith("\\")) {
                    platformSwf += "/";
                }

                // Retrieve the platform to use
                final String platformFile =
                    PluginPreferenceStore.getPlatformFile(destinationProject, platformDirectory);
                final String platformFilename = platformSwf + platformFile;

                // Unlike the upgrade action, this passes true as the last argument and ignores the
                // returned result.
                NexawebifyUtils.addAjaxPlatformSupport(
                    serverSourceOutputFolder.getRawLocation(),
                    destinationProject,
                    progressMonitor,
                    platformFilename,
                    true);
            } catch (Exception e) {
                LogFactory.getLog(this.getClass().getName()).exception(e);
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }



    /**
     * Check if the specified path is in the raw class path
     * 
     * @param javaProject JavaProject to query
     * @param path The path to identify
     */
    public boolean containsSourceDirectory(IJavaProject javaProject, IPath path)
        throws JavaModelException
    {
        IClasspathEntry[] oldEntries = javaProject.getRawClasspath();
        for (int i = 0; i < oldEntries.length; i++) {
            // Only source entries are compared, and the paths must be exactly equal.
            if (oldEntries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE)
                if (oldEntries[i].getPath().equals(path)) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Check if a container entry sharing a leading path segment is in the raw class path
     * 
     * @param javaProject JavaProject to query
     * @param classpathEntry The container entry to look for
     * @return true if a matching container entry exists, false otherwise
     * @throws JavaModelException
     */
    public boolean containsEntry(IJavaProject javaProject, IClasspathEntry classpathEntry)
        throws JavaModelException
    {
        IClasspathEntry[] oldEntries = javaProject.getRawClasspath();
        for (int i = 0; i < oldEntries.length; i++) {
            // Any container whose path shares its first segment with the target counts as a match,
            // not just an exact one.
            if (oldEntries[i].getEntryKind() == IClasspathEntry.CPE_CONTAINER)
                if (oldEntries[i].getPath().matchingFirstSegments(classpathEntry.getPath()) > 0) {
                    return true;
                }
        }
        return false;
    }
}
