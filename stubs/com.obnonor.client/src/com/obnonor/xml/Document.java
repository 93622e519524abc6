// Stand-in for the client runtime's XML tree (com.obnonor.xml, not served by any registry):
//  only the members this project calls, written from its callers. Wraps a real org.w3c.dom
//  document; output goes through javax.xml.transform.
package com.obnonor.xml;

import com.obnonor.xml.events.DocumentChangeListener;

import java.io.StringWriter;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * A document of Elements. Every element it creates or reads gets an id: its own, or one the
 * document generates (see ElementImpl.isGeneratedId), so getElementById finds any element.
 */
public class Document
{
	private final org.w3c.dom.Document _dom;
	private final Object _domLock = new Object();
	private final Vector<DocumentChangeListener> _listeners = new Vector<DocumentChangeListener>();
	private int _lastId = 0;

	Document(org.w3c.dom.Document dom)
	{
		_dom = dom;
		dom.setUserData(ElementImpl.WRAPPER_KEY, this, null);
		if (dom.getDocumentElement() != null)
			prepare(dom.getDocumentElement());
	}

	public org.w3c.dom.Document getDomDocument()
	{
		return _dom;
	}

	public Object getDomSynchronizationObject()
	{
		return _domLock;
	}

	public Element createElement(String localName)
	{
		return createElement(localName, null);
	}

	public Element createElement(String localName, String namespaceUri)
	{
		org.w3c.dom.Element node = _dom.createElementNS(namespaceUri, localName);
		assignId(node);
		return ElementImpl.wrap(node);
	}

	public Element getRootElement()
	{
		return ElementImpl.wrap(_dom.getDocumentElement());
	}

	public void setRootElement(Element root)
	{
		org.w3c.dom.Element node = ((ElementImpl) root).getDomElement();
		if (_dom.getDocumentElement() != null)
			_dom.replaceChild(node, _dom.getDocumentElement());
		else
			_dom.appendChild(node);
	}

	public Element getElementById(String id)
	{
		return id == null ? null : ElementImpl.wrap(findById(_dom.getDocumentElement(), id));
	}

	/**
	 * The document as XML text, without the ids it generated.
	 */
	public String toXmlWithoutAutoAssignedIds(boolean indent)
	{
		return toXml(_dom, indent);
	}

	public void addDocumentChangeListener(DocumentChangeListener listener)
	{
		_listeners.add(listener);
	}

	void fireChildAdded(Element parent, Element child)
	{
		for (DocumentChangeListener l : listeners())
			l.childAdded(parent, child);
	}

	void fireChildRemoved(Element parent, Element child)
	{
		for (DocumentChangeListener l : listeners())
			l.childRemoved(parent, child);
	}

	void fireAttributeChanged(Element element, String name)
	{
		for (DocumentChangeListener l : listeners())
			l.attributeChanged(element, name);
	}

	void fireTextChanged(Element element)
	{
		for (DocumentChangeListener l : listeners())
			l.textChanged(element);
	}

	static String toXml(Node node, boolean indent)
	{
		Node copy = node.cloneNode(true);
		removeGeneratedIds(copy);
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node instanceof org.w3c.dom.Document ? "no" : "yes");
			if (indent)
			{
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			}
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(copy), new StreamResult(out));
			return out.toString();
		}
		catch (TransformerException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void removeGeneratedIds(Node node)
	{
		if (node instanceof org.w3c.dom.Element && ElementImpl.isGeneratedId(((org.w3c.dom.Element) node).getAttribute("id")))
			((org.w3c.dom.Element) node).removeAttribute("id");
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
			removeGeneratedIds(n);
	}

	private static Node findById(Node node, String id)
	{
		if (node instanceof org.w3c.dom.Element && id.equals(((org.w3c.dom.Element) node).getAttribute("id")))
			return node;
		for (Node n = node == null ? null : node.getFirstChild(); n != null; n = n.getNextSibling())
		{
			Node found = findById(n, id);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Drops text nodes of white space only and gives every element an id.
	 */
	private void prepare(org.w3c.dom.Element element)
	{
		assignId(element);
		Node n = element.getFirstChild();
		while (n != null)
		{
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
				element.removeChild(n);
			else if (n instanceof org.w3c.dom.Element)
				prepare((org.w3c.dom.Element) n);
			n = next;
		}
	}

	private void assignId(org.w3c.dom.Element element)
	{
		if (element.getAttribute("id").length() == 0)
			element.setAttributeNS(null, "id", ElementImpl.GENERATED_ID_PREFIX + (++_lastId));
	}

	private DocumentChangeListener[] listeners()
	{
		return _listeners.toArray(new DocumentChangeListener[0]);
	}
}
