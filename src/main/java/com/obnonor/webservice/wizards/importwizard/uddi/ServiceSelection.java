/*
 * Wizard page that searches a UDDI registry and lets the user pick one service to import. A search
 * is started by Enter in the name field or by the Search button. It reads the location from the
 * ServerSelection page, builds a UDDIProxy for it on first use, and fills the table with
 * businesses, services or tModels, according to the search-type combo; each row holds its UDDI
 * info object as data. Selecting a row resolves it to a ServiceInfo, either directly or by finding
 * services that reference the chosen tModel, and that result drives page completion and
 * getService. Showing the page again drops the proxy and the table, so the next search uses the
 * current location.
 */
package com.obnonor.webservice.wizards.importwizard.uddi;

import com.obnonor.studio.log.LogFactory;
import com.obnonor.webservice.wizards.importwizard.ServerSelection;

import java.net.URL;
import java.util.Vector;

import org.eclipse.help.internal.browser.BrowserManager;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.BusinessInfo;
import org.uddi4j.response.BusinessList;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.ServiceInfo;
import org.uddi4j.response.ServiceList;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.response.TModelInfo;
import org.uddi4j.response.TModelList;
import org.uddi4j.transport.TransportException;
import org.uddi4j.util.FindQualifiers;
import org.uddi4j.util.TModelBag;
import org.uddi4j.util.TModelKey;

public class ServiceSelection extends WizardPage
{
    /**
     * a list of services for the user to import
     */
    private Table _serviceTable = null;
    
    /**
     * the folder name that holds the artifacts
     */
    private Text _folderName = null;
    
    /**
     * the web service location and username and password
     */
    private ServerSelection _serverSelection = null;
    
    /**
     * a button to view additional information on a web service
     */
    private Button _viewButton = null;
    
    /**
     * the service info object of the selected service
     */
    private ServiceInfo _serviceInfo = null;
    
    /**
     * configuring the search 
     */
    private static final String[] SEARCH_CRITERIA = {"Businesses", "Services", "Service Interfaces"};
    
    /**
     * Indices 0, 1 and 2 follow SEARCH_CRITERIA and select loadBusinesses, loadServices or
     * loadTModels in loadServices(String, String, String).
     */
    private Combo _searchType = null;
    
    /**
     * Its text is sent as the name of each find call, with an empty FindQualifiers.
     */
    private Text _searchName = null;
    
    /**
     * Built on the first search from the location at that moment and reused until setVisible
     * clears it; tModel resolution and getWsdlLocation also call it, so both rely on a search
     * having run.
     */
    private UDDIProxy _proxy = null;
    
    /**
     * Passed as the business key of every service search.
     */
    private String _businessKey = null;
    
    /**
     * constructor
     */
    public ServiceSelection(ServerSelection serverSelection)
    {
        super("SERVER_PAGE");
        
        _serverSelection = serverSelection;
        
        super.setDescription("Select the service to import and the project that will recieve the service.");
        
        super.setTitle("Select Service");
    }
    
    /**
     * constructor
     */
    protected ServiceSelection(String pageName) 
    {
        // Leaves _serverSelection, the title and the description unset.
        super(pageName);
    }
    
    /**
     * Builds the search section, a one-column results table and the view button. It then runs
     * validateForm once so the page opens incomplete with its prompt shown, since the table starts
     * empty.
     */
    public void createControl(Composite parent)
    {
        // create the main container
        Composite main1 = new Composite(parent, SWT.NULL);
        
        GridLayout gridLayout1 = new GridLayout();
        
        gridLayout1.marginWidth = 5;
        
        gridLayout1.marginHeight = 5;
        
        main1.setLayout( gridLayout1 );
        
        searchComposite(main1);
        
        Label label2 = new Label(main1, SWT.NULL);
        
        label2.setText("Services Available");
        
        _serviceTable = new Table(main1, SWT.BORDER);
        
        GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
        
        gridData4.heightHint = 200;
        
        _serviceTable.setLayoutData(gridData4);
        
        _serviceTable.setHeaderVisible(true);
        
        // Both single and default selection re-run validation, which is where the selected row is
        // resolved to a service.
        _serviceTable.addSelectionListener(new SelectionListener() 
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                validateForm();
            }

            public void widgetSelected(SelectionEvent e)
            {
                validateForm();
            }
        });
        
        TableColumn column1 = new TableColumn(_serviceTable, SWT.NONE);
        
        column1.setText("Name");
        
        column1.setWidth(400);
        
        Composite buttonComposite = new Composite(main1, SWT.NULL);
        
        GridLayout gridLayout2 = new GridLayout();
        
        gridLayout2.marginWidth = 0;
        
        gridLayout2.marginHeight = 0;
        
        buttonComposite.setLayout( gridLayout2 );
        
        buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        _viewButton = new Button(buttonComposite, SWT.NULL);
        
        _viewButton.setText("View Service Information Online");
        
        // Stays disabled until validateServiceSelection sees a selected row.
        _viewButton.setEnabled(false);
        
        GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
        
        _viewButton.setLayoutData(gridData2);
        
        _viewButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                openServicePage();
            }
        });
        
        validateForm();
        
        setControl(main1);
    }
    
    /**
     * Builds an expandable Search Options section, open at start, that holds the search-type
     * combo, the name field and the Search button in a three-column grid.
     */
    public void searchComposite(Composite parent)
    {
        ExpandableComposite content = new ExpandableComposite(parent, SWT.NULL, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.EXPANDED);
        
        content.setText("Search Options");
        
        content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        content.addExpansionListener(new ExpansionAdapter() 
        {
            public void expansionStateChanged(ExpansionEvent e) 
            {
                // Lays out the whole shell again so the table and button below move as the section
                // opens or closes.
                getShell().layout(true, true);
            }
        });
        
        Composite main = new Composite(content, SWT.NULL);
        
        GridLayout mainLayout = new GridLayout(3, false);

        main.setLayout(mainLayout);
        
        content.setClient(main);
        
        _searchType = new Combo(main, SWT.BORDER | SWT.READ_ONLY);
        
        for (int index=0; index < SEARCH_CRITERIA.length; index++)
        {
            _searchType.add(SEARCH_CRITERIA[index]);
        }
        
        // Defaults to the first criterion, Businesses.
        _searchType.select(0);
        
        GridData gridData2 = new GridData();
        
        gridData2.widthHint = 50;
        
        _searchType.setLayoutData(gridData2);
        
        _searchName = new Text(main, SWT.BORDER);

        GridData gridData6 = new GridData(GridData.FILL_HORIZONTAL);
        
        _searchName.setLayoutData(gridData6);
        
        _searchName.addKeyListener(new KeyListener() 
        {
            public void keyPressed(KeyEvent event) 
            {
                // search when Enter is pressed
                if (event.keyCode == SWT.CR)
                {
                    // Enter in the name field runs the same search as the Search button.
                    String location = _serverSelection.getServerLocation();
                    
                    String username = _serverSelection.getUsername();
                    
                    String password = _serverSelection.getPassword();
                    
                    loadServices(location, username, password);
                }
            }

            public void keyReleased(KeyEvent event) 
            {
            }
        });
        
        Button searchButton = new Button(main, SWT.NULL);
        
        searchButton.setText("Search");
                
        searchButton.addSelectionListener(new SelectionListener() 
        {
            public void widgetDefaultSelected(SelectionEvent event) 
            {
            }

            public void widgetSelected(SelectionEvent event) 
            {
                String location = _serverSelection.getServerLocation();
                
                String username = _serverSelection.getUsername();
                
                String password = _serverSelection.getPassword();
                
                loadServices(location, username, password);
            }
        });
    }
    
    /**
     * Null until a selected row resolves to a service; the wizard reads it at finish.
     */
    public ServiceInfo getService()
    {
        return _serviceInfo;
    }

    /**
     * Clearing _proxy makes the next search build a proxy from the location now on the server
     * page, which may have changed since the last visit. Clearing the table means no row still
     * refers to the previous registry.
     */
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        
        // reset the view
        _proxy = null;

        _serviceTable.removeAll();

        // With the table just emptied, this lands in the nothing-selected branch and leaves the
        // page incomplete.
        validateForm();
    }
    
    /**
     * Only the success path is handled here; each failing check sets its own error and marks the
     * page incomplete itself, so a failure leaves those settings in place.
     */
    protected void validateForm()
    {
        if (this.validateServiceSelection())
        {
            setPageComplete(true);
            
            setErrorMessage(null);
        }
    }
    
    /**
     * Returns true only when the selected row yields a ServiceInfo, which is stored in
     * _serviceInfo. A ServiceInfo row is used directly. A TModelInfo row triggers a search for
     * services that reference that tModel and takes the first, so when there are several
     * implementations only one is chosen. A BusinessInfo row, or a tModel with no services, yields
     * null and an error.
     */
    protected boolean validateServiceSelection()
    {
        boolean result = true;
        
        if (_serviceTable.getSelectionIndex() == -1)
        {
            result = false;
            
            setErrorMessage("Please select the service to import.");
            
            setPageComplete(false);
            
            _viewButton.setEnabled(false);
            
            // Cleared so getService does not return a service from an earlier selection.
            _serviceInfo = null;
        }
        else
        {
            // get the service selected
            TableItem item = _serviceTable.getItem(_serviceTable.getSelectionIndex());
            
            // get the userdata for the item
            Object service = item.getData();
            
            _serviceInfo = null;
            
            if (service instanceof ServiceInfo)
                _serviceInfo = (ServiceInfo) service;
            else if (service instanceof TModelInfo)
            {
                // search for service(s) for the selected interface
                TModelInfo modelInfo = (TModelInfo) service;
                
                try
                {
                    TModelBag modelBag = new TModelBag();
                    
                    TModelKey modelKey = new TModelKey(modelInfo.getTModelKey());
                    
                    modelBag.add(modelKey);
                    
                    FindQualifiers qualifiers = new FindQualifiers();
                    
                    // _proxy is set here because tModel rows exist only after a search has built
                    // it, and setVisible clears rows and proxy together; at most 20 services are
                    // asked for.
                    ServiceList serviceList = _proxy.find_service(null, modelBag, qualifiers, 20);
                    
                    if (serviceList.getServiceInfos().size()>0)
                    {
                        _serviceInfo = serviceList.getServiceInfos().get(0);
                    }                    
                }
                catch (UDDIException e)
                {
                    e.printStackTrace();
                }
                catch (TransportException e)
                {
                    e.printStackTrace();
                }                
            }
            
            if (_serviceInfo == null)
            {
                result = false;
                
                setErrorMessage("Only services can be added to the Service Explorer.");

                setPageComplete(false);
            }
            
            // Enabled for any selected row, whether or not it resolved to a service.
            _viewButton.setEnabled(true);
        }
                
        return result;
    }
    
    /**
     * Fails when the folder text is null or empty, showing a prompt and marking the page
     * incomplete; otherwise it leaves the page state unchanged.
     */
    protected boolean validateFolderName()
    {
        boolean result = true;
        
        if (_folderName.getText() == null || _folderName.getText().length() == 0)
        {
            result = false;
            
            setErrorMessage("Please enter the folder location to save the wsdl file.");
            
            setPageComplete(false);
        }

        return result;
    }
    
    /**
     * Clears the table and revalidates first, so the old selection and _serviceInfo are dropped
     * even if the search then fails. Any exception, including a malformed location, is printed and
     * leaves the table empty.
     */
    private void loadServices(String location, String username, String password)
    {
        _serviceTable.removeAll();
        
        validateForm();
        
        try 
        {
            // Built only on the first search after the page is shown; later searches reuse it even
            // though the location is read again on each search.
            if (_proxy == null)
                _proxy = new UDDIProxy(new URL(location), null);
            
            // The combo is read-only with three entries, so these three branches cover every
            // selectable choice.
            if (_searchType.getSelectionIndex() == 0)
                loadBusinesses();
            else if (_searchType.getSelectionIndex() == 1)
                loadServices();
            else if (_searchType.getSelectionIndex() == 2)
                loadTModels();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Lists up to 20 services matching the search text and stores each ServiceInfo on its row, so
     * selecting the row uses it directly.
     */
    private void loadServices()
    {
        try
        {
            String key = _businessKey;
            
            String name = _searchName.getText();
            
            FindQualifiers qualifiers = new FindQualifiers();
            
            int limit = 20;
                    
            ServiceList serviceList = _proxy.find_service(key, name, qualifiers, limit);
            
            Vector services = serviceList.getServiceInfos().getServiceInfoVector();
            
            // iterate the services
            for (int index=0; index < services.size(); index++)
            {
                ServiceInfo serviceInfo = (ServiceInfo) services.elementAt(index);
                
                TableItem item = new TableItem(_serviceTable, SWT.NONE);
                
                item.setText(serviceInfo.getDefaultNameString());
                
                item.setData(serviceInfo);
            }
        }
        catch (UDDIException e)
        {
            e.printStackTrace();
        }
        catch (TransportException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lists up to 20 businesses. Their rows carry BusinessInfo, which validateServiceSelection
     * does not accept, so these rows can be browsed but not imported.
     */
    private void loadBusinesses()
    {
        try
        {
            String name = _searchName.getText();
            
            FindQualifiers qualifiers = new FindQualifiers();
            
            int limit = 20;
            
            BusinessList businessList = _proxy.find_business(name, qualifiers, limit );
            
            Vector businesses = businessList.getBusinessInfos().getBusinessInfoVector();
            
            // iterate the businesses
            for (int index=0; index < businesses.size(); index++)
            {
                BusinessInfo businessInfo = (BusinessInfo) businesses.elementAt(index);
                
                TableItem item = new TableItem(_serviceTable, SWT.NONE);
                
                item.setText(businessInfo.getDefaultNameString());
                
                item.setData(businessInfo);
            }
        }
        catch (UDDIException e)
        {
            e.printStackTrace();
        }
        catch (TransportException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Lists up to 20 tModels by name, labelled with getNameString; selecting one resolves to the
     * first service that references it.
     */
    private void loadTModels()
    {
        try
        {
            String name = _searchName.getText();
            
            FindQualifiers qualifiers = new FindQualifiers();
            
            int limit = 20;
            
            TModelList modelList = _proxy.find_tModel( name, qualifiers, limit );
            
            Vector tModels = modelList.getTModelInfos().getTModelInfoVector();
            
            // iterate the tModels
            for (int index=0; index < tModels.size(); index++)
            {
                TModelInfo modelInfo = (TModelInfo) tModels.elementAt(index);
                
                TableItem item = new TableItem(_serviceTable, SWT.NONE);
                
                item.setText(modelInfo.getNameString());
                
                item.setData(modelInfo);
            }
        }
        catch (UDDIException e)
        {
            e.printStackTrace();
        }
        catch (TransportException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Walks the selected service's detail through every binding template and every tModel
     * reference, fetching each tModel's detail and reading its overview URL. Each hit overwrites
     * the last, so the result is the overview URL of the last tModel that has an overview
     * document: with two bindings that each point at a documented tModel, the second binding's URL
     * wins. Returns null when no tModel has one or a registry call fails; it needs _proxy and
     * _serviceInfo to be set.
     */
    public String getWsdlLocation()
    {
        String wsdlLocation = null;
        
        ServiceDetail details = null;
        
        try
        {
            details = _proxy.get_serviceDetail(_serviceInfo.getServiceKey());
            
            Vector services = details.getBusinessServiceVector();
            
            for (int serviceIndex=0; serviceIndex < services.size(); serviceIndex++)
            {
                BusinessService service = (BusinessService) services.elementAt(serviceIndex);
                
                // get the binding templates
                BindingTemplates bindings = service.getBindingTemplates();
                
                for (int index=0; index < bindings.size(); index++)
                {
                    BindingTemplate binding = bindings.get(index);
                    
                    // get the tModel references
                    TModelInstanceDetails instanceDetails  = binding.getTModelInstanceDetails();
                    
                    for (int tModelIndex=0; tModelIndex < instanceDetails.size(); tModelIndex++)
                    {
                        TModelInstanceInfo info = instanceDetails.get(tModelIndex);
                        
                        String tModelKey = info.getTModelKey();
                        
                        // get the key and find the information about the wsdl
                        TModelDetail tModelDetail = _proxy.get_tModelDetail(tModelKey);
                        
                        // Get all tModels from result;
                        Vector tModelVector = tModelDetail.getTModelVector(); 
                         
                        // Process tModels
                        for (int modelVectorIndex = 0; modelVectorIndex < tModelVector.size(); modelVectorIndex++) 
                        {
                            TModel model = (TModel) tModelVector.elementAt(modelVectorIndex);
                            
                            if (model.getOverviewDoc() != null)
                                wsdlLocation = model.getOverviewDoc().getOverviewURLString();
                        }
                    }
                }
            }                            
        }
        catch (UDDIException e)
        {
            e.printStackTrace();
        }
        catch (TransportException e)
        {
            e.printStackTrace();
        }
        
        return wsdlLocation;        
    }
    
    /**
     * Opens the WSDL location of the selected service in a browser created by the help system's
     * BrowserManager. Any failure is printed, and failures other than the two registry exceptions
     * are also logged.
     */
    private void openServicePage()
    {
        // get the wsdl location
        ServiceDetail serviceInfo = null;
        
        try
        {
            String wsdl = getWsdlLocation();

            BrowserManager.getInstance().createBrowser().displayURL(wsdl);
        }
        catch (UDDIException e)
        {
            e.printStackTrace();
        }
        catch (TransportException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            LogFactory.getLog(this.getClass().getName()).exception(e);
            
            e.printStackTrace();
        }
    
    }
}
