/*
 * Builds a wizard page that lets the user pick a palette XML file from disk or from an HTTP URI,
 * previews it, and passes it to a PaletteFactory on finish. Radio buttons choose the active
 * source. Browsing, switching radios or confirming the remote dialog leads to loading through
 * handleLocalFile or handleRemoteUri. Both paths parse a DOM Document, show it in a structure tree
 * and a read-only source view, then check it for a palette element. Only a document that passes is
 * stored in paletteDocument and marks the page complete. A failed read, fetch or parse clears the
 * preview and shows an error.
 */
package com.obnonor.designer.palette.wizards.imports;

import com.obnonor.common.palette.PaletteFactory;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ui.xml.XMLTableTreeViewer;
import com.obnonor.designer.wizards.data.uri.RemoteURIEditDialog;
import com.obnonor.designer.wizards.macro.composite.xml.XMLConfiguration;
import com.obnonor.designer.wizards.macro.composite.xml.XMLPartitionScanner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.debug.internal.ui.ColorManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PaletteImportPage extends WizardPage {

    private static final String PAGE_NAME = "PaletteImportPage";//$NON-NLS-1$

    private final String BROWSE_LABEL = "Browse..."; //$NON-NLS-1$

    private final String REMOTE_LABEL = "Remote..."; //$NON-NLS-1$    

    private final String REPLACE_CHECK_BOX_LABEL = "Replace current palette in obnonor studio";//$NON-NLS-1$

    /**
     * Set once in the constructor; importPaletteFinish hands it the stored document and the
     * replace flag.
     */
    private PaletteFactory paletteFactory;

    /**
     * Holds the last document that passed validateXmlFormat; a later failed or invalid load leaves
     * the earlier value here while the page is marked incomplete.
     */
    private Document paletteDocument;

    private Button paletteFromFileSystemRadio;

    private Button paletteFromRemoteUriRadio;

    private Text filePathField;

    private Text remoteUriField;

    private Button browseFilesButton;

    private Button browseRemoteUriButton;

    /**
     * Parsed from the remote field on every edit, or taken from the remote dialog, and used to
     * seed that dialog; when an edit fails to parse, the previous value stays.
     */
    private URI fullURI;

    // preview composite
    private Composite viewPanel;

    private XMLTableTreeViewer structureViewer;

    private SourceViewer sourceViewer;

    private Button replaceCheckbox;

    protected PaletteImportPage(PaletteFactory paletteFactory) {
        super(PAGE_NAME);
        setTitle("Import Palette");//$NON-NLS-1$
        setDescription("Import a palette file from file system or remote URI.");//$NON-NLS-1$
        // Starts incomplete, so Finish stays disabled until a palette document has been loaded and
        // validated.
        setPageComplete(false);
        this.paletteFactory = paletteFactory;
    }

    @Override
	public void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Controls are built top to bottom: source selection, preview tabs, then the replace
        // option; handlers on the selection controls fill the preview, which exists before any
        // event can fire.
        createSelectinoControl(container);
        createPreviewControl(container);
        createOptionsArea(container);
    }

    @Override
	public void setVisible(boolean useLast) {

        super.setVisible(useLast);

        // Each time the page is shown, focus goes to the field of whichever source radio is
        // selected.
        if (useLast && paletteFromFileSystemRadio.getSelection())
            filePathField.setFocus();

        if (useLast && paletteFromRemoteUriRadio.getSelection())
            remoteUriField.setFocus();
    }

    private void createSelectinoControl(Composite parent) {

        Composite selectionArea = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = false;
        layout.marginWidth = 0;
        selectionArea.setLayout(layout);
        selectionArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        paletteFromFileSystemRadio = new Button(selectionArea, SWT.RADIO);
        paletteFromFileSystemRadio.setText("Select file:");
        filePathField = new Text(selectionArea, SWT.BORDER);
        filePathField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        browseFilesButton = new Button(selectionArea, SWT.PUSH);
        browseFilesButton.setText(BROWSE_LABEL);
        setButtonLayoutData(browseFilesButton);

        paletteFromRemoteUriRadio = new Button(selectionArea, SWT.RADIO);
        paletteFromRemoteUriRadio.setText("Remote URI:");//$NON-NLS-1$
        remoteUriField = new Text(selectionArea, SWT.BORDER);
        remoteUriField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        browseRemoteUriButton = new Button(selectionArea, SWT.PUSH);
        browseRemoteUriButton.setText(REMOTE_LABEL);
        setButtonLayoutData(browseRemoteUriButton);

        // File system is the default source, so the remote field and its button start disabled;
        // the two radio handlers swap these enabled states.
        paletteFromFileSystemRadio.setSelection(true);
        remoteUriField.setEnabled(false);
        browseRemoteUriButton.setEnabled(false);

        browseFilesButton.addSelectionListener(new SelectionAdapter() {

            @Override
			public void widgetSelected(SelectionEvent event) {

                handleBrowseFilesButtonPressed();
            }
        });

        browseRemoteUriButton.addSelectionListener(new SelectionAdapter() {

            @Override
			public void widgetSelected(SelectionEvent event) {

                handleBrowseRemoteUriButtonPressed();
            }
        });

        paletteFromFileSystemRadio.addSelectionListener(new SelectionAdapter() {

            @Override
			public void widgetSelected(SelectionEvent event) {

                fileSystemRadioSelected();
            }
        });

        paletteFromRemoteUriRadio.addSelectionListener(new SelectionAdapter() {

            @Override
			public void widgetSelected(SelectionEvent event) {

                remoteUriRadioSelected();
            }
        });

        remoteUriField.addModifyListener(new ModifyListener() {

            @Override
			public void modifyText(ModifyEvent event) {

                try {

                    // Each edit only reparses the URI and marks the page incomplete; nothing is
                    // fetched until the Remote... dialog is confirmed or the remote radio is
                    // selected again.
                    fullURI = new URI(((Text) event.widget).getText());
                    updateConnectionStatus(false, null);
                } catch (URISyntaxException e) {

                    StringBuilder sb = new StringBuilder();
                    // getReason gives the parser's explanation, e.g. "Invalid URI: Illegal
                    // character in path."
                    sb.append("Invalid URI: ").append(e.getReason()).append(".");//$NON-NLS-1$//$NON-NLS-2$
                    updateConnectionStatus(false, sb.toString());
                }
            }
        });
    }

    private void createPreviewControl(Composite parent) {

        viewPanel = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // Hints of 470 by 300 pixels give the preview its starting size, and grabbing in both
        // directions lets it grow with the wizard.
        gd.widthHint = 470;
        gd.heightHint = 300;
        viewPanel.setLayoutData(gd);
        Composite comp = viewPanel;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        comp.setLayout(layout);

        TabFolder tabFolder = new TabFolder(comp, SWT.NONE);
        GridLayout tabLayout = new GridLayout(1, false);
        tabLayout.marginWidth = 0;
        tabLayout.marginHeight = 0;
        tabFolder.setLayout(tabLayout);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        structureViewer = new XMLTableTreeViewer(tabFolder);

        GridData gd0 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        structureViewer.getControl().setLayoutData(gd0);
        structureViewer.setInput(null);
        structureViewer.expandAll();
        Tree tree = structureViewer.getTree();

        if (tree.getItemCount() > 0)
            structureViewer.setSelection(new StructuredSelection(tree.getItem(0).getData()), true);

        final XMLConfiguration config = new XMLConfiguration(ColorManager.getDefault());
        final String partitionings[] = { "__xml_tag", "__xml_comment" };//$NON-NLS-1$ //$NON-NLS-2$
        sourceViewer = new SourceViewer(tabFolder, null, null, false, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL
                | SWT.BORDER);
        sourceViewer.getTextWidget().setFont(JFaceResources.getFont("org.eclipse.wst.sse.ui.textfont"));//$NON-NLS-1$

        IDocument document = new org.eclipse.jface.text.Document();
        // The partitioner splits the document into the two content types listed above; it is
        // connected to the document before being installed on it.
        IDocumentPartitioner partitioner = new FastPartitioner(new XMLPartitionScanner(), partitionings);
        partitioner.connect(document);
        document.setDocumentPartitioner(partitioner);
        sourceViewer.configure(config);

        sourceViewer.setDocument(document);
        // Read-only: the source tab only mirrors the text that loadXMLDocument sets.
        sourceViewer.setEditable(false);
        sourceViewer.getDocument().set(null);
        GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        sourceViewer.getTextWidget().setLayoutData(gd2);

        TabItem item0 = new TabItem(tabFolder, SWT.NONE);
        item0.setText("Result Structure");
        item0.setControl(structureViewer.getControl());

        TabItem item1 = new TabItem(tabFolder, SWT.NONE);
        item1.setText("Result Data");
        item1.setControl(sourceViewer.getControl());

        comp.layout();
    }

    private void createOptionsArea(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        replaceCheckbox = new Button(container, SWT.CHECK);
        replaceCheckbox.setText(REPLACE_CHECK_BOX_LABEL);
        replaceCheckbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    private void handleBrowseFilesButtonPressed() {

        // Filters to *.xml and starts from the current field text; open returns null on cancel,
        // which leaves the field and page state unchanged.
        FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell());
        dialog.setFilterExtensions(new String[] { "*.xml" });
        dialog.setFileName(filePathField.getText());
        String filePath = dialog.open();

        if (filePath != null) {

            filePathField.setText(filePath);
            handleLocalFile(filePath);
        }
    }

    private void handleBrowseRemoteUriButtonPressed() {

        // The dialog starts from the current URI, and only OK replaces it. Setting the field text
        // fires the modify listener, which marks the page incomplete before handleRemoteUri loads.
        RemoteURIEditDialog dialog = new RemoteURIEditDialog(getShell(), fullURI);

        if (dialog.open() == Window.OK) {

            fullURI = dialog.getFullURI();
            remoteUriField.setText(fullURI.toString());
            handleRemoteUri();
        }
    }

    private void handleLocalFile(String filePath) {

        // An empty or null path is not an error: the page becomes incomplete with no message and
        // an empty preview.
        if (filePath == null || "".equals(filePath)) {

            updateConnectionStatus(false, null);
            loadXMLDocument(null, null);
            return;
        }

        try {

            // Any exception from reading, parsing or converting lands in the catch below, which
            // shows its message and clears the preview.
            Document xmlDoc = XmlParser.readWithException(filePath);
            String xmlString = XmlParser.convertDocumentToString(xmlDoc);
            // The preview is filled before validation, so a document without a palette element
            // stays visible while the error is shown.
            loadXMLDocument(xmlDoc, xmlString);

            if (validateXmlFormat(xmlDoc)) {

                this.paletteDocument = xmlDoc;
                updateConnectionStatus(true, null);
            }

        } catch (Exception e) {

            updateConnectionStatus(false, "Get file failed: " + e.getMessage());//$NON-NLS-1$
            loadXMLDocument(null, null);
        }
    }

	private void handleRemoteUri() {

        try {

            // A null URI is treated like an empty path: no message and an empty preview.
            if (fullURI == null) {

                updateConnectionStatus(false, null);
                loadXMLDocument(null, null);
                return;
            }

            // toURL throws IllegalArgumentException for a relative URI such as "palettes/a.xml"
            // and MalformedURLException when no handler exists for the scheme; both are reported
            // as an unsupported URI.
            URL url = fullURI.toURL();
            // openConnection does not contact the server; the request is sent when
            // processHttpURLConnection asks for the response code.
            URLConnection urlConnection = url.openConnection();

            // Only HTTP connections are processed. For any other scheme nothing is loaded and the
            // page is marked incomplete.
            if (urlConnection instanceof HttpURLConnection) {

                HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
                processHttpURLConnection(httpUrlConnection);
            } else {

                updateConnectionStatus(false, "Connection cancelled: unsupported URI " + fullURI.toString());//$NON-NLS-1$
                loadXMLDocument(null, null);
            }

        } catch (MalformedURLException | IllegalArgumentException e) {

            updateConnectionStatus(false, "Connection cancelled: unsupported URI " + fullURI.toString());//$NON-NLS-1$
            loadXMLDocument(null, null);
            return;

        } catch (IOException e) {

            updateConnectionStatus(false, "Connection failed: " + e.getMessage());//$NON-NLS-1$
            loadXMLDocument(null, null);
        }
    }

    private void fileSystemRadioSelected() {

        // SWT fires selection on both the radio that gains and the one that loses selection, hence
        // the check; the newly active source is reloaded at once so the page state matches it.
        if (paletteFromFileSystemRadio.getSelection()) {

            filePathField.setEnabled(true);
            filePathField.setFocus();
            browseFilesButton.setEnabled(true);

            remoteUriField.setEnabled(false);
            browseRemoteUriButton.setEnabled(false);
            handleLocalFile(filePathField.getText());
        }
    }

    private void remoteUriRadioSelected() {

        if (paletteFromRemoteUriRadio.getSelection()) {

            remoteUriField.setEnabled(true);
            remoteUriField.setFocus();
            browseRemoteUriButton.setEnabled(true);

            filePathField.setEnabled(false);
            browseFilesButton.setEnabled(false);
            // Reloads from fullURI, which may still hold a value set before the user switched
            // away.
            handleRemoteUri();
        }
    }

    private void processHttpURLConnection(HttpURLConnection connection) {

        try {

            connection.setRequestMethod("GET");//$NON-NLS-1$
            connection.setDoInput(true);
            // getResponseCode sends the GET request and blocks until the status line arrives.
            final int responseCode = connection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {

                // The limit is 1024 * 1024 = 1,048,576 bytes; getContentLength returns -1 when the
                // server sends no length, and that passes this check.
                if (connection.getContentLength() > (1024 * 1024)) {

                    updateConnectionStatus(false, "Connection cancelled: reponse data can't be more than 1MB");//$NON-NLS-1$
                    loadXMLDocument(null, null);
                    return;
                }

                // When the server sends no Content-Type, the response is treated as text/xml.
                String contentType = "text/xml";//$NON-NLS-1$
                String str = connection.getContentType();

                if (str != null && str.length() > 0)
                    contentType = str.split(";")[0];//$NON-NLS-1$

                if (contentType.equals("text/xml") | contentType.equals("application/xml")) //$NON-NLS-1$ //$NON-NLS-2$
                    processXMLResponseData(connection);

                else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Invalid response data type: ");//$NON-NLS-1$
                    sb.append("this remote URI reponse data type is \"");//$NON-NLS-1$
                    sb.append(contentType);
                    sb.append("\", not match xml data type, can't load.");//$NON-NLS-1$
                    updateConnectionStatus(false, sb.toString());
                    loadXMLDocument(null, null);
                }

            } else {

                // Any status other than 200 is reported with its code, e.g. a 404 gives
                // "Connection failed: error code: 404".
                updateConnectionStatus(false, "Connection failed: error code: " + responseCode);//$NON-NLS-1$
                loadXMLDocument(null, null);
            }
        } catch (Exception e) {

            updateConnectionStatus(false, "Connection failed: " + e.getMessage());//$NON-NLS-1$
            loadXMLDocument(null, null);

        } finally {

            // Runs after every path above, including after the body has been read, so the
            // connection is always released.
            connection.disconnect();
        }
    }

    /**
     * If the response cannot be read or parsed, the error is shown in the preview panel, and the
     * page is marked incomplete.
     */
    private void processXMLResponseData(URLConnection connection) {

        // A null document means the parse step has already shown its error in the preview panel.
        String xmlStr = getResponseData(connection);
        Document xmlDoc = parsingAsXMLDocument(xmlStr);

        if (xmlDoc != null) {

            loadXMLDocument(xmlDoc, xmlStr);

            if (validateXmlFormat(xmlDoc)) {

                this.paletteDocument = xmlDoc;
                updateConnectionStatus(true, null);
            }
        } else {

            // Passing null clears the header message; the parse failure text is shown in the
            // preview panel instead.
            updateConnectionStatus(false, null);
            loadXMLDocument(null, null);
        }
    }

    private Document parsingAsXMLDocument(String xmlStr) {

        Document xmlDoc = null;
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;

        try {

            // remote data must not pull in external entities
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);//$NON-NLS-1$
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//$NON-NLS-1$

        } catch (ParserConfigurationException pce) {

            // the parser does not support these features
        }

        try {

            docBuilder = builderFactory.newDocumentBuilder();

        } catch (ParserConfigurationException pce) {

            viewParsingErrorMessage(pce.getMessage(), xmlStr);
        }

        if (docBuilder != null) {

            try {

                // The first parse uses String.getBytes with the platform default charset; only an
                // IOException triggers one retry with the bytes from StringUtil.changeToUTF8Bytes,
                // and a SAXException is not retried.
                xmlDoc = docBuilder.parse(new ByteArrayInputStream(xmlStr.getBytes()));

            } catch (SAXException e) {

                viewParsingErrorMessage(e.getMessage(), xmlStr);

            } catch (IOException e) {

                try {

                    xmlDoc = docBuilder.parse(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(xmlStr)));

                } catch (UnsupportedEncodingException ee) {

                    viewParsingErrorMessage(ee.getMessage(), xmlStr);

                } catch (SAXException ee) {

                    viewParsingErrorMessage(ee.getMessage(), xmlStr);

                } catch (IOException ee) {

                    viewParsingErrorMessage(ee.getMessage(), xmlStr);
                }
            }
        }

        // Returns null when the builder cannot be created or the parse fails; the error has
        // already been shown in the preview panel.
        return xmlDoc;
    }

    private String getResponseData(URLConnection urlConnection) {

        StringBuilder builder = new StringBuilder();
        BufferedReader br = null;

        try {

            InputStream in = urlConnection.getInputStream();
            // InputStreamReader without a charset decodes with the platform default. readLine
            // drops line terminators, so each line is rejoined with '\n', and the result always
            // ends with one, e.g. "<a/>" becomes "<a/>\n".
            br = new BufferedReader(new InputStreamReader(in));
            String line = null;

            while ((line = br.readLine()) != null) {

                builder.append(line);
                builder.append('\n');
            }

            br.close();
            return builder.toString();

        } catch (IOException e) {

            // On a read failure the error goes to the preview panel without response data, and
            // null is returned.
            viewParsingErrorMessage(e.getMessage(), null);
        }

        return null;
    }

    private void loadXMLDocument(Document xmlDoc, String xmlStr) {

        // Passing nulls clears both tabs: the tree gets null input and the source view gets an
        // empty string.
        structureViewer.setInput(xmlDoc);

        if (xmlDoc != null)
            structureViewer.expandAll();

        if (xmlStr == null)
            xmlStr = ""; //$NON-NLS-1$

        sourceViewer.getDocument().set(xmlStr);
    }

    private void viewParsingErrorMessage(String errorMessage, String responseData) {

        // Each call adds a new read-only Text to viewPanel, after the tab folder in its one-column
        // layout, and lays the panel out again.
        if (viewPanel != null) {

            Composite comp = viewPanel;
            GridLayout layout = new GridLayout(1, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            comp.setLayout(layout);

            Text viewError = new Text(comp, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
            viewError.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
            String message = "Parsing response data failed: " + "\n\n" + errorMessage;//$NON-NLS-1$ //$NON-NLS-2$
            // Response data is appended only when it is non-empty, e.g. "Parsing response data
            // failed: \n\nmsg\n\nResponse data:\n\n<xml...>".
            message = responseData == null || responseData.length() <= 0 ? message : message + "\n\n" + "Response data:" + "\n\n" + responseData;
            viewError.setText(message);
            comp.layout();
        }
    }

    private boolean validateXmlFormat(Document document) {
        // getElementsByTagName searches every descendant, so a palette element at any depth
        // passes, not only at the root; on failure the page becomes incomplete with an error, but
        // the caller keeps the preview loaded.
        NodeList palettes = document.getElementsByTagName("palette");
        if (palettes.getLength() == 0) {
            updateConnectionStatus(false, "Invalid xml format: The import palette file must start with \"palette\"");//$NON-NLS-1$
            return false;
        }
        return true;
    }

    public boolean importPaletteFinish() {

        // Reads the replace flag at finish time and passes the stored document; returns true
        // whenever importPalette returns normally.
        boolean isReplace = replaceCheckbox.getSelection();
        paletteFactory.importPalette(paletteDocument, isReplace);
        return true;
    }

    public void updateConnectionStatus(boolean complete, String errorInfo) {

        // Pairs page completeness with the header error text; passing null clears the message.
        setPageComplete(complete);
        setErrorMessage(errorInfo);
    }

    public Composite getViewPanel() {

        return viewPanel;
    }

    public URI getURI() {

        // May differ from the field text after an edit that failed to parse.
        return fullURI;
    }
}
