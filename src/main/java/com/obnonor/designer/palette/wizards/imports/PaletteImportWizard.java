/*
 * Wraps PaletteImportPage in a one-page JFace wizard titled Import and passes it the
 * PaletteFactory received at construction; addPages creates the page, and Finish delegates to the
 * page's importPaletteFinish.
 */
package com.obnonor.designer.palette.wizards.imports;

import com.obnonor.common.palette.PaletteFactory;
import com.obnonor.designer.ui.DesignerPluginImages;

import org.eclipse.jface.wizard.Wizard;

public class PaletteImportWizard extends Wizard {

    protected final String PALETTE_IMPORT_WIZARD_TITLE = "Import";//$NON-NLS-1$

    protected PaletteImportPage mainPage;

    private PaletteFactory paletteFactory;

    public PaletteImportWizard(PaletteFactory paletteFactory) {
        
        setWindowTitle(PALETTE_IMPORT_WIZARD_TITLE);
        setDefaultPageImageDescriptor(DesignerPluginImages.DESC_IMPORT_FILE_WIZARD);
        this.paletteFactory = paletteFactory;
        setHelpAvailable(false);
    }

    public PaletteImportWizard(
            PaletteFactory paletteFactory, 
            String pageName, 
            String title) {
        this(paletteFactory);
    }

    /**
     * Adding the page to the wizard.
     */
    @Override
    public void addPages() {
        
        mainPage = new PaletteImportPage(paletteFactory);
        addPage(mainPage);
    }

    public PaletteFactory getPaletteFactory() {
        
        return paletteFactory;
    }

    /*
     * (non-Javadoc) Method declared on IWizard.
     */
    @Override
	public boolean performFinish() {
        
        // Finish is only enabled once the page is complete, so paletteDocument holds a validated
        // document here.
        return mainPage.importPaletteFinish();
    }

    @Override
    public boolean canFinish() {

        // The inherited check enables Finish only when every page, here only mainPage, reports
        // itself complete.
        return super.canFinish();
    }
}
