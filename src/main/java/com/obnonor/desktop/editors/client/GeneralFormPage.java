/*
 * Builds a two-column form page: the left column holds the general information section and the
 * right column stacks the tag mapping and stylesheet sections. createFormContent creates the
 * sections and gives the two list sections the project of the edited file. initializeForm and
 * synchronizeData both pass a DOM document to updateForm, which loads it into all three sections.
 * serializeFormToDOM writes only the general information section back. The sections must exist
 * before a non-null document reaches updateForm, which uses them without null checks.
 */
package com.obnonor.desktop.editors.client;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.desktop.editors.client.sections.GeneralInformationSection;
import com.obnonor.editors.clientxml.sections.StylesheetSection;
import com.obnonor.editors.clientxml.sections.TagMappingSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.FileEditorInput;
import org.w3c.dom.Document;

public class GeneralFormPage extends FormPage 
{
  // sections showing on this page
  private GeneralInformationSection _generalInformationSection = null;
  /**
   * Filled from the document in updateForm but not written back by serializeFormToDOM.
   */
  private TagMappingSection         _tagMappingSection         = null;
  private StylesheetSection         _stylesheetSection         = null;

  public GeneralFormPage(FormEditor editor,
                         String id,
                         String title)
  {
    super(editor, id, title);
  }


  protected void createFormContent(IManagedForm managedForm) 
  {
    ScrolledForm form = managedForm.getForm();
    // One toolkit, made from the form's display, is handed to every section so that all their
    // widgets come from it.
    FormToolkit toolkit = new FormToolkit(form.getDisplay());
        
    form.setText("Desktop Client Configuration Editor");
        
    Composite parent = form.getBody();
    // Two columns that are not forced to equal width; the two column composites below each take
    // one cell and fill it.
    parent.setLayout(new GridLayout(2, false));

    // Create the left column holding the general information section
    Composite sl = toolkit.createComposite(parent, SWT.FLAT);
    GridData data = new GridData(GridData.FILL_BOTH);
    sl.setLayout(new GridLayout(1, false));
    sl.setLayoutData(data);

    // Create the right column holding the tag mapping and stylesheet sections
    Composite sl2 = toolkit.createComposite(parent, SWT.FLAT);
    data = new GridData(GridData.FILL_BOTH);
    sl2.setLayout(new GridLayout(1, false));
    sl2.setLayoutData(data);

    _generalInformationSection = new GeneralInformationSection();
    _generalInformationSection.setDescription("Enter general client information");
    _generalInformationSection.setText("General Client Information");
    _generalInformationSection.setToolkit(toolkit);
    _generalInformationSection.setParent(this);
    // Horizontal fill lets this section span the left column at its natural height, while the
    // right-hand sections use FILL_BOTH and share the column's height.
    _generalInformationSection.create(sl, new GridData(GridData.FILL_HORIZONTAL));

    // Create Tag Mapping section
    _tagMappingSection = new TagMappingSection();
    _tagMappingSection.setDescription("Add tag mapping files that define custom tag used in the Obnonor client.");
    _tagMappingSection.setText("Custom Tag Mapping Files");
    _tagMappingSection.setToolkit(toolkit);
    _tagMappingSection.setParent(this);
    _tagMappingSection.setEditButton(false);
    _tagMappingSection.create(sl2, new GridData(GridData.FILL_BOTH));

    // Create Stylesheet section
    _stylesheetSection = new StylesheetSection();
    _stylesheetSection.setDescription("Add global stylesheet file to your application.");
    _stylesheetSection.setText("Stylesheet files");
    _stylesheetSection.setToolkit(toolkit);
    _stylesheetSection.setParent(this);
    _stylesheetSection.setEditButton(false);
    _stylesheetSection.create(sl2, new GridData(GridData.FILL_BOTH));

    // Set the current obnonor project
    ObnonorProject $obnonorProject = ObnonorProject.create(((FileEditorInput) getEditorInput()).getFile().getProject());
    _stylesheetSection.setObnonorProject($obnonorProject);
    _tagMappingSection.setObnonorProject($obnonorProject);
        
    form.setContent(parent);
    // Recomputes the layout once, after every section has been added to the body.
    form.reflow(true);
  }


  /**
   * Initialize the form with the information obtained from the given
   * document.
   */
  public void initializeForm(Document document)
  {
    // First load and later source synchronization take the same path through updateForm.
    updateForm(document);
  }


  /**
   * Populate UI elements with data
   */
  private void updateForm(Document document)
  {
    // A null document leaves every section showing what it had.
    if (document != null)
    {
      _generalInformationSection.initialize(document);
      _tagMappingSection.initialize(document);
      _stylesheetSection.initialize(document);
    } // end of if ()
  }


  /**
   * Updates the sections with the data of the given document.
   */
  public void synchronizeData(Document document)
  {
    updateForm(document);
  }


    
  /**
   * Writes the general information section back to the given document.
   */
  public void serializeFormToDOM(Document document)
  {
    // The tag mapping and stylesheet sections are not serialized here.
    _generalInformationSection.serializeFormToDOM(document);
  }
}
