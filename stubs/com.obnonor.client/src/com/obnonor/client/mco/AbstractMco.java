// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.mco;

import com.obnonor.client.ClientSession;

/**
 * The base class of the MCOs that the MCO wizards generate.
 */
public abstract class AbstractMco
{
	/** The session this MCO was added to. */
	public ClientSession getSession()
	{
		return McoContainer.getClientSessionFromMco(this);
	}
}
