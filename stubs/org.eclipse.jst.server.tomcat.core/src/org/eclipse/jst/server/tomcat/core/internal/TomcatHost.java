// Stand-in for the Tomcat server program (a host program, not rebuilt): a plain HTTP process that
//  serves the files of the published web modules, and their data requests; run by
//  TomcatServerBehaviour.
package org.eclipse.jst.server.tomcat.core.internal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Arguments: the port, and the webapps folder. A GET of /&lt;context&gt;/&lt;path&gt; answers
 * the file webapps/&lt;context&gt;/&lt;path&gt; as it is (no JSP is compiled or run here); a POST
 * of /&lt;context&gt;/dataservice, a data request of the application, is run by DataService.
 * Anything else is 404.
 */
public class TomcatHost {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		final File webapps = new File(args[1]).getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0); //$NON-NLS-1$
		server.createContext("/", exchange -> answer(exchange, webapps)); //$NON-NLS-1$
		server.start();
		System.out.println("Serving " + webapps + " on http://localhost:" + port); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void answer(HttpExchange exchange, File webapps) throws IOException {
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
		if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/" + DataService.PATH)) { //$NON-NLS-1$ //$NON-NLS-2$
			DataService.answer(exchange, new File(webapps, path.substring(0, path.length() - DataService.PATH.length())));
			return;
		}
		File file = new File(webapps, path).getCanonicalFile();
		// A folder answers 404 here, even with an index.html, while Tomcat would serve its welcome
		// file.
		boolean found = file.isFile() && file.toPath().startsWith(webapps.toPath());
		System.out.println(exchange.getRequestMethod() + " " + path + (found ? " 200" : " 404")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		byte[] body = found ? Files.readAllBytes(file.toPath()) : ("Not found: " + path).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
		String type = found ? Files.probeContentType(file.toPath()) : null;
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$
		exchange.sendResponseHeaders(found ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
