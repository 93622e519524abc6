// Stand-in for org.eclipse.datatools.connectivity.sqm.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.core.rte.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.datatools.connectivity.internal.ConnectivityLog;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

/**
 * A schema of a JDBC database; its tables and views are read on first use.
 */
public class JDBCSchema implements Schema, ICatalogObject {

	private final JDBCDatabase database;
	private final String catalog;
	private final String name;
	private EList<Table> tables;

	/** A null name stands for a database without schemas. */
	JDBCSchema(JDBCDatabase database, String catalog, String name) {
		this.database = database;
		this.catalog = catalog;
		this.name = name;
	}

	public String getName() {
		return name != null ? name : catalog != null ? catalog : database.getName();
	}

	public Database getDatabase() {
		return database;
	}

	public Database getCatalogDatabase() {
		return database;
	}

	public synchronized EList<Table> getTables() {
		if (tables == null) {
			tables = new BasicEList<Table>();
			try (ResultSet rs = database.getMetaData().getTables(catalog, name, "%", new String[] { "TABLE", "VIEW" })) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				while (rs.next())
					tables.add(new JDBCTable(this, rs.getString("TABLE_NAME"))); //$NON-NLS-1$
			} catch (SQLException e) {
				ConnectivityLog.log(e);
			}
		}
		return tables;
	}

	String getCatalogName() {
		return catalog;
	}

	String getSchemaName() {
		return name;
	}

	JDBCDatabase getJDBCDatabase() {
		return database;
	}

	public String toString() {
		return getName();
	}
}
