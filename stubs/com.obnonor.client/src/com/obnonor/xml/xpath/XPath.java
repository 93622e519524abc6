// Stand-in for the client runtime's XPath (com.obnonor.xml.xpath, not served by any registry):
//  only the members this project calls, written from its callers; evaluation hands on to
//  javax.xml.xpath.
package com.obnonor.xml.xpath;

import com.obnonor.xml.Document;
import com.obnonor.xml.Element;
import com.obnonor.xml.ElementImpl;

import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XPath expression, evaluated against a com.obnonor.xml Document or Element or an
 * org.w3c.dom Node. Prefixes in the expression are resolved by the namespace declarations in
 * scope at the context node.
 */
public class XPath
{
	private final String _expression;

	XPath(String expression)
	{
		_expression = expression;
	}

	/**
	 * The selected nodes: elements (as com.obnonor.xml Elements when the context is one), and the
	 * values of selected attributes and text.
	 */
	public Vector evaluate(Object context)
	{
		Vector<Object> result = new Vector<Object>();
		NodeList nodes = (NodeList) evaluate(context, XPathConstants.NODESET);
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Node n = nodes.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
				result.add(n.getNodeValue());
			else
				result.add(context instanceof Node ? n : ElementImpl.wrap(n));
		}
		return result;
	}

	public Element evaluateAsElement(Object context)
	{
		for (Object o : evaluate(context))
			if (o instanceof Element)
				return (Element) o;
		return null;
	}

	public String evaluateAsString(Object context)
	{
		return (String) evaluate(context, XPathConstants.STRING);
	}

	private Object evaluate(Object context, QName type)
	{
		Node node;
		if (context instanceof Document)
			node = ((Document) context).getDomDocument();
		else if (context instanceof ElementImpl)
			node = ((ElementImpl) context).getDomElement();
		else
			node = (Node) context;
		final Node scope = node instanceof org.w3c.dom.Document ? ((org.w3c.dom.Document) node).getDocumentElement() : node;
		javax.xml.xpath.XPath xpath = javax.xml.xpath.XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceContext()
		{
			public String getNamespaceURI(String prefix)
			{
				return scope == null ? null : scope.lookupNamespaceURI(prefix);
			}

			public String getPrefix(String namespaceURI)
			{
				return scope == null ? null : scope.lookupPrefix(namespaceURI);
			}

			public Iterator<String> getPrefixes(String namespaceURI)
			{
				String prefix = getPrefix(namespaceURI);
				return prefix == null ? Collections.<String>emptyIterator() : Collections.singletonList(prefix).iterator();
			}
		});
		try
		{
			return xpath.evaluate(_expression, node, type);
		}
		catch (XPathExpressionException e)
		{
			throw new XPathException(_expression, e);
		}
	}
}
