package com.obnonor.designer.ui.xml;

import com.obnonor.designer.ui.DesignerPluginImages;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Node;

/**
 * Labels of DOM nodes: the node name, and in a second column the value of an attribute or the text
 * of an element.
 */
public class XMLNodeLabelProvider extends LabelProvider implements ITableLabelProvider {

	private boolean _showImages;

	/**
	 * @param showImages whether elements and attributes get their images
	 */
	public XMLNodeLabelProvider(boolean showImages) {
		_showImages = showImages;
	}

	public String getText(Object element) {
		return getColumnText(element, 0);
	}

	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	public Image getColumnImage(Object element, int columnIndex) {
		// Only the first column gets an image.
		if (!_showImages || columnIndex != 0 || !(element instanceof Node)) {
			return null;
		}
		if (((Node) element).getNodeType() == Node.ATTRIBUTE_NODE) {
			// Keys carry the plugin prefix and are registered with DesignerPluginImages on first
			// use.
			return DesignerPluginImages.getImage("com.obnonor.designer.xml_attribute.gif");
		}
		return DesignerPluginImages.getImage("com.obnonor.designer.xml_element.gif");
	}

	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof Node)) {
			// Non-nodes show their toString; null shows as "".
			return element == null ? "" : element.toString();
		}
		Node node = (Node) element;
		if (columnIndex == 0) {
			return node.getNodeName();
		}
		// Attributes show their value in the second column.
		if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
			return node.getNodeValue();
		}
		// Elements show their text, which is "" when they have child elements.
		return XMLTableTreeViewer.getElementText(node);
	}
}
