/*
 * Opens and closes the plugin's single log console in the Eclipse console manager. showConsole
 * adds the console only if the manager does not already list it, then brings it forward in the
 * console view. closeConsole removes the console and attaches a MyLifecycle listener to it. Both
 * do nothing when the plugin has no console.
 */
package com.obnonor.studio.log.console;

import com.obnonor.studio.log.LogPlugin;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleManager;

public class LogConsoleFactory implements IConsoleFactory {

    public void openConsole() {
        showConsole();
    }

    public static void showConsole() {
        LogConsole myConsole = LogPlugin.getDefault().getConsole();
        if (myConsole != null) {
            IConsoleManager manager = ConsolePlugin.getDefault()
                    .getConsoleManager();
            IConsole[] existing = manager.getConsoles();
            boolean exists = false;
            // Compares by identity, so only this exact console instance counts as already added.
            for (int i = 0; i < existing.length; i++)
                if (myConsole == existing[i])
                    exists = true;
            if (!exists) {
                manager.addConsoles(new IConsole[] { myConsole });
            }
            manager.showConsoleView(myConsole);
        }
    }
    
    public static void closeConsole(){
    	IConsoleManager manager = ConsolePlugin.getDefault()
        .getConsoleManager();
    	LogConsole myConsole = LogPlugin.getDefault().getConsole();
    	if (myConsole != null) {
    		manager.removeConsoles(new IConsole[] { myConsole });
            ConsolePlugin.getDefault().getConsoleManager().addConsoleListener(myConsole.new MyLifecycle());
    	}
    }
}
