/*
 * Collects a REST request's id, HTTP method, url, body and url parameters in an Eclipse wizard
 * page, then writes them into the request element held by the shared RestWizardModel. Each edit to
 * the id field, the url field or the parameter table reruns validatePage. That method checks the
 * id, then stores the url field text in the model, with the table rows appended as a query string.
 * setVisible does the reverse: it splits the model url into the url field and the table rows.
 * perfomPageFinish reads the model url and the fields, and appends body, url and urlParameters
 * children to the request element.
 */
package com.obnonor.webservice.wizards.rest;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.newImpl.wizards.AbstractSRSubElementWizard;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.data.uri.RemoteURIEditDialog;
import com.obnonor.plugin.common.wizards.IPropertyTableChangeListener;
import com.obnonor.plugin.common.wizards.PropertiesTable;
import com.obnonor.webservice.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class RestRequestInitPage extends WizardPage {

    public static final String PAGE_NAME = "RestRequestInitPage";
    private Text idText;
    private Combo methodCombo;
    private Text urlText;
    private PropertiesTable urlPropTable;
    private Text bodyText;
    private RestWizardModel restWizardModel;
    /**
     * Shared by every instance and replaced on each getIDFromType call. Holds the project's parsed
     * web service XML, or null when that file is absent, and validatePage uses it to reject
     * duplicate ids.
     */
    private static Document webservicesDoc;

    public RestRequestInitPage(RestWizardModel restWizardModel) {
	super(PAGE_NAME);
	setTitle("Create New Web Service Request");
	setDescription("Specify attributes for restRequest.");
	this.restWizardModel = restWizardModel;
    }

    @Override
    public void createControl(Composite parent) {
	Composite container = new Composite(parent, SWT.NONE);
	container.setLayoutData(new GridData(GridData.FILL_BOTH));
	GridLayout layout = new GridLayout(2, false);
	layout.verticalSpacing = 10;
	container.setLayout(layout);

	Label controlLabel = new Label(container, SWT.NONE);
	controlLabel.setLayoutData(new GridData());
	controlLabel.setFont(SWTUtil.getBoldFont());
	controlLabel.setText("Id*:");

	idText = new Text(container, SWT.BORDER);
	idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	// The id is set before the modify listener is attached, so validatePage does not run yet; it
	// would read urlText, which is still null at this point.
	idText.setText(getIDFromType(restWizardModel.getProject(), "restRequest"));
	idText.addModifyListener(new ModifyListener() {
	    @Override
	    public void modifyText(final ModifyEvent event) {
		validatePage();
	    }
	});

	Label methodLabel = new Label(container, SWT.NONE);
	methodLabel.setLayoutData(new GridData());
	methodLabel.setFont(SWTUtil.getBoldFont());
	methodLabel.setText("Method:");
	methodCombo = new Combo(container, SWT.READ_ONLY);
	methodCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	methodCombo.setItems(new String[] { "DELETE", "GET", "POST", "PUT" });
	// Index 1 makes "GET" the default method.
	methodCombo.select(1);

	Label urlLabel = new Label(container, SWT.NONE);
	urlLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
		false, 2, 1));
	urlLabel.setText("Url*");
	SWTUtil.setBold(urlLabel);
	urlText = new Text(container, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL
		| SWT.MULTI);
	GridData urlLData = new GridData(SWT.FILL, SWT.TOP, true, false,
		2, 1);
	urlLData.heightHint = 30;
	urlText.setLayoutData(urlLData);
	SWTUtil.autoHideVerticalScrollBar(urlText);
	urlText.addModifyListener(new ModifyListener() {
	    @Override
	    public void modifyText(final ModifyEvent event) {
		validatePage();
	    }
	});
	urlText.setText("");

	Label bodyLabel = new Label(container, SWT.NONE);
	bodyLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
		false, 2, 1));
	bodyLabel.setText("Body");
	SWTUtil.setBold(bodyLabel);
	bodyText = new Text(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
		| SWT.WRAP | SWT.MULTI);
	GridData bodyLData = new GridData(SWT.FILL, SWT.TOP, true, false,
		2, 1);
	bodyLData.heightHint = 50;
	bodyText.setLayoutData(bodyLData);

	Label urlParamLabel = new Label(container, SWT.NONE);
	urlParamLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
		false, 2, 1));
	urlParamLabel.setText("UrlParameters");
	SWTUtil.setBold(urlParamLabel);

	urlPropTable = new PropertiesTable(container, SWT.NONE);
	urlPropTable.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
		false, 2, 1));
	urlPropTable.addPropertyTableChangeListener(new IPropertyTableChangeListener() {
	    @Override
	    public void propertyTableChanged(final Table table) {
		validatePage();
	    }

	});

	setControl(container);
	// Runs once so the page opens with the right error message and completion state, for example
	// "Please specify the content of url." while the url is empty.
	validatePage();
    }

    public void perfomPageFinish() {
	Element wsRequestElement = restWizardModel.getRequestElement();
	String idValue = idText.getText().trim();
	// A blank id leaves the id attribute and the request model's id untouched.
	if (idValue.length() > 0) {
	    wsRequestElement.setAttribute("id", idValue);
	    ((AbstractSRSubElementWizard) getWizard()).getRequestModel()
		    .setRequestID(idValue);
	}
	String method = methodCombo.getText().trim();
	if (method.length() > 0) {
	    wsRequestElement.setAttribute("method", method);
	}
	wsRequestElement = restWizardModel.getRequestElement();
	if (wsRequestElement == null) {
	    return;
	}
	Document doc = wsRequestElement.getOwnerDocument();
	Element bodyEl = null;
	String bodyStr = bodyText.getText().trim();
	if (bodyStr.length() > 0) {
	    // The body is wrapped in a namespaced body element so it parses as XML content; "<a>1</a>"
	    // becomes a body element containing element a.
	    String content = "<body xmlns=\"http://obnonor.com/service/data/webservice\">"
		    + bodyStr + "</body>";
	    try {
		bodyEl = XmlParser.readWithException(
			new ByteArrayInputStream(StringUtil
				.changeToUTF8Bytes(content)))
			.getDocumentElement();
		// importNode is needed because the parsed element belongs to a different document than the
		// request element.
		wsRequestElement.appendChild(doc.importNode(bodyEl, true));
	    } catch (Exception ex) {
		// Not well-formed XML: keep the body as plain text content instead of dropping it.
		Element textBodyEl = doc.createElementNS(
			"http://obnonor.com/service/data/webservice", "body");
		textBodyEl.setTextContent(bodyStr);
		wsRequestElement.appendChild(textBodyEl);
	    }
	}
	String url = null;
	// Everything before the first "?" becomes the url text, and the full string is parsed again
	// below for the query.
	int index = restWizardModel.getUrlText().indexOf("?");
	if (-1 == index) {
	    url = restWizardModel.getUrlText();
	} else {
	    url = restWizardModel.getUrlText().substring(0, index);
	}
	// A scratch document builds the url and parameter elements, which are imported into the
	// request's document before being appended.
	Document document = XmlParser.createEmptyDocument();
	Element urlEl = document.createElement("url");
	// With an empty url, the url element is still appended, just with no text.
	if (url.length() > 0) {
	    urlEl.setTextContent(url);
	}
	wsRequestElement.appendChild(doc.importNode(urlEl, true));
	Element urlParams = document.createElement("urlParameters");
	try {
	    // A URISyntaxException stops parameter parsing; rows already built stay in urlParams,
	    // which is appended either way.
	    URI uri = new URI(restWizardModel.getUrlText());
	    String query = uri.getRawQuery();
	    if (query != null && query.trim().length() > 0) {
		String[] parameters = query.split("&");
		for (String parameter : parameters) {
		    // Split before decoding, so a quoted "%26" or "%3D" stays in its name or value. A
		    // parameter with no "=" gets empty text, and "a=b=c" keeps "b=c" as its value.
		    String[] nameValue = parameter.split("=", 2);
		    Element urlParam = urlParams.getOwnerDocument()
			    .createElement("urlParameter");
		    // Prefixing "?" lets URI treat the text as a query, so getQuery percent-decodes it,
		    // for example "x%20y" to "x y".
		    urlParam.setAttribute("name", URI.create("?" + nameValue[0]).getQuery());
		    urlParam.setTextContent(nameValue.length > 1
			    ? URI.create("?" + nameValue[1]).getQuery() : "");
		    urlParams.appendChild(urlParam);
		}
	    }
	} catch (URISyntaxException e) {
	}

	if (urlParams != null) {
	    wsRequestElement.appendChild(doc.importNode(urlParams, true));
	}
    }

    @Override
    public void setVisible(boolean visible) {
	// On showing the page, the model url (possibly set by another page) is split back into the url
	// field and table rows.
	if (visible) {
	    String urlStr = restWizardModel.getUrlText();
	    try {
		if (urlStr != null && urlStr.trim().length() > 0) {
		    // The last "?" splits the url here.
		    int index = urlStr.lastIndexOf("?");
		    if (index == -1) {
			urlText.setText(urlStr);
		    } else {
			urlText.setText(urlStr.substring(0, index));
		    }

		    // If the url fails to parse, the url field has already been set but the table keeps
		    // its previous rows.
		    URI uri = new URI(urlStr);
		    String query = uri.getRawQuery();
		    if (query != null && query.trim().length() > 0) {
			String[] parameters = query.split("&");
			// Rows are cleared only when the url has a non-empty query; otherwise the earlier rows
			// remain.
			urlPropTable.getTable().removeAll();
			for (String parameter : parameters) {
			    // Split before decoding, so a quoted "%26" or "%3D" stays in its name or value.
			    String[] nameValue = parameter.split("=", 2);
			    urlPropTable.addProperty(URI.create("?" + nameValue[0]).getQuery(),
				    nameValue.length > 1 ? URI.create("?" + nameValue[1]).getQuery() : "");
			}
			// addProperty fires no change, and the url field above rebuilt the model url from the
			// old rows, so rebuild it from the new ones.
			urlPropTable.firePropertyTableChangedEvent();
		    }

		}
	    } catch (URISyntaxException e) {

	    }
	}
	super.setVisible(visible);
    }

    /**
     * Checks run in order and the first failure sets the message, marks the page incomplete and
     * returns false: blank id, id with invalid white space, duplicate id, empty url. Passing all
     * checks also overwrites the model url and the request model's id.
     */
    private boolean validatePage() {
	String id = idText.getText();
	if (id.trim().length() == 0) {
	    setErrorMessage("Please specify valid id.");
	    setPageComplete(false);
	    return false;
	}
	if (!IDGenerator.isValidStringValue(id)) {
	    setErrorMessage("ID '" + id
		    + "'  is not a valid string, contains invalid white space.");
	    setPageComplete(false);
	    return false;
	}
	// Any exception from the editor lookup or the id check is swallowed, so the duplicate check is
	// then skipped.
	try {
	    ObnonorXmlEditor editor = DesignerIDEHelper
		    .getActiveObnonorXmlEditor2();
	    // An id is rejected if it already exists in the active editor's document or in the cached
	    // web service document.
	    if ((editor != null
		    && !IDGenerator.isValidID(id, editor
			    .getObnonorVisualEditor().getDesigner()
			    .getFileDocument())) || (webservicesDoc != null && !IDGenerator
			    .isValidID(id, webservicesDoc))) {
		setErrorMessage("ID '" + id
			+ "' is already defined, please specify different ID.");
		setPageComplete(false);
		return false;
	    }
	} catch (Exception e) {
	}
	String url = urlText.getText().trim();
	if (url.length() == 0) {
	    setErrorMessage("Please specify the content of url.");
	    setPageComplete(false);
	    return false;
	} else {
	    // The model url is reset to the bare field text here and gets the table's query appended
	    // below.
	    restWizardModel.setUrlText(url);
	}
	if (urlPropTable != null) {
	    String params = "";
	    for (TableItem tableItem : urlPropTable.getTable().getItems()) {
		// The name also has "=" encoded as %3D so the later split at the first "=" keeps it whole.
		// Every pair ends with "&", which the substring below removes: rows (a,1),(b,x) give
		// "a=1&b=x&", then "?a=1&b=x".
		String tmp = RemoteURIEditDialog.quoteQueryPart(tableItem.getText()).replace("=", "%3D") + "="
			+ RemoteURIEditDialog.quoteQueryPart(tableItem.getText(1)) + "&";
		params += tmp;
	    }
	    // With no rows, the model url stays as the bare field text.
	    if (urlPropTable.getTable().getItems().length > 0) {
		try {
		    // Append the table's parameters, each name and value quoted above, to the url as its
		    // query string
		    URI uri = new URI("?" + params.substring(0, params.length() - 1));
		    restWizardModel.setUrlText(url + uri.toString());
		} catch (URISyntaxException e) {
		}
	    }
	}
	((AbstractSRSubElementWizard) getWizard()).getRequestModel()
		.setRequestID(id);
	setPageComplete(true);
	setErrorMessage(null);
	return true;
    }

    /**
     * Reads the project's web service XML if it exists, caches it in webservicesDoc, and asks
     * IDGenerator for a fresh id of the given type. The lookup considers that document, the active
     * editor's document and the "webServiceRequests" argument. A null type falls back to
     * "request". A null project or a CoreException yields "".
     */
    public static String getIDFromType(IProject project, String elementType) {
	if (project != null) {
	    IFile file = FileUtil.getObnonorWebServiceXml(project);
	    try {
		Document fileDoc = null;
		Document serviceDoc = null;
		String type = elementType;
		if (type == null) {
		    type = "request";
		}
		if (file != null && file.exists()) {
		    serviceDoc = XmlParser.read(file.getContents());
		}
		// Assigned even when null, so a missing file clears any document cached by an earlier
		// call.
		webservicesDoc = serviceDoc;

		ObnonorXmlEditor editor = DesignerIDEHelper
			.getActiveObnonorXmlEditor2();
		if (editor != null) {
		    fileDoc = editor.getObnonorVisualEditor().getDesigner()
			    .getFileDocument();
		}
		return IDGenerator.getID(type, fileDoc, serviceDoc,
			"webServiceRequests");
	    } catch (CoreException e) {
		// ignored
	    }
	}
	return "";
    }

    public static Document getWebservicsDoc() {
	return webservicesDoc;

    }
}
