package com.obnonor.designer.wizards.data.file;

import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

/**
 * File creation page that rejects an existing file under the defaulted name and keeps the
 * container inside the selected web folder.
 */
public class NewXulFilePage extends WizardNewFileCreationPage {
    private String defaultExtension;
    private final static String ERROR_MESSAGE_DUPLICATED_FILE = "The same name already exists!";
    private EventModel eventModel;
    private IStructuredSelection webfolderSelection;

    public NewXulFilePage(String pageName, IStructuredSelection selection) {
        super(pageName, selection);
        // remember the selection so we get the webfolder
        this.webfolderSelection = selection;
    }

    /**
     * Checks the default-extension name first, so a name typed without a dot is tested as the file
     * that will really be created.
     */
    @Override
    protected boolean validatePage() {
        if (super.validatePage() == false) {
            return false;
        }
        if (defaultExtension != null) {
            String fileName = getFileName();
            // A name with any dot, even "a.b", keeps its own extension; "main" with extension
            // ".xal" is checked as "main.xal".
            if (fileName.lastIndexOf(".") == -1) {
                fileName += defaultExtension;
            }
            IPath newFilePath = getContainerFullPath().append(fileName);
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IFile newFileHandle = workspace.getRoot().getFile(newFilePath);
            if (newFileHandle.exists()) {
                setErrorMessage(ERROR_MESSAGE_DUPLICATED_FILE);
                return false;
            }
        }
        // Runs even when no default extension is set, so the folder rule always applies.
        return validateContainer();
    }
    
    /**
     * Passes when the first selected element is not a folder, including an empty selection.
     */
    protected boolean validateContainer () {
        // make sure the selected folder is part of the general folder
        IPath containerPath = getContainerFullPath();
        Object sel = webfolderSelection.getFirstElement();
        if (sel instanceof IFolder) {
            IFolder folder = (IFolder) sel;
            String path = containerPath.toString();
            String folderPath = folder.getFullPath().toString();
            // Plain string prefix test, so a sibling such as "/p/web2" also passes for "/p/web".
            if (!path.startsWith(folderPath)) {
                setErrorMessage("The parent folder should be under " + folderPath);
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the handler text before moving on; eventModel must be set by then or this throws.
     */
    @Override
    public IWizardPage getNextPage()
    {
        // adjust the event model so it is relative to the web folder
        String folder = getContainerFullPath().toString();
        String fullPath = folder.toString() + "/" + getFileName();
        // The wizard adds the default extension to a name without a dot, so the handler does too.
        if (defaultExtension != null && getFileName().lastIndexOf(".") == -1) {
            fullPath += defaultExtension;
        }
        // need the webfolder
        Object sel = webfolderSelection.getFirstElement();
        // if webfolder is selected
        if(sel instanceof IFolder)
        {
            // get folder path
            String folderPath = ((IFolder)sel).getFullPath().toString();
            // if path starts with webfolder path, we can do relative
            if(fullPath.startsWith(folderPath))
            {
                // we are relative, set the event model
                fullPath = fullPath.substring(folderPath.length());
                // Folder "/p/web" and file "/p/web/a/b.xal" give "/a/b.xal"; outside the folder
                // the full workspace path is kept.
                if(!fullPath.startsWith("/"))
                {
                    fullPath = "/"+fullPath;
                }
            }            
        }
        // set the path
        eventModel.setHandlerText(fullPath);
        return super.getNextPage();
    }
    
    public String getDefaultExtension() {
        return defaultExtension;
    }

    public void setDefaultExtension(String defaultExtension) {
        this.defaultExtension = defaultExtension;
    }

    public EventModel getEventModel()
    {
        return eventModel;
    }

    public void setEventModel(EventModel eventModel)
    {
        this.eventModel = eventModel;
    }
}
