package com.obnonor.designer.wizards.data.uri;

/**
 * IURIProcessingListener is an interface for listeners that receive the
 * connection status reported while a URI is processed.
 * 
 */
public interface IURIProcessingListener {
	
	/**
	 * disconnected true means a new test may be started; message may be null to keep the current
	 * text.
	 */
	public void updateConnectionStatus (boolean disconnected, String message);
} // IURIProcessingListener
