/*
 * Wizard that imports a service from a UDDI registry. A ServerSelection page takes the registry
 * location, prefilled from the stored UDDI preference, and this package's ServiceSelection page
 * searches the registry and picks a service. On finish the location is saved, and the chosen
 * ServiceInfo is added to the services explorer view together with the registry location.
 * loadServices is a separate helper that fetches a repository artifact over HTTP into a workspace
 * file, reusing the authenticator class from the sibling hp package.
 */
package com.obnonor.webservice.wizards.importwizard.uddi;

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

public class Services extends Wizard implements INewWizard
{
    /**
     * the page that captures the registry location
     */
    protected ServerSelection _serverSelection = null;

    /**
     * the page that selects the service to import
     */
    protected ServiceSelection _serviceSelection = null;

    public Services()
    {
        System.out.println("Services");
        
        super.setWindowTitle("Obnonor UDDI Service Import");
    }
    
    public void addPages()
    {
        _serverSelection = new ServerSelection(false);
        
        _serverSelection.setDescription("Enter the location of the UDDI Registry to inspect.");

        _serverSelection.setTitle("UDDI Registry Location");
        
        _serverSelection.setServerLocation(PreferenceStore.getUddiLocation());

        addPage(_serverSelection);

        // ServiceSelection reads the location from this first page each time a search runs, so it
        // is built with the page itself rather than with copies of its values.
        _serviceSelection = new ServiceSelection(_serverSelection);
        
        addPage(_serviceSelection);

        super.addPages();
    }

    public boolean performFinish()
    {
        PreferenceStore.setUddiLocation(_serverSelection.getServerLocation());
        
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                
        try
        {
            ServicesExplorer explorer = (ServicesExplorer) page.showView(ServicesExplorer.VIEW_ID);
            
            // Passes the service picked on the second page together with the registry location
            // from the first.
            explorer.addUddiService(_serviceSelection.getService(), _serverSelection.getServerLocation(), true);
        }
        catch (PartInitException e)
        {
            e.printStackTrace();
        }

        // Always true, so the wizard closes even when the explorer could not be opened.
        return true;
    }

    /**
     * Fetches baseLocation followed by a fixed repository path and repositoryPath, and writes the
     * body into file, creating it or replacing its contents. Malformed URLs, I/O and workspace
     * errors are printed and swallowed.
     */
    public void loadServices(IFile file, String baseLocation, String repositoryPath, String username, String password)
    {
        try
        {
            // Plain concatenation: the fixed segment starts with a slash, so a baseLocation ending
            // in one gives a doubled slash. Base "B" and path "p" give B, then the fixed segment,
            // then p, with no separator added before p.
            String location = baseLocation + "/soa/systinet/platform/rest/repository/" + repositoryPath;

            // Installed only when both values are non-empty; the default authenticator is
            // JVM-wide, so these credentials also apply to later connections in the process.
            if (username.length() > 0 && password.length() > 0)
            {
                Authenticator.setDefault(new MyAuthenticator(username, password));
            }

            URL url = new URL(location);

            URLConnection connection = url.openConnection();

            InputStream stream = connection.getInputStream();

            if (!file.exists())
            {
                file.create(stream, true, new NullProgressMonitor());
            }
            else
            {
                file.setContents(stream, true, true, new NullProgressMonitor());
            }

            stream.close();
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
    }
}
