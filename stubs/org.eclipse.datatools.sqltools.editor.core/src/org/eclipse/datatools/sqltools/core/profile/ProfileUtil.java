// Stand-in for org.eclipse.datatools.sqltools.editor.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.sqltools.core.profile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.sqltools.core.DatabaseIdentifier;

/**
 * Reaches the databases of a connection profile, connecting the profile when needed.
 */
public class ProfileUtil {

	/**
	 * The names of the databases the profile reaches (the one its connection opens); empty when
	 * the profile is unknown or cannot connect.
	 */
	public static List<String> getDatabaseList(String profileName) {
		List<String> names = new ArrayList<String>();
		Database database = getDatabase(profileName);
		if (database != null)
			names.add(database.getName());
		return names;
	}

	/** The database model of the identified profile and database, or null. */
	public static Database getDatabase(DatabaseIdentifier databaseIdentifier) {
		Database database = getDatabase(databaseIdentifier.getProfileName());
		if (database != null && database.getName().equals(databaseIdentifier.getDBname()))
			return database;
		return null;
	}

	private static Database getDatabase(String profileName) {
		IConnectionProfile profile = ProfileManager.getInstance().getProfileByName(profileName);
		if (profile == null)
			return null;
		return DatabaseConnectionRegistry.getInstance().getConnectionForProfile(profile).getSharedDatabase();
	}
}
