/*
 * Routes workspace resource-change events to two delta visitors. Post-change deltas go to the
 * plugin visitor, build deltas go to the project visitor, and pre-delete events go to the project
 * visitor's deletion handler.
 */
package com.obnonor.arex.resource;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

public class ObnonorProjectResourceListener implements IResourceChangeListener {
	/**
	 * The same visitor instances are reused for every event this listener receives.
	 */
	ProjectDeltaVisitor projectDeltaVisitor = new ProjectDeltaVisitor();
	PluginDeltaVisitor pluginDeltaVisitor = new PluginDeltaVisitor();
	
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		
		switch(event.getType()) {
		case IResourceChangeEvent.POST_CHANGE:
			if(delta != null) {
				try {
					delta.accept(pluginDeltaVisitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			break;
		// Pre-delete events carry no delta, so the event itself is passed on to read the project.
		case IResourceChangeEvent.PRE_DELETE:
			// This is the case we need when the project is deleted, so that
			// we can close any open editors for the project.
			projectDeltaVisitor.handleProjectDeleted(event);
			break;
		case IResourceChangeEvent.PRE_BUILD:
			if(delta != null) {
				try {
					delta.accept(projectDeltaVisitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			break;
		// The project visitor walks build deltas both before and after a build.
		case IResourceChangeEvent.POST_BUILD:
			if(delta != null) {
				
				try {
					delta.accept(projectDeltaVisitor);
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}//end resourceChanged

}
