package com.obnonor.designer.wizards.data.uri;

/**
 * IURIBrowseProcessor is an interface for code that processes the browse
 * request of a specified URI.
 * 
 */
public interface IURIBrowseProcessor {
	
	/**
	 * Tests the connection to the URI and updates the display as needed.
	 */
	public void testConnection ();
	
} // IURIBrowseProcessor
