/*
 * Inserts a schema-declared component into the visual designer by copying the children of a
 * matching component entry from an XML template file into the parent element. The constructor
 * looks up that template entry once. run clones each element child, adjusts it for the parent's
 * layout (border position, card name or x/y point), inserts it starting at an index chosen from
 * the content descriptor, and fires an added event for it. Template documents are read once per
 * file name and kept in a static map shared by all instances. Rows get extra cells, and columns
 * trigger cell adjustment in the nearest table-like ancestor.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.actions.InsertComponentHandler;
import com.obnonor.visualeditor.actions.LayoutHandler;
import com.obnonor.visualeditor.element.ElementModel;

import java.awt.Point;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.xsd.XSDElementDeclaration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InsertAction extends Action {
	
	/**
	 * Target container. run does nothing when it is null, and getTemplateDocument reads its
	 * designer, so it must be set before getTemplateElement is called.
	 */
	protected ElementModel parentElement = null;
	/**
	 * Component name taken from the schema declaration; it is the value matched against the name
	 * attribute in the template lookup.
	 */
	protected String _component = null;
	/**
	 * Parsed template documents keyed by template file name, shared by all instances and never
	 * removed. A failed read is not stored, so it is retried on the next lookup.
	 */
	protected static Map<String, Document> templateDocumentMap = new HashMap<String, Document>();
	/**
	 * The matching component entry, or null when none is found. With null, run inserts nothing and
	 * no icon is set.
	 */
	protected Element templateElement;
	protected XSDElementDeclaration xsdElementDeclaration;
	/**
	 * Supplies the names of sibling elements that must come after the inserted content, used by
	 * getInsertingIndex.
	 */
	protected SchemaParser.ComponentContentDescriptor contentDescriptor;
	/**
	 * Drop location, used only for free layouts; x/y attributes are skipped while it is null.
	 */
	protected Point point;

	public InsertAction(ElementModel parentNode,XSDElementDeclaration xsdElementDecl,SchemaParser.ComponentContentDescriptor contentDescriptor) {
		super(xsdElementDecl.getName());
		this.xsdElementDeclaration = xsdElementDecl;
		this.contentDescriptor = contentDescriptor;
		parentElement = parentNode;
		_component = xsdElementDecl.getName();
		setId("insert." + xsdElementDecl.getName()); //$NON-NLS-1$
		
		// Must run after parentElement and _component are assigned, because the lookup uses both.
		templateElement = getTemplateElement();
		if (templateElement != null) {
			String smallImagePath = templateElement.getAttribute("smallImage"); //$NON-NLS-1$
			// An empty or whitespace-only smallImage attribute leaves the action without an icon.
			if (smallImagePath != null && smallImagePath.trim().length() > 0) {					
					setImageDescriptor(ObnonorImages.createImageDescriptor(smallImagePath));
			}	
		}	
	}
	
	public void run() {
		
		if (parentElement == null) {
			return;
		}
		
		// Previous trap state, restored on every exit so that a caller already grouping undo steps
		// keeps its own grouping.
		boolean undoRedo = parentElement.getDesigner().getUndoRedoAction().isMultipleUndoRedoTrap();

		// Groups all inserted children into one undo step. The early returns below also
		// restore the previous flag.
		parentElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(true);
		
		
		// Computed once and incremented after each inserted element, so several template children
		// stay next to each other in template order.
		int insertingIndex = getInsertingIndex(parentElement);
		
		if (templateElement != null) {
			NodeList children = templateElement.getChildNodes();
			for (int i = 0; children != null && children != null && i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child != null && child instanceof Element) {
					Element clone = (Element) child.cloneNode(true);

					// Check if this can add a row to all the columns
					 handleInsertRow(clone);
					
					
					// take care of borderPosition, cardName and X,Y attributes
					boolean borderLayout = LayoutHandler.isBorderLayout(this.parentElement, true);
					boolean cardLayout = LayoutHandler.isCardLayout(this.parentElement, true);
					boolean absoluteLayout = LayoutHandler.isFreeLayout(this.parentElement, true);					
					
					// Layout containers themselves (local name ending in "Layout") never get a
					// border position, card name or coordinates.
					if (borderLayout && !clone.getLocalName().endsWith("Layout")) {//$NON-NLS-1$
						
						String borderPosition = null;
						String[] availableBorders = LayoutHandler.getAvailableBorders(this.parentElement, true);
						if (availableBorders.length == 0) {
							this.parentElement.getDesigner().getErrorMessageHandler().errorMessage("Obnonor Studio - Drag Error", "The drop target has a component assigned to each of it's border positions."); //$NON-NLS-2$
							parentElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(undoRedo);
							// Elements inserted in earlier loop iterations stay in the parent when
							// this returns.
							return;
						}
						borderPosition = this.parentElement.getDesigner().getErrorMessageHandler().borderPlacement("Obnonor Studio - Border layout Placement", "The container you are adding to has a Border Layout. Where would you like to place the component within the container?", availableBorders); 	
						
						// A null or empty answer from the placement dialog means the user
						// cancelled, so the whole insert stops.
						if (borderPosition == null || borderPosition.length() == 0) {
							parentElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(undoRedo);
							return;
						}
						else {
							clone.setAttribute("borderPosition", borderPosition);//$NON-NLS-1$
						}
					} else if (cardLayout && !clone.getLocalName().endsWith("Layout")) {
						String cardName = "";
						// Re-prompts while the answer is blank; only a null answer (cancel) leaves
						// the loop without a name.
						while(cardName != null && cardName.trim().equals("")) {
							cardName = SafeMessageDialog.inputMessage("Select Name attribute", "Please select a name for the component", ""); 
						}
						if (cardName == null) {
							parentElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(undoRedo);
							return;
						}
						
						// NXML projects store the card name in the name attribute; other syntaxes
						// use cardName.
						if (ObnonorProject.isNxmlProject(this.parentElement.getDesigner().getProject())) {
							clone.setAttribute("name", cardName);
						} else {						
							clone.setAttribute("cardName", cardName);             //$NON-NLS-1$
						}
						
					} else if (absoluteLayout && !clone.getLocalName().endsWith("Layout") && point != null) { //$NON-NLS-1$

					    String xunit = "";
					    String yunit = "";
					    // Non-NXML syntaxes get a px unit. For example, point (10, 20) gives
					    // x="10px" and y="20px", while NXML gets x="10" and y="20".
					    if (ObnonorProjectSettings.getProjectUiSyntaxType(this.parentElement.getDesigner().getProject()) != UISyntaxType.NXML) {
					    	xunit = "px";
					    	yunit = "px";
					    }
					    
					    if ("px".equals(xunit)) {
					    	clone.setAttribute("x", point.x + xunit);
					    } else {
						    clone.setAttribute("x", point.x + xunit);
					    }					    
					    
					    if ("px".equals(yunit)) {
					    	clone.setAttribute("y", point.y + yunit);
					    } else {
						    clone.setAttribute("y", point.y + yunit);
					    }					    
					}
					
					ElementModel el = parentElement.getDesigner().createElementModel(clone,null,-1);

					
					// handle inserting root pane
					this.parentElement.insertChildAt(el, insertingIndex, true);
					
					if ("rootPane".equals(el.getLocalName())) {//$NON-NLS-1$
						this.parentElement.getDesigner().setUiRoot(el);
					}
					
					// Fired after the element is in place and before column handling runs.
					this.parentElement.getDesigner().fireElementAdded(el, this.parentElement);
					
					// Uses the index the element was placed at, before it is incremented for the
					// next sibling.
					handleInsertColumn(clone, insertingIndex);
					
					insertingIndex ++;
					
				} else if (child != null){
					// Whitespace-only text nodes are dropped. Any other non-element node, such as
					// a comment or non-blank text, is appended at the end of the parent's file
					// element rather than at the inserting index.
					if (child.getNodeType() != Node.TEXT_NODE || child.getTextContent().replaceAll("\n", "").trim().length() != 0) {
						Document doc = parentElement.getFileElement().getOwnerDocument();
						// DOM nodes cannot be appended across documents, so a node owned by the
						// template document is first imported as a deep copy.
						if (doc != child.getOwnerDocument()) {
							child = doc.importNode(child,true);
						}				
						parentElement.getFileElement().appendChild(child);
					}	
				}
			}
		}

		parentElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(undoRedo);
	}
	
	/**
	 * Adjusts cells of the nearest enclosing table-like element when a column or lockedColumn with
	 * no namespace or one of the three listed namespaces is inserted. The tag name is compared as
	 * written, so a prefixed tag does not match. The walk starts at parentElement itself. A tree
	 * ancestor stops the walk but triggers no adjustment, and reaching the root without a match
	 * does nothing.
	 */
	private void handleInsertColumn(Element child, int insertingIndex) {

		 String tagName = child.getTagName();
		 String namespace = child.getNamespaceURI();
				
		 if (tagName.equals("column") || tagName.equals("lockedColumn")) {
			 
			if ((child.getNamespaceURI() == null || 
					 "http://openxal.org/ui".equals(namespace) ||
					 "http://openxal.org/ui/html".equals(namespace) ||
					 "http://openxal.org/ui/java".equals(namespace))) {
				ElementModel parent = this.parentElement;
				String parentName = parent.getLocalName();
				
				// parentName is re-read as parent moves up, so the walk stops at the nearest
				// enclosing table-like element.
				while (parent != null && !parentName.equals("table") &&
						!parentName.equals("tree") &&
						!parentName.equals("treeTable") &&
						!parentName.equals("gridTable") &&
						!parentName.equals("column")) {
					parent = parent.getParentElement();
					if (parent != null) {
						parentName = parent.getLocalName();
					}
				}
			
				if (parent != null) {
					// For example, inserting a column directly into a table calls the table
					// adjuster with that column's inserting index.
					if (parentName.equals("table")) {
						InsertComponentHandler.adjustNumberCellsForTable(parent, insertingIndex);
					}  else if (parentName.equals("treeTable")) {
						InsertComponentHandler.adjustNumberCellsForTreeTable(parent, insertingIndex);
					} else if (parentName.equals("gridTable") || parentName.equals("column")) { 
						InsertComponentHandler.adjustNumberCellsForGridTable(parent, insertingIndex);
					}
				}
			}
			
		 }
	}
	
	/**
	 * Pads a row or footerRow clone with copies of its first element child, one per column of the
	 * nearest table, tree or treeTable ancestor. A row without element children is left unchanged.
	 */
	private void handleInsertRow(Element child) {
		
		 String tagName = child.getTagName();
		 String namespace = child.getNamespaceURI();
		 
		 if (tagName.equals("row") || tagName.equals("footerRow")) {
			 
				if ((child.getNamespaceURI() == null || 
						 "http://openxal.org/ui".equals(namespace) ||
						 "http://openxal.org/ui/html".equals(namespace) ||
						 "http://openxal.org/ui/java".equals(namespace))) {
					
					ElementModel parent = this.parentElement;
					String parentName = parent.getLocalName();
					
					while (parent != null && !parentName.equals("table") &&
							!parentName.equals("tree") &&
							!parentName.equals("treeTable")) {
						parent = parent.getParentElement();
						if (parent != null) {
							parentName = parent.getLocalName();
						}
					}
				
					if (parent != null) {
						
						Element templateColumn = null;
						NodeList children = child.getChildNodes();
						
						if (children != null && children.getLength() > 0) {
							
							// get the first column from the row
							for (int i = 0; i < children.getLength(); i++) {
								if (children.item(i) instanceof Element) {
									templateColumn = (Element) children.item(i);
									break;
								}
							}
							
							if (templateColumn == null) {
								return;
							}
						} else {
							return;
						}
						
						// duplicate the column and append
						Vector allColumns = parent.getChildren();
						
						for (int i = 1; i < allColumns.size(); i++) {
						 ElementModel cur = (ElementModel) allColumns.elementAt(i);
						 if (cur.getTagName().toLowerCase().endsWith("column")) {
							 Element col = (Element) templateColumn.cloneNode(true);
							 
							 child.appendChild(col);
						 }
						}
					}
				}
			}
	}

	/**
	 * Finds the first component element anywhere in the template document whose name attribute
	 * equals _component, with the name pasted into the XPath string. Returns null when nothing
	 * matches, the result is not an element, or the expression fails.
	 */
	protected Element getTemplateElement() {
		XPath xpath = XPathFactory.newInstance().newXPath();
		try {
			Document document = getTemplateDocument();
			Object obj = xpath.evaluate("//component[@name='" + _component + "']",document,XPathConstants.NODE); //$NON-NLS-1$ //$NON-NLS-2$
			if (!(obj instanceof Element)) {
				return null;
			}
			Element nxmlFragment = (Element)obj;
			return nxmlFragment;			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return null;
	}	
	
	
	/**
	 * Picks the template file name from the project's UI syntax setting, then takes the document
	 * from the cache or reads it from disk. Any syntax other than NXML, XAL_JAVA and XAL_HTML
	 * yields null.
	 */
	protected Document getTemplateDocument() {
		IFile file = DesignerIDEHelper.getEditorForDesigner(parentElement.getDesigner()).getFile();
		String tempalteFileName = null;
		UISyntaxType syntax = ObnonorProjectSettings.getProjectUiSyntaxType(file.getProject()); 
		switch (syntax) {
			case NXML:
				tempalteFileName = PluginPreferenceStore.getNxmlComponentTemplateFile();
				break;
			case XAL_JAVA:
				tempalteFileName = PluginPreferenceStore.getXalJavaComponentTemplateFile();
				break;
			case XAL_HTML:
				tempalteFileName = PluginPreferenceStore.getXalHtmlComponentTemplateFile();
				break;				
		}
		if (tempalteFileName != null) {
			Document document  = templateDocumentMap.get(tempalteFileName);
			if (document == null) {
				
				//	look in the project's platform templates directory first,
				//	then fall back to the preference store's template directory

				// Project platform root
				String platformPath = ObnonorProjectSettings.getInstance(file.getProject()).getPlatformDirectory();
				// With no platform directory the preference directory is not tried either, and
				// null is returned.
				if (platformPath != null) {
					// Joined by plain concatenation, so the platform path must end with a
					// separator.
					String filePath =  platformPath + "templates/" +  tempalteFileName; //$NON-NLS-1$
					if (!new File(filePath).exists()) {
						filePath = PluginPreferenceStore.getTemplateDirectory() + tempalteFileName;
					}
					document  = XmlParser.read(filePath);
					if (document != null) {
						templateDocumentMap.put(tempalteFileName, document);
					}
				}
			}			
			return document;
		}
		return null;
	}
	
	/**
	 * Returns the position of the first existing child whose local name appears in the
	 * descriptor's following list, or the end when none does; an empty parent gives 0. Example:
	 * with following {"footer"} and children header, body, footer, the result is 2; without a
	 * footer child it is 3.
	 */
	protected int getInsertingIndex(ElementModel parent) {
		Vector children = parent.getChildren();
		if (children != null && children.size() > 0) {			
			if (contentDescriptor.getFollowing() == null || contentDescriptor.getFollowing().length == 0) {
				return parent.getChildren().size();
			} else {
				for (int i = 0; i < children.size(); i++) {
					ElementModel el = (ElementModel) children.get(i);
					String elName = el.getLocalName();
					for (int j = 0; j < contentDescriptor.getFollowing().length; j++) {
						if (elName.equals(contentDescriptor.getFollowing()[j])) {
							return i;
						}
					}
				}
				return parent.getChildren().size();
			}
		} else {
			return 0;
		}
	}
	
	public void setPoint(Point point) {
		this.point = point;
	}

}
