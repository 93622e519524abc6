// Stand-in for org.eclipse.jst.j2ee.core: the served 2007 jar does not resolve in this host, and
//  the project only tests objects against this type, so it is the type alone.
package org.eclipse.jst.j2ee.application;

import org.eclipse.emf.ecore.EObject;

/**
 * The model of an enterprise application's deployment descriptor.
 */
public interface Application extends EObject {
}
