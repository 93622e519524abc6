/*
 * View action that edits a selected resource file in the macro wizard. The workbench calls init to
 * hand over the view's shell, and selectionChanged to record the first selected file and whether
 * it has the xu extension. run then reads that file into a macro wizard model and opens an
 * EditXModifyFileWizard with the file and that flag. If no file was ever selected, run does
 * nothing.
 */
package com.obnonor.designer.wizards.macro.actions;

import com.obnonor.designer.wizards.macro.MacroWizard;
import com.obnonor.designer.wizards.macro.MacroWizardDialog;
import com.obnonor.designer.wizards.macro.model.MacroWizardModel;
import com.obnonor.designer.wizards.macro.project.EditXModifyFileWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class EditXModifyAction extends Action implements IViewActionDelegate {
    private static final String XUPDATE_EXT = "xu";
    private IFile file;
    private boolean isXUpdate = false;
    private Shell shell;

    public void init(IViewPart part) {
        this.shell = part.getViewSite().getShell();
    }

    public void run(IAction action) {

        // Skips the case where nothing has been selected yet, and the case where the file was
        // deleted after it was selected.
        if(file == null || !file.exists())
            return;

        try {
            MacroWizardModel macroWizardModel = MacroWizard.getMacroWizardModelFromName(file.getContents(), file.getProject());
            EditXModifyFileWizard editXModifyFileWizard = new EditXModifyFileWizard(macroWizardModel,file,isXUpdate);

            // init may not have run, so this falls back to the active workbench window's shell.
            if(shell == null){
                shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            }

            MacroWizardDialog dialog = new MacroWizardDialog(shell, editXModifyFileWizard);
            dialog.open();
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        IStructuredSelection sSelection = (IStructuredSelection)selection;

        if(sSelection == null || sSelection.getFirstElement() == null){
            return;
        }

        Object obj = sSelection.getFirstElement();

        // A selection that is not a file returns early and keeps the previously recorded file and
        // flag.
        if (!(obj instanceof IFile)) {
            return;
        }

        file = (IFile)obj;
        String ext = file.getFileExtension();

        // The match is exact: "a.xu" sets the flag, while "a.XU" or a file with no extension
        // clears it.
        if(ext == null)
            isXUpdate = false;
        else
            isXUpdate = ext.equals(XUPDATE_EXT);

    }
}
