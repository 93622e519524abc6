/*
 * Prints log events in colour to a message console, with one stream per severity: black for type
 * 1, blue for type 2 and red for types 3 and 4. The streams are built on the UI thread when the
 * console is initialised. appendLine first asks for the console to be shown and drops the event if
 * the streams do not exist yet. The overridden dispose only clears the visible flag, while
 * shutdown runs the inherited dispose. MyLifecycle re-runs init or dispose when this console is
 * added to or removed from the manager.
 */
package com.obnonor.studio.log.console;

import com.obnonor.util.LogEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class LogConsole extends MessageConsole {
    private MessageConsoleStream debugStream;

    private MessageConsoleStream infoStream;

    private MessageConsoleStream errorStream;

    private IConsoleManager consoleManager;

    /**
     * Only cleared by dispose in the code here; while false, show goes through the factory, which
     * adds the console to the manager if it is missing.
     */
    private boolean visible = false;

    private boolean initialized = false;

    public LogConsole() {
        super(Messages.getString("LogConsole_name"), null); //$NON-NLS-1$
        consoleManager = ConsolePlugin.getDefault().getConsoleManager();
    }

    protected void init() {
        super.init();
        // The streams and their colours are created on the UI thread before init returns, so the
        // line that shows the console is written to them.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                initializeStreams();
            }
        });
    }

    /**
     * The synchronized check of initialized means repeated init calls, for example from
     * MyLifecycle on each re-add, create the streams only once.
     */
    synchronized private void initializeStreams() {
        if (!initialized) {
            debugStream = newMessageStream();
            errorStream = newMessageStream();
            infoStream = newMessageStream();
            debugStream.setColor(Display.getDefault().getSystemColor(
                    SWT.COLOR_BLACK));
            infoStream.setColor(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
            errorStream.setColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
            initialized = true;
        }

    }

    public void appendLine(LogEvent evt) {
        show();
        // If init has not run yet, the streams are still null, so the event is dropped instead of
        // being printed.
        if (!initialized) {
            return;
        }
        // Types 3 and 4 both go to the red error stream, and any type outside 1 to 4 prints
        // nothing.
        switch (evt.getType()) {
        case 1:
            debugStream.println(evt.getLogString());
            break;
        case 2:
            infoStream.println(evt.getLogString());
            break;
        case 3:
            errorStream.println(evt.getLogString());
            break;
        case 4:
            errorStream.println(evt.getLogString());
            break;
        default:
            break;
        }
    }

    protected void dispose() {
        visible = false;
    }

    /**
     * Skips the overridden dispose so that the console is actually released.
     */
    public void shutdown() {
        super.dispose();
    }

    public void show() {
        if (!visible) {
            LogConsoleFactory.showConsole();
        } else {
            consoleManager.showConsoleView(this);
        }
    }

    /**
     * Attached by LogConsoleFactory.closeConsole after this console is removed, so it reacts to
     * this console's next addition and next removal.
     */
    public class MyLifecycle implements IConsoleListener {
        public void consolesAdded(IConsole[] consoles) {
            for (int i = 0; i < consoles.length; i++)
                if (consoles[i] == LogConsole.this) {
                    init();
                }
        }

        public void consolesRemoved(IConsole[] consoles) {
            for (int i = 0; i < consoles.length; i++)
                if (consoles[i] == LogConsole.this) {
                    // The listener unregisters itself, so each one registered by closeConsole
                    // handles at most one removal.
                    ConsolePlugin.getDefault().getConsoleManager()
                            .removeConsoleListener(this);
                    dispose();
                }
        }

    }

}
