// Stand-in for org.eclipse.datatools.modelbase.sql (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.modelbase.sql.schema;

import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.emf.common.util.EList;

public interface Schema extends SQLObject {

	EList<Table> getTables();

	Database getDatabase();
}
