// Stand-in for the client runtime's log API (com.obnonor.util, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.util;

/**
 * A log that hands each event to its consumers on the calling thread, before log returns.
 */
public class SynchronousLogger extends Log
{
	public SynchronousLogger(String name)
	{
		super(name);
	}

	public void log(short level, String message, Throwable t, Object attachedObject)
	{
		LogEvent event = new LogEvent(getName(), level, message, t, attachedObject);
		for (LogConsumer consumer : _consumers.toArray(new LogConsumer[0]))
			consumer.log(event);
	}
}
