// Stand-in for org.eclipse.datatools.connectivity.sqm.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.internal.core.connection;

/**
 * The connection info type the registry hands out.
 */
public interface ConnectionInfo extends org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo {
}
