/*
 * Shows an explanatory message in place of editable settings for the free layout, and makes that
 * pane the visible one in the parent's StackLayout. Its only work on apply is to copy each
 * sibling's current on-screen position into x and y attributes, so children stay where the
 * designer shows them.
 */
package com.obnonor.designer.wizards.layout.managers;

import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.designer.wizards.layout.PropertyManagersPane;
import com.obnonor.visualeditor.element.ElementModel;

import java.awt.Rectangle;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FreeLayoutProperties extends PropertyManagersPane {
	
	@Override
	public void create(Composite parent, String layoutName) {
		_layoutName = layoutName;
		_composite = createPropertiesPane(parent);
		Label label = new Label(_composite, SWT.WRAP);
		label.setText(LayoutWizardMessages.free_layout_layout_properties_msg); //NOI18N
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.verticalSpan = 3;
		// With SWT.WRAP, the width hint lets the message break into lines instead of widening the
		// pane.
		gridData.widthHint = 130;
		label.setLayoutData(gridData);
		((StackLayout) parent.getLayout()).topControl = _composite;
	}
	
	@Override
	public void displayProperties(ElementModel elementModel) {
		_elementModel = elementModel;
	}

	@Override
	public void applyProperties(ElementModel elementModel) {
		Vector vector = _parentElementModel.getChildren();
		// Iteration starts at index 0, so every child is given x and y.
		for (int i = 0; i < vector.size(); i++) {
			ElementModel child = (ElementModel) vector.elementAt(i);
			// The element passed in is skipped, and its position attributes are left untouched.
			if (elementModel != child) {
				// Bounds come from the child's designer, so the stored values are the current
				// screen positions; for example, a child drawn at 40,25 gets x "40" and y "25".
				Rectangle oldRectangle = child.getDesigner().getBounds(child.getScreenElement());		
				String tempVal = String.valueOf(oldRectangle.x);
				child.setAttribute(LayoutWizardMessages.x, tempVal);
				tempVal = String.valueOf(oldRectangle.y);
				child.setAttribute(LayoutWizardMessages.y, tempVal);
			}
		}
	}
	
	@Override
	public void componentAttributeChanged(ElementModel elementModel, String attributeName, String value) {
	}		
}
