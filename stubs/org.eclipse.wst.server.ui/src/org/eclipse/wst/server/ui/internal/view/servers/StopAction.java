// Stand-in for org.eclipse.wst.server.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the served wst.server.core.
package org.eclipse.wst.server.ui.internal.view.servers;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.ui.internal.Messages;

/**
 * Stops a server.
 */
public class StopAction {

	/**
	 * Asks a started server to stop; a server that cannot stop now shows why.
	 */
	public static void stop(IServer server, Shell shell) {
		if (server.getServerState() == IServer.STATE_STOPPED)
			return;
		IStatus status = server.canStop();
		if (!status.isOK()) {
			ErrorDialog.openError(shell, Messages.errorDialogTitle, status.getMessage(), status);
			return;
		}
		server.stop(false);
	}
}
