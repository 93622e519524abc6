/*
 * Builds the editor section for client launch settings, made of four text fields and three check
 * boxes, and moves their values between the widgets and an XML document. createSectionBody has to
 * run before initialize or serializeFormToDOM, because those two methods use widget fields that
 * stay null until the body is built. initialize reads each value by tag name from the document.
 * serializeFormToDOM writes the text values under the launch configuration element and the check
 * box values under the client applet element. Every widget gets a GenericListener for this
 * section. The Browse button opens a file wizard whose result fills the application URL field.
 */
package com.obnonor.desktop.editors.client.sections;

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

    /**
     * These widgets stay null until createSectionBody builds them, and initialize and
     * serializeFormToDOM use them without null checks.
     */
    private Text _displayName = null;
    private Text _applicationURL = null;
    private Text _server = null;
    private Text _contextPathOverride = null;
    private Button _httpRequest40Compatible = null;
    private Button _debugKeysEnabled = null;
    private Button _displayWaitCursor = null;

    /**
     * Create the section.
     */
    public void createSectionBody(Composite client) {
        // Three columns per row: a label, the input, and a trailing cell that holds either the
        // Browse button or an empty label.
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        layout.makeColumnsEqualWidth = false;
        client.setLayout(layout);

        this._formToolkit.createLabel(client, "Application URL:");
        _applicationURL = this._formToolkit.createText(client, "");
        _applicationURL.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        _applicationURL.addModifyListener(new GenericListener(this));

        // The Browse button fills the third cell of the Application URL row, so that row needs no
        // empty filler label.
        Button _browse = this._formToolkit.createButton(client, "Browse...",
                SWT.NONE);
        _browse.setLayoutData(new GridData());

        _browse.addSelectionListener(new SelectionListener() {
            // Default selection, such as pressing Enter on the button, is ignored; only a normal
            // selection opens the file wizard.
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                browseApplicationURL();
            }
        });

        this._formToolkit.createLabel(client, "Window title:");
        _displayName = this._formToolkit.createText(client, "");
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        _displayName.setLayoutData(gd);
        _displayName.addModifyListener(new GenericListener(this));

        // This empty label takes the third column, so the next label starts a new row and the
        // three-column grid stays aligned.
        this._formToolkit.createLabel(client, "");

        this._formToolkit.createLabel(client, "Server:");
        _server = this._formToolkit.createText(client, "");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        _server.setLayoutData(gd);
        _server.addModifyListener(new GenericListener(this));

        this._formToolkit.createLabel(client, "");

        this._formToolkit.createLabel(client, "Context path override:");
        _contextPathOverride = this._formToolkit.createText(client, "");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        _contextPathOverride.setLayoutData(gd);
        _contextPathOverride.addModifyListener(new GenericListener(this));

        this._formToolkit.createLabel(client, "");

        // Two blank labels, each spanning all three columns, add vertical space between the text
        // fields and the check boxes.
        Label space5 = this._formToolkit.createLabel(client, "");
        gd = new GridData();
        gd.horizontalSpan = 3;
        space5.setLayoutData(gd);

        Label space6 = this._formToolkit.createLabel(client, "");
        gd = new GridData();
        gd.horizontalSpan = 3;
        space6.setLayoutData(gd);

        // Check boxes raise selection events rather than modify events, so GenericListener is
        // attached as a selection listener here.
        _httpRequest40Compatible = createCheckBox(client,
                "Use 4.0 Compatible HTTP Requests");
        _httpRequest40Compatible.addSelectionListener(new GenericListener(this));

        _debugKeysEnabled = createCheckBox(client, "Debug keys enabled");
        _debugKeysEnabled.addSelectionListener(new GenericListener(this));

        _displayWaitCursor = createCheckBox(client,
                "Display wait cursor for MCO calls");
        _displayWaitCursor.addSelectionListener(new GenericListener(this));
    }

    /**
     * Initialize the display values from the given document.
     */
    public void initialize( Document doc ) {
        // Values are looked up by tag name across the whole document, not under a particular
        // parent element; SWT's setText raises modify events, so the GenericListeners also fire
        // while the form loads.
        _displayName.setText( XmlParser.getStringValue( doc, "window-title" ) );
        _applicationURL.setText( XmlParser.getStringValue( doc, "initial-page" ) );
        _server.setText( XmlParser.getStringValue( doc, "server" ) );
        _contextPathOverride.setText( XmlParser.getStringValue( doc, "context-path-override" ) );
        _httpRequest40Compatible.setSelection( XmlParser.getBooleanValue( doc, "is-http-request-4_0-compatible" ) );
        _debugKeysEnabled.setSelection( XmlParser.getBooleanValue( doc, "debug-keys-enabled" ) );
        _displayWaitCursor.setSelection( XmlParser.getBooleanValue( doc, "display-wait-cursor-for-mco-calls" ) );
    }

    /**
     * Save the form into the specified DOM.
     */
    public void serializeFormToDOM(Document doc) {
        // getOrCreate adds the launch configuration element when it is missing, so saving into a
        // document that lacks it still works.
        Element clientConfigurationNode = ClientConfigurationParser.getOrCreateLaunchConfiguration(doc);
        XmlParser.setStringValue(doc, clientConfigurationNode, "window-title", _displayName.getText());
        XmlParser.setStringValue(doc, clientConfigurationNode, "initial-page", _applicationURL.getText());

        Element clientAppletNode = ClientConfigurationParser.getOrCreateClientApplet(doc);
        // String.valueOf stores each check box state as the text "true" or "false", which
        // initialize later reads back with getBooleanValue.
        XmlParser.setStringValue(doc, clientAppletNode, "is-http-request-4_0-compatible", String.valueOf(_httpRequest40Compatible.getSelection()));
        XmlParser.setStringValue(doc, clientAppletNode, "debug-keys-enabled", String.valueOf(_debugKeysEnabled.getSelection()));
        XmlParser.setStringValue(doc, clientAppletNode, "display-wait-cursor-for-mco-calls", String.valueOf(_displayWaitCursor.getSelection()));

        XmlParser.setStringValue(doc, clientConfigurationNode, "server", _server.getText());
        XmlParser.setStringValue(doc, clientConfigurationNode, "context-path-override", _contextPathOverride.getText());
    }

    /**
     * Browse for the application URL.
     */
    private void browseApplicationURL() {
        // Instantiate the wizard container with the wizard and open it
        FileDialogWizard wizard = new FileDialogWizard();

        wizard.setWindowTitle("Select a file as the starting page.");
        wizard.setTitle("Select a file as the starting page");
        wizard.setDescription("Select a file as the starting page");

        // The wizard starts from the root resource of the parent form page, passed in as the
        // initial selection.
        IResource resource = Utils.getRootResource(_parentFormPage);
        IStructuredSelection selection = new StructuredSelection(resource);

        wizard.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getWorkbench(), selection);

        WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
        // setFileOnly is called after the dialog is constructed but before open, so the
        // restriction applies while the wizard is shown.
        wizard.setFileOnly(true);

        if (dialog.open() == Window.OK) {
            IResource selectedResource = wizard.getSelectedResource();

            // A file picked in the tree is converted to an application-relative string; in every
            // other case, including typed text, a selected folder or no selection, the text box
            // string is used.
            if (!wizard.getUseTextBox() && (selectedResource instanceof IFile)) {
                String strValue = FileUtil.convertFileToAppRelativeString((IFile) selectedResource);
                _applicationURL.setText(strValue);
            } else {
                _applicationURL.setText(wizard.getTextBoxString());
            }

            // Runs only when the dialog returned OK; Cancel leaves the field and the dirty state
            // unchanged.
            fireDirtyChange();
        }
    }
}
