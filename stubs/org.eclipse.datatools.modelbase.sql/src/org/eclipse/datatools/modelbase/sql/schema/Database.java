// Stand-in for org.eclipse.datatools.modelbase.sql (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.modelbase.sql.schema;

import org.eclipse.emf.common.util.EList;

/**
 * A database: its schemas, grouped under catalogs where the database has catalogs.
 */
public interface Database extends SQLObject {

	/** The catalogs; empty when the database keeps its schemas directly. */
	EList<Catalog> getCatalogs();

	/** The schemas of a database without catalogs. */
	EList<Schema> getSchemas();
}
