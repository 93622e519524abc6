package com.obnonor.common.utils;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.xml.ParserFactory;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers: lookups by id, child positions, labels and comparisons of elements, and
 * conversion between W3C elements and the client runtime's elements.
 */
public class NodeUtil
{
	/**
	 * The local name of a node parsed with namespaces, else its tag name without the prefix.
	 */
	public static String getLocalName(Node node)
	{
		if (node == null)
			return null;
		// getLocalName is null for nodes created without namespace support. The prefix is then cut
		// from the node name: "x:item" gives "item".
		String name = node.getLocalName();
		if (name == null)
		{
			name = node.getNodeName();
			int colon = name.indexOf(':');
			if (colon != -1)
				name = name.substring(colon + 1);
		}
		return name;
	}

	/**
	 * True when the node is a direct child of the parent.
	 */
	public static boolean contains(Node parent, Node child)
	{
		// Only the direct parent counts; a grandchild gives false.
		return parent != null && child != null && child.getParentNode() == parent;
	}

	/**
	 * The first element of the document whose id attribute is the id, or null.
	 */
	public static Element getElementById(Document document, String id)
	{
		if (document == null || id == null)
			return null;
		// Elements are scanned in document order, so with duplicate ids the first one is returned.
		NodeList elements = document.getElementsByTagName("*"); //$NON-NLS-1$
		for (int i = 0; i < elements.getLength(); i++)
		{
			Element element = (Element) elements.item(i);
			if (id.equals(element.getAttribute("id"))) //$NON-NLS-1$
				return element;
		}
		return null;
	}

	/**
	 * The position of the child among the element children of the parent, or -1.
	 */
	public static int getIndex(Node parent, Node child)
	{
		if (parent == null)
			return -1;
		// Only element siblings are counted; text and comment nodes are skipped. For children
		// text, a, text, b, b gives 1.
		int index = 0;
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			// Compared by identity, not by content.
			if (node == child)
				return index;
			if (node.getNodeType() == Node.ELEMENT_NODE)
				index++;
		}
		return -1;
	}

	/**
	 * The value of the first text child of the element, or null when it has none.
	 */
	public static String getFirstTextChild(Element element)
	{
		if (element == null)
			return null;
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);
			// CDATA counts as text. Only the first such node is returned; following text nodes are
			// not joined to it.
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
				return node.getNodeValue();
		}
		return null;
	}

	/**
	 * A label for a listed element: its id, else its name, else its local name.
	 */
	public static String getElementLabel(Element element)
	{
		// A missing attribute reads as "", so a blank id or name falls through to the next choice.
		String id = element.getAttribute("id"); //$NON-NLS-1$
		if (id != null && id.trim().length() != 0)
			return id;
		String name = element.getAttribute("name"); //$NON-NLS-1$
		if (name != null && name.trim().length() != 0)
			return name;
		return getLocalName(element);
	}

	/**
	 * Removes the child together with the white space that precedes it, so no blank line is
	 * left where it stood.
	 */
	public static void niceRemoveChild(Element parent, Node child)
	{
		if (!contains(parent, child))
			return;
		Node previous = child.getPreviousSibling();
		// Only one preceding white-space text node is removed. Text that is not blank stays.
		if (previous != null && previous.getNodeType() == Node.TEXT_NODE
				&& previous.getNodeValue().trim().length() == 0)
			parent.removeChild(previous);
		parent.removeChild(child);
	}

	/**
	 * True when both nodes have the same name, namespace and attributes and, where both have
	 * child elements, equal child elements in the same order. Text is not compared.
	 */
	public static boolean nodesEqual(Node first, Node second)
	{
		if (first == second)
			return true;
		if (first == null || second == null || first.getNodeType() != second.getNodeType())
			return false;
		// Local names are compared, so the same element with different prefixes is equal.
		if (!equal(getLocalName(first), getLocalName(second)) || !equal(first.getNamespaceURI(), second.getNamespaceURI()))
			return false;
		if (!attributesEqual(first, second))
			return false;
		NodeList firstChildren = elementChildren(first);
		NodeList secondChildren = elementChildren(second);
		// When either side has no child elements, the nodes count as equal, even if the other side
		// has some.
		if (firstChildren.getLength() == 0 || secondChildren.getLength() == 0)
			return true;
		if (firstChildren.getLength() != secondChildren.getLength())
			return false;
		for (int i = 0; i < firstChildren.getLength(); i++)
		{
			if (!nodesEqual(firstChildren.item(i), secondChildren.item(i)))
				return false;
		}
		return true;
	}

	/**
	 * True when both elements have the same local name and share a non-empty id or name.
	 */
	public static boolean nodesEqualIdOrName(Node first, Node second)
	{
		if (!(first instanceof Element) || !(second instanceof Element))
			return false;
		if (!equal(getLocalName(first), getLocalName(second)))
			return false;
		Element a = (Element) first;
		Element b = (Element) second;
		String id = a.getAttribute("id"); //$NON-NLS-1$
		// An empty id never matches, even when both ids are empty. A matching id is enough; the
		// names are then not compared.
		if (id.length() != 0 && id.equals(b.getAttribute("id"))) //$NON-NLS-1$
			return true;
		String name = a.getAttribute("name"); //$NON-NLS-1$
		return name.length() != 0 && name.equals(b.getAttribute("name")); //$NON-NLS-1$
	}

	private static boolean equal(String a, String b)
	{
		return (a == null) ? b == null : a.equals(b);
	}

	private static boolean attributesEqual(Node first, Node second)
	{
		NamedNodeMap a = first.getAttributes();
		NamedNodeMap b = second.getAttributes();
		int countA = (a == null) ? 0 : a.getLength();
		int countB = (b == null) ? 0 : b.getLength();
		if (countA != countB)
			return false;
		for (int i = 0; i < countA; i++)
		{
			Node attribute = a.item(i);
			// Attributes are looked up by name, so their order does not matter. Equal counts plus
			// a match for each attribute of the first node mean the sets are the same.
			Node other = b.getNamedItem(attribute.getNodeName());
			if (other == null || !equal(attribute.getNodeValue(), other.getNodeValue()))
				return false;
		}
		return true;
	}

	private static NodeList elementChildren(Node node)
	{
		final java.util.List<Node> list = new java.util.ArrayList<Node>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE)
				list.add(children.item(i));
		}
		// A snapshot taken at call time. Later changes to the children are not seen.
		return new NodeList()
		{
			public Node item(int index)
			{
				return (index >= 0 && index < list.size()) ? list.get(index) : null;
			}

			public int getLength()
			{
				return list.size();
			}
		};
	}

	/**
	 * The element as an element of the client runtime, parsed from its markup; null on failure.
	 */
	public static com.obnonor.xml.Element getObnonorElementFromW3cElement(Element element)
	{
		try
		{
			// A round trip through markup, so the result is a separate copy. Changes to it do not
			// reach the W3C element.
			return ParserFactory.getParser().parseXml(XmlParser.convertNodeToString(element)).getRootElement();
		}
		catch (Exception e)
		{
			LogFactory.getLog(NodeUtil.class.getName()).exception(e);
			return null;
		}
	}

	/**
	 * A copy of the client runtime's element as a W3C element owned by the document; null on
	 * failure.
	 */
	public static Element getW3cElementFromObnonorElement(Document document, com.obnonor.xml.Element element)
	{
		try
		{
			String markup = element.toXmlWithoutAutoAssignedIds(false);
			Document parsed = XmlParser.readWithException(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(markup)));
			// importNode makes a deep copy owned by the document, but does not insert it. The
			// caller places it in the tree.
			return (Element) document.importNode(parsed.getDocumentElement(), true);
		}
		catch (Exception e)
		{
			LogFactory.getLog(NodeUtil.class.getName()).exception(e);
			return null;
		}
	}
}
