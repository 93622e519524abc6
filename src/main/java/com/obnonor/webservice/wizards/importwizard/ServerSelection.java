/*
 * Wizard page that collects a server location, optional credentials and, when built with a name
 * field, a service name. createControl builds the widgets; every edit and the credentials check
 * box call validateForm, which runs the field checks and marks the page complete only when all
 * required ones pass. The location may be set before the controls exist: setServerLocation keeps
 * the string and createServerLocations copies it into the text box. Other pages read the values
 * through the getters, which need createControl to have run.
 */
package com.obnonor.webservice.wizards.importwizard;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ServerSelection extends WizardPage{
	private Text _serverLocation = null;
	private Button _needUsernamePassword = null;
	private Text _username = null;
	private Text _password = null;
	private Text _name = null;

	private String _serverLocationString = null;
	/**
	 * Set only by the public constructor; when true, createControl adds the name field and
	 * validateForm requires it.
	 */
	private boolean _bNameField = false; 
	
	public ServerSelection(boolean bNameField) {
		super("SERVER_PAGE");
		this._bNameField = bNameField;
	}

	/**
	 * This constructor leaves _bNameField false, so the page has no name field.
	 */
	protected ServerSelection(String pageName) {
		super(pageName);
	}
	
	public String getServerLocation(){
		return _serverLocation.getText();
	}
	
	public void setServerLocation(String location){
		_serverLocationString = location;
		// Before createControl the text box does not exist yet, so only the string is kept.
		if( _serverLocation != null ){
			_serverLocation.setText(_serverLocationString);
		}
	}
	
	public String getUsername(){
		return _username.getText();
	}
	
	public String getPassword(){
		return _password.getText();
	}
	
	public String getName(){
		return _name.getText();
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		container.setLayout(layout);

		if( this._bNameField ){
			Label label = new Label(container, SWT.NONE);
			label.setText("Service name");
	
			_name = new Text(container, SWT.BORDER);
			_name.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e){
					validateForm();
				}
			});
	
			_name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
			Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);data.heightHint = 30;
			separator.setLayoutData(data);
		}
		
		// The location widgets are created after the optional name row, so they appear below it in
		// the single-column grid.
		createServerLocations(container);
		
		validateForm();
		setControl(container);
	}

	private void createServerLocations(Composite container) {
		Label label = new Label(container, SWT.NONE);
		label.setText("Enter location");

		_serverLocation = new Text(container, SWT.BORDER | SWT.FULL_SELECTION);
		_serverLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The stored location is copied in before the modify listener is attached, so validateForm
		// does not run while the check box is still unbuilt.
		_serverLocation.setText(_serverLocationString);
		_serverLocation.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				validateForm();
			}
		});

		Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);data.heightHint = 30;
		separator.setLayoutData(data);
		
		_needUsernamePassword = new Button(container, SWT.CHECK);
		_needUsernamePassword.setText("Server requires username and password");
		_needUsernamePassword.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				// Both credential fields follow the check box: enabled when ticked, disabled
				// otherwise; they start disabled.
				_username.setEnabled(_needUsernamePassword.getSelection());
				_password.setEnabled(_needUsernamePassword.getSelection());
				validateForm();
			}
		});
		
		label = new Label(container, SWT.NONE);
		label.setText("Username");

		_username = new Text(container, SWT.BORDER);
		_username.setEnabled(false);
		_username.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				validateForm();
			}
		});

		_username.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(container, SWT.NONE);
		label.setText("Password");

		_password = new Text(container, SWT.BORDER | SWT.PASSWORD);
		_password.setEnabled(false);
		_password.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				validateForm();
			}
		});
		
		_password.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	protected void validateForm(){
		if( _bNameField ){
			// The && short-circuits, so when the name is empty the location is not checked and
			// only the name message shows. Each failing check has already set its own message and
			// marked the page incomplete.
			if( !(validateName() && validateLocation()) ){
				return;
			}
		}
		else{
			if( !(validateLocation()) ){
				return;
			}
		}
		
		// Credentials are required only when the box is ticked, and then the username must be
		// non-empty.
		if( _needUsernamePassword.getSelection() ){
			if( !(validateUsername()) ){
				return;
			}
		}
		
		// Reached only when every applicable check passed, so any earlier error message is
		// cleared.
		setPageComplete(true);
		setErrorMessage(null);
	}
	
	protected boolean validateName(){
		boolean isValid = ( !"".equals(_name.getText()) && _name.getText() != null );

		if( !isValid ){
			setErrorMessage("Please enter a name for the REST Service.");
			setPageComplete(false);
		}
		
		return isValid;
	}
	
	protected boolean validateLocation(){
		boolean isValid = (!"".equals(_serverLocation.getText()) && _serverLocation.getText() != null);
		
		if( !isValid ){
			setErrorMessage("Please enter the location of the Service Repository.");
			setPageComplete(false);
		}
		
		return isValid;
	}
	
	protected boolean validateUsername(){
		boolean isValid = (!"".equals(_username.getText()) && _username.getText() != null);

		if( !isValid ){
			setErrorMessage("Please enter a username.");
			setPageComplete(false);
		}
		
		return isValid;
	}
}
