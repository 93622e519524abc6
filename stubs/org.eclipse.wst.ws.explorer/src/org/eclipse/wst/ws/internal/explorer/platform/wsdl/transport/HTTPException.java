// Stand-in for org.eclipse.wst.ws.explorer (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.wst.ws.internal.explorer.platform.wsdl.transport;

/**
 * An HTTP exchange with a web service that ended in an error status.
 */
public class HTTPException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public HTTPException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
