// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.desktop;

import com.obnonor.client.applet.ClientPanel;

import java.util.Hashtable;

/**
 * A client run inside the studio: its installed application and, made on first request, its
 * panel.
 */
public class PermissionedClient
{
	private final Hashtable _properties;
	private final InstalledApplication _installedApplication = new InstalledApplication();
	private ClientPanel _clientPanel;

	private PermissionedClient(Hashtable properties)
	{
		_properties = properties;
	}

	public static PermissionedClient createStudioClient(Hashtable properties)
	{
		return new PermissionedClient(properties);
	}

	public InstalledApplication getInstalledApplication()
	{
		return _installedApplication;
	}

	public ClientPanel getClientPanel()
	{
		if (_clientPanel == null)
			_clientPanel = new ClientPanel(_properties);
		return _clientPanel;
	}
}
