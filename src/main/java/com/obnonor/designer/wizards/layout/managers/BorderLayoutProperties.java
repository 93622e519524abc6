/*
 * Sets up the border layout pane and leaves the apply step to the inherited refactor routine
 * rather than writing attributes itself.
 */
package com.obnonor.designer.wizards.layout.managers;

import com.obnonor.designer.wizards.layout.BorderPropertyManagerPane;

import org.eclipse.swt.widgets.Composite;

public class BorderLayoutProperties extends BorderPropertyManagerPane {

	@Override
	public void create(Composite parent, String layoutName) {
		_layoutName = layoutName;
		_composite = createPropertiesPane(parent);
		// Ajax projects get no gap fields.
		if (!isAjaxProject()) {
			createGapAttributes(_composite);
		}
		createBorderSelection(_composite);
	}
	
	@Override
	public void applyProperties() {
		performRefactor();
	}	
}
