/*
 * Shows the session settings of a client configuration document as four checkboxes and a
 * polling-interval text field, and copies them between the form and the DOM. createSectionBody
 * must run before initialize, because initialize sets the selection and text of the widgets it
 * builds. initialize also keeps the document, and serializeFormToDOM later uses it to find or
 * create the default session element. Each control gets a GenericListener constructed with this
 * section. Flags are written back as the strings from String.valueOf, and the interval is written
 * back as raw text.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.clientxml.GenericListener;
import com.obnonor.editors.core.GenericSection;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SessionInformationSection extends GenericSection {
  private Document _document = null;
  private Text _pollingInterval = null;
  private Button _pollingConnection = null;
  private Button _persistentConnection = null;
  private Button _keepServerDOM = null;
  private Button _enableReliableMessaging = null;
  
  @Override
  public void createSectionBody(Composite composite) {
    // create layout
    GridLayout layout = new GridLayout();
    // In a three-column grid the first two checkboxes fill two cells of one row. The spacer that
    // follows spans three columns, so it cannot fit in the last cell and starts its own row.
    layout.numColumns = 3;
    layout.makeColumnsEqualWidth = false;
    composite.setLayout(layout);
    
    _keepServerDOM = createCheckBox(composite, "Keep server UI document");
    _keepServerDOM.addSelectionListener(new GenericListener(this));
    
    _enableReliableMessaging = createCheckBox(composite, "Reliable messaging enabled");
    _enableReliableMessaging.addSelectionListener(new GenericListener(this));
    
    // An empty label spanning the whole row acts as a vertical gap between the two groups of
    // checkboxes.
    Label spacer = _formToolkit.createLabel(composite, "");
    GridData spacerGridData = new GridData(); 
    spacerGridData.horizontalSpan = 3;
    spacer.setLayoutData(spacerGridData);
    
    _persistentConnection = createCheckBox(composite, "Establish push connection on startup");
    _persistentConnection.addSelectionListener(new GenericListener(this));
    GridData gridData15 = new GridData(); 
    gridData15.horizontalSpan = 3;
    // Spanning all three columns puts each startup checkbox on a row of its own.
    _persistentConnection.setLayoutData(gridData15);
  
    _pollingConnection = createCheckBox(composite, "Begin polling on startup");
    _pollingConnection.addSelectionListener(new GenericListener(this));
    GridData gridData16 = new GridData();
    gridData16.horizontalSpan = 3;
    _pollingConnection.setLayoutData(gridData16);

    _formToolkit.createLabel(composite, "Polling Interval:");
    
    _pollingInterval = _formToolkit.createText(composite, "");
    // The text field stretches across its cell, so the row reads as label and field. The third
    // cell stays empty because the next spacer wraps to a new row.
    final GridData gridData14 = new GridData(GridData.FILL_HORIZONTAL);
    _pollingInterval.setLayoutData(gridData14);
    _pollingInterval.addModifyListener(new GenericListener(this));
    
    Label spacer2 = _formToolkit.createLabel(composite, "");
    final GridData gridData17 = new GridData();
    
    gridData17.horizontalSpan = 3;
    spacer2.setLayoutData(gridData17);
  }
  
  
  @Override
  public void initialize(Document document) {
    // The stored document is the one serializeFormToDOM searches for the default session element.
    _document = document;
    
    // Each flag is read by its element name, and the boolean goes straight into the matching
    // checkbox.
    boolean override = XmlParser.getBooleanValue(document, 
                                                 "establish-push-connection-on-startup");
    _persistentConnection.setSelection(override);
    
    override = XmlParser.getBooleanValue(document, 
                                         "server-ui-dom-enabled");
    _keepServerDOM.setSelection(override);

    override = XmlParser.getBooleanValue(document, 
                                         "reliable-messaging-enabled");
    _enableReliableMessaging.setSelection(override);
   
    override = XmlParser.getBooleanValue(document, 
                                         "begin-polling-on-startup");
    _pollingConnection.setSelection(override);
    String pollingInterval = XmlParser.getStringValue(document, 
                                                      "polling-interval");
    
    // The interval is shown exactly as stored, with no numeric check, and serializeFormToDOM
    // writes the field text back unchanged.
    _pollingInterval.setText(pollingInterval);
  }
  
  
  public void serializeFormToDOM(Document document) {
    // The parent element is taken from the document stored by initialize, while the values below
    // are set through the document passed in.
    Element defaultSessionConfig = ClientConfigurationParser.getOrCreateDefaultSessionConfig(_document);
    
    // A checked box is written as "true" and an unchecked one as "false".
    XmlParser.setStringValue(document, defaultSessionConfig, 
                             "establish-push-connection-on-startup", 
                             String.valueOf(_persistentConnection.getSelection()));
    XmlParser.setStringValue(document, defaultSessionConfig, 
                             "begin-polling-on-startup", 
                             String.valueOf(_pollingConnection.getSelection()));
    XmlParser.setStringValue(document, defaultSessionConfig, 
                             "server-ui-dom-enabled", 
                             String.valueOf(_keepServerDOM.getSelection()));
    // The interval text goes back verbatim, so an empty field is stored as an empty string.
    XmlParser.setStringValue(document, defaultSessionConfig, 
                             "polling-interval", 
                             _pollingInterval.getText());
    
    XmlParser.setStringValue(document, defaultSessionConfig, 
                             "reliable-messaging-enabled", 
                             String.valueOf(_enableReliableMessaging.getSelection()));
  }
}
