// Stand-in for org.eclipse.datatools.connectivity.sqm.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.core.rte.jdbc;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.emf.common.util.EList;

/**
 * A catalog of a JDBC database; its schemas are read on first use.
 */
public class JDBCCatalog implements Catalog, ICatalogObject {

	private final JDBCDatabase database;
	private final String name;
	private EList<Schema> schemas;

	JDBCCatalog(JDBCDatabase database, String name) {
		this.database = database;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Database getDatabase() {
		return database;
	}

	public Database getCatalogDatabase() {
		return database;
	}

	public synchronized EList<Schema> getSchemas() {
		if (schemas == null)
			schemas = database.readSchemas(name);
		return schemas;
	}

	public String toString() {
		return name;
	}
}
