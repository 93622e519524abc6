/*
 * Creates a UI stylesheet file from a template and can register it in the project's client
 * configuration XML. initialize sets the extension and picks a template from the workspace-level
 * syntax type through init(null). initFinish calls init again with the target project, so that
 * project's own syntax type decides the template. performFinish lets the base wizard create the
 * file and asks whether to register it. It then builds a path relative to the web application
 * folder and runs doFinish through the wizard container; doFinish edits the XML, offers a server
 * restart and refreshes the file.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.servers.ServerManager;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wizards.NewTemplateFileWizard;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewXMLStylesheetWizard extends NewTemplateFileWizard 
{

    /**
     * Both constructors end in initialize, so extension, template, title and description are set
     * however the wizard is built; only the no-argument form turns on the progress monitor here.
     */
    public NewXMLStylesheetWizard(ISelection selection) 
    {
        super(selection);
        initialize();
    }

    public NewXMLStylesheetWizard() 
    {
        setNeedsProgressMonitor(true);
        initialize();
    }

	public void initialize()
	{
        _templateExtension = 
            PluginPreferenceStore.getReadOnlyPreferenceString("obnonor_stylesheet_file_extension");
		init(null);
		setWindowTitle("New UI Stylesheet File");
        setDialogDescription("Create a new UI stylesheet file.");
	}

    private void init(IProject project)
    {
        Object[]    arguments       = null;
        // A null project means no target is known yet, so the workspace-level syntax type is read
        // instead of a per-project one.
        UISyntaxType projecttype    = (project == null ?
            ObnonorProjectSettings.getProjectUiSyntaxType() :
            ObnonorProjectSettings.getProjectUiSyntaxType(project));
        // Only NXML gets its own stylesheet template; every XAL variant and any other value use
        // the XAL template.
        switch(projecttype)
        {
            case NXML:
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString(
                    "stylesheet_ui_file");
                break;

            case XAL:
            case XAL_JAVA:
            case XAL_HTML:
            default:
                _templateFileName = PluginPreferenceStore.getReadOnlyPreferenceString(
                    "stylesheet_xal_file");
                break;
        }

    }

	protected void initFinish(IProject project)
	{
        init(project);
	}

    public boolean performFinish() 
    {
        super.performFinish();

		if(SafeMessageDialog.questionMessage("Obnonor Studio - Update Client Configuration",
			"Would you like to add the new stylesheet to the applications obnonor-client.xml file?" +
			" Doing so will result in the stylesheet being applied when the application starts.") == false)
		{
			// Declining still returns true: the stylesheet already exists from
			// super.performFinish, and the wizard closes without touching the configuration file.
			return true;
		}

        String fileNameFinal = _basicFileWizard.getFileName();
        
        final IFile file = _basicFileWizard.createNewFile();
        final IProject project = file.getProject();

        // The configuration file path comes from the settings of the project that holds the new
        // file, so the entry goes into that project's own file.
        final IFile webinfFile = 
            project.getFile(ObnonorProjectSettings.getInstance(file.getProject()).getClientConfigurationFile());

        String containerPath = _basicFileWizard.getContainerFullPath().toOSString();
        String webApplicationPath = project.getFolder(
            ObnonorProjectSettings.getInstance(project).getWebApplicationFolder()).getFullPath().toOSString();

        // Only containers inside the web application folder get a prefix; otherwise the entry is
        // the bare file name. Example: container /p/web/css with web folder /p/web leaves /css,
        // which is trimmed to css, giving css/ plus the file name. If the container is the web
        // folder itself, the remainder is empty and the bare name is kept.
        if(containerPath.startsWith(webApplicationPath)) 
        {
            // make the path relative to the web application folder
            containerPath  = containerPath.substring(webApplicationPath.length());
            if(containerPath.length() > 0 && !containerPath.equals("\\") && !containerPath.equals("/")) 
            {
                // One leading and one trailing separator are trimmed, and the backslashes of
                // Windows OS strings become forward slashes in the stored entry.
                if(containerPath.startsWith("\\") || containerPath.startsWith("/")) containerPath = containerPath.substring(1);
                if(containerPath.endsWith("\\") || containerPath.endsWith("/")) containerPath = containerPath.substring(0, containerPath.length() - 1);
                
                fileNameFinal = containerPath.replace('\\', '/') + "/" + fileNameFinal;
            }
        }

        final String fileNameFinal1 = fileNameFinal;

        IRunnableWithProgress operation = new IRunnableWithProgress() 
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException 
            {
                try {
                    doFinish(fileNameFinal1, webinfFile, monitor);
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            }
        };

        try {
            // Runs forked and not cancelable. A CoreException from doFinish arrives wrapped in
            // InvocationTargetException, its message is shown, and false keeps the wizard open.
            getContainer().run(true, false, operation);
        } catch (InterruptedException e) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable realException = e.getTargetException();
            MessageDialog.openError(getShell(), "Error", realException.getMessage());
            return false;
        }
        return true;
    }

    private void doFinish(String styleSheetName, IFile file, IProgressMonitor monitor) throws CoreException 
    {
        // Nothing is written for an empty entry name or a null configuration file.
        if(styleSheetName.length() == 0 || file == null) return;

        String fileName = file.getLocation().toOSString();

        Document doc = XmlParser.read(fileName);

        if(doc == null) {
            SafeMessageDialog.errorMessage("Obnonor Studio - Error creating stylesheet", 
                " Failed to open WEB-INF\\web.xml file!");
            return;
        }

        // Only the first client-app element is used, and only its direct children are searched for
        // an existing style-sheets element.
        Node appElement = doc.getElementsByTagName("client-app").item(0);
        Node parent = null;

        //find style-sheets element
        NodeList children = appElement.getChildNodes();
        for(int i=0;i<children.getLength();i++) 
        {
            Node child = children.item(i);
            if(child.getNodeName().equals("style-sheets")) 
            {
                parent = child;
                break;
            }
        }

        Node element = doc.createElement("style-sheet");
    
        // When no style-sheets element exists, one is created and appended as the last child of
        // client-app before the new entry goes into it.
        if(parent == null){
            parent = doc.createElement("style-sheets");
            appElement.appendChild(parent);
        }
        parent.appendChild(element);

        element.appendChild(doc.createTextNode(styleSheetName));

        // The file is saved before the restart question, so the change is on disk whatever the
        // answer.
        XmlParser.save(fileName, doc);

        ServerManager.getInstance().askThenRestartServer(
            file.getProject(), 
            monitor, 
            "Obnonor Studio - Restart Server", 
            "The obnonor-client.xml file for project " + file.getProject() + 
                " has been modified, you will need to restart the server before the change takes effect.\n" +
                "Would you like to do so now?");

        // XmlParser writes through the filesystem path, so the workspace resource is refreshed at
        // depth zero to match the file on disk.
        file.refreshLocal(IResource.DEPTH_ZERO, monitor);
    }

	

}
