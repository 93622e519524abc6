package com.obnonor.designer.ui.xml;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Content of a viewer over a DOM: with elements, the tree of the elements of the input (an array
 * of elements or a node); otherwise the attributes of the input element.
 */
public class XMLElementContentProvider implements ITreeContentProvider {

	private boolean _elements;

	/**
	 * @param elements true for the tree of elements, false for the attributes of one element
	 */
	public XMLElementContentProvider(boolean elements) {
		_elements = elements;
	}

	public Object[] getElements(Object inputElement) {
		// An array input is shown as given, in both modes.
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		// In attribute mode, an element input gives its attributes in the DOM map's order. Any
		// other input gives none.
		if (!_elements) {
			if (inputElement instanceof Element) {
				NamedNodeMap attributes = ((Element) inputElement).getAttributes();
				Object[] result = new Object[attributes.getLength()];
				for (int i = 0; i < result.length; i++) {
					result[i] = attributes.item(i);
				}
				return result;
			}
			return new Object[0];
		}
		// In element mode, the top rows are the input node's child elements, not the node itself.
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		List<Node> children = new ArrayList<Node>();
		// Text, comments and other non-element nodes are left out. In attribute mode nothing has
		// children, so the list stays flat.
		if (_elements && parentElement instanceof Node) {
			NodeList list = ((Node) parentElement).getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
					children.add(list.item(i));
				}
			}
		}
		return children.toArray();
	}

	public Object getParent(Object element) {
		if (element instanceof Node) {
			Node parent = ((Node) element).getParentNode();
			// The document node is not an Element, so a root element reports no parent.
			return parent instanceof Element ? parent : null;
		}
		return null;
	}

	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
