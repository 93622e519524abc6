// Stand-in for the data service of the Obnonor server (the maker's server runtime, not rebuilt): run
//  by TomcatHost for the published applications, it answers the data requests that the client
//  runtime's stand-in (ServiceRequestImpl) posts, by running them; no answer is canned.
package org.eclipse.jst.server.tomcat.core.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;

/**
 * A POST of /&lt;context&gt;/dataservice runs a request of the application published in
 * webapps/&lt;context&gt;. Its body is the element of an embedded request (sqlSelect, sqlStatement
 * or restRequest), or, with the query parameter dataRequestId, the parameters element (or nothing)
 * of that data request, which WEB-INF/obnonor-data.xml names as a statement of
 * WEB-INF/obnonor-sql.xml (data service Sql) or a request of WEB-INF/obnonor-webservices.xml.
 * <p>
 * An SQL request runs through JDBC on the connectionDefinition of WEB-INF/obnonor-sql.xml that its
 * connectionId names (the driver loaded from the jars of WEB-INF/lib), each {n} of its where
 * clause or statement bound to the value of the n-th parameter; the answer is the document
 * &lt;sqlResult&gt;&lt;resultSet&gt;&lt;row&gt;&lt;<i>column</i>&gt;value&lt;/<i>column</i>&gt;...
 * &lt;/row&gt;...&lt;/resultSet&gt;&lt;/sqlResult&gt;, one row a row of the result, one element a
 * column (named by its label, empty for null). A REST request's answer is what its URL (with its
 * URL parameters, {n} filled in) answers to its method. A failure answers 500 with the message.
 */
class DataService {

	static final String PATH = "dataservice"; //$NON-NLS-1$

	private static final Pattern PARAMETER = Pattern.compile("\\{\\s*(\\d+)\\s*\\}"); //$NON-NLS-1$

	static void answer(HttpExchange exchange, File app) throws IOException {
		byte[] body;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			if (!new File(app, "WEB-INF").isDirectory()) //$NON-NLS-1$
				throw new IllegalStateException("No application is published at " + app.getName()); //$NON-NLS-1$
			String query = exchange.getRequestURI().getRawQuery();
			String id = query != null && query.startsWith("dataRequestId=") //$NON-NLS-1$
					? URLDecoder.decode(query.substring("dataRequestId=".length()), StandardCharsets.UTF_8) : null; //$NON-NLS-1$
			body = run(app, id, in.readAllBytes());
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		System.out.println("POST " + exchange.getRequestURI() + " " + status); //$NON-NLS-1$ //$NON-NLS-2$
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml" : "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] run(File app, String dataRequestId, byte[] body) throws Exception {
		Element request = body.length == 0 ? null : builder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		List<String> values = new ArrayList<String>();
		Element resource = request;
		if (dataRequestId != null) {
			for (Element parameter : children(request, "parameter")) //$NON-NLS-1$
				values.add(parameter.getTextContent());
			Element definition = byId(config(app, "obnonor-data.xml"), dataRequestId); //$NON-NLS-1$
			Element reference = child(definition, "serviceResourceReference"); //$NON-NLS-1$
			String file = "Sql".equals(reference.getAttribute("dataServiceId")) ? "obnonor-sql.xml" : "obnonor-webservices.xml"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			resource = byId(config(app, file), reference.getAttribute("serviceResourceId")); //$NON-NLS-1$
		}
		String kind = resource == null ? null : resource.getLocalName();
		if ("sqlSelect".equals(kind) || "sqlStatement".equals(kind)) //$NON-NLS-1$ //$NON-NLS-2$
			return query(app, resource, values);
		if ("restRequest".equals(kind)) //$NON-NLS-1$
			return fetch(resource, values);
		throw new IllegalArgumentException("The data service does not run the request " + kind); //$NON-NLS-1$
	}

	/** Runs the select (or the statement's text) on its connection; the rows as the sqlResult document. */
	private static byte[] query(File app, Element statement, List<String> values) throws Exception {
		String sql;
		if ("sqlStatement".equals(statement.getLocalName())) { //$NON-NLS-1$
			sql = text(statement, "statement"); //$NON-NLS-1$
		} else {
			StringBuilder columns = new StringBuilder();
			for (Element column : children(child(statement, "columns"), "column")) //$NON-NLS-1$ //$NON-NLS-2$
				columns.append(columns.length() == 0 ? "" : ", ").append(column.getAttribute("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String where = text(statement, "where"); //$NON-NLS-1$
			sql = "select " + (columns.length() == 0 ? "*" : columns) + " from " + text(statement, "table") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ (where == null || where.trim().length() == 0 ? "" : " where " + where); //$NON-NLS-1$ //$NON-NLS-2$
		}
		List<String> bound = new ArrayList<String>();
		sql = fill(sql, values, bound);
		Element definition = byId(config(app, "obnonor-sql.xml"), statement.getAttribute("connectionId")); //$NON-NLS-1$ //$NON-NLS-2$
		Properties properties = new Properties();
		for (Element property : children(child(definition, "properties"), "property")) //$NON-NLS-1$ //$NON-NLS-2$
			properties.setProperty(property.getAttribute("name"), property.getTextContent()); //$NON-NLS-1$
		List<URL> jars = new ArrayList<URL>();
		File[] files = new File(app, "WEB-INF/lib").listFiles((dir, name) -> name.endsWith(".jar")); //$NON-NLS-1$ //$NON-NLS-2$
		for (File jar : files == null ? new File[0] : files)
			jars.add(jar.toURI().toURL());
		try (URLClassLoader loader = new URLClassLoader(jars.toArray(new URL[jars.size()]), DataService.class.getClassLoader())) {
			Driver driver = (Driver) Class.forName(definition.getAttribute("driver"), true, loader).getDeclaredConstructor().newInstance(); //$NON-NLS-1$
			try (Connection connection = driver.connect(definition.getAttribute("url"), properties); //$NON-NLS-1$
					PreparedStatement prepared = connection.prepareStatement(sql)) {
				ParameterMetaData types = bound.isEmpty() ? null : prepared.getParameterMetaData();
				for (int i = 0; i < bound.size(); i++)
					prepared.setObject(i + 1, bound.get(i), types.getParameterType(i + 1));
				Document result = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				Element resultSet = (Element) result.appendChild(result.createElement("sqlResult")).appendChild(result.createElement("resultSet")); //$NON-NLS-1$ //$NON-NLS-2$
				try (ResultSet rows = prepared.executeQuery()) {
					ResultSetMetaData meta = rows.getMetaData();
					while (rows.next()) {
						Element row = (Element) resultSet.appendChild(result.createElement("row")); //$NON-NLS-1$
						for (int i = 1; i <= meta.getColumnCount(); i++) {
							String value = rows.getString(i);
							row.appendChild(result.createElement(meta.getColumnLabel(i))).setTextContent(value == null ? "" : value); //$NON-NLS-1$
						}
					}
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(result), new StreamResult(out));
				return out.toByteArray();
			}
		}
	}

	/** What the request's URL, with its URL parameters, answers to its method. */
	private static byte[] fetch(Element request, List<String> values) throws Exception {
		StringBuilder url = new StringBuilder(text(request, "url").trim()); //$NON-NLS-1$
		for (Element parameter : children(child(request, "urlParameters"), "urlParameter")) //$NON-NLS-1$ //$NON-NLS-2$
			url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(parameter.getAttribute("name"), StandardCharsets.UTF_8)) //$NON-NLS-1$ //$NON-NLS-2$
					.append('=').append(URLEncoder.encode(fill(parameter.getTextContent(), values, null), StandardCharsets.UTF_8));
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		String method = request.getAttribute("method"); //$NON-NLS-1$
		connection.setRequestMethod(method.length() == 0 ? "GET" : method); //$NON-NLS-1$
		if (connection.getResponseCode() >= 400)
			throw new IOException(url + " answers " + connection.getResponseCode()); //$NON-NLS-1$
		try (InputStream in = connection.getInputStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * The text with each {n} replaced by the n-th value or, when bound is given, by "?" with the
	 * value added to bound.
	 */
	private static String fill(String text, List<String> values, List<String> bound) {
		Matcher m = PARAMETER.matcher(text);
		StringBuffer filled = new StringBuffer();
		while (m.find()) {
			int n = Integer.parseInt(m.group(1));
			if (n >= values.size())
				throw new IllegalArgumentException("The request has no parameter " + n); //$NON-NLS-1$
			if (bound != null)
				bound.add(values.get(n));
			m.appendReplacement(filled, bound != null ? "?" : Matcher.quoteReplacement(values.get(n))); //$NON-NLS-1$
		}
		return m.appendTail(filled).toString();
	}

	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder();
	}

	private static Document config(File app, String name) throws Exception {
		return builder().parse(new File(app, "WEB-INF/" + name)); //$NON-NLS-1$
	}

	/** The element of the document with the id. */
	private static Element byId(Document document, String id) {
		NodeList all = document.getElementsByTagNameNS("*", "*"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < all.getLength(); i++)
			if (id.equals(((Element) all.item(i)).getAttribute("id"))) //$NON-NLS-1$
				return (Element) all.item(i);
		throw new IllegalArgumentException("Nothing of the id " + id + " in " + document.getDocumentURI()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The child elements of the name (none of null). */
	private static List<Element> children(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && name.equals(n.getLocalName()))
				children.add((Element) n);
		return children;
	}

	/** The first child element of the name, or null. */
	private static Element child(Element parent, String name) {
		List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/** The text of the first child element of the name, or null. */
	private static String text(Element parent, String name) {
		Element child = child(parent, name);
		return child == null ? null : child.getTextContent();
	}
}
