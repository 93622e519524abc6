/*
 * Shows each accepted event in a modal dialog on the plugin's shell, and does nothing when no
 * shell is available. Types 1 and 2 and unknown types open an information dialog. Types 3 and 4
 * open an error dialog whose status carries the event's throwable.
 */
package com.obnonor.studio.log.consumer;

import com.obnonor.studio.log.LogPlugin;
import com.obnonor.util.LogEvent;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class DialogLogConsumer extends AbstractLogConsumer {

    public void doConsume(LogEvent e) {
        Shell shell = LogPlugin.getShell();
        if (shell == null)
            return;
        switch (e.getType()) {
        case 1:
            MessageDialog.openInformation(shell, Messages
                    .getString("DialogLogConsumer_debug"), e //$NON-NLS-1$
                    .getLogString());
            break;
        case 2:
            MessageDialog.openInformation(shell, Messages
                    .getString("DialogLogConsumer_info"), e.getLogString()); //$NON-NLS-1$
            break;
        // Type 4 uses the full log string as the dialog message, while type 3 uses getMessage.
        // Both use their type as the status code.
        case 4:
            IStatus status = createStatus(IStatus.ERROR, 4, e
                    .getLogString(), e.getThrowable());
            ErrorDialog.openError(shell, Messages
                    .getString("DialogLogConsumer_error"), e.getLogString(), status); //$NON-NLS-1$
            break;
        case 3:
            // This reuses the status variable declared in case 4, because all cases of a switch
            // share one scope.
            status = createStatus(IStatus.ERROR, 3, e
                    .getMessage(), e.getThrowable());
            ErrorDialog.openError(shell, Messages
                    .getString("DialogLogConsumer_exception"), e.getMessage(), status); //$NON-NLS-1$
            break;

        default:
            MessageDialog.openInformation(shell, Messages
                    .getString("DialogLogConsumer_info"), e //$NON-NLS-1$
                    .getLogString());
            break;
        }
    }

    public void shutdown() {
    }

}
