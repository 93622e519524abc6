// Stand-in for org.eclipse.jst.j2ee.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.jst.j2ee.internal.plugin;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the J2EE UI; gives its wizard images by name.
 */
public class J2EEUIPlugin extends AbstractUIPlugin {

	private static J2EEUIPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static J2EEUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * The image named key (for example "newservlet_wiz") from icons/full/wizban, .gif or .png, or
	 * the missing-image descriptor.
	 */
	public ImageDescriptor getImageDescriptor(String key) {
		for (String ext : new String[] { ".gif", ".png" }) { //$NON-NLS-1$ //$NON-NLS-2$
			URL url = getBundle().getEntry("icons/full/wizban/" + key + ext); //$NON-NLS-1$
			if (url != null)
				return ImageDescriptor.createFromURL(url);
		}
		return ImageDescriptor.getMissingImageDescriptor();
	}
}
