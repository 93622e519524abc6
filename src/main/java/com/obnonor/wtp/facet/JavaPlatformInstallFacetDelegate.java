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
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.wtp.facet.InstallFacetConfigurationFactory.InstallObnonorConfigurationInfo;
import com.obnonor.wtp.utils.PreferenceStore;

import java.io.File;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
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
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualFolder;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.IWizardContext;

public class JavaPlatformInstallFacetDelegate implements IDelegate
{
	public static final String STYLESHEET_TEMPLATE_DIRECTORY = "xml-stylesheets";

	public static final String USER_DEFINED_TEMPLATE_DIRECTORY = "user-defined";

	public static final String WEB_INF_TEMPLATE_DIRECTORY = "WEB-INF";

	public static final String WEB_INF_CLASSES_DIRECTORY = "/" + WEB_INF_TEMPLATE_DIRECTORY + "/classes";

	public static final String OLD_MCO_FOLDER_NAME = "/MCOSource";

	public void execute(IProject project, IProjectFacetVersion fv, Object cfg,IProgressMonitor monitor)	throws CoreException
	{
		try {
			// Marks the project as being created for this workspace session; a failure is printed
			// and installation continues.
			project.setSessionProperty(new QualifiedName("com.obnonor.common","projectType"),"creating");
		}
		catch(CoreException ce){
			ce.printStackTrace();
		}
		
		monitor.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_installing_facet);
		
		
		// Projects that already carry the Java platform nature are migrated rather than set up
		// from scratch.
		if(ObnonorProject.isJavaPlatformProject(project)) {
			//Migrate old obnonor applications to new webtools apps
			migrateOldApplication(project, (InstallObnonorConfigurationInfo)cfg, monitor);
		}
		else{
			WebToolsProjectInfoParser infoParser = new WebToolsProjectInfoParser(project);

			boolean hasRequest = false;
			boolean hasWebService = false;

			//we need to check if there is request or web service facet installed.
			InstallObnonorConfigurationInfo configInfo = (InstallObnonorConfigurationInfo)cfg;

			IWizardContext wizardContext = configInfo.getContext();

			if(wizardContext != null)
			{
				Set selectedfacets = wizardContext.getSelectedProjectFacets();

				if(selectedfacets != null && selectedfacets.size()>0)
				{
					// Scans the facets chosen in the wizard so the request and web service facets
					// can be reported to addObnonorSupport; with no wizard context both flags stay
					// false.
					for(Iterator i = selectedfacets.iterator();i.hasNext();)
					{
						IProjectFacetVersion ipfv = (IProjectFacetVersion)i.next();

						IProjectFacet ipf = ipfv.getProjectFacet();

						if(ipf.getId().equals("jst.obnonor.data.request"))
						{
							hasRequest = true;
						}
						else if(ipf.getId().equals("jst.obnonor.webservice"))
						{
							hasWebService = true;
						}
					}
				}

			}
			
			addObnonorSupport(infoParser,(InstallObnonorConfigurationInfo)cfg,project,monitor, hasRequest, hasWebService);
		}

		
		//Add ClientSource Links
		IVirtualFolder clientSrc = ComponentCore.createFolder(project, new Path(PreferenceStore.getClientSourceOutput()));

		try
		{
			// The link is made after either path so both migrated and new projects publish the
			// client source; failures are only logged.
			clientSrc.createLink(
					new Path(ObnonorProjectSettings.getInstance(project).getClientSourceFolder()), 0, 
					monitor);
		}
		catch(CoreException e)
		{
			LogFactory.getLog(this.getClass().getName()).exception(
					"Cannot create link to directory: "
							+ PreferenceStore.getClientSourceOutput()	+ ".", e);
		}
		//classes folder
		IVirtualFolder classes = ComponentCore.createFolder(project, new Path(WEB_INF_CLASSES_DIRECTORY));

		try
		{
			classes.createLink(
					new Path(((InstallObnonorConfigurationInfo)cfg).getSharedSourceDirectory()), 0, 
					monitor);
		}
		catch(CoreException e)
		{
			LogFactory.getLog(this.getClass().getName()).exception(
					"Cannot create link to directory: "
							+ WEB_INF_CLASSES_DIRECTORY	+ ".", e);
		}
	}


	private void addObnonorSupport(WebToolsProjectInfoParser infoParser,
			InstallObnonorConfigurationInfo obnonorInfo,
			IProject project, IProgressMonitor monitor, 
			boolean addRequest, boolean addWebService)
	{
		/**
		 *  We will do the following:
		 *  1. create folder containing app stuff
		 *  2. create project setting file where all server specific information will be stored
		 * 
		 * */

		String appFolder = infoParser.getWebFolderName();

		String clientsrcfolder = obnonorInfo.getClientSourceDirectory();
		String serversrcfolder = infoParser.getServerSource();
		String sharedsrcfolder = obnonorInfo.getSharedSourceDirectory();
		String obnonorPlatformDir = obnonorInfo.getPlatformDirectory();
		String appDirFolder = infoParser.getWebFolderName();

		//Output folders
		String serverOutFolder = PreferenceStore.getServerSourceOutput();
		String clientOutFolder = PreferenceStore.getClientSourceOutput();
		UISyntaxType uiSyntax  = obnonorInfo.getUiSyntax();
		
		// Any failure below, including runtime errors, is logged and swallowed, so the facet
		// install itself never fails from this method.
		try
		{
			//safety check
			if(project == null) return;

			//we will do all our work here.
			monitor.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_creating_dirs);

			//Save Folder location information
			ObnonorProjectSettings settings = 
				ObnonorProjectSettings.getInstance(project);
			
			
			settings.setClientSourceFolder(clientsrcfolder);
			settings.setSharedSourceFolder(sharedsrcfolder);
			settings.setServerSourceFolder(serversrcfolder);
			settings.setWebApplicationFolder(appFolder);
			settings.setSupportOutputDirectory(appDirFolder);
			//add the obnonor platform directory as a property.
			settings.setPlatformDirectory(project, obnonorPlatformDir);
			
			//Save the studio version of the project.
			settings.setProjectStudioVersion(
					ProductUtil.getStudioVersion());
			settings.setProjectStudioBuild(
					ProductUtil.getStudioBuildNumber());
			
			String platformVersion = settings.getPlatformVersion();
			int loc = platformVersion.lastIndexOf(".");
			String v = platformVersion.substring(0,loc);
			String build = platformVersion.substring(loc+1);
			
			
			settings.setProjectPlatformVersion(v);
			settings.setProjectPlatformBuild(build);
			
			//save platform directory for the preference store use
			ObnonorPreferences.setPlatformDirectory(obnonorPlatformDir);
			
			try{
				// Projects without the module core nature are given the servlet library jar; if
				// the nature check fails the setting is left unchanged and only logged.
				settings.setAddServletLibJar(
						!project.hasNature("org.eclipse.wst.common.modulecore.ModuleCoreNature"));
			}
			catch(CoreException ce){
				LogFactory.getLog(this.getClass().getName()).exception(
						"Cannot determine if the project is wtp project.", 
						ce, true);
			}

			//Get the root folder
			IContainer appfolder = null;
			
			// An empty web folder name means the web content lives in the project root, so default
			// index and stylesheet files are created directly in the project.
			if(appFolder.length() == 0) appfolder = project;
			else appfolder = project.getFolder(appFolder);

			//Create the folders 
			IFolder webappfolder = FileUtil.createFolder(project, appDirFolder);
			IFolder clientsourcefolder = FileUtil.createFolder(project, clientsrcfolder);
			IFolder serversourcefolder = FileUtil.createFolder(project, serversrcfolder);
			IFolder clientoutfolder = FileUtil.createFolder(webappfolder, clientOutFolder);
			IFolder serveroutfolder = FileUtil.createFolder(webappfolder, serverOutFolder);
			IFolder sharedsourcefolder = FileUtil.createFolder(project, sharedsrcfolder);
			IFolder sharedoutfolder = FileUtil.createFolder(project, PreferenceStore.getSharedSourceOutput());

			//create new build paths
			IPath path[] = new IPath[0];
			IClasspathEntry clientsrcpath = JavaCore.newSourceEntry(clientsourcefolder.getFullPath(), 
					path, 
					clientoutfolder.getFullPath());
			IClasspathEntry serversrcpath = JavaCore.newSourceEntry(serversourcefolder.getFullPath(), 
					path, 
					serveroutfolder.getFullPath());
			IClasspathEntry sharedsrcpath = JavaCore.newSourceEntry(sharedsourcefolder.getFullPath(),path,sharedoutfolder.getFullPath());


			///////////////////// JAVA CLASSPATH CONFIGURATION //////////		
			IJavaProject javaproject = JavaCore.create(project);
			ObnonorProject.changeCompilerSettings(javaproject);
			
			monitor.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_configuring_classpath);

			try
			{

				//Array list
				Vector classpath = new Vector();

				//Add existing classpath

				IClasspathEntry[] cp = javaproject.getRawClasspath();

				for(int iter=0;iter<cp.length;iter++)
					classpath.addElement(cp[iter]);


				//Is already in the classpath?
				if(!containsSourceDirectory(javaproject, clientsrcpath.getPath()))
					classpath.addElement(clientsrcpath);

				//is already included in the classpath
				if(!containsSourceDirectory(javaproject, serversrcpath.getPath()))
					classpath.addElement(serversrcpath);

				if(!containsSourceDirectory(javaproject, sharedsrcpath.getPath()))
					classpath.addElement(sharedsrcpath);

				//Add the platform runtime class paths
				IClasspathEntry designerClasspath = JavaCore.newContainerEntry(
								new Path("com.obnonor.designer.classpath.ClasspathContainerEntry"));
				if(!containsEntry(javaproject,designerClasspath))
					classpath.add(
						1, //add it as the second jar.
						designerClasspath);

				//add the plugin classpath.
				IClasspathEntry pluginClasspath = 
					JavaCore.newContainerEntry(new Path(
							"com.obnonor.plugin.classpath.PluginClasspathContainerEntry"));
				
				if(!containsEntry(javaproject,pluginClasspath))
					classpath.add(pluginClasspath);

				IClasspathEntry jre = JavaCore.newContainerEntry(
						new Path("org.eclipse.jdt.launching.JRE_CONTAINER"));
				
				// Matches any container whose path shares at least its first segment with the JRE
				// container path, so a JRE container entry with any extra segments counts as
				// present and is not added twice.
				if(!containsEntry(javaproject,jre))
				{
					classpath.add(jre);
				}

				IClasspathEntry[] classpathArr = new IClasspathEntry[classpath.size()];

				//add all the elements to the list
				for(int iter=0;iter<classpath.size();iter++)
				{
					classpathArr[iter] = (IClasspathEntry)classpath.elementAt(iter);	
				}
				
				IPath defaultFolder = javaproject.getOutputLocation();

				try
				{
					// Keeps the project's current default output location; only the entry list
					// changes. A failure here is logged and the remaining steps still run.
					javaproject.setRawClasspath(classpathArr, defaultFolder, new SubProgressMonitor(monitor,0));
				}
				catch(org.eclipse.jdt.core.JavaModelException jme)
				{
					LogFactory.getLog(this.getClass().getName()).exception(
							"Cannot set classpath for project [ " + 
							javaproject.getProject().getName() + " ].", jme);
				}

				//Add the obnonor nature to the project. 
				ObnonorProject.addJavaPlatformNature(project);

				//Add NXML Nature if he checked Option to use NXML as UI File Syntax
				if(uiSyntax == UISyntaxType.NXML)
					ObnonorProject.addNxmlNature(project);
				
				monitor.subTask(NexawebifyBundle.ObnonorPlatformFacetInstallDelegate_configuring_builders);

				//Add the the info builder
				BuilderHelper.addObnonorInfoBuilder(project);

				//calc platform file.
				String obnonorPlatformDirSep = obnonorPlatformDir;

				//calc platform jar file.
				if(!obnonorPlatformDirSep.endsWith("/") && !obnonorPlatformDirSep.endsWith("\\"))
					obnonorPlatformDirSep = obnonorPlatformDirSep + "/";

				String platformFile = obnonorPlatformDirSep + PluginPreferenceStore.getPlatformFile(project,obnonorPlatformDir);

				//Add Java Platform Support
				NexawebifyUtils.addJavaPlatformSupport(webappfolder.getRawLocation(),
						project, monitor, platformFile,true);


				String projectLoc = project.getLocation().toPortableString();

				// The portable location uses forward slashes, yet File.separator is appended, so
				// on Windows the string can mix separator styles.
				if(!projectLoc.endsWith("/") && !projectLoc.endsWith("\\") )
					projectLoc = projectLoc + File.separator ;

				String webinfdir = JavaFacetsBundle.getString("JavaToolkitInstallFacetDelegate.webInfDir");
				String clientfile = JavaFacetsBundle.getString("JavaToolkitInstallFacetDelegate.obnonorClientXML");

				// Refresh so the workspace sees files that addJavaPlatformSupport wrote to disk
				// outside the resource API before the client DOM is opened.
				project.refreshLocal(IResource.DEPTH_INFINITE,new SubProgressMonitor(monitor, 0));

				//Create settings

				String projectClientFileLoc = webinfdir + 
				File.separator + clientfile;

				
				settings.setProperty("project_client_file_location", 
						projectClientFileLoc);
				//Create a nexawebproject
				ObnonorProject myproj = ObnonorProject.create(project);

				//open document
				myproj.openClientDOM();
				
				
				String explodeFileHome = JavaFacetsBundle.getString("JavaToolkitInstallFacetDelegate.extractedApplicationNXML");
				String explodeStyleHome = "emptystylesheet_xal.xml";
				//determine the apptype here.
				
				int vc = ObnonorProjectSettings.
				compareVersion(obnonorPlatformDir,"4","5","1");
				
				// From the comparison result, platforms at or above 4.5.1 that keep XAL syntax
				// keep the default XAL index and stylesheet; every other case takes the NXML
				// defaults below.
				if(vc >= 0 && uiSyntax != UISyntaxType.NXML)
				{
				}
				else
				{
					//by default project will be having XAL Code, we want to change the default 
					// App Settings, if use has prefered to create NXML Application by default
					explodeFileHome = "index" + PluginPreferenceStore.getNxmlUIFileExtension();
					explodeStyleHome = "emptystylesheet.xml";
					String filename = "Application Frame";

					IFile defindex = FileUtil.createFile(appfolder, explodeFileHome);

					if(defindex != null)
					{
						// An index file already present is left untouched, so a user's file is
						// never overwritten.
						if(!defindex.exists())
							FileUtil.createAndCopyFile("Creating default index file", defindex,
									USER_DEFINED_TEMPLATE_DIRECTORY + File.separator + filename, new SubProgressMonitor(monitor, 0),false);
					}

					// Only platforms at or above 4.5.1 have the extracted XAL index removed and
					// the application marked as NXML; older platforms get the NXML index file
					// without that switch.
					if(vc >= 0)
					{
						
						IResource idx =  appfolder.findMember("java-index.xal");
						if(idx != null && idx.exists()) idx.delete(true, new NullProgressMonitor());
						
						myproj.setApplicationType("NXML");
					}


				}

				//create and copy the stylesheet file
				IFile defstylesheet 
				= FileUtil.createFile(appfolder, 
						"stylesheet" + PluginPreferenceStore.getStylesheetFileExtension()) ;

				// Runs in both branches; explodeStyleHome picks the XAL or NXML empty stylesheet
				// template.
				FileUtil.createAndCopyFile("Creating default stylesheet file", defstylesheet,
						STYLESHEET_TEMPLATE_DIRECTORY + File.separator + explodeStyleHome, new SubProgressMonitor(monitor, 0),false);

				// The application URL follows the chosen index, either the extracted XAL file or
				// "index" plus the NXML extension.
				myproj.setApplicationURL(explodeFileHome);

				//set this to true always
				myproj.setAllowInitialPageOverride("true");

				// Second refresh picks up the index and stylesheet files copied above.
				project.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 0));

			} 
			catch(org.eclipse.jdt.core.JavaModelException e)
			{
				LogFactory.getLog(this.getClass().getName()).exception("Failed to add Obnonor Support.", e, true);
			}		
			//Done ...				
		} 
		catch (Throwable e)
		{
			LogFactory.getLog(this.getClass().getName()).exception("Failed to add Obnonor Support.", e, true);
		}
	}

	public boolean containsSourceDirectory(IJavaProject project, IPath path)
	throws org.eclipse.jdt.core.JavaModelException
	{
		IClasspathEntry[] entries = project.getRawClasspath();

		for( int iter=0;iter < entries.length;iter++)
		{
			// Only source entries count; a library or container entry with the same path does not.
			if((entries[iter].getEntryKind() == IClasspathEntry.CPE_SOURCE) &&
					entries[iter].getPath().equals(path)	)
			{
				return true;
			}
		}

		return false;
	}

	public boolean containsEntry(IJavaProject project, IClasspathEntry entry) 
	throws org.eclipse.jdt.core.JavaModelException{

		IClasspathEntry[] entries = project.getRawClasspath();

		for( int iter=0;iter < entries.length;iter++)
		{
			if(entries[iter].getEntryKind() == IClasspathEntry.CPE_CONTAINER && 
					entries[iter].getPath().matchingFirstSegments(entry.getPath()) > 0)
			{
				return true;
			}
		}

		return false;

	}


	public void migrateOldApplication(IProject project, 
			InstallObnonorConfigurationInfo obnonorInfo, 
			IProgressMonitor monitor) throws CoreException
	{
		/**
		 * Migrates an old Obnonor project: the MCOSource folder becomes the client
		 * source folder and the plugin classpath container is added.
		 * */

		WebToolsProjectInfoParser infoParser = new WebToolsProjectInfoParser(project);
		
		//Save Folder location information
		ObnonorProjectSettings nsettings = 
			ObnonorProjectSettings.getInstance(project);
		
		nsettings.setSupportOutputDirectory(infoParser.getWebFolderName());
		nsettings.setPlatformDirectory(project, obnonorInfo.getPlatformDirectory());
		
		//save platform directory for the preference store use
		ObnonorPreferences.setPlatformDirectory(obnonorInfo.getPlatformDirectory());
		//Extract the classpath and make sure that we remove links

		IJavaProject javaproject = JavaCore.create(project);

		IClasspathEntry[] cp = javaproject.getRawClasspath();

		//array to hold non changed objects
		Vector classpathEntries = new Vector();

		Path mcosrc = new Path("/" + project.getName() + OLD_MCO_FOLDER_NAME);

		for(int iter=0;iter<cp.length;iter++)
		{
			//check if this belongs to mcosource folder.
			if(!(cp[iter].getPath().equals(mcosrc))) classpathEntries.addElement(cp[iter]); 
		}
		//********************* STEP 1 **********************			
		//1) add client source and client output folder

		//create and get the folders
		IFolder clientsrc = FileUtil.createFolder(project, OLD_MCO_FOLDER_NAME);
		// The client output folder is the output directory and client source output names joined
		// with no separator added here.
		IFolder clientout = FileUtil.createFolder(project, PreferenceStore.getOutputDirectory() + PreferenceStore.getClientSourceOutput());

		IPath path[] = new IPath[0];

		//Now create the source entry
		IClasspathEntry newsourceentry = 
			JavaCore.newSourceEntry(clientsrc.getFullPath(),path,clientout.getFullPath());

		//add the client src entry to classpath
		classpathEntries.add(newsourceentry);

		//Add the Obnonor plugin classpath. to the array
		IClasspathEntry pluginClasspath = 
			JavaCore.newContainerEntry(new Path(
					"com.obnonor.plugin.classpath.PluginClasspathContainerEntry"));
	
		classpathEntries.add(pluginClasspath);

		//new array of classpath entire 
		IClasspathEntry[] clentries = new IClasspathEntry[classpathEntries.size()];

		//now populate the array
		classpathEntries.toArray(clentries);

		try
		{	
			javaproject.setRawClasspath(clentries, javaproject.getOutputLocation(), monitor);
		}
		catch(org.eclipse.jdt.core.JavaModelException e)
		{
			// Concatenating the array prints its identity, not the entry list.
			LogFactory.getLog(this.getClass().getName()).exception("Cannot set java classpath to \"" + clentries + "\".", e);
		}  

		//remove the old deployables folder
		FileUtil.createFolder(project, ".deployables").delete(true, true, monitor);


		//create the project xml document
		ObnonorProject nxmlproject = ObnonorProject.create(project);
		nxmlproject.createClientXmlDocument();

		//do a clean build
		project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
	}
}
