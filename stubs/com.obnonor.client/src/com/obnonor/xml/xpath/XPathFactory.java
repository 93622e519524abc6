// Stand-in for the client runtime's XPath (com.obnonor.xml.xpath, not served by any registry):
//  only the members this project calls, written from its callers.
package com.obnonor.xml.xpath;

public class XPathFactory
{
	public static XPath createXPath(String expression)
	{
		return new XPath(expression);
	}
}
