/*
 * Accepts plugin objects dropped onto an application node in a JFace viewer. validateDrop admits
 * only LocalSelectionTransfer data whose target is an application and whose items are all plugins.
 * performDrop then asks, for each plugin, whether it should be preloaded, and registers its jar
 * with the target's project through PluginInfoManager.
 */
package com.obnonor.plugin.draganddrop;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.plugin.plugininfo.PluginInfoManager;
import com.obnonor.plugin.projectexplorer.ObnonorAppContentObject;
import com.obnonor.plugin.projectexplorer.PluginContentObject;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * PluginExplorerDropAdapter.
 */
public class PluginExplorerDropAdapter extends ViewerDropAdapter {

    public PluginExplorerDropAdapter(Viewer viewer) {
        super(viewer);
    }

    public boolean performDrop(Object data) {
        boolean bDropSuccess = false;

        // Data of any other type leaves the result false, so the drop is reported as failed.
        if (data instanceof StructuredSelection) {
            bDropSuccess = true;

            ObnonorAppContentObject target = (ObnonorAppContentObject)getCurrentTarget();

            Iterator itr = ((StructuredSelection)data).iterator();

            // bDropSuccess is overwritten by each addPluginJarFile call, so the returned value is
            // the outcome for the last plugin in the selection.
            while(itr.hasNext()) {
                Object obj = itr.next();
                IProject project = target.getProject();

                IProject plugin = ((PluginContentObject)obj).getPlugin();

                if (obj instanceof PluginContentObject) {
                    // The question is asked once per dropped plugin, so dropping three plugins
                    // shows three dialogs.
                    boolean bPreload = SafeMessageDialog.questionMessage("Preload Plugin", "Should the plugin be preloaded?");

                    bDropSuccess = PluginInfoManager.getInstance().addPluginJarFile(plugin, project, bPreload);
                }
            }
        }

        return bDropSuccess;
    }

    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        boolean bValidated = false;

        if (LocalSelectionTransfer.getTransfer().isSupportedType(transferType)) {
            // nativeToJava on LocalSelectionTransfer yields the selection that the drag adapter
            // stored at drag start, and validateContentObject checks that selection.
            bValidated = validateContentObject(target, operation, LocalSelectionTransfer.getTransfer().nativeToJava(transferType));
        }

        return bValidated;
    }

    /**
     * Accepts the drop only onto an application when every dragged object is a plugin.
     */
    public boolean validateContentObject(Object target, int operation, Object data) {
        boolean bValidated = false;

        if (target instanceof ObnonorAppContentObject) {
            bValidated = true;

            // An empty selection skips the loop and so validates as true whenever the target is an
            // application.
            Iterator itr = ((StructuredSelection)data).iterator();

            while (itr.hasNext()) {
                Object obj = itr.next();

                if (!(obj instanceof PluginContentObject)) {
                    bValidated = false;
                    break;
                }
            }
        }

        return bValidated;
    }
}
