/*
 * Lets the user pick an element and one of its event attributes in an explorer page, then writes a
 * call to a data request into that attribute. updateSelectedInvoker builds the call text from the
 * request ID given through setDataRequestID and hands it to updateAttribute. updateAttribute
 * changes the open editor's model when the file is open, and otherwise edits the file's XML
 * directly.
 */
package com.obnonor.data.request.wizards;

import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.wizards.NxExplorerPage;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.ByteArrayInputStream;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SelectRequestServiceInvokerPage extends NxExplorerPage{
	
	public static final String PAGE_NAME = "SelectRequestServiceInvokerPage";

	protected ElementModel selectedInvoker;
	
	private String dataRequestID;

	public SelectRequestServiceInvokerPage(Designer designer, IFile obnonorLivFile){
		super("SelectRequestServiceInvokerPage",designer, obnonorLivFile);
		setTitle("Bind Service Request with Event Attribute");
		setDescription("Please select an element and one of its event attribute that invokes the service request.");
		elementRequireID = false;
	}
	
    public void createControl(Composite parent) {
        super.createControl(parent);
        
        // This runs after the inherited controls exist, so the explorer shows only event
        // attributes from the start.
        setShowEventAttributesOnly(true);
    }
	
	public void setDataRequestID(String dataRequestID){
		this.dataRequestID = dataRequestID;
	}
	
	public void updateSelectedInvoker() {
		IFile obnonorLivFile = this.getSelectedResource();
		ElementModel selectedElement = this.getSelectedElement();
		String attName = this.getSelectedAttribute();
		if (this.dataRequestID != null) {			
			// With a delimiter of ':' and the ID 'sr1', this gives 'serviceRequest:sr1.execute()'.
			// Nothing is written while no request ID has been set, and a selected element is
			// required here.
			String newServiceRequestAttValue = "serviceRequest" + selectedElement.getDesigner().getTagDelimiter() + this.dataRequestID + ".execute()";				
			updateAttribute(obnonorLivFile,selectedElement,attName,newServiceRequestAttValue);
		}
	}

	public void updateAttribute(IFile file, ElementModel element, String att, String value){
		if (file != null) {
			ObnonorXmlEditor editor = DesignerIDEHelper
					.getOpenedEditor(file);
			
			// When the file is open in an editor, the change goes through that editor's designer
			// model rather than through the file on disk.
			if (editor != null) {
				// if this file is opened in editor
				if (element != null && att != null) {
					editor.getObnonorVisualEditor().getDesigner().changeComponentAttribute(element,
							att, value);
				}
			} else {
				Document doc;
				try {
					doc = XmlParser.read(file.getContents());
					// The target node is found by evaluating the XPath of the outline's current
					// selection. The element argument is not used in this branch.
					Object el = ((AbstractNxTreeViewObject) nxExpComp.nxOutlineComposite
				              .getSelectedElement()).getXPathForElement()
				              .evaluate(doc, XPathConstants.NODE);
					if (el instanceof Element && att != null) {	
						// A blank or null value removes the attribute instead of writing an empty
						// one.
						if (value != null && value.trim().length() > 0) {						
							((Element) el).setAttribute(att, value);						
						} else {
							((Element) el).removeAttribute(att);
						}	
						// The whole document is serialised back as UTF-8 and written with FORCE.
						// Nothing is written when the XPath does not yield an Element or when att
						// is null. Read, XPath and write failures are only logged.
						file.setContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(XmlParser
								.convertDocumentToString(doc))), IResource.FORCE,
								new NullProgressMonitor());						
					}					
				} catch (CoreException e) {
					log.exception("Exception while setting property value.", e);
				} catch (XPathExpressionException e) {
					log.exception("Exception while setting property value.", e);
				}
			}
		}
	}
	
}
