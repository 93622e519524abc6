/*
 * Cheat sheet step that opens the data binding property dialog for the single component selected
 * in the active visual editor. It needs an open editor, a project with data binding support and
 * exactly one selected element; each missing precondition shows an error and reports a failed
 * result. After the dialog closes with OK, the editor's property page is refreshed so it shows the
 * new binding.
 */
package com.obnonor.data.actions.cheatsheet;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.dialogs.DataBindPropertyDialog;
import com.obnonor.designer.properties.NxTabbedPropertySheetPage;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class AddDataBindingAction extends Action {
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
			
			// Zero or several selected components fall through to the generic selection error
			// below.
			if (designer.getSelectedElement().size() == 1)
			{
				ElementModel selectedElementModel = designer.getFirstSelectedElement();
	    		String namespaceUri = selectedElementModel.getNamespaceUri();
	    		SchemaParser schemaParser = SchemaManager.getSchemaRepository().getSchemaParser(namespaceUri);
	    		
	    		DataBindPropertyDialog dialog = new DataBindPropertyDialog(Display.getCurrent().getActiveShell(), selectedElementModel, schemaParser);
				int result = dialog.open();
				if (result == DataBindPropertyDialog.OK)
				{	
					NxTabbedPropertySheetPage propertyPage = ObnonorVisualEditor.getActiveEditor().getPropertyPage();
					if (propertyPage != null)
						propertyPage.refresh();
				}
				else if (result == DataBindPropertyDialog.CANCEL)
					notifyResult(false);
				
				// Any dialog outcome counts as handled here; only a cancel reports failure, and
				// other return codes neither refresh the page nor report a result.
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
