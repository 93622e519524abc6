// Stand-in for org.eclipse.datatools.connectivity (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes failures of the stand-in bundles to the workbench log.
 */
public class ConnectivityLog {

	public static void log(Throwable e) {
		ILog.of(ConnectivityLog.class).log(new Status(IStatus.ERROR, "org.eclipse.datatools.connectivity", e.getMessage(), e)); //$NON-NLS-1$
	}
}
