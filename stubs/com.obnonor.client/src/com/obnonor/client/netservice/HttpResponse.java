// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.netservice;

import java.io.InputStream;

/**
 * The response to a request of the client.
 */
public class HttpResponse
{
	private final InputStream _inputStream;

	public HttpResponse(InputStream inputStream)
	{
		_inputStream = inputStream;
	}

	public InputStream getInputStream()
	{
		return _inputStream;
	}
}
