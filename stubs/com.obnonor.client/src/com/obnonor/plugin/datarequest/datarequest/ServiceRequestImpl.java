// Stand-in for the client runtime's data request plugin (com.obnonor.plugin.datarequest, shipped with
//  the platform, not served by any registry): only the members this project calls, written from its
//  callers. Retrieving posts the request to the data service of the application on the server that
//  the session names, which the Tomcat stand-in's host answers (DataService there).
package com.obnonor.plugin.datarequest.datarequest;

import com.obnonor.client.ClientSession;
import com.obnonor.client.ClientSessionImpl;
import com.obnonor.client.netservice.HttpResponse;
import com.obnonor.client.netservice.NetServiceException;
import com.obnonor.xml.Element;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A service request of the client: a data request of the server named by its id, with its
 * parameters element (or none), or an embedded one, with its element.
 */
public class ServiceRequestImpl {
	/** The path of the data service in the application. */
	private static final String DATA_SERVICE = "dataservice";

	private final String _dataRequestId;
	private final Element _request;
	private ClientSession _session;

	public ServiceRequestImpl(String dataRequestId, Element request, ClientSession session) {
		_dataRequestId = dataRequestId;
		_request = request;
		_session = session;
	}

	public ServiceRequestImpl(Element request, ClientSession session) {
		this(null, request, session);
	}

	public void setSession(ClientSession session) {
		_session = session;
	}

	/**
	 * Posts the element (none: an empty body) to the application's data service, the data
	 * request's id as the query parameter dataRequestId; the response is the service's document.
	 */
	public HttpResponse retrieve(Object[] args) throws NetServiceException {
		String path = DATA_SERVICE + (_dataRequestId == null ? "" : "?dataRequestId=" + URLEncoder.encode(_dataRequestId, StandardCharsets.UTF_8));
		String where = path;
		try {
			URL url = ((ClientSessionImpl) _session).getClientPanel().getApplicationUrl(path);
			where = url.toString();
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				if (_request != null)
					out.write(_request.toXmlWithoutAutoAssignedIds(false).getBytes(StandardCharsets.UTF_8));
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				try (InputStream error = connection.getErrorStream()) {
					throw new NetServiceException(where + ": " + connection.getResponseCode() + " "
						+ (error == null ? "" : new String(error.readAllBytes(), StandardCharsets.UTF_8)), null);
				}
			}
			return new HttpResponse(connection.getInputStream());
		} catch (IOException e) {
			throw new NetServiceException(where, e);
		}
	}
}
