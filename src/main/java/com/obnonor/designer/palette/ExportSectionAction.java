/*
 * Exports the palette entry that is selected when the action is built, either a drawer or one
 * component, into an XML file the user picks. The constructor reads the first selected edit part
 * and labels the action by its kind. run opens a save dialog and builds a new document with a
 * palette root. It then lets the palette factory write the section under a kind and name, and
 * saves the document.
 */
package com.obnonor.designer.palette;

import com.obnonor.common.palette.PaletteFactory;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.palette.factories.AjaxPaletteTemplateEntry;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.internal.ui.palette.editparts.DrawerEditPart;
import org.eclipse.gef.internal.ui.palette.editparts.TemplateEditPart;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Action that exports the selected palette drawer or component to an XML file.
 * 
 * @see Action
 */
class ExportSectionAction extends Action
{
  private PaletteViewer paletteViewer;

  private PaletteFactory _paletteFactory;

  private PaletteEntry selectedPaletteEntry = null;

  public ExportSectionAction (PaletteFactory pf, PaletteViewer viewer) {
    super();
    paletteViewer = viewer;
    _paletteFactory = pf;
    List list = paletteViewer.getSelectedEditParts();
    Object obj;
    
    // get(0) throws on an empty selection, and only the first selected part is used.
    obj = list.get(0);
    selectedPaletteEntry = (PaletteEntry) ((EditPart) obj).getModel();
    // Any other kind of edit part leaves the action without label text.
    if (obj instanceof DrawerEditPart) {
      setText("Export Drawer...");
    } else if (obj instanceof TemplateEditPart) {
      setText("Export Component...");
    }
  }
  
  /**
   * Run the Action.
   */
  public void run () {
    super.run();
    
    // Create the save dialog
    FileDialog fileDialog = new FileDialog(Display.getCurrent()
            .getActiveShell(), SWT.SAVE);
    
    fileDialog.setFilterExtensions(new String[] { "*.xml" });
    
    // Open the File Dialog
    String filename = fileDialog.open();
    Document document = null;
    
    // The empty document is built before the file name is checked, so it is also built when the
    // dialog is cancelled.
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      
      document = builder.newDocument();
      Element root = document.createElement("palette");
      
      document.appendChild(root);
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    }
    
    // FileDialog.open returns null on cancel, so nothing is exported or saved.
    if (filename != null) {
      String kind = "";
      String name = "";
      if (selectedPaletteEntry != null) {
        name = selectedPaletteEntry.getLabel();
        // An AjaxPaletteTemplateEntry is tested before the component fallback, so it gets its own
        // kind.
        if (selectedPaletteEntry instanceof PaletteDrawer)
          kind = "drawer";
        else if (selectedPaletteEntry instanceof AjaxPaletteTemplateEntry)
          kind = "ajax-component";
        else
          kind = "component";
      }
      _paletteFactory.exportSection(document, kind, name);
      XmlParser.save(filename, document);
    }
  }
  
}
