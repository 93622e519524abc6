/*
 * Toolbar action that removes the plugin's log console from the console view when run. The
 * constructor takes its label, tooltip and icon file name from the console message bundle.
 */
package com.obnonor.studio.log.console;

import com.obnonor.studio.log.LogPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class ConsoleRemoveAction extends Action {

    ConsoleRemoveAction() {
        setText(Messages.getString("ConsoleRemoveAction.label")); //$NON-NLS-1$
        setToolTipText(Messages.getString("ConsoleRemoveAction.tooltip")); //$NON-NLS-1$
        // Both icons use one file name from the bundle: the enabled icon is looked up under
        // "elcl16/" and the disabled one under "dlcl16/".
        String dpath = "dlcl16/"+ Messages.getString("ConsoleRemoveAction.image"); //$NON-NLS-1$
        ImageDescriptor imageDes = LogPlugin
                .getImageDescriptor("elcl16/"+ Messages.getString("ConsoleRemoveAction.image")); //$NON-NLS-1$
        ImageDescriptor disabledImageDes = LogPlugin
                .getImageDescriptor(dpath);
        setImageDescriptor(imageDes);
        setDisabledImageDescriptor(disabledImageDes);

    }

    public void run() {
        // Removal goes through the factory, which also registers a listener that re-initialises
        // the console if it is added again.
        LogConsoleFactory.closeConsole();
    }

}
