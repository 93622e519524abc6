// Stand-in for the client runtime's session API (com.obnonor.session, not served by any
//  registry): only the members this project calls, written from its callers.
package com.obnonor.session;

/**
 * A session with its documents.
 */
public interface NxSession
{
	public DocumentRegistry getDocumentRegistry();
}
