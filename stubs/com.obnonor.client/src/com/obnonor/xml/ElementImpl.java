// Stand-in for the client runtime's XML tree (com.obnonor.xml, not served by any registry):
//  only the members this project calls, written from its callers. Each element wraps a node
//  of a real org.w3c.dom tree, so parsing, XPath and output hand on to javax.xml.
package com.obnonor.xml;

import com.obnonor.xml.events.AttributeChangeEvent;
import com.obnonor.xml.events.AttributeChangeListener;
import com.obnonor.xml.events.ChangeRejectedException;

import java.util.Vector;

import org.w3c.dom.Node;

public class ElementImpl implements Element
{
	/** Prefix of the ids a Document gives to elements that have none. */
	public static final String GENERATED_ID_PREFIX = "nx:";

	static final String WRAPPER_KEY = "com.obnonor.xml.wrapper";

	private final org.w3c.dom.Element _node;
	private final Vector<AttributeChangeListener> _listeners = new Vector<AttributeChangeListener>();

	private ElementImpl(org.w3c.dom.Element node)
	{
		_node = node;
		node.setUserData(WRAPPER_KEY, this, null);
	}

	/**
	 * The one wrapper of a DOM element, null for any other node.
	 */
	public static ElementImpl wrap(Node node)
	{
		if (!(node instanceof org.w3c.dom.Element))
			return null;
		Object wrapper = node.getUserData(WRAPPER_KEY);
		return wrapper != null ? (ElementImpl) wrapper : new ElementImpl((org.w3c.dom.Element) node);
	}

	public static boolean isGeneratedId(String id)
	{
		return id != null && id.startsWith(GENERATED_ID_PREFIX);
	}

	public String toXmlWithoutAutoAssignedIds(boolean indent)
	{
		return Document.toXml(_node, indent);
	}

	public org.w3c.dom.Element getDomElement()
	{
		return _node;
	}

	public String getLocalName()
	{
		return _node.getLocalName() != null ? _node.getLocalName() : _node.getNodeName();
	}

	public String getNamespaceUri()
	{
		return _node.getNamespaceURI();
	}

	public String getAttribute(String name)
	{
		return _node.hasAttribute(name) ? _node.getAttribute(name) : null;
	}

	public void setAttribute(String name, String value)
	{
		AttributeChangeEvent event = new AttributeChangeEvent(this, name, getAttribute(name), value);
		try
		{
			for (AttributeChangeListener l : listeners())
				l.beforeAttributeSet(event);
		}
		catch (ChangeRejectedException e)
		{
			return;
		}
		if (name.indexOf(':') < 0 && !name.equals("xmlns"))
			_node.setAttributeNS(null, name, value);
		else
			_node.setAttribute(name, value);
		for (AttributeChangeListener l : listeners())
			l.onAttributeSet(event);
		getOwnerDocument().fireAttributeChanged(this, name);
	}

	public void removeAttribute(String name)
	{
		if (!_node.hasAttribute(name))
			return;
		AttributeChangeEvent event = new AttributeChangeEvent(this, name, getAttribute(name), null);
		try
		{
			for (AttributeChangeListener l : listeners())
				l.beforeAttributeRemoved(event);
		}
		catch (ChangeRejectedException e)
		{
			return;
		}
		_node.removeAttribute(name);
		for (AttributeChangeListener l : listeners())
			l.onAttributeRemoved(event);
		getOwnerDocument().fireAttributeChanged(this, name);
	}

	public Element getParent()
	{
		return wrap(_node.getParentNode());
	}

	public Document getOwnerDocument()
	{
		return (Document) _node.getOwnerDocument().getUserData(WRAPPER_KEY);
	}

	public int getChildCount()
	{
		return childNodes().size();
	}

	public Object getChildAt(int index)
	{
		return child(childNodes().get(index));
	}

	public Vector getChildren()
	{
		Vector<Object> children = new Vector<Object>();
		for (Node n : childNodes())
			children.add(child(n));
		return children;
	}

	public int indexOfChild(Object child)
	{
		return getChildren().indexOf(child);
	}

	public Object appendChild(Object child)
	{
		return insertChildAt(Integer.MAX_VALUE, child);
	}

	/**
	 * Inserts an Element, moving it from its old parent (and document), or a String as a text
	 * child.
	 */
	public Object insertChildAt(int index, Object child)
	{
		Node childNode;
		if (child instanceof String)
			childNode = _node.getOwnerDocument().createTextNode((String) child);
		else
		{
			childNode = ((ElementImpl) child).getDomElement();
			Element oldParent = ((Element) child).getParent();
			if (oldParent != null)
				oldParent.removeChild(child);
			if (childNode.getOwnerDocument() != _node.getOwnerDocument())
				_node.getOwnerDocument().adoptNode(childNode);
		}
		Vector<Node> nodes = childNodes();
		_node.insertBefore(childNode, index < nodes.size() ? nodes.get(index) : null);
		if (child instanceof String)
			getOwnerDocument().fireTextChanged(this);
		else
			getOwnerDocument().fireChildAdded(this, (Element) child);
		return child;
	}

	public void removeChild(Object child)
	{
		if (child instanceof String)
			removeChildAt(indexOfChild(child));
		else
		{
			_node.removeChild(((ElementImpl) child).getDomElement());
			getOwnerDocument().fireChildRemoved(this, (Element) child);
		}
	}

	public void removeChildAt(int index)
	{
		Node n = childNodes().get(index);
		if (n instanceof org.w3c.dom.Element)
			removeChild(wrap(n));
		else
		{
			_node.removeChild(n);
			getOwnerDocument().fireTextChanged(this);
		}
	}

	public Element deepClone(boolean deep)
	{
		return wrap(_node.cloneNode(deep));
	}

	/**
	 * The text of the first text child, null when there is none.
	 */
	public String getFirstTextChild()
	{
		Node text = firstTextNode();
		return text != null ? text.getNodeValue() : null;
	}

	public void setFirstTextChild(String text)
	{
		Node node = firstTextNode();
		if (node != null)
			node.setNodeValue(text);
		else
			_node.insertBefore(_node.getOwnerDocument().createTextNode(text), _node.getFirstChild());
		getOwnerDocument().fireTextChanged(this);
	}

	public void normalize()
	{
		_node.normalize();
	}

	public void addAttributeChangeListener(AttributeChangeListener listener)
	{
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void removeAttributeChangeListener(AttributeChangeListener listener)
	{
		_listeners.remove(listener);
	}

	/**
	 * This element and its content as XML text, without the ids the document gave.
	 */
	public String toStudioXml()
	{
		return Document.toXml(_node, false);
	}

	/** The element, text and CDATA children. */
	private Vector<Node> childNodes()
	{
		Vector<Node> nodes = new Vector<Node>();
		for (Node n = _node.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof org.w3c.dom.Element || isText(n))
				nodes.add(n);
		return nodes;
	}

	private static Object child(Node n)
	{
		return isText(n) ? (Object) n.getNodeValue() : wrap(n);
	}

	private static boolean isText(Node n)
	{
		return n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE;
	}

	private Node firstTextNode()
	{
		for (Node n : childNodes())
			if (isText(n))
				return n;
		return null;
	}

	private AttributeChangeListener[] listeners()
	{
		return _listeners.toArray(new AttributeChangeListener[0]);
	}
}
