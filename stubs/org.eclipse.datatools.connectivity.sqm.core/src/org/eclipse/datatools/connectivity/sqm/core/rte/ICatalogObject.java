// Stand-in for org.eclipse.datatools.connectivity.sqm.core (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.core.rte;

import org.eclipse.datatools.modelbase.sql.schema.Database;

/**
 * A model object read from a live database's catalog.
 */
public interface ICatalogObject {

	Database getCatalogDatabase();
}
