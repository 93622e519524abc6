// Stand-in for org.eclipse.datatools.connectivity (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.internal;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.connectivity.drivers.DriverManager;
import org.eclipse.datatools.connectivity.drivers.jdbc.IJDBCDriverDefinitionConstants;

/**
 * A stored connection profile. It opens JDBC connections with the driver of its driver
 * definition and counts as connected while one of them is open.
 */
public class ConnectionProfile implements IConnectionProfile {

	/** The base property naming the profile's driver definition. */
	public static final String DRIVER_DEFINITION_PROP_ID = "org.eclipse.datatools.connectivity.driverDefinitionID"; //$NON-NLS-1$

	private final String name;
	private final String providerId;
	private final Properties baseProperties;
	private Connection connection;

	public ConnectionProfile(String name, String providerId, Properties baseProperties) {
		this.name = name;
		this.providerId = providerId;
		this.baseProperties = new Properties();
		this.baseProperties.putAll(baseProperties);
	}

	public String getName() {
		return name;
	}

	public String getProviderId() {
		return providerId;
	}

	public Properties getBaseProperties() {
		return baseProperties;
	}

	public synchronized int getConnectionState() {
		try {
			return connection != null && !connection.isClosed() ? CONNECTED_STATE : DISCONNECTED_STATE;
		} catch (SQLException e) {
			return DISCONNECTED_STATE;
		}
	}

	/**
	 * Returns the profile's open connection, opening it first when there is none.
	 */
	public synchronized Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed())
			connection = createConnection();
		return connection;
	}

	/**
	 * Opens a new JDBC connection from the profile's driver class, URL, user and password.
	 */
	public Connection createConnection() throws SQLException {
		String driverId = baseProperties.getProperty(DRIVER_DEFINITION_PROP_ID);
		DriverInstance driverInstance = driverId == null ? null : DriverManager.getInstance().getDriverInstanceByID(driverId);
		String driverClass = baseProperties.getProperty(IJDBCDriverDefinitionConstants.DRIVER_CLASS_PROP_ID);
		if (driverClass == null && driverInstance != null)
			driverClass = driverInstance.getProperty(IJDBCDriverDefinitionConstants.DRIVER_CLASS_PROP_ID);
		String url = baseProperties.getProperty(IJDBCDriverDefinitionConstants.URL_PROP_ID);
		Properties info = new Properties();
		String user = baseProperties.getProperty(IJDBCDriverDefinitionConstants.USERNAME_PROP_ID);
		String password = baseProperties.getProperty(IJDBCDriverDefinitionConstants.PASSWORD_PROP_ID);
		if (user != null)
			info.setProperty("user", user); //$NON-NLS-1$
		if (password != null)
			info.setProperty("password", password); //$NON-NLS-1$
		Driver driver;
		try {
			driver = driverInstance != null ? driverInstance.createDriver(driverClass)
					: (Driver) Class.forName(driverClass).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new SQLException("Cannot load the JDBC driver " + driverClass + " of profile " + name, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Connection result = driver.connect(url, info);
		if (result == null)
			throw new SQLException("The driver " + driverClass + " does not accept the URL " + url); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}
}
