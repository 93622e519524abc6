/*
 * Edits the align, orientation and pack attributes of a box layout element through three drop-down
 * combos. create builds the combos, setSchemaParser fills their choices from the box layout
 * entries of the schema, displayProperties copies the element's current values into them, and
 * applyProperties writes the combo texts back. componentAttributeChanged keeps the view in step
 * when one attribute changes elsewhere. The combo fields stay null until create runs, so create
 * must come before the other calls.
 */
package com.obnonor.designer.wizards.layout.managers;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.designer.wizards.layout.PropertyManagersPane;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class BoxLayoutProperties extends PropertyManagersPane {
	
	private Combo _alignment = null;
	private Combo _orientation = null;
	private Combo _pack = null;
	
	@Override
	public void create(Composite parent, String layoutName) {
		_layoutName = layoutName;
		_composite = createPropertiesPane(parent);
		createLabel(_composite, LayoutWizardMessages.alignment_lbl); //NOI18N
		_alignment = createComboBox(_composite);
		createLabel(_composite, LayoutWizardMessages.orientation_lbl); //NOI18N
		_orientation= createComboBox(_composite);
		createLabel(_composite,  LayoutWizardMessages.pack_lbl); //NOI18N
		_pack = createComboBox(_composite);
	}

	@Override
	public void displayProperties(ElementModel elementModel) {
		_elementModel = elementModel;
		// A null model only clears the stored reference and leaves the combos showing their
		// previous text.
		if (_elementModel != null) {
			_alignment.setText(getSafeAttribute(elementModel,  LayoutWizardMessages.align));
			_orientation.setText(getSafeAttribute(elementModel,  LayoutWizardMessages.orientation));
			_pack.setText(getSafeAttribute(elementModel,  LayoutWizardMessages.pack));
		}
	}
	
	@Override
	public void applyProperties(ElementModel elementModel) {
		// Each attribute is written back through setAttributeFire, whether or not its combo text
		// changed.
		elementModel.setAttributeFire( LayoutWizardMessages.align, _alignment.getText());
		elementModel.setAttributeFire( LayoutWizardMessages.orientation, _orientation.getText());
		elementModel.setAttributeFire( LayoutWizardMessages.pack, _pack.getText());
	}
	
	@Override
	public void componentAttributeChanged(ElementModel elementModel, String attributeName, String value) {
		// Only the combo that matches the changed attribute is refreshed; the passed value is
		// ignored and the model is read again.
		if ( LayoutWizardMessages.align.equals(attributeName)) {
			_alignment.setText(getSafeAttribute(elementModel,  LayoutWizardMessages.align));
		} else if ( LayoutWizardMessages.orientation.equals(attributeName)) {
			_orientation.setText(getSafeAttribute(elementModel,  LayoutWizardMessages.orientation));
		} else if ( LayoutWizardMessages.pack.equals(attributeName)) {
			_pack.setText(getSafeAttribute(elementModel,  LayoutWizardMessages.pack));
		}
	}		
	
	@Override
	public void setSchemaParser(SchemaParser schemaParser) {
		super.setSchemaParser(schemaParser);
		populateCombo(_alignment,  LayoutWizardMessages.box_layout,  LayoutWizardMessages.align);
		populateCombo(_orientation,  LayoutWizardMessages.box_layout,  LayoutWizardMessages.orientation);
		populateCombo(_pack,  LayoutWizardMessages.box_layout,  LayoutWizardMessages.pack);
	}
}
