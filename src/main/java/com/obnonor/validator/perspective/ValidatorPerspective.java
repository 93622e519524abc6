/*
 * Builds the validator perspective's starting layout: three view folders placed around the editor
 * area, then action sets and shortcuts for views, new wizards and other perspectives, all named by
 * id strings.
 */
package com.obnonor.validator.perspective;

import com.obnonor.validator.views.ValidatorPageBookView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective for Validator.
 */
public class ValidatorPerspective implements IPerspectiveFactory {
	/**
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(IPageLayout)
	 */
	public void createInitialLayout(IPageLayout layout) {
		// Each folder takes a ratio of the space its reference part holds, the left or top side
		// getting the ratio: in a 1000-pixel-wide window topLeft takes 250, and topRight, the
		// right 0.35 of the remaining 750, about 262.
		String editorArea = layout.getEditorArea();

		// Top left: view package explorer
		IFolderLayout topLeft =
			layout.createFolder("topLeft", IPageLayout.LEFT, (float) 0.25, editorArea);//$NON-NLS-1$
		
		topLeft.addView("org.eclipse.jdt.ui.PackageExplorer");

		// Top right: ValidatorPageBookView
		IFolderLayout topRight =
			layout.createFolder("topRight", IPageLayout.RIGHT, (float) 0.65, editorArea);//$NON-NLS-1$
		// The same view id constant is used for the show-view shortcut below.
		topRight.addView(ValidatorPageBookView.ID_VALIDATOR_VIEW);

		// bottom left: content outline	and property explorer
		IFolderLayout bottomLeft =
			layout.createFolder("bottomLeft", IPageLayout.BOTTOM, (float) 0.5, "topLeft");//$NON-NLS-1$ //$NON-NLS-2$
		// bottomLeft refers to the folder id "topLeft", so that folder has to exist first; the 0.5
		// ratio halves its height, and outline and property sheet share the lower half as tabs.
		bottomLeft.addView(IPageLayout.ID_OUTLINE);
		bottomLeft.addView(IPageLayout.ID_PROP_SHEET);
		// Obnonor Designer action sets
		layout.addActionSet("com.obnonor.designer.actionStudioSet");
		layout.addActionSet("org.eclipse.jdt.ui.JavaElementCreationActionSet");
		layout.addActionSet("org.eclipse.debug.ui.debugActionSet");
		layout.addActionSet("com.obnonor.designer.projectoverview");
		
		// views - java

		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		// These only list views in the Show View menu; no view is opened by them.
		layout.addShowViewShortcut(IPageLayout.ID_PROP_SHEET);
		layout.addShowViewShortcut("org.eclipse.ui.views.ResourceNavigator");
		layout.addShowViewShortcut("org.eclipse.jdt.ui.PackageExplorer");
		layout.addShowViewShortcut("org.eclipse.gef.ui.palette_view");
		layout.addShowViewShortcut(ValidatorPageBookView.ID_VALIDATOR_VIEW);
		

		// new actions - Obnonor project creation wizard
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewXulFileWizard");
		// Each adds a wizard to the New menu while this perspective is active.
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewWindowWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewDialogWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewPanelWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewXMLStylesheetWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewJspWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewFromTemplateWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.mco.ObnonorMCOWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewServletWizard");
		layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewXuFileWizard");

		// perspectives
		layout.addPerspectiveShortcut("com.obnonor.designer.perspectives.ObnonorPerspective");
		// Listed in the Open Perspective menu for quick switching.
		layout.addPerspectiveShortcut("com.obnonor.plugin.perspective.PluginPerspective");
		layout.addPerspectiveShortcut("org.eclipse.debug.ui.DebugPerspective");
		layout.addPerspectiveShortcut("org.eclipse.jdt.ui.JavaPerspective");
		layout.addPerspectiveShortcut("org.eclipse.ui.resourcePerspective");

		// Show editor area
		layout.setEditorAreaVisible(true);

	}
}
