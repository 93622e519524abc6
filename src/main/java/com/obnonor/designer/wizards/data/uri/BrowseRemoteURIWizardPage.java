/*
 * Wizard page where the user types a remote URI. Each edit re-parses the text into fullURI, sets
 * the error message and page completion, enables or disables the test button, and copies the text
 * into the shared EventModel. The "..." button opens RemoteURIEditDialog on the current URI and
 * writes the result back into the text field, which runs the same parsing. The test button clears
 * viewPanel and hands the URL, viewPanel and this page to a URLBrowseProcessor, which reports back
 * through updateConnectionStatus. createControl must run before any listener or getter that
 * touches the widgets.
 */
package com.obnonor.designer.wizards.data.uri;

import com.obnonor.designer.wizards.event.EventModel;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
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

/**
 * BrowseRemoteURIWizardPage is the main page for the
 * CreateRemoteURIWizard.
 *
 */
public class BrowseRemoteURIWizardPage extends WizardPage implements IURIProcessingListener
{
	private static final String PAGE_NAME = "BrowseRemoteURIWizardPage";
	
	/**
	 * Last URI that parsed successfully; null until the first valid edit, and left unchanged when
	 * later text fails to parse.
	 */
	private URI fullURI;
	private Text uriText;
	private Label testLabel;
	private Button testButton;
	private Composite viewPanel;
	/**
	 * Shared with the wizard: its handler text seeds the field when the page is built and receives
	 * every edit.
	 */
	private EventModel eventModel;
	
	/**
	 * Constructor
	 */
	protected BrowseRemoteURIWizardPage(EventModel eventModel)
	{
		super(PAGE_NAME);
		setTitle("Browse URI");
		setDescription("Configure the remote URI that will respond with the Document data source data.");
		this.eventModel = eventModel;
		
	} /* constructor */
	
	public void createControl(Composite parent)
	{
		Composite rootPanel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		rootPanel.setLayout(gridLayout);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		rootPanel.setLayoutData(gridData);
		
		Composite uriPanel = new Composite(rootPanel, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		uriPanel.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		uriPanel.setLayoutData(gridData);
		
		Label label = new Label(uriPanel, SWT.LEFT);
		label.setText("Enter the URI that refers to the location of the data:");
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		label.setLayoutData(gridData);
		
		uriText = new Text(uriPanel, SWT.SINGLE | SWT.BORDER);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		uriText.setLayoutData(gridData);
		uriText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				try
				{
					// Empty text parses to an empty URI, so the page counts as complete but the
					// test button stays disabled.
					fullURI = new URI(((Text)event.widget).getText());
					setErrorMessage(null);
					setPageComplete(true);
					testButton.setEnabled(fullURI.toString().length() > 0);
					eventModel.setHandlerText(fullURI.toString());
				}
				catch (URISyntaxException e)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Invalid URI: ");
					sb.append(e.getReason());
					sb.append(".");
					setErrorMessage(sb.toString());
					setPageComplete(false);
					testButton.setEnabled(false);
					// Invalid text clears the shared handler text, so the model never holds text
					// that failed to parse.
					eventModel.setHandlerText(null);
				}
			}
		});
		
		final Button buildButton = new Button(uriPanel, SWT.PUSH);
		buildButton.setText("...");
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		buildButton.setLayoutData(gridData);
		buildButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// fullURI may still be null here; the dialog then falls back to its own defaults.
				RemoteURIEditDialog dialog = new RemoteURIEditDialog(getShell(), BrowseRemoteURIWizardPage.this.fullURI);
				if (dialog.open() == IDialogConstants.OK_ID)
				{
					BrowseRemoteURIWizardPage.this.fullURI = dialog.getFullURI();
					// Setting the text fires the modify listener, which re-parses it and updates
					// the event model and the test button.
					BrowseRemoteURIWizardPage.this.uriText.setText(BrowseRemoteURIWizardPage.this.fullURI.toString());
				}
				
			} /* widgetSelected() */
		});
		
		Composite testPanel = new Composite(rootPanel, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		testPanel.setLayout(gridLayout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		testPanel.setLayoutData(gridData);

		testButton = new Button(testPanel, SWT.PUSH);
		testButton.setText("Test Connection");
		testButton.setEnabled(false);
		gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		testButton.setLayoutData(gridData);
		testButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Results of any earlier test are disposed first, so a new processor draws into an
				// empty panel.
				clearViewPanel();
				
				URL fullURL = null;
				IURIBrowseProcessor uriBrowseProcessor = null;
				try
				{
					fullURL = BrowseRemoteURIWizardPage.this.fullURI.toURL();
					uriBrowseProcessor = new URLBrowseProcessor(fullURL, BrowseRemoteURIWizardPage.this.viewPanel, BrowseRemoteURIWizardPage.this);
				}
				catch (Exception ex)
				{
					// retry with an http scheme prepended; the modify listener refreshes fullURI
					BrowseRemoteURIWizardPage.this.uriText.setText("http://" + BrowseRemoteURIWizardPage.this.uriText.getText());
					try
					{
						// fullURI now holds the prefixed text, because setText fired the modify
						// listener before this line.
						fullURL = BrowseRemoteURIWizardPage.this.fullURI.toURL();
						uriBrowseProcessor = new URLBrowseProcessor(fullURL, BrowseRemoteURIWizardPage.this.viewPanel, BrowseRemoteURIWizardPage.this);
					}
					catch (Exception ex2)
					{
						// Passing true keeps the test button enabled, so the user can correct the
						// URI and try again.
						updateConnectionStatus(true, "Connection cancelled: unsupported URI " + fullURI.toString());
					}
				}
				// The test runs only when one of the two attempts built a processor.
				if (uriBrowseProcessor != null)
					uriBrowseProcessor.testConnection();
				
			} /* widgetSelected() */
		});
		
		testLabel = new Label(testPanel, SWT.LEFT);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		testLabel.setLayoutData(gridData);
		
		viewPanel = new Composite(rootPanel, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Reserves 300 pixels of height for whatever the processor shows.
		gridData.heightHint = 300;
		viewPanel.setLayoutData(gridData);
		
		setControl(rootPanel);
		// Restoring saved handler text after every widget exists lets the modify listener set
		// fullURI, the page completion and the button state.
		if (eventModel.getHandlerText() != null) {
			uriText.setText(eventModel.getHandlerText());
		}
	} /* createControl */
	
	/**
	 * Gives processors and callers the panel that test results are drawn into.
	 */
	public Composite getViewPanel()
	{
		return viewPanel;
		
	} /* getViewPanel() */
	
	/**
	 * Disposes every child and lays the panel out again, leaving it empty for the next test.
	 */
	private void clearViewPanel()
	{
		Control[] controls = viewPanel.getChildren();
		for (Control control : controls)
			control.dispose();
		
		viewPanel.layout();
		
	} /* clearViewPanel() */
	
	public URI getURI()
	{
		return(fullURI);
		
	} /* getURI() */
	
	/**
	 * Listener callback: true enables the test button and false disables it while a connection is
	 * held; a null message leaves the label unchanged, so (false, null) only disables the button.
	 */
	public void updateConnectionStatus(boolean disconnected, String message)
	{
		if (disconnected != testButton.getEnabled())
			testButton.setEnabled(disconnected);
		if (message != null)
			testLabel.setText(message);
		
	} /* updateConnectionStatus() */
	
} /* BrowseRemoteURIWizardPage */
