// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.netservice;

/**
 * A request of the client to the server failed.
 */
public class NetServiceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NetServiceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
