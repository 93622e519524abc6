/*
 * Edits the alignment and the horizontal and vertical gap of an element shown in a horizontal flow
 * pane. create adds the alignment combo and then the gap fields, setSchemaParser fills the
 * alignment combo from the schema for the horizontal flow pane, displayProperties loads all three
 * values, and applyProperties writes them back with setAttributeFire. The gap widgets are
 * inherited fields that this class reads but never assigns. componentAttributeChanged reloads only
 * the widget whose attribute name matches.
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
 * Create properties pane for horizontal flow designer pane.
 * It enables the user to
 * - Alignment
 * - Vertical gap
 * - Horizontal gap
 * 
 */


public class HorizontalFlowPaneProperties extends PropertyManagersPane{

	public HorizontalFlowPaneProperties()
	{
		super();
	}

	/**
	 * Declared after the constructor but, like any instance field, it is null until create assigns
	 * it, so setSchemaParser and the display methods need create to have run.
	 */
	private Combo _alignment = null;

	public void create(Composite parent, String layoutName)
	{
		_layoutName = layoutName;
		
		_composite = createPropertiesPane(parent);

		createLabel(_composite, LayoutWizardMessages.alignment_lbl );
		_alignment = createComboBox(_composite);
		
		createGapAttributes(_composite);
	}

	public void displayProperties(ElementModel element)
	{
		_elementModel = element;

		// With a null element none of the three widgets is changed.
		if(_elementModel != null)
		{
			////////////////setup the gap attributes
			_horizontalGap.setText( getSafeAttribute(_elementModel,LayoutWizardMessages.horizontal_gap));
			_verticalGap.setText(getSafeAttribute(_elementModel,LayoutWizardMessages.vertical_gap));
			
			///////////////////////Alignment combo selection
			_alignment.setText( getSafeAttribute( _elementModel,  LayoutWizardMessages.alignment   ));

		}
	}

	public void applyProperties(ElementModel element)
	{
		// Within this method the gap text is passed on exactly as typed, so an empty or
		// non-numeric value reaches the element unchanged.
		element.setAttributeFire(LayoutWizardMessages.horizontal_gap, _horizontalGap.getText());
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
	

	public void setSchemaParser(SchemaParser schemaParser)
	{
		super.setSchemaParser(schemaParser);
		
		//Create Alignment
		populateCombo(_alignment, LayoutWizardMessages.horizontal_flow_pane, LayoutWizardMessages.alignment);
		
	}
}
