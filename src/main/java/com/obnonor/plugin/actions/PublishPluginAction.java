/*
 * Publishes pending changes of a plugin project through PluginInfoManager. selectionChanged stores
 * the first selected element as the project, and run passes that project to publishPluginChanges.
 * The class is registered both as an object contribution and as a workbench window action; the
 * window and part callbacks do nothing.
 */
package com.obnonor.plugin.actions;

import com.obnonor.plugin.plugininfo.PluginInfoManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.PartEventAction;

/**
 * Publishes the changes of the selected plugin project
 * 
 */
public class PublishPluginAction extends PartEventAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {
	
	/**
	 * Holds the project from the latest structured selection; it is null until one arrives.
	 */
	private IProject _project = null;
	
	/**
	 * Lets subclasses supply their own action label.
	 */
	protected PublishPluginAction(String name) {
		super(name);
	}
	
	/**
	 * Constructor for PublishPluginAction.
	 */
	public PublishPluginAction() {
		super("Publish plugin changes");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		
		// Publishes whichever project was stored last, which may be null if no structured
		// selection was seen.
		PluginInfoManager.getInstance().publishPluginChanges(_project);
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		
		if (selection instanceof StructuredSelection) {
			// Assumes the first element is an IProject; other kinds of selection leave the stored
			// project unchanged.
			_project = (IProject) ((StructuredSelection) selection).getFirstElement();
		}
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {	
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

}
