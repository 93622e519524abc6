// Stand-in for org.eclipse.jst.jsp.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.jst.jsp.ui.internal.editor;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Gives image descriptors of the JSP UI's images by their path in the bundle.
 */
public class JSPEditorPluginImageHelper {

	private static final JSPEditorPluginImageHelper INSTANCE = new JSPEditorPluginImageHelper();

	public static JSPEditorPluginImageHelper getInstance() {
		return INSTANCE;
	}

	/** The image at the bundle path, or the missing-image descriptor when the bundle lacks it. */
	public ImageDescriptor getImageDescriptor(String resource) {
		Bundle bundle = FrameworkUtil.getBundle(JSPEditorPluginImageHelper.class);
		URL url = bundle == null ? null : bundle.getEntry(resource);
		return url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url);
	}
}
