// Stand-in for org.eclipse.datatools.modelbase.sql (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.modelbase.sql.schema;

/**
 * A named object of the SQL model: a database, catalog, schema, table or column.
 */
public interface SQLObject {

	String getName();
}
