/*
 * Decides whether an Eclipse project can take the Obnonor upgrade, and performs the upgrade.
 * isUpgradable accepts an accessible project that carries the faceted-project, module-core and
 * Java natures, or a plugin project. The static upgrade stops the project's server and the running
 * client launches, and then shows the upgrade wizard. It writes the wizard's choices and the new
 * studio and platform versions into the project settings. Next, a progress dialog runs an
 * operation that regenerates toolkit or platform support, copies facet plugin jars, reloads
 * schemas and does a clean build. The outcome travels through the static success flag, which that
 * operation sets and the caller returns.
 */
package com.obnonor.wtp.actions;

import com.obnonor.common.actions.IObnonorUpgradeActionExtension;
import com.obnonor.common.actions.UpgradeObnonorSupportAction;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.nexawebify.NexawebifyUtils;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.servers.ServerManager;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.ProductUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wizards.projects.UpgradeObnonorSupport;
import com.obnonor.designer.ObnonorDesignerPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * Upgrade hook for WTP projects: decides whether a project may take the upgrade, then runs the
 * upgrade wizard and regenerates Obnonor support in the chosen output folder.
 */
public class AddObnonorSupportAction implements IObnonorUpgradeActionExtension  {
	
	public static final String WEBINF_TEMPLATE_DIRECTORY		= "WEB-INF";
	public static final String STYLESHEET_TEMPLATE_DIRECTORY	= "xml-stylesheets";
	public static final String APPLICATION_TEMPLATE_DIRECTORY	= "application";
	public static final String USER_DEFINED_TEMPLATE_DIRECTORY	= "user-defined";
	
	/**
	 * A WTP version of the Obnonor project must be converted so it knows about our custom facets.
	 */
	public boolean isUpgradable( IProject project ) {
		try {
			if (project != null && project.isAccessible()) {
				// All three natures must be present for a WTP project to count.
				boolean isWTPObnonorProject = project.hasNature("org.eclipse.wst.common.project.facet.core.nature") 
					&& project.hasNature("org.eclipse.wst.common.modulecore.ModuleCoreNature")
					&& project.hasNature("org.eclipse.jdt.core.javanature"); 
				
				// A plugin project qualifies even without the three WTP natures.
				if (isWTPObnonorProject || PluginProject.isPluginProject(project))
					return true;
				else
					return false;
			}
			return false;
		} catch (CoreException e) {
			// A failed nature query counts as not upgradable, so no exception reaches the caller.
			return false;
		}
	}
	
	public boolean upgradeObnonorSupport(IProject project) {
		// The instance entry point never requests migration.
		return upgradeObnonorSupport(project, false);
	}
	
	/**
	 * Holds the outcome of the current upgrade. It is written inside the progress operation and
	 * read once the dialog returns. Because it is static, every caller of the upgrade shares it.
	 */
	protected static boolean success = false;
	
	/**
	 * Upgrades a native Eclipse project into a Obnonor WTP project.
	 */
	public static boolean upgradeObnonorSupport(IProject project, boolean migrateProject) {
		// The flag is reset first, so a cancelled wizard or an early exit returns false rather
		// than the result of an earlier run.
		success = false;
		
		try{
			
			stopServer(project);
			
			// Running client launches are ended before the project is changed. A false result
			// abandons the upgrade.
			if(!stopClients())
				return false;
			
			// The wizard is seeded with the platform version currently stored in the project
			// settings.
			UpgradeObnonorSupport wizard = new UpgradeObnonorSupport(project,ObnonorProjectSettings.getInstance(project).getPlatformVersion(),migrateProject);
			IWorkbenchWindow window = ObnonorDesignerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
			Shell shell = window.getShell();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			int res = dialog.open();
			// Cancelling the wizard skips every change, and the method returns false.
			if (res == Window.OK) {
				
				if(wizard.useNxmlSyntax())
					ObnonorProject.addNxmlNature(project);
				
				// When the project's editors cannot all be closed, the upgrade stops before any
				// settings are written. The NXML nature may already have been added by then.
				if(!IDEHelper.closeAllOpenEditors(project))
					return false;
								
				//provide values for the settings we retrieved from the wizard page
				final ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project, true);
				settings.setPlatformDirectory(project, wizard.getPlatformDirectory());
								
				// The studio version from before migration is kept so that the legacy start-page
				// step can test it later.
				String origStudioVersion = settings.getProjectStudioVersion();
				
				//migrate old project
				UpgradeObnonorSupportAction.migrageOldStudioProject(project);
				
				// The settings are fetched again after migration, and the support output directory
				// is taken from them.
				final ObnonorProjectSettings newSettings = ObnonorProjectSettings.getInstance(project,true);
				final String supportOutputDirectory = ObnonorProjectSettings.getInstance(project,true).getSupportOutputDirectory().trim();
				newSettings.setProjectStudioVersion(ProductUtil.getStudioVersion());
				newSettings.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());
				String version = newSettings.getPlatformVersion();
				// The platform version is split at its last dot. For example, "4.5.1234" gives
				// version "4.5" and build "1234". A version with no dot makes substring throw, and
				// the outer catch reports that error.
				String newVersion = version.substring(0,version.lastIndexOf("."));
				String newBuild = version.substring(version.lastIndexOf(".") + 1);
				newSettings.setProjectPlatformVersion(newVersion);
				newSettings.setProjectPlatformBuild(newBuild);
				
				// All file generation happens in this operation. Exceptions are caught inside it,
				// so a failure only leaves success false or unchanged.
				IRunnableWithProgress op = new IRunnableWithProgress(){
					public void run(IProgressMonitor monitor) throws InvocationTargetException {
						IResource outputDirectory = null;
						
						// An empty output directory, "/" or "\" means the project root itself.
						if(supportOutputDirectory.length() == 0 || supportOutputDirectory.equals("/") || supportOutputDirectory.equals("\\"))
							outputDirectory = project;
						else
							outputDirectory = project.getFolder(supportOutputDirectory); 
						
						try {
							ObnonorProjectSettings projSettings = ObnonorProjectSettings.getInstance(project);
							String dir = projSettings.getPlatformDirectory();
							String v = PluginPreferenceStore.getPlatformFile(project, dir);
							// A separator is added when the platform directory lacks one. For
							// example, "C:/platform" and file "p.jar" give "C:/platform/p.jar".
							if(!dir.endsWith("/") && !dir.endsWith("\\"))
								dir+="/";
							dir+=v;
							IFile java_index_file = project.getFile(projSettings.getWebApplicationFolder() + File.separator + "java-index.xal");
							// Records whether java-index.xal existed before generation, so that
							// one created by this run can be removed afterwards.
							boolean bExist = false;
							if(java_index_file.exists())
								bExist = true;
							// Toolkit projects get toolkit support only. Platform projects also
							// get facet jars and the legacy start page. Any other project leaves
							// success false.
							if(ObnonorProject.isJavaToolkitProject(project))
								success = NexawebifyUtils.addJavaToolkitSupport(outputDirectory.getRawLocation(),project,monitor,dir, false);
							else if(ObnonorProject.isJavaPlatformProject(project)){
								success = NexawebifyUtils.addJavaPlatformSupport(outputDirectory.getRawLocation(),project,monitor,dir, false);
								//handle obnonor facets
								IFacetedProject facetedProject = null;
								try {
									 facetedProject = ProjectFacetsManager.create( project );
								} catch (CoreException ce) {
								}
								Set<IProjectFacetVersion> set = facetedProject.getProjectFacets();
								for(IProjectFacetVersion pf:set){
									String id = pf.getProjectFacet().getId();
									String pluginJarName = null;
									String pluginLocation = null;
									// Each Obnonor facet maps to one plugin jar name and its
									// location in the platform directory. Facets that are not
									// listed leave both values null and are skipped.
									if(id.equals("jst.obnonor.data.request")){
										pluginJarName = PluginPreferenceStore.getDataRequestPluginJarFileName();
										pluginLocation = PluginPreferenceStore.getDataRequestPluginLocation();
									}
									else if(id.equals("jst.obnonor.data")){
										pluginJarName = PluginPreferenceStore.getDataPluginJarFileName();
										pluginLocation = PluginPreferenceStore.getDataPluginLocation();
									}
									else if(id.equals("jst.obnonor.validator")){
										pluginJarName = PluginPreferenceStore.getValidatorPluginJarFileName();
										pluginLocation = PluginPreferenceStore.getValidatorPluginLocation();
									}
									else if(id.equals("jst.obnonor.accessibility")){
										pluginJarName = PluginPreferenceStore.getAccessibilityPluginJarFileName();
										pluginLocation = PluginPreferenceStore.getAccessibilityPluginLocation();
									}
									try{
										// A facet is processed only when both values are non-null
										// and the jar name is not blank.
										if(pluginJarName != null && pluginLocation != null && pluginJarName != null && pluginJarName.trim().length() > 0){
											// The jar goes to its existing path in the preloaded
											// plugin folder when present there, and otherwise into
											// the plugin folder.
											IFile pluginFile = FileUtil.createFile(FileUtil.createFolder(project, projSettings.getPreloadedPluginFolderName()), pluginJarName);
											if(!pluginFile.exists())
												pluginFile = FileUtil.createFile(FileUtil.createFolder(project, projSettings.getPluginFolderName()), pluginJarName);
											
											if ( pluginFile != null ) {
												// The source path is the platform directory joined
												// directly to the plugin location, with no separator
												// added.
												String rJarPath = projSettings.getPlatformDirectory() + pluginLocation;
												try{
													FileUtil.createAndCopyTemplateFile("Adding " + pluginJarName + " to project."   , pluginFile, rJarPath,new NullProgressMonitor(),true );
												}
												catch(CoreException ce){
													// A failed copy is printed, and the loop moves on to
													// the next facet.
													ce.printStackTrace();
												}
											}
										}
												
									}
									catch(CoreException ce){
										ce.printStackTrace();
									}
								}
								// For projects first made with a studio version starting with
								// "2.4", a successful upgrade applies the read-only
								// legacy_start_page preference as the application URL when it is
								// set.
								if(success && origStudioVersion != null && origStudioVersion.startsWith("2.4")){
									String legacyStartPageURL = PluginPreferenceStore.getReadOnlyPreferenceString("legacy_start_page");
									if(legacyStartPageURL != null){
										ObnonorProject legacyProject = ObnonorProject.create(project);
										if(legacyProject != null)
											legacyProject.setApplicationURL(legacyStartPageURL);
									}
								}
							}
							// Cleanup, schema reload and build run only after support generation
							// reports success.
							if(success){
								try {
									if(ObnonorProject.isNxmlProject(project)){
										java_index_file = project.getFile(projSettings.getWebApplicationFolder() + File.separator + "java-index.xal");
										// Only a java-index.xal that did not exist before this run
										// is deleted.
										if(bExist == false && java_index_file.exists()){
											java_index_file.delete(true,monitor);
										}
									}
									// The schema repository is cleared before the schemas are
									// copied again. A full refresh lets the workspace see the
									// files written through raw locations, and then a clean build
									// runs.
									SchemaManager.getSchemaRepository(project).clear();
									SchemaManager.copySchemasToProject(project);
									project.refreshLocal(IProject.DEPTH_INFINITE, monitor);
									project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
								} 
								catch (CoreException ce1){
									ce1.printStackTrace();
								}
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				};
				
				ProgressMonitorDialog pmDialog = new ProgressMonitorDialog(shell);
				// The operation runs forked and cannot be cancelled. run blocks until it finishes,
				// so success is final by the return below.
				pmDialog.run(true,false,op);
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
			// Any exception outside the operation is shown to the user, and the current value of
			// success is returned.
			SafeMessageDialog.errorMessage("Failed to add Obnonor support to the project.",e.getMessage());
		}
		
		return success;
	}
	
	
	/**
	 * Stops the server
	 */
	public static void stopServer(IProject project) {
		// Is server already running ?
		if(ServerManager.getInstance().isServerStarted(project))
			ServerManager.getInstance().stopServer(project, null);
	}
	
	/**
	 * Terminates all running Obnonor client launches
	 */
	protected static boolean stopClients(){
		boolean bSuccess = true;
		ILaunch[] launches = null;
		// Checks every process known to the launch manager, not just this project's.
		IProcess [] procs = DebugPlugin.getDefault().getLaunchManager().getProcesses();
		int size = procs.length;
		for(int i=0;i<size;i++){
		  // Wraps each process's launch in a one-element array so that it can be queried and
		  // terminated.
		  launches = new ILaunch[]{procs[i].getLaunch()};
		  ILaunchConfiguration launchConfiguration = launches[0].getLaunchConfiguration();
		  // A launch without a configuration cannot be type-checked and is skipped.
		  if(launchConfiguration == null)
			  continue;
		  try {
			  String launchConfigID = launchConfiguration.getType().getIdentifier();
			  boolean bTerminated = procs[i].isTerminated();
			  // Only unterminated launches of the Obnonor client launch type are terminated. The
			  // method always returns true, even when terminating a launch fails.
			  if(launchConfigID != null && launchConfigID.equals("com.obnonor.designer.launchers.ObnonorClientLaunchConfigurationType") && !bTerminated)
				  launches[0].terminate();
		  }
		  catch(CoreException ce){
			  // A failure to read the configuration type is printed, and the remaining processes
			  // are still checked.
			  ce.printStackTrace();
		  }
		}
		
		return bSuccess;
	}
	
}
