// Stand-in for org.eclipse.datatools.connectivity (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.datatools.connectivity.internal.ConnectionProfile;
import org.eclipse.datatools.connectivity.internal.PropertySetStore;

/**
 * The connection profiles of the workspace, in the order they were made, kept in this bundle's
 * state location.
 */
public class ProfileManager {

	private static ProfileManager instance;

	private final PropertySetStore store = new PropertySetStore("profiles.properties"); //$NON-NLS-1$
	private final List<ConnectionProfile> profiles = new ArrayList<ConnectionProfile>();

	public static synchronized ProfileManager getInstance() {
		if (instance == null) {
			instance = new ProfileManager();
			for (PropertySetStore.Entry entry : instance.store.load())
				instance.profiles.add(new ConnectionProfile(entry.name, entry.id, entry.properties));
		}
		return instance;
	}

	/** All profiles; a new profile comes last. */
	public synchronized IConnectionProfile[] getProfiles() {
		return profiles.toArray(new IConnectionProfile[profiles.size()]);
	}

	public synchronized IConnectionProfile getProfileByName(String name) {
		for (ConnectionProfile profile : profiles) {
			if (profile.getName().equals(name))
				return profile;
		}
		return null;
	}

	/**
	 * Adds and stores a profile of the given provider (for example
	 * "org.eclipse.datatools.connectivity.db.generic.connectionProfile") with its base properties.
	 */
	public synchronized IConnectionProfile createProfile(String name, String description, String providerID,
			Properties baseProperties) throws IllegalArgumentException {
		// This stub throws IllegalArgumentException and ignores the description, unlike DTP's
		// ProfileManager, which throws ConnectionProfileException and keeps the description on the
		// profile.
		if (name == null || name.trim().length() == 0 || getProfileByName(name) != null)
			throw new IllegalArgumentException("A profile needs a name that is not taken: " + name); //$NON-NLS-1$
		ConnectionProfile profile = new ConnectionProfile(name, providerID, baseProperties);
		profiles.add(profile);
		save();
		return profile;
	}

	private void save() {
		List<PropertySetStore.Entry> entries = new ArrayList<PropertySetStore.Entry>();
		for (ConnectionProfile profile : profiles)
			entries.add(new PropertySetStore.Entry(profile.getProviderId(), profile.getName(), profile.getBaseProperties()));
		store.save(entries);
	}
}
