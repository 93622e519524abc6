// Stand-in for org.eclipse.datatools.modelbase.sql (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.modelbase.sql.schema;

import org.eclipse.emf.common.util.EList;

public interface Catalog extends SQLObject {

	EList<Schema> getSchemas();

	Database getDatabase();
}
