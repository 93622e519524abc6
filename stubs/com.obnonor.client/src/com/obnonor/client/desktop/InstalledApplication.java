// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.desktop;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * An application installed in the client, with its class loader.
 */
public class InstalledApplication
{
	private final LocalClassLoader _localClassLoader = new LocalClassLoader(InstalledApplication.class.getClassLoader());

	public LocalClassLoader getLocalClassLoader()
	{
		return _localClassLoader;
	}

	/** Adds a plugin archive: its classes load through a loader of its own. */
	public void addPluginAtRuntime(File plugin) throws IOException
	{
		if (!plugin.isFile())
			throw new IOException("No plugin archive " + plugin);
		LocalClassLoader loader = new LocalClassLoader(_localClassLoader);
		loader.addUrl(plugin.toURI().toURL());
		_localClassLoader.addPluginClassLoader(plugin.getCanonicalPath(), loader);
	}
}
