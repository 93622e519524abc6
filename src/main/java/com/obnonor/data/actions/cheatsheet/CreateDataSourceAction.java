/*
 * Cheat sheet step that opens the create-data-source wizard, attaching the new data source by
 * default to the root element of the document in the active visual editor. It requires an open
 * editor and data binding support in the active project; otherwise it shows an error and reports a
 * failed result.
 */
package com.obnonor.data.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class CreateDataSourceAction extends Action {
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

			// The root element is only the default attach point passed to the wizard.
			ElementModel defaultAttachingRootElement = designer.getRootElement();

			CreateDataSourceWizard wizard = new CreateDataSourceWizard(defaultAttachingRootElement);
			ObnonorDataWizardDialog wd = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wizard);
			// A cancelled wizard reports failure, but correctState is still set, so no extra error
			// message follows.
			if (wd.open() == ObnonorDataWizardDialog.CANCEL)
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
