package com.obnonor.designer.dialogs;

import com.obnonor.common.utils.LayoutUtil;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

/**
 * Rebuilds the edited element, or the container holding it, instead of editing attributes in
 * place. Children are copied, and the copies receive the positions.
 */
public class BorderElementDialogToReplaceElement extends BorderElementDialog {
	private ElementModel createdBorderPane = null;
	
	public BorderElementDialogToReplaceElement(Shell parentShell, ElementModel elementModel) {
		super(parentShell, elementModel);	
	}
	
	
	/**
	 * If the edited element is a border layout, its parent container is rebuilt
	 * with the border layout and copies of the other children, which get the
	 * selected borderPosition attributes.
	 * Otherwise the edited element is replaced by a new border pane holding
	 * copies of its children with the selected borderPosition attributes.
	 * 
	 * If a combo box is blank in the dialog, no borderPosition is assigned for it.
	 */
	protected void okPressed() {
		// When the element is the layout itself, its container is rebuilt. Otherwise the element
		// is treated as a pane and replaced by a border pane.
		if(this._elementModel.getLocalName().equals(LayoutUtil.LAYOUTS[0])) {
			updateBorderLayout();
		} else {
			updateBorderPane();
		}
		// Calls the overload so the base okPressed does not also write positions onto the original
		// children. The dialog closes even when an update aborted with a warning.
		super.okPressed(true);
	}
	
	/**
	 * Update the border pane to hold the child elements
	 * defined by the user in the dialog.  See the javadoc above. 
	 *
	 */
	protected void updateBorderPane() {
		   ElementModel parent = this._elementModel.getParentElement();
		   	  
		   // The new pane is created at the old element's index so replaceChild can put it in the
		   // same place.
		   int index = NodeUtil.getIndex(parent.getFileElement(), this._elementModel.getFileElement());
		   Designer diagram = parent.getDesigner();
		   createdBorderPane = diagram.createElementModel(LayoutUtil.PANE_LAYOUTS[0], this._elementModel.getNamespaceUri(), null, null, index);
		   
		   //Copy the attributes from the other Pane Layout (e.g. Box Pane, Inset Pane, etc.) to this new border pane.
		   String [] attrs = this._elementModel.getAttributeNames();
		   for(int i =0; i < attrs.length; i++) {
		   	createdBorderPane.getFileElement().setAttribute(attrs[i],this._elementModel.getAttribute(attrs[i]));
		   }
		   
		   //Add the old children into the border pane.
		   Vector children = this._elementModel.getChildren();
		   for(int i = 0; i < children.size(); i++) {
		   	 ElementModel child = (ElementModel) children.get(i);
		   	 Element clonedChild = (Element) child.getFileElement().cloneNode(true);
		   	 // Children are copied in order, so index i in the new pane matches index i in the old
		   	 // element. The lookup below relies on this.
		   	 ElementModel childEm = diagram.createElementModel(clonedChild,null,i);
		   	 createdBorderPane.appendChild(childEm,true);
		   }
		   
			//These are all the users selected children
		    Vector selectedChildren = new Vector();
		    for(int i = 0; i < this._comboVector.size(); i++) {
		   	  Combo current = this._comboVector.elementAt(i);
		   	  int comboChoice = current.getSelectionIndex();
		   	  if(comboChoice == -1) {
		   	  	continue;
		   	  }
	   	      ElementModel em = (ElementModel) current.getData(String.valueOf(comboChoice));
	   	      if(em == null) continue;
	   	      // Maps the selected original child to its copy through its index in the old element.
	   	      ElementModel newChild = createdBorderPane.getChildAt(this._elementModel.getIndexOfChild(em));
	   	      String positionKey = (String) current.getData(BORDER_POSITION_DATA_KEY);
	   	      newChild.setAttribute(BORDER_POSITION_DATA_KEY,positionKey);
	   	      
	   	      //Added to the selected items vector
	   	      selectedChildren.addElement(newChild);
		    }
		   
		    //Abort with a warning if any child other than a pane layout has no border position.
		    int count = createdBorderPane.getChildren().size();
		   for(int i = 0; i < count; i++) {
		   	 ElementModel current = createdBorderPane.getChildAt(i);
		   	   
		   	 // Unlike the base dialog, a missing position here cancels the whole replacement.
		   	 // createdBorderPane is still set, though it never gets attached.
		   	 if(!selectedChildren.contains(current) && !current.isPaneLayout()) {
		   	 	SafeMessageDialog.informationMessage("Obnonor Studio - Border Layout Warning",
		   	 	"There are child elements that don't have an assigned border position.  This will cause visual errors with you application.  Remove the children, or nest them inside a child container assigned to a borderPosition in either the Source or Outline Views");
		   	 	// Returning here leaves the original element unchanged.
		   	 	return; 
		   	 }
		    }
		   
		   ElementModel updatedElementModel = this.replaceChild(this._elementModel, createdBorderPane, parent, index);
		   
		   //refresh the properties
		   Vector selectedItems = new Vector();
		   selectedItems.addElement(updatedElementModel);
		   updatedElementModel.getDesigner().selectionChanged(selectedItems);
	}
	
	protected ElementModel replaceChild(ElementModel oldElement, ElementModel EmToReplaceWith, ElementModel parentElement, int index) {
	    Designer diagram = parentElement.getDesigner();
	      
	    
	    // The old element is removed and its event is fired before the new model is created at the
	    // same index, so the index points at the freed slot.
	    parentElement.removeChild(oldElement);
	    diagram.fireElementRemoved(oldElement, parentElement);
	    
	    // A new model is built from the replacement's file element, and that new model is the one
	    // returned.
	    ElementModel clonedChildModel = diagram.createElementModel(EmToReplaceWith.getFileElement(), parentElement, index);
	    diagram.fireElementAdded(clonedChildModel, parentElement);
	    diagram.display(clonedChildModel, false);
	    return clonedChildModel;
	}
	
	/**
	 * Rebuilds the parent container of the border layout so that its
	 * children carry the border positions selected in the dialog.
	 */
	protected void updateBorderLayout() {
		   ElementModel parent = this._elementModel.getParentElement();
		   // Assumes the layout's container has a parent, since the container itself is what gets
		   // replaced.
		   ElementModel grandParent = parent.getParentElement();
		   	  
		   int index = NodeUtil.getIndex(grandParent.getFileElement(), parent.getFileElement());
		   Designer diagram = parent.getDesigner();
		   
		   //The new container that replaces the parent
		   ElementModel parentCompositeEm = diagram.createElementModel(parent.getLocalName(), parent.getNamespaceUri(), null, null, index);
		   
		   //The border layout
		   createdBorderPane = diagram.createElementModel(LayoutUtil.LAYOUTS[0], this._elementModel.getNamespaceUri(), null, null, 0);
		   
		   //Copy the attributes from the old parent container to the new one.
		   String [] attrs = parent.getAttributeNames();
		   for(int i =0; i < attrs.length; i++) {
		   	parentCompositeEm.getFileElement().setAttribute(attrs[i], parent.getAttribute(attrs[i]));
		   }
		   
		   //Copy the attributes of the old border layout to the new one.
		   String [] paneAttrs = this._elementModel.getAttributeNames();
		   for(int i = 0; i < paneAttrs.length; i++) {
		   	createdBorderPane.getFileElement().setAttribute(paneAttrs[i],this._elementModel.getAttribute(paneAttrs[i]));
		   }
		   
		   Vector children = parent.getChildren();
		   // The new layout goes in at the position of the old layout, taking its place.
		   for(int i = 0; i < children.size(); i++) {
		   	 ElementModel child = (ElementModel) children.get(i);
		   	 if(child.getFileElement() == this._elementModel.getFileElement()) {
		   	 	parentCompositeEm.appendChild(createdBorderPane,true);
		   	 	continue;
		   	 }
		   	 ElementModel clonedChild = diagram.createElementModel((Element)child.getFileElement().cloneNode(true),null, i);
		   	 parentCompositeEm.appendChild(clonedChild,true);
		   }
		   
			//These are all the users selected children
		    Vector selectedChildren = new Vector();
		    for(int i = 0; i < this._comboVector.size(); i++) {
		   	  Combo current = this._comboVector.elementAt(i);
		   	  int comboChoice = current.getSelectionIndex();
		   	  if(comboChoice == -1) {
		   	  	continue;
		   	  }
	   	      ElementModel em = (ElementModel) current.getData(String.valueOf(comboChoice));
	   	      if(em == null) continue;
	   	      // The position index comes from the old container, and the new layout sits where
	   	      // the old layout was, so the indices line up with the new container.
	   	      ElementModel newChild = parentCompositeEm.getChildAt(parent.getIndexOfChild(em));
	   	      String positionKey = (String) current.getData(BORDER_POSITION_DATA_KEY);
	   	      newChild.setAttribute(BORDER_POSITION_DATA_KEY,positionKey);
	   	      
	   	      //Added to the selected items vector
	   	      selectedChildren.addElement(newChild);
		    }
		   
		    //Abort with a warning if any child other than a layout manager has no border position.
		    int count = parentCompositeEm.getChildren().size();
		   //The border layout itself is skipped as a layout manager
		   for(int i = 0; i < count; i++) {
		   	 ElementModel current = parentCompositeEm.getChildAt(i);
		   	   
		   	 if(!selectedChildren.contains(current) && !current.isLayoutManager()) {
		   	 	SafeMessageDialog.informationMessage("Obnonor Studio - Border Layout Warning",
		   	 	"There are child elements that don't have an assigned border position.  This will cause visual errors with you application.  Remove the children, or nest them inside a child container assigned to a borderPosition in either the Source or Outline Views");
		   	 	return; 
		   	 }
		    }
		   
		   ElementModel updatedElementModel = this.replaceChild(parent, parentCompositeEm, grandParent, index);
		   
		   //refresh the properties
		   Vector selectedItems = new Vector();
		   selectedItems.addElement(updatedElementModel);
		   updatedElementModel.getDesigner().selectionChanged(selectedItems);		
	}
	
	/**
	 * @return the border element created when OK was pressed, or null if none was created
	 */
	public ElementModel getCreatedBorderPane() {
		// Set during either update, even when the update aborted with a warning.
		return this.createdBorderPane;
	}
}
