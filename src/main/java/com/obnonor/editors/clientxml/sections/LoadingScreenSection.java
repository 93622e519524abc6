/*
 * Presents a form for the loading-screen settings of a client configuration: an image, a
 * background colour, a status animation image, a title and a display name. All five live on the
 * progress handler element. createSectionBody lays out a three-column grid, with Browse, Pick and
 * Choose buttons beside the first three fields. initialize stores the document and fills the
 * fields from that element, and serializeFormToDOM writes them back to the same element names. The
 * helper dialogs update a field and flag the editor dirty only when the user confirms a choice.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.properties.PropertyObject;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoadingScreenSection extends GenericSection {

  /**
   * Captured by initialize. serializeFormToDOM finds the progress handler element through this
   * reference, so initialize must run before any save.
   */
  private Document _document = null;
  private Text _displayName = null;
  private Text _title = null;
  private Text _bgColor = null;
  private Text _image = null;
  private Text _loadingImage = null;

  @Override
  public void createSectionBody(Composite parent) {

    // Each row holds a label, a text field, and then either a button or an empty label.
    GridLayout gl = new GridLayout();
    gl.numColumns = 3;
    gl.makeColumnsEqualWidth = false;
    parent.setLayout(gl);

    // Image Label and Text widget
    _formToolkit.createLabel(parent, "Image:");
    _image = _formToolkit.createText(parent, "");
    GridData gdUrl = new GridData(GridData.FILL_HORIZONTAL);
    _image.setLayoutData(gdUrl);
    _image.addModifyListener(new GenericListener(this));

    // Image button
    Button url = _formToolkit.createButton(parent, "Browse...", SWT.NONE);
    GridData gdb = new GridData();
    gdb.widthHint = 75;
    url.setLayoutData(gdb);
    url.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent e) {
    	  // Both image buttons share browseImageURL, each passing the text field it should fill.
    	  browseImageURL(_image);
      }
    });

    // BGColor Label and Text widget
    _formToolkit.createLabel(parent, "Background color:");
    _bgColor = _formToolkit.createText(parent, "");
    GridData gdbg = new GridData(GridData.FILL_HORIZONTAL);
    _bgColor.setLayoutData(gdbg);
    _bgColor.addModifyListener(new GenericListener(this));

    // Pick button for color picker
    Button pickButton = _formToolkit.createButton(parent, "Pick...", SWT.NONE);
    GridData gdpb = new GridData();
    gdpb.widthHint = 75;
    pickButton.setLayoutData(gdpb);
    pickButton.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent e) {
        // The colour picker writes straight into the background colour field.
        pickColor(_bgColor);
      }
    });

    // Loading Label and Text widget
    _formToolkit.createLabel(parent, "Status animation image:");
    _loadingImage = _formToolkit.createText(parent, "");
    GridData gdLoadingTxt = new GridData(GridData.FILL_HORIZONTAL);
    _loadingImage.setLayoutData(gdLoadingTxt);
    _loadingImage.addModifyListener(new GenericListener(this));

    // Loading button
    Button loading = _formToolkit.createButton(parent, "Choose...", SWT.NONE);
    GridData gc = new GridData();
    gc.widthHint = 75;
    loading.setLayoutData(gc);
    loading.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent e) {
        browseImageURL(_loadingImage);
      }
    });

    // Title Label and Text widget
    _formToolkit.createLabel(parent, "Title:");
    _title = _formToolkit.createText(parent, "");
    GridData gt = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    _title.setLayoutData(gt);
    _title.addModifyListener(new GenericListener(this));

    // Empty third column of the title row
    _formToolkit.createLabel(parent, "");

    // Display Name Label and Text widget
    _formToolkit.createLabel(parent, "Display name:");
    _displayName = _formToolkit.createText(parent, "");
    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    _displayName.setLayoutData(gd);
    _displayName.addModifyListener(new GenericListener(this));
  }

  /**
   * The progress handler element is fetched or created, so loading a document that lacks it adds
   * that element before the five values are read.
   */
  @Override
  public void initialize(Document input) {
    _document = input;

    Element ecProgressHandler = ClientConfigurationParser.getOrCreateProgressHandler(_document);

    _bgColor.setText(XmlParser.getStringValue(ecProgressHandler, "background-color"));
    _loadingImage.setText(XmlParser.getStringValue(ecProgressHandler, "bar-image-path"));
    _image.setText(XmlParser.getStringValue(ecProgressHandler, "image-path"));
    _title.setText(XmlParser.getStringValue(ecProgressHandler, "title"));
    _displayName.setText(XmlParser.getStringValue(ecProgressHandler, "display"));
  }

  /**
   * One setStringValueOrRemove call per field, using the same element names that initialize reads.
   */
  public void serializeFormToDOM(Document document) {

    Element ecProgressHandler = ClientConfigurationParser.getOrCreateProgressHandler(_document);

    XmlParser.setStringValueOrRemove(document, ecProgressHandler, "background-color", _bgColor.getText());
    XmlParser.setStringValueOrRemove(document, ecProgressHandler, "bar-image-path", _loadingImage.getText());
    XmlParser.setStringValueOrRemove(document, ecProgressHandler, "image-path", _image.getText());
    XmlParser.setStringValueOrRemove(document, ecProgressHandler, "title", _title.getText());
    XmlParser.setStringValueOrRemove(document, ecProgressHandler, "display", _displayName.getText());
  }

  /**
   * Offers only gif and jpg files of the current project. A null result means no file was chosen,
   * so the field and the dirty state stay as they were.
   */
  private void browseImageURL(Text widget) {
    String[] extension = new String[] { "gif", "jpg" };
    IProject project = getProject();
    String resourceName = FileDialogWizard.chooseFile(extension, project);

    if (resourceName != null) {
      widget.setText(resourceName);
      fireDirtyChange();
    }
  }

  /**
   * When a colour is chosen it is stored in the field as the string from PropertyObject.rgbToHex
   * and the editor is flagged dirty. If the dialog returns null, nothing changes.
   */
  private void pickColor(Text widget) {
    ColorDialog cd = new ColorDialog(widget.getShell());
    if (widget.getText() != null) {
      cd.setText(widget.getText());
    }

    RGB rgb = cd.open();
    if (rgb != null) {
      widget.setText(PropertyObject.rgbToHex(rgb));
      fireDirtyChange();
    }
  }
}
