/*
 * Builds the initial layout of the data binding perspective: the package explorer goes left of the
 * editor area, the data view goes to its right, and the outline and properties views go below the
 * package explorer. It then registers the action sets, view shortcuts, new-wizard shortcuts and
 * perspective shortcuts this perspective offers.
 */
package com.obnonor.data.perspective;

import com.obnonor.data.views.DataPageBookView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DataBindingPerspective implements IPerspectiveFactory {

	public static final String ID = "com.obnonor.data.perspective.DataMappingPerspective";
	
	public void createInitialLayout(IPageLayout layout){
		String editorArea = layout.getEditorArea();

		// Place the package explorer on the left.
		IFolderLayout left = layout.createFolder(
			"topLeft", IPageLayout.LEFT, 
			0.25f, editorArea);
		left.addView("org.eclipse.jdt.ui.PackageExplorer");
		
		// Place data view on the right.
		IFolderLayout centre = layout.createFolder(
			"topRight", IPageLayout.RIGHT, 
			.65f, editorArea);
		centre.addView(DataPageBookView.ID_DATA_VIEW);
		
		// Place other views on the bottom.
		IFolderLayout bottomLeft = layout.createFolder(
			"bottomLeft", IPageLayout.BOTTOM, 
			.50f, "topLeft");
		bottomLeft.addView(IPageLayout.ID_OUTLINE);
		bottomLeft.addView(IPageLayout.ID_PROP_SHEET);
		
		// These action sets are shown in menus and toolbars while the perspective is active.
		layout.addActionSet("com.obnonor.designer.actionStudioSet");
		layout.addActionSet("org.eclipse.jdt.ui.JavaElementCreationActionSet");
		layout.addActionSet("org.eclipse.debug.ui.debugActionSet");
		layout.addActionSet("com.obnonor.designer.projectoverview");
		layout.addActionSet("com.obnonor.data.actions");
		layout.addActionSet("com.obnonor.data.request.actions");
		
		// These views appear in the Show View shortcut menu.
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		layout.addShowViewShortcut("org.eclipse.ui.views.ResourceNavigator");
		layout.addShowViewShortcut("org.eclipse.jdt.ui.PackageExplorer");
		layout.addShowViewShortcut("org.eclipse.gef.ui.palette_view");
		layout.addShowViewShortcut(DataPageBookView.ID_DATA_VIEW);
				
		// These wizards appear in the New shortcut menu.
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewXulFileWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewWindowWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewDialogWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewPanelWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewXMLStylesheetWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewJspWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewFromTemplateWizard");

		// mco wizard
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.mco.ObnonorMCOWizard");
		
		// servlet wizard
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewServletWizard");

		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewXuFileWizard");
		
		// These perspectives appear in the Open Perspective shortcut list.
		layout.addPerspectiveShortcut("com.obnonor.designer.perspectives.ObnonorPerspective");
		layout.addPerspectiveShortcut("com.obnonor.plugin.perspective.PluginPerspective");
		layout.addPerspectiveShortcut("org.eclipse.debug.ui.DebugPerspective");
		layout.addPerspectiveShortcut("org.eclipse.jdt.ui.JavaPerspective");
		layout.addPerspectiveShortcut("org.eclipse.ui.resourcePerspective");
		
		layout.setEditorAreaVisible(true);

	}
}
