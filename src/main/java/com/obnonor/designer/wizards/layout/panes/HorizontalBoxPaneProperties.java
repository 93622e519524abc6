/*
 * Edits the alignment and pack attributes of an element shown in a horizontal box pane, through
 * two combo boxes. create builds the pane and both combos, setSchemaParser then fills the combos
 * from the schema, displayProperties copies the element's two attributes into the combos, and
 * applyProperties writes the combo text back with setAttributeFire. componentAttributeChanged
 * keeps a single combo in step when the element changes elsewhere. setSchemaParser and the display
 * methods use the combos, so create must run first.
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
 * Create properties pane for horizontal box designer pane.
 * It enables the user to
 * - Alignment
 * - Pack
 * 
 */

public class HorizontalBoxPaneProperties extends PropertyManagersPane{

	private Combo _alignment = null;

	private Combo _pack = null;


	public HorizontalBoxPaneProperties()
	{
		super();
	}

	public void create(Composite parent, String layoutName)
	{
		_layoutName = layoutName;
		_composite = createPropertiesPane(parent);


		//Create alignment
		createLabel(_composite, LayoutWizardMessages.alignment_lbl);
		_alignment = createComboBox(_composite);

		//Create Pack
		createLabel(_composite, LayoutWizardMessages.pack_lbl);
		_pack = createComboBox(_composite);

	}
	
	public void displayProperties(ElementModel element)
	{
		_elementModel = element;

		// A null element leaves both combos showing whatever they held before, even though
		// _elementModel has been reset to null.
		if(_elementModel != null)
		{
			_alignment.setText(getSafeAttribute(_elementModel,LayoutWizardMessages.alignment));
			_pack.setText(getSafeAttribute(_elementModel,LayoutWizardMessages.pack));
			
		}
	}

	//////////////////////////////fill the elementModel with all the properties in the GUI
	public void applyProperties(ElementModel element)
	{	
		// The element is dereferenced without a check, so callers must pass a non-null element.
		element.setAttributeFire(LayoutWizardMessages.alignment, _alignment.getText());
		element.setAttributeFire(LayoutWizardMessages.pack, _pack.getText());
	}

	public void componentAttributeChanged(ElementModel element, String attributeName, String attributeValue)
	{
		// Only the combo for the named attribute is reloaded, and its value is read again from the
		// element through getSafeAttribute.
		if(LayoutWizardMessages.alignment.equals(attributeName))
			_alignment.setText(getSafeAttribute(element, LayoutWizardMessages.alignment));
		else if(LayoutWizardMessages.pack.equals(attributeName))
			_pack.setText(getSafeAttribute(element, LayoutWizardMessages.pack));
	}

	public void setSchemaParser(SchemaParser schemaParser)
	{
		super.setSchemaParser(schemaParser);
		
		//////////////////////fill the combo with text from the schema

		//Create alignment
		populateCombo(_alignment, LayoutWizardMessages.horizontal_box_pane, LayoutWizardMessages.alignment);

		//Create pack
		populateCombo(_pack, LayoutWizardMessages.horizontal_box_pane, LayoutWizardMessages.pack);
		
	}
}
