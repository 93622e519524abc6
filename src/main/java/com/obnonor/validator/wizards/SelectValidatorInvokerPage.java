/*
 * Lets the user pick an element and one of its event attributes to invoke a validator. The call
 * expression is "validator", the designer's tag delimiter, the validator id, then ".execute()".
 * getNextPage previews this binding on a cloned element for the invoker summary page and leaves
 * the document unchanged. updateSelectedInvoker, called at finish after setValidator, makes the
 * real write. That write goes through the open editor's designer when the file is open, otherwise
 * into the file's XML directly.
 */
package com.obnonor.validator.wizards;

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
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SelectValidatorInvokerPage extends NxExplorerPage {

	public static final String PAGE_NAME = "SelectValidatorInvokerPage"; 

	protected ElementModel selectedInvoker;
	
	/**
	 * Set by setValidator at finish; while it is null, updateSelectedInvoker writes nothing.
	 */
	private ElementModel validator;

	public SelectValidatorInvokerPage(Designer designer, IFile file) {
		super(PAGE_NAME, designer, file);
		setTitle("Bind validator with event attribute");
		setDescription("Please select an element and one of its event attribute that invokes the validator.");
		this.elementRequireID = false;
	}
	
	@Override 
	public void createControl(Composite parent) {
		super.createControl(parent);
		this.setShowEventAttributesOnly(true);
	}
	
	@Override	
	public boolean canFlipToNextPage() {
		return this.isPageComplete();
	}

	public IWizardPage getNextPage() {
		// The preview is built only when the next page is the invoker summary page;
		// super.getNextPage is consulted again for the cast and for the return value.
		if (super.getNextPage() instanceof ValidatorInvokerSummaryPage) {
			ElementModel invoker = this.getSelectedElement();
			Element invokerFileElement = (Element) invoker.getFileElement().cloneNode(true);
			
			ElementModel validator = null;
			// The validator is taken from whichever kind of starting page the wizard uses; with
			// neither kind, no preview is made.
			if (this.getWizard().getStartingPage() instanceof ValidatorWizardInitPage) {
				validator = ((ValidatorWizardInitPage) this.getWizard().getStartingPage()).elementModel;
			} else if (this.getWizard().getStartingPage() instanceof ValidatorValueNInvokerWizardInitPage) {
				validator = ((ValidatorValueNInvokerWizardInitPage) this.getWizard().getStartingPage()).validatorTreeObject.getElement();
			}

			if (validator != null) {
				StringBuilder sb = new StringBuilder();
				// If the delimiter were ":" and the id were v1, the value would be
				// validator:v1.execute().
				sb.append("validator").append(validator.getDesigner().getTagDelimiter()).append(validator.getAttribute("id")).append(".").append("execute()");
	
				invokerFileElement.setAttribute(this.getSelectedAttribute(), sb.toString());
				// Loading the edited clone gives the summary page a model to show without touching
				// the document.
				selectedInvoker = invoker.getDesigner().load(invokerFileElement, null, false);
	
				ValidatorInvokerSummaryPage page = (ValidatorInvokerSummaryPage) super.getNextPage();
				page.updatePage(selectedInvoker);
			}
		}

		return super.getNextPage();
	}
	
	public void setValidator(ElementModel validator) {
		this.validator = validator;
	}
	
	public void updateSelectedInvoker() {	
		IFile file = this.getSelectedResource();
		ElementModel element = this.getSelectedElement();
		String attribute = this.getSelectedAttribute();
		
		if (this.validator != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("validator").append(element.getDesigner().getTagDelimiter()).append(this.validator.getAttribute("id")).append(".").append("execute()");
			
			this.updateAttribute(file, element, attribute, sb.toString());
		}
	}

	public void updateAttribute(IFile file, ElementModel element, String attrName, String value) {
		if (file != null) {
			ObnonorXmlEditor editor = DesignerIDEHelper.getOpenedEditor(file);
		
			// When the file is open in an editor, the change goes through that editor's designer
			// instead of the file contents.
			if (editor != null) {
				if (element != null && attrName != null) {
					editor.getObnonorVisualEditor().getDesigner().changeComponentAttribute(element, attrName, value);
				}
			} else {
				try {
					Document document = XmlParser.read(file.getContents());
					// This branch finds the target by the XPath of the outline's current selection
					// rather than the element argument, so the outline must still hold that
					// selection.
					Object obj = ((AbstractNxTreeViewObject)nxExpComp.nxOutlineComposite.getSelectedElement()).getXPathForElement().evaluate(document.getDocumentElement(), XPathConstants.NODE);
					if (obj instanceof Element) {
						Element selectedElement = (Element)obj;
						selectedElement.setAttribute(attrName, value);
						
						String str = XmlParser.convertDocumentToString(document);
						// Saved as UTF-8 with FORCE, which writes even when the resource is out of
						// sync with the file system.
						file.setContents(new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(str)), IResource.FORCE, new NullProgressMonitor());
					}
				} catch (CoreException e) {
					// Failures are only logged; the caller gets no error.
					log.exception("Exception while setting property value.", e);
				} catch (XPathExpressionException e) {
					log.exception("Exception while setting property value.", e);
				}
			}
		}
	}
}
