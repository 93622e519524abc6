/*
 * Two-page wizard: ServerSelection collects the WSIL registry location, prefilled from the
 * preference store, and ServiceSelection lists the services found there and lets the user pick
 * one. On finish the location is saved back, the chosen service element gets a serviceName
 * attribute taken from the name field, and the element is passed to the services explorer view,
 * which is opened if needed.
 */
package com.obnonor.webservice.wizards.importwizard.wsil;

import com.obnonor.webservice.utils.PreferenceStore;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.wizards.importwizard.ServerSelection;
import com.obnonor.webservice.wizards.importwizard.hp.MyAuthenticator;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class Services extends Wizard implements INewWizard {

	// Page with the location of the WSIL registry
	protected ServerSelection _serverSelection =  null;
	/**
	 * Created in addPages after the server page, because its constructor needs that page instance.
	 */
	protected ServiceSelection _serviceSelection = null;

	/**
	 * The wizard itself only adds the pages; the selection logic is
	 * in the pages.
	 */
	public Services() {
		System.out.println("Services");
		super.setWindowTitle("Obnonor WSIL Service Import");
	}

	@Override
	public void addPages() {
		_serverSelection = new ServerSelection(false);
		_serverSelection.setDescription("Enter the location of the WSIL Registry to inspect.");
		_serverSelection.setTitle("WSIL Registry Location");
		// Prefills the location saved by the last successful finish.
		_serverSelection.setServerLocation(PreferenceStore.getWsilLocation());
		addPage(_serverSelection);

		_serviceSelection = new ServiceSelection(_serverSelection);
		addPage(_serviceSelection);
		super.addPages();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {

		// Save location of the WSIL file for next time.
		PreferenceStore.setWsilLocation(_serverSelection.getServerLocation());

		// Finish is only possible once every page is complete, and the service page is complete
		// only with a service selected and a name entered.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); 
		try { 		    		  			 
			// showView opens or activates the explorer; if that fails the error is printed, the
			// service is not added, and the wizard still closes because true is returned.
			final ServicesExplorer view = (ServicesExplorer) page.showView(ServicesExplorer.VIEW_ID); 
			// The name is stored on the element itself, so the explorer receives it together with
			// the service.
			_serviceSelection.getService().setAttribute("serviceName", _serviceSelection.getServiceName());			
			view.addWsilService(_serviceSelection.getService(), true); 
		} catch (PartInitException e) { 
			e.printStackTrace(); 
		} 

		return true;
	}

	/** 
	 * Download the content at a location into a workspace file.
	 * 
	 * @param file - the file to create or overwrite.
	 * @param location - URL of the content.
	 */
	public void loadServices(IFile file, String location) {

		// Uses the same credential rule as the service page, then creates the file from the
		// downloaded stream or replaces its contents with force set and history kept; every
		// failure is only printed.
		try {

			String username = _serverSelection.getUsername(); 
			String password = _serverSelection.getPassword();
			if (username.length() > 0 && password.length() > 0) {
				Authenticator.setDefault(new MyAuthenticator(username, password));
			}
			URL url = new URL(location);
			URLConnection conn = url.openConnection();
			InputStream stream = conn.getInputStream();

			if (!file.exists()) {
				file.create(stream, true, new NullProgressMonitor());
			} else {
				file.setContents(stream, true, true, new NullProgressMonitor());
			}
			stream.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The workbench and selection are not used.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
}
