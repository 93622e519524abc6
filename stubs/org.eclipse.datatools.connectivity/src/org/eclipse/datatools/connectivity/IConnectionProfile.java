// Stand-in for org.eclipse.datatools.connectivity (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity;

import java.util.Properties;

/**
 * A named set of connection properties (driver, URL, user, password) kept by the
 * {@link ProfileManager}; the profile is connected while a live connection to its database is open.
 */
public interface IConnectionProfile {

	int DISCONNECTED_STATE = 0;

	int CONNECTED_STATE = 1;

	String getName();

	String getProviderId();

	Properties getBaseProperties();

	int getConnectionState();
}
