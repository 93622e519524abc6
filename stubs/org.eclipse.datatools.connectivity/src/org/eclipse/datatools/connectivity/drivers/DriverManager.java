// Stand-in for org.eclipse.datatools.connectivity (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.drivers;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.datatools.connectivity.internal.PropertySetStore;

/**
 * The driver definitions of the workspace, kept in this bundle's state location.
 */
public class DriverManager {

	private static DriverManager instance;

	private final PropertySetStore store = new PropertySetStore("drivers.properties"); //$NON-NLS-1$
	private final List<DriverInstance> drivers = new ArrayList<DriverInstance>();

	public static synchronized DriverManager getInstance() {
		if (instance == null) {
			instance = new DriverManager();
			for (PropertySetStore.Entry entry : instance.store.load())
				instance.drivers.add(new DriverInstance(entry.id, entry.name, entry.properties));
		}
		return instance;
	}

	/** The definitions whose jars are all there. */
	public synchronized DriverInstance[] getValidDriverInstances() {
		List<DriverInstance> valid = new ArrayList<DriverInstance>();
		for (DriverInstance driver : drivers) {
			if (driver.isValid())
				valid.add(driver);
		}
		return valid.toArray(new DriverInstance[valid.size()]);
	}

	public synchronized DriverInstance getDriverInstanceByID(String id) {
		for (DriverInstance driver : drivers) {
			if (driver.getId().equals(id))
				return driver;
		}
		return null;
	}

	public synchronized DriverInstance getDriverInstanceByName(String name) {
		for (DriverInstance driver : drivers) {
			if (driver.getName().equals(name))
				return driver;
		}
		return null;
	}

	/**
	 * Adds and stores a driver definition; jarList holds the driver jars separated by ';'.
	 */
	public synchronized DriverInstance createNewDriverInstance(String name, String jarList, Properties properties) {
		Properties props = new Properties();
		props.putAll(properties);
		props.setProperty(DriverInstance.JAR_LIST_PROP_ID, jarList == null ? "" : jarList); //$NON-NLS-1$
		DriverInstance driver = new DriverInstance("DriverDefn." + name + "." + System.currentTimeMillis(), name, props); //$NON-NLS-1$ //$NON-NLS-2$
		drivers.add(driver);
		save();
		return driver;
	}

	private void save() {
		List<PropertySetStore.Entry> entries = new ArrayList<PropertySetStore.Entry>();
		for (DriverInstance driver : drivers)
			entries.add(new PropertySetStore.Entry(driver.getId(), driver.getName(), driver.getProperties()));
		store.save(entries);
	}
}
