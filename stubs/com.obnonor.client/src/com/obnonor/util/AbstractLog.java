// Stand-in for the client runtime's log API (com.obnonor.util, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.util;

/**
 * A named log. Subclasses decide how an event reaches its consumers.
 */
public abstract class AbstractLog
{
	private final String _name;

	protected AbstractLog(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public abstract void log(short level, String message, Throwable t, Object attachedObject);
}
