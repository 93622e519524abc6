// Stand-in for org.eclipse.datatools.connectivity.sqm.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.internal.core.connection;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.internal.ConnectionProfile;
import org.eclipse.datatools.connectivity.internal.ConnectivityLog;
import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCDatabase;
import org.eclipse.datatools.modelbase.sql.schema.Database;

/**
 * Connection info of one profile: its shared JDBC connection and the database model that is read
 * lazily through the connection's metadata.
 */
public class ConnectionInfoImpl implements ConnectionInfo {

	private final ConnectionProfile profile;
	private JDBCDatabase database;

	public ConnectionInfoImpl(IConnectionProfile profile) {
		this.profile = (ConnectionProfile) profile;
	}

	public IConnectionProfile getConnectionProfile() {
		return profile;
	}

	/** The profile's open connection, or null when it cannot be opened. */
	public Connection getSharedConnection() {
		try {
			return profile.getConnection();
		} catch (SQLException e) {
			ConnectivityLog.log(e);
			return null;
		}
	}

	/** The database model, or null when the profile cannot connect. */
	public synchronized Database getSharedDatabase() {
		if (database == null) {
			Connection connection = getSharedConnection();
			if (connection != null)
				database = new JDBCDatabase(this, connection);
		}
		return database;
	}

	/** Whether the given model is the one read through this info (without connecting). */
	synchronized boolean hasDatabase(Database candidate) {
		return database == candidate;
	}
}
