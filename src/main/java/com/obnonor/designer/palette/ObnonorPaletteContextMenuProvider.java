/*
 * Builds the right-click menu of the palette viewer. It adds the standard GEF action groups, a pin
 * action for a pinnable drawer, layout, customize and settings actions, and an export action.
 * Export is left out when isPlugins finds, from entry labels, that the first selected entry
 * belongs to the workspace or project plugins section. The palette factory given to the
 * constructor is passed on to the export action.
 */
package com.obnonor.designer.palette;

import com.obnonor.common.palette.PaletteFactory;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.internal.ui.palette.editparts.DrawerEditPart;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteTemplateEntry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.palette.CustomizeAction;
import org.eclipse.gef.ui.palette.LayoutAction;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PinDrawerAction;
import org.eclipse.gef.ui.palette.SettingsAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;

class ObnonorPaletteContextMenuProvider extends PaletteContextMenuProvider
{
  private PaletteFactory _paletteFactory;

  /**
   * Create a new context menu provider associated with the PaletteViewer
   * and using the given PaletteFactory for exports.
   */
  public ObnonorPaletteContextMenuProvider (PaletteFactory pf, PaletteViewer viewer) {
    super(viewer);
    _paletteFactory = pf;
  }
  
  /**
   * @see org.eclipse.gef.ContextMenuProvider#buildContextMenu(org.eclipse.jface.action.IMenuManager)
   */
  public void buildContextMenu (IMenuManager menu) {
    // Creates the named groups first; appendToGroup throws when a group is missing, so this must
    // come before the appends below.
    GEFActionConstants.addStandardActionGroups(menu);
    List list = getPaletteViewer().getSelectedEditParts();
    Object obj;
    
    // An empty selection leaves obj null, so no pin action is added.
    obj = list.isEmpty() ? null : list.get(0);
    if (obj instanceof DrawerEditPart) {
      DrawerEditPart part = (DrawerEditPart) obj;
      if (part.canBePinned()) {
        // the served GEF adds its "additions" group under the workbench name
        menu.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS,
                new PinDrawerAction(part));
      }
    }
    
    menu.appendToGroup(GEFActionConstants.GROUP_VIEW, new LayoutAction(
            getPaletteViewer().getPaletteViewerPreferences()));
    
    // Customize is offered only when the viewer has a customizer.
    if (getPaletteViewer().getCustomizer() != null)
      menu.appendToGroup(GEFActionConstants.GROUP_REST, new CustomizeAction(
              getPaletteViewer()));
    
    menu.appendToGroup(GEFActionConstants.GROUP_REST, new SettingsAction(
            getPaletteViewer()));
    // The export action's constructor reads the first selected part, so it is built here only
    // after the plugins check.
    if (this.isPlugins() == false) {
      menu.appendToGroup(GEFActionConstants.GROUP_REST,
              new ExportSectionAction(_paletteFactory, getPaletteViewer()));
    }
  }
  
  /**
   * Returns true when the first selected entry is a drawer labelled "Workspace Plugins" or
   * "Project Plugins", or a template entry whose parent has one of those labels. An empty
   * selection returns false. For example, a template inside "Project Plugins" gives true and hides
   * export.
   */
  private boolean isPlugins ()
  {
    boolean ret = false;
    List list = getPaletteViewer().getSelectedEditParts();
    if (!list.isEmpty()) {
      PaletteEntry entry = (PaletteEntry) ((EditPart) list.get(0)).getModel();
      if (entry instanceof PaletteDrawer) {
        String label = entry.getLabel();
        if (label.equals("Workspace Plugins") || label.equals("Project Plugins")) {
          ret = true;
        }
      }
      if (entry instanceof PaletteTemplateEntry) {
        String label = entry.getParent().getLabel();
        if (label.equals("Workspace Plugins") || label.equals("Project Plugins")) {
          ret = true;
        }
      }

    }
    return ret;
  }
}
