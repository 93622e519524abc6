/*
 * Single-page wizard that registers a REST service with the services explorer. The ServerSelection
 * page, prefilled from the stored REST location preference, collects the name, location, username
 * and password. Finish saves the location back to the preferences and adds an entry built from
 * those four values to the explorer view.
 */
package com.obnonor.webservice.wizards.importwizard.rest;

import com.obnonor.webservice.utils.PreferenceStore;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.wizards.importwizard.ServerSelection;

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
     * the page that captures the REST service location
     */
    protected ServerSelection _serverSelection = null;

    /**
     * the folder to save the wsdls into
     */
    protected String _folderName = "";

    public Services()
    {
        System.out.println("Services");
        
        super.setWindowTitle("Obnonor REST Service Import");
    }
    
    public void addPages()
    {
        // This page is built with true, unlike the registry wizards, and there is no second page;
        // everything finish needs comes from this one page.
        _serverSelection = new ServerSelection(true);
        
        _serverSelection.setDescription("Enter the location of the REST Service to import.");

        _serverSelection.setTitle("REST Service Location");
        
        _serverSelection.setServerLocation(PreferenceStore.getRestLocation());
                
        addPage(_serverSelection);

        super.addPages();
    }

    public boolean performFinish()
    {
        // Stored first so the preference survives a failure to open the explorer view.
        PreferenceStore.setRestLocation(_serverSelection.getServerLocation());

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        
        try
        {
            ServicesExplorer explorer = (ServicesExplorer) page.showView(ServicesExplorer.VIEW_ID);
            
            explorer.addRest(_serverSelection.getName(), _serverSelection.getServerLocation(), _serverSelection.getUsername(), 
                            _serverSelection.getPassword(), true);
        }
        catch (PartInitException e)
        {
            e.printStackTrace();
        }
        
        // Returns true in all cases, so the wizard closes even if the view could not be opened and
        // nothing was added.
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
    }
}
