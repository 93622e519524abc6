package com.obnonor.designer.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Defines the layout of the ObnonorPerspective (the IDE. Designer Studio).
 * It positions the project explorer, palette view, outline, data view and
 * property sheet around the editor area.
 */

public class ObnonorPerspective implements IPerspectiveFactory,
                                           IPerspectiveListener {
    /**
     * Must match the perspective id used in the plug-in registration; the same string is repeated
     * in createPerspectiveShortcuts.
     */
    public static final String ID = "com.obnonor.designer.perspectives.ObnonorPerspective";

    /**
     * The top right folder layout for this perspective.
     */
    protected IFolderLayout topRightFolderLayout;

    /**
    * The bottom right folder layout for this perspective.
    */
    protected IFolderLayout bottomRightFolderLayout;

    /**
     * The top left folder layout for this perspective.
     */
    protected IFolderLayout topLeftFolderLayout;

    /**
    * The bottom left folder layout for this perspective.
    */
    protected IFolderLayout bottomLeftFolderLayout;

    /**
     * Creates the initial layout for the perspective.
     * Folder layouts via <code>createFolder</code>, placeholders via
     * <code>addPlaceholder</code> and views via <code>addView</code>.
     *
     * @param layout the factory used to create the layout
     */
    public void createInitialLayout(IPageLayout layout) {
        // The views go in first so the folder ids they create exist before anything else refers to
        // them; the shortcut calls only fill menus and can run in any order.
        createViews(layout);
        createNewWizardShortcuts(layout);
        createActionSets(layout);
        createShowViewShortcuts(layout);
        createPerspectiveShortcuts(layout);

        // The outer folders are positioned relative to the editor area, so hiding it would leave
        // them placed against an area that is not shown.
        layout.setEditorAreaVisible(true);
    }

    /**
     * Create the views that will be used in the IDE
     * <p/>
     *
     * @param layout
     */
    protected void createViews(IPageLayout layout) {
        // The editor area is the reference for the outer folders
        String editorAreaId = layout.getEditorArea();

        // A folder layout is used to determine an area in the view. You add the views directly
        // to the folder layout. This initial layout is just used to define the proportion of each area
        // and the placement of each area --  the views are hooked in to this layout via their ids
        // after the areas are specified

        // Layouts are defined for the logical top left part the IDE
        topLeftFolderLayout = layout.createFolder("topLeft",
                                                  IPageLayout.LEFT,
                                                  0.25f,
                                                  editorAreaId);
        // Add the views to this folder layout 
        topLeftFolderLayout.addView("org.eclipse.ui.navigator.ProjectExplorer");
        // A placeholder reserves a slot, so the bookmark view opens in this folder when shown,
        // without being visible at start.
        topLeftFolderLayout.addPlaceholder("org.eclipse.ui.views.BookmarkView");

        // Layouts are defined for the logical bottom left part the IDE
        bottomLeftFolderLayout = layout.createFolder("bottomLeft",
                                                     IPageLayout.BOTTOM,
                                                     0.5f,
                                                     "topLeft");
        // The "topLeft" reference only resolves because that folder was created just above;
        // reordering these blocks breaks the placement.
        bottomLeftFolderLayout.addView("org.eclipse.gef.ui.palette_view");

        // Placed right of the editor area with a ratio of 0.6, so the editor keeps 60% and this
        // column gets 40% of the width left after the left column.
        topRightFolderLayout = layout.createFolder("topRight",
                                                   IPageLayout.RIGHT,
                                                   0.6f,
                                                   editorAreaId);
        // The first view added is the one on top when the folder opens; the data view sits behind
        // it as a second tab.
        topRightFolderLayout.addView("org.eclipse.ui.views.ContentOutline");
        topRightFolderLayout.addView("com.obnonor.data.views.DataView");

        // Splits the right column, giving the top folder 40% of its height and the property sheet
        // 60%.
        bottomRightFolderLayout = layout.createFolder("bottomRight",
                                                      IPageLayout.BOTTOM,
                                                      0.4f,           // ratio
                                                      "topRight");    // Parent folder

        // The property sheet is alone in its folder, so it is always visible while the perspective
        // is open.
        bottomRightFolderLayout.addView("org.eclipse.ui.views.PropertySheet");
    }

    /**
     * Add the new wizards - this modifies the dialog that is used when using File/New in the 
     * designer.
     */
    protected void createNewWizardShortcuts(IPageLayout layout) {
        // These ids must match registered wizards; an id with no matching wizard simply adds no
        // entry to File > New.
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewDialogWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewXulFileWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.mco.ObnonorMCOWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewFromTemplateWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewProjectWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewJspWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewPanelWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewDynamicXMLStylesheetWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.project.NewWebServiceWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewWindowWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewXuFileWizard");
        layout.addNewWizardShortcut("com.obnonor.designer.wizards.NewServletWizard");
        layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
        layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");

    }

         /**
        * Defines which action sets will be used in this perspective
        */
       protected void createActionSets(IPageLayout layout) {
          // Action sets turn on the menus and toolbar buttons they contribute only while this
          // perspective is active.
          layout.addActionSet("com.obnonor.designer.actionStudioSet");
          layout.addActionSet("org.eclipse.debug.ui.debugActionSet");
          layout.addActionSet("com.obnonor.data.actions");
      }


    /**
    * Add the views offered in the Show View menu
    */
    protected void createShowViewShortcuts(IPageLayout layout) {
       // These entries only add to the Show View menu; they do not open any view.
       layout.addShowViewShortcut("org.eclipse.ui.views.ContentOutline");
       layout.addShowViewShortcut("org.eclipse.ui.views.PropertySheet");
       layout.addShowViewShortcut("org.eclipse.ui.views.ResourceNavigator");
       layout.addShowViewShortcut("org.eclipse.jdt.ui.PackageExplorer");
       layout.addShowViewShortcut("org.eclipse.gef.ui.palette_view");
       layout.addShowViewShortcut("com.obnonor.data.views.DataView");
       
    }

    /**
    * Add the perspectives offered in the Open Perspective menu
    */
    protected void createPerspectiveShortcuts(IPageLayout layout) {
       // Listing this perspective itself keeps it in the Open Perspective menu while it is active.
       layout.addPerspectiveShortcut("com.obnonor.designer.perspectives.ObnonorPerspective");
       layout.addPerspectiveShortcut("org.eclipse.debug.ui.DebugPerspective");
       layout.addPerspectiveShortcut("org.eclipse.jdt.ui.JavaPerspective");
       layout.addPerspectiveShortcut("org.eclipse.ui.resourcePerspective");
    }

    /**
     * The listener callbacks are empty, so implementing IPerspectiveListener adds no behavior
     * here.
     */
    public void perspectiveActivated(IWorkbenchPage page,
                                     IPerspectiveDescriptor perspective) {
    }

    public void perspectiveChanged(IWorkbenchPage page,
                                   IPerspectiveDescriptor perspective,
                                   String changeId) {
    }

}
