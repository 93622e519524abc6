// Stand-in for org.eclipse.wst.ws.parser (not served by any registry): the URL helpers that the
//  served ws.explorer classes call; only the members they call, written from their callers.
package org.eclipse.wst.ws.internal.parser.discovery;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Opens locations given as text.
 */
public class NetUtils {

	/**
	 * The URL of the location, or null when the text is no URL.
	 */
	public static URL createURL(String location) {
		try {
			return new URL(location);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * The content of the location, or null when it cannot be read.
	 */
	public static InputStream getURLInputStream(String location) {
		URL url = createURL(location);
		if (url == null)
			return null;
		try {
			return url.openStream();
		} catch (IOException e) {
			return null;
		}
	}
}
