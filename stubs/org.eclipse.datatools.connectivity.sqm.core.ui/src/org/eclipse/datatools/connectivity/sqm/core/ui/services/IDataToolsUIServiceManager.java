// Stand-in for org.eclipse.datatools.connectivity.sqm.core.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.core.ui.services;

/**
 * Hands out the UI services for SQL model objects.
 */
public interface IDataToolsUIServiceManager {

	IDataToolsUIServiceManager INSTANCE = new DataToolsUIServiceManager();

	/** The label service of a model object or connection profile. */
	ILabelService getLabelService(Object element);
}
