// Stand-in for the client runtime's session API (com.obnonor.session, not served by any
//  registry): only the members this project calls, written from its callers.
package com.obnonor.session;

import com.obnonor.xml.Document;

/**
 * The documents of a session: the UI document is the one the client shows.
 */
public class DocumentRegistry
{
	private final Document _uiDocument;

	public DocumentRegistry(Document uiDocument)
	{
		_uiDocument = uiDocument;
	}

	public Document getUiDocument()
	{
		return _uiDocument;
	}
}
