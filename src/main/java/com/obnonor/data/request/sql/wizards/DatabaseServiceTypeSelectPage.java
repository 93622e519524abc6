/*
 * Lets the user choose between an embedded, client-only service request and a client-and-server
 * one, and writes that choice into the shared ServiceRequestModel. createControl builds two radio
 * buttons, each with an indented explanation, and a browser pane below them. Only the embedded
 * button has a listener: it sets _isEmbedded, copies the value to the model and calls
 * updateDescription. updateDescription then shows one of two formatted preference texts in the
 * browser. The browser is created before the first updateDescription call because that method
 * writes into it.
 */
package com.obnonor.data.request.sql.wizards;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.utils.PreferenceStore;
import com.obnonor.designer.decorators.DescriptionFormatter;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DatabaseServiceTypeSelectPage extends WizardPage
{
    public final static String PAGE_NAME = "DatabaseServiceTypeSelectPage";
    
    /**
     * Both description texts are read once, when the class is initialised, so later preference
     * changes are not seen by this page.
     */
    private static final String SERVICE_REQUEST_DESCRIPTION = 
        PreferenceStore.getReadOnlyPreferenceString("service_request_description");
    private static final String EMBEDDED_SERVICE_REQUEST_DESCRIPTION = 
        PreferenceStore.getReadOnlyPreferenceString("embedded_service_request_description");

    /**
     * Starts true to match the embedded radio button, which createControl selects at the start;
     * the model itself is only told through the listener.
     */
    private boolean _isEmbedded = true;

    private Browser _descBrowser;

	private ServiceRequestModel requestModel;
    
    public DatabaseServiceTypeSelectPage(ServiceRequestModel requestModel)
    {
        super(PAGE_NAME);
        this.requestModel = requestModel;

        setTitle("Select Service Request");
        setDescription("Select the type of service request and the type of data that you will be accessing");
    }

    public void createControl(Composite parent) {
        // Create the container to hold all the components in this page
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Create the grid layout for the container
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 10;
        container.setLayout(gridLayout);
    
        // Create the label for the location of the service definition
        Label locationLabel = new Label(container, SWT.NONE);
        locationLabel.setLayoutData(new GridData());
        locationLabel.setText("Select the location of the service request - this can be changed later");
        SWTUtil.setBold(locationLabel);
    
        // Create the embedded button
        final Button embeddedButton = new Button(container, SWT.RADIO);
        embeddedButton.setLayoutData(new GridData());
        embeddedButton.setText("Embedded Service Request(Client Only)");
        embeddedButton.addSelectionListener(new SelectionAdapter() {
            // SWT sends a selection event to a radio button when it is deselected as well as when
            // it is selected. Choosing the service request button therefore runs this listener
            // with getSelection() false, which is how _isEmbedded becomes false without a listener
            // on the other button.
            public void widgetSelected(SelectionEvent e) {
                // Get the embedded button value
                if(embeddedButton.getSelection())
                    _isEmbedded = true;
                else
                    _isEmbedded = false;

                requestModel.setEmbedded(_isEmbedded);
                
                updateDescription();
            }
        });
        // A programmatic setSelection fires no selection event, so the model is not updated here
        // and _isEmbedded keeps its default of true.
        embeddedButton.setSelection(true);
            
        // Create the embedded description label
        Label embeddedDescription = new Label(container, SWT.WRAP);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        // The 18-pixel indent sets the explanation text in under its radio button; the same indent
        // is used for the second description below.
        gd.horizontalIndent = 18;
        embeddedDescription.setLayoutData(gd);
        embeddedDescription.setText("An embedded service request is self contained on the client. This provides " + 
                                    "a simple mechanism for making the request without making server changes but does " +
                                    "imply that the service request information is available on the client.");

        // Create the service request button
        Button serviceRequestButton = new Button(container, SWT.RADIO);
        serviceRequestButton.setLayoutData(new GridData());
        serviceRequestButton.setText("Service Request(Client and Server)");
            

        // Create the service request description label
        Label serviceRequestDescription = new Label(container, SWT.WRAP);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.horizontalIndent = 18;
        serviceRequestDescription.setLayoutData(gd);
        serviceRequestDescription.setText("A service request places only the stub on the client and retains most of " + 
                                          "the request information on the server.");
            
        // The bordered wrapper with zero margins draws a frame round the browser. It grabs spare
        // space in both directions, so the description pane takes whatever height the page has
        // left.
        final Composite wrapperComposite = new Composite(container, SWT.BORDER);
        GridLayout gridLayout1 = new GridLayout(1, false);
        gridLayout1.marginWidth = 0;
        gridLayout1.marginHeight = 0;
        wrapperComposite.setLayout(gridLayout1); 
        wrapperComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));     

        // Create the description browser
        _descBrowser = new Browser(wrapperComposite, SWT.NONE);
        GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // 50 pixels is the preferred height when the dialog has no extra room; the grab flags let
        // the browser grow beyond it.
        gd2.heightHint = 50;
        _descBrowser.setLayoutData(gd2);
        _descBrowser.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));

        // Update the description page for the wizard page
        updateDescription();

        // Set the control for this wizard page
        setControl(container);
    }

    /**
     * The browser must already exist, so this is only safe once createControl has built
     * _descBrowser. Embedded selected shows EMBEDDED_SERVICE_REQUEST_DESCRIPTION, otherwise
     * SERVICE_REQUEST_DESCRIPTION; both pass through DescriptionFormatter first.
     */
    private void updateDescription(){
        // Select the correct container information
        if(_isEmbedded)
        
            // Set the description for the embedded service request
            _descBrowser.setText(DescriptionFormatter.getInstance().format(EMBEDDED_SERVICE_REQUEST_DESCRIPTION));
        else

            // Set the description for the regular service request
            _descBrowser.setText(DescriptionFormatter.getInstance().format(SERVICE_REQUEST_DESCRIPTION));
    }
}
