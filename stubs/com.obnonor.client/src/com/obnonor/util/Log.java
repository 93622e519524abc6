// Stand-in for the client runtime's log API (com.obnonor.util, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.util;

import java.util.Vector;

/**
 * A log with its own consumers.
 */
public abstract class Log extends AbstractLog
{
	protected final Vector<LogConsumer> _consumers = new Vector<LogConsumer>();

	protected Log(String name)
	{
		super(name);
	}

	public void addLogConsumer(LogConsumer consumer)
	{
		if (!_consumers.contains(consumer))
			_consumers.add(consumer);
	}
}
