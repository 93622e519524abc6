/*
 * Handles a single database catalog object or connection profile dropped onto a visual editor
 * element. drop filters the selection, then runs an inner action that either opens a binding
 * wizard, when a table lands on a bindable widget, or creates an SQL service request for the
 * project of the target element's designer.
 */
package com.obnonor.data.request.dnd;

import com.obnonor.common.utils.NoProgressWizardDialog;
import com.obnonor.data.request.actions.DataRequestAction;
import com.obnonor.data.request.databound.wizards.DataRequestBoundWizard;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.utils.DataRequestUtils;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.views.visualeditor.ISelectionDropHandler;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;

public class DataRequestVisualEditorDropHandler implements ISelectionDropHandler {

	private class DatabaseComponentDropHandler extends DataRequestAction {

		private ElementModel targetModel;		
		private Object dropped;
		
		public DatabaseComponentDropHandler(ElementModel targetModel, Object dropped) {
			this.targetModel = targetModel;
			this.dropped = dropped;
		}
		
		@Override
		public void run() {
			if ( (dropped instanceof ICatalogObject) || (dropped instanceof IConnectionProfile) ) {
				// Only a Table on a bindable widget is bound; any other catalog object, a
				// connection profile, or a table on a non-bindable widget goes on to create a
				// service request.
				if (DataUtil.isBindableWidget(targetModel) && (dropped instanceof Table)) {
					bindWidget(targetModel, dropped);
				} else {
					ServiceRequestModel model = new ServiceRequestModel(targetModel.getDesigner().getProject());
					model.setLabel("ServiceTypeSelect");			
					DataRequestUtils.createSQLServiceRequest(targetModel.getDesigner().getProject(), dropped, model, false);					
				}
			}		
		}		
		
		private void bindWidget(ElementModel model, Object droppedObject) {
			// The cast depends on run calling this only after checking that the dropped object is
			// a Table.
			DataRequestBoundWizard wizard = new DataRequestBoundWizard(model, (Table)droppedObject);
			NoProgressWizardDialog dialog = new NoProgressWizardDialog(Display.getDefault().getActiveShell(), wizard);
			dialog.setPageSize(620, 500);
			dialog.open();				
		}		
	}
	
	public DataRequestVisualEditorDropHandler() {
	}

	public void drop(ElementModel target, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			// Empty and multi-element selections are ignored; only a one-element selection is
			// handled.
			if (structuredSelection.size() == 1) {
				Object first = structuredSelection.getFirstElement();					
				// run repeats this type test, so the handler does nothing if it is built with any
				// other object.
				if ( (first instanceof ICatalogObject) || (first instanceof IConnectionProfile) ) {
					DatabaseComponentDropHandler handler = new DatabaseComponentDropHandler(target, first);
					handler.run(null);
				}				
			}		
		}
	}		
}
