// Stand-in for the client runtime's XPath (com.obnonor.xml.xpath, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.xml.xpath;

/**
 * The expression is not valid XPath, or could not be evaluated against the given node.
 */
public class XPathException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public XPathException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
