/*
 * Builds the initial page layout of a workbench perspective. It places three view folders around
 * the editor area, then adds shortcuts for new-item wizards, action sets, Show View entries and
 * other perspectives. The workbench calls createInitialLayout when the perspective is first opened
 * or reset, and the listener callbacks have empty bodies.
 */
package com.obnonor.plugin.perspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;

public class PluginPerspective implements IPerspectiveFactory, IPerspectiveListener 
{
  public static String PERSPECTIVE_ID = "com.obnonor.plugin.perspective.PluginPerspective";

  public void createInitialLayout(IPageLayout layout)
  {
    
    String editorArea = layout.getEditorArea();
    
    // For a LEFT split the new folder on the left gets the given share of the editor area's space,
    // so this folder takes 20% and the editor keeps 80%.
    IFolderLayout left = layout.createFolder("left", IPageLayout.LEFT, (float)0.2, editorArea);
    left.addView("com.obnonor.plugin.projectexplorer.ProjectExplorerView");

    // This splits the editor area again, not the left folder, so this folder sits between the left
    // folder and the editor. Out of a width of 1.0, it takes 0.25 × 0.8 = 0.2.
    IFolderLayout topLeft =layout.createFolder("topLeft", IPageLayout.LEFT,(float)0.25, editorArea);
    topLeft.addView("org.eclipse.ui.views.ResourceNavigator");
    // The Bookmarks view is not opened now, but it opens in this folder when the user shows it.
    topLeft.addPlaceholder("org.eclipse.ui.views.BookmarkView");

    // The folder is referred to by the id string given above, so the two must match. With 0.5 the
    // upper folder keeps half its height.
    IFolderLayout bottomLeft = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, (float)0.5, "topLeft");
    bottomLeft.addView("org.eclipse.ui.views.PropertySheet");

    layout.addNewWizardShortcut("com.obnonor.plugin.wizards.project.NewPluginProjectWizard");
    layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewProjectWizard");
    layout.addNewWizardShortcut("com.obnonor.plugin.wizards.elements.ObnonorBridgeClassesBaseWizard");
    layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file"); 
    layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
    
    layout.setEditorAreaVisible(true);
    
    layout.addActionSet("com.obnonor.designer.actionStudioSet");
    layout.addActionSet("org.eclipse.jdt.ui.JavaElementCreationActionSet");
    layout.addActionSet("org.eclipse.debug.ui.debugActionSet");
    layout.addActionSet("com.obnonor.designer.projectoverview");

    layout.addShowViewShortcut("org.eclipse.ui.views.PropertySheet");
    layout.addShowViewShortcut("org.eclipse.ui.views.ResourceNavigator");
    layout.addShowViewShortcut("org.eclipse.jdt.ui.PackageExplorer");
    layout.addShowViewShortcut("com.obnonor.plugin.projectexplorer.ProjectExplorerView");


    layout.addPerspectiveShortcut("com.obnonor.designer.perspectives.ObnonorPerspective");
    layout.addPerspectiveShortcut("com.obnonor.plugin.perspectives.ObnonorPluginPerspective");
    layout.addPerspectiveShortcut("org.eclipse.debug.ui.DebugPerspective");
    layout.addPerspectiveShortcut("org.eclipse.jdt.ui.JavaPerspective");
    layout.addPerspectiveShortcut("org.eclipse.ui.resourcePerspective");
  }

	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspectiveInfo) 
	{
	}

	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspectiveInfo, String changeId) 
	{
	}
}
