/*
 * Form-and-source editor for the deployment configuration with one page, "General". That page owns
 * the parsed DOM, so synchronizing from source text re-parses the text into the page, and
 * serializing turns the page's document back into a string.
 */
package com.obnonor.desktop.editors.deployment;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.FormSourceEditor;

import org.eclipse.ui.PartInitException;

public class DeploymentEditor extends FormSourceEditor {

    public static final String ID = "com.obnonor.desktop.editors.deployment.DeploymentEditor";

    private GeneralFormPage _generalFormPage = null;

    public DeploymentEditor() {
        super();
    }

    protected void addFormPages() {
        // The page index is set to 0 so that setPageText(0, ...) labels this same page; if addPage
        // fails, the exception is only printed and the editor goes on without the page.
        _generalFormPage = new GeneralFormPage(this,"General", "com.obnonor.GeneralFormPage");
        _generalFormPage.setIndex(0);
        try {
            addPage(_generalFormPage);
            setPageText(0, "General");
        } catch (PartInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * The index is ignored because there is only one form page to synchronize.
     */
    protected void synchronizeForm( String docData, int index ) {
        _generalFormPage.synchronizeData(docData);
    }

    protected String serializeFormToDOM() {
        return XmlParser.convertDocumentToString(_generalFormPage.getDocument());
    }
}
