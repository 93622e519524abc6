// Stand-in for org.eclipse.datatools.connectivity (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.drivers;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A driver definition: a name, the driver jars and the default connection properties (driver
 * class, URL, database name, user).
 */
public class DriverInstance {

	/** The property holding the driver jars, separated by ';'. */
	public static final String JAR_LIST_PROP_ID = "jarList"; //$NON-NLS-1$

	private final String id;
	private final String name;
	private final Properties properties;
	private ClassLoader loader;

	DriverInstance(String id, String name, Properties properties) {
		this.id = id;
		this.name = name;
		this.properties = properties;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	Properties getProperties() {
		return properties;
	}

	public String getJarList() {
		return properties.getProperty(JAR_LIST_PROP_ID, ""); //$NON-NLS-1$
	}

	public String[] getJarListAsArray() {
		List<String> jars = new ArrayList<String>();
		for (String jar : getJarList().split(";")) { //$NON-NLS-1$
			if (jar.trim().length() > 0)
				jars.add(jar.trim());
		}
		return jars.toArray(new String[jars.size()]);
	}

	/** Valid when every jar of the list exists. */
	boolean isValid() {
		for (String jar : getJarListAsArray()) {
			if (!new File(jar).isFile())
				return false;
		}
		return true;
	}

	/**
	 * Loads the JDBC driver class from the definition's jars, or, with no jars, from the bundles
	 * that export it.
	 */
	public synchronized Driver createDriver(String driverClass) throws Exception {
		if (loader == null) {
			String[] jars = getJarListAsArray();
			List<URL> urls = new ArrayList<URL>();
			for (String jar : jars) {
				try {
					urls.add(new File(jar).toURI().toURL());
				} catch (MalformedURLException e) {
					// a jar path that is no URL is left out
				}
			}
			loader = urls.isEmpty() ? DriverInstance.class.getClassLoader()
					: new URLClassLoader(urls.toArray(new URL[urls.size()]), DriverInstance.class.getClassLoader());
		}
		return (Driver) Class.forName(driverClass, true, loader).getDeclaredConstructor().newInstance();
	}
}
