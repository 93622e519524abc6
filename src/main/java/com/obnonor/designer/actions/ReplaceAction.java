/*
 * Replaces one child of a parent element model with the element children of the inherited template
 * element, at the position the old child held. The run method sets the designer's multiple
 * undo/redo trap while it works and restores the value it read at the start. Each element child of
 * the template is padded to the old child's child count and wrapped as a new element model. Other
 * non-blank template nodes are appended to the parent's file element.
 */
package com.obnonor.designer.actions;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.eclipse.xsd.XSDElementDeclaration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReplaceAction extends InsertAction {
	/**
	 * The child that run removes; its local name also starts the action's label.
	 */
	private ElementModel childToReplace;
	public ReplaceAction(ElementModel parentElement, ElementModel childToReplace,
			             XSDElementDeclaration xsdElementDeclaration,
			             SchemaParser.ComponentContentDescriptor ccd) {
		super(parentElement, xsdElementDeclaration, ccd);
		this.childToReplace = childToReplace;
		setText("replace <" + this.childToReplace.getLocalName() + 
				         "> with <" + _component + ">");
	}
	
	@Override
	public void run() {
		// Without both models there is nothing to replace, so run returns before touching the
		// undo/redo trap.
		if (parentElement == null || childToReplace == null) return;

		boolean isMultipleUndoRedoTrap = parentElement.getDesigner().getUndoRedoAction().isMultipleUndoRedoTrap();
		parentElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(true);
		// Taken before the removal so the new children land where the old one was.
		int index = parentElement.getIndexOfChild(childToReplace);
		
		
		// Number of children of the old child; stays 0 when getChildren returns null.
		int oldLen = 0;
		Vector children = childToReplace.getChildren();
		if (children != null) 
			oldLen = children.size();
		
		
		parentElement.removeChild(childToReplace);
		parentElement.getDesigner().fireElementRemoved(childToReplace, parentElement);
		
		if (templateElement != null) {
			NodeList nodeList = templateElement.getChildNodes();
			for (int i = 0 ; nodeList != null && nodeList != null && i < nodeList.getLength() ; i++) {
				Node node = nodeList.item(i);
				if (node != null && node instanceof Element) {
					Element duplicatedElement = (Element)node;
					
					// new added elements to match old childToReplace
					int len = 0;
					NodeList nodelist = duplicatedElement.getChildNodes();
					Node theLastChild = null;
					for (int x = 0 ; x < nodelist.getLength() ; x++) {
						Node n = nodelist.item(x);
						if (n instanceof Element) {
							theLastChild = n;
							len++;
						}
					}
					
					// Example: the old child had 5 children and the template element has 3 element
					// children, so diff is 2 and two deep copies of the last element child are
					// appended, giving 5.
					int diff = oldLen - len;
					
					if (diff > 0 && theLastChild != null) {
						for (int x = 0 ; x < diff ; x++) {
							duplicatedElement.appendChild(theLastChild.cloneNode(true));
						}
					}
					
					
					ElementModel child = parentElement.getDesigner().createElementModel(duplicatedElement, null, -1);
					parentElement.insertChildAt(child, index, true);
					// Advancing the index keeps several template elements in template order.
					index++;
					
					parentElement.getDesigner().fireElementAdded(child, parentElement);
					parentElement.getDesigner().display(child, false);
					
				}
				else if (node != null) {
					if (node.getNodeType() == Node.TEXT_NODE) {
						// Whitespace-only text is skipped; other nodes are imported first when
						// another document owns them, since DOM appendChild refuses a node from a
						// different document.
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
		
		// Puts back the trap value read at the start.
		parentElement.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(isMultipleUndoRedoTrap);
	}
}
