/*
 * Cheat sheet step that opens the iterator dialog, with the root element of the document in the
 * active visual editor as its default attach point. It needs an open editor and data binding
 * support in the active project; otherwise it shows an error and reports a failed result.
 */
package com.obnonor.data.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.data.dialogs.IteratorDialog;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class CreateIteratorAction extends Action {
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

			{
				// The surrounding braces only limit the scope of the dialog variables; the block
				// runs whenever the support check passes.
				ElementModel defaultAttachingRootElement = designer.getRootElement();

				IteratorDialog dialog = new IteratorDialog(Display.getCurrent().getActiveShell(), defaultAttachingRootElement, false);
				int result = dialog.open();
				// Only a cancel reports failure; the error below is skipped either way.
				if (result == IteratorDialog.CANCEL)
					notifyResult(false);

				correctState = true;
			}
		}

		if (!correctState) {
			SafeMessageDialog.asyncErrorMessage("Please open a NXML file first",
					"Open a NXML file and click the \"perform\" (or \"redo\") button.");
			this.notifyResult(false);
		}
	}
}
