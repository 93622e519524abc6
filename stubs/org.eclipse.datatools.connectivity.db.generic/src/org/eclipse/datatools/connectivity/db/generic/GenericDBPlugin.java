// Stand-in for org.eclipse.datatools.connectivity.db.generic (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.db.generic;

import java.util.MissingResourceException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the generic JDBC connection profiles; gives their localized strings.
 */
public class GenericDBPlugin extends Plugin {

	/** The provider id of generic JDBC connection profiles. */
	public static final String PROFILE_PROVIDER_ID = "org.eclipse.datatools.connectivity.db.generic.connectionProfile"; //$NON-NLS-1$

	private static GenericDBPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static GenericDBPlugin getDefault() {
		return plugin;
	}

	/** The string of the bundle's plugin.properties, or the key when it has none. */
	public String getResourceString(String key) {
		try {
			return Platform.getResourceBundle(getBundle()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
