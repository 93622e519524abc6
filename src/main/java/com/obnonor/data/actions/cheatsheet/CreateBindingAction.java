/*
 * Cheat sheet step that runs the create-binding wizard for the one component selected in the
 * active visual editor. An open editor, data binding support in the active project and exactly one
 * selected element are required. Each failed check shows an error and reports a failed result, and
 * cancelling the wizard also reports a failed result.
 */
package com.obnonor.data.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.data.wizards.binding.CreateBindingWizard;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class CreateBindingAction extends Action {
	public void run() {
		boolean correctState = false;

		if (ObnonorVisualEditor.getActiveEditor() != null) {
			if (!ObnonorProjectSettings.getInstance(IDEHelper.getActiveProject()).hasDataBindingSupport()) {
				SafeMessageDialog.asyncErrorMessage("Please add data support to the project first", "Use the Add data support action above.");
				this.notifyResult(false);
				return;
			}

			Designer designer = ObnonorVisualEditor.getActiveEditor()
					.getObnonorVisualEditor().getDesigner();

			// With no component or several components selected, correctState stays false and the
			// generic selection error below is shown.
			if (designer.getSelectedElement().size() == 1) {
				ElementModel firstSelectedElementModel = designer.getFirstSelectedElement();

				CreateBindingWizard wizard = new CreateBindingWizard(firstSelectedElementModel, true, false);
				ObnonorDataWizardDialog wd = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wizard);
				if (wd.open() == ObnonorDataWizardDialog.CANCEL)
					this.notifyResult(false);

				// Reached even after a cancel, so a cancelled wizard reports failure once and
				// shows no error message.
				correctState = true;
			}
		}

		if (!correctState) {
			SafeMessageDialog.asyncErrorMessage("Please select a NXML component first",
					"Open a NXML file, select a NXML component and click the \"perform\" (or \"redo\") button.");
			this.notifyResult(false);
		}
	}
}
