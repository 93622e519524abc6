/*
 * Adds a remove-console button to the toolbar of each console page this participant is attached
 * to. init builds a fresh ConsoleRemoveAction for the page, dispose drops it, and the activation
 * hooks and adapter lookup do nothing.
 */
package com.obnonor.studio.log.console;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.part.IPageBookViewPage;

public class ConsolePageParticipant implements IConsolePageParticipant {
    private ConsoleRemoveAction consoleRemoveAction;

    public ConsolePageParticipant() {
    }

    public void init(IPageBookViewPage page, IConsole console) {
        consoleRemoveAction = new ConsoleRemoveAction();
        IToolBarManager manager = page.getSite().getActionBars().getToolBarManager();
        // JFace throws IllegalArgumentException here if the page toolbar has no group named
        // "launchGroup".
        manager.appendToGroup("launchGroup", consoleRemoveAction);
    }

    public void dispose() {
        consoleRemoveAction = null;
    }

    public void activated() {
    }

    public void deactivated() {
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

}
