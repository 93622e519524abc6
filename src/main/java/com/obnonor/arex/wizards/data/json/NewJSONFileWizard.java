package com.obnonor.arex.wizards.data.json;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.designer.wizards.data.ITemplateFile;
import com.obnonor.designer.wizards.event.EventModel;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

/**
 * JSON file wizard class.
 * 
 */
public class NewJSONFileWizard extends Wizard implements INewWizard, ObnonorPluginResources, ITemplateFile {
    
    /** Dialog title. */
    protected String _dialogTitle = "New JSON File";
    /** Dialog description. */
    protected String _dialogDescription = "Create a new JSON file.";
    /** Template file name. */
    protected String _templateFileName = "JSONTemplate.js";
    /** Template full path. */
    protected String _templateFullPath;
    /** Template extension. */
    protected String _templateExtension = ".js";
    /** Selection. */
    protected ISelection _selection = null;
    /** Basic file wizard. */
    protected NewJSONlFilePage _basicFileWizard = null;
    /** New File. */
    protected IFile _newFile = null;
    /** EditorPart */
    protected IEditorPart _editorPart = null;
    /** Open file in editor after created. */
    protected boolean _openFileInEditor = true;
    
    /** Event Model. */
    protected EventModel eventModel;
    
    /**
	 * Creates a wizard for creating a JSON file resource from a template.
	 * 
     * @param eventModel <code>EventModel</code>
	 */
    public NewJSONFileWizard(final EventModel eventModel) {
    	// Starts with an empty selection; init normally replaces it before pages are added.
    	this(new StructuredSelection());
    	this.eventModel = eventModel;
    }

    /**
	 * Creates a wizard for creating a JSON file resource from a template.
	 * 
	 * @param selection the selection object
	 */
    public NewJSONFileWizard(final ISelection selection) {
        _selection = selection;
        setNeedsProgressMonitor(true);
        setWindowTitle(_dialogTitle);
        setDefaultPageImageDescriptor(IDEWorkbenchPlugin.
                getIDEImageDescriptor("wizban/newfile_wiz.png"));
    }

    /*
     * (non Java-doc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {
        // The selection must be an IStructuredSelection here; any other type fails the cast.
        _selection = IDEHelper.fixWizardFolder((IStructuredSelection)_selection);
        _basicFileWizard = new NewJSONlFilePage(_dialogTitle, (IStructuredSelection)_selection);
        _basicFileWizard.setDefaultExtension(_templateExtension);
        _basicFileWizard.setTitle(_dialogTitle);
        _basicFileWizard.setDescription(_dialogDescription);
        _basicFileWizard.setEventModel(eventModel);
        addPage(_basicFileWizard);
    }
    
    /*
     * (non Java-doc)
     * @see org.eclipse.jface.wizard.IWizard#performFinish()
     */
    public boolean performFinish() {
        // Stays empty if the bundled template cannot be resolved to a file URL; the exception is
        // swallowed.
        String templateFileName = "";
        try {
            templateFileName = FileLocator.toFileURL(
                    getClass().getResource(_templateFileName)).getPath();
        } catch (Exception e) {
            // ignore
        }
        
        _templateFullPath = templateFileName;
        String fileName = _basicFileWizard.getFileName();
        // A name with no dot gets the template extension, and the page is updated so createNewFile
        // uses the full name.
        if (fileName.lastIndexOf(".") == -1) {
	        fileName += _templateExtension;
	        _basicFileWizard.setFileName(fileName);
        }

        final String fileNameFinal = _basicFileWizard.getFileName();
        // The file is created before the template copy runs, so it exists even if the copy later
        // fails.
        _newFile = _basicFileWizard.createNewFile();
        // Only files with the template extension get template content; other extensions remain as
        // created by the page.
        if (fileName.endsWith(_templateExtension)) {
            IRunnableWithProgress op = new IRunnableWithProgress() {
                // Core errors are wrapped so the container rethrows them and an error dialog is
                // shown; I/O errors are dropped and finish still succeeds.
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    try {
                        doFinish(fileNameFinal, monitor);
                    } catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    } catch (IOException ioEx) {
                    	// ignore
                    } finally {
                        monitor.done();
                    }
                }
            };
            try {
                // Runs forked and not cancelable.
                getContainer().run(true, false, op);
            } catch (InterruptedException e) {
                return false;
            } catch (InvocationTargetException e) {
                Throwable realException = e.getTargetException();
                MessageDialog.openError(getShell(), "Error", realException.getMessage());
                return false;
            }
        }
        
		try {
			// Editor open failures are ignored; finish still reports success.
			if (_openFileInEditor) {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	        	_editorPart = IDE.openEditor(page, _newFile, true);
			}
        } catch (PartInitException e) {
            // ignore
        }

		return true;
    }
    
    /**
     * Worker method.
     * 
     * @param fileName file name
     * @param monitor monitor
     * @exception IOException exceptions
     * @exception CoreException core exception
     */
    private void doFinish(final String fileName, final IProgressMonitor monitor)
        throws IOException, CoreException {
        FileUtil.createAndCopyTemplateFile("Creating " + fileName + " file.",
                                      	   _newFile, _templateFullPath, monitor, true);
        monitor.worked(2);
    }
    
    /*
     * (non Java-doc)
     * @see org.eclipse.ui.IWorkbenchWizard#init(IWorkbench,IStructuredSelection)
     */
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
        _selection = selection;
    }

    /**
     * Get the new JSON file object.
     *
     * @return IFile
     */
    public IFile getNewFile() {
        return _newFile;
    }
    
    /**
     * Return the editor part of new JSON file.
     * 	
     * @return <code>IEditorPart</code>
     */
    public IEditorPart getEditorPart() {
    	return _editorPart;
    }
    
    /**
     * Returns the WizardNewFileCreationPage for JSON file generation.
     * 
     * @return WizardNewFileCreationPage new JSON file page.
     */
    public WizardNewFileCreationPage get_basicFileWizard() {
        return _basicFileWizard;
    }

    /**
     * Sets the dialog description.
     * 
     * @param dialogDescription The dialogDescription to set.
     */
    public void setDialogDescription(final String dialogDescription) {
        this._dialogDescription = dialogDescription;
    }
    
    /**
     * Sets the dialog title.
     * 
     * @param dialogTitle The dialogTitle to set.
     */
    public void setDialogTitle(final String dialogTitle) {
        this._dialogTitle = dialogTitle;
    }
    
    /**
     * <code>setOpenFileInEditor</code>.
     * 	
     * @param openFileInEditor whether to open the file in an editor after creation
     */
    public void setOpenFileInEditor(boolean openFileInEditor) {
    	_openFileInEditor = openFileInEditor;
    }
    
    /**
     * <code>getTemplateFilePath</code>.
     * @return String
     */
    public String getTemplateFilePath() {
        // Returns an empty string when the template resource cannot be resolved.
        String templateFileName = "";
        try {
        	templateFileName = FileLocator.toFileURL(this.getClass().getResource(_templateFileName)).getPath();
        } catch (Exception e) {
            // ignore
        }
        return templateFileName;
    }
    
}
