/*
 * Lists the "tag-map-file" entries of a client configuration document in a table, each row keeping
 * its DOM element as data so that deletes reach the DOM. Adding a file creates a "tag-map-file"
 * element holding the chosen path and appends it under the tag mappings element, which is found or
 * created first. Open resolves a row's label against the web application folder of the project
 * given to setObnonorProject. Editing does nothing.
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

public class TagMappingSection extends TableSection {
  private Document _document = null;
  private Button _openButton = null;
  private ObnonorProject _obnonorProject = null;
  
  @Override
  public void addEvent() {
    // The chooser offers xml and the configured UI file extension; a null result means the dialog
    // was cancelled.
    String resourceName = FileDialogWizard.chooseFile(new String[]{"xml", PluginPreferenceStore.getUIFileExtension()},
                                                      getProject(), false, true);
    if (resourceName != null) {
      if (!alreadyExists(resourceName)) {
        TableItem tableItem = addTableItem(resourceName, _table);
        // The tag mappings container is looked up, or created if missing, only once a new,
        // non-duplicate file has been chosen.
        Element tagMappingNode = ClientConfigurationParser.getOrCreateTagMappings(_document);
        
        Element mapFileElement = _document.createElement("tag-map-file");
        XmlParser.setStringValue(_document, mapFileElement, resourceName);
                
        tagMappingNode.appendChild(mapFileElement);
        // keep the element with the item so it can be deleted later
        tableItem.setData(mapFileElement);
        
        // Selecting the new last row lets updateButtons enable Open for it.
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

    _openButton = _formToolkit.createButton(parent, "Open", SWT.NONE);
    _openButton.setEnabled(false);
    GridData gridData9 = new GridData(GridData.FILL_HORIZONTAL);
    _openButton.setLayoutData(gridData9);
    _openButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        int selectedIndex = _table.getSelectionIndex();
        TableItem tableItem = _table.getItem(selectedIndex);
        String label = tableItem.getText();
        
        // Tag map labels carry no suffix, so the label is appended to the folder as is.
        String relativeFilePath = _obnonorProject.getObnonorProjectSettings().getWebApplicationFolder() + label;
    
        Path myPath = new Path(relativeFilePath);
        IFile myFile = _obnonorProject.getProject().getFile(myPath);
        
        try {
            IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), 
                           myFile, true);
        } catch (PartInitException ex) {
          ex.printStackTrace();
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) {

      }
    });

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
    
    NodeList children = parent.getChildNodes();
    // Walking backwards means removing a child does not shift the indexes still to be visited.
    // Only text nodes whose value is all whitespace are removed, such as the newline and
    // indentation between elements.
    for (int i=children.getLength()-1; i>=0; i--){
      Node child = children.item(i);
      Node grandChild = child.getFirstChild();
      
      if (grandChild == null && child.getNodeType() == Node.TEXT_NODE
          && child.getNodeValue().trim().length() == 0) {
        parent.removeChild(child);
      }
    }
    
    // With the whitespace gone, the element itself is detached, its row removed, and the editor
    // marked dirty.
    parent.removeChild(node);
    _table.remove(selectedIndex);
    fireDirtyChange();
  }
  
  @Override
  public void initialize(Document document) {
    _document = document;
    _table.removeAll();
    
    // get all of the tag-map-file nodes and add them to the table
    NodeList nodes = _document.getElementsByTagName("tag-map-file");
    for (int i = 0; i < nodes.getLength(); i++) {
      Node tagMapElement = nodes.item(i);
      String tagMapFileName = XmlParser.getTextNodeValue(tagMapElement);
      
      TableItem tableItem = addTableItem(tagMapFileName, _table);
      // use the item data to store the tag-map-file element node for later retrieval
      tableItem.setData(tagMapElement);
    }
    updateButtons();
  }
  
  @Override
  public void updateButtons() {
    super.updateButtons();
    
    // This holds the number of selected rows, so Open is enabled whenever any row is selected.
    int selectedIndex = _table.getSelectionCount();
    _openButton.setEnabled(selectedIndex != 0);
  }
  
  public void setObnonorProject(ObnonorProject project) {
    _obnonorProject = project;
  }
}
