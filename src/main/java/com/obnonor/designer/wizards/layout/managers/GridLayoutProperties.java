/*
 * Edits a grid layout element's gaps, column count and even-spacing flag, using the inherited gap
 * fields, a columns text field and a check box. displayProperties loads all four values from the
 * element and applyProperties writes all four back. componentAttributeChanged refreshes only the
 * two gap fields, so the columns field and check box stay as they are until displayProperties runs
 * again.
 */
package com.obnonor.designer.wizards.layout.managers;

import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.designer.wizards.layout.PropertyManagersPane;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class GridLayoutProperties extends PropertyManagersPane {
	
	private Text _columns = null;
	private Button _spaceEvenly = null;
	
	@Override
	public void create(Composite parent, String layoutName) {
		_layoutName = layoutName;
		_composite = createPropertiesPane(parent);
		createGapAttributes(_composite);
		createLabel(_composite, LayoutWizardMessages.columns_lbl);
		_columns = createText(_composite, LayoutWizardMessages.columns);
		_spaceEvenly = createButton(_composite, LayoutWizardMessages.space_columns_evenly_lbl, SWT.CHECK);
	}

	@Override
	public void displayProperties(ElementModel elementModel) {
		_elementModel = elementModel;
		// A null model leaves every widget unchanged.
		if (_elementModel != null) {
			_horizontalGap.setText(getSafeAttribute(elementModel, LayoutWizardMessages.gap_horizontal));
			_verticalGap.setText(getSafeAttribute(elementModel, LayoutWizardMessages.gap_vertical));
			_columns.setText(getSafeAttribute(elementModel, LayoutWizardMessages.columns));
			// The flag is read as a boolean, which matches the true or false text that
			// applyProperties stores.
			_spaceEvenly.setSelection(getSafeAttributeBoolean(elementModel, LayoutWizardMessages.evenly_space));
		}
	}

	@Override
	public void applyProperties(ElementModel elementModel) {
		elementModel.setAttributeFire( LayoutWizardMessages.gap_horizontal, _horizontalGap.getText());
		elementModel.setAttributeFire( LayoutWizardMessages.gap_vertical, _verticalGap.getText());
		elementModel.setAttributeFire(LayoutWizardMessages.columns, _columns.getText());
		// Adding an empty string turns the selection into text, so a checked box stores "true" and
		// an unchecked one stores "false".
		elementModel.setAttributeFire( LayoutWizardMessages.evenly_space, _spaceEvenly.getSelection() + "");
	}
	
	@Override
	public void componentAttributeChanged(ElementModel elementModel,
			String attributeName, String value) {
		if ( LayoutWizardMessages.gap_horizontal.equals(attributeName)) {
			_horizontalGap.setText(getSafeAttribute(elementModel,  LayoutWizardMessages.gap_horizontal));
		} else if ( LayoutWizardMessages.gap_vertical.equals(attributeName)) {
			_verticalGap.setText(getSafeAttribute(elementModel,  LayoutWizardMessages.gap_vertical));
		}
	}		
}
