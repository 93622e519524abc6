/*
 * Wizard page with two radio buttons that choose between an embedded, client-only service request
 * and one kept mostly on the server. Each choice is written into the shared ServiceRequestModel
 * and switches an HTML description shown in a browser. The constructor sets the model to embedded
 * and to creation in the current designer, matching the radio button selected when the page is
 * drawn. Both description texts are read once from the preference store and formatted on each
 * switch. Next is always enabled, so the page never blocks the wizard.
 */
package com.obnonor.webservice.wizards.soap;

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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ServiceRequestLocationSelectPage extends WizardPage {
	

	public final static String PAGE_NAME = "ServiceRequestLocationSelectPage" ;
			
	/**
	 * Tracks the embedded radio button; it starts true to match the constructor's model defaults.
	 */
	private boolean isEmbedded=true;
	
	private Browser descBrowser;
	private ServiceRequestModel requestModel;
	
	/**
	 * Static, so both descriptions are read once when the class is loaded, not per page.
	 */
	private static final String SERVICE_REQUEST_DESCRIPTION = PreferenceStore.getReadOnlyPreferenceString("service_request_description");
	private static final String EMBEDDED_SERVICE_REQUEST_DESCRIPTION = PreferenceStore.getReadOnlyPreferenceString("embedded_service_request_description");

	/**
	 * requestModel must be non-null, because defaults are written into it before any control
	 * exists.
	 */
	public ServiceRequestLocationSelectPage(SoapWizardModel model, ServiceRequestModel requestModel) {
		super(PAGE_NAME);
		setTitle("Select Service Request");
		setDescription("Select the type of service request and the type of data that you will be accessing");
		this.requestModel=requestModel;
		requestModel.setEmbedded(true);
		requestModel.setCreateInCurrentDesigner(true);
	}

    public void createControl(Composite parent) {
    	Composite composite= new Composite(parent,SWT.NONE);
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL));
        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 10;
        composite.setLayout(gl);        
		Label label=new Label(composite,SWT.NONE);
		label.setLayoutData(new GridData());
		label.setText("Select the location of the service request - this can be changed later");			
		SWTUtil.setBold(label);
		
		final Button embeddedRadioBtn=new Button(composite,SWT.RADIO);
		embeddedRadioBtn.setLayoutData(new GridData());
		embeddedRadioBtn.setText("Embedded Service Request(Client Only)");
		// Only this button has a listener: SWT sends a selection event to the radio button that
		// loses its selection as well, so choosing the other option runs this with getSelection
		// false and sets isEmbedded to false.
		embeddedRadioBtn.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent event) {
				if (embeddedRadioBtn.getSelection())
					isEmbedded=true;
				else
					isEmbedded=false;
				requestModel.setEmbedded(isEmbedded);
				updateDescription();
			}
			
		});
		// Setting the selection from code fires no event, so the model keeps the constructor's
		// embedded default.
		embeddedRadioBtn.setSelection(true);
		
		Label embeddedDescriptionLabel=new Label(composite,SWT.WRAP);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		
		gd.horizontalIndent = 18;
		embeddedDescriptionLabel.setLayoutData(gd);
		embeddedDescriptionLabel.setText("An embedded service request is self contained on the client. This provides a simple mechanism for making the request without making server changes but does imply that the service request information is available on the client.");
		
		Button requestRadioBtn=new Button(composite,SWT.RADIO);
		requestRadioBtn.setLayoutData(new GridData());
		requestRadioBtn.setText("Service Request(Client and Server)");
		Label requestDescriptionLabel=new Label(composite,SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalIndent = 18;
		requestDescriptionLabel.setLayoutData(gd);	
		requestDescriptionLabel.setText("A service request places only the stub on the client and retains most of the request information on the server.");
		
		
		//		 Text description - uses browser so HTML can be displayed
		Composite descBComp = new Composite(composite, SWT.BORDER);
		GridLayout groupColumnsLayout = new GridLayout(1, false);
		groupColumnsLayout.marginWidth = 0;
		groupColumnsLayout.marginHeight = 0;	
		descBComp.setLayout(groupColumnsLayout);
		GridData descBCompGridData = new GridData(GridData.FILL_BOTH);
		descBCompGridData.verticalSpan=1;
		descBCompGridData.horizontalSpan = 2;
		descBComp.setLayoutData(descBCompGridData);
		
		// A Browser is used so the formatted description can contain HTML.
		descBrowser = new Browser(descBComp, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 50;
		descBrowser.setLayoutData(gd);
		Font font = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
		descBrowser.setFont(font);
		
		// Must run after descBrowser is created, since updateDescription writes into it.
		updateDescription();	

		setControl(composite);
    }
    

	/**
	 * Next stays enabled whatever is chosen, because both options are valid.
	 */
	public boolean canFlipToNextPage() {
		return true;
	}
	
	/**
	 * Chooses the embedded or server description from isEmbedded and renders it through
	 * DescriptionFormatter.
	 */
	private void updateDescription() {
		if(isEmbedded) {
			descBrowser.setText(DescriptionFormatter.getInstance().format(EMBEDDED_SERVICE_REQUEST_DESCRIPTION));
		} else {
			descBrowser.setText(DescriptionFormatter.getInstance().format(SERVICE_REQUEST_DESCRIPTION));						
		}
	}
}
