/*
 * Adds an "Edit Macro..." action for one visual-editor element. When run, it turns the element's
 * text into a macro wizard model and opens the macro wizard on it, in a wizard dialog under the
 * active workbench window's shell.
 */
package com.obnonor.designer.wizards.macro.actions;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.wizards.macro.MacroWizard;
import com.obnonor.designer.wizards.macro.MacroWizardDialog;
import com.obnonor.designer.wizards.macro.model.MacroWizardModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class EditMacroAction extends Action {
    private final ImageDescriptor macroImage = ObnonorDesignerPlugin.getImageDescriptor("icons/designer/etool16/configJavaMacro.gif"); //$NON-NLS-1$
    private ElementModel elementModel;

    public EditMacroAction(ElementModel model){
        super();
        this.setText("Edit Macro...");
        this.setImageDescriptor(macroImage);
        elementModel = model;
    }

    @Override
    public void run() {
        // The element's string form is taken as the macro source. It is encoded as UTF-8 bytes so
        // the wizard can read it as a stream, and the designer's project is passed along with it.
        String macro = elementModel.toString();
        IProject project = elementModel.getDesigner().getProject();
        InputStream content = new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(macro));
        MacroWizardModel macroWizardModel = MacroWizard.getMacroWizardModelFromName(content, project);

        MacroWizard wizard = new MacroWizard(macroWizardModel,elementModel);
        wizard.setWindowTitle("Edit Macro");

        WizardDialog dialog = new MacroWizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        dialog.open();
    }
}
