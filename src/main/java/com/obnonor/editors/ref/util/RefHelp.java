/*
 * Static helpers for form pages, in two groups. The first opens a file-selection wizard rooted at
 * the page's resource and writes the chosen path into a text field. Both public browse methods
 * configure a FileDialogWizard and lead into the same private browseApplication, which shows the
 * wizard and fills the text only when the user confirms. The DOM helpers look up children by tag
 * name or by a name attribute. They append missing elements either under the document's
 * application element or under a given parent.
 */
package com.obnonor.editors.ref.util;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.editors.core.Utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormPage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RefHelp {
  
  
    public static void browseApplicationURLGetClass(Text text, FormPage part, boolean isDir) {
        FileDialogWizard dialog = new FileDialogWizard();
        browseApplication(text, part, dialog);
        // This runs even after a cancelled dialog and turns every slash in the current text into a
        // dot, e.g. com/x/Foo becomes com.x.Foo.
        text.setText(text.getText().replaceAll("\\/", "."));
    }
    
    public static void browseApplicationURLWebAppPath(Text text, FormPage part, String[] filters, 
    		String windowTitle, String title, String desc){
    	FileDialogWizard dialog = new FileDialogWizard();
    	dialog.setFilters(filters);
    	browseApplication(text, part, dialog, windowTitle, title, desc);
        
    }
    
    private static void browseApplication(Text text, FormPage part, FileDialogWizard dialog,
    		String windowTitle, String title, String desc) {
        dialog.setWindowTitle(windowTitle);
        dialog.setTitle(title);
        dialog.setDescription(desc);
        // The wizard's initial selection is the editor page's root resource, so browsing starts
        // there.
        IResource fileRoot = Utils.getRootResource(part);  
        StructuredSelection selection = new StructuredSelection(fileRoot);
        dialog.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getWorkbench(), selection);
        WizardDialog wizardDialog = new WizardDialog(Display.getCurrent().getActiveShell(), dialog);
        wizardDialog.setHelpAvailable(false);
        // Only files are accepted, and files outside the offered set are not allowed.
        dialog.setFileOnly(true);
        dialog.setAllowOtherFile(false);
        if (wizardDialog.open() == Window.OK) {
            IResource resource = dialog.getSelectedResource();
            // A picked workspace file is stored as an application-relative path. When the wizard's
            // text box was used, or the selection is not a file, the typed string is used instead.
            // Cancelling leaves the text unchanged.
            if (dialog.getUseTextBox() == false && resource instanceof IFile) {
                IFile file = (IFile) resource;                  
                text.setText(FileUtil.convertFileToAppRelativeString(file));
            }
            else {
            	text.setText(dialog.getTextBoxString());
            }            
        }
    }

    private static void browseApplication(Text text, FormPage part, FileDialogWizard dialog) {
        // Default titles for browseApplicationURLGetClass, which supplies none of its own.
        String windowTitle = "Select a file as the starting page.";
    	String title = "Select a file as the starting page";
    	String desc = "Select a file as the starting page";
    	browseApplication(text, part, dialog, windowTitle, title, desc);
    }
    
    private static Element getRefRootElement(Document document) {
        return XmlParser.getFirstElementByTagName(document, "application");
    }
    
    /**
     * Compares the value of each element child's "name" attribute with the given value. Children
     * that are not elements or have no "name" attribute are skipped; returns null when nothing
     * matches.
     */
    public static String getFirstNodeByAttributeValue(Node child, String value) {
        String subValue = null;
        NodeList nodeList = child.getChildNodes();
        for(int k = 0; k < nodeList.getLength(); k++) {
            Node n = nodeList.item(k);
            if(n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Node t = n.getAttributes().getNamedItem("name");
            if(t != null && t.getNodeValue().equals(value)){
                // The returned string always equals value, so callers get value back when a match
                // exists and null otherwise.
                subValue = t.getNodeValue(); break;
            }
        }
        return subValue;
    }

    public static Node getFirstChildNodeByTagName(Node parent, String tagName) {
        Node child = null;  
        NodeList nlst = parent.getChildNodes();
        // The loop does not stop at a match, so when several direct element children are named
        // tagName the last one is returned; null means none.
        for(int i = 0; i < nlst.getLength(); i++) {
            Node temp = nlst.item(i);
            if(temp.getNodeType() == Node.ELEMENT_NODE && temp.getNodeName().equals(tagName)) {
                child = temp;
            }
        }
        return child;
    }
    
    public static Element getOrCreateTag(Document document, String name) {
        Element parent = getRefRootElement(document);
        // The lookup goes through XmlParser over the whole document, but a missing element is
        // appended under the application element, which must then exist.
        Element rv = XmlParser.getFirstElementByTagName(document, name);
        if(rv == null) {
            rv = document.createElement(name);
            parent.appendChild(rv);
        }
        return rv;
    }
    
    public static Element checkOrCreateFatherNode(Document doc, Element e, String name) {
        // Same find-or-create as getOrCreateTag, but both the search and the new child are scoped
        // to e; doc only serves to create the element.
        Element rv = XmlParser.getFirstElementByTagName(e, name);
        if(rv == null) {
            rv = doc.createElement(name);
            e.appendChild(rv);
        }
        return rv;
    }
}
