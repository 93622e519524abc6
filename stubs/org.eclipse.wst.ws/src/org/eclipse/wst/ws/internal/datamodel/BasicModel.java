// Stand-in for org.eclipse.wst.ws (not served by any registry): the element model that the served
//  ws.explorer classes extend; only the members this project and those classes call, written from their callers.
package org.eclipse.wst.ws.internal.datamodel;

import java.util.Vector;

/**
 * A model that keeps its elements in the order they were made.
 */
public class BasicModel implements Model {

	private final Vector<Element> elements = new Vector<Element>();
	private Element root;

	/** The name only tells models apart to a reader. */
	public BasicModel(String name) {
	}

	public Element getRootElement() {
		return root;
	}

	/** Only an element of this model can be the root. */
	public boolean setRootElement(Element element) {
		if (element == null || element.getModel() != this)
			return false;
		addElement(element);
		root = element;
		return true;
	}

	public boolean addElement(Element element) {
		if (element == null || elements.contains(element))
			return false;
		elements.add(element);
		return true;
	}

	public boolean removeElement(Element element) {
		if (!elements.remove(element))
			return false;
		if (root == element)
			root = null;
		element.disconnectAll();
		return true;
	}
}
