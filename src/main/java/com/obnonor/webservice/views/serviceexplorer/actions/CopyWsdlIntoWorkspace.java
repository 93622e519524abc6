/*
 * Popup-menu delegate that offers a remote WSDL for import into the workspace. run takes the first
 * selected ImplementationItem and checks its WSDL location. A location fetched over HTTP opens the
 * import wizard already pointed at that location. Any other location is taken as already imported,
 * and the user gets an information message.
 */
package com.obnonor.webservice.views.serviceexplorer.actions;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.services.ImplementationItem;
import com.obnonor.webservice.wizards.importwizard.wsdl.Services;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class CopyWsdlIntoWorkspace implements IObjectActionDelegate
{
	ServicesExplorer				_servicesExplorer	= null;
	StructuredSelection	_selection			= null;

	public void setActivePart( IAction action, IWorkbenchPart targetPart )
	{
		_servicesExplorer = ((ServicesExplorer)targetPart);
	}

	public void run( IAction action )
	{
		ImplementationItem element = (ImplementationItem) _selection.getFirstElement();
		String wsdlLocation = element.getWsdlLocation();
		
		// Any location beginning with "http" is treated as remote, and that includes https; every
		// other value goes to the message branch.
		if( wsdlLocation.startsWith( "http" ) )
		{
			Services wizard = new Services();
			wizard.init( PlatformUI.getWorkbench(), new StructuredSelection());
			WizardDialog dialog = new WizardDialog( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// The start location and the local flag are set before dialog.open, so they are
			// already in place when the wizard is shown.
			wizard.setStartLocation( wsdlLocation );
			wizard.setStartLocal( false );
			dialog.open();
		}
		else
		{
			SafeMessageDialog.informationMessage(
				"Obnonor Studio - File already imported", 
				"The file you selected has already been imported into the workspace.");			
		}
	}

	public void selectionChanged( IAction action, ISelection selection )
	{
		_selection = (StructuredSelection) selection;
	}

}
