/*
 * Inserts the template element's children under a container child of the parent, first creating
 * that container when the parent has none with the given local name. run sets the designer's
 * multiple undo/redo trap while it works and restores the earlier value at the end.
 * getSingletonParent finds the container, and the inherited getInsertingIndex chooses where inside
 * it the new element models go, each one after the previous. Non-element, non-blank template nodes
 * go to the parent's file element, not the container.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.osgi.util.NLS;
import org.eclipse.xsd.XSDElementDeclaration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SingletonInsertAction extends InsertAction {
	/**
	 * Local name of the container; its namespace is the declaration's target namespace.
	 */
	private String singletonParentTag;
	private String singletonParentNS;
	public SingletonInsertAction(ElementModel parentElement, XSDElementDeclaration xsdElementDeclaration,
						         SchemaParser.ComponentContentDescriptor ccd, String singleParentTag) {
		super(parentElement, xsdElementDeclaration, ccd);
		
		setText(NLS.bind(Messages.SingletonInsertAction_label, 
				new String[] {xsdElementDeclaration.getName(), singleParentTag}));
		
		this.singletonParentTag = singleParentTag;
		singletonParentNS = xsdElementDeclaration.getTargetNamespace();
	}
	
	/**
	 * Returns the first direct child whose local name equals singletonParentTag, or null when
	 * there are no children or no match, or when the tag is null.
	 */
	private ElementModel getSingletonParent() {
		Vector children = parentElement.getChildren();
		if (children != null) {
			Iterator it = children.iterator();
			while (it.hasNext()) {
				ElementModel child = (ElementModel)it.next();
				String tag = child.getLocalName();
				if (singletonParentTag != null && singletonParentTag.equals(tag))
					return child;
			}
		}
		return null;
	}
	
	
	@Override
	public void run() {
		if (parentElement == null) return;

		boolean isMultipleUndoRedoTrap = parentElement.getDesigner().getUndoRedoAction().isMultipleUndoRedoTrap();
		parentElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(true);

		ElementModel singletonParent = getSingletonParent();
		if (singletonParent == null) {
			// Built from tag and namespace alone, then appended at the end of the parent.
			singletonParent = parentElement.getDesigner().createElementModel(singletonParentTag, singletonParentNS, null, null, -1);
			parentElement.appendChild(singletonParent, true);
			
			// A newly created container named rootPane also becomes the designer's UI root.
			if ("rootPane".equals(singletonParent.getLocalName())) {
				parentElement.getDesigner().setUiRoot(singletonParent);
			}
			
			parentElement.getDesigner().fireElementAdded(singletonParent, parentElement);
			parentElement.getDesigner().display(singletonParent, false);
		}
		
		// Computed after the container exists, so singletonParent is not null here.
		int index = getInsertingIndex(singletonParent);
		
		if (templateElement != null) {
			NodeList nodeList = templateElement.getChildNodes();
			for (int i = 0 ; nodeList != null && i < nodeList.getLength() ; i++) {
				Node node = nodeList.item(i);
				
				if (node != null && node instanceof Element) {
					Element duplicatedElement = (Element)node;
					ElementModel child = singletonParent.getDesigner().createElementModel(duplicatedElement, null, -1);
					singletonParent.insertChildAt(child, index, true);
					// Each next element goes after the previous one, keeping template order.
					index++;
					singletonParent.getDesigner().fireElementAdded(child, singletonParent);
					singletonParent.getDesigner().display(child, false);
				}
				else if (node != null) {
					if (node.getNodeType() == Node.TEXT_NODE) {
						// Whitespace-only text is dropped; other nodes are imported when another
						// document owns them, since DOM refuses to append a node from a different
						// document.
						if (node.getTextContent().replaceAll("\n", "").trim().length() == 0) 
							continue;
					}

					Document doc = parentElement.getFileElement().getOwnerDocument();
					if (doc != node.getOwnerDocument())
						node = doc.importNode(node, true);
					
					parentElement.getFileElement().appendChild(node);
				}
			}
		}
		
		parentElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(isMultipleUndoRedoTrap);
	}
}
