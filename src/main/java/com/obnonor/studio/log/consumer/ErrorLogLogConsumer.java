/*
 * Records each accepted event as a status in the plugin's Eclipse log. Types 1 and 2 become INFO
 * with their type as the code, and types 3 and 4 become ERROR. Any other type is logged as INFO
 * with code 2. Type 3 takes getMessage, while the other types take the log string.
 */
package com.obnonor.studio.log.consumer;

import com.obnonor.studio.log.LogPlugin;
import com.obnonor.util.LogEvent;

import org.eclipse.core.runtime.IStatus;

public class ErrorLogLogConsumer extends AbstractLogConsumer {

    public void doConsume(LogEvent e) {
        IStatus status=null;
        switch (e.getType()) {
        case 1:
            status = createStatus(IStatus.INFO, 1, e.getLogString(), e.getThrowable());
            break;
        case 2:
            status = createStatus(IStatus.INFO, 2, e.getLogString(), e.getThrowable());
            break;
        case 4:
            status = createStatus(IStatus.ERROR, 4, e.getLogString(), e.getThrowable());
            break;
        case 3:
            status = createStatus(IStatus.ERROR, 3, e.getMessage(), e.getThrowable());
            break;
        default:
            status = createStatus(IStatus.INFO, 2, e.getLogString(), e.getThrowable());
            break;
        }
       
        LogPlugin.getDefault().getLog().log(status);
    }

    public void shutdown() {
    }

  }
