/*
 * Builds the border-layout settings panel of the layout wizard: five read-only combos, one per
 * border position, let the user give each child of the parent element a position, and gap text
 * fields are kept in step with the element model. displayProperties maps every child's screen
 * element ID to its model and calls initializeForm, which preselects children that already carry a
 * position and offers every unplaced child in every combo. Each combo keeps three kinds of widget
 * data: its position, the ID of its chosen child, and the child ID behind each item index. On each
 * selection, updateComboChoices moves children between the chosen set and the unassigned pool and
 * rebuilds the other combos, then comboSelected sets the wizard page's completion state.
 * performRefactor then rewrites the model as a new layout element (nxml) or a new pane element,
 * stamping each chosen child with its position and copying the gaps.
 */
package com.obnonor.designer.wizards.layout;

import com.obnonor.common.utils.LayoutUtil;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.visualeditor.actions.LayoutHandler;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class BorderPropertyManagerPane extends PropertyManagersPane {

	// Position combos
	protected Combo northCombo = null;
	protected Combo eastCombo = null;
	protected Combo southCombo = null;
	protected Combo westCombo = null;
	protected Combo centerCombo = null;

	protected ElementModel createdBorderPane = null;
	/**
	 * Position combos in creation order (north, east, south, west, center), filled by
	 * createBorderSelection; every per-position loop walks this list.
	 */
	protected Vector<Combo> comboVector = new Vector();
	/**
	 * Screen element ID to child model for every child of the parent, the nxml layout child
	 * included; IDs stored in combo data are turned back into labels and models through this map,
	 * so each must be a key here.
	 */
	protected HashMap<String, ElementModel> idToElementModelChildrenMap = new HashMap<String, ElementModel>();
	/**
	 * IDs of children not chosen in any combo; these are the items appended after a combo's own
	 * choice when it is built or rebuilt.
	 */
	protected Vector<String> unassignedChildren = new Vector<String>();
	protected int numElementsSelected = 0;
	/**
	 * Children that need a position: the parent's child count, less one when an nxml layout child
	 * exists.
	 */
	protected int totalElements = 0;
	/**
	 * One slot per border position; when all five are filled and children remain, the page
	 * completes with a warning.
	 */
	protected int MAX_BORDER_ELEMENTS = 5;
	/**
	 * Widget-data key under which a combo holds the ID of its chosen child; null means the blank
	 * item or nothing is chosen.
	 */
	protected String ID = LayoutWizardMessages.elementModelId;

	/**
     * Apply the current properties for this layout
     */
	@Override
	public void applyProperties(ElementModel em) {
		// save down gap property
        if (!isAjaxProject()) {
        	// Gap fields are written only outside Ajax projects, matching where displayProperties
        	// fills them.
        	em.setAttributeFire(LayoutWizardMessages.horizontal_gap, _horizontalGap.getText());
    		em.setAttributeFire(LayoutWizardMessages.vertical_gap, _verticalGap.getText());
        }
	} 
	
	/**
	 * For getting model change events.
	 * @param elementModel Updating element model
	 * @param attrName     Changed attribute name 
	 * @param attrValue    Changed attribute value 
	 */
	@Override
	public void componentAttributeChanged(ElementModel elementModel, String attrName, String attrValue) {
		// only caring about gap 
        if (!isAjaxProject()) {
			// Only the two gap attributes are mirrored back into the fields; other changes are
			// ignored.
			if (LayoutWizardMessages.horizontal_gap.equals(attrName)) {
				_horizontalGap.setText(getSafeAttribute(elementModel, LayoutWizardMessages.horizontal_gap));
			} else if (LayoutWizardMessages.vertical_gap.equals(attrName)) {
				_verticalGap.setText(getSafeAttribute(elementModel, LayoutWizardMessages.vertical_gap));
			}
		}	
	}
	
    /**
     * This method is responsible for creating the widget of BorderLayout.
     * 
     * @param parent
     *            The parent <code>Composite<code>
     */
	protected void createBorderSelection(Composite parent) {
		// One-column grid spanning two columns of the parent, so each label sits above its combo.
		Composite sComp = new Composite(parent, SWT.NONE);
		GridLayout sLayout = new GridLayout(1, false);
		sLayout.marginHeight = 10;
		sLayout.marginWidth = 10;
		sComp.setLayout(sLayout);
		GridData gInfo = new GridData(GridData.FILL_BOTH);
		gInfo.horizontalSpan = 2;
		sComp.setLayoutData(gInfo);

		// Must run before displayProperties: initializeForm and every selection loop reach the
		// combos only through comboVector, which these calls fill.
		northCombo = createPositionCombo(sComp, LayoutWizardMessages.north_position_lbl);
		eastCombo = createPositionCombo(sComp, LayoutWizardMessages.east_position_lbl);
		southCombo = createPositionCombo(sComp, LayoutWizardMessages.south_position_lbl);
		westCombo = createPositionCombo(sComp, LayoutWizardMessages.west_position_lbl);
		centerCombo = createPositionCombo(sComp, LayoutWizardMessages.center_position_lbl);

        // Tags each combo with its position value and puts a blank item at index 0; no child ID is
        // ever stored under index 0, which is how a blank choice is recognised later.
        initializeComboBox(northCombo, LayoutWizardMessages.north_lbl);  
        initializeComboBox(eastCombo, LayoutWizardMessages.east_lbl);    
        initializeComboBox(southCombo, LayoutWizardMessages.south_lbl);  
        initializeComboBox(westCombo, LayoutWizardMessages.west_lbl);    
        initializeComboBox(centerCombo, LayoutWizardMessages.center_lbl); 
    }
	
	// for initializing combo 
	protected void initializeForm() {
 
		ElementModel b = null;
        int Nelements = _parentElementModel.getChildren().size();
        unassignedChildren.clear();
		
		// Stays -1 outside nxml, so the first loop skips no child.
		int nxmlChildIndex = -1;
		if (isNxml) {
			nxmlChildIndex = LayoutHandler.getNxmlLayoutChildIndex(_parentElementModel);
		}

		for (int i = 0; i < Nelements; i++) {
			if (i != nxmlChildIndex) {
				b = _parentElementModel.getChildAt(i);
				unassignedChildren.add(b.getScreenElementID());
			}
		}

		for (int i = 0; i < Nelements; i++) {  	

			b = _parentElementModel.getChildAt(i);
			
			// Layout-manager children are not placed in any combo here.
			if (!b.isLayoutManager()) {
				String bID = b.getScreenElementID();
				String bLabel = b.getElementLabel();
                // A child with a position is appended to the combo with the same position value,
                // selected, and recorded under its item index and under ID; if two children share
                // a position, both go into that combo and the later one ends up selected and
                // recorded.
                String bPos = b.getAttribute(LayoutWizardMessages.border_position);
                if (bPos != null) {
    				for (int j = 0; j < comboVector.size(); j++) {
    					Combo c = comboVector.elementAt(j);
    					String pos = (String) c.getData(LayoutWizardMessages.border_position);
    					if (pos != null && bPos.equals(pos)) {
    						c.add(bLabel);
    						c.select(c.getItemCount() - 1);
    						c.setData(String.valueOf(c.getItemCount() - 1), bID);
    						c.setData(ID, bID);
							unassignedChildren.remove(bID);
						}
					}
				}
			}
		}

		// Each still-unassigned child is appended to all five combos with its index key; e.g. with
		// two children left, a combo holding blank and one placed child gets them at indices 2 and
		// 3.
		if (unassignedChildren.size() != 0) {
			for (int j = 0; j < comboVector.size(); j++) {
				Combo c = comboVector.elementAt(j);
				for (int i = 0; i < unassignedChildren.size(); i++) {
					String cID = unassignedChildren.get(i);
					if (cID != null) {
						// Relies on displayProperties having filled the map before this runs; an
						// ID missing from it would throw here.
						c.add(idToElementModelChildrenMap.get(cID).getElementLabel());
						c.setData(String.valueOf(c.getItemCount() - 1), cID);
					}
				}
			}
		}
	}

    private void initializeComboBox(Combo combo, String data) {
    	combo.setData(LayoutWizardMessages.border_position, data);
    	combo.setToolTipText(data);	
    	combo.add("");             
    }
	
	// Create a label and a position combo
    private Combo createPositionCombo(Composite parent, String text) {
    	
    	// Create a label.
    	Label linfo = new Label(parent, SWT.NONE);
    	GridData gInfo = new GridData(GridData.FILL_HORIZONTAL);
    	linfo.setLayoutData(gInfo);
    	linfo.setText(text);

    	// Create a combo.
    	Combo combo = new Combo(parent, SWT.NONE | SWT.READ_ONLY);
    	gInfo = new GridData(GridData.FILL_HORIZONTAL);
    	combo.setLayoutData(gInfo);

    	// Rebalances the item lists first, then recounts choices; comboSelected reads the ID data
    	// that updateComboChoices has just written.
    	combo.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent se) {
    			Object source = null;
    			source = se.getSource();
    			if (source instanceof Combo) {
    				Combo combo = (Combo) source;
    				updateComboChoices(combo); 
    			}
    			comboSelected();
    		}
    	});

    	comboVector.addElement(combo);

    	return combo;
    }

	private void updateComboChoices(Combo combo) {
		// When the selection event fires this is the index just chosen; previousSelectedID is the
		// child recorded under ID before this choice.
		int previousSelectedIndex = combo.getSelectionIndex();
        String previousSelectedID = (String)combo.getData(String.valueOf(ID));
        String previousSelectedElementLabel = null;    
        if (previousSelectedID != null) {
            previousSelectedElementLabel = idToElementModelChildrenMap.get(previousSelectedID).getElementLabel();    
        }
        // Null for the blank item at index 0, since that index never has an ID entry.
        String newSelectedID = (String)combo.getData(String.valueOf(previousSelectedIndex));
        String newSelectedElementLabel = null;
        if (newSelectedID != null) {
            newSelectedElementLabel = idToElementModelChildrenMap.get(newSelectedID).getElementLabel();
        }
        // Re-choosing the child already held changes nothing.
        if (previousSelectedID != null && newSelectedID != null && previousSelectedID.equals(newSelectedID)) {
           // nothing to do... same selection. 
           return;	
        }
        // The child held before this choice goes back to the pool in both branches below.
        if (previousSelectedElementLabel != null) {
			unassignedChildren.add(previousSelectedID);
        }
        if (previousSelectedIndex != -1) {
			// Blanking a combo clears its ID and appends the released child to each other combo,
			// leaving their existing items and selections alone.
			if (previousSelectedIndex == 0 && previousSelectedElementLabel != null) {
			   // Add back into the other combos
			   combo.setData(ID, null);
			   for (int i = 0; i < comboVector.size(); i++) {
				  Combo c = comboVector.get(i);
                  String cPos = (String)c.getData(LayoutWizardMessages.border_position);
                  String comboPos = (String)combo.getData(LayoutWizardMessages.border_position); 
                  if (!cPos.equals(comboPos)) {
   				     c.add(previousSelectedElementLabel);
   				     c.setData(String.valueOf(c.getItemCount() - 1), previousSelectedID);
                  }
			   }
			}
			else if (newSelectedElementLabel != null) {
				combo.setData(String.valueOf(previousSelectedIndex), newSelectedID);
				combo.setData(ID, newSelectedID);
				unassignedChildren.remove(newSelectedID);
				for (int i = 0; i < comboVector.size(); i++) {
					Combo c = comboVector.get(i);
                    String cPos = (String)c.getData(LayoutWizardMessages.border_position);
                    String comboPos = (String)combo.getData(LayoutWizardMessages.border_position); 
                    if (!cPos.equals(comboPos)) {
	                   String cID = (String)c.getData(ID);
					   c.removeAll();
					   c.add("");
                       if (cID != null) {
   					       c.add(idToElementModelChildrenMap.get(cID).getElementLabel());
                           c.setData(ID, cID);
   					       c.setData(String.valueOf(c.getItemCount() - 1), cID);
                           c.select(c.getItemCount() - 1);
                       }
					   for(int j = 0; j < unassignedChildren.size(); j++) {			
				           String uID = unassignedChildren.get(j);  
   					       c.add(idToElementModelChildrenMap.get(uID).getElementLabel());
   					       c.setData(String.valueOf(c.getItemCount() - 1), uID);
					   }
                    }
				}
			}
		}
	}

	private void comboSelected() {

		// Recounted from scratch on every selection.
		numElementsSelected = 0;
		
		for (int i = 0; i < comboVector.size(); i++) {
			Combo c = comboVector.elementAt(i);
			String cID = (String)c.getData(String.valueOf(ID));
            if (cID != null) {
               numElementsSelected++;
            }
		}

		// Complete when every child has a position; otherwise below five choices the page stays
		// incomplete, and at exactly five with children left over (e.g. seven children) it
		// completes with the warning message.
		if (numElementsSelected == totalElements) {
			LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(true, null);
		} else if (numElementsSelected < MAX_BORDER_ELEMENTS) {
			LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(false, null);
		} else if (numElementsSelected == MAX_BORDER_ELEMENTS) {
			LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(true, LayoutWizardMessages.border_element_settings_page_warning_msg);
		}
	}

 	// List of all screen elements that need to be assigned
 	// a position. If item already assigned then
 	// remove it from the list.
 	// keep a hash map of elementModels.
	@Override
    public void displayProperties(ElementModel em) {

        _elementModel = em;

        if ((_elementModel != null) && !isAjaxProject()) {
			_horizontalGap.setText(getSafeAttribute(_elementModel, LayoutWizardMessages.horizontal_gap));
			_verticalGap.setText(getSafeAttribute(_elementModel, LayoutWizardMessages.vertical_gap));
        }

        numElementsSelected = 0;
        // totalElements counts children needing a position, while nTotalElements keeps the raw
        // count so the map below covers every child.
        int nTotalElements = totalElements = _parentElementModel.getChildren().size();
        ElementModel b = null;

        if (isNxml) {
        	// check if our LAYOUT element already exists
        	int LayoutIndex = LayoutHandler.getNxmlLayoutChildIndex(_parentElementModel);
        	if (LayoutIndex != -1) {
        		// ignore it               
        		totalElements = nTotalElements - 1;
        	}
        }
        
        for (int j = 0; j < nTotalElements; j++) {
			b = _parentElementModel.getChildAt(j);
			// Entries are added but not cleared, so IDs from an earlier call stay in the map.
			idToElementModelChildrenMap.put(b.getScreenElementID(), b);
        }

        // initializeForm
        initializeForm();

        // First display judges completion by the pool from initializeForm, not by comboSelected's
        // count, so no warning is shown yet.
        if (unassignedChildren.size() == 0) {
			LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(true, null);
		} else {
			LayoutWizardHelper.getLayoutWizardPage().updatePageComplete(false, null);
		}
    }
    
    /**
     * The rewrite and reselection run between setMultipleUndoRedoTrap(true) and (false), with
     * layoutRefactored given the parent first and null last; both update methods reassign
     * _elementModel, so the selection below uses the replacement model.
     */
    public void performRefactor() {
    	// perform refactor
        _parentElementModel.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(true);
        _parentElementModel.getDesigner().getUndoRedoAction().layoutRefactored(_parentElementModel);
		
        if (isNxml) {
        	updateBorderLayout();
        } else {
            updateBorderPane();
        }	

        Vector selElements = new Vector();
        selElements.addElement(_elementModel);
        _elementModel.getDesigner().selectionChanged(selElements);

        _parentElementModel.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(false);
        _parentElementModel.getDesigner().getUndoRedoAction().layoutRefactored(null);
     }

	 protected void updateBorderLayout() {
		 
	     // Captures the layout element before it is replaced; _elementModel is reassigned at the
	     // end of either branch.
	     ElementModel currentLayoutModel = _elementModel; 
	     ElementModel grandParent = _parentElementModel.getParentElement();
	   
	     // With a grandparent, the whole parent is replaced by a new panel model holding the
	     // layout; without one, only the layout element inside the parent is replaced, which needs
	     // currentLayoutModel to be non-null.
	     if (grandParent != null) {
	         int index = NodeUtil.getIndex(grandParent.getFileElement(), _parentElementModel.getFileElement());

	         ElementModel parentNewLayoutModel = createNxmlNewLayoutPanelElementModel(LayoutUtil.LAYOUTS[0], currentLayoutModel, _parentElementModel);

	         ElementModel newLayoutModel = updateBorderPositions(parentNewLayoutModel, currentLayoutModel);
	         // add the gap info
	         createdBorderPane = newLayoutModel.getChildAt(0);
	         newLayoutModel = createdBorderPane;
	         newLayoutModel = updateProperties(newLayoutModel);  
	         if (currentLayoutModel != null) {
	           retainApplicableAttributesForNxml(currentLayoutModel.getLocalName(), LayoutUtil.LAYOUTS[0], parentNewLayoutModel);
	         }
	         else {
	           retainApplicableAttributesForNxml(null, LayoutUtil.LAYOUTS[0], parentNewLayoutModel);
	         }
	        
	         _parentElementModel = replaceChild(_parentElementModel, parentNewLayoutModel, grandParent, index);
             _elementModel = _parentElementModel.getChildAt(0);

	     } else { // root LayoutManager

	    	ElementModel pModel = _parentElementModel;
	        int index = NodeUtil.getIndex(pModel.getFileElement(), currentLayoutModel.getFileElement());

	        ElementModel newLayoutModel = createNxmlNewLayoutElementModel(LayoutUtil.LAYOUTS[0], currentLayoutModel);

	        replaceChild(currentLayoutModel, newLayoutModel, pModel, index);

	        // Here positions are written onto the existing parent's children after the layout
	        // swap.
	        pModel = updateBorderPositions(pModel, currentLayoutModel);
	        updateProperties(pModel.getChildAt(0));  
	        retainApplicableAttributesForNxml(currentLayoutModel.getLocalName(), LayoutUtil.LAYOUTS[0], pModel);
	        _elementModel = newLayoutModel;
	    }
	}

    /**
     * Create the xal:pane element and set the attributes
     */    
    protected void updateBorderPane() {
    	
        ElementModel grandParent = _elementModel.getParentElement();
        // Position of the element in its parent's file node, where the new pane is put.
        int index = NodeUtil.getIndex(grandParent.getFileElement(), _elementModel.getFileElement());

        createdBorderPane = createXalNewLayoutPaneElementModel(LayoutUtil.PANE_LAYOUTS[0], _elementModel, grandParent);

        // iterate through all components inside the current layout
        for (int i = 0; i < comboVector.size(); i++) {
            Combo c = comboVector.elementAt(i);
            String cID = (String)c.getData(String.valueOf(ID));
            if (cID != null) {
                ElementModel tmp = idToElementModelChildrenMap.get(cID);
                if (tmp != null) {
                	// The child at the same index in the new pane gets the position of the combo
                	// that chose it.
                	ElementModel padPartner = createdBorderPane.getChildAt(_elementModel.getIndexOfChild(tmp));
            		padPartner.setAttribute(LayoutWizardMessages.border_position, (String)c.getData(LayoutWizardMessages.border_position));
                }
            }
        }

        // add the gap info
        createdBorderPane = updateProperties(createdBorderPane);  
        retainApplicableAttributesForXal(_elementModel.getLocalName(), LayoutUtil.PANE_LAYOUTS[0], createdBorderPane);
        
        // perform the replacement in the file
        _elementModel = replaceChild(_elementModel, createdBorderPane, grandParent, index);
    }

    /**
     * Find the combos that required updating with the new border position.
     */
    private ElementModel updateBorderPositions(ElementModel newLayout, ElementModel currentLayoutModel) {
    
        Combo c = null;
        ElementModel tmp = null;
        String cID = null;
        
        // iterate through all components inside the current layout
        for (int i = 0; i < comboVector.size(); i++) {
            c = comboVector.elementAt(i);
            cID = (String)c.getData(String.valueOf(ID));
            if (cID != null) {
                tmp = idToElementModelChildrenMap.get(cID);
                if (tmp != null) {
                	// find the matching child
                    int index = _parentElementModel.getIndexOfChild(tmp);
                    
                    // Without a current layout model, newLayout's children sit one place later
                    // than the parent's, e.g. parent child 2 is newLayout child 3.
                    if (currentLayoutModel == null) {
                    	index++;
                    }

                    ElementModel padPartner = newLayout.getChildAt(index);
                	String childPos = padPartner.getAttribute(LayoutWizardMessages.border_position);
                	String combPos = (String)c.getData(LayoutWizardMessages.border_position);
                    // Make the assignment
                	if (childPos == null || !childPos.equals(combPos)) {
                		padPartner.setAttribute(LayoutWizardMessages.border_position, (String)c.getData(LayoutWizardMessages.border_position));
                	}
                }
            }
       }
        
       return newLayout;
    }
    
    /*
     * Copies over the horizontal and vertical gap properties.
     */
    private ElementModel updateProperties(ElementModel padPartner) {
    	
    	// Without gap fields nothing is copied and the model comes back unchanged.
    	if (_horizontalGap == null) {
    		// no gap fields, nothing to copy
    		return padPartner;
    	}
    	String hgap = _horizontalGap.getText();
    	String vgap = _verticalGap.getText();

    	// nxml and pane models use different gap attribute names.
    	if (isNxml) {
    		padPartner.setAttributeFire(LayoutWizardMessages.gap_horizontal, hgap);
    		padPartner.setAttributeFire(LayoutWizardMessages.gap_vertical, vgap);
    	} else {
    		padPartner.setAttributeFire(LayoutWizardMessages.horizontal_gap, hgap);
    		padPartner.setAttributeFire(LayoutWizardMessages.vertical_gap, vgap);
    	}
    	return padPartner;
    }
}
