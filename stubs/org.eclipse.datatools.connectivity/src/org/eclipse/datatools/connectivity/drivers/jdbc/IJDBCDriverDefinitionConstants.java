// Stand-in for org.eclipse.datatools.connectivity (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.drivers.jdbc;

/**
 * Property names of a JDBC driver definition and of the profiles that use it.
 */
public interface IJDBCDriverDefinitionConstants {

	String DRIVER_CLASS_PROP_ID = "org.eclipse.datatools.connectivity.db.driverClass"; //$NON-NLS-1$

	String URL_PROP_ID = "org.eclipse.datatools.connectivity.db.URL"; //$NON-NLS-1$

	String DATABASE_NAME_PROP_ID = "org.eclipse.datatools.connectivity.db.databaseName"; //$NON-NLS-1$

	String USERNAME_PROP_ID = "org.eclipse.datatools.connectivity.db.username"; //$NON-NLS-1$

	String PASSWORD_PROP_ID = "org.eclipse.datatools.connectivity.db.password"; //$NON-NLS-1$
}
