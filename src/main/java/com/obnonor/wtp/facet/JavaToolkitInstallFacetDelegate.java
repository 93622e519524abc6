/*
 * Installs the toolkit facet into an Eclipse project. execute marks the project as being created,
 * scans the wizard's selected facets for the data-request and web-service facets, calls
 * addObnonorSupport, and then links virtual component folders for the client output and
 * /WEB-INF/classes. addObnonorSupport stores the folder and version settings and creates the
 * source and output folders. It then appends source and container entries to the Java raw
 * classpath, using containsSourceDirectory and containsEntry to skip entries already present, and
 * adds natures, the builder, platform support, and default index and stylesheet files.
 * updateClientParams rewrites the java-index.xal reference inside params.js, and most failures
 * along the way are logged rather than rethrown.
 */
package com.obnonor.wtp.facet;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.nexawebify.NexawebifyBundle;
import com.obnonor.common.nexawebify.NexawebifyUtils;
import com.obnonor.common.utils.BuilderHelper;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.ProductUtil;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.wtp.utils.PreferenceStore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.IWizardContext;

public class JavaToolkitInstallFacetDelegate implements IDelegate {

  /**
   * Folder of stylesheet templates; step 8 joins it with the template name chosen by the platform
   * check, either emptystylesheet.xml or emptystylesheet_xal.xml.
   */
  protected final String STYLESHEET_TEMPLATE_DIRECTORY = "xml-stylesheets";

  /**
   * Virtual path that execute links to the shared source directory taken from the install
   * configuration.
   */
  protected final String WEB_INF_CLASSES_DIRECTORY = "/WEB-INF/classes";

  protected final String STARTING_WEB_XML_FILE = JavaFacetsBundle
      .getString("JavaToolkitInstallFacetDelegate.starting_web_xml_file");

  /**
   * This method will be called when the facets are installed.
   * 
   * @see org.eclipse.wst.common.project.facet.core.IDelegate#execute(org.eclipse.core.resources.IProject,
   *      org.eclipse.wst.common.project.facet.core.IProjectFacetVersion,
   *      java.lang.Object,
   *      org.eclipse.core.runtime.IProgressMonitor)
   */
  public void execute(final IProject project,
                      final IProjectFacetVersion fv,
                      final Object config,
                      final IProgressMonitor monitor) throws CoreException {

    // Mark the project as being created by setting the projectType session
    // property to "creating".
    try {
      // A session property lives in memory only for the current workspace session. A failure here
      // is only printed, so installation carries on.
      project.setSessionProperty(new QualifiedName("com.obnonor.common", "projectType"), "creating");
    } catch (CoreException e1) {
      e1.printStackTrace();
    }

    WebToolsProjectInfoParser parser = new WebToolsProjectInfoParser(project);
    monitor.subTask(NexawebifyBundle.ObnonorToolkitFacetInstallDelegate_installing_facet);

    boolean data_request = false;
    boolean web_service = false;

    // config must be the factory's InstallObnonorConfigurationInfo; any other type throws
    // ClassCastException here, before any setup is done. A null context leaves both facet flags
    // false.
    IWizardContext context = ((InstallFacetConfigurationFactory.InstallObnonorConfigurationInfo) config).getContext();
    if (context != null) {
      Set selectedFacets = context.getSelectedProjectFacets();
      if (selectedFacets != null && selectedFacets.size() > 0) {
        Iterator iter = selectedFacets.iterator();
        while (iter.hasNext()) {
          IProjectFacetVersion version = (IProjectFacetVersion) iter.next();
          IProjectFacet facet = version.getProjectFacet();
          // Each selected facet version is checked once; continue only skips the web-service test
          // once the data-request facet has matched.
          if (facet.getId().equals("jst.obnonor.data.request")) {
            data_request = true;
            continue;
          } else if (facet.getId().equals("jst.obnonor.webservice")) {
            web_service  = true;
          }
        }
      }
    }
    // This must run before the links below, because it stores the client source folder in the
    // project settings that the first link reads back.
    addObnonorSupport(parser,
                      ((InstallFacetConfigurationFactory.InstallObnonorConfigurationInfo) config),
                      project,
                      monitor,
                      data_request,
                      web_service);

    //
    // Create a virtual component folder for the source directory
    //
    IVirtualFolder vFolder = ComponentCore.createFolder(project, new Path(PreferenceStore.getClientSourceOutput()));

    try {
      // Links the client source folder recorded in the settings under the client source output
      // path. A failure is logged and not rethrown, so the /WEB-INF/classes link is still
      // attempted.
      vFolder.createLink(new Path(ObnonorProjectSettings.getInstance(project).getClientSourceFolder()),
                         0,
                         monitor);
    } catch (CoreException ex) {
      LogFactory.getLog(this.getClass().getName())
          .exception("Cannot create link to directory: " + PreferenceStore.getClientSourceOutput() + ".", ex);
    }

    //
    // Create a virtual component folder for the /WEB-INF/classes directory
    //
    IVirtualFolder vWebInfClasses = ComponentCore.createFolder(project, new Path(WEB_INF_CLASSES_DIRECTORY));

    try {
      // This link target comes straight from the install configuration, not from the settings, so
      // it is the same shared directory that addObnonorSupport stored.
      vWebInfClasses.createLink(new Path(((InstallFacetConfigurationFactory.InstallObnonorConfigurationInfo) config)
                                     .getSharedSourceDirectory()),
                                0,
                                monitor);
    } catch (CoreException ex) {
      LogFactory.getLog(this.getClass().getName())
          .exception("Cannot create link to directory: " + WEB_INF_CLASSES_DIRECTORY + ".", ex);
    }

  }

  /**
   * Gathers folder names from the parser, the configuration and the preferences, writes them into
   * the project settings, and then builds folders, classpath, natures and files in a fixed order.
   * Every Throwable is caught at the end, so no failure reaches execute.
   */
  private void addObnonorSupport(WebToolsProjectInfoParser parser,
                                 InstallFacetConfigurationFactory.InstallObnonorConfigurationInfo info,
                                 IProject project,
                                 IProgressMonitor monitor,
                                 boolean data_request,
                                 boolean web_service) {

    String contentFolder;
    String clientFolder;
    String serverFolder;
    String sharedFolder;
    String platformFolder;
    // NOTE: this is the folder that will be used to generate the files for the
    // Obnonor web project
    String appFolder;
    String sourceFolder;
    String clientOutputName = "";

    UISyntaxType uiSyntax;

    // contentFolder and appFolder both come from getWebFolderName, so the web root and the
    // application folder resolve to the same project-relative name.
    contentFolder = parser.getWebFolderName();
    clientFolder = info.getClientSourceDirectory();
    serverFolder = parser.getServerSource();
    sharedFolder = info.getSharedSourceDirectory();
    platformFolder = info.getPlatformDirectory();
    appFolder = parser.getWebFolderName();
    sourceFolder = PreferenceStore.getServerSourceOutput();
    clientOutputName = PreferenceStore.getClientSourceOutput();

    uiSyntax = info.getUiSyntax();

    try {
      // Returns before any setting or folder is touched.
      if (project == null) {
        // No project has been passed in, so there is nothing to do.
        return;
      }
      //
      // Stores the relative path of the source folder in the resource of the project
      //
      ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
      settings.setjRexSupport(true);
      settings.setClientSourceFolder(clientFolder);
      settings.setSharedSourceFolder(sharedFolder);
      settings.setServerSourceFolder(serverFolder);
      settings.setWebApplicationFolder(contentFolder);
      settings.setSupportOutputDirectory(appFolder);
      settings.setPlatformDirectory(project, platformFolder);

      settings.setProjectStudioVersion(ProductUtil.getStudioVersion());
      settings.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());
      String version = settings.getPlatformVersion();
      String plVersion = version.substring(0, version.lastIndexOf("."));
      String plBuild = version.substring(version.lastIndexOf(".") + 1);

      settings.setProjectPlatformVersion(plVersion);
      settings.setProjectPlatformBuild(plBuild);

      ObnonorPreferences.setPlatformDirectory(platformFolder);

      //
      // WTP Support : Check to see if project is a WTP project.
      // If it is, the Obnonor servlet lib jar is not added.
      try {
        // The servlet lib jar is flagged only when the project lacks the module core nature. If
        // the nature check throws, the flag is left as it was.
        settings.setAddServletLibJar(!project.hasNature("org.eclipse.wst.common.modulecore.ModuleCoreNature"));
      } catch (CoreException ex) {
        LogFactory.getLog(this.getClass().getName()).exception("Cannot determine if the project is wtp project.", ex, true);
      }

      // Step 1:
      // Initialize all the folders.

      IFolder appFolderHandle;
      IFolder clientSourceFolder;
      IFolder serverSourceFolder;
      IFolder clientOutputFolder = null;
      IFolder serverOutputFolder = null;
      IFolder sharedSourceFolder;
      IFolder sharedOutputFolder;
      IContainer webRoot = null;

      // An empty web folder name makes the project root the web root for the index and stylesheet
      // files.
      if (contentFolder.length() == 0) {
        webRoot = project;
      } else {
        webRoot = (IContainer) project.getFolder(contentFolder);
      }

      // Create the application folder.
      appFolderHandle = FileUtil.createFolder(project, appFolder);

      // web src for client and server
      clientSourceFolder = FileUtil.createFolder(project, clientFolder);
      serverSourceFolder = FileUtil.createFolder(project, serverFolder);

      // binary output for client and server
      clientOutputFolder = FileUtil.createFolder(appFolderHandle, clientOutputName);
      // Both output folders are created inside the application folder, so the compiled client and
      // server classes land under the web content rather than the project root.
      serverOutputFolder = FileUtil.createFolder(appFolderHandle, sourceFolder);

      sharedSourceFolder = FileUtil.createFolder(project, sharedFolder);
      sharedOutputFolder = FileUtil.createFolder(project, PreferenceStore.getSharedSourceOutput());

      // Create the classpath entries for the client source and server source.
      IPath[] exclusionPattern = new IPath[0];
      // The empty exclusion array excludes nothing. Each of the three source folders gets its own
      // output folder instead of the project default.
      IClasspathEntry clientSrcClasspath = JavaCore.newSourceEntry(clientSourceFolder.getFullPath(),
                                                                   exclusionPattern,
                                                                   clientOutputFolder.getFullPath());

      IClasspathEntry serverSrcClasspath = JavaCore.newSourceEntry(serverSourceFolder.getFullPath(),
                                                                   exclusionPattern,
                                                                   serverOutputFolder.getFullPath());

      IClasspathEntry sharedSrcClasspath = JavaCore.newSourceEntry(sharedSourceFolder.getFullPath(),
                                                                   exclusionPattern,
                                                                   sharedOutputFolder.getFullPath());

      // Create the java classpath entries.
      IJavaProject javaProject = JavaCore.create(project);

      ObnonorProject.changeCompilerSettings(javaProject);

      try {
        // copy the current raw classpath to a Vector
        Vector cpe = new Vector();
        // Existing entries are copied first so their order is kept, and the new entries are
        // appended after them.
        IClasspathEntry[] rawClasspath = javaProject.getRawClasspath();
        for (int i = 0; i < rawClasspath.length; i++) {
          cpe.addElement(rawClasspath[i]);
        }
        // add the source library entries if not already set
        if (!containsSourceDirectory(javaProject, clientSrcClasspath.getPath())) {
          cpe.addElement(clientSrcClasspath);
        }
        if (!containsSourceDirectory(javaProject, serverSrcClasspath.getPath())) {
          cpe.addElement(serverSrcClasspath);
        }
        if (!containsSourceDirectory(javaProject, sharedSrcClasspath.getPath())) {
          cpe.addElement(sharedSrcClasspath);
        }
        IClasspathEntry designerEntry = JavaCore.newContainerEntry(new Path("com.obnonor.designer.classpath.ClasspathContainerEntry"));
        // containsEntry matches on the first path segment only. For example, an existing
        // JRE_CONTAINER entry that names a specific VM still counts as present, so no second JRE
        // container is added.
        if (!containsEntry(javaProject, designerEntry)) {
          cpe.add(designerEntry);
        }

        // add the plugin classpath container entry
        IClasspathEntry pluginEntry = JavaCore.newContainerEntry(new Path("com.obnonor.plugin.classpath.PluginClasspathContainerEntry"));
        if (!containsEntry(javaProject, pluginEntry)) {
          cpe.add(pluginEntry);
        }

        // Add the JRE container entry to the classpath if not already present
        IClasspathEntry jreEntry = JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER"));
        if (!containsEntry(javaProject, jreEntry)) {
          cpe.add(jreEntry);
        }

        // copy the entries into an array for the raw classpath
        IClasspathEntry[] classpathEntries = new IClasspathEntry[cpe.size()];
        for (int i = 0; i < cpe.size(); i++) {
          classpathEntries[i] = (IClasspathEntry) cpe.elementAt(i);
        }

        // Keeps the project's current default output location; only the list of entries changes.
        IPath outputLocation = javaProject.getOutputLocation();
        try {
          // Set the java classpath for the project.
          javaProject.setRawClasspath(classpathEntries,
                                      outputLocation,
                                      new SubProgressMonitor(monitor,
                                                             0));
        } catch (JavaModelException ex) {
          // A classpath failure is logged and printed, but the natures, builder and files below
          // are still added.
          LogFactory.getLog(this.getClass().getName())
              .exception("Cannot set classpath for project [ " + javaProject.getProject().getName() + " ].", ex);
          ex.printStackTrace();
        }

        // Step 5:
        // Add the Obnonor project nature.
        ObnonorProject.addJavaToolkitNature(project);
        // Add the NXML nature when the UI syntax is NXML.
        if (uiSyntax == UISyntaxType.NXML) {
          ObnonorProject.addNxmlNature(project);
        }
        // Add the Obnonor builder to the project.
        BuilderHelper.addObnonorInfoBuilder(project);

        //
        // Step 7:
        // Add the Java toolkit support using the platform file.
        String platformPath = platformFolder;
        // Ensures a separator before the platform file name: "C:\plat" becomes "C:\plat/" and then
        // has the file name from the preferences appended.
        if (!(platformPath.endsWith("/") || platformPath.endsWith("\\"))) {
          platformPath += "/";
        }
        platformPath = platformPath + PluginPreferenceStore.getPlatformFile(project, platformFolder);
        // Platform support files are written under the file-system location of the application
        // folder.
        NexawebifyUtils.addJavaToolkitSupport(appFolderHandle.getRawLocation(), project, monitor, platformPath, true);

        String extension;
        String templateFileName = "emptystylesheet_xal.xml";

        // A non-negative comparison result takes the newer path. A negative result, or the NXML
        // syntax, takes the branch below with the NXML index file and the plain stylesheet
        // template.
        int platVerComp = ObnonorProjectSettings.compareVersion(platformFolder, "4", "5", "1");
        boolean jrexVersion = platVerComp >= 0;
        // Older platforms and the NXML syntax use an index file with the NXML extension
        if (!jrexVersion || uiSyntax == UISyntaxType.NXML) {
          // Index name is "index" plus the NXML extension from the plugin preferences.
          extension = "index" + PluginPreferenceStore.getNxmlUIFileExtension();
          templateFileName = "emptystylesheet.xml";
          String defaultUIFile;
          defaultUIFile = "Application Frame";
          IFile indexHandle = FileUtil.createFile(webRoot, extension);
          // The template is copied only when no index file exists yet, so an existing index is
          // never replaced.
          if (indexHandle != null && !indexHandle.exists()) {
            FileUtil.createAndCopyFile("Creating default index file",
                                       indexHandle,
                                       "user-defined" + File.separator + defaultUIFile,
                                       new SubProgressMonitor(monitor,
                                                              0),
                                       false);
          }
          // Only on a newer platform using NXML syntax: the old java-index.xal is removed and
          // params.js is pointed at the new index file.
          if (jrexVersion) {
            IResource oldResource = webRoot.findMember("java-index.xal");
            if (oldResource != null && oldResource.exists()) {
              oldResource.delete(true, new NullProgressMonitor());
            }
            updateClientParams(project, extension);
          }
        }

        //
        // Step 8:
        // Create the stylesheet file.
        extension = "stylesheet" + PluginPreferenceStore.getStylesheetFileExtension();
        // The stylesheet is created in every case; only the template chosen above differs.
        IFile stylesheetHandle = FileUtil.createFile(webRoot, extension);
        FileUtil.createAndCopyFile("Creating default stylesheet file",
                                   stylesheetHandle,
                                   STYLESHEET_TEMPLATE_DIRECTORY + File.separator + templateFileName,
                                   new SubProgressMonitor(monitor,
                                                          0),
                                   false);

        String portableName = project.getLocation().toPortableString();
        if (!(portableName.endsWith("/") || portableName.endsWith("\\"))) {
          portableName += File.separator;
        }

        String clientFileName = JavaFacetsBundle.getString("JavaToolkitInstallFacetDelegate.obnonorClientXML");
        String webInfFolder = JavaFacetsBundle.getString("JavaToolkitInstallFacetDelegate.webInfDir");
        // Builds the old client file path on disk from the project location, web folder, WEB-INF
        // folder name and client file name. It is deleted through java.io.File, outside the
        // workspace API.
        String oldClientFile = portableName + contentFolder + File.separator + webInfFolder + File.separator + clientFileName;
        File oldClient = new File(oldClientFile);
        if (oldClient.exists()) {
          oldClient.delete();
        }
        // The refresh lets the workspace see the files written on disk and the deletion done
        // through java.io.File.
        project.refreshLocal(IResource.DEPTH_INFINITE,
                             monitor);
      } catch (JavaModelException e) {
        // Catches a JavaModelException from reading the raw classpath or any other JDT call in the
        // block and logs it.
        LogFactory.getLog(this.getClass().getName()).exception("Failed to add Obnonor Support.",
                                                               e,
                                                               true);
      }
    } catch (Throwable ex) {
      // Catches everything else, including runtime errors such as a malformed platform version, so
      // the facet install never fails outright.
      LogFactory.getLog(this.getClass().getName()).exception("Failed to add Obnonor Support.",
                                                             ex,
                                                             true);
    }

  }

  /**
   * Checks if a source directory exists.
   */
  public boolean containsSourceDirectory(final IJavaProject javaProject, final IPath srcDir) throws JavaModelException {
    // Reads the project's raw classpath on every call, so entries gathered in a local list but not
    // yet set are not seen.
    IClasspathEntry[] entries = javaProject.getRawClasspath();

    for (int i = 0; i < entries.length; i++) {
      // Only source entries are compared, and the path must match exactly.
      if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
        if (entries[i].getPath().equals(srcDir)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks if the path name exists in the library entry container list.
   */
  public boolean containsEntry(final IJavaProject javaProject, final IClasspathEntry containerEntry) throws JavaModelException {
    // Only container entries are examined.
    IClasspathEntry[] entries = javaProject.getRawClasspath();

    for (int i = 0; i < entries.length; i++) {
      if (entries[i].getEntryKind() == IClasspathEntry.CPE_CONTAINER) {
        // A count above zero means the first segment agrees, so any container sharing the first
        // segment of the requested ID counts as present.
        if (entries[i].getPath().matchingFirstSegments(containerEntry.getPath()) > 0) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Update client Params.js from converted project
   */
  public static void updateClientParams(IProject project, String mainFileName) {
    // Update the platform client parameters from converted project
    ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
    // Nothing is read or written when the project has no settings.
    if (settings != null) {
      StringBuffer convertedClientParams = new StringBuffer();
      String appDirectory = settings.getWebApplicationFolder();
      // The web application folder is joined with no separator, so it must be empty or end in one:
      // "WebContent/" gives "WebContent/Obnonor/javascript/params.js".
      IFile oldClientParams = project.getFile(appDirectory + "Obnonor/javascript/params.js");
      if (oldClientParams.exists()) {
        BufferedReader paramsBufferedReader = null;
        try {
          paramsBufferedReader = new BufferedReader(new InputStreamReader(oldClientParams.getContents()));
          String line = "";
          while ((line = paramsBufferedReader.readLine()) != null) {
            String xalFile = "java-index.xal";
            int index = line.indexOf(xalFile);
            // A match at column 0 is left unchanged. Otherwise the line becomes the text before
            // the match, then mainFileName, then a quote and a comma, and anything after the match
            // is dropped: '  a: "java-index.xal", b' becomes '  a: "' + mainFileName + '",'.
            if (index > 0) {
              String firstPart = line.substring(0, index);
              String lastPart = "\",";
              line = firstPart + mainFileName + lastPart;
            }
            // Each line is written back ending in "\n" alone, whatever line endings the file had
            // before.
            convertedClientParams.append(line + "\n");
          }
          paramsBufferedReader.close();

          // The rebuilt text is encoded as UTF-8 and replaces the file contents with force set and
          // no local history kept.
          ByteArrayInputStream fileContents = new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(convertedClientParams.toString()));
          oldClientParams.setContents(fileContents, true, false, new NullProgressMonitor());
        } catch (Exception ex) {
          // Any read or write error is only printed, and the file may be left unchanged.
          ex.printStackTrace();
        }
      }
      // Prints the rebuilt text to standard output; the text is empty when params.js does not
      // exist.
      System.out.println(convertedClientParams.toString());
    }
  }

}
