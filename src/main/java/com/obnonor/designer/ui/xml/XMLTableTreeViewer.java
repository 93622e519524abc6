/*
 * Shows a DOM document as a two-column tree whose rows come from the private content provider and
 * whose cells come from XMLNodeLabelProvider, which calls getElementText for an element's second
 * column. Rows start at the document element. Under each element its attributes come first, as
 * leaves, then its child elements; text, comments and other nodes never become rows.
 */
package com.obnonor.designer.ui.xml;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A read-only two column tree of an XML document (a DOM node): each element with its attributes
 * and child elements, named in the first column, with the attribute value or the element's text
 * in the second.
 */
public class XMLTableTreeViewer extends TreeViewer {

	public XMLTableTreeViewer(Composite parent) {
		super(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		getTree().setHeaderVisible(true);
		getTree().setLinesVisible(true);
		TreeColumn nodeColumn = new TreeColumn(getTree(), SWT.LEFT);
		nodeColumn.setText("Node");
		nodeColumn.setWidth(200);
		TreeColumn contentColumn = new TreeColumn(getTree(), SWT.LEFT);
		contentColumn.setText("Content");
		contentColumn.setWidth(200);
		setContentProvider(new NodeContentProvider());
		setLabelProvider(new XMLNodeLabelProvider(true));
	}

	/**
	 * The text of an element that holds text only, else "".
	 */
	static String getElementText(Node node) {
		StringBuilder text = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				// Mixed content gives an empty cell: once a child element turns up, the text
				// gathered so far is dropped, so <a>x<b/></a> shows nothing.
				return "";
			}
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		// Text and CDATA pieces are joined in order and comments are skipped before trimming, e.g.
		// <a> x<!--c-->y </a> gives xy.
		return text.toString().trim();
	}

	private static class NodeContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Document) {
				Node root = ((Document) inputElement).getDocumentElement();
				// A document without a root element gives no rows.
				return root == null ? new Object[0] : new Object[] { root };
			}
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement) {
			List<Node> children = new ArrayList<Node>();
			// Only element nodes get children, so attribute rows are leaves.
			if (parentElement instanceof Node && ((Node) parentElement).getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attributes = ((Node) parentElement).getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					children.add(attributes.item(i));
				}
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
			// DOM gives an attribute no parent node, so an attribute row returns null; the
			// document element returns the Document.
			return element instanceof Node ? ((Node) element).getParentNode() : null;
		}

		public boolean hasChildren(Object element) {
			return getChildren(element).length > 0;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
}
