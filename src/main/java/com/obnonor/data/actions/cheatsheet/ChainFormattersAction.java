/*
 * Cheat sheet step that opens the formatter chain dialog on the root element of the document in
 * the active visual editor. It requires an open editor and data binding support in the active
 * project; otherwise an error is shown and a failed result is reported.
 */
package com.obnonor.data.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.data.dialogs.FormatterChainDialog;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class ChainFormattersAction extends Action {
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
			ElementModel rootEm = designer.getRootElement();

			FormatterChainDialog d = new FormatterChainDialog(Display.getCurrent().getActiveShell(), rootEm);
			d.open();
			
			// Opening the dialog counts as success whatever the user chooses there, since its
			// return code is not checked.
			correctState = true;
		}

		if (!correctState) {
			SafeMessageDialog.asyncErrorMessage("Please open a NXML file first",
					"Open a NXML file and click the \"perform\" (or \"redo\") button.");
			this.notifyResult(false);
		}
	}
}
