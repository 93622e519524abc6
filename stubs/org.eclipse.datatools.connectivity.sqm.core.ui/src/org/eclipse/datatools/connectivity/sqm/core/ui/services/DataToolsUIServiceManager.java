// Stand-in for org.eclipse.datatools.connectivity.sqm.core.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.core.ui.services;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Label services built on the workbench's shared images: containers (profiles, databases,
 * catalogs, schemas) get the folder icon, tables and columns the element icon.
 */
class DataToolsUIServiceManager implements IDataToolsUIServiceManager {

	public ILabelService getLabelService(final Object element) {
		return new ILabelService() {
			public org.eclipse.swt.graphics.Image getIcon() {
				boolean container = element instanceof IConnectionProfile || element instanceof Database
						|| element instanceof Catalog || element instanceof Schema;
				return PlatformUI.getWorkbench().getSharedImages().getImage(
						container ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_ELEMENT);
			}
		};
	}
}
