/*
 * Form page that owns the parsed deployment DOM and shows it in two table sections, resources and
 * excluded extensions. The document is read from the editor's input file when the form content is
 * created, or parsed from source text through synchronizeData. In both cases updateTables passes
 * that one Document to both sections, which then edit it in place. The editor serializes the
 * result through getDocument. Dirty state is kept in a flag, and each change is reported to the
 * DeploymentEditor hosting the page.
 */
package com.obnonor.desktop.editors.deployment;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.desktop.editors.deployment.sections.ExcludesSection;
import com.obnonor.desktop.editors.deployment.sections.ResourcesSection;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;

public class GeneralFormPage extends FormPage {
    
    /**
     * The shared DOM. Both sections keep a reference to it after initialize, so their edits land
     * in this same object.
     */
    Document _document = null;
    boolean _bDirty = false;
    
    ExcludesSection _excludesSection = null;
    ResourcesSection _resourcesSection = null;
    
    /**
     * Constructor for GeneralFormPage.
     * @param editor FormEditor
     * @param plugin String
     * @param id String
     */
    public GeneralFormPage(FormEditor editor, String plugin, String id) {
        super(editor, plugin, id);
    }
    
    /**
     * @see IFormPage#createFormContent(IManagedForm)
     */
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        // A new toolkit is created for the form's display and shared by both sections.
        FormToolkit toolkit = new FormToolkit(form.getDisplay());
        form.setText( "Offline Deployment Configuration Editor" );
        Composite body = form.getBody();
        GridLayout layout = new GridLayout();
        // Two equal-width columns place the resources section on the left and the excludes section
        // on the right.
        layout.numColumns = 2;
        layout.makeColumnsEqualWidth = true;
        body.setLayout(layout);
        
        _resourcesSection = new ResourcesSection();
        _resourcesSection.setDescription("Resources that the desktop client will keep locally. Note that all resources in the client classpath, plus plugins will be automatically included even if they are in WEB-INF.");
        _resourcesSection.setText( "Resources" );
        _resourcesSection.setToolkit( toolkit );
        _resourcesSection.setParent(this);
        
        // FILL_BOTH lets each section grow in both directions to fill its column.
        GridData gd = new GridData(GridData.FILL_BOTH);
        _resourcesSection.create(body, gd);
        
        _excludesSection = new ExcludesSection();
        _excludesSection.setDescription("Files that end with the following extensions will be ignored when traversing directory structures. ");
        _excludesSection.setText("Excluded Extension");
        _excludesSection.setToolkit(toolkit);
        _excludesSection.setParent(this);
        
        gd = new GridData(GridData.FILL_BOTH);
        _excludesSection.create(body, gd);
        
        // Runs last because updateTables initializes both sections, which must already exist at
        // this point.
        initializeForm();
    }
    
    @Override
    public boolean isDirty() {
        return _bDirty;
    }
    
    /**
     * getEditor is cast to DeploymentEditor, so this page only works when hosted by that editor;
     * any other host causes a ClassCastException.
     */
    public void setDirty( boolean bDirty ) {
        _bDirty = bDirty;
        ((DeploymentEditor)getEditor()).fireDirtyChange();
    }
    
    public void initializeForm() {
        IEditorInput input = getEditorInput();
        if( input instanceof FileEditorInput ) {
            FileEditorInput f = (FileEditorInput)input;
            // The file is read from its absolute file-system path, so the page shows the saved
            // contents on disk.
            _document = XmlParser.read(f.getFile().getLocation().toOSString());
            updateTables(_document);
        }
    }
    
    /**
     * Returns the project that contains the edited file, or null when the input is not a file.
     */
    public IResource getRootResource()
    {
        IEditorInput input =  getEditorInput();
        
        if( input instanceof FileEditorInput )
        {
            FileEditorInput f = (FileEditorInput)input;
            return f.getFile().getProject();
        }
        
        return null;
    }
    
    
    private void updateTables( Document doc ) {
        if( doc != null ) {
            // Only the excludes section is checked, because both sections are created together in
            // createFormContent. If synchronizeData runs before the form is built, the document is
            // stored but no table is filled.
            if( _excludesSection != null ) {
                _excludesSection.initialize(doc);
                _resourcesSection.initialize(doc);
            }
        }
    }
    
    public void synchronizeData( String docData ) {
        // Replaces the page's document; the sections are pointed at the new object by
        // updateTables.
        _document = XmlParser.parseString(docData);
        updateTables(_document);
    }
    
    public Document getDocument() {
        return _document;
    }
}
