/*
 * Wizard page that shows database connections in a tree under one root folder, with an entry for
 * adding a new connection first, then the connections the project defines, then the remaining
 * connection profiles. Selecting an item writes its connection id and profile name into the shared
 * SQL wizard model and completes the page, while selecting the root leaves it incomplete with an
 * error. A double-click advances the wizard when a next page is reachable. An item that carries an
 * id sends the wizard straight to the operation type page instead of the following page.
 */
package com.obnonor.data.request.newImpl.wizards.sql;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.data.request.newImpl.utils.DatabaseUtils;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.drivers.jdbc.IJDBCDriverDefinitionConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SQLConnectionPage extends WizardPage {
	private TreeItem addNewItem;
	private SQLWizardModel sqlWizardModel;
	
	private TreeItem rootItem;

	private Tree tree;

	private String selectedConnection;

	public SQLConnectionPage(String title, SQLWizardModel sqlWizardModel) {
		super(title);
		this.sqlWizardModel = sqlWizardModel;
		setTitle("SqlConnectionPage");
		setDescription("Select a source to connect to for purposes of data visualization.");
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout());

		Label label = new Label(container, SWT.NULL);
		label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
		label.setText("Select a Connection");
		SWTUtil.setBold(label);

		tree = new Tree(container, SWT.BORDER);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));

		rootItem = new TreeItem(tree, SWT.NULL);
		rootItem.setText("Database Connections");
		rootItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));

		addNewItem = new TreeItem(rootItem, SWT.NULL);
		addNewItem.setText("Add New Database Connection...");
		addNewItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT));

		rootItem.setExpanded(true);

		new Label(container, SWT.NULL);
		Label label2 = new Label(container, SWT.NULL);
		label2.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
		label2.setText("Choose a connection that has been defined or create a new one.");

		tree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] selectedItems = tree.getSelection();
				// Cleared first so that an early return, or the add-new item, leaves no stale id
				// behind for getNextPage and setVisible.
				selectedConnection = null;
				if (selectedItems == null || selectedItems.length == 0) {
					setPageComplete(false);
					return;
				}

				TreeItem selectedItem = selectedItems[0];
				// The root folder is not a connection, so the page stays incomplete with an error
				// until a child item is chosen.
				if (selectedItem.equals(rootItem)) {
					setErrorMessage("Please select a valid database connection.");
					setPageComplete(false);
					return;
				}

				setErrorMessage(null);
				setPageComplete(true);

				// Add-new clears both model values; with selectedConnection null, getNextPage
				// falls back to the wizard's following page.
				if (selectedItem.equals(addNewItem)) {
					sqlWizardModel.setConnectionID(null);
					sqlWizardModel.setProfileName(null);
				} else {
					// Unclaimed profiles store a null id, so choosing one behaves like add-new for
					// navigation but still puts the profile name in the model.
					selectedConnection = (String) selectedItem.getData("id");
					sqlWizardModel.setConnectionID(selectedConnection);
					sqlWizardModel.setProfileName((String) selectedItem.getData("name"));
				}
			}
		});

		// double click moves on to the next page
		tree.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// canFlipToNextPage requires a complete page and a non-null next page; the cast
				// assumes the container is the custom dialog and throws otherwise.
				if (canFlipToNextPage()) {
					((ObnonorDataWizardDialog) getWizard().getContainer()).gotoNextPage();
				}
			}
		});

		initConnections();

		setControl(container);
	}

	/**
	 * Fills the tree with the defined connections and the remaining connection profiles.
	 */
	private void initConnections() {
		String[] serviceIDs = DatabaseUtils.getDataServiceIDsFromTag(sqlWizardModel.getProject(), "connectionDefinition");

		IConnectionProfile[] profiles = ProfileManager.getInstance().getProfiles();
		// first, deal with all the ids defined in the project
		for (String serviceID : serviceIDs) {
			String name = null;
			TreeItem ti = new TreeItem(rootItem, SWT.NULL);
			String dbURL = DatabaseUtils.getDatabaseURL(sqlWizardModel.getProject(), serviceID);
			// find the connection profile with the same URL
			for (int i = 0; i < profiles.length; i++) {
				if (profiles[i] == null)
					continue;
				String url = profiles[i].getBaseProperties().getProperty(IJDBCDriverDefinitionConstants.URL_PROP_ID);
				// A null project URL matches nothing, so that item shows the bare service id and
				// stores a null name. For example, id svc1 whose URL equals profile P's URL is
				// shown as "svc1 - P".
				if (dbURL != null && dbURL.equals(url)) {
					name = profiles[i].getName();
					// Nulling the entry claims the profile for this service id alone: a later id
					// with the same URL gets no name, and the second loop skips it.
					profiles[i] = null;
					break;
				}
			}
			if (name != null) {
				ti.setText(serviceID + " - " + name);
			} else {
				ti.setText(serviceID);
			}
			ti.setData("id", serviceID);
			ti.setData("name", name);
			ti.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT));
		}

		// read the rest
		for (IConnectionProfile profile : profiles) {
			if (profile == null)
				continue;
			TreeItem ti = new TreeItem(rootItem, SWT.NULL);
			ti.setText("id not assigned - " + profile.getName());
			ti.setData("id", null);
			ti.setData("name", profile.getName());
			ti.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT));
		}

		rootItem.setExpanded(true);

		// select the Add New Database Connection
		tree.setSelection(addNewItem);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Each time the page is shown, the model's connection id is reset from the last selection
		// and its database URL is cleared.
		if (visible) {
			sqlWizardModel.setConnectionID(selectedConnection);
			sqlWizardModel.setDataBaseUrl(null);
		}
	}

	@Override
	public IWizardPage getNextPage() {
		// an existing connection goes straight to the operation type selection
		if (selectedConnection != null) {
			// The page is looked up by name; if no page has that name this returns null, and
			// canFlipToNextPage then turns false.
			return getWizard().getPage("SQLOperationTypeSelectionPage");
		} else {
			return super.getNextPage();
		}
	}
}
