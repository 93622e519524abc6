// Stand-in for the client runtime's XML parser (com.obnonor.xml, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.xml;

public class ParserFactory
{
	private static final Parser s_parser = new Parser();

	public static Parser getParser()
	{
		return s_parser;
	}
}
