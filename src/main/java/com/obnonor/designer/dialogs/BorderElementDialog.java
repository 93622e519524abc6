package com.obnonor.designer.dialogs;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that assigns each non-layout-manager child of the given element to at most one border
 * position (north, east, south, west, center). It writes the choice into the child's
 * borderPosition attribute when OK is pressed.
 */
public class BorderElementDialog extends TitleAreaDialog {
	
	protected static final String BORDER_POSITION_DATA_KEY = "borderPosition";
	protected static final String TITLE = "Border Position Dialog";
	
	// Used to retrieve information about the child element of the border layout
	// which is used to determine what goes in the combo boxes.
	protected ElementModel _elementModel = null;
	
	//The combo boxes which select the children
	protected Combo _northCombo = null;
	protected Combo _eastCombo = null;
	protected Combo _southCombo = null;
	protected Combo _westCombo = null;
	protected Combo _centerCombo = null;
	
	/**
	 * All position combo boxes, used to verify that the same
	 * element isn't used twice and to apply the selections.
	 */
	protected Vector<Combo> _comboVector = new Vector<Combo>();
	
	
	/**
	 * 
	 * @param parentShell 
	 * @param elementModel - Used to retrieve information about the child element of the border layout
	 * 						 which is used to determine what goes in the combo boxes.
	 */
   public BorderElementDialog(Shell parentShell, ElementModel elementModel) {
      super(parentShell);
      setTitle(TITLE);
      this._elementModel = elementModel;
   }

   protected Control createDialogArea(Composite parent) {                    
      setTitle(TITLE);

      Composite separator = new Composite(parent, SWT.NONE);
      GridLayout grid = new GridLayout(1, false);
      grid.marginHeight = 10;
      grid.marginWidth = 10;
      separator.setLayout(grid);
      separator.setLayoutData(new GridData(GridData.FILL_BOTH));
      
      
      // The creation order fixes the order of _comboVector, which both okPressed versions walk
      // when applying selections.
      this._northCombo = createPositionCombo(separator, "North position:");
      
      this._eastCombo = createPositionCombo(separator, "East position:");

      this._southCombo = createPositionCombo(separator, "South position:");
      
      this._westCombo = createPositionCombo(separator, "West position:");
      
      this._centerCombo = createPositionCombo(separator, "Center position:");
      
      // Must run after all five combos exist, since each combo is filled from the same child list.
      initializeForm();
      
      return separator;
   }
   
   /**
    * Initializes the Combo boxes
    */
   private void initializeForm() {
	   initializeComboBox(_northCombo, "north");
	   initializeComboBox(_eastCombo, "east");
	   initializeComboBox(_southCombo, "south");
	   initializeComboBox(_westCombo, "west");
	   initializeComboBox(_centerCombo, "center");
   }

   
	/**
	* Initializes the combo box with all the children of the Layout manager
	* and selects the child whose 'position' attribute matches the 'position'
	* parameter.
	*
	* @param comboItem - The item to initialize
	* @param position - the border layout position of this item (center, north, south, etc.)
	*/
   private void initializeComboBox(Combo comboItem, String position) {
       // Stays -1 when no child already carries this position, so select(-1) leaves the combo with
       // no selection.
       int indexToSelect = -1;
	   int count = _elementModel.getChildren().size();
	   for(int i = 0; i < count; i++) {
	     ElementModel current = _elementModel.getChildAt(i);
	     
	     //We purposely don't want layout managers in the combo
	     if(!current.isLayoutManager()) {
		   String currentLabel = current.getElementLabel();
		   comboItem.add(currentLabel);
		   // Each item index is stored as a string key pointing to its child, so a selection index
		   // can be mapped back to an element. Layout managers are skipped, so combo indices can
		   // differ from child indices.
		   comboItem.setData(String.valueOf((comboItem.getItemCount()-1)),current);
		   
		   String borderPosAttr = current.getAttribute(BORDER_POSITION_DATA_KEY);
		   // If several children share this position, the last one wins.
		   if(position.equals(borderPosAttr)) {
			   indexToSelect = comboItem.getItemCount() - 1;
		   	   comboItem.setText(currentLabel);
		   }
	     }
	   }
	   // Stores the position name on the combo so okPressed can write it without knowing which
	   // combo this is.
	   comboItem.setData(BORDER_POSITION_DATA_KEY,position);
	   comboItem.setToolTipText(position);
	   //An empty row is added, so that a blank row is selectable.
	   comboItem.add("");
	   // The blank row added above has no data key of its own, so choosing it maps to null and is
	   // treated as unassigned.
	   comboItem.select(indexToSelect);
   }
   
   /**
    *  Utility function that creates a 'labeled' combo box and 
    * adds the listener used to determine the state of the dialog buttons.
    * 
    * @param parent - Parent Control
    * @param label - The Label for this Combo Box
    * @return the combo box
    */
   private Combo createPositionCombo(Composite parent, String label) {
     Label positionLabel = new Label(parent, SWT.NONE);
     positionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
     positionLabel.setText(label);
     // READ_ONLY keeps the user from typing a label that has no stored element behind it.
     Combo comboBox = new Combo (parent, SWT.READ_ONLY);
    
     comboBox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
     comboBox.addSelectionListener(new SelectionListener() {
  	   public void widgetSelected(SelectionEvent event) {
		 // Every selection change revalidates all combos, not only this one.
		 validateForm();  
	   }

	   public void widgetDefaultSelected(SelectionEvent event) {
		 validateForm();
	   }
     });
     this._comboVector.addElement(comboBox);

     return comboBox;
   }
   
   /**
    * Checks to see if the combo box is valid and doesn't contain the same element selected.
    * Returns false if this particular combo box is not in a valid state.
    * Sets the error message if the combo is in an invalid state.
    * 
    * @param comboBox - The combo to check
    * @return true if valid and false otherwise.
    */
   private boolean checkSelection(Combo comboBox) {
	   boolean valid = true;
	   
	   int comboChoice = comboBox.getSelectionIndex();
	   // No selection or the blank row is always valid. Blank combos may repeat, but an element
	   // may not.
	   if (comboChoice == -1) {
	       return valid;
	   }
	   
       ElementModel em = (ElementModel) comboBox.getData(String.valueOf(comboChoice));
       if (em == null) {
           return valid;
       }
       for(int i = 0; i < this._comboVector.size(); i++) {
           Combo current = this._comboVector.elementAt(i);
           if(current != comboBox) {
               comboChoice = current.getSelectionIndex();
               if (comboChoice != -1) {
                   ElementModel currentEm = (ElementModel) current.getData(String.valueOf(comboChoice));
                   // Elements are compared by identity, because each combo stores references to
                   // the same child objects.
                   if (currentEm == em) {
                       setErrorMessage("Two postitions have the same element selected.");
                       // getButton returns null before the button bar exists. createButtonBar
                       // therefore runs the first validateForm only after super has built the
                       // buttons.
                       getButton(IDialogConstants.OK_ID).setEnabled(false);
                       return false;
                   }
               }
           }
        }
	   return valid;
   }

   /**
    * Determines the state of the dialog buttons, and updates the hints.
    */
   protected Control createButtonBar(Composite parent) {
   		Control buttonControl = super.createButtonBar(parent);
   		// Runs validation once the buttons exist, so a starting state with duplicate positions
   		// opens with OK already disabled.
   		validateForm();
    	return buttonControl;
   }
   
   /**
    * Set the position on the element model based upon the user's selection
    */
   protected void okPressed() {
	   Vector selectedChildren = new Vector();
	   for(int i = 0; i < this._comboVector.size(); i++) {
	   	  Combo current = this._comboVector.elementAt(i);
	   	  int comboChoice = current.getSelectionIndex();
	   	  if(comboChoice == -1) {
	   	  	continue;
	   	  }
   	      ElementModel em = (ElementModel) current.getData(String.valueOf(comboChoice));
   	      if(em == null) continue;
   	      String positionKey = (String) current.getData(BORDER_POSITION_DATA_KEY);
   	      // Blank combos leave a child's existing borderPosition attribute unchanged. It is not
   	      // removed.
   	      em.setAttribute(BORDER_POSITION_DATA_KEY,positionKey);
   	      
   	      //Added to the selected items vector
   	      selectedChildren.addElement(em);
	   
	   }
	   
	   //Warn if any child other than a layout manager has no border position.
	   int count = _elementModel.getChildren().size();
	   for(int i = 0; i < count; i++) {
	   	 ElementModel current = _elementModel.getChildAt(i);
	   	   
	   	 // Only one notice is shown no matter how many children are unassigned. This only informs;
	   	 // the dialog still closes with the changes applied.
	   	 if(!selectedChildren.contains(current) && !current.isLayoutManager()) {
	   	 	SafeMessageDialog.informationMessage("Obnonor Studio - Border Layout Warning",
	   	 	 "There are child elements that don't have an assigned border position.  This will cause visual errors with you application.  Remove the children, or nest them inside a child container assigned to a borderPosition in either the Source or Outline Views");
	   	 	 break; 
	   	 }
	}
	   
	super.okPressed();
   }
   
   /**
    * Lets subclasses close the dialog without running
    * the okPressed logic of this class.
    */
   protected void okPressed(boolean callSuper) {
   	 // callSuper is ignored. This overload always skips the attribute writing in okPressed() and
   	 // goes straight to closing the dialog.
   	 super.okPressed();
   }
   
   protected void configureShell(Shell shell) {
      super.configureShell(shell);
      shell.setText(TITLE);
   }
      
   /**
    * Every time a selection is made, this method is called.
    * It re-validates all the combo boxes and resets the status
    * bar and the buttons, if necessary
    */ 
   private void validateForm() {
       /*
        * If a combo box has an invalid selection, the error message
        * and disabled OK button set by checkSelection are kept.
        */
       if(checkSelection(this._northCombo) && checkSelection(this._eastCombo) && checkSelection(this._southCombo) &&
               checkSelection(this._westCombo) && checkSelection(this._centerCombo))
   	   {
		       setErrorMessage(null);
		       getButton(IDialogConstants.OK_ID).setEnabled(true);
   	   }
   }
}
