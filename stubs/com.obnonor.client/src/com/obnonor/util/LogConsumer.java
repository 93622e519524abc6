// Stand-in for the client runtime's log API (com.obnonor.util, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.util;

/**
 * Receives the events of the logs it is added to.
 */
public interface LogConsumer
{
	public void log(LogEvent event);

	public void destroy();
}
