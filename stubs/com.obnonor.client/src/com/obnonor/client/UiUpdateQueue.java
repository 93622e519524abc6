// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client;

import java.awt.EventQueue;

/**
 * Runs work on the client's UI thread, the AWT event dispatch thread.
 */
public class UiUpdateQueue
{
	public void invokeLater(Runnable runnable)
	{
		EventQueue.invokeLater(runnable);
	}
}
