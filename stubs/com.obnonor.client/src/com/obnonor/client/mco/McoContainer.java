// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.mco;

import com.obnonor.client.ClientSession;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The named objects (MCOs) of a client session.
 */
public class McoContainer
{
	private static final Map<Object, ClientSession> s_sessions = Collections.synchronizedMap(new WeakHashMap<Object, ClientSession>());

	private final ClientSession _session;
	private final Hashtable<String, Object> _mcos = new Hashtable<String, Object>();

	public McoContainer(ClientSession session)
	{
		_session = session;
	}

	public void addMco(String name, Object mco)
	{
		_mcos.put(name, mco);
		s_sessions.put(mco, _session);
	}

	public Object getMco(String name)
	{
		return _mcos.get(name);
	}

	/** The session the object was added to; null when it is no MCO. */
	public static ClientSession getClientSessionFromMco(Object mco)
	{
		return s_sessions.get(mco);
	}
}
