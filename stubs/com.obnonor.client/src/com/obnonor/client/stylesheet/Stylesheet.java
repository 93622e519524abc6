// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.stylesheet;

import com.obnonor.xml.Document;
import com.obnonor.xml.ParserException;
import com.obnonor.xml.ParserFactory;

/**
 * A stylesheet of the client, read from its XML text. The stand-in keeps stylesheets but does
 * not apply their rules to the UI.
 */
public class Stylesheet
{
	private final String _name;
	private final Document _document;

	private Stylesheet(String name, Document document)
	{
		_name = name;
		_document = document;
	}

	public static Stylesheet parseStyleSheet(String text, String name) throws ParserException
	{
		return new Stylesheet(name, ParserFactory.getParser().parseXml(text));
	}

	public String getName()
	{
		return _name;
	}

	public Document getDocument()
	{
		return _document;
	}
}
