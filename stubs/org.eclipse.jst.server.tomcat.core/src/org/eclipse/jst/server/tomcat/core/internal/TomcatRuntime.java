// Stand-in for org.eclipse.jst.server.tomcat.core (not served by any registry): the runtime type
//  of the Tomcat server; the stand-in host needs no installed Tomcat, so it holds nothing.
package org.eclipse.jst.server.tomcat.core.internal;

import org.eclipse.wst.server.core.model.RuntimeDelegate;

/**
 * A Tomcat runtime: no install is read, since the host is the stand-in's own process.
 */
public class TomcatRuntime extends RuntimeDelegate {
}
