// Stand-in for org.eclipse.wst.ws (not served by any registry): the element model that the served
//  ws.explorer classes extend; only the members this project and those classes call, written from their callers.
package org.eclipse.wst.ws.internal.datamodel;

import java.util.Enumeration;

/**
 * A named node of a {@link Model}, joined to other elements by named relations; each
 * connection is made in both directions, under a relation name and its inverse.
 */
public interface Element {

	String getName();

	void setName(String name);

	Model getModel();

	/** Joins target under relName and this element to the target under inverseRelName. */
	boolean connect(Element target, String relName, String inverseRelName);

	/** The elements joined under the relation name. */
	Enumeration getElements(String relName);

	/** The relations ({@link Rel}) of this element. */
	Enumeration getRels();

	boolean disconnectRel(String relName);

	boolean disconnectAll();

	/** Disconnects the element and takes it out of its model. */
	boolean remove();

	void setPropertyAsObject(String name, Object value);

	Object getPropertyAsObject(String name);

	void setPropertyAsString(String name, String value);

	String getPropertyAsString(String name);
}
