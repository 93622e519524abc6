// Stand-in for org.eclipse.datatools.connectivity.sqm.core.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.sqm.core.ui.services;

import org.eclipse.swt.graphics.Image;

/**
 * Gives the icon of one model object.
 */
public interface ILabelService {

	Image getIcon();
}
