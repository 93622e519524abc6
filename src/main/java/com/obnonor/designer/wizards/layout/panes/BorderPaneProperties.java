package com.obnonor.designer.wizards.layout.panes;

import com.obnonor.designer.wizards.layout.BorderPropertyManagerPane;

import org.eclipse.swt.widgets.Composite;

/**
 * 
 * Create properties pane for border designer pane.
 * It enables the user to
 * - Vertical gap
 * - Horizontal gap
 * 
 * is a property manager for a BorderPane.
 */

public class BorderPaneProperties extends BorderPropertyManagerPane{

	public BorderPaneProperties()
	{
		super();
	}

	/**
	 * Creates the BorderPane item in the properties pane.
	 */
	public void create(Composite parent, String layoutName){
		// The layout name is stored before any widget is built, so the helpers called below can
		// read it.
		_layoutName = layoutName;
		
		////////////default layout to order ui for how to add item
		_composite = createPropertiesPane(parent);
		
		/////////////// ONLY For the non-Ajax projects setup the composite for the horizontal and vertical gap.
		if (!isAjaxProject()) 
			createGapAttributes(_composite);
		
		//////////////setups of the composite for Layout manager combo box selection
		createBorderSelection(_composite);
		
	}
	
	/**
	 * Unlike the other panes, this one takes no element; the work is left to performRefactor.
	 */
	public void applyProperties()
	{
		//////////////////////apply the above manipulations
		performRefactor();
		
	}
	
	
}
