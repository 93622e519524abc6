/*
 * Fetches the resource behind a URL and shows a preview of it in the given composite, while
 * sending progress text to an optional listener. testConnection opens the connection. An HTTP
 * connection sends a GET, and a 200 response not declared over 1 MB is routed by MIME type to an
 * XML or JSON parser. Other MIME types, non-HTTP URLs and exceptions during the HTTP exchange fall
 * back to an embedded browser that loads the URL. A parsed body gets a two-tab folder with a
 * structure tree and the raw text, while a read or parse failure adds a read-only text holding the
 * error. Status calls with isFinished false mark progress steps, and true marks the final outcome.
 */
package com.obnonor.designer.wizards.data.uri;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.json.JSONItem;
import com.obnonor.designer.json.JSONTableTreeViewer;
import com.obnonor.designer.ui.xml.XMLTableTreeViewer;
import com.obnonor.designer.wizards.macro.composite.xml.XMLConfiguration;
import com.obnonor.designer.wizards.macro.composite.xml.XMLPartitionScanner;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.debug.internal.ui.ColorManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class URLBrowseProcessor implements IURIBrowseProcessor {

	/**
	 * Never null after construction, because the constructor asserts it.
	 */
	private URL url;
	/**
	 * Receives the preview controls; may be null, in which case every view method does nothing and
	 * only status updates happen.
	 */
	private Composite preview;
	
	/**
	 * Optional receiver of progress messages; when null, status updates are dropped.
	 */
	private IURIProcessingListener listener;

	/**
	 * Assert.isNotNull throws an unchecked AssertionFailedException for a null url; preview and
	 * listener are stored without checks.
	 */
	public URLBrowseProcessor(URL url, Composite preview, IURIProcessingListener listener) {
		Assert.isNotNull(url);
		this.url = url;
		this.preview = preview;
		this.listener = listener;
	}

	/**
	 * Chooses by connection class: HttpURLConnection goes through processHttpURLConnection, and
	 * any other kind, such as a file: URL, is shown in the embedded browser. Previews are SWT
	 * widgets, so with a non-null preview this must run on the preview's display thread.
	 */
	@Override
	public void testConnection() {

		updateConnectionStatus(false, "Connecting..."); //$NON-NLS-1$
		
		try {
			// An IOException here ends the run with a final failure status and no preview.
			URLConnection connection = url.openConnection();

			updateConnectionStatus(false, "Connected"); //$NON-NLS-1$

			if (connection instanceof HttpURLConnection) {
				processHttpURLConnection((HttpURLConnection)connection);
			} else {
				browseURLWithBrowser(url);
			}

		} catch (IOException e) {
			updateConnectionStatus(true, "Connection failed: " + e.getMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * For status 200 the body is routed by MIME type; any other status ends with a final status
	 * carrying the code, for example 404 gives "Connection failed, error code:404". The finally
	 * block disconnects on every path, including the early return for oversized bodies.
	 */
	private void processHttpURLConnection(HttpURLConnection connection) {

		try {

			updateConnectionStatus(false, "Connecting..."); //$NON-NLS-1$
			connection.setRequestMethod("GET"); //$NON-NLS-1$
			connection.setDoInput(true);

			int response = connection.getResponseCode();

			if (response == 200) {
				
				updateConnectionStatus(false, "Waiting for response..."); //$NON-NLS-1$

				// getContentLength is -1 when the header is absent, so only a declared length
				// above 1048576 bytes stops the run here, and the body is then never read.
				if (connection.getContentLength() > 1048576) { // 1M

					updateConnectionStatus(true, "Connection cancelled: reponse data can't be more than 1MB"); //$NON-NLS-1$
					return;
				}
				
				updateConnectionStatus(false, "Parsing response data..."); //$NON-NLS-1$
				
				// Used when the server sends no Content-Type. Only the text before the first
				// semicolon counts, so "text/xml; charset=UTF-8" yields "text/xml"; the
				// comparisons below are exact and case-sensitive, with no trimming.
				String mimeType = "text/xml"; //$NON-NLS-1$
				
				String contentType = connection.getContentType();
				if (contentType != null && contentType.length() > 0) {
					String[] parts = contentType.split(";"); //$NON-NLS-1$
					mimeType = parts[0];
				}
				
				if (mimeType.equals("text/xml") //$NON-NLS-1$
						| mimeType.equals("application/xml")) { //$NON-NLS-1$
					processXMLResponseData(connection);
				} else if (mimeType.equals("text/javascript") //$NON-NLS-1$
						| mimeType.equals("application/javascript")) { //$NON-NLS-1$
					processJSONResponseData(connection);
				} else { // other type
					// Any other type, for example text/html, is left to the browser, which
					// requests the URL again on its own.
					browseURLWithBrowser(url);
				}
				
				// Sent as the final status whichever branch ran, including when an error view was
				// shown.
				updateConnectionStatus(true, "Connection successful"); //$NON-NLS-1$
			} else {
				updateConnectionStatus(true, "Connection failed, error code:" + response); //$NON-NLS-1$
			}

		} catch (Exception e) {
			// Any exception from the exchange or the parsing shows the URL in the browser and
			// reports failure with the exception's message.
			browseURLWithBrowser(url);
			updateConnectionStatus(true, "Connection failed: " + e.getMessage()); //$NON-NLS-1$
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The tree view is added only if parsing succeeds; on failure, parsingAsXMLDocument has
	 * already added the error view.
	 */
	private void processXMLResponseData(URLConnection connection) {

		String responseData = getResponseData(connection);

		// check XML
		Document document = parsingAsXMLDocument(responseData);
		if (document != null) {
			viewXMLDocument(document, responseData);
		}
	}

	/**
	 * new JSONObject requires a top-level object, so a body that is a JSON array fails parsing and
	 * shows the error view.
	 */
	private void processJSONResponseData(URLConnection connection) {

		String responseData = getResponseData(connection);

		// check JSON
		JSONObject json = parsingAsJSONObject(responseData);
		if (json != null) {
			viewJSONObject(json, responseData);
		}
	}

	/**
	 * Returns null after showing the error view when the data is not a valid JSON object.
	 */
	private JSONObject parsingAsJSONObject(String data) {

		JSONObject json = null;

		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			viewParsingErrorMessage(e.getMessage(), data);
		}

		return json;
	}

	/**
	 * Returns the parsed DOM or null; each failure adds the error view with the raw data before
	 * null is returned.
	 */
	private Document parsingAsXMLDocument(String data) {

		Document document = null;

		DocumentBuilderFactory factory = DocumentBuilderFactory
				.newInstance();
		// do not resolve external entities of the remote response
		try {
			// If a parser lacks one of these features, setFeature throws and the remaining calls
			// in this block are skipped, leaving the factory defaults for those features.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			// parser does not support these features
		}
		factory.setXIncludeAware(false);
		// Entity references stay as nodes in the DOM rather than being replaced by their text.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {

			viewParsingErrorMessage(e.getMessage(), data);
		}

		if (builder != null) {
			try {
				// getBytes encodes with the platform default charset, while the parser works out
				// the encoding from the bytes and any XML declaration.
				document = builder.parse(new ByteArrayInputStream(data.getBytes()));
			} catch (SAXException e) {

				viewParsingErrorMessage(e.getMessage(), data);
			} catch (IOException e) {

				// After an I/O failure the parse is retried once with the bytes from
				// StringUtil.changeToUTF8Bytes; a second failure of any kind shows the error view
				// and leaves document null.
				try {
					document = builder.parse(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(data)));
				} catch (UnsupportedEncodingException e1) {

					viewParsingErrorMessage(e1.getMessage(), data);	
				} catch (SAXException e1) {

					viewParsingErrorMessage(e1.getMessage(), data);	
				} catch (IOException e1) {

					viewParsingErrorMessage(e1.getMessage(), data);	
				}
			}
		}

		return document;
	}

	/**
	 * Adds a bordered composite holding a Browser that loads the URL. Existing children of preview
	 * remain, and parent.layout() sizes and shows the new controls.
	 */
	private void browseURLWithBrowser(URL url) {

		if (url != null && preview != null) {

			// set controls
			Composite parent = preview;
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			parent.setLayout(gridLayout);

			// set sub controls
			Composite control = new Composite(parent,
					SWT.BORDER);
			GridLayout innerGridLayout = new GridLayout(1, false);
			innerGridLayout.marginWidth = 0;
			innerGridLayout.marginHeight = 0;
			control.setLayout(innerGridLayout);

			GridData viewerGridData = new GridData(SWT.FILL, SWT.FILL, true,
					true, 1, 1);
			control.setLayoutData(viewerGridData);

			Browser browser = new Browser(control, SWT.NONE);
			browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
					1, 1));
			browser.setUrl(url.toString());
			
			parent.layout();
		}
	}

	/**
	 * Adds a read-only scrolling text with the parser message and, when data is non-empty, the
	 * response body after a blank line; null data, as passed from getResponseData, leaves only the
	 * message.
	 */
	private void viewParsingErrorMessage(String parserMessage, String data) {
		
		if (preview != null) {
			
			Composite parent = preview;
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			parent.setLayout(gridLayout);

			Text text = new Text(parent, SWT.V_SCROLL
					| SWT.H_SCROLL | SWT.READ_ONLY | SWT.BORDER);
			text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			
			String message = "Parsing response data failed: " + "\n\n" + parserMessage; //$NON-NLS-1$ //$NON-NLS-2$
			if (data != null && data.length() > 0) {
				message += "\n\nResponse data:" + "\n\n" + data; //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			text.setText(message);
			
			parent.layout();
		}
	}
	
	/**
	 * Builds a tab folder with a tree of the parsed document and a read-only, partitioned source
	 * view of the raw text.
	 */
	private void viewXMLDocument(Document document, String data) {
		
		if (preview != null) {
			
			// set controls
			Composite parent = preview;
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			parent.setLayout(gridLayout);
			
			TabFolder folder = new TabFolder(parent, SWT.NONE);
			GridLayout innerGridLayout = new GridLayout(1, false);
			innerGridLayout.marginWidth = 0;
			innerGridLayout.marginHeight = 0;
			folder.setLayout(innerGridLayout);
			folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
					2, 1));

			XMLTableTreeViewer xmlViewer = new XMLTableTreeViewer(folder);

			GridData treeGridData = new GridData(SWT.FILL, SWT.FILL, true,
					true, 1, 1);
			xmlViewer.getControl().setLayoutData(treeGridData);
			xmlViewer.setInput(document);
			xmlViewer.expandAll();

			Tree tree = xmlViewer.getTree();
			// The first top-level item is selected and revealed only when the tree has items; an
			// empty tree gets no selection.
			if (tree.getItemCount() > 0) {
				xmlViewer.setSelection(new StructuredSelection(tree.getItem(0)
						.getData()), true);
			}

			XMLConfiguration xmlConfig = new XMLConfiguration(
					ColorManager.getDefault());

			
			SourceViewer xmlEditor = new SourceViewer(folder, null, null, false, SWT.BORDER | SWT.MULTI
					| SWT.V_SCROLL | SWT.WRAP);
			xmlEditor.getTextWidget().setFont(
					JFaceResources
							.getFont("org.eclipse.wst.sse.ui.textfont")); //$NON-NLS-1$

			IDocument xmlDocument = new org.eclipse.jface.text.Document();
			// FastPartitioner assigns only the listed content types, so scanner tokens under any
			// other name fall into the default partition.
			IDocumentPartitioner xmlPartitioner = new FastPartitioner(
					new XMLPartitionScanner(),
					new String[] { "__xml_tag", "__xml_comment" }); //$NON-NLS-1$ //$NON-NLS-2$

			// The partitioner is connected and installed before any text is set, so setting the
			// text partitions the whole response.
			xmlPartitioner.connect(xmlDocument);
			xmlDocument.setDocumentPartitioner(xmlPartitioner);

			xmlEditor.configure(xmlConfig);
			xmlEditor.setDocument(xmlDocument);
			xmlEditor.setEditable(false);
			// The text is set last, after the viewer has its configuration and read-only document.
			xmlEditor.getDocument().set(data);

			GridData viewerGridData = new GridData(SWT.FILL, SWT.FILL, true,
					true, 1, 1);
			xmlEditor.getTextWidget().setLayoutData(viewerGridData);

			// Tab order follows creation order, so Result Structure comes before Result Data; each
			// tab shows an existing control through setControl.
			TabItem structure = new TabItem(folder, SWT.NONE);
			structure.setText("Result Structure"); //$NON-NLS-1$
			structure.setControl(xmlViewer.getControl());

			TabItem viewer = new TabItem(folder, SWT.NONE);
			viewer.setText("Result Data"); //$NON-NLS-1$
			viewer.setControl(xmlEditor.getControl());
			
			parent.layout();
		}
	}
	
	/**
	 * Uses the same two-tab layout as the XML view, with a tree rooted at one JSONItem named
	 * "this" that holds the whole object, and a plain text tab with the raw body.
	 */
	private void viewJSONObject(JSONObject json, String data) {
		
		if (preview != null) {
			
			// set controls
			Composite parent = preview;
			GridLayout gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			parent.setLayout(gridLayout);

			// set sub controls
			TabFolder folder = new TabFolder(parent, SWT.NONE);
			GridLayout innerGridLayout = new GridLayout(1, false);
			innerGridLayout.marginWidth = 0;
			innerGridLayout.marginHeight = 0;
			folder.setLayout(innerGridLayout);
			folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

			JSONTableTreeViewer viewer = new JSONTableTreeViewer(folder);

			GridData treeGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			viewer.getControl().setLayoutData(treeGridData);
			JSONItem item = new JSONItem("this", json, null); //$NON-NLS-1$
			// The input is a one-element array holding the root item.
			viewer.setInput(new JSONItem[] { item });

			viewer.expandAll();

			Tree tree = viewer.getTree();
			if (tree.getItemCount() > 0) {
				viewer.setSelection(new StructuredSelection(tree.getItem(0).getData()), true);
			}

			Text text = new Text(folder, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
			GridData viewerGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			text.setLayoutData(viewerGridData);
			text.setText(data);

			TabItem structure = new TabItem(folder, SWT.NONE);
			structure.setText("Result Structure"); //$NON-NLS-1$
			structure.setControl(viewer.getControl());

			TabItem viewerTab = new TabItem(folder, SWT.NONE);
			viewerTab.setText("Result Data"); //$NON-NLS-1$
			viewerTab.setControl(text);
			
			parent.layout();
		}
	}
	
	/**
	 * Reads the body line by line in the platform default charset and rejoins the lines with '\n',
	 * so "a\r\nb" becomes "a\nb\n". On an IOException it shows the error view without data and
	 * returns null.
	 */
	private String getResponseData(URLConnection connection) {
		
		try {
			
			InputStream input = connection.getInputStream();

			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(input));
			StringBuilder responseData = new StringBuilder();

			String currline = null;
			while ((currline = bufferReader.readLine()) != null) {
				responseData.append(currline).append('\n');
			}

			bufferReader.close();
			
			return responseData.toString();
			
		} catch (IOException e) {
			
			viewParsingErrorMessage(e.getMessage(), null);
			
			return null;
		}
	}
	
	/**
	 * Forwards to the listener if one is set. For example, a 200 XML response produces
	 * Connecting..., Connected, Connecting..., Waiting for response..., Parsing response data...,
	 * and finally Connection successful with isFinished true.
	 */
	private void updateConnectionStatus(boolean isFinished, String message) {
		
		if (listener != null) {
			listener.updateConnectionStatus(isFinished, message);
		}
	}
}
