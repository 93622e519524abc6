// Stand-in for org.eclipse.datatools.connectivity.sqm.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.core.connection;

import java.sql.Connection;

import org.eclipse.datatools.modelbase.sql.schema.Database;

/**
 * The live connection of a connection profile and the database model read through it.
 */
public interface ConnectionInfo {

	Connection getSharedConnection();

	Database getSharedDatabase();
}
