/*
 * Supplies the designer's palette viewer. It builds an ObnonorPaletteViewer, creates its control
 * in the parent, installs the custom context menu with the palette factory given at construction,
 * and hooks the viewer into the edit domain.
 */
package com.obnonor.designer.palette;

import com.obnonor.common.palette.PaletteFactory;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.swt.widgets.Composite;

class ObnonorPaletteViewerProvider extends PaletteViewerProvider {
  private PaletteFactory _paletteFactory;
  public ObnonorPaletteViewerProvider (PaletteFactory pf,EditDomain domain) {

    super(domain);
    _paletteFactory = pf;
  }
  
  public PaletteViewer createPaletteViewer (Composite parent) {
    // Uses the Obnonor viewer so the palette gets the reusable customizer dialog.
    PaletteViewer viewer = new ObnonorPaletteViewer(getEditDomain());
    // The control must exist before the context menu is set and before the customizer dialog takes
    // its shell.
    viewer.createControl(parent);
    configurePaletteViewer(viewer);
    hookPaletteViewer(viewer);
    return viewer;
  }
  
  protected void configurePaletteViewer (PaletteViewer viewer) {
    viewer.setContextMenu(new ObnonorPaletteContextMenuProvider(_paletteFactory,viewer));
  }

}
