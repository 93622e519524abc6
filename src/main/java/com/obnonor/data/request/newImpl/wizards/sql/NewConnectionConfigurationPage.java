/*
 * Wizard page that collects a database connection (ID, URL, driver class and extra properties) in
 * one of two stacked panels. One panel is editable and filled from a newly created or
 * database-derived profile; the other shows the profile named in the shared SQLWizardModel and
 * lets only the ID be changed. setVisible picks the panel each time the page is shown,
 * updateFieldsFromProfile copies profile values into that panel's widgets, and validatePage
 * decides page completion while listeners keep the model's connection ID and URL in step.
 * createConnConfInSQlXml later writes the visible panel's values into the project's SQL XML and
 * copies driver jars, so createControl must run before it.
 */
package com.obnonor.data.request.newImpl.wizards.sql;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.newImpl.utils.DatabaseUtils;
import com.obnonor.data.request.utils.DataRequestUtils;
import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.data.request.utils.PreferenceStore;
import com.obnonor.plugin.common.wizards.PropertiesTable;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.db.generic.GenericDBPlugin;
import org.eclipse.datatools.connectivity.db.generic.ui.NewConnectionProfileWizard;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewConnectionConfigurationPage extends WizardPage {

	public final static String PAGE_NAME = "connectionConfigurationPage"; //$NON-NLS-1$

	/**
	 * Widgets of the new-connection panel; the e-prefixed fields below are their counterparts on
	 * the existing-profile panel.
	 */
	private Text idText;
	private Text urlText;
	private Text driverClassText;
	private PropertiesTable propTable;
	
	/**
	 * Only eIdText is editable and has a listener, so this panel's URL reaches the model only
	 * through updateFieldsFromProfile.
	 */
	private Text eIdText;
	private Text eUrlText;
	private Text eDriverClassText;
	private PropertiesTable ePropTable;
	
	private DriverInstance newDriverInstance; // created for the new profile
	private DriverInstance existingDriverInstance; // retrieved from the existing database/profile

	/**
	 * Taken from the model in the constructor; when present, its connection profile pre-fills the
	 * new-connection panel once that panel's widgets exist.
	 */
	private Database database;
	private IProject project;
	private IConnectionProfile profile;

	private SQLWizardModel sqlWizardModel;
	/**
	 * Stack layout of parentComposite; whether its topControl is newContent or existingContent
	 * decides which widget set getConnectionProperties and createConnConfInSQlXml read.
	 */
	private StackLayout controlManager;
	private Composite newContent;
	private Composite existingContent;
	
	private Composite parentComposite;


	/**
	 * di may be null; it is replaced whenever updateFieldsFromProfile fills the new panel. profile
	 * stays null unless the model already holds a database.
	 */
	public NewConnectionConfigurationPage(DriverInstance di, SQLWizardModel sqlWizardModel) {
		super(PAGE_NAME);
		project = sqlWizardModel.getProject();
		newDriverInstance = di;
		this.sqlWizardModel = sqlWizardModel;
		database =  sqlWizardModel.getDataBase();
		if(database != null){
			profile =  DataRequestUtils.getConnectionProfile(database);
		}

		setTitle("Create Database Connection");
		setDescription("Select a driver from the drop-down or fill in required information.");
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Runs on every show, so the panel follows the model's current profile name: null means a
		// new connection, any other name loads that profile into the existing panel and validates
		// it there.
		if (visible) {
				if (sqlWizardModel.getProfileName() == null) {
					controlManager.topControl = newContent;
					// The stack layout only displays the changed topControl after the container is
					// laid out again.
					parentComposite.layout();
					validatePage(true);
				} else {
					controlManager.topControl = existingContent;
					parentComposite.layout();
					updateFieldsFromProfile(ProfileManager.getInstance().getProfileByName(sqlWizardModel.getProfileName()), false);
					validatePage(false);
				}
		}
	}

	/**
	 * Both panels are built into one stacked container; newContent is built first so its pre-fill
	 * from the database profile runs while the existing panel is still being set up.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		parentComposite = container;
		controlManager = new StackLayout();
		container.setLayout(controlManager);
		createNewConnectionControls(container);
		createExistingDatabaseControls(container);
		setControl(container);
	}

	/**
	 * @param parent
	 */
	private void createNewConnectionControls(Composite parent) {
		newContent = new Composite(parent, SWT.NONE);
		newContent.setLayout(new GridLayout());
		{
			Composite workComposite = new Composite(newContent, SWT.NONE);
			workComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			GridLayout gridlayout = new GridLayout(2, false);
			gridlayout.horizontalSpacing = 20;
			workComposite.setLayout(gridlayout);
			{
				Label lbl = new Label(workComposite, SWT.NONE);
				lbl.setText("Step1: defined a new connection profile."); //$NON-NLS-1$
				GridData data = new GridData();
				data.horizontalIndent = -5;
				lbl.setLayoutData(data);
				SWTUtil.setBold(lbl);
				Button newButton = new Button(workComposite, SWT.NONE);
				newButton.setText("New..."); //$NON-NLS-1$
				newButton.setLayoutData(new GridData());
				newButton.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
					 // Opens the generic connection profile wizard modally; on OK the last profile
					 // in ProfileManager's list is loaded into the new panel, which also records
					 // its driver instance.
					 NewConnectionProfileWizard w = new NewConnectionProfileWizard();			        
					 w.initProviderID( "org.eclipse.datatools.connectivity.db.generic.connectionProfile"); //$NON-NLS-1$ 
					 WizardDialog wd = new WizardDialog(Display.getCurrent().getActiveShell(), w);
					 wd.setBlockOnOpen(true);
					 if(wd.open() == Window.OK) {
						 IConnectionProfile[] profiles = ProfileManager.getInstance().getProfiles();
						 IConnectionProfile profile = profiles[profiles.length-1];
						 if(profile != null) {
							 updateFieldsFromProfile(profile, true);
					 	}
					}		        
				}
				});
			}
			Label step2Lbl = new Label(newContent, SWT.NONE);
			step2Lbl.setText("Step2: configure as needed");
			step2Lbl.setLayoutData(new GridData());
			SWTUtil.setBold(step2Lbl);
			Composite contentComposite = new Composite(newContent, SWT.NONE);
			contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			contentComposite.setLayout(new GridLayout(2, false));
			{
				Label lbl = new Label(contentComposite, SWT.NONE);
				lbl.setLayoutData(new GridData());
				lbl.setText("ID*:"); //$NON-NLS-1$
				SWTUtil.setBold(lbl);
				idText = new Text(contentComposite, SWT.BORDER);
				idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				idText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// The model gets the trimmed ID while validatePage checks the raw text.
						sqlWizardModel.setConnectionID(idText.getText().trim());
						validatePage(true);
					}});
			}
			{
				Label lbl = new Label(contentComposite, SWT.NONE);
				lbl.setLayoutData(new GridData());
				lbl.setText("URL*:"); //$NON-NLS-1$
				SWTUtil.setBold(lbl);
				urlText = new Text(contentComposite, SWT.BORDER);
				urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				urlText.addModifyListener(new ModifyListener() {

					public void modifyText(ModifyEvent e) {
						sqlWizardModel.setDataBaseUrl(urlText.getText());
						validatePage(true);
					}});
			}
			{
				Label lbl = new Label(contentComposite, SWT.NONE);
				lbl.setLayoutData(new GridData());
				lbl.setText("Driver*:"); //$NON-NLS-1$
				SWTUtil.setBold(lbl);
				driverClassText = new Text(contentComposite, SWT.BORDER);
				driverClassText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				driverClassText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// The driver class is not mirrored into the model; createConnConfInSQlXml
						// reads it from the widget.
						validatePage(true);
					}
				});
			}
			{
				Composite spacerComposite = new Composite(newContent, SWT.NONE);
				GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
				gd.heightHint = 20;
				spacerComposite.setLayoutData(gd);
			}
			{
				Group wizGroup = new Group(newContent, SWT.NO_RADIO_GROUP);
				wizGroup.setLayout(new GridLayout());
				wizGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
				wizGroup
						.setText(GenericDBPlugin.getDefault().getResourceString("GenericDBProfileDetailsWizardPage.optionalProps.label")); //$NON-NLS-1$
				propTable = new PropertiesTable(wizGroup, SWT.NONE);
				propTable.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
			}
		}
		
		// Runs after idText, urlText, driverClassText and propTable exist; each setText there
		// fires the listeners above, updating the model and validating the new panel.
		if(profile != null) {
			 updateFieldsFromProfile(profile, true);
		}
	}

	/**
	 * @param parent
	 */
	private void createExistingDatabaseControls(Composite parent) {
		existingContent = new Composite(parent, SWT.NONE);
		existingContent.setLayout(new GridLayout());
		{
			Label titleLbl = new Label(existingContent, SWT.NONE);
			titleLbl.setText("Configure the data if it has been changed");
			titleLbl.setLayoutData(new GridData());
			SWTUtil.setBold(titleLbl);
			Composite contentComposite = new Composite(existingContent, SWT.NONE);
			contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			contentComposite.setLayout(new GridLayout(2, false));
			{
				Label lbl1 = new Label(contentComposite, SWT.NONE);
				lbl1.setLayoutData(new GridData());
				lbl1.setText("ID*:"); //$NON-NLS-1$
				SWTUtil.setBold(lbl1);
				eIdText = new Text(contentComposite, SWT.BORDER);
				eIdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// The ID is the only value editable for an existing profile; its listener
				// validates in existing mode.
				eIdText.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						 sqlWizardModel.setConnectionID(eIdText.getText().trim());
						validatePage(false);
					}});
			}
			{
				Label lbl = new Label(contentComposite, SWT.NONE);
				lbl.setLayoutData(new GridData());
				lbl.setText("URL*:"); //$NON-NLS-1$
				SWTUtil.setBold(lbl);
				eUrlText = new Text(contentComposite, SWT.BORDER);
				eUrlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				eUrlText.setEditable(false);
			}
			{
				Label lbl = new Label(contentComposite, SWT.NONE);
				lbl.setLayoutData(new GridData());
				lbl.setText("Driver*:"); //$NON-NLS-1$
				SWTUtil.setBold(lbl);
				eDriverClassText = new Text(contentComposite, SWT.BORDER);
				eDriverClassText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				eDriverClassText.setEditable(false);
			}
			{
				Composite workComposite = new Composite(existingContent, SWT.NONE);
				GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
				gd.heightHint = 20;
				workComposite.setLayoutData(gd);
			}
			{
				Group wizGroup = new Group(existingContent, SWT.NO_RADIO_GROUP);
				wizGroup.setLayout(new GridLayout());
				wizGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
				wizGroup.setText(GenericDBPlugin.getDefault().getResourceString("GenericDBProfileDetailsWizardPage.optionalProps.label")); //$NON-NLS-1$
				ePropTable = new PropertiesTable(wizGroup, SWT.NONE);
				ePropTable.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
			}
		}
	}

	/**
	 * newlyCreated picks what gets filled: true targets the new panel and newDriverInstance, false
	 * the existing panel and existingDriverInstance.
	 */
	private void updateFieldsFromProfile(IConnectionProfile profile, boolean newlyCreated) {
		Text idTextText ;
		Text urlTextText;
		Text driverClassTextText ;
		PropertiesTable table;

		if (newlyCreated) {
			idTextText = idText;
			urlTextText = urlText;
			driverClassTextText = driverClassText;
			table = propTable;
			newDriverInstance = DataRequestUtils.getDriverInstance(profile);
		} else {
			idTextText = eIdText;
			urlTextText = eUrlText;
			driverClassTextText = eDriverClassText;
			table = ePropTable;
			existingDriverInstance = DataRequestUtils.getDriverInstance(profile);
		}

		String id = DatabaseUtils.getIDFromConnectionProfile(project, profile);
		idTextText.setText(id);
		sqlWizardModel.setConnectionID(id);

		Properties props = profile.getBaseProperties();
		urlTextText.setText(props.getProperty("org.eclipse.datatools.connectivity.db.URL")); //$NON-NLS-1$
		// eUrlText has no listener, so the model URL is set here directly; for the new panel this
		// repeats what urlText's listener already did.
		sqlWizardModel.setDataBaseUrl(urlTextText.getText());
		driverClassTextText.setText(props.getProperty("org.eclipse.datatools.connectivity.db.driverClass")); //$NON-NLS-1$

		// Clearing first keeps repeated loads, such as every setVisible of the existing panel,
		// from piling up duplicate user or password rows.
		table.getTable().removeAll();
		String userName = props.getProperty("org.eclipse.datatools.connectivity.db.username"); //$NON-NLS-1$
		// Blank or whitespace-only values are skipped, so a profile whose username is "  " adds no
		// user row.
		if (userName != null && userName.trim().length() > 0) {
			table.addProperty("user", userName);
		}
		String password = props.getProperty("org.eclipse.datatools.connectivity.db.password"); //$NON-NLS-1$
		if (password != null && password.trim().length() > 0) {
			table.addProperty("password", password);
		} else {
			// The existing panel gets an empty password row even when the profile stores no
			// password; the new panel then has none.
			if (!newlyCreated)
				table.addProperty("password", "");
		}
	}

	/**
	 * Reads the visible panel's table with column 0 as name and column 1 as value; a repeated name
	 * keeps the later row's value, and an empty table gives empty Properties.
	 */
	public Properties getConnectionProperties() {
		Properties result = new Properties();
		
		PropertiesTable table = null;
		
		if(controlManager.topControl.equals(newContent)) {
			table = this.propTable;
		}else {
			table = this.ePropTable;
		}
		
		TableItem[] items = table.getTable().getItems();
		for (TableItem item : items) {
			result.setProperty(item.getText(), item.getText(1));
		}
		
		return result;
	}
	
	/**
	 * Appends one connectionDefinition for the visible panel to the project's SQL XML and copies
	 * its driver jars; with no project, or when the file lookup returns null, nothing is written.
	 * IDs are not checked for duplicates here; validatePage and
	 * NewSQLStatementWizard.performFinish do that beforehand.
	 */
	public boolean createConnConfInSQlXml() {
		if(project == null) {
			return false;
		}
		
		String id = null;
		String url = null;
		String driver = null;
		PropertiesTable table = null;
		DriverInstance driverInstance = null;
		
		// Values come from the widgets, trimmed, rather than from the model; the driver instance
		// is the one recorded by the last updateFieldsFromProfile for that panel.
		if(controlManager.topControl.equals(newContent)) {
			id = this.idText.getText().trim();
			url = this.urlText.getText().trim();
			driver = this.driverClassText.getText().trim();
			table = this.propTable;
			driverInstance = this.newDriverInstance;
		}else {
			id = this.eIdText.getText().trim();
			url = this.eUrlText.getText().trim();
			driver = this.eDriverClassText.getText().trim();
			table = this.ePropTable;
			driverInstance = this.existingDriverInstance;
		}
		IFile obnonorSqlXml = FileUtil.getObnonorSqlXml(project);
		try {
			if(obnonorSqlXml != null ) {
				Document obnonorSqlXmlDoc = XmlParser.read(obnonorSqlXml.getContents());
				// A file that parses to null is replaced by the preference template document,
				// which is then saved back with the new connection.
				if (obnonorSqlXmlDoc == null) {
					obnonorSqlXmlDoc = XmlParser.parseString(PreferenceStore.getObnonorSqlXmlTemplate()); //$NON-NLS-1$
				}
				Element connectionDefinitions = null;
				Element sqlServiceConfiguration = null;
				
				NodeList nodes = obnonorSqlXmlDoc.getElementsByTagName("connectionDefinitions"); //$NON-NLS-1$ 
				// The first connectionDefinitions element is reused; otherwise one is created in
				// the sql namespace under the first sqlServiceConfiguration, which is itself
				// created under the document root if absent.
				if (nodes != null && nodes.getLength() > 0) {// connectionDefinitions element exists
					connectionDefinitions = (Element) nodes.item(0);
				} else {
					connectionDefinitions = obnonorSqlXmlDoc.createElementNS("http://obnonor.com/service/data/sql", "connectionDefinitions"); //$NON-NLS-1$ 
					
					NodeList conNodes = obnonorSqlXmlDoc.getElementsByTagName("sqlServiceConfiguration"); //$NON-NLS-1$
					if (conNodes != null && conNodes.getLength() > 0) {
						sqlServiceConfiguration = (Element) conNodes.item(0);
					} else {
						sqlServiceConfiguration = obnonorSqlXmlDoc.createElementNS("http://obnonor.com/service/data/sql", "sqlServiceConfiguration");//$NON-NLS-1$//$NON-NLS-2$
						obnonorSqlXmlDoc.getDocumentElement().appendChild(sqlServiceConfiguration);
					}
					sqlServiceConfiguration.appendChild(connectionDefinitions);
				}
				
				Element connection = obnonorSqlXmlDoc.createElementNS("http://obnonor.com/service/data/sql", "connectionDefinition"); //$NON-NLS-1$
				connection.setAttribute("id", id); //$NON-NLS-1$
				connection.setAttribute("url", url); //$NON-NLS-1$
				connection.setAttribute("driver", driver); //$NON-NLS-1$ 
				TableItem[] items = table.getTable().getItems();
				// A properties child is only written when the table has rows; each row becomes a
				// property element with a name attribute and the value as text.
				if (items.length > 0) {
					Element props = obnonorSqlXmlDoc.createElementNS("http://obnonor.com/service/data/sql", "properties");//$NON-NLS-1$//$NON-NLS-2$
					connection.appendChild(props);
					for (TableItem item : items) {
						Element prop = obnonorSqlXmlDoc.createElementNS("http://obnonor.com/service/data/sql","property"); //$NON-NLS-1$ 
						prop.setAttribute("name", item.getText()); //$NON-NLS-1$
						prop.appendChild(obnonorSqlXmlDoc.createTextNode(item.getText(1)));
						props.appendChild(prop);
					}
				}
				connectionDefinitions.appendChild(connection);
				
				// The document is saved before any jar is copied, so a later copy failure leaves
				// the connection entry in the file.
				XmlParser.save(obnonorSqlXml, obnonorSqlXmlDoc, null);
				if (driverInstance != null) {
					for(String jarPath: driverInstance.getJarListAsArray()) {
						// The jar name is the text after the last platform separator, e.g.
						// /opt/drivers/db.jar gives db.jar where the separator is /; the target is
						// lib under the project's WEB-INF directory.
						String jarName = jarPath.substring(jarPath.lastIndexOf(File.separator) + 1);
						String lib = project.getFolder(ObnonorProjectSettings.getInstance(project).getWebInfDirectory() 
									+ File.separator + "lib" + File.separator + jarName).getLocation().toOSString();
						//copy the driver file to lib directory
						if(new File(lib).exists() == false) {
							com.obnonor.common.utils.FileUtil.copy(jarPath, lib); 
							// Only jars not already in lib are copied, and the refresh lets the
							// workspace see each copied file.
							project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure from reading to copying is printed and ends the method, possibly after
			// the XML was already saved.
			e.printStackTrace();
		}

		return false;
	}


	/**
	 * Checks run in a fixed order and stop at the first failure, which sets its message and marks
	 * the page incomplete: blank ID, ID rejected by IDGenerator, ID already used in the project,
	 * blank URL, blank driver. Example: ID "conn1" with an empty URL reports the URL message. The
	 * error is cleared only when every check passes.
	 */
	private void validatePage(boolean isNewConnection) {
		Text idTextToCheck = null;
		Text urlTextToCheck = null;
		Text driverClasseTextToCheck = null;

		if (isNewConnection) {
			idTextToCheck = idText;
			urlTextToCheck = urlText;
			driverClasseTextToCheck = driverClassText;
		} else {
			idTextToCheck = eIdText;
			urlTextToCheck = eUrlText;
			driverClasseTextToCheck = eDriverClassText;
		}

		if (idTextToCheck.getText().trim().length() == 0) {
			setErrorMessage("Please specify valid ID."); //$NON-NLS-1$
			setPageComplete(false);
			return;
		}
		
		// The untrimmed text is passed, so leading or trailing spaces reach this check.
		if(!IDGenerator.isValidStringValue(idTextToCheck.getText())) {
			setErrorMessage("ID '" + idTextToCheck.getText() + "'" + "  is not a valid string, contains invalid white space.");
			setPageComplete(false);
			return;
		}
		if (DatabaseUtils.isValidConnectionID(idTextToCheck.getText(), project) == false) {
			setErrorMessage("ID '" + idTextToCheck.getText() + "' is already defined, please specify different ID.");
			setPageComplete(false);
			return;
		}

		if (urlTextToCheck.getText().trim().length() == 0) {
			setErrorMessage("Please specify valid database url."); //$NON-NLS-1$
			setPageComplete(false);
			return;
		}
			
		if (driverClasseTextToCheck.getText().trim().length() == 0) {
			setErrorMessage("Please specify valid driver for the database."); //$NON-NLS-1$
			setPageComplete(false);
			return;
		}
			
		setPageComplete(true);
		setErrorMessage(null);
		return;
	}
}
