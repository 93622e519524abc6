// Stand-in for org.eclipse.datatools.modelbase.sql (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.modelbase.sql.tables;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

public interface Column extends SQLObject {

	Table getTable();
}
