package com.obnonor.data.request.newImpl.wizards.sql;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.newImpl.utils.DatabaseUtils;
import com.obnonor.data.request.newImpl.wizards.composite.CheckboxTableComposite;
import com.obnonor.data.request.newImpl.wizards.sql.types.SQDeletePage;
import com.obnonor.data.request.newImpl.wizards.sql.types.SQLInsertPage;
import com.obnonor.data.request.newImpl.wizards.sql.types.SQLSelectPage;
import com.obnonor.data.request.newImpl.wizards.sql.types.SQLStatementPage;
import com.obnonor.data.request.newImpl.wizards.sql.types.SQLUpdatePage;
import com.obnonor.data.request.utils.DataRequestUtils;
import com.obnonor.designer.utils.DesignerIDEHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.drivers.jdbc.IJDBCDriverDefinitionConstants;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base page of the SQL operations (select, insert, update, delete, free statement) of the new SQL
 * statement wizard. It asks for the statement id, shows the connection id of the wizard model and
 * offers the table, columns and where controls that the subclasses place; the tables and columns
 * are read from the database of the chosen connection.
 */
public abstract class SQLOperationPage extends WizardPage {

	private static final String SQL_NAMESPACE = "http://obnonor.com/service/data/sql"; //$NON-NLS-1$

	protected SQLWizardModel model;
	protected String type;
	protected Text idText;
	protected Text tableText;
	protected Text whereText;
	protected CheckboxTableViewer columnsCheckboxTableViewer;
	private TreeViewer tablesTreeViewer;
	private Text connectionText;

	/**
	 * The type is read once here, so the model's type must be set before the page is created;
	 * changing it later does not change this page.
	 */
	protected SQLOperationPage(String pageName, SQLWizardModel model) {
		super(pageName);
		this.model = model;
		this.type = model.getType();
		setTitle("Create " + type + " Statement");
		setDescription("Specify attributes and child components for " + type + ".");
	}

	/**
	 * The page for the model's operation type, or null for a type that has none.
	 */
	public static SQLOperationPage getInstanceFromType(String pageName, SQLWizardModel model) {
		String type = model.getType();
		if ("sqlSelect".equals(type)) //$NON-NLS-1$
			return new SQLSelectPage(pageName, model);
		if ("sqlInsert".equals(type)) //$NON-NLS-1$
			return new SQLInsertPage(pageName, model);
		if ("sqlUpdate".equals(type)) //$NON-NLS-1$
			return new SQLUpdatePage(pageName, model);
		if ("sqlDelete".equals(type)) //$NON-NLS-1$
			return new SQDeletePage(pageName, model);
		if ("sqlStatement".equals(type)) //$NON-NLS-1$
			return new SQLStatementPage(pageName, model);
		return null;
	}

	protected abstract void createChildrenSettingControls(Composite container);

	protected abstract void handleChildrenElement(Element rootElement);

	public void createControl(Composite parent) {
		Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout());
		Group attGroup = new Group(root, SWT.NONE);
		attGroup.setText("Attribute Settings:");
		attGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		attGroup.setLayout(new GridLayout(2, false));
		new Label(attGroup, SWT.NONE).setText("Id*:");
		idText = new Text(attGroup, SWT.BORDER);
		idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The listener is added after the proposed id is set, so validation first runs at the end
		// of createControl, once the subclass controls exist.
		idText.setText(DatabaseUtils.getSQLIDFromType(model.getProject(), DesignerIDEHelper.getActiveDesigner(), type));
		idText.addModifyListener(e -> validatePage());
		new Label(attGroup, SWT.NONE).setText("ConnectionId*:");
		// Read-only and left empty here; setVisible fills it from the model each time the page is
		// shown.
		connectionText = new Text(attGroup, SWT.BORDER | SWT.READ_ONLY);
		connectionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Subclasses create the table, columns and where controls here; validatePage below must
		// run after this so that tableText is already set when a table control exists.
		createChildrenSettingControls(root);
		setControl(root);
		validatePage();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// the connection may change on the earlier pages while this page is already built
		if (visible) {
			connectionText.setText(model.getConnectionID() == null ? "" : model.getConnectionID()); //$NON-NLS-1$
			// Null unless the subclass called createTableControl.
			if (tablesTreeViewer != null) {
				tablesTreeViewer.setInput(getDatabase());
				// The table name may be typed only when no database could be shown; otherwise it
				// comes from the tree.
				tableText.setEditable(tablesTreeViewer.getTree().getItemCount() == 0);
			}
			validatePage();
		}
	}

	protected void createTableControl(Composite container) {
		Group group = createGroup(container, "Table");
		tableText = new Text(group, SWT.BORDER);
		tableText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tableText.addModifyListener(e -> validatePage());
		tablesTreeViewer = new TreeViewer(group, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 80;
		tablesTreeViewer.getTree().setLayoutData(gd);
		tablesTreeViewer.setContentProvider(new DatabaseTreeContentProvider());
		tablesTreeViewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				// The content provider yields only schemas and tables, so every other element is a
				// Table.
				return element instanceof Schema ? ((Schema) element).getName() : ((Table) element).getName();
			}
		});
		// A schema selection reaches updateColumns too and is ignored there.
		tablesTreeViewer.addSelectionChangedListener(e -> updateColumns(((IStructuredSelection) e.getSelection()).getFirstElement()));
	}

	protected void createColumnsControl(Composite container) {
		Group group = createGroup(container, "Columns");
		CheckboxTableComposite composite;
		// only insert and update give each column a value
		if ("sqlInsert".equals(type) || "sqlUpdate".equals(type)) //$NON-NLS-1$ //$NON-NLS-2$
			composite = new CheckboxTableComposite(group, SWT.NONE, new String[] { "Name", "Value" });
		else
			composite = new CheckboxTableComposite(group, SWT.NONE, new String[] { "Name" });
		columnsCheckboxTableViewer = composite.getCheckboxTableViewer();
		columnsCheckboxTableViewer.setContentProvider(new ArrayContentProvider());
	}

	protected void createWhereControl(Composite container) {
		Group group = createGroup(container, "Where");
		whereText = new Text(group, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 40;
		whereText.setLayoutData(gd);
	}

	private Group createGroup(Composite container, String text) {
		Group group = new Group(container, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		return group;
	}

	/**
	 * A table picked in the tree names the statement's table as "schema.table" and lists its
	 * columns, all checked.
	 */
	private void updateColumns(Object selected) {
		if (!(selected instanceof Table))
			return;
		Table table = (Table) selected;
		// For example, table ORDERS in schema APP gives "APP.ORDERS".
		tableText.setText(table.getSchema().getName() + "." + table.getName()); //$NON-NLS-1$
		// Null unless the subclass called createColumnsControl.
		if (columnsCheckboxTableViewer != null) {
			List<String> names = new ArrayList<String>();
			for (Object column : table.getColumns())
				names.add(((Column) column).getName());
			columnsCheckboxTableViewer.setInput(names.toArray(new String[names.size()]));
			columnsCheckboxTableViewer.setAllChecked(true);
		}
	}

	/**
	 * The model's database, or the one of the connection profile whose URL is the URL of the
	 * chosen connection (typed on the new connection page or read from the project's SQL XML);
	 * null when none connects.
	 */
	protected Database getDatabase() {
		// A database in the model wins over any profile or URL lookup.
		if (model.getDataBase() != null)
			return model.getDataBase();
		IConnectionProfile profile = model.getProfileName() == null ? null
				: ProfileManager.getInstance().getProfileByName(model.getProfileName());
		// A URL typed for a new connection comes first; otherwise it is the URL that the
		// connection id has in the project's SQL XML.
		String url = model.getDataBaseUrl() != null ? model.getDataBaseUrl()
				: DatabaseUtils.getDatabaseURL(model.getProject(), model.getConnectionID());
		for (IConnectionProfile candidate : ProfileManager.getInstance().getProfiles()) {
			// A named profile is kept; otherwise the first profile whose JDBC URL equals the
			// connection URL is used, and later matches are ignored.
			if (profile == null && url != null && url.equals(candidate.getBaseProperties().getProperty(IJDBCDriverDefinitionConstants.URL_PROP_ID)))
				profile = candidate;
		}
		return DataRequestUtils.getDatabaseFromProfile(profile);
	}

	/**
	 * Only the first failing check is reported; the duplicate-id check runs only when the other
	 * fields are filled.
	 */
	private void validatePage() {
		String message = null;
		String id = idText.getText().trim();
		if (id.length() == 0)
			message = "Please specify valid id.";
		else if (model.getConnectionID() == null || model.getConnectionID().trim().length() == 0)
			message = "Please specify valid connectionID.";
		else if (tableText != null && tableText.getText().trim().length() == 0)
			message = "Please specify valid database table.";
		else if (!DatabaseUtils.isValidSQLID(id, DesignerIDEHelper.getActiveDesigner()))
			message = "ID '" + id + "' is already defined, please specify different ID.";
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	/**
	 * The operation wizard is nested in the wizard of the type selection page (the page shown
	 * before this one); the request goes on with that wizard's page after the type selection.
	 */
	@Override
	public IWizardPage getNextPage() {
		IWizardPage typePage = getPreviousPage();
		// Without an outer type page, or inside the same wizard, the normal page order applies.
		if (typePage == null || typePage.getWizard() == getWizard())
			return super.getNextPage();
		return typePage.getWizard().getNextPage(typePage);
	}

	public String getRequestIDofSubElementCreated() {
		return idText.getText().trim();
	}

	/**
	 * The statement element (not attached) with its id and connection id, whose children the
	 * subclass adds; a null document is replaced by a new empty one.
	 */
	public Element createStatementElement(Document doc) {
		if (doc == null)
			doc = XmlParser.createEmptyDocument();
		// The tag is the operation type, e.g. "sqlSelect", in the SQL namespace.
		Element statement = doc.createElementNS(SQL_NAMESPACE, type);
		statement.setAttribute("id", getRequestIDofSubElementCreated()); //$NON-NLS-1$
		statement.setAttribute("connectionId", model.getConnectionID()); //$NON-NLS-1$
		// Subclasses add the children after the id and connection id are set.
		handleChildrenElement(statement);
		return statement;
	}

	/**
	 * The database's schemas (those of all its catalogs when it has catalogs), each with its
	 * tables.
	 */
	private static class DatabaseTreeContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof Database) {
				Database database = (Database) parentElement;
				// Without catalogs the schemas hang directly off the database.
				if (database.getCatalogs().isEmpty())
					return database.getSchemas().toArray();
				List<Object> schemas = new ArrayList<Object>();
				for (Object catalog : database.getCatalogs())
					schemas.addAll(((Catalog) catalog).getSchemas());
				return schemas.toArray();
			}
			if (parentElement instanceof Schema)
				return ((Schema) parentElement).getTables().toArray();
			return new Object[0];
		}

		public Object getParent(Object element) {
			return element instanceof Table ? ((Table) element).getSchema() : null;
		}

		public boolean hasChildren(Object element) {
			// Tables are always leaves; only schemas expand.
			return element instanceof Schema;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}
