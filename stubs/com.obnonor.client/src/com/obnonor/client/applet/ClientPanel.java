// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.applet;

import com.obnonor.client.ClientSession;
import com.obnonor.client.ClientSessionImpl;
import com.obnonor.client.DisplayService;
import com.obnonor.client.component.NDialogPane;
import com.obnonor.client.visualeditor.VisualEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Panel;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * The panel that shows a client: its root pane renders the UI document of the current session.
 * init starts a session, studioStart puts the visual editor's glass pane over the UI, destroy
 * ends the session.
 */
public class ClientPanel extends Panel
{
	private final Hashtable _properties;
	private final DisplayService _displayService = new DisplayService(this);
	private NDialogPane _rootPane;
	private ClientSessionImpl _clientSession;

	/**
	 * @param properties the client's start properties; "application-type" "XAL" makes the UI
	 *        document a XAL one
	 */
	public ClientPanel(Hashtable properties)
	{
		_properties = properties;
		setLayout(new BorderLayout());
		init();
	}

	public void init()
	{
		_rootPane = new NDialogPane();
		add(_rootPane, BorderLayout.CENTER);
		_clientSession = new ClientSessionImpl(this, "XAL".equals(_properties.get("application-type")));
	}

	/** Starts the client in the studio; the stand-in applies no stylesheets, whatever the flag. */
	public void studioStart(int styleSheetFlag)
	{
		_displayService.pushGlassPane(null);
		validate();
	}

	public void destroy()
	{
		_displayService.popGlassPane();
		if (_rootPane != null)
			remove(_rootPane);
		_rootPane = null;
		_clientSession = null;
	}

	public ClientSession getClientSession()
	{
		return _clientSession;
	}

	public NDialogPane getRootPane()
	{
		return _rootPane;
	}

	public DisplayService getDisplayService()
	{
		return _displayService;
	}

	/** The visual editor of the client panel that shows the component, if any. */
	public static VisualEditor getVisualEditor(Component c)
	{
		ClientPanel panel = (ClientPanel) SwingUtilities.getAncestorOfClass(ClientPanel.class, c);
		return panel == null ? null : panel.getDisplayService().getVisualEditor();
	}
}
