// Stand-in for org.eclipse.datatools.sqltools.editor.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.sqltools.core;

/**
 * Names one database reached through a connection profile.
 */
public class DatabaseIdentifier {

	private final String profileName;
	private final String dbName;

	public DatabaseIdentifier(String profileName, String dbName) {
		this.profileName = profileName;
		this.dbName = dbName;
	}

	public String getProfileName() {
		return profileName;
	}

	public String getDBname() {
		return dbName;
	}

	public boolean equals(Object obj) {
		return obj instanceof DatabaseIdentifier && String.valueOf(profileName).equals(String.valueOf(((DatabaseIdentifier) obj).profileName))
				&& String.valueOf(dbName).equals(String.valueOf(((DatabaseIdentifier) obj).dbName));
	}

	public int hashCode() {
		return String.valueOf(profileName).hashCode() * 31 + String.valueOf(dbName).hashCode();
	}
}
