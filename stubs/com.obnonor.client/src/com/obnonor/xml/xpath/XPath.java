// Stand-in for the client runtime's XPath (com.obnonor.xml.xpath, not served by any registry):
//  only the members this project calls, written from its callers; evaluation hands on to
//  javax.xml.xpath.
package com.obnonor.xml.xpath;

import com.obnonor.xml.Document;
import com.obnonor.xml.Element;
import com.obnonor.xml.ElementImpl;
import com.obnonor.xml.ParserFactory;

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
 * scope at the context node, and unprefixed element names stand for elements of the default
 * namespace in scope there. A missing (null) context selects nothing.
 */
public class XPath
{
	/** The prefix that unprefixed element names are given when a default namespace is in scope. */
	private static final String DEFAULT_PREFIX = "xpath-default";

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
		if (context == null)
			node = ParserFactory.getParser().createEmptyDocument().getDomDocument();
		else if (context instanceof Document)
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
				if (DEFAULT_PREFIX.equals(prefix))
					prefix = null;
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
		String expression = scope != null && scope.lookupNamespaceURI(null) != null ? qualify(_expression) : _expression;
		try
		{
			return xpath.evaluate(expression, node, type);
		}
		catch (XPathExpressionException e)
		{
			throw new XPathException(_expression, e);
		}
	}

	/**
	 * The expression with DEFAULT_PREFIX put before each unprefixed element name test (not
	 * before attribute, variable, function, axis or operator names, nor inside literals).
	 */
	static String qualify(String expression)
	{
		StringBuilder out = new StringBuilder();
		boolean operand = false; // the last token ends an operand, so a name after it is an operator
		boolean attribute = false; // the last token is "@", "$" or the attribute or namespace axis
		int length = expression.length();
		for (int i = 0, end; i < length; i = end)
		{
			char c = expression.charAt(i);
			end = i + 1;
			if (Character.isWhitespace(c))
			{
				out.append(c);
				continue;
			}
			boolean name = Character.isLetter(c) || c == '_';
			if (c == '\'' || c == '"')
				end = expression.indexOf(c, end) < 0 ? length : expression.indexOf(c, end) + 1;
			else if (name || Character.isDigit(c))
			{
				while (end < length && (Character.isLetterOrDigit(expression.charAt(end)) || "_-.".indexOf(expression.charAt(end)) >= 0))
					end++;
				if (name && expression.startsWith(":", end) && !expression.startsWith("::", end))
					for (end++; end < length && (Character.isLetterOrDigit(expression.charAt(end)) || "_-.*".indexOf(expression.charAt(end)) >= 0);)
						end++;
			}
			else if (expression.startsWith("::", i))
				end = i + 2;
			String token = expression.substring(i, end);
			String next = expression.substring(end).trim();
			boolean call = next.startsWith("(") || next.startsWith("::");
			if (name && !operand && !call && !attribute && token.indexOf(':') < 0)
				out.append(DEFAULT_PREFIX).append(':');
			out.append(token);
			attribute = token.equals("@") || token.equals("$") || next.startsWith("::") && (token.equals("attribute") || token.equals("namespace"))
				|| attribute && token.equals("::");
			operand = name ? !operand && !call : c == '\'' || c == '"' || Character.isDigit(c) || ".)]".indexOf(c) >= 0 || c == '*' && !operand;
		}
		return out.toString();
	}
}
