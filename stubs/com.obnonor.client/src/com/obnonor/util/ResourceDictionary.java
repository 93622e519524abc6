// Stand-in for the client runtime's resource dictionary (com.obnonor.util, not served by any
//  registry): only the members this project calls, written from its callers.
package com.obnonor.util;

/**
 * Holds the flag that makes resource lookups ignore whether they run inside the client.
 */
public class ResourceDictionary
{
	private static volatile boolean s_ignoreIsRunningOnClient = false;

	public static void setIgnoreIsRunningOnClient(boolean ignore)
	{
		s_ignoreIsRunningOnClient = ignore;
	}
}
