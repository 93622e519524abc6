/*
 * Remembers the first file in the view's selection. When the action runs, it starts the SOAP
 * request wizard for that file's project, with no operation chosen and the embedded option off.
 */
package com.obnonor.webservice.wsdl.actions;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * CreateSOAPRequestViewActionDelegate is designed to create a new SOAP service request for a selected WSDL file
 */
public class CreateSOAPRequestViewActionDelegate implements IViewActionDelegate {

	private ISelection fileSelection = null;
	
	private IFile wsdlFile=null;

	public void init(IViewPart view) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		fileSelection = selection;
		if (fileSelection instanceof IStructuredSelection) {
			IStructuredSelection structured = (IStructuredSelection) fileSelection;
			// the first selected file is used
			for (Iterator it = structured.iterator(); it.hasNext();) {
				Object object = it.next();
				if (object instanceof IFile) {
					this.wsdlFile = ((IFile) object);
					break;
				}

			}
		}
	}

	public void run(IAction action) {
		// Goes through run(IAction), so the project checks of the shared delegate apply before the
		// wizard opens.
		new CreateSOAPRequestActionDelegate(this.wsdlFile.getProject(), this.wsdlFile,null ,false).run(action);
	}
}
