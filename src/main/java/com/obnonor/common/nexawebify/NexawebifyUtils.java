package com.obnonor.common.nexawebify;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.platforminstaller.CustomizedEntry;
import com.obnonor.platforminstaller.PlatformInstaller;
import com.obnonor.platforminstaller.ProcessedEntry;
import com.obnonor.platforminstaller.Prompter;
import com.obnonor.platforminstaller.WebXmlInjector;
import com.obnonor.platforminstaller.XmlWriter;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.util.Log;
import com.obnonor.util.LogConsumer;
import com.obnonor.util.LogEvent;
import com.obnonor.util.ResourceDictionary;
import com.obnonor.util.SynchronousLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utilities for adding Obnonor support to projects in Studio.
 * 
 */
public class NexawebifyUtils 
{
    private static final String OBNONOR_INSTALLER_TXT = "obnonor-installer.txt";

    /**
     * Paths are relative to the web application directory. Each becomes a CustomizedEntry with
     * overwrite off, so an install leaves these files alone once the user has changed them.
     */
    private static final String [] FILES_TO_NOT_OVERWRITE_IF_CHANGED =
    {
        "index.nxml",
        "ajax-index.html",
        "ajax-index.xal",
        "java-index.html", 
        "java-index.xal",
        "stylesheet.xss", 
        "WEB-INF/obnonor-client.xml",
        "WEB-INF/obnonor-server.xml",
        "WEB-INF/dataservice/obnonor-data.xml",
        "WEB-INF/dataservice/obnonor-sql.xml",
        "WEB-INF/dataservice/obnonor-webservices.xml",
        "WEB-INF/obnonor-desktop-client.xml",
        "WEB-INF/obnonor-desktop-client-deployment.xml",
        "src-js/DisplayUIDocument.js",
    };

    private static Logger log = LogFactory.getLog(NexawebifyUtils.class.getName());
    
    /***************************************************************************************
     * Constants
     ***************************************************************************************/
    /**
     * Java index file name
     */
    public static final String JAVA_INDEX_FILE_NAME = "java-index.xal";
    
    /**
     * Ajax index file name
     */
    public static final String AJAX_INDEX_FILE_NAME = "ajax-index.xal";
    
    /**
     * Location of the WTP component settings file
     */
    public static final String WTP_COMPONENT_LOCATION = ".settings/org.eclipse.wst.common.component";
    
    /**
     * Old location of the WTP component settings file
     */
    public static final String OLD_WTP_COMPONENT_LOCATION = ".settings/.component";
    
    
    /***************************************************************************************
     * Public methods
     ***************************************************************************************/
    /**
     * Adds Java Toolkit support to this project
     * @param path Path to the installation location
     * @param project Project to install support
     * @param monitor Progress Monitor
     * @param archiveFileName File name of the archive to install
     * @param overwriteAll Whether to overwrite existing files without prompting
     * @return Whether support installed successfully
     */
    public static boolean addJavaToolkitSupport(IPath path, IProject project, IProgressMonitor monitor, String archiveFileName, boolean overwriteAll)
    {
        return addObnonorSupport(path, project, monitor, archiveFileName, overwriteAll, false, "java-index.html");
    }
    
    /**
     * Adds Java Platform support to this project
     * @param path Path to the installation location
     * @param project Project to install support
     * @param monitor Progress Monitor
     * @param archiveFileName File name of the archive to install
     * @param overwriteAll Whether to overwrite existing files without prompting
     * @return Whether platform support installed successfully
     */
    public static boolean addJavaPlatformSupport(IPath path, IProject project, IProgressMonitor monitor, String archiveFileName, boolean overwriteAll)
    {
        return addObnonorSupport(path, project, monitor, archiveFileName, overwriteAll, true, null);
    }
    
    /**
     * Adds Ajax Toolkit support to this project
     * @param path Path to the installation location
     * @param project Project to install support
     * @param monitor Progress Monitor
     * @param archiveFileName File name of the archive to install
     * @param overwriteAll Whether to overwrite existing files without prompting
     * @return Whether support installed successfully
     */
    public static boolean addAjaxToolkitSupport(IPath path, IProject project, IProgressMonitor monitor, String archiveFileName, boolean overwriteAll)
    {
        return addObnonorSupport(path, project, monitor, archiveFileName, overwriteAll, false, "ajax-index.html");
    }
    
    /**
     * Adds Ajax Platform support to this project
     * @param path Path to the installation location
     * @param project Project to install support
     * @param monitor Progress Monitor
     * @param archiveFileName File name of the archive to install
     * @param overwriteAll Whether to overwrite existing files without prompting
     * @return Whether platform support installed successfully
     */
    public static boolean addAjaxPlatformSupport(IPath path, IProject project, IProgressMonitor monitor, String archiveFileName, boolean overwriteAll)
    {
        return addObnonorSupport(path, project, monitor, archiveFileName, overwriteAll, false, "ajax-index.html");
    }    

    /**
     * Adds reference framework support to this project
     * @param path Path to the installation location
     * @param project Project to install support
     * @param monitor Progress Monitor
     * @param archiveFileName File name of the archive to install
     * @param overwriteAll Whether to overwrite existing files without prompting
     * @return Whether support installed successfully
     */
    public static boolean addReferenceFrameworkSupport(IPath path, IProject project, IProgressMonitor monitor, String archiveFileName, boolean overwriteAll)
    {
        return addReferenceJar(path, project, monitor, archiveFileName, overwriteAll, "ref-manifest.txt", "ref-installer.txt");
    }
    
    /**
     * Adds framework sample support to this project
     * @param path Path to the installation location
     * @param project Project to install support
     * @param monitor Progress Monitor
     * @param archiveFileName File name of the archive to install
     * @param overwriteAll Whether to overwrite existing files without prompting
     * @return Whether support installed successfully
     */
    public static boolean addFrameworkSampleSupport(IPath path, IProject project, IProgressMonitor monitor, String archiveFileName, boolean overwriteAll)
    {
        return addReferenceJar(path, project, monitor, archiveFileName, overwriteAll, "sample-manifest.txt", "sample-installer.txt");
    }
    
    /***************************************************************************************
     * Private static methods
     ***************************************************************************************/
    private static boolean addObnonorSupport(IPath path, final IProject project, IProgressMonitor monitor, String archiveFileName, boolean overwriteAll, boolean generateParameterJsp, String addToWelcomeFileList)
    {
        boolean success = false;
        
        monitor.beginTask(NexawebifyBundle.nx_utils_install_facet_task, 1);
        
        // Temporarily ignore whether we're on the client
        ResourceDictionary.setIgnoreIsRunningOnClient(true);
        
        if (!path.toFile().exists())
            path.toFile().mkdirs();
        
        File archiveFile = new File(archiveFileName);
        // Returns false without opening the log or refreshing the project. The only sign of
        // failure is the error dialog.
        if (!archiveFile.exists())
        {
            SafeMessageDialog.errorMessage(NexawebifyBundle.nx_utils_plat_supp_err_dialog_title, NLS.bind(NexawebifyBundle.nexawebifyutils_err_arc_cannot_found,  
                    "\"" + archiveFileName + "\""));
            return false;
        }
        
        // Configure installer
        PlatformInstaller installer = new PlatformInstaller();
        installer.setWebApplicationDir(path.toFile());
        installer.setArchiveFile(archiveFile);
        // The manifest path is resolved by the installer. This fixed relative path differs from
        // addReferenceJar, which is given the manifest name by its caller.
        installer.setPathToManifest("../manifest.txt");
        installer.addProcessedEntry(getWebXmlProcessor());
        addCustomizedEntries(installer);
        // With overwriteAll true, no prompter is set, so the installer decides without asking.
        if (!overwriteAll)
            installer.setPrompter(new OverwritePrompter());
        
        // Configure logging
        IFile installationLog = project.getFile(OBNONOR_INSTALLER_TXT);
        Log fileLog = new SynchronousLogger("StudioFileLog") ;
        // Takes one unit of the parent task begun with 1. StudioLogConsumer then begins its own
        // 1000-unit task on this sub-monitor.
        LogConsumer logFile = new StudioLogConsumer(installationLog, new SubProgressMonitor(monitor, 1));
        fileLog.addLogConsumer(logFile);
        installer.setLog(fileLog);
        
        // Perform installation
        if (addToWelcomeFileList != null)
            addFileToWelcomeList(project, monitor, addToWelcomeFileList);
        try
        {
            monitor.subTask(NLS.bind(NexawebifyBundle.nexawebifyutils_extr_arc, "\"" + archiveFile.getName() + "\"..."));
            installer.install();
            
            if (installer.isCancelled())
            {
                SafeMessageDialog.informationMessage(NexawebifyBundle.nx_utils_studio_dialog_title, NexawebifyBundle.nx_utils_cancel_msg);
            }
            else
            {
                final String[] filePathsNotOverwritten = installer.getFilePathsNotOverwritten();
                final String[] filePathsOverwritten = installer.getFilePathsOverwritten();
                
                
                // No dialog is shown when nothing was either overwritten or kept.
                if (filePathsNotOverwritten.length > 0 || filePathsOverwritten.length > 0)
                {
                    // The installer runs off the UI thread. syncExec runs dialog creation on the
                    // display thread and blocks until the user closes it.
                    Display.getDefault().syncExec(new Runnable()
                    {
                        public void run()
                        {
                            UpgradeResultDialog dialog = new UpgradeResultDialog(ObnonorCommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), 
                                    filePathsOverwritten.length, filePathsNotOverwritten);
                            dialog.open();
                        }
                    });
}
                
                // Set only when install completes without cancellation. A cancelled install
                // returns false even though no exception occurred.
                success = true;
            }
        }
        catch (Throwable pe)
        {
            log.exception(pe);
        }
        
        // Runs after both success and failure, since the catch takes every Throwable.
        ResourceDictionary.setIgnoreIsRunningOnClient(false);
        
        // Copy the standalone client jars from the platform directory into the project.
        IFolder jarDirectory = project.getFolder(PluginPreferenceStore.getPluginLibLocation()).getFolder("StandaloneClient");
        String platformDir = ObnonorProjectSettings.getInstance(project).getPlatformDirectory();
        
        // The platform directory is concatenated directly with "bin", so its value must already
        // end with a separator. For example, "/opt/nx/" gives "/opt/nx/bin/ObnonorImages.jar".
        File obnonorImagesJar = new File(platformDir + "bin" + File.separator + "ObnonorImages.jar");
        File obnonorStandaloneClientJar = new File(platformDir + "bin" + File.separator +"ObnonorStandaloneClient.jar");
        // Runs whatever the install result was. A copy failure is only logged and does not change
        // the value returned.
        try
        {
            if (!jarDirectory.exists())
                FileUtil.createFolder(jarDirectory);
            
            IFile jar = jarDirectory.getFile("ObnonorImages.jar");
            IFile standaloneClientJar = jarDirectory.getFile("ObnonorStandaloneClient.jar");
            
            FileUtil.copy(obnonorImagesJar, new File(jar.getLocation().toOSString()));
            FileUtil.copy(obnonorStandaloneClientJar, new File(standaloneClientJar.getLocation().toOSString()));
        }
        catch (Exception e)
        {
            log.exception(e);
        }
        // Writes the collected log text into the project file. This happens only after the jar
        // copy, so the log covers the install alone.
        logFile.destroy();

        if (generateParameterJsp)
            generateClientParameterJSPFile(project.getFolder(ObnonorProjectSettings.getInstance(project).getSupportOutputDirectory()), monitor);

        // A refresh at DEPTH_INFINITE lets the workspace see the files written through java.io
        // outside the resource API.
        makeWTPSettingsDirty(project, monitor);
        
        return success;
    }
    
    /**
     * Follows the same steps as addObnonorSupport but without the web.xml processor, customized
     * entries, welcome file, jar copy or JSP. The manifest and log file names come from the
     * caller.
     */
    private static boolean addReferenceJar(IPath path, IProject project, IProgressMonitor monitor, String archiveFileName, boolean overwriteAll, String manifestPath, String installerFileName)
    {
        boolean success = false;
        
        monitor.beginTask(NexawebifyBundle.nx_utils_install_framework_task, 1);
        
        // Temporarily ignore whether we're on the client
        ResourceDictionary.setIgnoreIsRunningOnClient(true);
        
        if (!path.toFile().exists())
            path.toFile().mkdirs();
        
        File archiveFile = new File(archiveFileName);
        if (!archiveFile.exists())
        {
            SafeMessageDialog.errorMessage(NexawebifyBundle.nx_utils_plat_supp_err_dialog_title, NLS.bind(NexawebifyBundle.nexawebifyutils_err_arc_cannot_found,  
                    "\"" + archiveFileName + "\""));
            return false;
        }
        
        // Configure installer
        PlatformInstaller installer = new PlatformInstaller();
        installer.setWebApplicationDir(path.toFile());
        installer.setArchiveFile(archiveFile);
        installer.setPathToManifest(manifestPath);
        if (!overwriteAll)
            installer.setPrompter(new OverwritePrompter());
        
        // Configure logging
        IFile installationLog = project.getFile(installerFileName);
        Log fileLog = new SynchronousLogger("FrameworkFileLog") ;
        LogConsumer logFile = new StudioLogConsumer(installationLog, new SubProgressMonitor(monitor, 1));
        fileLog.addLogConsumer(logFile);
        installer.setLog(fileLog);
        
        // Perform installation
        try
        {
            monitor.subTask(NLS.bind(NexawebifyBundle.nexawebifyutils_extr_arc, "\"" + archiveFile.getName() + "\"..."));
            installer.install();
            
            if (installer.isCancelled())
            {
                SafeMessageDialog.informationMessage(NexawebifyBundle.nx_utils_studio_dialog_title, NexawebifyBundle.nx_utils_cancel_msg);
            }
            else
            {
                final String[] filePathsNotOverwritten = installer.getFilePathsNotOverwritten();
                final String[] filePathsOverwritten = installer.getFilePathsOverwritten();
                
                
                if (filePathsNotOverwritten.length > 0 || filePathsOverwritten.length > 0)
                {
                    Display.getDefault().syncExec(new Runnable()
                    {
                        public void run()
                        {
                            UpgradeResultDialog dialog = new UpgradeResultDialog(ObnonorCommonPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), 
                                    filePathsOverwritten.length, filePathsNotOverwritten);
                            dialog.open();
                        }
                    });
}
                
                success = true;
            }
        }
        catch (Throwable pe)
        {
            log.exception(pe);
        }
        
        // Runs after both success and failure. The archive-missing return above skips this reset.
        ResourceDictionary.setIgnoreIsRunningOnClient(false);
        logFile.destroy();
        makeWTPSettingsDirty(project, monitor);
        
        return success;
    }
    
    /**
     * Registers the protected file list in array order, one entry per path.
     */
    private static void addCustomizedEntries(PlatformInstaller installer)
    {
        for (int i=0; i < FILES_TO_NOT_OVERWRITE_IF_CHANGED.length; i++)
        {
            CustomizedEntry entry = new CustomizedEntry();
            entry.setPath(FILES_TO_NOT_OVERWRITE_IF_CHANGED[i]);
            entry.setOverwrite(false);
            installer.addCustomizedEntry(entry);
        }
    }
    
    /**
     * Builds a processed entry for the web.xml
     * @return ProcessedEntry for web.xml
     */
    private static ProcessedEntry getWebXmlProcessor()
    {
        ProcessedEntry webXmlProcessor = new ProcessedEntry();
        webXmlProcessor.setPath("WEB-INF/web.xml");
        webXmlProcessor.setProcessor("com.obnonor.platforminstaller.WebXmlInjector");

        try
        {
            // The processor is obtained from the class name set just above. If it cannot be cast
            // or created, the exception is only printed and the entry is returned without the
            // custom writer.
            WebXmlInjector injector = (WebXmlInjector)webXmlProcessor.getEntryProcessor();
            injector.setXmlWriter(new XmlWriter()
            {
                public void writeToTarget(File file, Document doc)
                    throws IOException
                {
                    // Documents declaring the Servlet 2.3 DTD are saved with that public and
                    // system id, so the DOCTYPE is kept. All other documents use the plain save.
                    if ((doc.getDoctype() != null) && (doc.getDoctype().getPublicId() != null) && doc.getDoctype().getPublicId().equals("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN"))
                        XmlParser.save(file.getAbsolutePath(), doc, "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN", "http://java.sun.com/dtd/web-app_2_3.dtd");
                    else
                        XmlParser.save(file, doc);
                }
            });
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }

        return webXmlProcessor;
    }
    
    private static void addFileToWelcomeList(IProject project, IProgressMonitor monitor, String fileName)
    {
        try
        {
            IFolder webInf = project.getFolder(ObnonorProjectSettings.getInstance(project).getWebInfDirectory());
            if (webInf.exists())
            {
                IFile webxml = webInf.getFile("web.xml");
                if (webxml.exists())
                {
                    
                    //  Read web.xml
                    Document xml = XmlParser.readWithException(webxml.getContents());
                    
                    //  Find the welcome-file-list element
                    NodeList lst = xml.getElementsByTagName("welcome-file-list");
                    // Only the first welcome-file-list is used. Without one, nothing is added and
                    // web.xml is left untouched.
                    if (lst.getLength() != 0)
                    {
                        Node n = lst.item(0);
                        if (n != null)
                        {
                            // Check to see if we've already added the file
                            NodeList fileNames = n.getChildNodes();
                            for (int i=0; i < fileNames.getLength(); i++)
                            {
                                // Compares the trimmed first child text of each child node.
                                // Whitespace text nodes have no children and are skipped.
                                Node node = fileNames.item(i).getFirstChild();
                                if ((node != null) && (node.getNodeValue() != null) && 
                                    (node.getNodeValue().trim().equals(fileName)))
                                {
                                    // The file name is already listed, so web.xml is not
                                    // rewritten.
                                    return;
                                }
                            }
                            
                            // Doesn't exist so add it
                            Element e = xml.createElement("welcome-file");
                            e.appendChild(xml.createTextNode(fileName));
                            n.appendChild(e);
                            XmlParser.save(webxml, xml, monitor);
                            return;
                        }
                    }
                    
                }
            }
        }
        catch (Exception e) 
        {
            log.exception(e);
        }
    }

    private static void generateClientParameterJSPFile(IResource supportDir, IProgressMonitor monitor)
    {
        //Generate and add obnonor-client-parameters.jsp on server when version is >= 4.2.0 .
        if (ObnonorProjectSettings.getInstance(supportDir.getProject()).compareVersion("4", "2", "0") >= 0)
        {
            IFile clientParameterFile = FileUtil.createFile(supportDir, PluginPreferenceStore.getClientParametersJsp());
            ByteArrayInputStream clientParameterStream = new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(PluginPreferenceStore.getClientLaunchParameters()));
    
            try
            {
                // Creates the file if it is missing and replaces its contents otherwise, so each
                // run rewrites the JSP from the current preference value.
                if (!clientParameterFile.exists())
                {
                    clientParameterFile.create(clientParameterStream, true, monitor);
                }
                else
                {
                    clientParameterFile.setContents(clientParameterStream, true, true, monitor);
                }
            }
            catch (CoreException c)
            {
                log.exception(c);
            }
        }
    }
    
    private static void makeWTPSettingsDirty(IProject project, IProgressMonitor monitor)
    {
        // Refreshes the whole project so the installed resources are picked up.
        try
        {
            monitor.subTask(NexawebifyBundle.nx_utils_refresh_project_task);
            project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        }
        catch (CoreException ce)
        {
            log.exception(ce);
        }
    }

    /***************************************************************************************
     * Private Classes
     ***************************************************************************************/

    private static class StudioLogConsumer implements LogConsumer
    {
        private IFile _file = null;
        private StringBuffer _contents = new StringBuffer();
        private IProgressMonitor _monitor;

        public StudioLogConsumer(IFile file, IProgressMonitor monitor)
        {
            _monitor = monitor;
            _monitor.beginTask("StudioFileLog", 1000);
            _file =  file;
        }
        
        public void init(Object o)
        {
        }

        public void log(LogEvent event)
        {
            _contents.append(event.getMessage());
            // Each message ends with a CRLF line break in the written file.
            _contents.append("\r\n");
            
            _monitor.setTaskName(event.getMessage());
            // One unit per message against the 1000-unit total set in the constructor.
            _monitor.worked(1);
        }

        /**
         * Writes the buffered messages in one operation and replaces any earlier log. done() runs
         * even when the write fails.
         */
        public void destroy()
        {
            try
            {
                if (!_file.exists())
                    _file.create(new ByteArrayInputStream (StringUtil.changeToUTF8Bytes(_contents.toString())), true, _monitor);
                else
                    _file.setContents(new ByteArrayInputStream (StringUtil.changeToUTF8Bytes(_contents.toString())), true, true, _monitor);
            }
            catch (CoreException ce)
            {
                log.exception(ce);
            }
            finally
            {
                _monitor.done();
            }
        }
    }

    private static class OverwritePrompter implements Prompter
    {
        private boolean _yesToAll = false;
        private boolean _noToAll = false;
        private boolean _cancel = false;
        
        // Returns 0 for yes, 1 for no, 2 for cancel
        public int prompt(String message, String [] options, int defaultOption)
        {
            if (_yesToAll)
                return 0;
            else if (_noToAll)
                return 1;
            else if (_cancel)
                return 2;
            
            int result = 1;
            
            // The dialog button index does not match the return code. Buttons 0 and 1 map to 0
            // (yes), buttons 2 and 3 map to 1 (no), and button 4 maps to 2 (cancel). Any other
            // index leaves the default of 1.
            switch (SafeMessageDialog.questionMessage(NexawebifyBundle.nx_utils_studio_dialog_title, message, 
                                     new String [] {NexawebifyBundle.nx_utils_dialog_yes,
                                                    NexawebifyBundle.nx_utils_dialog_yes_to_all,
                                                    NexawebifyBundle.nx_utils_dialog_no,
                                                    NexawebifyBundle.nx_utils_dialog_no_to_all,
                                                    NexawebifyBundle.nx_utils_dialog_cancel},
                                     0))
            {
                case 0:
                    result = 0;
                    break;
                    
                case 1:
                    result = 0;
                    _yesToAll = true;
                    break;
                    
                case 2:
                    result = 1;
                    break;
                    
                case 3:
                    result = 1;
                    _noToAll = true;
                    break;
                    
                case 4:
                    result = 2;
                    _cancel = true;
                    break;
            }
            
            return result;
        }
    }
}
