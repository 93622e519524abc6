// Stand-in for org.eclipse.wst.ws (not served by any registry): the element model that the served
//  ws.explorer classes extend; only the members this project and those classes call, written from their callers.
package org.eclipse.wst.ws.internal.datamodel;

import java.util.Enumeration;

/**
 * A named relation of one element and the elements it reaches through it.
 */
public interface Rel {

	String getName();

	Enumeration getTargetElements();
}
