// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client;

import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.mco.McoContainer;
import com.obnonor.client.netservice.RequestService;
import com.obnonor.client.stylesheet.StylesheetSet;
import com.obnonor.client.tags.PluginDocumentHandler;
import com.obnonor.session.DocumentRegistry;
import com.obnonor.util.Log;
import com.obnonor.util.SynchronousLogger;
import com.obnonor.xml.Document;
import com.obnonor.xml.ParserFactory;

/**
 * The session of a client panel. Its UI document starts with an empty root element, "xal" when
 * the application type is XAL and "nxml" otherwise.
 */
public class ClientSessionImpl implements ClientSession
{
	private final ClientPanel _clientPanel;
	private final DocumentRegistry _documentRegistry;
	private final PluginDocumentHandler _uiContentHandler;
	private final Log _log = new SynchronousLogger("ObnonorClient");
	private final McoContainer _mcoContainer = new McoContainer(this);
	private final RequestService _requestService = new RequestService(this);
	private final UiUpdateQueue _uiUpdateQueue = new UiUpdateQueue();
	private final EventHandler _eventHandler = new EventHandler();
	private final StylesheetSet _stylesheetSet = new StylesheetSet();
	private final ApplicationContext _applicationContext = new ApplicationContext();

	public ClientSessionImpl(ClientPanel clientPanel, boolean xal)
	{
		_clientPanel = clientPanel;
		Document uiDocument = ParserFactory.getParser().createEmptyDocument();
		uiDocument.setRootElement(uiDocument.createElement(xal ? "xal" : "nxml"));
		_documentRegistry = new DocumentRegistry(uiDocument);
		_uiContentHandler = new PluginDocumentHandler(this, uiDocument);
	}

	public ClientPanel getClientPanel()
	{
		return _clientPanel;
	}

	public DocumentRegistry getDocumentRegistry()
	{
		return _documentRegistry;
	}

	public DisplayService getDisplayService()
	{
		return _clientPanel.getDisplayService();
	}

	public PluginDocumentHandler getUiContentHandler()
	{
		return _uiContentHandler;
	}

	public Log getLogProvider()
	{
		return _log;
	}

	public McoContainer getMcoContainer()
	{
		return _mcoContainer;
	}

	public RequestService getRequestService()
	{
		return _requestService;
	}

	public UiUpdateQueue getUiUpdateQueue()
	{
		return _uiUpdateQueue;
	}

	public EventHandler getEventHandler()
	{
		return _eventHandler;
	}

	public StylesheetSet getStylesheetSet()
	{
		return _stylesheetSet;
	}

	public ApplicationContext getApplicationContext()
	{
		return _applicationContext;
	}
}
