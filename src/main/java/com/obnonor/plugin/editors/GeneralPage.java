package com.obnonor.plugin.editors;

import com.obnonor.plugin.editors.sections.ElementCreationSection;
import com.obnonor.plugin.editors.sections.GeneralInformationSection;
import com.obnonor.plugin.editors.sections.TagMappingsDetailsSection;
import com.obnonor.plugin.editors.sections.TagMappingsSection;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.w3c.dom.Document;

/**
 * General plugin manifest form page.
 */
public class GeneralPage extends FormPage {

    /**
     * Has the page been modified.
     */
    private boolean _bDirty = false;
    /**
     * Has the page been created.
     */
    private boolean _bCreated = false;

    /** The general information page section */
    private GeneralInformationSection _generalInformationSection = null;

    /** Element creation */
    private ElementCreationSection _elementCreationSection = null;

    /** Tag mappings detail section */
    private TagMappingsDetailsSection _tagMappingsDetailsSection = null;
    
    /** The tag mappings section */
    private TagMappingsSection _tagMappingsSection = null;

    /**
     * Simple constructor.
     *
     * @param editor
     * @param id
     * @param title
     */
    public GeneralPage(FormEditor editor, String id, String title) {
        super(editor, id, title);
    }

    /**
     * Creates the form body.
     *
     * @param managedForm
     */
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        // A single toolkit is shared by all four sections so they are styled alike.
        FormToolkit toolkit = new FormToolkit(form.getDisplay());

        form.setText("Obnonor Plugin Configuration Editor");

        Composite body = form.getBody();
        // Two columns of equal width; the four sections fill them in creation order, two to a row.
        body.setLayout(new GridLayout(2, true));

        _generalInformationSection = new GeneralInformationSection();
        _generalInformationSection.setDescription("Enter plugin description information.");
        _generalInformationSection.setText("General Plugin Information");
        _generalInformationSection.setToolkit(toolkit);
        _generalInformationSection.setParent(this);
        _generalInformationSection.create(body, new GridData(GridData.FILL_BOTH));

        _elementCreationSection = new ElementCreationSection();
        _elementCreationSection.setDescription("Use the hyperlinks to create plugin elements.");
        _elementCreationSection.setText("Plugin Element Creation");
        _elementCreationSection.setToolkit(toolkit);
        _elementCreationSection.setParent(this);
        _elementCreationSection.create(body, new GridData(GridData.FILL_BOTH));
        // The project is set only after create has built the section.
        _elementCreationSection.setProject(null);

        _tagMappingsSection = new TagMappingsSection();
        _tagMappingsSection.setDescription("Create mappings between tags and classes.");
        _tagMappingsSection.setText("Tag Mappings");
        _tagMappingsSection.setToolkit(toolkit);
        _tagMappingsSection.setParent(this);
        // Applied before create, so it takes effect while the section body is being built.
        _tagMappingsSection.setEditButton(false);
        _tagMappingsSection.create(body, new GridData(GridData.FILL_BOTH));

        _tagMappingsDetailsSection = new TagMappingsDetailsSection();
        _tagMappingsDetailsSection.setDescription("Enter information for selected tag mapping.");
        _tagMappingsDetailsSection.setText("Mapping Details");
        _tagMappingsDetailsSection.setToolkit(toolkit);
        _tagMappingsDetailsSection.setParent(this);
        _tagMappingsDetailsSection.create(body, new GridData(GridData.FILL_BOTH));

        // establish relation between the tag mapping section and
        // the tag mappings details section.
        _tagMappingsSection.setDetailsSection(_tagMappingsDetailsSection);
        _tagMappingsDetailsSection.setTagMappingsSection(_tagMappingsSection);

        form.setContent(body);
        form.reflow(true);

        // Set last, so synchronizeData skips updates until every section below exists.
        _bCreated = true;
    }

    /**
     * Indicates that the form is dirty.
     *
     * @return Returns the dirty.
     */
    public boolean isDirty() {
        return _bDirty;
    }

    /**
     * Sets the form's dirty flag.
     *
     * @param newDirty The dirty to set.
     */
    public void setDirty(boolean newDirty) {
        // The new value is reported to the owning editor, which must therefore be a
        // PluginXmlEditor.
        _bDirty = newDirty;

        ((PluginXmlEditor)getEditor()).fireDirtyChange();
    }

    /**
     * Initializes the form.
     *
     * @param document
     */
    public void initializeForm(Document document) {
        // Unlike synchronizeData, this runs even when the page has not been created, and the
        // sections are then still null.
        updateForm(document);
    }

    /**
     * Updates the form.
     *
     * @param document
     */
    private void updateForm(Document document) {
        if (document != null) {
            // A null document leaves every field as it was.
            _generalInformationSection.initialize(document);
            _tagMappingsSection.initialize(document);
            // Clears the details view, since no mapping is selected right after a reload.
            _tagMappingsDetailsSection.display(null);
        }
    }

    /**
     * Synchronize form data with the source file.
     *
     * @param document
     */
    public void synchronizeData(Document document) {
        if (!_bCreated) {
            return;
        }

        updateForm(document);
    }

    /**
     * Serializes form data to a DOM object.
     *
     * @param document
     */
    public void serializeFormToDOM(Document document) {
        // Only the general information section is written back; tag mappings in the DOM are not
        // touched here.
        _generalInformationSection.serializeFormToDOM(document);
    }
}
