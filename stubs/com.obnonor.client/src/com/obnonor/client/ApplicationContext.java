// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client;

import com.obnonor.client.component.FocusManager;

/**
 * The context of the running application.
 */
public class ApplicationContext
{
	private final FocusManager _focusManager = new FocusManager();

	public FocusManager getFocusManager()
	{
		return _focusManager;
	}
}
