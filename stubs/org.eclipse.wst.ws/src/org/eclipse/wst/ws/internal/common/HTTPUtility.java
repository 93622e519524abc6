// Stand-in for org.eclipse.wst.ws (not served by any registry): the HTTP helper that the served
//  ws.explorer classes call; only the members they call, written from their callers.
package org.eclipse.wst.ws.internal.common;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Follows the HTTP redirects of a location to the address that answers.
 */
public class HTTPUtility {

	private static final int MAX_REDIRECTS = 10;

	public HTTPUtility() {
	}

	/**
	 * The location a client ends up at: an HTTP location that answers with a redirect is
	 * followed to its target; any other location, or one that cannot be reached, is given back
	 * as it is.
	 */
	public String handleRedirect(String location) {
		String current = location;
		try {
			for (int i = 0; i < MAX_REDIRECTS; i++) {
				URLConnection connection = new URL(current).openConnection();
				if (!(connection instanceof HttpURLConnection))
					return current;
				HttpURLConnection http = (HttpURLConnection) connection;
				http.setInstanceFollowRedirects(false);
				int status = http.getResponseCode();
				String target = http.getHeaderField("Location");
				http.disconnect();
				if (status < 300 || status >= 400 || target == null)
					return current;
				current = new URL(new URL(current), target).toString();
			}
		} catch (IOException e) {
			return current;
		}
		return current;
	}
}
