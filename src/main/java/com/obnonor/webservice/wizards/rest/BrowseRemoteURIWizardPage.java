/*
 * Wizard page where the user enters or browses to a remote URI and can test a connection to it.
 * Every edit of the text box reparses it, updates fullURI, the error message, page completion and
 * the test button, and writes the text into the shared RestWizardModel. The browse dialog and
 * setVisible both feed values in by setting that text. The test button hands fullURI to a
 * URLBrowseProcessor that draws into viewPanel and reports back through updateConnectionStatus,
 * with this page as its listener.
 */
package com.obnonor.webservice.wizards.rest;

import com.obnonor.designer.wizards.data.uri.IURIBrowseProcessor;
import com.obnonor.designer.wizards.data.uri.IURIProcessingListener;
import com.obnonor.designer.wizards.data.uri.RemoteURIEditDialog;
import com.obnonor.designer.wizards.data.uri.URLBrowseProcessor;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class BrowseRemoteURIWizardPage extends WizardPage implements IURIProcessingListener {

	// Constants
	private static final String PAGE_NAME = "BrowseRemoteURIWizardPage";
	
	// Variables
	private URI 						fullURI;
	private Text 						uriText;
	private Label 						testLabel;
	private Button 						testButton;
	private Composite 					viewPanel;
	private RestWizardModel 			restWizardModel;
	
	protected BrowseRemoteURIWizardPage(RestWizardModel restWizardModel) {
		super(PAGE_NAME);
		setTitle("Browse URI");
		setDescription("Configure the remote URI that will respond with the Document data source data.");
		this.restWizardModel = restWizardModel;
	}

	public void createControl(Composite parent) {
		
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite uriPanel = new Composite(panel, SWT.NONE);
		GridLayout uriPanelGL = new GridLayout(2, false);
		uriPanelGL.marginWidth = 0;
		uriPanelGL.marginHeight = 0;
		uriPanel.setLayout(uriPanelGL);
		uriPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		
		// Panel Header:
		Label uriTextLabel = new Label(uriPanel, SWT.LEFT);
		uriTextLabel.setText("Enter the URI that refers to the location of the data:");
		uriTextLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		
		uriText = new Text(uriPanel, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		GridData uriGD = new GridData(GridData.FILL, SWT.CENTER, true, false);
		uriGD.heightHint = 30;
		uriText.setLayoutData(uriGD);
		uriText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// validate the uri
				try {
				    // Any string that parses marks the page complete, including an empty one; the
				    // test button then stays disabled because the text length is zero.
				    fullURI = new URI(((Text)event.widget).getText());
				    setErrorMessage(null);
				    setPageComplete(true);
				    testButton.setEnabled(fullURI.toString().length() > 0);
				    // Keeps the model in step with every valid edit, so setVisible can restore the
				    // text when the page is shown again.
				    restWizardModel.setUrlText(fullURI.toString());
				}
				catch(URISyntaxException ex) {
					// On a parse failure fullURI keeps its last valid value, but the page cannot
					// complete and testing is blocked.
					setErrorMessage("Invalid URI: " + ex.getReason() + ".");
					setPageComplete(false);
					testButton.setEnabled(false);
				}
			}});
		
		Button browseButton = new Button(uriPanel, SWT.PUSH);
		browseButton.setText("...");
		browseButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1));
		browseButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// open the dialog
				RemoteURIEditDialog dialog = new RemoteURIEditDialog(getShell(), fullURI);
			
				// The dialog is seeded with the current fullURI, which is still null if no valid
				// text has been entered; on OK, setting the text re-runs the modify listener.
				if(dialog.open() == Window.OK) {
					// get the uri from the dialog
					fullURI = dialog.getFullURI();
					uriText.setText(fullURI.toString());
				}
			}});
		
		Composite testPanel = new Composite(panel, SWT.NONE);
		GridLayout testPanelGL = new GridLayout(2, false);
		testPanelGL.marginWidth = 0;
		testPanelGL.marginHeight = 0;
		testPanel.setLayout(testPanelGL);
		testPanel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));
		
		testButton = new Button(testPanel, SWT.PUSH);
		testButton.setText("Test Connection");
		// Starts disabled, so the modify listener has set fullURI before the first click can
		// happen.
		testButton.setEnabled(false);
		GridData testButtonGD = new GridData(GridData.FILL, GridData.FILL, false, false, 1, 1);
		testButton.setLayoutData(testButtonGD);
		testButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// Old results are disposed first so each test starts with an empty view panel.
				clearViewPanel();
				URLBrowseProcessor processor = null;
				try {
				    URL url = fullURI.toURL();
					processor = new URLBrowseProcessor(url, viewPanel, BrowseRemoteURIWizardPage.this);
				}
				catch(Exception ex)
				{
					// retry with an http scheme; the modify listener updates fullURI
					uriText.setText("http://" + uriText.getText());
					try {
					    URL url = fullURI.toURL();
						processor = new URLBrowseProcessor(url, viewPanel, BrowseRemoteURIWizardPage.this);
					}
					catch(Exception ex2) {
						// Passing true keeps the test button enabled so the user can edit the URI
						// and retry.
						updateConnectionStatus(true, "Connection cancelled: unsupported URI " + fullURI.toString());
					}
				}
				if(processor != null) {
					((IURIBrowseProcessor) processor).testConnection();
				}
			}});
		
		testLabel = new Label(testPanel, SWT.LEFT);
		GridData testLabelGD = new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1);
		testLabel.setLayoutData(testLabelGD);
		
		viewPanel = new Composite(panel, SWT.NONE);
		GridData viewGD = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
		// The view panel spans both columns and grabs the extra vertical space, starting 300
		// pixels tall for the processor's output.
		viewGD.heightHint = 300;
		viewPanel.setLayoutData(viewGD);
		
		setControl(panel);
	}
	
	public void setVisible( boolean visible )
	{
		super.setVisible( visible );
		// Reloading from the model on each show also re-runs validation; uriText must exist, so
		// createControl has to have run first.
		if (visible)
			uriText.setText(restWizardModel.getUrlText());
	}
		
	public Composite getViewPanel() {
		return viewPanel;
	}
	
	private void clearViewPanel() {
		Control[] children = viewPanel.getChildren();
		for(Control c : children) {
			c.dispose();
		}
		// Relayout after disposal so the emptied panel is redrawn before new content is added.
		viewPanel.layout();
	}
		
	// IURIProcessingListener methods
	
	public void updateConnectionStatus(final boolean connection, final String statusMessage) {
		
		// Only touches the button when its state differs, and a null message leaves the previous
		// status text in place.
		if(connection != testButton.getEnabled()) {
			testButton.setEnabled(connection);
		}
		if(statusMessage != null) {
			testLabel.setText(statusMessage);
		}
	}
	
	public URI getURI() {
		return fullURI;
	}
}
