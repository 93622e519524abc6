package com.obnonor.tests.webservice;

import com.obnonor.tests.Workspace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.junit.rules.ExternalResource;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The SOAP endpoint the web service tests call: a document/literal "add" that answers the sum of
 * its two numbers, served on this machine while a test runs (a rule of the test), and the WSDL
 * (webservice/calc.wsdl) that points at it.
 */
public class CalcEndpoint extends ExternalResource {

	/**
	 * Namespace of the add request and response; the request's a and b are looked up in it, so a
	 * request that leaves them unqualified gets a fault.
	 */
	public static final String NS = "http://tests.obnonor.com/calc";

	private HttpServer server;

	@Override
	protected void before() throws IOException {
		// Port 0 has the system pick a free port on the loopback address, so runs never clash;
		// address() reads back the chosen port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/calc", this::answer);
		server.start();
	}

	@Override
	protected void after() {
		stop();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/calc";
	}

	public void stop() {
		server.stop(0);
	}

	/** The WSDL of the endpoint, written to a new folder as calc.wsdl. */
	public File writeWsdl() throws IOException {
		File file = new File(Files.createTempDirectory("calc").toFile(), "calc.wsdl");
		// The @ENDPOINT@ placeholder becomes this run's address, so the written WSDL points at a
		// live endpoint only while this rule runs.
		Files.writeString(file.toPath(), Workspace.resource("/webservice/calc.wsdl").replace("@ENDPOINT@", address()));
		return file;
	}

	/** The WSDL of the endpoint, written to the workspace file. */
	public IFile writeWsdl(IFile file) throws Exception {
		Workspace.write(file, Workspace.resource("/webservice/calc.wsdl").replace("@ENDPOINT@", address()));
		return file;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String reply;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(in);
			// A missing a or b, or text that is not an int, throws here and is answered with
			// status 500 and a fault.
			int a = Integer.parseInt(request.getElementsByTagNameNS(NS, "a").item(0).getTextContent().trim());
			int b = Integer.parseInt(request.getElementsByTagNameNS(NS, "b").item(0).getTextContent().trim());
			reply = "<c:addResponse xmlns:c=\"" + NS + "\"><c:sum>" + (a + b) + "</c:sum></c:addResponse>";
		} catch (Exception e) {
			status = 500;
			// The fault names only the exception's class, not its message.
			reply = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + e.getClass().getSimpleName() + "</faultstring></soapenv:Fault>";
		}
		byte[] body = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ reply + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		// The body is built in full first, so its exact length can be sent as the Content-Length.
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
