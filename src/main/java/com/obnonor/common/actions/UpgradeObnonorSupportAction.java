/*
 * Upgrades a workspace project's platform support to the running studio version. selectionChanged
 * records the selected project, and run passes it to upgradeObnonorSupport, which picks by project
 * kind either a registry-contributed upgrade extension or a default wizard-driven upgrade for Java
 * or Ajax projects. The default paths save the chosen platform directory, migrate older studio
 * layouts, stamp studio and platform versions into the project settings, then add support files
 * from the platform archive, refresh, and clean-build inside a progress dialog. The shared success
 * field carries the result from the background runnable back to the caller.
 */
package com.obnonor.common.actions;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorDojoeProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.nexawebify.NexawebifyUtils;
import com.obnonor.common.plugin.InstallUtil;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.utils.BuilderHelper;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.ProductUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.VersionUtil;
import com.obnonor.common.utils.ZipHelper;
import com.obnonor.common.wizards.projects.UpgradeObnonorSupport;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.studio.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.osgi.framework.Version;

public class UpgradeObnonorSupportAction extends UpgradeMenuAction
{
	/**
	 * Set only by selectionChanged and read by run and installPlugins; null when the selection
	 * holds no resource or Java project.
	 */
	protected IProject       		 activeProject      = null;
	/**
	 * Written by the progress runnables and read by the default upgrade methods after the dialog
	 * returns; each default upgrade resets it to false first, so a cancelled wizard reports false.
	 */
	private   boolean				 success            = false;
	/**
	 * Lazily filled cache of the upgrade extension elements, loaded on the first getUpgradeAction
	 * call and reused afterwards.
	 */
	private   IConfigurationElement[]fUpgradeActions    = null;
		
	public UpgradeObnonorSupportAction()
	{
		// The string is the action's menu label, handed to UpgradeMenuAction.
		super("Upgrade Obnonor Platform");
	}

	public void setActivePart(IAction action, IWorkbenchPart part)
	{
	}

	public void run(IAction action)
	{
		// Uses the project captured by the last selectionChanged call; the boolean result is
		// ignored here.
		upgradeObnonorSupport(activeProject);
    }
	
	private boolean defaultUpgradeJavaPlatform(IProject activeProject)
	{
		success = false;
		// The wizard is seeded with the project's current platform version; it then supplies the
		// NXML choice and the platform directory used below.
		UpgradeObnonorSupport wizard = new UpgradeObnonorSupport(activeProject, ObnonorProjectSettings.getInstance(activeProject).getPlatformVersion(), false);
		Shell shell = ObnonorCommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		if (dialog.open() == Window.OK)
		{
			try
			{
				if (wizard.useNxmlSyntax())
				{
					ObnonorProject.addNxmlNature(activeProject);
				}
				// If open editors cannot all be closed, the upgrade stops before any settings
				// change, and success is still false.
				if (!IDEHelper.closeAllOpenEditors(activeProject))
				{
					return success;
				}
				ObnonorProjectSettings nxProjSettings = ObnonorProjectSettings.getInstance(activeProject, true);
				// Save Obnonor Project Native Platform Info
				nxProjSettings.setPlatformDirectory(activeProject, wizard.getPlatformDirectory());
				// Get Old Studio Version Id
				String originalStudioVersionId = nxProjSettings.getProjectStudioVersion();
				// Migrage Old Studio Project
				migrageOldStudioProject(activeProject);
				// Set Studio Version
				nxProjSettings = ObnonorProjectSettings.getInstance(activeProject, true);
				// Read after migration, so for migrated projects this is the web folder name that
				// migration stored.
				String supportOutputDirectory = ObnonorProjectSettings.getInstance(activeProject, true).getSupportOutputDirectory().trim();
				nxProjSettings.setProjectStudioVersion(ProductUtil.getStudioVersion());
				nxProjSettings.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());
				// Set Obnonor Project Native Platform Info
				String platformVersion = nxProjSettings.getPlatformVersion();
				// The last dot splits version from build, e.g. "4.5.12" gives "4.5" and "12"; a
				// version with no dot makes substring throw, which the outer catch reports in the
				// error dialog.
				String platformVersionNumber = platformVersion.substring(0, platformVersion.lastIndexOf("."));
				String platformBuildNumber = platformVersion.substring(platformVersion.lastIndexOf(".") + 1);
				nxProjSettings.setProjectPlatformVersion(platformVersionNumber);
				nxProjSettings.setProjectPlatformBuild(platformBuildNumber);
				IRunnableWithProgress op = new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor) throws InvocationTargetException
					{
						IResource directory = null;
						// An empty, "/" or "\" output directory means support files go into the
						// project root itself.
						if(supportOutputDirectory.length() == 0 || 
							supportOutputDirectory.equals("/") ||
							supportOutputDirectory.equals("\\"))
						{
							directory = activeProject;
						}
						else
						{
							directory = activeProject.getFolder(supportOutputDirectory);
						}
						try
						{
							// Read inside the runnable so it sees the platform directory saved
							// before the dialog opened.
							ObnonorProjectSettings nxSettings = ObnonorProjectSettings.getInstance(activeProject);
							String platformPath = nxSettings.getPlatformDirectory();
							String platformFilename = PluginPreferenceStore.getPlatformFile(activeProject, platformPath);
							// Ensures a separator between directory and archive name, e.g.
							// "C:\plat" plus "x.jar" becomes "C:\plat/x.jar".
							if (!platformPath.endsWith("/") && !platformPath.endsWith("\\"))
							{
								platformPath += "/";
							}
							platformFilename = platformPath + platformFilename;
							// Whether the index file existed before the support step is recorded
							// here, so that a copy created by the step can be told apart and
							// removed afterwards.
							IFile indexFile = activeProject.getFile(nxSettings.getWebApplicationFolder() + File.separator +"java-index.xal");
							boolean indexFileExists = false;
							if(indexFile.exists())
							{
								indexFileExists = true;
							}
							if (ObnonorProject.isJavaToolkitProject(activeProject))
							{
								// Toolkit projects only receive support files; plugin facets are
								// installed for platform projects alone.
								success = NexawebifyUtils.addJavaToolkitSupport(directory.getRawLocation(), activeProject, monitor, platformFilename, false);
							}
							else if (ObnonorProject.isJavaPlatformProject(activeProject))
							{
								success = NexawebifyUtils.addJavaPlatformSupport(directory.getRawLocation(), activeProject, monitor, platformFilename, false);
								// Runs whether or not the support step succeeded; an exception
								// from it skips the refresh and build and is only printed.
								installPlugins(monitor);
								if(success)
								{
									// The legacy start page is applied only to projects whose
									// recorded studio version starts with "2.4", and only when
									// that read-only preference exists.
									if (originalStudioVersionId != null && originalStudioVersionId.startsWith("2.4"))
									{
										String startPage = PluginPreferenceStore.getReadOnlyPreferenceString("legacy_start_page");
										if (startPage != null)
										{
											ObnonorProject obnonorProject = ObnonorProject.create(activeProject);
											if (obnonorProject != null)
											{
												obnonorProject.setApplicationURL(startPage);
											}
										}
									}
								}
							}
							if (success)
							{
								try
								{
									if(ObnonorProject.isNxmlProject(activeProject))
									{
										// The file handle is fetched again after the support step;
										// for NXML projects an index file that was absent before
										// the upgrade is deleted.
										indexFile = activeProject.getFile(nxSettings.getWebApplicationFolder() + File.separator +"java-index.xal");
										if(indexFileExists == false && indexFile.exists())
										{
											indexFile.delete(true, monitor);
										}
									}
									// Any cached schema repository for the project is cleared
									// before the refresh and clean build.
									SchemaRepository schemaRepository = SchemaManager.getSchemaRepository(activeProject);
									if (schemaRepository != null)
									{
										schemaRepository.clear();
									}
									// Support files were written through the raw file-system
									// location, so the workspace is refreshed before the clean
									// build so the build sees them.
									activeProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
									activeProject.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
								}
								catch (CoreException e)
								{
									e.printStackTrace();
								}
							}
						}
						catch (Exception e)
						{
							// Failures inside the runnable are printed only; the caller then sees
							// whatever value success holds.
							e.printStackTrace();
						}
					}
				};
				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
				// Forks to a background thread and is not cancelable; the call blocks until the
				// runnable finishes, so success is final when read below.
				progressDialog.run(true, false, op);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Errors before or during the dialog, including a version string without a dot,
				// end here with an error message and a false result.
				SafeMessageDialog.errorMessage("Obnonor Application Project - Obnonor Studio", "The Obnonor Application Project upgrade failed with the following error: "+e.getMessage());
				return false;
			}
		}
		return success;
	}
	
	private boolean defaultUpgradeAjaxPlatform(IProject activeProject)
	{
		success = false;
		UpgradeObnonorSupport wizard = new UpgradeObnonorSupport(activeProject, ObnonorProjectSettings.getInstance(activeProject).getPlatformVersion(), false);
		Shell shell = ObnonorCommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		if (dialog.open() == Window.OK)
		{
			try
			{
				// Unlike the Java path, no editors are closed and no NXML nature is added here.
				ObnonorProjectSettings nxProjSettings = ObnonorProjectSettings.getInstance(activeProject);
				// Save Obnonor Project Native Platform Info
				String platformDirectory = wizard.getPlatformDirectory();
				nxProjSettings.setPlatformDirectory(activeProject, platformDirectory);
				// Migrage Old Studio Project
				migrageOldStudioProject(activeProject);
				// Set Studio Version
				nxProjSettings = ObnonorProjectSettings.getInstance(activeProject, true);
				String outputFolderName = null;
				// The output folder depends on the nature: Ajax toolkit projects use the web tools
				// web folder, Ajax platform projects use the stored support output directory.
				if(activeProject.hasNature("com.obnonor.arex.AjaxToolkitNature"))
				{
					WebToolsProjectInfoParser parser = new WebToolsProjectInfoParser(activeProject);
				    	outputFolderName = parser.getWebFolderName();
				}
				else if(activeProject.hasNature("com.obnonor.arex.ObnonorArexProject"))
				{
					outputFolderName = ObnonorProjectSettings.getInstance(activeProject, true).getSupportOutputDirectory();
				}
				final IFolder outputFolder = activeProject.getFolder(outputFolderName);
				// Set Studio Version
				nxProjSettings.setProjectStudioVersion(ProductUtil.getStudioVersion());
				nxProjSettings.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());
				// Set Obnonor Project Native Platform Info
				String platformVersion = nxProjSettings.getPlatformVersion();
				String platformVersionNumber = platformVersion.substring(0, platformVersion.lastIndexOf("."));
				String platformBuildNumber = platformVersion.substring(platformVersion.lastIndexOf(".") + 1);
				nxProjSettings.setProjectPlatformVersion(platformVersionNumber);
				nxProjSettings.setProjectPlatformBuild(platformBuildNumber);
				// The archive path is built on the UI thread and captured as a final value by the
				// runnable, e.g. directory "/opt/plat" and file "p.jar" give "/opt/plat/p.jar".
				String platformPath = platformDirectory;
				if (!platformPath.endsWith("/") && !platformPath.endsWith("\\"))
				{
					platformPath += "/";
				}
				String file = PluginPreferenceStore.getPlatformFile(activeProject, wizard.getPlatformDirectory());
				final String platformFilename = platformPath + file;
				IRunnableWithProgress op = new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor)
					{
						try
						{
							success = false;
							// The same nature check as above picks toolkit or platform support;
							// with neither nature success stays false and no build runs.
							if(activeProject.hasNature("com.obnonor.arex.AjaxToolkitNature"))
							{
								success = NexawebifyUtils.addAjaxToolkitSupport(outputFolder.getRawLocation(), activeProject, monitor, platformFilename, false);
							}
							else if(activeProject.hasNature("com.obnonor.arex.ObnonorArexProject"))
							{
								success = NexawebifyUtils.addAjaxPlatformSupport(outputFolder.getRawLocation(), activeProject, monitor, platformFilename, false);
							}
							if(success)
							{
								// Refresh before the clean build so files written outside the
								// workspace API are picked up.
								activeProject.refreshLocal(IResource.DEPTH_INFINITE, monitor);
								activeProject.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				};
				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
				// The runnable sets the success field, and this method returns that field once the
				// upgrade has finished.
				progressDialog.run(true, false, op);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				SafeMessageDialog.errorMessage("Obnonor Application Project - Obnonor Studio", "The Obnonor Application Project upgrade failed with the following error: "+e.getMessage());
				return false;
			}
		}
		return success;
	}
	
	public void selectionChanged(IAction action, ISelection selection)
	{
		// Cleared first so an empty or unrelated selection leaves no project, and run then does
		// nothing because upgradeObnonorSupport returns false for null.
		activeProject = null;
		// An empty selection returns at once with no project.
		if (selection.isEmpty())
		{
			return;
		}
		if (selection instanceof IStructuredSelection)
		{
			for (Iterator i = ((IStructuredSelection)selection).iterator(); i.hasNext();)
			{
				Object element = i.next();
				if (element instanceof IResource)
				{
					// The first resource element wins and ends the scan; its containing project is
					// used even when a file or folder was selected.
					activeProject = ((IResource)element).getProject();
					break;
				}
				else
				{
					if (element instanceof IJavaProject)
					{
						// A Java project element does not end the loop, so a later resource
						// element in the same selection replaces it.
						activeProject = ((IJavaProject)element).getProject();
					}
				}
			}
		}
	}
	
	private void installPlugins(IProgressMonitor monitor) throws CoreException, IOException
	{
		ObnonorProjectSettings nxSettings = ObnonorProjectSettings.getInstance(activeProject);
		String dataBindingFileName = PluginPreferenceStore.getDataPluginJarFileName();
		String dataBindingId = PluginPreferenceStore.getDataPluginName();
		String dataBindingLocation = PluginPreferenceStore.getDataPluginLocation();
		// Data binding is installed at version 4.2.0 while the other plugins below use 4.5.0; the
		// same three variables are reassigned per plugin.
		String major = "4"; // -- default plug in major;
		String minor = "2"; // -- default plug in minor;
		String micro = "0"; // -- default plug in micro;
		if(nxSettings.hasDataBindingSupport())
		{
			InstallUtil.installPluginFacet(activeProject, dataBindingFileName, dataBindingLocation, dataBindingId, major, minor, micro, monitor);
		}
		if(nxSettings.hasValidationSupport())
		{
			String validationFileName = PluginPreferenceStore.getValidatorPluginJarFileName();
			String validationId = PluginPreferenceStore.getValidatorPluginName();
			String validationLocation = PluginPreferenceStore.getValidatorPluginLocation();
			major = "4"; // -- default plug in major;
			minor = "5"; // -- default plug in minor;
			micro = "0"; // -- default plug in micro;
			InstallUtil.installPluginFacet(activeProject, validationFileName, validationLocation, validationId, major, minor, micro, monitor);
		}
		if(nxSettings.hasDataRequestSupport())
		{
			String dataRequestFileName = PluginPreferenceStore.getDataRequestPluginJarFileName();
			String dataRequestId = PluginPreferenceStore.getDataRequestPluginName();
			String dataRequestLocation = PluginPreferenceStore.getDataRequestPluginLocation();
			major = "4"; // -- default plug in major;
			minor = "5"; // -- default plug in minor;
			micro = "0"; // -- default plug in micro;
			InstallUtil.installPluginFacet(activeProject, dataRequestFileName, dataRequestLocation, dataRequestId, major, minor, micro, monitor);
			// Only when compareVersion against 4.5.0 returns zero or more does the data request
			// branch create the data service folder, copy the web service XML and enable web
			// service support.
			if(nxSettings.compareVersion(major, minor, micro) >= 0)
			{
				//DataService Folder creation
				IFolder dataServiceFolder = activeProject.getFolder(nxSettings.getDataserviceDirectory());
				if(!dataServiceFolder.exists())
				{
					// The folder is created only when missing, so a repeated upgrade keeps
					// existing content.
					dataServiceFolder.create(true, true, monitor);
				}
				// Locate the platform archive holding the web service xml
				String platformPath = nxSettings.getPlatformDirectory();
				// With no platform directory, or no archive file found for it, the XML copy is
				// skipped but web service support is still enabled.
				if(platformPath != null && !platformPath.equals(""))
				{
					String platformFilename = PluginPreferenceStore.getPlatformFile(activeProject, platformPath);
					if(platformFilename != null)
					{
						if (!platformPath.endsWith("/") && !platformPath.endsWith("\\"))
						{
							platformPath += File.separator;
						}
						File platformDirectory = new File(platformPath+platformFilename);
						// The copy runs only if the archive actually exists on disk; the canonical
						// path is passed to the zip helper.
						if(platformDirectory.exists())
						{
							//Copy webservices xml from jar
							ZipHelper.copyFileFromZipedSource(dataServiceFolder, platformDirectory.getCanonicalPath(), PluginPreferenceStore.getObnonorWebServiceXmlLocation(), monitor);
						}
					}
					
				}
				//Adding DataWebService capabilities
				nxSettings.addWebServiceSupport(true);
			}
		}
		if(nxSettings.hasAccessibilitySupport())
		{
			String accessibilityFileName = PluginPreferenceStore.getAccessibilityPluginJarFileName();
			String accessibilityId = PluginPreferenceStore.getAccessibilityPluginName();
			String accessibilityLocation = PluginPreferenceStore.getAccessibilityPluginLocation();
			major = "4"; // -- default plug in major;
			minor = "5"; // -- default plug in minor;
			micro = "0"; // -- default plug in micro;
			InstallUtil.installPluginFacet(activeProject, accessibilityFileName, accessibilityLocation, accessibilityId, major, minor, micro, monitor);
		}
	}

    /**
     * Public and static so other code can migrate a project without an action instance. Projects
     * whose recorded studio version lies in [2.4.0, 3.5.0) are migrated, e.g. "3.0.1" is migrated
     * while "2.3.9" and "3.5.0" return early; a missing version only logs. It rewrites the
     * classpath, aligns the support output directory with the web folder and removes obsolete
     * output folders. Callers run it before stamping the new studio version, since it reads the
     * old one.
     */
    public static void migrageOldStudioProject(IProject project) throws CoreException
	{
    	// The old builder is removed before the version check, so every project loses it,
    	// including those outside the migration range.
    	BuilderHelper.removeObnonorBuilder(project, "com.obnonor.designer.ObnonorSupportBuilder");
    	ObnonorProjectSettings nxProjSettings = ObnonorProjectSettings.getInstance(project, true);
    	String studioVersionId = nxProjSettings.getProjectStudioVersion();
	    if (studioVersionId == null || studioVersionId.trim().length() == 0)
	    {
	        LogFactory.getLog(AddObnonorSupportAction.class.getName()).debug("No Studio version is set for Project: " + project);
	        return;
	    }
	    // Migration applies to projects from 2.4.0 up to (not including) 3.5.0
        Version studioVersion = VersionUtil.getVersion(studioVersionId);
	    Version beginingVersion = new Version(2, 4, 0);
	    Version endingVersion = new Version(3, 5, 0);
	    if (studioVersion.compareTo(beginingVersion) < 0 || studioVersion.compareTo(endingVersion) >= 0)
	    {
	        return;
	    }
	    IFile file = null;
	    IJavaProject javaProject = null;
	    // Only projects at exactly 2.4.0 get the component settings file renamed and the NXML
	    // nature added.
	    if (studioVersion.equals(beginingVersion))
	    {
	        file = project.getFile(".settings/.component");
	        if (file.exists())
	        {
	            file.move(project.getFile(".settings/org.eclipse.wst.common.component").getFullPath(), true, new NullProgressMonitor());
	        }
	        if (!ObnonorProject.isNxmlProject(project))
	        {
	           ObnonorProject.addNxmlNature(project);
	        }
	    }
	    WebToolsProjectInfoParser parser = new WebToolsProjectInfoParser(project);
	    String webFolderName = parser.getWebFolderName();

	    // Update Client Output in Class Path
	    IClasspathEntry clientOutputEntry = null;
	    IClasspathEntry[] entries = null;
	    IFolder sourceFolder = null;

	    // Replace the old client source folder entry
	    javaProject = JavaCore.create(project);
	    if (javaProject != null)
	    {
	        entries = javaProject.getRawClasspath();
	        Vector newClassPath = new Vector();
	        // Ajax projects keep their source entries; all other projects get a client source
	        // entry whose output goes to the web folder's WEB-INF/client/classes.
	        if (!ObnonorArexProject.isAjaxPlatformProject(project) && !ObnonorArexProject.isAjaxToolkitProject(project))
	        {
	            sourceFolder = project.getFolder(nxProjSettings.getClientSourceFolder());
	            IFolder clientOutputFolder = project.getFolder(webFolderName + "/WEB-INF/client/classes");
	            clientOutputEntry = JavaCore.newSourceEntry(sourceFolder.getFullPath(), new IPath[0], clientOutputFolder.getFullPath());
	            newClassPath.add(clientOutputEntry); // add new Client Entry
	        }
	        // Add the JRE container
            newClassPath.add(JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")));
            // Create the New Classpath entry
            for (int j = 0; j < entries.length; j++)
            {
                IPath entryPath = entries[j].getPath();
                // The old entry for the client source folder is skipped so the new entry, with the
                // same path, is not duplicated; any existing JRE container entry is skipped
                // because one was already added.
                if ((sourceFolder != null) && (entryPath.equals(sourceFolder.getFullPath())))
                {
                    continue;
                }
                else if(entryPath.segment(0).startsWith("org.eclipse.jdt.launching.JRE_CONTAINER"))
                {
                	continue;
                }
                newClassPath.add(entries[j]);
            }
            // Create the New Classpath entry
            entries = new IClasspathEntry[newClassPath.size()];
            // Copies the Vector into the array that setRawClasspath needs, keeping order.
            for (int j = 0; j < entries.length; j++)
            {
                entries[j] = (IClasspathEntry)newClassPath.get(j);
            }
            javaProject.setRawClasspath(entries, new NullProgressMonitor());
    	}
	    //Remove web application folder if different one is set.
		String outputDirectory = nxProjSettings.getSupportOutputDirectory().trim();
		// An output directory equal to the platform separator means the root, so the stored web
		// application folder is used instead.
		if(File.separator.equals(outputDirectory))
		{
			outputDirectory = ObnonorProjectSettings.getInstance(project, true).getWebApplicationFolder();
		}
		// -- Adding "/" at the beginning
		if(!outputDirectory.startsWith("/"))
		{
			outputDirectory = "/" + outputDirectory;
		}
		// Normalizes to a leading "/" and drops one trailing backslash, e.g. "WebContent\" becomes
		// "/WebContent".
		if(outputDirectory.endsWith("\\"))
		{
			outputDirectory = outputDirectory.substring(0, outputDirectory.length() - 1);
		}
	    // When the old output directory differs from the web tools web folder, the old folder is
	    // deleted and its web resource mapping removed.
	    if (!webFolderName.equals(outputDirectory))
	    {
	        IFolder webInfFolder = project.getFolder(outputDirectory);
	        if (webInfFolder.exists())
	        {
	            // Remove the folder from the project
	            webInfFolder.delete(true, new NullProgressMonitor());
	        }
	        parser.removeObsoleteWbResource(outputDirectory);
	    }
	    // From here on the support output directory is the web folder, which the Java upgrade path
	    // reads back after migration.
	    nxProjSettings.setSupportOutputDirectory(webFolderName);
	    // delete the old (obnonor content) folder
	    IFolder ncFolder = project.getFolder("/.obnonorContent");
	    // The legacy content folder is removed only if it is neither the web folder nor the old
	    // output directory, since those were handled or are still in use.
	    if (!webFolderName.equals("/.obnonorContent") && !"/.obnonorContent".equals(outputDirectory) && ncFolder.exists())
	    {
            // Remove the folder from the project
	        ncFolder.delete(true, new NullProgressMonitor());
            parser.removeObsoleteWbResource("/.obnonorContent");
	    }
	}

	/**
	 * Null or inaccessible projects, and projects of no recognized kind, return false. For each
	 * kind an upgrade extension of the matching type is used only if it reports the project
	 * upgradable; otherwise the default upgrade runs. Both Ajax and Dojoe projects look up the
	 * "ajax" type and fall back to the default Ajax upgrade.
	 */
	public boolean upgradeObnonorSupport(IProject project)
	{
		if (project != null && project.isAccessible())
		{
			if (ObnonorArexProject.isAjaxPlatformProject(project) || ObnonorArexProject.isAjaxToolkitProject(project))
			{
				IObnonorUpgradeActionExtension upgradeAction = getUpgradeAction("ajax");
				if(upgradeAction != null && upgradeAction.isUpgradable(project))
				{
					return upgradeAction.upgradeObnonorSupport(project);
				}
				return defaultUpgradeAjaxPlatform(project);

			}
			else if (ObnonorDojoeProject.isDojoePlatformProject(project) || ObnonorDojoeProject.isDojoeToolkitProject(project))
			{
				IObnonorUpgradeActionExtension upgradeAction = getUpgradeAction("ajax");
				if(upgradeAction != null && upgradeAction.isUpgradable(project))
				{
					return upgradeAction.upgradeObnonorSupport(project);
				}
				return defaultUpgradeAjaxPlatform(project);

			}
			else if (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project) || PluginProject.isPluginProject(activeProject))
			{
				// Java platform, Java toolkit and plugin projects share the "java" extension type
				// and the default Java upgrade.
				IObnonorUpgradeActionExtension upgradeAction = getUpgradeAction("java");
				if(upgradeAction != null && upgradeAction.isUpgradable(project))
				{
					return upgradeAction.upgradeObnonorSupport(project);
				}
				return defaultUpgradeJavaPlatform(project);
			}
		}
		return false;
	}

	public void dispose()
	{
	}

	/**
	 * The window is not kept; the shell is looked up from the workbench when an upgrade runs.
	 */
	public void init(IWorkbenchWindow window)
	{
	}
	
	/**
	 * Scans the cached elements in registry order, instantiating each element's "class" attribute
	 * and returning the first whose "type" attribute equals the requested type. An element that
	 * fails to instantiate is printed and skipped, and null means no match.
	 */
	protected IObnonorUpgradeActionExtension getUpgradeAction(String type)
	{
		if(fUpgradeActions == null)
		{
			// The extension point is queried once; later calls reuse the array even if it was
			// empty.
			fUpgradeActions = Platform.getExtensionRegistry().getConfigurationElementsFor("com.obnonor.common.UpgradeNxSupportAction");
		}
		IObnonorUpgradeActionExtension action = null;
		if (fUpgradeActions != null)
		{
			for (int i = 0; i < fUpgradeActions.length; i++)
			{
				try
				{
					// The extension is instantiated before its type is compared, so every element
					// examined before a match is instantiated.
					action = (IObnonorUpgradeActionExtension)fUpgradeActions[i].createExecutableExtension("class");
					
					if ((type.equals(fUpgradeActions[i].getAttribute("type"))))
					{
						return action;
					}
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
