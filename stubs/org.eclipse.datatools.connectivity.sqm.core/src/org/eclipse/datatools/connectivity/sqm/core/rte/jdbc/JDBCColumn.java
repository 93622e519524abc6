// Stand-in for org.eclipse.datatools.connectivity.sqm.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.core.rte.jdbc;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;

/**
 * A column of a JDBC table.
 */
public class JDBCColumn implements Column, ICatalogObject {

	private final JDBCTable table;
	private final String name;

	JDBCColumn(JDBCTable table, String name) {
		this.table = table;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Table getTable() {
		return table;
	}

	public Database getCatalogDatabase() {
		return table.getCatalogDatabase();
	}

	public String toString() {
		return name;
	}
}
