/*
 * Builds a wizard page that collects the attributes and child parts of one SQL statement element
 * of a given schema type, then turns the widget contents into a DOM element. The attribute
 * controls come from the XSD attribute uses of that type and the child groups come from the
 * elements of its first xsd:sequence, so the schema decides which widgets exist. The connection
 * combo decides which database the table tree shows, picking a table fills the column checklist,
 * and every edit reruns validatePage to gate page completion. createControl must run before
 * validatePage, setConnectionID or createStatementElement, because those read the widgets it
 * creates.
 */
package com.obnonor.data.request.sql.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.newImpl.utils.DatabaseUtils;
import com.obnonor.data.request.newImpl.utils.RequestUtils;
import com.obnonor.data.request.newImpl.wizards.composite.CheckboxTableComposite;
import com.obnonor.data.request.sql.wizards.connection.EmbeddedNewConnectionIDWizard;
import com.obnonor.data.request.sql.wizards.statementHandler.NewStatementHandlerWizard;
import com.obnonor.data.request.utils.DataRequestUtils;
import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.designer.utils.DesignerIDEHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.connectivity.sqm.core.ui.services.IDataToolsUIServiceManager;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.core.DatabaseIdentifier;
import org.eclipse.datatools.sqltools.core.profile.ProfileUtil;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.xsd.XSDAttributeUse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The new sql statement request Wizard page.
 */
public class SQLStatementInitPage extends WizardPage {

	private SchemaParser schemaParser;
	/**
	 * The complex-type name the page edits; it selects the attribute and child widgets and is also
	 * used as the tag name of the element that createStatementElement writes.
	 */
	private String type = null;
	/**
	 * Maps each attribute name to the widget created for it, filled in schema order by
	 * createAttributeSettingControls.
	 */
	private Map<String, Control> attNameToControl = new HashMap<String, Control>();
	private IProject project;
	private Text idText;
	/**
	 * Starts as the generated ID and is kept equal to the id field's text by its modify listener.
	 */
	private String requestID;
	private Combo connectionIDCombo;
	private Combo statementHandlerIDCombo;
	private Text tableText;
	private TreeViewer databaseTablesTreeViewer;
	protected CheckboxTableViewer columnsCheckboxTableViewer;
	private Text whereText;
	private Text statementText;
	/**
	 * The database whose tables the tree shows while the selected connection equals
	 * presetConnectionID; it may be null when the database constructor receives null.
	 */
	private Database database;
	/**
	 * Comes from the constructor, or is set in createControlForAttribute when a matching or newly
	 * written connection definition is found; updateTables compares the combo text with it to
	 * decide whether this.database can be reused.
	 */
	private String presetConnectionID;
	/**
	 * Together with defaultColumn, decides what createControl preselects in the tree and the
	 * column list.
	 */
	private Table defaultTable = null;
	private Column defaultColumn = null;
	private CheckboxTableComposite checkboxTableComposite;

	/**
	 * Derives the table and database from the column, so the column must belong to a table whose
	 * schema has a database.
	 */
	protected SQLStatementInitPage(IProject project, String type, Column column, String connectionId) {
		super("SQLStatementInitPage");
		this.defaultColumn = column;
		this.defaultTable = defaultColumn.getTable();
		this.database = defaultTable.getSchema().getDatabase();
		setData(project, type, connectionId);
	}
	
	/**
	 * Leaves both defaults null, so createControl only expands the tree to its first level.
	 */
	protected SQLStatementInitPage(IProject project, String type, Database database, String connectionId) {
		super("SQLStatementInitPage");
		this.database = database;
		this.defaultTable = null;
		this.defaultColumn = null;
		setData(project, type, connectionId);
	}

	protected SQLStatementInitPage(IProject project, String type, Table table, String connectionId  ) {
		super("SQLStatementInitPage");
		this.database = table.getSchema().getDatabase();
		this.defaultTable = table;
		this.defaultColumn = null;
		setData(project, type, connectionId);
	}

	/**
	 * Looks up the schema parser for the SQL namespace in the project's schema repository; this
	 * has to happen during construction because createControl reads schemaParser and type to build
	 * its widgets.
	 */
	private void setData(IProject project, String type, String connectionId) {
		this.type = type;
		schemaParser = SchemaManager.getSchemaRepository(project).getSchemaParser("http://obnonor.com/service/data/sql");
		this.project = project;
		this.presetConnectionID = connectionId;
		setTitle("Create "+this.type+" Statement");
		setDescription("Specify attributes and child components for "+this.type+".");
	}

	/**
	 * Builds the attribute controls first so that idText and connectionIDCombo exist before any
	 * listener on the child widgets can call validatePage.
	 */
	public void createControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout());
		createAttributeSettingControls(root);
		createChildrenSettingControls(root);
		
		setControl(root);
		validatePage();
		
		// The preselection runs after setControl and the first validation, so the tree already
		// holds the database input when the table is selected.
		if(databaseTablesTreeViewer != null && database != null){
			if(defaultColumn != null){
				// Level 2 shows the schemas and their tables, because the content provider
				// flattens catalogs into the list of schemas.
				databaseTablesTreeViewer.expandToLevel(database, 2);
				databaseTablesTreeViewer.setSelection(new StructuredSelection(defaultTable));
				// Setting the viewer selection in code raises no SWT selection event, so the event
				// is fired by hand to reach the tree listener that calls updateColumns.
				databaseTablesTreeViewer.getTree().notifyListeners(SWT.Selection, new Event());
				if(columnsCheckboxTableViewer != null){
					// updateColumns checks every column, so they are unchecked again and only the
					// default column stays checked; the viewer elements are column-name strings,
					// so the name is the key.
					columnsCheckboxTableViewer.setAllChecked(false);
					columnsCheckboxTableViewer.setChecked(defaultColumn.getName(), true);
				}
			}else if(defaultTable != null){
				databaseTablesTreeViewer.expandToLevel(database, 2);
				databaseTablesTreeViewer.setSelection(new StructuredSelection(defaultTable));
				databaseTablesTreeViewer.getTree().notifyListeners(SWT.Selection, new Event());
			}else{
				databaseTablesTreeViewer.expandToLevel(database, 1);
			}
		}
	}

	/**
	 * The three-column grid holds a label, the control, and either a New... button or an id field
	 * that spans two cells; required attributes get a "*" before the colon.
	 */
	private void createAttributeSettingControls(Composite root) {
		Group attPropGroup = new Group(root, SWT.NONE);
		attPropGroup.setText("Attribute Settings:");
		attPropGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		attPropGroup.setLayout(new GridLayout(3, false));
		Collection<XSDAttributeUse> attUseList =  RequestUtils.getXSDAttributeUsesFrom(schemaParser, type);
		for (XSDAttributeUse attrUse : attUseList) {
			String attName = attrUse.getAttributeDeclaration().getName();
			Label label = new Label(attPropGroup, SWT.NONE);
			if(attrUse.isRequired()){
				label.setText(StringUtil.capitalizeFirstChar(attName)+"*:");
			}else{
				label.setText(StringUtil.capitalizeFirstChar(attName)+":");
			}
			Control control =   createControlForAttribute(attPropGroup, attrUse);
			attNameToControl.put(attName, control);
		}
	}

	/**
	 * getElementsByTagName matches the literal qualified name, so a schema that uses another
	 * prefix than "xsd" yields no sequence and no child groups; it also matches nested
	 * descendants, so every xsd:element under the first sequence gets a group.
	 */
	private void createChildrenSettingControls(Composite root) {
		Element complexTypeElement = schemaParser.getComplexType(type).getElement();
		NodeList sequences = complexTypeElement.getElementsByTagName("xsd:sequence");
		if(sequences == null || sequences.getLength() <= 0){
			return;
		}
		Element sequenceElement = (Element)sequences.item(0);
		
		NodeList childElementNodeList  = sequenceElement.getElementsByTagName("xsd:element");
		for (int i = 0; i < childElementNodeList.getLength(); i++) {
			Node node =  childElementNodeList.item(i);
			// Each child gets its own titled group, but only the names table, columns, where and
			// statement get widgets inside it; any other name leaves an empty group.
			if(node instanceof Element){
				String nodeName = ((Element)node).getAttribute("name");
				Group subElementGroup = new Group(root, SWT.NONE);
				subElementGroup.setText(StringUtil.capitalizeFirstChar(nodeName));
				subElementGroup.setLayout(new GridLayout(2, false));
				subElementGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				if(nodeName.equals("table")){
					subElementGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
					tableText = new Text(subElementGroup, SWT.BORDER);
					tableText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2,1));
					// The add and remove buttons of the column list appear only while a table name
					// is typed into an editable field, which is the case when no tree is
					// available; emptying the field hides them again.
					tableText.addModifyListener(new ModifyListener(){
						public void modifyText(ModifyEvent e) {
							if(tableText.getText().trim().length()>0){
								if(tableText.getEditable()){
									// The columns group may come later in the sequence than the
									// table group, so the composite can still be null when this
									// listener first fires.
									if(checkboxTableComposite != null){
										checkboxTableComposite.setShowAddRemoveButton(true);
										checkboxTableComposite.updatePropertyButtons();
									}
								}
							}else{
								if(checkboxTableComposite != null){
									checkboxTableComposite.setShowAddRemoveButton(false);
									checkboxTableComposite.updatePropertyButtons();
								}
							}
							validatePage();
						}});
					databaseTablesTreeViewer = new TreeViewer(subElementGroup, SWT.BORDER);
					GridData gd4Tree = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
					gd4Tree.heightHint = 40;
					Tree tree = databaseTablesTreeViewer.getTree();
					tree.setLayoutData(gd4Tree);
					databaseTablesTreeViewer.setContentProvider(new DatabaseTreeContentProvider());
					// Labels only schemas and tables, the only kinds of node the content provider
					// returns below the database.
					databaseTablesTreeViewer.setLabelProvider(new LabelProvider(){
						/*
						 * (non-Javadoc)
						 * 
						 * @see
						 * org.eclipse.jface.viewers.LabelProvider#getImage(java
						 * .lang.Object)
						 */
						@Override
						public Image getImage(Object element) {
							return IDataToolsUIServiceManager.INSTANCE.getLabelService(element).getIcon();
						}

						/*
						 * (non-Javadoc)
						 * 
						 * @see
						 * org.eclipse.jface.viewers.LabelProvider#getText(java
						 * .lang.Object)
						 */
						@Override
						public String getText(Object element) {
							if (element == null)
								return null;
							if (element instanceof Schema) {
								return ((Schema) element).getName();
							}
							if(element instanceof Table){
								return ((Table) element).getName();
							}
							return null;
						}
					});
					databaseTablesTreeViewer.setInput(database);
					// When the tree has items the table must be picked from it, so the text field
					// becomes read-only; otherwise the tree is hidden and its group is given a
					// fixed height so the user can type a table name.
					if(database != null && tree.getItemCount() > 0){
						tableText.setEditable(false);
					}else{
						tree.setVisible(false);
						GridData gd = new GridData(GridData.FILL_HORIZONTAL);
						gd.heightHint = 40;
						tree.getParent().setLayoutData(gd);
					}
					
					// Choosing a schema instead of a table reaches updateColumns with a non-table,
					// which clears the table name, and validatePage then reports a missing table.
					tree.addSelectionListener(new SelectionAdapter(){
						public void widgetSelected(SelectionEvent e) {
							IStructuredSelection selection = (IStructuredSelection)databaseTablesTreeViewer.getSelection();
							if(selection != null && selection.size()>0){
								Object firstSelection = ((StructuredSelection)selection).getFirstElement();
								updateColumns(firstSelection);
							}
							validatePage();
						}});
				}else if(nodeName.equals("columns")){
					// Insert and update statements get a second Value column, which
					// createStatementElement writes as each column's text content.
					if(type.equals("sqlInsert") || type.equals("sqlUpdate")){
						checkboxTableComposite = new CheckboxTableComposite(subElementGroup, SWT.NONE, new String[] {"Name", "Value"});
					}else{
						checkboxTableComposite= new CheckboxTableComposite(subElementGroup, SWT.NONE, new String[] {"Name"});
					}
					columnsCheckboxTableViewer  = checkboxTableComposite.getCheckboxTableViewer();
					GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
					gd.minimumHeight = 80;
					checkboxTableComposite.setLayoutData(gd);
					columnsCheckboxTableViewer.setContentProvider(new ArrayContentProvider());
					subElementGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
				}else if(nodeName.equals("where")){
					whereText = new Text(subElementGroup,SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
					GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
					gd.minimumHeight = 60;
					whereText.setLayoutData(gd);
				}else if(nodeName.equals("statement")){
					subElementGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
					statementText = new Text(subElementGroup, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
					statementText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
				}
			}
		}
	}

	/**
	 * The id attribute gets a text field prefilled with an ID generated for the statement type;
	 * every other attribute gets a read-only combo and a New... button, and only connectionId and
	 * statementHandlerId give them content and behaviour.
	 */
	private Control createControlForAttribute(Composite attPropGroup, XSDAttributeUse attrUse) {
		Control control = null;
		String atrName = attrUse.getAttributeDeclaration().getName();
		
		if(atrName.equals("id")){
			idText = new Text(attPropGroup, SWT.BORDER);
			requestID = DatabaseUtils.getSQLIDFromType(project, DesignerIDEHelper.getActiveDesigner(),type);
			idText.setText(requestID);
			idText.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					requestID = idText.getText();
					validatePage();
				}});
			idText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2,1));
			control = idText;
			return control;
		}
		
		Combo combo = new Combo(attPropGroup, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Button newButton = new Button(attPropGroup, SWT.PUSH);
		newButton.setText("New...");
		if(atrName.equals("connectionId")){
			connectionIDCombo = combo;
			// With no preset connection, first an existing connection definition for the database
			// is looked up; if one is found the combo is fixed to it and New... is disabled.
			if(presetConnectionID == null){
				String connectID = DataRequestUtils.getConnectionIDForDatabase(project, this.database);
				if(connectID != null){
					presetConnectionID = connectID;
					connectionIDCombo.removeAll();
					connectionIDCombo.add(connectID,0);
					connectionIDCombo.select(0);
					newButton.setEnabled(false);
				}else{
					// Otherwise, when a database is known, a new connection definition is written
					// into the project's SQL XML file from the database's connection profile.
					if(database != null){
						String databaseName  = database.getName();
						IFile sqlFile = FileUtil.getObnonorSqlXml(project);
						try {
							if(sqlFile != null){
								Document doc = XmlParser.read(sqlFile.getContents());
								if(doc != null){
									// The ID is built from the database name plus "Connection"
									// (for a database named SAMPLE the base is "SAMPLEConnection")
									// and passed to IDGenerator together with the document.
									String id = IDGenerator.getID(databaseName+"Connection", doc);
									NodeList connectionDefinitionsList = doc.getElementsByTagName("connectionDefinitions");
									// Nothing is written unless the document already has a
									// connectionDefinitions element and the database has a
									// connection profile.
									if(connectionDefinitionsList != null && connectionDefinitionsList.getLength()>0){
										Element connDefsElement = (Element)connectionDefinitionsList.item(0);
										IConnectionProfile profile = DataRequestUtils.getConnectionProfile(database);
										if(profile != null){
											Properties base =profile.getBaseProperties();
											Element connDefElement = doc.createElementNS("http://obnonor.com/service/data/sql", "connectionDefinition");
											connDefElement.setAttribute("id", id);
											connDefElement.setAttribute("url", base.getProperty("org.eclipse.datatools.connectivity.db.URL"));
											connDefElement.setAttribute("driver", base.getProperty("org.eclipse.datatools.connectivity.db.driverClass"));
											
											// The profile's user name and password properties are
											// stored under the names in jndiNames at the same
											// index; a missing value becomes an empty string and
											// each value is trimmed.
											String[] names = new String[]{"org.eclipse.datatools.connectivity.db.username","org.eclipse.datatools.connectivity.db.password"};
											String[] jndiNames = new String[]{"user","password"};
											
											Element propsElement = doc.createElementNS("http://obnonor.com/service/data/sql", "properties");
											for(int i=0;i<names.length;i++){
												Element propElement = doc.createElementNS("http://obnonor.com/service/data/sql", "property");
												String value = base.getProperty(names[i]);
												if(value == null ){
													value ="";
												}
												propElement.setAttribute("name",jndiNames[i]);
												propElement.setTextContent(value.trim());
												propsElement.appendChild(propElement);
											}
											connDefElement.appendChild(propsElement);
											
											connDefsElement.appendChild(connDefElement);
											// The file is saved before the combo changes, so the
											// updateConnectionIDCombo call below finds the new ID
											// among the definitions.
											XmlParser.save(sqlFile, doc, null);
											newButton.setEnabled(false);
											presetConnectionID = id;
											connectionIDCombo.removeAll();
											connectionIDCombo.add(id,0);
											connectionIDCombo.select(0);
											
											//sync jar file
											DriverInstance driverInstance = DataRequestUtils.getDriverInstance(profile);
											String[] jars = driverInstance.getJarListAsArray();
											
											// Each driver jar is copied by its file name, the part
											// after the last separator, into the lib folder under
											// the project's WEB-INF directory; jars already
											// present are skipped, and the workspace is refreshed
											// after each copy so the new file becomes visible.
											for(String jarFile:jars){
												String jarName = jarFile.substring(jarFile.lastIndexOf(File.separator)+1);
												String targetFile = ObnonorProjectSettings.getInstance(project).getWebInfDirectory()+File.separator+"lib"+File.separator+jarName;
												String targetFileLocation = project.getFolder(targetFile).getLocation().toOSString();
												File lib = new File(targetFileLocation);
												if(!lib.exists()){
													try {
														com.obnonor.common.utils.FileUtil.copy(jarFile, targetFileLocation);
													} catch (IOException e) {
													}
													project.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
												}
											}
											
										}
									}
								}
							}
						} catch (CoreException e) {
						}
					}
				}
			}
			// Refills the combo from the project's definitions in every case and keeps the preset
			// ID selected, adding it when it is not among them.
			updateConnectionIDCombo(connectionIDCombo,presetConnectionID);
			// A different connection can point to a different database, so the tree is reloaded
			// before validating.
			connectionIDCombo.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					updateTables();
					validatePage();
				}
			});
			newButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// The driver comes from the page's database and falls back to the enclosing
					// NewSQLConfigruationWizard when there is none.
					DriverInstance driver = null;
					if(database != null ){
						driver = DatabaseUtils.getDriverInstance(database);
					}
					if(driver == null && getWizard() instanceof NewSQLConfigruationWizard){
						driver = ((NewSQLConfigruationWizard)getWizard()).getDriverInstance();
					}
					EmbeddedNewConnectionIDWizard wizard = new EmbeddedNewConnectionIDWizard(project ,driver, database);
					WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(),wizard);
					int result = dialog.open();
					if(result == Window.OK){
						String newConnectionID = wizard.getNewConnectionID();
						// The preset is passed again so it stays in the list; if the new ID is
						// missing, indexOf gives -1 and SWT ignores that selection.
						updateConnectionIDCombo(connectionIDCombo,presetConnectionID);
						int index = connectionIDCombo.indexOf(newConnectionID);
						connectionIDCombo.select(index);
						updateTables();
					}
					validatePage();
				}});
		}else if(atrName.equals("statementHandlerId")){
			// Statement handlers have no preselection; the attribute is written only when a value
			// is chosen.
			statementHandlerIDCombo = combo;
			statementHandlerIDCombo.removeAll();
			statementHandlerIDCombo.setItems(DatabaseUtils.getDataServiceIDsFromTag(project, "statementHandlerDefinition"));
			newButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					NewStatementHandlerWizard wizard = new NewStatementHandlerWizard(project);
					wizard.setOpenFileInEditor(false); // the class is not opened over the UI file this wizard works in
					WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(),wizard);
					int result = dialog.open();
					if(result == Window.OK){
						String newStatementHandlerID = wizard.getStatementHandlerID();
						statementHandlerIDCombo.removeAll();
						statementHandlerIDCombo.setItems(DatabaseUtils.getDataServiceIDsFromTag(project, "statementHandlerDefinition"));
						int index = statementHandlerIDCombo.indexOf(newStatementHandlerID);
						statementHandlerIDCombo.select(index);
					}
					validatePage();
				}});
		}
		
		control = combo;
		return control;
	}

	/**
	 * The items are the connectionDefinition IDs from the project, followed by the preset if it is
	 * missing; with definitions a and b and preset c the items become a, b, c and index 2 is
	 * selected.
	 */
	private void updateConnectionIDCombo(Combo connectionIDCombo, String presetConnectID) {
		connectionIDCombo.removeAll();
		connectionIDCombo.setItems(DatabaseUtils.getDataServiceIDsFromTag(project, "connectionDefinition"));
		if(presetConnectID != null){
			if(connectionIDCombo.indexOf(presetConnectID)<0){
				connectionIDCombo.add(presetConnectID);
			}
			connectionIDCombo.select(connectionIDCombo.indexOf(presetConnectID));
		}
	}

	/**
	 * Resets the table name, makes it editable, clears the columns and hides the tree before
	 * deciding which database to show.
	 */
	private void updateTables() {
		if(databaseTablesTreeViewer == null){
			return;
		}
		tableText.setText("");
		tableText.setEditable(true);
		updateColumns(null);
		Tree tree = databaseTablesTreeViewer.getTree();
		tree.setVisible(false);
		tree.removeAll();
		String selectedConnID = connectionIDCombo.getText();
		// For a connection other than the preset, a connection profile is looked for whose URL
		// contains the connection's URL as a substring, so a profile URL that adds extra
		// parameters still matches.
		if(!selectedConnID.equals(presetConnectionID)){
			String url = DatabaseUtils.getDatabaseURL(project, selectedConnID);
			IConnectionProfile[] profiles = ProfileManager.getInstance().getProfiles();
			profile_loop:
			for(IConnectionProfile profile:profiles){
				Properties base = profile.getBaseProperties();
				String profileURL = base.getProperty("org.eclipse.datatools.connectivity.db.URL");
				if(profileURL != null  && profileURL.indexOf(url)!=-1){
					DatabaseIdentifier newDatabaseID ;
					String profileName = profile.getName();
					List<?> databaseIDs = ProfileUtil.getDatabaseList(profileName);
					Database database = null;
					// The first database name of the profile that resolves to a Database object is
					// used.
					for(Object databaseID:databaseIDs){
						newDatabaseID = new DatabaseIdentifier(profileName, (String)databaseID);
						database = ProfileUtil.getDatabase(newDatabaseID);
						if(database != null){
							break;
						}
					}
					// no database reachable through this profile, try the next one
					if(database == null){
						continue profile_loop;
					}
					
					// Only the first matching profile that yields a database is shown; the return
					// below ends the search.
					tree.getParent().setLayoutData(new GridData(GridData.FILL_BOTH));
					databaseTablesTreeViewer.setInput(database);
					// The local database hides the field here; when it differs from the page's own
					// database the columns are cleared again.
					if(database != this.database && !database.equals(this.database)){
						updateColumns(null);
					}
					
					// A tree with items makes the table name read-only and visible for picking; an
					// empty tree stays hidden and the group shrinks so the name can be typed.
					if(tree.getItemCount() > 0){
						tableText.setEditable(false);
						tree.setVisible(true);
					}else{
						GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
						gd1.minimumHeight = 50;
						tree.getParent().setLayoutData(gd1);	
					}
					// The visibility and layout data have changed, so both the page and the shell
					// are laid out again.
					tree.getParent().getParent().layout(true,true);
					getShell().layout(true,true);
					return;
				}
			}
			// No profile matched: the tree stays hidden with no input, and the table name remains
			// editable for manual entry.
			GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
			gd1.heightHint = 40;
			tree.getParent().setLayoutData(gd1);	
			tree.setVisible(false);
			databaseTablesTreeViewer.setInput(null);
			tree.getParent().getParent().layout(true,true);
			getShell().layout(true,true);
		}else{
			// Going back to the preset connection restores the page's own database; without one
			// the tree stays hidden and the name editable.
			if(this.database !=null){
				tree.getParent().setLayoutData(new GridData(GridData.FILL_BOTH));
				databaseTablesTreeViewer.setInput(this.database);
				if(tree.getItemCount() > 0){
					tableText.setEditable(false);
					tree.setVisible(true);
				}else{
					GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
					gd1.minimumHeight = 50;
					tree.getParent().setLayoutData(gd1);	
				}
		
				tree.getParent().getParent().layout(true,true);
				getShell().layout(true,true);
			}
		}
	}

	/**
	 * validatePage runs after the combo is refilled, so it checks the combo text with the new id
	 * set.
	 */
	public void setConnectionID(String connectionID) {
		this.presetConnectionID = connectionID;
		updateConnectionIDCombo(connectionIDCombo,presetConnectionID);
		validatePage();
	}

	/**
	 * Returns the ID as last typed, or the generated one if the field was never edited.
	 */
	public String getRequestIDofSubElementCreated() {
		return requestID;
	}

	/**
	 * Creates the element but does not attach it; the caller inserts it into the document, and a
	 * null document is replaced by a new empty one just for creating the nodes.
	 */
	public Element createStatementElement(Document doc) {
		if(doc == null){
			doc = XmlParser.createEmptyDocument();
		}
		
		Element statementElement = doc.createElementNS("http://obnonor.com/service/data/sql", type);
		// id and connectionId are always written, even when blank; statementHandlerId only when it
		// has non-blank text.
		statementElement.setAttribute("id", idText.getText());
		statementElement.setAttribute("connectionId", connectionIDCombo.getText());
		if(statementHandlerIDCombo.getText().trim().length() >0){
			statementElement.setAttribute("statementHandlerId", statementHandlerIDCombo.getText());
		}
		
		if(tableText != null && !tableText.isDisposed() && tableText.getText().trim().length()>0){
			Element tableElement = doc.createElementNS("http://obnonor.com/service/data/sql", "table");
			// The table name is written as typed, without trimming, but only when it is not blank.
			tableElement.setTextContent(tableText.getText());
			statementElement.appendChild(tableElement);
		}
		if(columnsCheckboxTableViewer != null && columnsCheckboxTableViewer.getTable() != null && !columnsCheckboxTableViewer.getTable().isDisposed()){
			org.eclipse.swt.widgets.Table table = columnsCheckboxTableViewer.getTable();
			Element columnsElement = null;
			// Only checked rows become column elements, and the columns element is created only
			// for the first of them; with ID checked with value 1 and NAME unchecked the result is
			// one column named ID whose text is 1.
			for(TableItem item:table.getItems()){
				if(item.getChecked()){
					if(columnsElement == null){
						columnsElement = doc.createElementNS("http://obnonor.com/service/data/sql", "columns");
					}
					Element columnElement = doc.createElementNS("http://obnonor.com/service/data/sql", "column");
					columnElement.setAttribute("name", item.getText());
					// A blank value leaves the column element empty; otherwise the value is
					// written trimmed.
					if(item.getText(1).trim().length()>0){
						columnElement.setTextContent(item.getText(1).trim());
					}
					columnsElement.appendChild(columnElement);
				}
			}
			if(columnsElement != null){
				statementElement.appendChild(columnsElement);
			}
		}
		
		// The where and statement texts are kept untrimmed as text nodes and are left out when
		// blank; the children appear in the order table, columns, where, statement.
		if(whereText != null && !whereText.isDisposed() && whereText.getText().trim().length()>0){
			Element whereElement = doc.createElementNS("http://obnonor.com/service/data/sql", "where");
			whereElement.appendChild(doc.createTextNode(whereText.getText()));
			statementElement.appendChild(whereElement);
		}			
		if(statementText != null && !statementText.isDisposed() && statementText.getText().trim().length()>0){
			Element statementElement1 = doc.createElementNS("http://obnonor.com/service/data/sql", "statement");
			statementElement1.appendChild(doc.createTextNode(statementText.getText()));
			statementElement.appendChild(statementElement1);
		}
		return statementElement;
	}
	
	/**
	 * Checks run in a fixed order and the first failure sets the message: blank id, blank
	 * connection, blank table (only when the page has a table field), then an id that the active
	 * designer already defines, which is checked last so the blank-field messages come first.
	 */
	private boolean validatePage() {
		
		if(idText.getText().trim().length()==0){
			setErrorMessage("Please specify valid id.");
			setPageComplete(false);
			return false;
		}
		if(connectionIDCombo.getText().trim().length()==0){
			setErrorMessage("Please specify valid connectionID.");
			setPageComplete(false);
			return false;
		}
		if(tableText != null && tableText.getText().trim().length() == 0){
			setErrorMessage("Please specify valid database table.");
			setPageComplete(false);
			return false;
		}
		
		if(!DatabaseUtils.isValidSQLID(idText.getText().trim(),DesignerIDEHelper.getActiveDesigner())){
			setErrorMessage("ID '"+idText.getText().trim()+"' is already defined, please specify different ID.");
			setPageComplete(false);
			return false;
		}
		
		// On success the page is marked complete and any earlier error message is cleared.
		setPageComplete(true);
		setErrorMessage(null);
		return true;
	}

	/**
	 * The rows are always cleared first, so a table shows only its own columns and anything else
	 * leaves the list empty.
	 */
	private void updateColumns(Object object) {
	
		if(columnsCheckboxTableViewer != null && !columnsCheckboxTableViewer.getTable().isDisposed()){
			columnsCheckboxTableViewer.getTable().removeAll();
		}
		if(object != null && object instanceof Table){
			Table table = (Table)object;
			// The name is written as schema.table, for example APP.ORDERS; setting the text fires
			// the table field's modify listener, which revalidates the page.
			tableText.setText(table.getSchema().getName()+"."+table.getName());
			if(columnsCheckboxTableViewer != null && !columnsCheckboxTableViewer.getTable().isDisposed()){
				// The viewer input is the column names, so checked state and default selection are
				// keyed by name; every column starts checked, and add/remove stays hidden because
				// the columns come from the database.
				Object[] columnObjects = table.getColumns().toArray();
				String[] columnNames = new String[columnObjects.length];
				for(int i=0;i<columnObjects.length;i++){
					columnNames[i] = ((Column)columnObjects[i]).getName();
				}
				columnsCheckboxTableViewer.setInput(columnNames);
				columnsCheckboxTableViewer.setAllChecked(true);
				checkboxTableComposite.setShowAddRemoveButton(false);
				checkboxTableComposite.updatePropertyButtons();
			}
		}else{
			// Clearing the text also fires the modify listener, which hides the add and remove
			// buttons and reports the missing table.
			tableText.setText("");
			if(columnsCheckboxTableViewer != null && !columnsCheckboxTableViewer.getTable().isDisposed()){
				columnsCheckboxTableViewer.setInput(null);
			}
		}
	}
	
	/**
	 * Presents a database as a two-level tree of schemas and their tables; catalogs are flattened
	 * away so they never appear as nodes, and tables are leaves because getChildren returns null
	 * for them.
	 */
	private class DatabaseTreeContentProvider implements ITreeContentProvider {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java
		 * .lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			// The viewer input is the database, so the top-level nodes are its schemas.
			return getChildren(inputElement);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse
		 * .jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang
		 * .Object)
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement == null)
				return new Object[0];
			if (parentElement instanceof Database) {
				EList catalogs = ((Database) parentElement).getCatalogs();
				// A database without catalogs lists its schemas directly; otherwise the schemas of
				// all catalogs are merged into one list in catalog order.
				if (catalogs.size() == 0) {
					return ((Database) parentElement).getSchemas().toArray();
				}
				List list = new ArrayList();
				for(Iterator iter = catalogs.iterator();iter.hasNext();){
					Catalog cata = (Catalog) iter.next();
					list.addAll(cata.getSchemas());
				}
				return list.toArray();
			}
			if (parentElement instanceof Catalog) {
				return ((Catalog) parentElement).getSchemas().toArray();
			}
			if (parentElement instanceof Schema) {
				return ((Schema) parentElement).getTables().toArray();
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang
		 * .Object)
		 */
		public Object getParent(Object element) {
			if (element == null)
				return null;
			if (element instanceof Database)
				return null;
			// A schema's parent is reported as its database even when it sits in a catalog, which
			// matches the flattened children above.
			if (element instanceof Schema)
				return ((Schema) element).getDatabase();
			if (element instanceof Table)
				return ((Table) element).getSchema();
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang
		 * .Object)
		 */
		public boolean hasChildren(Object element) {
			// Counts a null result from getChildren as no children, so tables are drawn without an
			// expand marker.
			Object[] children = getChildren(element);
			if (children != null && children.length > 0)
				return true;
			return false;
		}

	}

}
