/*
 * Listens for workspace resource changes. Only POST_CHANGE events that carry a delta are handled:
 * each such delta is walked with a fresh PluginDeltaVisitor. A CoreException from the walk is
 * printed and goes no further.
 */
package com.obnonor.plugin.listeners;

import com.obnonor.plugin.builders.PluginDeltaVisitor;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

public class PluginResourceListener implements IResourceChangeListener {

    public void resourceChanged(IResourceChangeEvent event) {
        if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
            IResourceDelta delta = event.getDelta();
            if (delta != null) {
                try {
                    // A new visitor is made for each event, so no visitor state carries over from
                    // one change to the next.
                    delta.accept(new PluginDeltaVisitor());
                } catch (CoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
