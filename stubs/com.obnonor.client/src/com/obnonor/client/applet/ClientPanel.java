// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.applet;

import com.obnonor.client.ClientSession;
import com.obnonor.client.ClientSessionImpl;
import com.obnonor.client.DisplayService;
import com.obnonor.client.component.NDialogPane;
import com.obnonor.client.visualeditor.VisualEditor;
import com.obnonor.xml.Document;
import com.obnonor.xml.ElementImpl;
import com.obnonor.xml.ParserFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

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

	/**
	 * Runs the client in a window of its own, as the launches start it. The arguments are pairs
	 * "-name value": the window shows the page -initialPage of the application -appcontext on
	 * -server, at -x, -y, -width, -height, titled -window-title (else the page's address).
	 */
	public static void main(String[] args) throws Exception
	{
		final Hashtable<String, String> properties = new Hashtable<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2)
			properties.put(args[i].substring(1), args[i + 1]);
		final URL page = applicationUrl(properties, properties.get("initialPage"));
		final Document document;
		try (InputStream in = page.openStream())
		{
			document = ParserFactory.getParser().parseXml(in);
		}
		EventQueue.invokeLater(() -> {
			ClientPanel panel = new ClientPanel(properties);
			Frame frame = new Frame(properties.getOrDefault("window-title", page.toString()));
			frame.add(panel);
			frame.setBounds(number(properties, "x", 0), number(properties, "y", 0), number(properties, "width", 800), number(properties, "height", 600));
			frame.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					System.exit(0);
				}
			});
			// the page's elements, in the session's UI document, which the panel draws
			Document ui = panel.getClientSession().getDocumentRegistry().getUiDocument();
			for (org.w3c.dom.Node n = document.getDomDocument().getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof org.w3c.dom.Element)
					ui.getRootElement().appendChild(ElementImpl.wrap(ui.getDomDocument().importNode(n, true)));
			frame.setVisible(true);
		});
	}

	/** The URL of the path in the application of the start properties: -appcontext on -server. */
	public URL getApplicationUrl(String path) throws MalformedURLException
	{
		return applicationUrl(_properties, path);
	}

	private static URL applicationUrl(Map<?, ?> properties, String path) throws MalformedURLException
	{
		String context = (String) properties.get("appcontext");
		return new URL(properties.get("server") + (context.startsWith("/") ? "" : "/") + context + "/" + path);
	}

	private static int number(Hashtable<String, String> properties, String name, int otherwise)
	{
		return properties.containsKey(name) ? Integer.parseInt(properties.get(name)) : otherwise;
	}

	/** The visual editor of the client panel that shows the component, if any. */
	public static VisualEditor getVisualEditor(Component c)
	{
		ClientPanel panel = (ClientPanel) SwingUtilities.getAncestorOfClass(ClientPanel.class, c);
		return panel == null ? null : panel.getDisplayService().getVisualEditor();
	}
}
