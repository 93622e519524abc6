// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.desktop;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;

/**
 * The class loader of an installed application; each plugin added at run time gets a loader of
 * its own, kept by the plugin's key.
 */
public class LocalClassLoader extends URLClassLoader
{
	private final Hashtable<String, ClassLoader> _pluginKeysToClassLoaders = new Hashtable<String, ClassLoader>();

	public LocalClassLoader(ClassLoader parent)
	{
		super(new URL[0], parent);
	}

	public void addUrl(URL url)
	{
		addURL(url);
	}

	void addPluginClassLoader(String key, ClassLoader loader)
	{
		_pluginKeysToClassLoaders.put(key, loader);
	}
}
