/*
 * Cheat sheet step that opens the create-formatter wizard in its own wizard dialog type, seeded
 * with the root element of the document in the active visual editor. It needs an open editor and
 * data binding support in the active project; each missing precondition shows an error and reports
 * a failed result.
 */
package com.obnonor.data.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.data.wizards.formatter.CreateFormatterWizard;
import com.obnonor.data.wizards.formatter.FormatterWizardDialog;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class CreateFormatterAction extends Action {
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
			ElementModel em = designer.getRootElement();

			CreateFormatterWizard wizard = new CreateFormatterWizard(em);
			FormatterWizardDialog d = new FormatterWizardDialog(Display
					.getCurrent().getActiveShell(), wizard);

			// Cancelling reports a failed result; correctState is still set, so the error below is
			// not shown as well.
			if (d.open() == WizardDialog.CANCEL)
				this.notifyResult(false);
			
			correctState = true;
		}

		if (!correctState) {
			SafeMessageDialog.asyncErrorMessage("Please open a NXML file first",
					"Open a NXML file and click the \"perform\" (or \"redo\") button.");
			this.notifyResult(false);
		}
	}
}
