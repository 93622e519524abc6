// Stand-in for org.eclipse.datatools.connectivity.sqm.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.internal.core.connection;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.modelbase.sql.schema.Database;

/**
 * Keeps one connection info per connection profile and finds the one a database model was read
 * through.
 */
public class DatabaseConnectionRegistry {

	private static final DatabaseConnectionRegistry INSTANCE = new DatabaseConnectionRegistry();

	private final Map<String, ConnectionInfoImpl> infos = new LinkedHashMap<String, ConnectionInfoImpl>();

	public static DatabaseConnectionRegistry getInstance() {
		return INSTANCE;
	}

	/** The connection info of the profile, made on first use. */
	public synchronized ConnectionInfo getConnectionForProfile(IConnectionProfile profile) {
		ConnectionInfoImpl info = infos.get(profile.getName());
		if (info == null || info.getConnectionProfile() != profile) {
			info = new ConnectionInfoImpl(profile);
			infos.put(profile.getName(), info);
		}
		return info;
	}

	/** The connection info whose database model is the given one, or null. */
	public synchronized ConnectionInfo getConnectionForDatabase(Database database) {
		for (ConnectionInfoImpl info : infos.values()) {
			if (database != null && info.hasDatabase(database))
				return info;
		}
		return null;
	}
}
