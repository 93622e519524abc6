/*
 * Customizer dialog built to be reused. Its return code is set to OK at construction and on each
 * reuse, and both delete and cancel clear any shown problem.
 */
package com.obnonor.designer.palette;

import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteCustomizer;
import org.eclipse.gef.ui.palette.customize.PaletteCustomizerDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

class ObnonorPaletteCustomizerDialog extends PaletteCustomizerDialog {
    public ObnonorPaletteCustomizerDialog(Shell parentShell,
            PaletteCustomizer customizer, PaletteRoot paletteRoot) {
        super(parentShell, customizer, paletteRoot);
        resetReturnCode();
    }

    protected void handleDelete() {
        clearProblem();
        super.handleDelete();
    }

    public void resetReturnCode() {
        setReturnCode(Window.OK);
    }

    /**
     * Sets CANCEL and closes directly, without the base class cancel handling.
     */
    protected void cancelPressed() {
        setReturnCode(Dialog.CANCEL);
        clearProblem();
        close();
    }
}
