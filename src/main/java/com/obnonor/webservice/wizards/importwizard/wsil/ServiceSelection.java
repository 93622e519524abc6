/*
 * Wizard page that fetches a WSIL inspection document using the location, user name and password
 * from the ServerSelection page. It lists each /inspection/service element whose abstract text
 * passes the search filter, and lets the user pick one and name it. The parsed document is cached
 * in _document, and setVisible clears it so each showing fetches again, while searches reuse the
 * cache and only re-filter. Table selection and edits to the name field both run validateForm,
 * which sets the error message, page completion and the view button's state. The wizard then reads
 * the result through getService and getServiceName.
 */
package com.obnonor.webservice.wizards.importwizard.wsil;

import com.obnonor.studio.log.LogFactory;
import com.obnonor.webservice.wizards.importwizard.ServerSelection;
import com.obnonor.webservice.wizards.importwizard.hp.MyAuthenticator;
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
import java.net.URLConnection;
import java.util.Vector;

import org.eclipse.help.browser.IBrowser;
import org.eclipse.help.internal.browser.BrowserManager;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
	 * Relative path evaluated against the selected service element; getWsdlLocationFromService
	 * scans the description children it returns.
	 */
	private static final XPath WSDL_XPATH = XPathFactory.createXPath("description");

	private Table _serviceTable = null;

	private ServerSelection _serverSelection = null;

	private Button _viewButton = null;

	/**
	 * Data of the selected table row, reset to null when nothing is selected; getService returns
	 * it.
	 */
	private Element _serviceElement = null;
	
	private Text _searchName = null;
	private Combo _searchType = null;
	
	/**
	 * Parsed WSIL document kept between searches so filtering does not refetch; null means the
	 * next load must fetch.
	 */
	private Document _document = null;
	
	private Text _serviceName = null;
	
	/**
	 * True while the name field should follow the selected row; any text change clears it and a
	 * new table selection sets it again.
	 */
	private boolean _updateName = true;
	
	/**
	 * Order must match the index checks in isSearchMatch: 0 contains, 1 ends with, 2 exact, 3
	 * starts with.
	 */
	private static final String[] SEARCH_CRITERIA = new String[] { "contains", "ends with", "exact", "starts with" };

	public ServiceSelection(ServerSelection serverSelection) {
		super("SERVER_PAGE");
		
		// Kept so every load reads the server page's current location and credentials rather than
		// values copied at construction.
		_serverSelection = serverSelection;

		super.setDescription("Select the service to import and the project that will recieve the service.");
		super.setTitle("Select Service");
	}

	/**
	 * ServiceSelection constructor.
	 * 
	 * @param pageName
	 *            java.lang.String
	 */
	protected ServiceSelection(String pageName) {
		super(pageName);
	}

	/**
	 * Builds the search panel, service table, view button and name field in a single-column grid,
	 * then validates once so the page starts incomplete with its selection prompt shown.
	 */
	public void createControl(final Composite parent) {
		// Create the composite & layout manager
		final Composite content = new Composite(parent, SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		groupLayout.marginWidth = 5;
		groupLayout.marginHeight = 5;
		content.setLayout(groupLayout);

		searchComposite(content);		
		
		// Service list
		Label treeLabel = new Label(content, SWT.NONE);
		treeLabel.setText("Services Available");
		_serviceTable = new Table(content, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 200;
		_serviceTable.setLayoutData(gridData);
		_serviceTable.setHeaderVisible(true);

		_serviceTable.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
				validateForm();
			}

			public void widgetSelected(SelectionEvent arg0) {
				validateForm();
				// Set after validateForm because the setText done during validation fires the
				// modify listener, which clears the flag; without this the next selection would
				// not update the name.
				_updateName = true;
			}
		});

		TableColumn tableColumn = new TableColumn(_serviceTable, SWT.NONE);
		tableColumn.setText("Abstract");
		tableColumn.setWidth(400);

		// Buttons Cell
		Composite buttonsCell = new Composite(content, SWT.NONE);
		GridLayout buttonsLayout = new GridLayout();
		buttonsLayout.marginWidth = 0;
		buttonsLayout.marginHeight = 0;
		buttonsCell.setLayout(buttonsLayout);
		buttonsCell.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_viewButton = new Button(buttonsCell, SWT.NONE);
		_viewButton.setText("View Service Information Online");
		// Enabled by validateServiceSelection whenever a row is selected.
		_viewButton.setEnabled(false);

		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		_viewButton.setLayoutData(gridData1);

		_viewButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}

			public void widgetSelected(SelectionEvent arg0) {
				openServicePage();
			}
		});

		Label nameLabel = new Label(content, SWT.NONE);
		nameLabel.setText("Service name");
		
		_serviceName = new Text(content, SWT.BORDER);
		_serviceName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_serviceName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// Also runs for the programmatic setText in validateServiceSelection, so the flag
				// is false after any name change until a row is selected again.
				_updateName = false;
				validateForm();
			}
		});
		
		validateForm();
		
		setControl(content);
	}

	
	/**
	 * Adds a collapsible panel holding the match-mode combo, search text and Search button;
	 * pressing Enter in the text and clicking the button both reload the table with the server
	 * page's current values.
	 */
	public void searchComposite(final Composite content) {

		final ExpandableComposite expComposite = new ExpandableComposite(
				content, SWT.NONE, ExpandableComposite.TWISTIE | ExpandableComposite.CLIENT_INDENT | ExpandableComposite.COMPACT);
		expComposite.setText("Search Options");
		expComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		expComposite.addExpansionListener(new ExpansionAdapter() {
			public void expansionStateChanged(ExpansionEvent e) {
				// Re-lays out the whole shell so the page resizes with the panel's expanded or
				// collapsed state.
				getShell().layout(true, true);
			}
		});

		Composite searchComposite = new Composite(expComposite, SWT.NONE);
		searchComposite.setLayout(new GridLayout(3, false));
		
		expComposite.setClient(searchComposite);
		
		_searchType = new Combo(searchComposite, SWT.READ_ONLY | SWT.BORDER);
		for (int i = 0; i < SEARCH_CRITERIA.length; i++) {
			_searchType.add(SEARCH_CRITERIA[i]);
		}
		// Default mode is contains.
		_searchType.select(0);
		GridData data = new GridData();
		data.widthHint = 50;
		_searchType.setLayoutData(data);
		
		_searchName = new Text(searchComposite, SWT.BORDER);
		_searchName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_searchName.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent ke) {
				// Enter key starts the search
				if (ke.keyCode == SWT.CR) {
					String serverLocation = _serverSelection.getServerLocation();
					String username = _serverSelection.getUsername();
					String password = _serverSelection.getPassword();
					loadServices(serverLocation, username, password);
				}
			}
			
			public void keyReleased(KeyEvent ke) {
				
			}
		});
		
		Button searchButton = new Button(searchComposite, SWT.NONE);
		searchButton.setText("Search");
		searchButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			public void widgetSelected(SelectionEvent e) {
				String serverLocation = _serverSelection.getServerLocation();
				String username = _serverSelection.getUsername();
				String password = _serverSelection.getPassword();
				loadServices(serverLocation, username, password);
			}
		});
	}
	
	/**
	 * Compares case-insensitively according to the combo index; a null or empty abstract, an empty
	 * search text or an unknown index always matches. For example, with search "Pay" and mode 3
	 * (starts with), "payroll service" matches and "Bill pay" does not.
	 */
	public boolean isSearchMatch(String match) {
		if (match == null || match.length() == 0) {
			return true;
		}

		String search = _searchName.getText();
		if (search == null || search.length() == 0) {
			return true;
		}

		int searchType = _searchType.getSelectionIndex();
		if (searchType == 0) {
			return match.toLowerCase().contains(search.toLowerCase());
		} else if (searchType == 1) {
			return match.toLowerCase().endsWith(search.toLowerCase());
		} else  if (searchType == 2) {
			return match.toLowerCase().equals(search.toLowerCase());
		} else  if (searchType == 3) {
			return match.toLowerCase().startsWith(search.toLowerCase());
		}
		return true;
	}
	
	
	
	public Element getService() {
		return _serviceElement;
	}

	public String getServiceName() {
		return _serviceName.getText();
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		// Cleared on both show and hide, so returning here after changing the server page fetches
		// fresh data instead of the old document.
		_document = null;
		if (visible) {
			loadServices(_serverSelection.getServerLocation(), _serverSelection.getUsername(), _serverSelection.getPassword());
		}
	}

	/**
	 * Stops at the first failing check, which has already set its own error and marked the page
	 * incomplete; only when both pass is the error cleared.
	 */
	protected void validateForm() {
		if (!validateServiceSelection()) {
			return;
		}

		if (!validateServiceName()) {
			return;
		}

		setPageComplete(true);
		setErrorMessage(null);
	}

	/**
	 * Stores the selected row's element in _serviceElement and fails when it has no WSDL location;
	 * the view button is still enabled for any selected row, even when that check fails.
	 */
	protected boolean validateServiceSelection() {

		Element service = null;
		boolean success = _serviceTable.getSelectionIndex() != -1;

		if (!success) {
			setErrorMessage("Please select the service to import.");
			setPageComplete(false);
			_viewButton.setEnabled(false);

			_serviceElement = null;
		} else {
			_serviceElement = (Element) _serviceTable.getItem(
					_serviceTable.getSelectionIndex()).getData();

			String wsdlLocation = getWsdlLocationFromService();
			if (wsdlLocation == null || wsdlLocation.length() == 0) {
				setErrorMessage("Selected service doesn't have a wsdl assigned.");
				setPageComplete(false);
				success = false;
			}
			
			String text = _serviceTable.getItem(_serviceTable.getSelectionIndex()).getText();
			// Only the text before the first space becomes the suggested name, for example "Orders
			// lookup service" gives "Orders"; text without a space is used whole.
			int index = text.indexOf(" ");
			if (index != -1) {
				text = text.substring(0, index);
			}
			if (_updateName) {
				_serviceName.setText(text);
			}

			_viewButton.setEnabled(true);
		}
		return success;
	}

	protected boolean validateServiceName() {
		// Fails on an empty name field.
		boolean success = _serviceName.getText() != null && _serviceName.getText().length() > 0;

		if (!success) {
			setErrorMessage("Please enter the name of the service.");
			setPageComplete(false);
		}
		return success;
	}

	/*
	 * Load the services of the WSIL document into the service table.
	 * 
	 * @param location - location of the WSIL file.
	 * @param username - username.
	 * @param password - password.
	 */
	private void loadServices(String location, String username, String password) {

		// Clearing and revalidating first leaves the page incomplete with no selection while the
		// new rows are built.
		_serviceTable.removeAll();
		validateForm();
		try {

			// Fetches only when nothing is cached; a failed fetch leaves it null, so the next
			// search tries again.
			if (_document == null) {
				_document = getServiceRestDocument(location, username,
						password);
			}

			if (_document != null) {

				XPath xpath = XPathFactory.createXPath("/inspection/service");

				// Each matching service becomes one row, with its abstract as the text and the
				// service element as the row data that validateServiceSelection reads back.
				Vector results = xpath.evaluate(_document);
				for (int i = 0; i < results.size(); i++) {
					Element serviceElement = (Element) results.elementAt(i);
					
					// A null or empty abstract passes isSearchMatch whatever the search text is.
					String match = XPathFactory.createXPath("abstract/text()").evaluateAsString(serviceElement);
					
					// determine if the service matches the search criteria
					// and add it if it is.
					if (isSearchMatch(match)) {
						TableItem item = new TableItem(_serviceTable, SWT.NONE);
						item.setText(0, match);
						item.setData(serviceElement);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, leaving the rows added so far.
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param name - The URL of the wsil file.
	 * @param username - The username.
	 * @param password - The password.
	 * @return Document object.
	 */
	public Document getServiceRestDocument(String name, String username, String password) {
		// Sets the JVM-wide default Authenticator only when both user name and password are
		// non-empty, then reads and parses the URL content; a malformed URL, an I/O error or a
		// parse error is printed and gives null, which loadServices treats as no document.
		try {
			
			String uri = name;
			if (username.length() > 0 && password.length() > 0) {
				Authenticator.setDefault(new MyAuthenticator(username, password));
			}
			URL url = new URL(uri);
			URLConnection conn = url.openConnection();
			InputStream stream = conn.getInputStream();

			Document doc = ParserFactory.getParser().parseXml(new InputStreamReader(stream));
			stream.close();

			return doc;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParserException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	private void openServicePage() {
		// Opens the selected service's WSDL location in a browser created by the help system's
		// browser manager; display failures are logged and printed.
		String uri = getWsdlLocationFromService();
		
	    IBrowser browser = BrowserManager.getInstance().createBrowser();
	    
	    try {
			browser.displayURL(uri);
		} catch (Exception e) {
			LogFactory.getLog(getClass().getName()).exception(e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns the location attribute of the first description child whose referencedNamespace
	 * starts with the WSDL namespace, or an empty string when none does.
	 */
	public String getWsdlLocationFromService() {
		
		Vector results = WSDL_XPATH.evaluate(getService());
		
		for (int i = 0; i < results.size(); i++) {
			Element serviceElement = (Element) results.elementAt(i);
			if (serviceElement.getAttribute("referencedNamespace").startsWith("http://schemas.xmlsoap.org/wsdl")) {
					return serviceElement.getAttribute("location");
			}
		}
		
		return "";
	}
}
