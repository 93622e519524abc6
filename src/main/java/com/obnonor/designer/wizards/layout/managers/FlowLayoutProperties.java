/*
 * Edits a flow layout element's horizontal and vertical gaps, orientation and alignment. The gap
 * text fields are inherited and set up by createGapAttributes. The two combos belong to this class
 * and get their choices from the flow layout part of the schema in setSchemaParser.
 * displayProperties and applyProperties move the same four attributes between the element and the
 * widgets in opposite directions, and componentAttributeChanged refreshes one widget for each
 * changed attribute.
 */
package com.obnonor.designer.wizards.layout.managers;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.designer.wizards.layout.PropertyManagersPane;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class FlowLayoutProperties extends PropertyManagersPane {

	private Combo _alignment = null;
	private Combo _orientation = null;
	
	@Override
	public void create(Composite parent, String layoutName) {
		_layoutName = layoutName;
		_composite = createPropertiesPane(parent);
		createLabel(_composite, LayoutWizardMessages.alignment_lbl);
		_alignment = createComboBox(_composite);
		createLabel(_composite,  LayoutWizardMessages.orientation_lbl);
		_orientation = createComboBox(_composite);
		// Sets up the inherited gap fields that displayProperties, applyProperties and
		// componentAttributeChanged read.
		createGapAttributes(_composite);
	}

	@Override
	public void displayProperties(ElementModel elementModel) {
		_elementModel = elementModel;
		// A null model is stored but nothing is shown, so the widgets keep their old values.
		if (_elementModel != null) {
			_horizontalGap.setText(getSafeAttribute(elementModel, LayoutWizardMessages.gap_horizontal));
			_verticalGap.setText(getSafeAttribute(elementModel, LayoutWizardMessages.gap_vertical));
			_orientation.setText(getSafeAttribute(elementModel, LayoutWizardMessages.orientation));
			_alignment.setText(getSafeAttribute(elementModel, LayoutWizardMessages.align));
		}
	}

	@Override
	public void applyProperties(ElementModel elementModel) {
		// All four values are written as raw widget text, so an empty gap field writes an empty
		// string.
		elementModel.setAttributeFire(LayoutWizardMessages.gap_horizontal, _horizontalGap.getText());
		elementModel.setAttributeFire(LayoutWizardMessages.gap_vertical, _verticalGap.getText());
		elementModel.setAttributeFire(LayoutWizardMessages.orientation, _orientation.getText());
		elementModel.setAttributeFire(LayoutWizardMessages.align, _alignment.getText());
	}
	
	@Override
	public void componentAttributeChanged(ElementModel elementModel, String attributeName, String value) {
		// equals is called on the constant names, so a null attributeName simply matches nothing.
		if (LayoutWizardMessages.gap_horizontal.equals(attributeName)) {
			_horizontalGap.setText(getSafeAttribute(elementModel, LayoutWizardMessages.gap_horizontal));
		} else if (LayoutWizardMessages.gap_vertical.equals(attributeName)) {
			_verticalGap.setText(getSafeAttribute(elementModel, LayoutWizardMessages.gap_vertical));
		} else if (LayoutWizardMessages.orientation.equals(attributeName)) {
			_orientation.setText(getSafeAttribute(elementModel, LayoutWizardMessages.orientation));
		} else if (LayoutWizardMessages.align.equals(attributeName)) {
			_alignment.setText(getSafeAttribute(elementModel, LayoutWizardMessages.align));
		}
	}		
	
	@Override
	public void setSchemaParser(SchemaParser schemaParser) {
		// Only the two combos take schema choices; the gap fields are free text.
		super.setSchemaParser(schemaParser);
		populateCombo(_alignment, LayoutWizardMessages.flow_layout, LayoutWizardMessages.align);
		populateCombo(_orientation, LayoutWizardMessages.flow_layout, LayoutWizardMessages.orientation);
	}
}
