/*
 * Wizard page that hosts a layout property panel and wires it to the element selected in the
 * visual designer. createControl builds a one-column grid, has the LayoutProperty create its
 * general section there, then calls loadComponents. loadComponents reads the selection through the
 * XML editor's visual editor and hands the schema parser and element model to that LayoutProperty.
 * The editor must come from the second constructor and the LayoutProperty from set_layoutProperty
 * before createControl runs. Validation code reports back through updatePageComplete, which sets
 * the error message and the completion flag.
 */
package com.obnonor.designer.wizards.layout;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 *------------------------------------
 * The main wizard page for all the properties of Layout
 * For each kind of layout, it will show associated properties within this panel.
 *
 */

public class LayoutWizardPage extends WizardPage {

  private SchemaParser schemaParser = null;
  private LayoutProperty layoutProperty = null;
  protected ObnonorXmlEditor obnonorXmlEditor = null;
  protected ObnonorVisualEditor obnonorVisualEditor = null;
  protected ElementModel elementModel = null;
  /**
   * True only after loadComponents sees an NXML project; XAL and XAL_HTML set it false, and ERROR
   * or UNKNOWN stop loading before it changes.
   */
  protected boolean isNxml = false;

  public LayoutWizardPage(String pageName) {
    super(pageName);
    setTitle(LayoutWizardMessages.layout_wizard_page_title);
    setDescription(LayoutWizardMessages.layout_wizard_page_desc);
  }

  public LayoutWizardPage(String pageName, ObnonorXmlEditor obnonorXmlEditor) {
    this(pageName);
    this.obnonorXmlEditor = obnonorXmlEditor;
  }

  /**
   * Unlike the other constructors this one does not set the title or description, so
   * updatePageComplete restores whatever description the page already holds.
   */
  public LayoutWizardPage(String pageName, String title, ImageDescriptor titleImage) {
    super(pageName, title, titleImage);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
   */
  public void createControl(Composite parent) {

    Composite container = new Composite(parent, SWT.NULL);
    GridLayout layout = new GridLayout();
    container.setLayout(layout);

    GridData gd = new GridData(GridData.FILL_BOTH);
    container.setLayoutData(gd);
    // layoutProperty must already be set here; its section is built first, and loadComponents then
    // gives it the parser and element model.
    layoutProperty.createGeneralSection(container);
    loadComponents();
    setControl(container);
  }

  public boolean performFinish() {
    // The result is always true, whatever the property's own finish step does.
    boolean finished = true;
    layoutProperty.performFinish();
    return finished;
  }

  public void updatePageComplete(boolean allRequiredFilled, String errorMsg) {
    // A null or empty message clears the error and brings back the page description.
    if (errorMsg == null || errorMsg.equals("")) {
      setErrorMessage(null);
      setMessage(getDescription());
    } else {
      // An error text equal to the description is ignored, so the messages already shown stay
      // unchanged.
      if (!errorMsg.equals(getDescription())) {
        setMessage(null);
        setErrorMessage(errorMsg);
      }
    }
    // Completion follows the flag alone, even when the error message was left untouched.
    if (allRequiredFilled)
      setPageComplete(true);
    else
      setPageComplete(false);
  }

  protected void loadComponents() {
    elementModel = getSelectedElementModel();
    // Without an editor, visual editor or selection the page stays empty and the property panel
    // gets no model.
    if (elementModel == null) {
      return;
    }
    IProject project = IDEHelper.getActiveProject();
    if (project == null) {
      return;
    }
    UISyntaxType syntaxType = ObnonorProjectSettings.getProjectUiSyntaxType(project);
    // ERROR and UNKNOWN abort, so no parser or model reaches layoutProperty; a type the checks do
    // not name keeps the previous isNxml and still loads.
    if (syntaxType == UISyntaxType.ERROR || syntaxType == UISyntaxType.UNKNOWN) {
      return;
    } else if (syntaxType == UISyntaxType.XAL || syntaxType == UISyntaxType.XAL_HTML) {
      isNxml = false;
    } else if (syntaxType == UISyntaxType.NXML) {
      isNxml = true;
    }
    // Can be null when the designer is missing, and that null is still passed on to
    // layoutProperty.
    schemaParser = getSchemaParser();
    layoutProperty.setSchemaParser(schemaParser);
    layoutProperty.setElementModel(elementModel, isNxml);
  }

  /**
   * Also caches the visual editor in obnonorVisualEditor. getSchemaParser relies on that field, so
   * this method must run first.
   */
  protected ElementModel getSelectedElementModel() {
    if (obnonorXmlEditor == null) {
      return null;
    }
    obnonorVisualEditor = obnonorXmlEditor.getObnonorVisualEditor();
    if (obnonorVisualEditor == null) {
      return null;
    }
    ElementModel eleModel = obnonorVisualEditor.getSelectedElement();
    if (eleModel == null) {
      return null;
    }
    return eleModel;
  }

  private SchemaParser getSchemaParser() {
    if (obnonorVisualEditor != null) {
      Designer designer = obnonorVisualEditor.getDesigner();
      if (designer != null) {
        return designer.getUiSchemaParser();
      }
    }
    return null;
  }

  public LayoutProperty get_layoutProperty() {
    return layoutProperty;
  }

  public void set_layoutProperty(LayoutProperty property) {
    layoutProperty = property;
  }
}
