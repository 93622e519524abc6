// Stand-in for the client runtime's data request plugin (com.obnonor.plugin.datarequest, shipped with
//  the platform, not served by any registry): only the members this project calls, written from its callers.
package com.obnonor.plugin.datarequest.exceptions;

/**
 * A service request element could not be turned into a request: the message key names the
 * fault, the arguments what it concerns.
 */
public class DataRequestInitializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataRequestInitializationException(String key, String[] args) {
		super(key + ": " + String.join(", ", args));
	}
}
