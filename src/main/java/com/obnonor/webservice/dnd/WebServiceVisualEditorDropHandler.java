/*
 * Handles a selection dropped onto a visual editor element. A dropped WSDL file starts SOAP
 * request creation for the element's designer. A dropped service explorer operation item opens a
 * wizard that creates an operation event for the element.
 */
package com.obnonor.webservice.dnd;

import com.obnonor.common.utils.NoProgressWizardDialog;
import com.obnonor.designer.views.visualeditor.ISelectionDropHandler;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl.OperationItem;
import com.obnonor.webservice.wizards.soap.event.CreateOperationEventWizard;
import com.obnonor.webservice.wsdl.actions.CreateSOAPRequestActionDelegate;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;

public class WebServiceVisualEditorDropHandler implements
		ISelectionDropHandler {

	public void drop(ElementModel model, ISelection selection) {
		
		if(selection instanceof IStructuredSelection) {
			
			IStructuredSelection ssel = (IStructuredSelection)selection;
			
			// Selections of more than one item are ignored; an empty selection passes this check,
			// but its first element is null, so neither branch below runs.
			if(ssel.size() <= 1) {
				Object obj = ssel.getFirstElement();
				
				if(obj instanceof IFile) {
					IFile file = (IFile) obj;
					
					// The constant is on the left, so a file with no extension simply fails the
					// test; the match is case-sensitive, so "WSDL" is not accepted.
					if("wsdl".equals(file.getFileExtension())) {
						new CreateSOAPRequestActionDelegate(model.getDesigner(),(IFile)obj,null,true).run(null);
					}
				}
				else if(obj instanceof OperationItem) {
					CreateOperationEventWizard wiz = new CreateOperationEventWizard(model,((OperationItem)obj).getWSDLOperationElement());
					// The wizard runs in a dialog parented to the active shell of the current
					// display, and open() blocks until the dialog is closed.
					NoProgressWizardDialog dialog = new NoProgressWizardDialog(Display.getCurrent().getActiveShell(), wiz);
			    	dialog.open();
				}	
			}
		}
	}

}
