/*
 * Edits the alignment and the horizontal and vertical gap of an element shown in a vertical flow
 * pane. create adds the alignment combo and then the gap fields, setSchemaParser fills the
 * alignment combo from the schema, displayProperties loads all three values from the element, and
 * applyProperties writes them back with setAttributeFire. The gap widgets are inherited fields
 * this class reads but never assigns. componentAttributeChanged keeps one widget in step when an
 * attribute changes elsewhere.
 */
package com.obnonor.designer.wizards.layout.panes;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.designer.wizards.layout.PropertyManagersPane;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * Create properties pane for vertical flow designer pane.
 * It enables the user to
 * - Alignment
 * - Vertical gap
 * - Horizontal gap
 * 
 */


public class VerticalFlowPaneProperties extends PropertyManagersPane{

	private Combo _alignment = null;

	public VerticalFlowPaneProperties()
	{
		super();
	}

	public void create(Composite parent, String layoutName)
	{
		_layoutName = layoutName;
		_composite = createPropertiesPane(parent);

		createLabel(_composite, LayoutWizardMessages.alignment_lbl );
		// Widgets are created under _composite in call order, so the alignment label and combo are
		// created before the gap fields.
		_alignment = createComboBox(_composite);

		createGapAttributes(_composite);

	}

	/**
	 * A null element only resets _elementModel; the widgets keep their previous text.
	 */
	public void displayProperties(ElementModel element)
	{
		_elementModel = element;

		////////////////setup the Gap attributes
		if(_elementModel != null)
		{
			///////////////////set the properties
			_horizontalGap.setText( getSafeAttribute(_elementModel,LayoutWizardMessages.horizontal_gap));
			_verticalGap.setText(getSafeAttribute(_elementModel,LayoutWizardMessages.vertical_gap));
			
			//////////Alignment Combo Selection
			_alignment.setText( getSafeAttribute( _elementModel,  LayoutWizardMessages.alignment   ));
		}

	}


	public void applyProperties(ElementModel element)
	{
		/////////////apply all the changes to elementmodel
		element.setAttributeFire(LayoutWizardMessages.horizontal_gap, _horizontalGap.getText());
		// The element is dereferenced without a check, so callers must pass a non-null element.
		element.setAttributeFire(LayoutWizardMessages.vertical_gap, _verticalGap.getText());
		
		element.setAttributeFire(LayoutWizardMessages.alignment, _alignment.getText());
	}

	public void componentAttributeChanged(ElementModel element, String attributeName, String attributeValue)
	{
		if(LayoutWizardMessages.horizontal_gap.equals(attributeName))
			_horizontalGap.setText(getSafeAttribute(element, LayoutWizardMessages.horizontal_gap));
		else if(LayoutWizardMessages.vertical_gap.equals(attributeName))
			_verticalGap.setText(getSafeAttribute(element, LayoutWizardMessages.vertical_gap));
		else if(LayoutWizardMessages.alignment.equals(attributeName))
			_alignment.setText(getSafeAttribute(element, LayoutWizardMessages.alignment));
	}
	
	
	
	/**
	 * The pane name is given as a literal string here, while the other panes pass a
	 * LayoutWizardMessages constant; create must have run so that _alignment exists.
	 */
	public void setSchemaParser(SchemaParser schemaParser)
	{
		super.setSchemaParser(schemaParser);
		
		//create Alignment
		populateCombo(_alignment, "verticalFlowPane", LayoutWizardMessages.alignment);
	}
}
