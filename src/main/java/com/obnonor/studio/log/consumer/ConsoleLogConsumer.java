/*
 * Writes each accepted event to the plugin's log console, where it is coloured by type. Events are
 * discarded when the plugin has no console.
 */
package com.obnonor.studio.log.consumer;

import com.obnonor.studio.log.LogPlugin;
import com.obnonor.studio.log.console.LogConsole;
import com.obnonor.util.LogEvent;

public class ConsoleLogConsumer extends AbstractLogConsumer {

    public void doConsume(LogEvent e) {
        writeToConsole(e);
    }

    public void shutdown() {
    }

    private void writeToConsole(LogEvent evt) {
        LogConsole con = LogPlugin.getDefault().getConsole();
        if (con != null) {
            con.appendLine(evt);
        }
    }

}
