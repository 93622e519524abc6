/*
 * Creates one customizer dialog when it is first requested and returns that same instance later.
 * Each time it resets the return code to OK, so an earlier cancel does not carry over.
 */
package com.obnonor.designer.palette;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.customize.PaletteCustomizerDialog;

class ObnonorPaletteViewer extends PaletteViewer {
    
    private PaletteCustomizerDialog customizerDialog = null;

    public ObnonorPaletteViewer(EditDomain domain) {
        setEditDomain(domain);
    }
    
    public PaletteCustomizerDialog getCustomizerDialog() {
        // The control must already exist, since the dialog takes its shell from it.
        if (customizerDialog == null) {
            customizerDialog = new ObnonorPaletteCustomizerDialog(
                    getControl().getShell(), getCustomizer(), getPaletteRoot());
        }
        ((ObnonorPaletteCustomizerDialog)customizerDialog).resetReturnCode();
        return customizerDialog;
    }
}
