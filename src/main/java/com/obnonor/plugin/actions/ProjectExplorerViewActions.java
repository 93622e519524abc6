/*
 * Shared toolbar and context-menu actions for the project explorer view. Each action is a static
 * singleton that, when run, finds the open ProjectExplorerView in the active page. It then casts
 * that view's selection to the node type it expects and acts through PluginInfoManager, a wizard,
 * or the properties view. The casts assume the menu only offers an action for the matching node
 * type.
 */
package com.obnonor.plugin.actions;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.editors.core.HyperLinkSection;
import com.obnonor.plugin.dialogs.WizardSelectionDialog;
import com.obnonor.plugin.plugininfo.PluginInfoManager;
import com.obnonor.plugin.projectexplorer.ObnonorAppContentObject;
import com.obnonor.plugin.projectexplorer.PluginContentObject;
import com.obnonor.plugin.projectexplorer.PluginJarContentObject;
import com.obnonor.plugin.projectexplorer.ProjectExplorerView;
import com.obnonor.plugin.projectexplorer.TagContentObject;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

/**
 * Implementation of the tree viewer add, remove toolbar actions
 * 
 */
public class ProjectExplorerViewActions {
	/**
	 * Finds the view only if it has already been created, because getView(false) does not restore
	 * a view that is not instantiated; returns the first match, or null when there is no
	 * workbench, window or match.
	 */
	private static ProjectExplorerView getProjectExplorerView() {
		
		IWorkbench w = PlatformUI.getWorkbench();
		if (w != null) {
			
			IWorkbenchWindow ww = w.getActiveWorkbenchWindow();
			if (ww != null) {
				
				// Assumes the active window has an active page.
				IViewReference[] ivr = ww.getActivePage().getViewReferences();
				for (int idx = 0; idx < ivr.length; idx++) {
					
					if (ivr[idx].getView(false) instanceof ProjectExplorerView) {
						return (ProjectExplorerView) ivr[idx].getView(false);
					}
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Static singletons are shared by every menu or toolbar that adds them, so their state, such
	 * as enablement, is shared too.
	 */
	public static PropertiesAction _propertiesAction = new PropertiesAction("Properties","com.obnonor.plugin.actions.properties","projectexplorermenu.propertiesIcon");
	
	public static class PropertiesAction extends Action {
		/**
		 * Only the text and id are applied to the action.
		 */
		public PropertiesAction(String text, String id, String actionDefinitionId) {
			super();
			setText(text);
			setId(id);
		}
		
		public void run() {
			try {
				// Opens the standard Eclipse Properties view; if it fails to open, nothing is
				// reported.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.ui.views.PropertySheet");
				
			} catch (PartInitException e) {
			}
			
		}
	}

	public static AddTagAction _addTagAction = new AddTagAction("Add Tag","com.obnonor.plugin.actions.addtag","projectexplorermenu.addtagIcon");
	
	public static class AddTagAction extends Action {
		public AddTagAction(String text, String id, String actionDefinitionId) {
			super();
			setText(text);
			setId(id);
		}
		
		public void run() {

			
			IWorkbench w = PlatformUI.getWorkbench();
			// Exits quietly when there is no workbench window to host the dialog.
			if (w == null || w.getActiveWorkbenchWindow() == null) {
				return;
			}
			
			ProjectExplorerView projectExplorerView = getProjectExplorerView();
			if (projectExplorerView == null) {
				return;
			}
			
			// The selection must be a plugin node; its plugin project becomes the target of the
			// new tag.
			IProject project = ((PluginContentObject) projectExplorerView.getSelection()).getPlugin();
			
			// The dialog is parented to the current display's active shell, so this must run on
			// the UI thread.
			WizardSelectionDialog dialog = new WizardSelectionDialog(Display.getCurrent().getActiveShell());
			
			if (dialog.open() == Dialog.OK) {
				
				// The chosen element type is passed with a new PluginElementAction to
				// HyperLinkSection.runAction, which decides which wizard to open.
				HyperLinkSection.runAction(project, new PluginElementAction(), dialog.getElementType());
				
			}
		}
	}
	
	public static RemoveTagAction _removeTagAction = new RemoveTagAction("Remove Tag","com.obnonor.plugin.actions.removetag","projectexplorermenu.removetagIcon");
	
	public static class RemoveTagAction extends Action {
		public RemoveTagAction(String text, String id, String actionDefinitionId) {
			super();
			setText(text);
			setId(id);
		}
		
		public void run() {

			ProjectExplorerView projectExplorerView = getProjectExplorerView();
			if (projectExplorerView == null) {
				return;
			}
			
			// The selection must be a tag node.
			TagContentObject selection = (TagContentObject) projectExplorerView.getSelection();
			
			Element tag = selection.getTagElement();
			PluginContentObject p = (PluginContentObject) selection.getParent();
			// A tag with no parent plugin node is left in place.
			if (p != null) {
				
				IProject prj = p.getPlugin();
				PluginInfoManager.getInstance().removePluginTag(prj, tag);
			}
			
			
		}
	}

	
	public static AddPluginReferenceAction _addPluginReferenceAction = new AddPluginReferenceAction("Add Plugin Reference","com.obnonor.plugin.actions.addpluginref","projectexplorermenu.addpluginrefIcon");
	
	public static class AddPluginReferenceAction extends Action {
		public AddPluginReferenceAction(String text, String id, String actionDefinitionId) {
			super();
			setText(text);
			setId(id);
		}
		
		public void run() {

			
			ProjectExplorerView projectExplorerView = getProjectExplorerView();
			if (projectExplorerView == null) {
				return;
			}
			
			// Assumes the selection is a Obnonor application node.
			IProject project = ((ObnonorAppContentObject) projectExplorerView.getSelection()).getProject();

			// A cancelled dialog or an empty name adds nothing.
			String pluginName = SafeMessageDialog.inputMessage("Obnonor Studio - Plugin name","Enter the name of the plugin to add to the Obnonor Application.", null);
			if (pluginName == null || pluginName.length() <= 0) {
				return;
			}
			
			// The plugin is looked up by name, and an unknown name is ignored without any message.
			IProject plugin = PluginInfoManager.getInstance().findPlugin(pluginName);
			if (plugin != null) {
				
				// Adds the found plugin's jar to the selected Obnonor application project.
				PluginInfoManager.getInstance().addPluginJarFile(plugin, project);
				
			}
			
		}
	}

	public static RemovePluginReferenceAction _removePluginReferenceAction = new RemovePluginReferenceAction("Remove Plugin Reference","com.obnonor.plugin.actions.removepluginref","projectexplorermenu.removepluginrefIcon");
	
	public static class RemovePluginReferenceAction extends Action {
		public RemovePluginReferenceAction(String text, String id, String actionDefinitionId) {
			super();
			setText(text);
			setId(id);
		}
		
		public void run() {

			ProjectExplorerView projectExplorerView = getProjectExplorerView();
			if (projectExplorerView == null) {
				return;
			}
			
			// The selection must be a plugin jar node; the jar is removed through a static
			// PluginInfoManager call, without naming a project.
			PluginJarContentObject selection = (PluginJarContentObject) projectExplorerView.getSelection();
			
			PluginInfoManager.removePluginJarFile(selection.getPluginJarFile());
			
		}
	}
}
