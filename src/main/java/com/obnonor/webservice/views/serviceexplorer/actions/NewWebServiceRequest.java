/*
 * Popup-menu delegate that opens the SOAP request wizard for the selected explorer node. A
 * WsdlService node uses its own file, together with the active designer. An OperationItem node
 * climbs its ancestors until one adapts to an IFile, then passes that file's project and the
 * operation's WSDL element. A RestService node is only printed to the console. Any other node
 * type, and any file not named .wsdl, is ignored.
 */
package com.obnonor.webservice.views.serviceexplorer.actions;

import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.RestService;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;
import com.obnonor.webservice.views.serviceexplorer.datamodel.WsdlService;
import com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl.OperationItem;
import com.obnonor.webservice.wsdl.actions.CreateSOAPRequestActionDelegate;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class NewWebServiceRequest implements IObjectActionDelegate {

	private ISelection selection;

	public void run(IAction action) {
		IStructuredSelection selection = (IStructuredSelection) this.selection;
		// The selection stays null until the first selectionChanged call, and a cast of null
		// succeeds, so this check guards the calls below.
		if (selection == null)
			return;
		Object obj = selection.getFirstElement();

		if (selection != null && selection.getFirstElement() instanceof WsdlService) {
			// get file from service explorer object
			WsdlService ws = (WsdlService) obj;
			IFile file = ws.getFile();
			// Only a file whose extension equals "wsdl" exactly, case included, goes on to the
			// wizard.
			if (file == null || (!file.getFileExtension().equals("wsdl")))
				return;

			// Get the current obnonor designer
			Designer designer = DesignerIDEHelper.getActiveDesigner();
			// When no designer is active, nothing happens and no message is shown.
			if (designer != null) {
				// Show the request wizard
				CreateSOAPRequestActionDelegate soapdelegate = new CreateSOAPRequestActionDelegate(designer, file, null, true);
				soapdelegate.run(null);
			}
		}
		else if (obj instanceof RestService) {
			System.out.println("select REST Service");
			RestService rs = (RestService) obj;
			System.out.println(rs);
			System.out.println(rs.getElement());
		}
		else if (obj instanceof OperationItem) {
			OperationItem oi = (OperationItem) obj;
			// Each ancestor is asked for an IFile adapter. The base ServiceExplorerObject answers
			// null for IFile, so only an ancestor that overrides getAdapter stops the loop. For
			// example, if the parent answers null and the grandparent answers a file, the loop
			// ends after two steps with that file.
			ServiceExplorerObject parent = (ServiceExplorerObject) (oi.getParent());
			IFile wsdlFile = null;
			// walk up the tree until an ancestor adapts to the WSDL file
			while ((parent != null) && (wsdlFile == null)) {
				wsdlFile = (IFile) parent.getAdapter(IFile.class);
				parent = (ServiceExplorerObject) (parent.getParent());
			}
			if (wsdlFile != null && wsdlFile.getFileExtension().equals("wsdl")) {
				// Here the WSDL file's project takes the place of a designer.
				CreateSOAPRequestActionDelegate soapdelegate = new CreateSOAPRequestActionDelegate(wsdlFile.getProject(), wsdlFile,
						oi.getWSDLOperationElement(), true);
				soapdelegate.run(null);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

}
