// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client;

import java.util.Map;

/**
 * An event of the client UI with its named parameters.
 */
public class ClientEvent
{
	private final Map<String, String> _parameters;

	public ClientEvent(Map<String, String> parameters)
	{
		_parameters = parameters;
	}

	public String getParameter(String name)
	{
		return _parameters.get(name);
	}
}
