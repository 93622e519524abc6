/*
 * Wizard that imports a service from a registry. A ServerSelection page takes the registry
 * location, prefilled from the preference store, and a ServiceSelection page built on top of that
 * first page picks a service. On finish the location is saved back to the preferences, and the
 * chosen service is added to the services explorer view, which is opened or brought forward first.
 * loadServices is a separate helper that downloads an artifact from the registry into a workspace
 * file.
 */
package com.obnonor.webservice.wizards.importwizard.hp;

import com.obnonor.webservice.WebServicePlugin;
import com.obnonor.webservice.utils.PreferenceStore;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.wizards.importwizard.ServerSelection;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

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

    /**
     * MessageFormat pattern that joins its two arguments with nothing between them: location
     * "base/" and path "doc.wsdl" become "base/doc.wsdl", so any separator has to be part of one
     * of the two values.
     */
    private final static String WSDL_ARTIFACT_LOCATION = "{0}{1}";
    
    public Services()
    {
        System.out.println("Services");
        
        super.setWindowTitle("Obnonor HP Systinet Service Import");
    }
    
    public void addPages()
    {
        _serverSelection = new ServerSelection(false);
        
        _serverSelection.setDescription("Enter the location of the Server Registry to inspect.");

        _serverSelection.setTitle("Service Registry Location");
        
        _serverSelection.setImageDescriptor(WebServicePlugin.getImageDescriptor("icons/hp_large.gif"));
        
        _serverSelection.setServerLocation(PreferenceStore.getHpLocation());

        addPage(_serverSelection);

        // The second page is handed the first page so it can read the location and credentials
        // entered there; pages are shown in the order they are added.
        _serviceSelection = new ServiceSelection(_serverSelection);
        
        addPage(_serviceSelection);

        super.addPages();
    }

    public boolean performFinish()
    {
        // The location is stored before the view is opened, so it is kept even if opening the
        // explorer fails.
        PreferenceStore.setHpLocation(_serverSelection.getServerLocation());
        
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                
        try
        {
            ServicesExplorer explorer = (ServicesExplorer) page.showView(ServicesExplorer.VIEW_ID);
            
            // The selected service is read only here, at finish; the true flag is passed through
            // to the explorer unchanged.
            explorer.addService(_serviceSelection.getService(), true);
        }
        catch (PartInitException e)
        {
            e.printStackTrace();
        }

        // Finish reports success in every case, so the wizard closes even when the explorer view
        // could not be opened.
        return true;
    }

    /**
     * Builds the URL from location followed by path, fetches it, and writes the response body into
     * file, creating the file or replacing its contents. Malformed URLs, I/O and workspace errors
     * are printed and swallowed, so the caller cannot tell whether file was written.
     */
    public void loadServices(IFile file, String location, String path, String username, String password)
    {
        try
        {
            MessageFormat job = new MessageFormat(WSDL_ARTIFACT_LOCATION);

            Object[] values = {location, path};

            String location2 = job.format(values);
            
            // Credentials are installed only when both are non-empty; Authenticator.setDefault
            // applies to the whole JVM, so they stay in effect for later connections in the
            // process too.
            if (username.length() > 0 && password.length() > 0)
            {
                Authenticator.setDefault(new MyAuthenticator(username, password));
            }

            URL url = new URL(location2);

            URLConnection connection = url.openConnection();

            InputStream stream = connection.getInputStream();

            // Both branches pass force=true; setContents also keeps local history through its
            // third argument.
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
