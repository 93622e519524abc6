/*
 * Wizard page that fetches the business service list from the repository at the location entered
 * on a ServerSelection page, filters it with search options and lets the user pick one service.
 * Showing or hiding the page clears the cached XML document; showing it then calls loadServices,
 * which downloads it again through getServiceRestDocument, while a later search reuses the cache
 * and only refilters. Each table row keeps its service element, and validateForm turns the
 * selected row into the element returned by getService, copying the root's base attribute onto it.
 * The view button opens the selected service's viewURI.
 */
package com.obnonor.webservice.wizards.importwizard.hp;

import com.obnonor.webservice.WebServicePlugin;
import com.obnonor.webservice.utils.WSUtils;
import com.obnonor.webservice.wizards.importwizard.ServerSelection;
import com.obnonor.xml.Document;
import com.obnonor.xml.Element;
import com.obnonor.xml.ParserException;
import com.obnonor.xml.ParserFactory;
import com.obnonor.xml.xpath.XPath;
import com.obnonor.xml.xpath.XPathFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

public class ServiceSelection extends WizardPage {
	/**
	 * Selects every service resource from the document root; the other expressions are evaluated
	 * relative to one such service element.
	 */
	private static final XPath SERVICES = XPathFactory
			.createXPath("/rest:resource/rest:data/rest:resource");
	private static final XPath SERVICE_NAME = XPathFactory
			.createXPath("rest:descriptor/a:businessServiceArtifact/g:nameGroup/p:name/text()");
	private static final XPath SERVICE_OWNER = XPathFactory
			.createXPath("rest:metadata/rest:owner/text()");
	private static final XPath PRODUCTION_STAGE = XPathFactory
			.createXPath("rest:descriptor/a:businessServiceArtifact/p:productionStage/@name");
	private static final XPath CRITICALITY = XPathFactory
			.createXPath("rest:descriptor/a:businessServiceArtifact/p:criticality/@name");

	/**
	 * Appended directly to the entered server location, with no separator added.
	 */
	private static final String ARTIFACT_LOCATION = "/soa/systinet/platform/restBasic/repository/businessServiceArtifacts/?meta&desc&data";

	/**
	 * Index 0 means no filter and index 1 means the value is missing; matches and isSearchMatch
	 * rely on those two positions, so new entries must go after them.
	 */
	private static final String[] PRODUCTION_STAGE_VALUES = new String[] {
			"<< Any >>", "<< Undefined >>", "Initial", "Design", "Prototype",
			"Development", "Testing", "Production", "Retired", "Deprecated",
			"Deleted" };
	/**
	 * Same layout as the stage values: index 0 is no filter, index 1 a missing value.
	 */
	private static final String[] CRITICALITY_VALUES = new String[] {
			"<< Any >>", "<< Undefined >>", "High", "Medium", "Low" };

	private Table _serviceTable = null;

	private ServerSelection _serverSelection = null;
	private Button _viewButton = null;
	/**
	 * The service for the selected row, or null when no row is selected; kept in step by
	 * validateServiceSelection.
	 */
	private Element _serviceElement = null;
	/**
	 * Cached repository response; null makes the next loadServices download it again.
	 */
	private Document _document = null;

	private Text _searchName = null;
	private Text _ownerName = null;
	private Combo _searchStage = null;
	private Combo _criticality = null;

	private Label _description = null;

	public ServiceSelection(ServerSelection serverSelection) {
		super("SERVER_PAGE");
		this._serverSelection = serverSelection;
		super
				.setDescription("Select the service to import and the project that will recieve the service.");
		super.setTitle("Select Service");
		super
				.setImageDescriptor(WebServicePlugin
						.getImageDescriptor("icons/hp_large.gif"));
	}

	protected ServiceSelection(String pageName) {
		super(pageName);
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		container.setLayout(layout);

		// The search options go first, above the table, since children of the one-column grid are
		// stacked in creation order.
		searchComposite(container);

		Label label = new Label(container, SWT.NONE);
		label.setText("Services Available");

		_serviceTable = new Table(container, SWT.BORDER);
		GridData tableGrid = new GridData(GridData.FILL_HORIZONTAL);
		tableGrid.heightHint = 200;
		_serviceTable.setLayoutData(tableGrid);
		_serviceTable.setHeaderVisible(true);
		_serviceTable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				validateForm();
			}

			public void widgetSelected(SelectionEvent e) {
				validateForm();
			}
		});

		TableColumn column = new TableColumn(_serviceTable, SWT.NONE);
		column.setText("Name");
		column.setWidth(200);
		column = new TableColumn(_serviceTable, SWT.NONE);
		column.setText("Owner");
		column.setWidth(100);
		column = new TableColumn(_serviceTable, SWT.NONE);
		column.setText("Production Stage");
		column.setWidth(100);
		column = new TableColumn(_serviceTable, SWT.NONE);
		column.setText("Criticality");
		column.setWidth(100);

		// Made here so it sits between the table and the description; the button it holds is
		// created further down but still appears in this slot.
		Composite buttonComposite = new Composite(container, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonComposite.setLayout(layout);
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		label = new Label(container, SWT.NONE);
		label.setText("Service Description");

		_description = new Label(container, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		_description.setLayoutData(data);

		_viewButton = new Button(buttonComposite, SWT.NONE);
		_viewButton.setText("View Service Information Online");
		_viewButton.setEnabled(false);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		_viewButton.setLayoutData(gridData);
		_viewButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				openServicePage();
			}
		});

		// No row is selected yet, so this marks the page incomplete and shows the selection
		// prompt.
		validateForm();
		setControl(container);
	}

	public void searchComposite(Composite parent) {
		ExpandableComposite composite;
		composite = new ExpandableComposite(parent, SWT.NONE,
				ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT
						| ExpandableComposite.COMPACT);
		composite.setText("Search Options");

		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				// Lays out the whole shell again so the expanded or collapsed options take or give
				// back their space.
				getShell().layout(true, true);
			}
		});

		Composite client = new Composite(composite, SWT.NONE);
		// Five columns: the first row holds the name and owner pairs and a padding label, the
		// second row the stage and criticality pairs and the Search button.
		client.setLayout(new GridLayout(5, false));
		composite.setClient(client);

		Label label = new Label(client, SWT.NONE);
		label.setText("Name");

		_searchName = new Text(client, SWT.BORDER);
		_searchName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_searchName.addKeyListener(new SearchKeyListener());

		label = new Label(client, SWT.NONE);
		label.setText("Owner");

		_ownerName = new Text(client, SWT.BORDER);
		_ownerName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_ownerName.addKeyListener(new SearchKeyListener());

		// Blank label filling the fifth cell of the first row, so the production stage label
		// starts the second row.
		label = new Label(client, SWT.NONE);
		label = new Label(client, SWT.NONE);
		label.setText("Production Stage");

		_searchStage = new Combo(client, SWT.BORDER | SWT.READ_ONLY);
		for (int i = 0; i < PRODUCTION_STAGE_VALUES.length; i++) {
			_searchStage.add(PRODUCTION_STAGE_VALUES[i]);
		}
		// Starts at << Any >>, so no stage filter applies until the user picks another value.
		_searchStage.select(0);
		_searchStage.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_searchStage.addKeyListener(new SearchKeyListener());

		label = new Label(client, SWT.NONE);
		label.setText("Critcality");

		_criticality = new Combo(client, SWT.BORDER | SWT.READ_ONLY);
		for (int i = 0; i < CRITICALITY_VALUES.length; i++) {
			_criticality.add(CRITICALITY_VALUES[i]);
		}
		_criticality.select(0);
		_criticality.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_criticality.addKeyListener(new SearchKeyListener());

		Button searchButton = new Button(client, SWT.NONE);
		searchButton.setText("Search");
		searchButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Takes the current values from the server page; they are used for a download only
				// when no document is cached.
				String location = _serverSelection.getServerLocation();
				String username = _serverSelection.getUsername();
				String password = _serverSelection.getPassword();

				loadServices(location, username, password);

			}
		});
	}

	/**
	 * A service is kept only if it passes every active filter; text filters are case-insensitive
	 * substring tests, e.g. a name filter of "ord" keeps a service named "OrderService". A null
	 * element is accepted.
	 */
	public boolean isSearchMatch(Element element) {
		if (element == null) {
			return true;
		}
		boolean isMatch = true;

		String searchString = null;

		searchString = _searchName.getText();
		// An empty text box skips the contains check, so it matches every service.
		if (searchString != null && searchString.length() > 0) {
			String name = SERVICE_NAME.evaluateAsString(element);
			if (name == null || !name.toLowerCase().contains(
					searchString.toLowerCase())) {
				return false;
			}
		}

		searchString = _ownerName.getText();
		if (searchString != null && searchString.length() > 0) {
			String owner = SERVICE_OWNER.evaluateAsString(element);
			if (owner == null || !owner.toLowerCase()
					.contains(searchString.toLowerCase())) {
				return false;
			}
		}

		// Index 0 is << Any >>, which skips the stage filter entirely.
		if (_searchStage.getSelectionIndex() != 0) {
			if (!matches(PRODUCTION_STAGE.evaluateAsString(element), _searchStage)) {
				return false;
			}
		}

		if (_criticality.getSelectionIndex() != 0) {
			if (!matches(CRITICALITY.evaluateAsString(element), _criticality)) {
				return false;
			}
		}

		return isMatch;
	}

	/**
	 * Whether a value passes a stage or criticality filter: "<< Undefined >>" takes only a missing
	 * value, any other entry a value that holds its text.
	 */
	private static boolean matches(String value, Combo filter) {
		if (filter.getSelectionIndex() == 1) {
			return value == null || value.length() == 0;
		}
		// For example, choosing "Design" keeps a service whose stage name contains "design" in any
		// case.
		return value != null && value.toLowerCase().contains(filter.getText().toLowerCase());
	}

	public Element getService() {
		return this._serviceElement;
	}

	@Override
	public void setVisible(boolean state) {
		super.setVisible(state);

		// Dropping the cache here makes every showing of the page fetch a fresh document, using
		// whatever the server page now holds.
		this._document = null;
		if (state) {
			loadServices(this._serverSelection.getServerLocation(),
					this._serverSelection.getUsername(), this._serverSelection
							.getPassword());
		}
	}

	protected void validateForm() {
		if (!(validateServiceSelection())) {
			return;
		}

		setPageComplete(true);
		setErrorMessage(null);
	}

	protected boolean validateServiceSelection() {
		boolean isValid = _serviceTable.getSelectionIndex() != -1;
		if (!isValid) {
			setErrorMessage("Please select the service to import.");
			setPageComplete(false);

			_viewButton.setEnabled(false);
			_serviceElement = null;
		} else {
			// Rows exist only after a document was loaded, so _document is set whenever a row is
			// selected.
			_serviceElement = (Element) _serviceTable.getItem(
					_serviceTable.getSelectionIndex()).getData();
			// The repository root's base attribute is copied onto the chosen element so that it
			// travels with what getService returns.
			_serviceElement.setAttribute("base", _document.getRootElement()
					.getAttribute("base"));

			_viewButton.setEnabled(true);
		}

		return isValid;
	}

	private void loadServices(String serverLocation, String username,
			String password) {
		// Rows are rebuilt on every search. The table selection is lost, so the form is validated
		// again here.
		_serviceTable.removeAll();
		validateForm();

		try {
			// Only the first load after setVisible downloads; later searches refilter the cached
			// document.
			if (_document == null) {
				_document = getServiceRestDocument(serverLocation, username,
						password);
			}

			if (_document != null) {
				Vector list = SERVICES.evaluate(_document);
				for (int i = 0; i < list.size(); i++) {
					Element element = (Element) list.elementAt(i);
					if (!isSearchMatch(element)) {
						continue;
					}

					// Each matching service becomes one row whose data is its element, read back
					// when a row is selected or viewed.
					TableItem item = new TableItem(_serviceTable, SWT.NONE);
					item.setData(element);

					String data = SERVICE_NAME.evaluateAsString(element);
					// A missing value leaves its cell empty; cell indexes 0 to 3 follow the Name,
					// Owner, Production Stage and Criticality columns.
					if (data != null) {
						item.setText(0, data);
					}
					data = SERVICE_OWNER.evaluateAsString(element);
					if (data != null) {
						item.setText(1, data);
					}
					data = PRODUCTION_STAGE.evaluateAsString(element);
					if (data != null) {
						item.setText(2, data);
					}
					data = CRITICALITY.evaluateAsString(element);
					if (data != null) {
						item.setText(3, data);
					}
				}

			}
		} catch (Exception e) {
			// A failure is only printed; the table keeps whatever rows were added before it.
			e.printStackTrace();
		}
	}

	public Document getServiceRestDocument(String location, String username,
			String password) {
		try {
			// A default authenticator is installed process-wide only when both username and
			// password are non-empty; otherwise any earlier one stays in place.
			if (username.length() > 0 && password.length() > 0) {
				Authenticator.setDefault(new MyAuthenticator(username, password));
			}

			URL url = new URL(location + ARTIFACT_LOCATION);
			InputStream stream = url.openConnection().getInputStream();

			// The response is parsed into _document, which is set here as well as returned.
			this._document = ParserFactory.getParser().parseXml(
					new InputStreamReader(stream));
			stream.close();
			return _document;
		} catch (MalformedURLException mue) {
			mue.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ParserException pe) {
			pe.printStackTrace();
		}

		// Any malformed URL, I/O or parse error is printed and gives null, which leaves the table
		// empty.
		return null;
	}

	private void openServicePage() {
		// Reached only through the view button, which is enabled only while a row is selected.
		TableItem selection = _serviceTable.getItem(_serviceTable
				.getSelectionIndex());
		Element element = (Element) selection.getData();
		// The viewURI attribute of the selected service element is the page handed to
		// WSUtils.displayURL.
		WSUtils.displayURL(element.getAttribute("viewURI"));
	}

	private class SearchKeyListener implements KeyListener {
		public void keyPressed(KeyEvent e) {
			// Pressing Enter in any search field runs the same search as the Search button.
			if (e.keyCode == SWT.CR) {
				String location = _serverSelection.getServerLocation();
				String username = _serverSelection.getUsername();
				String password = _serverSelection.getPassword();

				loadServices(location, username, password);
			}
		}

		public void keyReleased(KeyEvent e) {
		}
	}
}
