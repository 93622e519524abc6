// Stand-in for org.eclipse.datatools.connectivity.sqm.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.core.rte.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.datatools.connectivity.drivers.jdbc.IJDBCDriverDefinitionConstants;
import org.eclipse.datatools.connectivity.internal.ConnectivityLog;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfoImpl;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * A database read through JDBC metadata. Catalogs and schemas are read on first use; a database
 * whose tables are named by catalog lists its schemas under catalogs, any other directly.
 */
public class JDBCDatabase implements Database, ICatalogObject {

	private final ConnectionInfoImpl info;
	private final String name;
	private EList<Catalog> catalogs;
	private EList<Schema> schemas;

	public JDBCDatabase(ConnectionInfoImpl info, Connection connection) {
		this.info = info;
		String dbName = info.getConnectionProfile().getBaseProperties().getProperty(IJDBCDriverDefinitionConstants.DATABASE_NAME_PROP_ID);
		if (dbName == null || dbName.length() == 0) {
			try {
				dbName = connection.getCatalog();
			} catch (SQLException e) {
				dbName = null;
			}
		}
		this.name = dbName != null && dbName.length() > 0 ? dbName : info.getConnectionProfile().getName();
	}

	public String getName() {
		return name;
	}

	public Database getCatalogDatabase() {
		return this;
	}

	DatabaseMetaData getMetaData() throws SQLException {
		Connection connection = info.getSharedConnection();
		if (connection == null)
			throw new SQLException("The profile " + info.getConnectionProfile().getName() + " cannot connect"); //$NON-NLS-1$ //$NON-NLS-2$
		return connection.getMetaData();
	}

	public synchronized EList<Catalog> getCatalogs() {
		if (catalogs == null) {
			catalogs = new BasicEList<Catalog>();
			try {
				DatabaseMetaData md = getMetaData();
				if (md.supportsCatalogsInTableDefinitions()) {
					try (ResultSet rs = md.getCatalogs()) {
						while (rs.next())
							catalogs.add(new JDBCCatalog(this, rs.getString("TABLE_CAT"))); //$NON-NLS-1$
					}
				}
			} catch (SQLException e) {
				ConnectivityLog.log(e);
			}
		}
		return catalogs;
	}

	/** The schemas of a database without catalogs; empty when the schemas are under catalogs. */
	public synchronized EList<Schema> getSchemas() {
		if (schemas == null) {
			schemas = getCatalogs().isEmpty() ? readSchemas(null) : new BasicEList<Schema>();
		}
		return schemas;
	}

	/**
	 * The schemas of a catalog (null: of the database); a database without schemas gets one schema
	 * named after the catalog or the database that holds all its tables.
	 */
	EList<Schema> readSchemas(String catalog) {
		EList<Schema> result = new BasicEList<Schema>();
		try {
			DatabaseMetaData md = getMetaData();
			if (md.supportsSchemasInTableDefinitions()) {
				try (ResultSet rs = catalog == null ? md.getSchemas() : md.getSchemas(catalog, null)) {
					while (rs.next())
						result.add(new JDBCSchema(this, catalog, rs.getString("TABLE_SCHEM"))); //$NON-NLS-1$
				}
			} else {
				result.add(new JDBCSchema(this, catalog, null));
			}
		} catch (SQLException e) {
			ConnectivityLog.log(e);
		}
		return result;
	}

	public String toString() {
		return name;
	}
}
