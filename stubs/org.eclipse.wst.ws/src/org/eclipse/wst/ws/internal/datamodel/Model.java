// Stand-in for org.eclipse.wst.ws (not served by any registry): the element model that the served
//  ws.explorer classes extend; only the members this project and those classes call, written from their callers.
package org.eclipse.wst.ws.internal.datamodel;

/**
 * A named set of elements with one root element.
 */
public interface Model {

	Element getRootElement();

	boolean setRootElement(Element element);

	boolean addElement(Element element);

	boolean removeElement(Element element);
}
