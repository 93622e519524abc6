/*
 * Provides the editor form for a client configuration's general settings: startup URL, window
 * title, three common check boxes and, for the 4.1 file format, a font-size field and five more
 * check boxes. createSectionBody builds the widgets in a three-column grid. initialize copies
 * values from the XML document into them, and serializeFormToDOM writes them back. Those values go
 * under the launch configuration and client applet elements. The _is4dot1FileFormat flag is shared
 * by all three methods, so it has to be fixed before the body is built. The Browse button fills
 * the URL field from a file wizard.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.core.Utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GeneralInformationSection extends GenericSection {

  private Text _displayName = null;
  private Text _applicationURL = null;
  private Text _antiAliase = null;
  private Button _cacheApplication = null;
  private Button _allowOverride = null;
  private Button _nfc = null;
  /**
   * Decides whether the 4.1-only widgets exist. createSectionBody, initialize and
   * serializeFormToDOM all test it, so it must be set through set4dot1FileFormat before the body
   * is built and left unchanged afterwards. Otherwise those methods would reach widgets that are
   * still null.
   */
  private boolean _is4dot1FileFormat = false;
  private Button _httpRequest40Compatible = null;
  private Button _debugKeysEnabled = null;
  private Button _displayWaitCursor = null;
  private Button _useRootAsContext = null;
  private Button _ensurePre42Res = null;

  @Override
  public void createSectionBody(Composite parent) {

    // Rows are laid out as label, input, then a button or an empty label filling the third column.
    GridLayout gl = new GridLayout();
    gl.numColumns = 3;
    gl.makeColumnsEqualWidth = false;
    parent.setLayout(gl);

    // URL Line of widgets
    _formToolkit.createLabel(parent, "Application URL:");

    _applicationURL = _formToolkit.createText(parent, "");
    _applicationURL.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Each editable control is registered with a GenericListener bound to this section, the same
    // pattern used for the check boxes below.
    _applicationURL.addModifyListener(new GenericListener(this));

    // The button only starts browseApplicationURL, which writes the chosen path into the URL
    // field.
    Button url = _formToolkit.createButton(parent, "Browse...", SWT.NONE);
    GridData gdUrl = new GridData();
    gdUrl.widthHint = 75;
    url.setLayoutData(gdUrl);
    url.addSelectionListener(new SelectionListener() {
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      public void widgetSelected(SelectionEvent e) {
        browseApplicationURL();
      }
    });

    _formToolkit.createLabel(parent, "Window title:");
    _displayName = _formToolkit.createText(parent, "");
    GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    _displayName.setLayoutData(gd);
    _displayName.addModifyListener(new GenericListener(this));
    
    
    // Empty third column of the window title row
    _formToolkit.createLabel(parent, "");
    
    if (_is4dot1FileFormat) {
    	_formToolkit.createLabel(parent, "Minimum font size to anti-aliasing:");

    	_antiAliase = _formToolkit.createText(parent, "");
    	_antiAliase.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	_antiAliase.addSelectionListener(new GenericListener(this));
    	_antiAliase.addModifyListener(new GenericListener(this));
    }
    // A blank label spanning all three columns acts as a spacer row before the check boxes.
    Label lb = _formToolkit.createLabel(parent, "");
    GridData td = new GridData();
    td.horizontalSpan = 3;
    lb.setLayoutData(td);
    
    _allowOverride = this.createCheckBox(parent, "Allow URL parameter for initial page");
    _allowOverride.addSelectionListener(new GenericListener(this));

    _cacheApplication = this.createCheckBox(parent, "Keep application state on navigation");
    _cacheApplication.addSelectionListener(new GenericListener(this));

    _nfc = this.createCheckBox(parent, "Incorporate Obnonor Foundation Classes");
    _nfc.addSelectionListener(new GenericListener(this));
    
    // Blank Line
    lb = _formToolkit.createLabel(parent, "");
    td = new GridData();
    td.horizontalSpan = 3;
    lb.setLayoutData(td);
    
    
    // These five check boxes are created only for the 4.1 format, matching the guarded reads in
    // initialize and the guarded writes in serializeFormToDOM.
    if (_is4dot1FileFormat) {
      _httpRequest40Compatible = this.createCheckBox(parent, "Use 4.0 Compatible HTTP Requests");
      _httpRequest40Compatible.addSelectionListener(new GenericListener(this));
      
      _debugKeysEnabled = this.createCheckBox(parent, "Debug keys enabled");
      _debugKeysEnabled.addSelectionListener(new GenericListener(this));
      
      _displayWaitCursor = this.createCheckBox(parent, "Display wait cursor for MCO calls");
      _displayWaitCursor.addSelectionListener(new GenericListener(this));
      
      _useRootAsContext = this.createCheckBox(parent, "Use root element as context");
      _useRootAsContext.addSelectionListener(new GenericListener(this));
      
      _ensurePre42Res = this.createCheckBox(parent, "Ensure pre 4.2 resolution syntax compatibility");
      _ensurePre42Res.addSelectionListener(new GenericListener(this));
    }
  }

  /**
   * Boolean settings become check-box states and string settings become field text, each looked up
   * by its element name in the input document. The 4.1 block relies on the widgets created under
   * the same flag.
   */
  @Override
  public void initialize(Document input) {
    boolean cacheApplication = XmlParser.getBooleanValue(input, "keep-application-state-on-navigate");
    this._cacheApplication.setSelection(cacheApplication);

    boolean allowOverideIsTrue = XmlParser.getBooleanValue(input, "allow-url-parameter-for-initial-page");
    this._allowOverride.setSelection(allowOverideIsTrue);

    boolean nfcIsChecked = XmlParser.getBooleanValue(input, "nfc");
    this._nfc.setSelection(nfcIsChecked);

    this._displayName.setText(XmlParser.getStringValue(input, "window-title"));
    this._applicationURL.setText(XmlParser.getStringValue(input, "initial-page"));
    
    if (_is4dot1FileFormat) {
    	this._antiAliase.setText(XmlParser.getStringValue(input, "anti-alias-minimum-font-size"));
    	this._httpRequest40Compatible.setSelection(XmlParser.getBooleanValue(input, "is-http-request-4_0-compatible"));
    	this._debugKeysEnabled.setSelection(XmlParser.getBooleanValue(input, "debug-keys-enabled"));
    	this._displayWaitCursor.setSelection(XmlParser.getBooleanValue(input, "display-wait-cursor-for-mco-calls"));
    	this._useRootAsContext.setSelection(XmlParser.getBooleanValue(input, "use-root-element-as-context-instead-of-document"));
    	this._ensurePre42Res.setSelection(XmlParser.getBooleanValue(input, "ensure-pre-4-dot-2-resolution-syntax-compatibility"));
    	
    }

  }

  /**
   * Window title, initial page and the three common check boxes go under the launch configuration
   * element, which is created if absent. The 4.1 settings go under the client applet element.
   * Check-box states are stored as the strings "true" or "false" via String.valueOf.
   */
  public void serializeFormToDOM(Document document) {

    Element launchConfiguration = ClientConfigurationParser.getOrCreateLaunchConfiguration(document);
    XmlParser.setStringValue(document, launchConfiguration, "window-title", _displayName.getText());
    XmlParser.setStringValue(document, launchConfiguration, "initial-page", _applicationURL.getText());
    
    if (_is4dot1FileFormat) {
    	Element clientApplet = ClientConfigurationParser.getOrCreateClientApplet(document);
    	String aliase = this._antiAliase.getText();
    	// A blank font size is not stored as empty text; instead the first
    	// anti-alias-minimum-font-size element anywhere in the document is detached. For example,
    	// "  " trims to length 0 and removes the element, while "12" is written as given.
    	if (aliase==null || aliase.trim().length() <= 0) {
    		Element empty = XmlParser.getFirstElementByTagName(document, "anti-alias-minimum-font-size");
    		if (empty != null) {
    			empty.getParentNode().removeChild(empty);
    		}
    	}
    	else {
    		XmlParser.setStringValue(document,clientApplet, "anti-alias-minimum-font-size", aliase);
    	}
    	
    	XmlParser.setStringValue(document,clientApplet, "is-http-request-4_0-compatible", String.valueOf(this._httpRequest40Compatible.getSelection()));
    	XmlParser.setStringValue(document,clientApplet, "debug-keys-enabled", String.valueOf(this._debugKeysEnabled.getSelection()));
    	XmlParser.setStringValue(document,clientApplet, "display-wait-cursor-for-mco-calls", String.valueOf(this._displayWaitCursor.getSelection()));
    	XmlParser.setStringValue(document,clientApplet, "ensure-pre-4-dot-2-resolution-syntax-compatibility", String.valueOf(this._ensurePre42Res.getSelection()));
    	XmlParser.setStringValue(document, clientApplet, "use-root-element-as-context-instead-of-document", String.valueOf(this._useRootAsContext.getSelection()));
    	
    }
    
    XmlParser.setStringValue(document, launchConfiguration, "keep-application-state-on-navigate", String.valueOf(this._cacheApplication.getSelection()));
    XmlParser.setStringValue(document, launchConfiguration, "allow-url-parameter-for-initial-page", String.valueOf(this._allowOverride.getSelection()));
    XmlParser.setStringValue(document, launchConfiguration, "nfc", String.valueOf(this._nfc.getSelection()));
  }

  /**
   * Opens the file wizard with the project root of the owning form page as its selection, limited
   * to files. On OK it puts the result into the URL field and marks the editor dirty; on cancel
   * nothing changes.
   */
  private void browseApplicationURL() {
    FileDialogWizard wizard = new FileDialogWizard();

    wizard.setWindowTitle("Select a file as the starting page.");
    wizard.setTitle("Select a file as the starting page");
    wizard.setDescription("Select a file as the starting page");
    IResource root = Utils.getRootResource(_parentFormPage);
    IStructuredSelection selection = new StructuredSelection(root);
    wizard.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench(), selection);
    WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
    wizard.setFileOnly(true);

    if (dialog.open() == Window.OK) {
      IResource resource = wizard.getSelectedResource();
      String resourceTextString = null;
      // A picked workspace file becomes an application-relative path. If the wizard's text box was
      // used, or the selection is not a file, the typed string is taken instead.
      if (!wizard.getUseTextBox() && resource instanceof IFile) {
        resourceTextString = FileUtil.convertFileToAppRelativeString((IFile) resource);
        _applicationURL.setText(resourceTextString);
      }
      else {
        _applicationURL.setText(wizard.getTextBoxString());
      }

      // Reached from both branches, so any accepted dialog marks the editor dirty even if the URL
      // text is unchanged.
      fireDirtyChange();
    }
  }
  
  /**
   * Must be called before createSectionBody; see _is4dot1FileFormat.
   */
  public void set4dot1FileFormat(boolean b) {
    _is4dot1FileFormat = b;
  }
}
