/*
 * Lists the stylesheet entries of a client configuration document in a table, keeping each row's
 * DOM element in the row data so that table changes and DOM changes happen together. initialize
 * lists "style-sheet" elements first, then "default-style-sheet" elements with a " (Default)"
 * label suffix. The Default button turns every default element back into a regular one and then
 * makes the selected one the default, replacing elements rather than renaming them. The Open
 * button strips the suffix and opens the file under the project's web application folder, so
 * setObnonorProject must be called first. Editing does nothing.
 */
package com.obnonor.editors.clientxml.sections;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.ClientConfigurationParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.TableSection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StylesheetSection extends TableSection {
  /**
   * This suffix is appended to the label of default rows, and Open strips it again before building
   * the file path.
   */
  private static final String DEFAULT_STYLESHEET_POSTFIX = " (Default)"; 
  
  private Document _document = null;
  private Button _defaultButton = null;
  private Button _openButton = null;
  private ObnonorProject _obnonorProject = null;
  
  @Override
  public void addEvent() {
    // The chooser offers xml and the configured stylesheet extension; a null result means nothing
    // was chosen, and nothing changes.
    String resourceName = FileDialogWizard.chooseFile(new String[]{
        "xml", PluginPreferenceStore.getStylesheetFileExtension()},
        getProject(), false, true);
    
    if (resourceName != null) {
      // A resource already in the table gets an error dialog instead of a second row.
      if (!alreadyExists(resourceName)) {
        TableItem tableItem = addTableItem(resourceName, _table);
        
        // create the XML node for this item
        Element styleSheet = ClientConfigurationParser.createStylesheet(_document, resourceName);
        tableItem.setData(styleSheet);
        
        // Selecting the new last row and refreshing the buttons enables Default and Open for it.
        _table.select(_table.getItemCount() - 1);
        updateButtons();
        fireDirtyChange();
      }
      else {
        SafeMessageDialog.errorMessage("Obnonor Studio - Duplicate Enty",
                                       "The resource \"" + resourceName + "\" already exists in the table");
      }
    }
  }
  
  @Override
  public void createButtonPanel(Composite parent) {
    super.createButtonPanel(parent);
    
    _defaultButton = _formToolkit.createButton(parent, "Default", SWT.NONE);
    // The button stays disabled until updateButtons sees a selected row.
    _defaultButton.setEnabled(false);
    GridData gridData7 = new GridData(GridData.FILL_HORIZONTAL);
    _defaultButton.setLayoutData(gridData7);
    _defaultButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        int selectedIndex = _table.getSelectionIndex();
        TableItem tableItem = _table.getItem(selectedIndex);
        
        // The row data is read only after this call because changeElementToType swaps in a new
        // element. If the selected row was the old default, reading it earlier would pass an
        // element already removed from the DOM to the second change.
        changeOldDefaultToRegular();
                
        Element styleSheetNode = (Element)tableItem.getData();
        changeElementToType(tableItem, styleSheetNode, "default-style-sheet");
                
        fireDirtyChange();
      }

      public void widgetDefaultSelected(SelectionEvent e) {

      }
    });

    _openButton = _formToolkit.createButton(parent, "Open", SWT.NONE);
    _openButton.setEnabled(false);
    GridData gridData9 = new GridData(GridData.FILL_HORIZONTAL);
    _openButton.setLayoutData(gridData9);
    _openButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        int selectedIndex = _table.getSelectionIndex();
        TableItem tableItem = _table.getItem(selectedIndex);
        String label = tableItem.getText();
        if (label != null) {
          if (label.endsWith(DEFAULT_STYLESHEET_POSTFIX)) {
            // For example, "styles/main.xml (Default)" becomes "styles/main.xml".
            label = label.substring(0, label.indexOf(DEFAULT_STYLESHEET_POSTFIX));
          }
        }
        
        // The label is appended to the web application folder with no separator added, and the
        // result is resolved relative to the project.
        String relativeFilePath = _obnonorProject.getObnonorProjectSettings().getWebApplicationFolder() + label;
    
        Path myPath = new Path(relativeFilePath);
        IFile myFile = _obnonorProject.getProject().getFile(myPath);
        
        try {
            IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), 
                           myFile, true);
        } catch (PartInitException ex) {
          // A failure to open the editor is only printed, and the form is left as it was.
          ex.printStackTrace();
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {

      }
    });
  }
    
  
  @Override
  public void updateButtons() {
    super.updateButtons();
    
    // Despite its name this holds the number of selected rows, so both buttons are enabled
    // whenever any row is selected.
    int selectedIndex = _table.getSelectionCount();
    _defaultButton.setEnabled(selectedIndex != 0);
    _openButton.setEnabled(selectedIndex != 0);
  }


  /**
   * Walks every row, turning each "default-style-sheet" element into "style-sheet" and relabelling
   * the row without the suffix.
   */
  public void changeOldDefaultToRegular() {
    for(int i=0; i<_table.getItemCount(); i++) {
      TableItem tableItem = _table.getItem(i);
      Element element = (Element)tableItem.getData();
      String nodeName = element.getTagName();
      if(nodeName.equals("default-style-sheet")) {
        changeElementToType(tableItem, element, "style-sheet");
      }
    }
  }   
  
  /**
   * Removes the element and appends a new one with the given tag and the same text to the same
   * parent. The entry therefore moves to the end of its siblings in the DOM, and the row label
   * gains or loses the suffix to match.
   */
  private void changeElementToType(TableItem tableItem, Element element, String type) {
    Element parentNode = (Element)element.getParentNode();
    String nodeValue = XmlParser.getTextNodeValue(element);
    parentNode.removeChild(element);
    
    Element newStylesheetElement = _document.createElement(type);
    XmlParser.setStringValue(_document, newStylesheetElement, nodeValue);
    parentNode.appendChild(newStylesheetElement);
    
    if(type.equals("default-style-sheet")) {
      tableItem.setText(nodeValue + DEFAULT_STYLESHEET_POSTFIX);
    }
    else {
      tableItem.setText(nodeValue);
    }
    
    // need to reset since we created a new element, not modified the existing element
    tableItem.setData(newStylesheetElement);
  }
  
  
  @Override
  public void editEvent() {
    
  }
 
  
  @Override
  public void deleteEvent() {
    int selectedIndex = _table.getSelectionIndex();
    TableItem tableItem = _table.getItem(selectedIndex);
    Node node = (Node)tableItem.getData();
    if (node == null) return;
    
    Node parent = node.getParentNode();
    
    // Before the selected element goes, each direct child of the parent that has no children of
    // its own is removed, such as text nodes between elements and empty elements.
    NodeList children = parent.getChildNodes();
    for (int i=0; i<children.getLength(); i++){
      Node child = children.item(i);
      Node grandChild = child.getFirstChild();
      
      if (grandChild == null) {
        parent.removeChild(children.item(i));
      }
    }
    
    // The element is removed from the DOM and its row from the table, and only then is the editor
    // marked dirty.
    parent.removeChild(node);
    _table.remove(selectedIndex);
    fireDirtyChange();
  }


  @Override
  public void initialize(Document document) {
    _document = document;
    
    // Clearing the table first keeps a repeated initialize from doubling the rows.
    _table.removeAll();
    // Regular stylesheets are always listed before the default ones, whatever their order in the
    // document.
    addNodes("style-sheet", "");
    addNodes("default-style-sheet", DEFAULT_STYLESHEET_POSTFIX);

    updateButtons();
  }


  // step through nodes and add them to the table
  private void addNodes(String styleSheetType, String suffix) {
    // get all of the style sheet tags
    NodeList nodeList = _document.getElementsByTagName(styleSheetType);
    
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node styleSheetNode = nodeList.item(i);
      
      // get the resource name from the text node of the type
      String resourceName = XmlParser.getTextNodeValue(styleSheetNode);
      TableItem tableItem = addTableItem(resourceName + suffix, _table);
      // use the item data to store the style sheet element node for later retrieval
      tableItem.setData(styleSheetNode);
    }
  }
  
  /**
   * Open dereferences this project, so it has to be set before that button is used.
   */
  public void setObnonorProject(ObnonorProject project) {
    _obnonorProject = project;
  }

}
