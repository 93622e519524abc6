/*
 * Installs the desktop client facet. execute confirms that the desktop client jar exists at the
 * path derived from the project settings, and otherwise only shows an error dialog, leaving the
 * project untouched. installDesktopClientSupport then turns on the desktop library flag and
 * creates the server and client configuration files in WEB-INF from templates. It also writes the
 * web context name into the client file's launch configuration, copies the jar into WEB-INF and
 * refreshes the Java classpath. Files that already exist are not replaced from templates, and copy
 * failures are printed and skipped so the remaining steps still run.
 */
package com.obnonor.desktop.facet;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.desktop.launch.configuration.ObnonorDesktopClientLaunchConfigurationType;
import com.obnonor.desktop.utils.PreferenceStore;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.w3c.dom.Document;

public class InstallFacetDelagate implements IDelegate
{

	/* (non-Javadoc)
	 * @see org.eclipse.wst.common.project.facet.core.IDelegate#execute(org.eclipse.core.resources.IProject, org.eclipse.wst.common.project.facet.core.IProjectFacetVersion, java.lang.Object, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void execute(IProject project, IProjectFacetVersion version, Object config, IProgressMonitor progressMonitor) throws CoreException
	{
		// Settings are looked up per project; the jar path they yield is the same one
		// installDesktopClientSupport later copies from.
		ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(project);
		String obnonorDesktopClientJar = ObnonorDesktopClientLaunchConfigurationType.getObnonorDesktopClientJar(projectSettings);

		//check if obnonor-desktop-client.jar exists
		if ( FileUtil.fileExists(obnonorDesktopClientJar) )
		{
			installDesktopClientSupport(project);
		}
		else
		{
			// A missing jar produces a dialog, not an exception, so execute returns normally with
			// none of the desktop files created.
			SafeMessageDialog.errorMessage("No Desktop Client support available", "Unable to find \"obnonor-desktop-client.jar\", a requirement for developing Obnonor desktop client applications.  " +
																				"This component is separately licensed and is not available in the installed version of Obnonor Platform. " +
																				"For more information please contact your Obnonor account representative.");
		}
					
	}
    /**
     * Does not check for the jar itself; execute does that before calling it. Repeats the version
     * rule of InstallFacetConfigurationFactory: a Java platform project below 4.2.0 gets a dialog
     * and no changes.
     */
    public void installDesktopClientSupport(IProject project)
    {
		ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(project);

                // check that obnonor version is at least 4.2.0
                if(projectSettings.compareVersion("4", "2", "0") < 0 && ObnonorProject.isJavaPlatformProject(project)){
                    SafeMessageDialog.errorMessage("Obnonor Studio - Select Project", "This feature is only available on a Obnonor Application version 4.2.0 and higher.");
                }else{
                    // obnonor version is good 
                    // add obnonor-desktop.jar to java build path
                    projectSettings.setAddDesktopLibJar(true);
                
                    // All generated files sit in the project's WEB-INF directory as named by the
                    // settings.
                    IFolder webInfFolder = project.getFolder(projectSettings.getWebInfDirectory());
                    // create server file
                    IFile serverFile = FileUtil.createFile(webInfFolder, PreferenceStore.getDesktopServerTemplate());
                    // A null handle from createFile skips the copy, and an existing file is kept
                    // as it is.
                    if(serverFile != null)
                    {
                            if(!serverFile.exists())
                            {
                                    // The server file is named after its template, so the same
                                    // name appears both as the file name and at the end of the
                                    // template path.
                                    String templatePath = String.valueOf(PreferenceStore.getTemplateDirectory()) + PreferenceStore.getDesktopServerTemplate();
                                    try {
                                            // A CoreException is printed and installation
                                            // continues with the client file.
                                            FileUtil.createAndCopyTemplateFile("Creating default desktop server config file", serverFile, templatePath,  new NullProgressMonitor(), false);
                                    } catch (CoreException e) {
                                            e.printStackTrace();
                                    }
                            }
                    }
                    // set the default editor
                    IDE.setDefaultEditor(serverFile,"com.obnonor.desktop.editors.deployment.DeploymentEditor");


                    // create client file
                    IFile clientFile = FileUtil.createFile(webInfFolder, PreferenceStore.getDesktopClientName());
                    if(clientFile != null)
                    {
                            if(!clientFile.exists())
                            {
                                    // Unlike the server file, the client file's name and its
                                    // template name come from two different preferences.
                                    String templatePath = String.valueOf(PreferenceStore.getTemplateDirectory()) + PreferenceStore.getDesktopClientTemplate();
                                    try {
                                            FileUtil.createAndCopyTemplateFile("Creating default desktop client config file", clientFile, templatePath,  new NullProgressMonitor(), false);
                                    } catch (CoreException e) {
                                            e.printStackTrace();
                                    }
                            }
                    }
                    // set the context path override in the launch configuration
                    Document document = XmlParser.read(clientFile.getRawLocation().toOSString());
                    // Runs whether the client file was just created or already existed, so every
                    // install rewrites the context-path-override entry with the current web
                    // context name; a null document skips the update.
                    if(document != null)
                    {
                            // The override is written into the launch configuration element, which
                            // is created if the document has none.
                            XmlParser.setStringValue(document, ClientConfigurationParser.getOrCreateLaunchConfiguration(document), "context-path-override", new WebToolsProjectInfoParser(project).getContextName());
                            XmlParser.save(clientFile, document, new NullProgressMonitor());
                    }
                    // set the default editor
                    IDE.setDefaultEditor(clientFile,"com.obnonor.desktop.editors.client.DesktopClientEditor");

                    // copy obnonor-desktop-client.jar into the WEB-INF desktop client location

                    try {
                            // The desktop client folder is created under WEB-INF first, and the
                            // jar is then placed in it under the install name from the
                            // preferences.
                            IFile desktopClientJar = FileUtil.createFile(FileUtil.createFolder((IContainer)webInfFolder, PreferenceStore.getWebInfDesktopClientLocation()), PreferenceStore.getDesktopClientInstallName());
                            if(desktopClientJar != null)
                            {
                                    if(!desktopClientJar.exists())
                                    {
                                            // Source is the same jar path whose existence execute
                                            // checked.
                                            String templatePath = ObnonorDesktopClientLaunchConfigurationType.getObnonorDesktopClientJar(projectSettings);
                                            try {
                                                    FileUtil.createAndCopyTemplateFile("Creating default desktop client config file", desktopClientJar, templatePath,  new NullProgressMonitor(), false);
                                            } catch (CoreException e) {
                                                    e.printStackTrace();
                                            }
                                    }

                            }
                    } catch (CoreException e) {
                            // The outer catch covers folder or file creation and the inner one
                            // covers the copy; either way the classpath refresh below still runs.
                            e.printStackTrace();
                    }
                    // Comes last so the refresh sees the library flag set at the start and the jar
                    // copied just above.
                    IDEHelper.refreshJavaClasspath(project);
                }
    }
	
}
