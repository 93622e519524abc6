/*
 * Edits the name/value "param" entries under "applet-parameters" as a two-column table, each row
 * keeping its "param" element as data. Add and edit both run AddServletParameterWizard in a
 * WizardDialog and write the result to the row text and to the element's name and value
 * attributes. createSectionBody adds the two columns that the column-1 text writes depend on, so
 * it must run before initialize, add or edit. Delete removes the row and, when present, its
 * element.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wizards.AddServletParameterWizard;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.TableSection;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserParametersSection extends TableSection {
  private Document _document = null;
  
  private TableColumn _nameTableColumn = null;
  private TableColumn _valueTableColumn = null;
  
  @Override
  public void createSectionBody(Composite parent) {
    super.createSectionBody(parent);
    
    // create the name table column
    _nameTableColumn = new TableColumn(_table, SWT.FLAT | SWT.LEFT);
    _nameTableColumn.setText("Name");
    _nameTableColumn.setWidth(100);
    
    // create the value table column 
    _valueTableColumn = new TableColumn(_table, SWT.FLAT | SWT.LEFT);
    _valueTableColumn.setText("Value");
    _valueTableColumn.setWidth(100);
    
    // show the column headers and grid lines
    _table.setHeaderVisible(true);
    _table.setLinesVisible(true);
  }
  
  
  @Override
  public void initialize(Document document) {
    _document = document;
    
    _table.removeAll();
    
    Element appletParametersElement = 
      XmlParser.getFirstElementByTagName(_document.getDocumentElement(), "applet-parameters");
    
    // Without an applet-parameters element the table stays empty and updateButtons is not called.
    if (appletParametersElement == null) return;
    
    // Called on an element, getElementsByTagName finds "param" descendants at any depth, not only
    // direct children.
    NodeList userList = appletParametersElement.getElementsByTagName("param");
    
    // add the parameters
    for (int i = 0; i < userList.getLength(); i++) {
      Node paramElement = userList.item(i);
      if (paramElement instanceof Element) {
        Element userParemter = (Element)paramElement;
        
        // A missing attribute comes back as an empty string under the DOM rules, so the row shows
        // an empty cell.
        String name = userParemter.getAttribute("name");
        String value = userParemter.getAttribute("value");
        
        TableItem tableItem = new TableItem(_table, SWT.NONE);
        tableItem.setText(name);
        tableItem.setText(1, value);
        tableItem.setData(userParemter);
      }
    }
    updateButtons();
  }
  
  
  @Override
  public void addEvent() {
    AddServletParameterWizard addServletParameterWizard = 
      new AddServletParameterWizard("Parameter name:", "Parameter value:", "Create user parameter",
                                    "Please enter a parameter name", "User parameter",
                                    "Please enter a parameter value");
    
    addServletParameterWizard.init(null, null);
    
    Shell shell = Display.getCurrent().getActiveShell();
    WizardDialog dialog = new WizardDialog(shell, addServletParameterWizard);
    // Cancelling the dialog leaves both the table and the DOM untouched.
    if (dialog.open() == WizardDialog.OK) {  // user selected the OK button
      String parameterName = addServletParameterWizard.getParameterName();
      // Duplicates are checked by parameter name only.
      if (!alreadyExists(parameterName)) {
        
        TableItem tableItem = new TableItem(_table, SWT.NONE);
        tableItem.setText(parameterName);
        tableItem.setText(1, addServletParameterWizard.getParameterValue());
        
        // The editor is marked dirty before the element is built; the DOM change follows in the
        // same call.
        fireDirtyChange();
        
        // insert the parameter into the DOM
        Element userParameterElement = _document.createElement("param");
        userParameterElement.setAttribute("name", addServletParameterWizard.getParameterName());
        userParameterElement.setAttribute("value", addServletParameterWizard.getParameterValue());
        
        // The new "param" element goes under the applet-parameters element, which is found or
        // created.
        Element appletParamsNode = ClientConfigurationParser.getOrCreateAppletParameters(_document);
        appletParamsNode.appendChild(userParameterElement);
        
        _table.select(_table.getItemCount() - 1);
        updateButtons();
        // The element is attached to the row last, so until this line the new row has no data.
        tableItem.setData(userParameterElement);
      }
      else {
        SafeMessageDialog.errorMessage("Obnonor Studio - Duplicate Entry",
                                       "The resource \"" + parameterName + "\" already exists in the table");
      }
    }
  }
  
  
  @Override
  public void deleteEvent() {
    int selectedIndex = _table.getSelectionIndex();
    TableItem tableItem = _table.getItem(selectedIndex);
    Node node = (Node)tableItem.getData();
    
    // delete the table item
    _table.remove(selectedIndex);
    
    Node parent = null;
    
    if (node != null) {
      // delete the node from the DOM
      parent = node.getParentNode();
      parent.removeChild(node);
    }
    fireDirtyChange();
  }
  
  
  @Override
  public void editEvent() {
    int selectedIndex = _table.getSelectionIndex();
    TableItem tableItem = _table.getItem(selectedIndex);
    
    AddServletParameterWizard addServletParameterWizard = 
      new AddServletParameterWizard("Parameter name:", "Parameter value:", "Create user parameter",
                                    "Please enter a parameter name", "User parameter",
                                    "Please enter a parameter value");
    addServletParameterWizard.init(null, null);
    
    // The wizard opens pre-filled with the selected row's current name and value.
    addServletParameterWizard.setParameterName(tableItem.getText(0));
    addServletParameterWizard.setParameterValue(tableItem.getText(1));
    
    Shell shell = Display.getCurrent().getActiveShell();
    WizardDialog dialog = new WizardDialog(shell, addServletParameterWizard);
    if (dialog.open() == WizardDialog.OK) {  // user selected the OK button
      tableItem.setText(addServletParameterWizard.getParameterName());
      tableItem.setText(1, addServletParameterWizard.getParameterValue());
      
      // Rows from initialize and addEvent hold their "param" element, whose attributes are updated
      // in place to match the row.
      Element userParamterNode = (Element)tableItem.getData();
      userParamterNode.setAttribute("name", addServletParameterWizard.getParameterName());
      userParamterNode.setAttribute("value", addServletParameterWizard.getParameterValue());
        
      fireDirtyChange();
    }
  }
  
}
