// Stand-in for the client runtime's XML parser (com.obnonor.xml, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.xml;

/**
 * The text given to the parser is not well-formed XML, or could not be read.
 */
public class ParserException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ParserException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
