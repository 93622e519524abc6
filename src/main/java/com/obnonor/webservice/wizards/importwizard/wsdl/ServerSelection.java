/*
 * Wizard page that asks where a WSDL file comes from: a local path, typed or picked with a file
 * dialog, or a URL with an optional username and password. Two radio buttons switch which controls
 * are enabled. Every edit, toggle or browse reruns validateForm, which sets the page's error
 * message and completeness. Each successful location check turns the path or URL into a file name
 * via WSUtils.convertToWsdlName and pushes it into the linked file-creation page. The linked page
 * and the start settings have to be supplied before createControl runs, because initForm and
 * validateForm read them there.
 */
package com.obnonor.webservice.wizards.importwizard.wsdl;

import com.obnonor.webservice.utils.WSUtils;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class ServerSelection extends WizardPage {
	private Text _localLocation = null;
	private Text _serverLocation = null;
	private Button _needUsernamePassword = null;
	private Text _username = null;
	private Text _password = null;
	private Button _localFile = null;
	private Button _remoteFile = null;
	
	/**
	 * Chooses which radio button initForm selects when the controls are built; the default true
	 * means local file.
	 */
	private boolean _bStartLocal = true;
	/**
	 * Initial text that initForm puts into the local path box or the URL box, depending on
	 * _bStartLocal.
	 */
	private String _startLocation = "";
	
	/**
	 * Target page whose file name is overwritten on every successful location check; it stays null
	 * until setWizardNewFileCreationPage is called, and both location validators dereference it.
	 */
	private WizardNewFileCreationPage _wizardNewFileCreationPage = null;
	
	public ServerSelection() {		
		super("SERVER_PAGE");
	}

	protected ServerSelection(String pageName) {
		super(pageName);
	}

	public void setWizardNewFileCreationPage(
			WizardNewFileCreationPage wizardNewFileCreationPage) {
		_wizardNewFileCreationPage = wizardNewFileCreationPage;
	}
	
	/**
	 * Reads straight from the widget, as the other getters here do, so it needs createControl to
	 * have run; before that the field is null.
	 */
	public String getServerLocation() {
		return _serverLocation.getText();
	}
	
	public String getUsername() {
		return _username.getText();
	}
	
	public String getPassword() {
		return _password.getText();
	}
	
	public String getLocalLocation() {
		return _localLocation.getText();
	}
	
	public boolean isLocalFile() {
		return _localFile.getSelection();
	}
	
	/**
	 * Only takes effect if called before createControl, because initForm reads it once there.
	 */
	public void setStartLocal(boolean bStartLocal) {
		_bStartLocal = bStartLocal;
	}
	
	public void setStartLocation(String location) {
		_startLocation = location;
	}
	
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		container.setLayout(layout);
		
		// Both radio buttons have container as their parent, which SWT treats as one radio group,
		// so selecting one clears the other.
		_localFile = new Button(container, SWT.RADIO);
		_localFile.setText("Import file from local file system");
		_localFile.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Local mode leaves only the path box enabled; the web controls are disabled but keep
			// their text.
			public void widgetSelected(SelectionEvent e) {
				_localLocation.setEnabled(true);
				_serverLocation.setEnabled(false);
				_needUsernamePassword.setEnabled(false);
				_username.setEnabled(false);
				_password.setEnabled(false);
				
				validateForm();
			}						
		  });
		
		
		// Two-column row: the path text stretches and the Browse button sits to its right.
		Composite localFileSelection = new Composite(container, SWT.NONE);
		localFileSelection.setLayout(new GridLayout(2, false));
		localFileSelection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		_localLocation = new Text(localFileSelection, SWT.BORDER);
		_localLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_localLocation.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				validateForm();
			}
		});
		
		Button browse = new Button(localFileSelection, SWT.NONE);
		browse.setText("Browse");
		browse.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell());
				String filePath = fileDialog.open();
				
				// open() returns null when the dialog is cancelled
				if(filePath != null) {
					_localLocation.setText(filePath);
				}
				// Runs on cancel too, re-checking the form with the path left as it was.
				validateForm();
			}						
		  });
		
		
		_remoteFile = new Button(container, SWT.RADIO);
		_remoteFile.setText("Import file from the Web");
		_remoteFile.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				_localLocation.setEnabled(false);
				_serverLocation.setEnabled(true);
				_needUsernamePassword.setEnabled(true);
				// The credential boxes follow the checkbox instead of being enabled outright, so
				// an unticked box keeps them disabled.
				_username.setEnabled(_needUsernamePassword.getSelection());
				_password.setEnabled(_needUsernamePassword.getSelection());
				
				validateForm();
			}						
		  });
		
		
		Composite remoteFileSelection = new Composite(container, SWT.NONE);
		remoteFileSelection.setLayout(new GridLayout());
		remoteFileSelection.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		createServerLocations(remoteFileSelection);
		
		// initForm has to follow widget creation because it sets selections and texts on every
		// control; validateForm afterwards sets the initial error message and completeness for the
		// chosen mode.
		initForm();
		validateForm();
		
		setControl(container);
	}
	
	private void createServerLocations(Composite serverLocations) {
		Label lbLocation = new Label(serverLocations, SWT.NONE);
		lbLocation.setText("Enter location");
		
		_serverLocation = new Text(serverLocations, SWT.BORDER | SWT.SMOOTH);			
		_serverLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_serverLocation.addModifyListener(new ModifyListener() {			
			public void modifyText(ModifyEvent e) {
				validateForm();
			}
		});
		
		Label separator = new Label(serverLocations, SWT.SEPARATOR | SWT.SHADOW_OUT | SWT.HORIZONTAL);
		GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
		// The 30-pixel height hint spaces the URL box away from the credential options.
		separatorData.heightHint = 30;
		separator.setLayoutData(separatorData);
		
		_needUsernamePassword = new Button(serverLocations, SWT.CHECK);
		_needUsernamePassword.setText("Server requires username and password");			
		_needUsernamePassword.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				_username.setEnabled(_needUsernamePassword.getSelection());
				_password.setEnabled(_needUsernamePassword.getSelection());					
				validateForm();
			}						
		  });		
		
		Label lbUsername = new Label(serverLocations, SWT.NONE);
		lbUsername.setText("Username");
		
		_username = new Text(serverLocations, SWT.BORDER);
		// Starts disabled; only the checkbox listener, the remote radio listener or initForm's
		// remote branch enable it, and only while the checkbox is ticked.
		_username.setEnabled(false);
		_username.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				validateForm();
			}
		});			
		_username.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label lbPassword = new Label(serverLocations, SWT.NONE);
		lbPassword.setText("Password");
		
		// SWT.PASSWORD masks the typed characters.
		_password = new Text(serverLocations, SWT.BORDER | SWT.PASSWORD);
		_password.setEnabled(false);
		_password.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				validateForm();
			}
		});
		_password.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
		
	protected void initForm() {
		// Each branch selects its radio button before setting text, so the validateForm fired by
		// the text's modify listener already sees the right mode.
		if(_bStartLocal) {
			_localFile.setSelection(true);
			_localLocation.setText(_startLocation);
			_localLocation.setEnabled(true);
			_serverLocation.setEnabled(false);
			_needUsernamePassword.setEnabled(false);
			_username.setEnabled(false);
			_password.setEnabled(false);		
		}else {
			_remoteFile.setSelection(true);
			
			_serverLocation.setText(_startLocation);
			_localLocation.setEnabled(false);
			_serverLocation.setEnabled(true);
			_needUsernamePassword.setEnabled(true);
			// The checkbox is unticked on a freshly built page, so both credential boxes start
			// disabled here as well.
			_username.setEnabled(_needUsernamePassword.getSelection());
			_password.setEnabled(_needUsernamePassword.getSelection());			
		}		
	}
	
	protected void validateForm() {
		if(_localFile.getSelection()) {
			if(validateLocalLocation())  {
				setPageComplete(true);
				setErrorMessage(null);
			}
		}
		else if( validateLocation() ) {
			if(!_needUsernamePassword.getSelection()) {
				setPageComplete(true);
				setErrorMessage(null);
			}else if(validateUsername())
			{
				setPageComplete(true);
				setErrorMessage(null);				
			}
		}
	}
	
	protected boolean validateLocalLocation() {
		// SWT's getText returns an empty string rather than null, so in effect this tests for a
		// non-empty path; whitespace-only text counts as filled.
		boolean bSuccess = _localLocation.getText() != null && _localLocation.getText().length() > 0;
		
		if(!bSuccess) {
			setErrorMessage("Please enter a file name for the WSDL.");
			setPageComplete(false);
		}else {
			// Validation has a side effect: each edit that leaves a non-empty path renames the
			// proposed workspace file and replaces any name typed on the second page.
			_wizardNewFileCreationPage.setFileName(WSUtils.convertToWsdlName(_localLocation.getText()));
		}

		return bSuccess;
	}
	
	protected boolean validateLocation() {
		boolean bSuccess = _serverLocation.getText() != null && _serverLocation.getText().length() > 0;
		
		if(!bSuccess) {
			setErrorMessage("Please enter the URL for the WSDL.");
			setPageComplete(false);
		}else {
			// Same renaming side effect as the local case, derived from the URL text.
			_wizardNewFileCreationPage.setFileName(WSUtils.convertToWsdlName(_serverLocation.getText()));
		}

		return bSuccess;
	}
	
	protected boolean validateUsername() {
		// Only the username is required; an empty password still passes.
		boolean bSuccess = _username.getText() != null && _username.getText().length() > 0;
		
		if(!bSuccess) {
			setErrorMessage("Please enter a username.");
			setPageComplete(false);
		}

		return bSuccess;
	}	
	
}
