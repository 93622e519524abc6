// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client;

/**
 * Dispatches the client's UI events to their handlers. The stand-in runs no event handlers, so
 * there is never an event being handled.
 */
public class EventHandler
{
	/** The event being handled, null outside a handler. */
	public ClientEvent getClientEvent()
	{
		return null;
	}
}
