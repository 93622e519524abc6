// Stand-in for the desktop client launcher of the client runtime (com.obnonor.client, not served by
//  any registry): the main class that the desktop settings name, which the platform's
//  desktop/obnonor-desktop-launcher.jar holds.
package com.obnonor.client.desktop;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Starts an installed desktop application, in the desktop client workspace (the working folder).
 * The first argument is the application's folder (Applications/&lt;name&gt;): its version.txt names
 * the client (Obnonor/client/desktopclient/&lt;version&gt;/obnonor-desktop-client.jar), its
 * Files/WEB-INF/obnonor-desktop-client.xml the server, context, initial page and window title.
 * The client runs the application in a window; the other arguments (-x, -y, -width, -height) go
 * to it as they are.
 */
public class DesktopLauncher
{
	public static void main(String[] args) throws Exception
	{
		File application = new File(args[0]);
		String version = new String(Files.readAllBytes(new File(application, "version.txt").toPath())).trim();
		File client = new File("Obnonor/client/desktopclient/" + version + "/obnonor-desktop-client.jar");
		Document configuration = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(application, "Files/WEB-INF/obnonor-desktop-client.xml"));
		String context = text(configuration, "context-path-override");
		List<String> clientArgs = new ArrayList<String>(Arrays.asList("-server", text(configuration, "server"),
				"-appcontext", context.length() > 0 ? context : application.getName(),
				"-initialPage", text(configuration, "initial-page"), "-window-title", text(configuration, "window-title")));
		clientArgs.addAll(Arrays.asList(args).subList(1, args.length));
		URLClassLoader loader = new URLClassLoader(new URL[] { client.toURI().toURL() }, DesktopLauncher.class.getClassLoader());
		loader.loadClass("com.obnonor.client.applet.ClientPanel").getMethod("main", String[].class)
				.invoke(null, (Object) clientArgs.toArray(new String[0]));
	}

	private static String text(Document document, String tag)
	{
		return document.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
