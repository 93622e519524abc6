// Stand-in for the client runtime's data request plugin (com.obnonor.plugin.datarequest, shipped with
//  the platform, not served by any registry): only the members this project calls, written from its
//  callers. The data service answering it runs in the Obnonor server, which is not rebuilt here, so
//  retrieving fails as with no server.
package com.obnonor.plugin.datarequest.datarequest;

import com.obnonor.client.ClientSession;
import com.obnonor.client.netservice.HttpResponse;
import com.obnonor.client.netservice.NetServiceException;
import com.obnonor.xml.Element;

/**
 * A service request of the client: a data request of the server named by its id, or an embedded
 * one, with its element.
 */
public class ServiceRequestImpl {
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

	public HttpResponse retrieve(Object[] args) throws NetServiceException {
		String name = _dataRequestId != null ? _dataRequestId : _request.getLocalName();
		throw new NetServiceException("No data service answers the request " + name + " of session " + _session, null);
	}
}
