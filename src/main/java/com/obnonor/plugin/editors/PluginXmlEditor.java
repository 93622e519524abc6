package com.obnonor.plugin.editors;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.FormSourceEditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Document;

/**
 * Provides an Eclipse multi-page editor for the Plugin Manifest file.
 */
public class PluginXmlEditor extends FormSourceEditor {

    /** The id. */
    public static final String ID = "com.obnonor.plugin.editors.PluginXmlEditor";

    /** The general form page. */
    private GeneralPage _generalFormPage = null;
    /** The opened document to edit. */
    private Document _document = null;

    /**
     * Saves file to disk.
     *
     * @param monitor The monitor object for the current IResource that is
     *  being saved to disk.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        super.doSave(monitor);
    }

    /**
     * Adds all pages to the multi page editor.
     */
    protected void addFormPages() {
        IProject project = getProject();

        try {
            // The General page is added only for these project kinds; for any other kind the
            // editor has no form page.
            if (ObnonorProject.isJavaPlatformProject(project) ||
                    ObnonorProject.isJavaToolkitProject(project) ||
                    project.hasNature("org.eclipse.jdt.core.javanature") ||
                    project.hasNature("com.obnonor.plugin.obnonorPluginProject") ||
                    project.hasNature("com.obnonor.common.NxmlNature")) {

                _generalFormPage = new GeneralPage(this, "General","com.obnonor.GeneralFormPage");
                // The page index is the current count, so the page goes at the end.
                _generalFormPage.setIndex(this.getPageCount());
                this.addPage(_generalFormPage);
                // Titles the page that was just appended, which is the last index.
                this.setPageText(this.getPageCount()-1,"General");
            }
        } catch (PartInitException e) {
            e.printStackTrace();
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests that form data is serialized to XML.
     */
    protected String serializeFormToDOM() {
        // Requires a document from synchronizeForm and a General page; otherwise both are null.
        _generalFormPage.serializeFormToDOM(_document);

        return XmlParser.convertDocumentToString(_document);
    }

    /**
     * Requests that form pages be synchronized to the document.
     *
     * @param xml
     * @param nCaretPosition
     */
    protected void synchronizeForm(String xml, int nCaretPosition) {
        // Each sync reparses the full text and replaces the document that serializeFormToDOM
        // writes into.
        _document = XmlParser.parseString(xml);

        // The page can be missing when addFormPages skipped it for this project kind.
        if (_generalFormPage != null) {
            _generalFormPage.synchronizeData(_document);
        }
    }
}
