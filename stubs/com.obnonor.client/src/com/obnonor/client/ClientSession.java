// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client;

import com.obnonor.client.mco.McoContainer;
import com.obnonor.client.netservice.RequestService;
import com.obnonor.client.tags.PluginDocumentHandler;
import com.obnonor.session.NxSession;
import com.obnonor.util.Log;

/**
 * A session of the client: its UI document and the services around it.
 */
public interface ClientSession extends NxSession
{
	public DisplayService getDisplayService();

	/** The handler that renders the UI document. */
	public PluginDocumentHandler getUiContentHandler();

	public Log getLogProvider();

	public McoContainer getMcoContainer();

	public RequestService getRequestService();

	public UiUpdateQueue getUiUpdateQueue();

	public EventHandler getEventHandler();
}
