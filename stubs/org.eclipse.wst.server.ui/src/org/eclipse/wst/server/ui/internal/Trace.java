// Stand-in for org.eclipse.wst.server.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the served wst.server.core.
package org.eclipse.wst.server.ui.internal;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes trace messages of the server tools UI: levels "/warning" and "/severe" go to the log.
 */
public class Trace {

	public static void trace(String level, String message, Throwable t) {
		int severity = "/severe".equals(level) ? IStatus.ERROR : "/warning".equals(level) ? IStatus.WARNING : IStatus.OK; //$NON-NLS-1$ //$NON-NLS-2$
		// Other levels are dropped here; the real class traces them when enabled.
		if (severity != IStatus.OK)
			ILog.of(Trace.class).log(new Status(severity, "org.eclipse.wst.server.ui", message, t)); //$NON-NLS-1$
	}
}
