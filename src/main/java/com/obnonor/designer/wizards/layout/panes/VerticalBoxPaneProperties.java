/*
 * Edits the alignment and pack attributes of an element shown in a vertical box pane, through two
 * combo boxes. create builds the pane and both combos, setSchemaParser fills them from the schema
 * for the vertical box pane, displayProperties copies the element's attributes into them, and
 * applyProperties writes the combo text back with setAttributeFire. componentAttributeChanged
 * reloads just the combo whose attribute name matches. create must run before the other methods.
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
 * Create properties pane for vertical box designer pane.
 * It enables the user to
 * - Alignment
 * - Pack
 * 
 */



public class VerticalBoxPaneProperties extends PropertyManagersPane{

	private Combo _alignment = null;
	private Combo _pack = null;

	public VerticalBoxPaneProperties()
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


		//create pack
		createLabel(_composite, LayoutWizardMessages.pack_lbl);
		_pack = createComboBox(_composite);

	}
	
	public void displayProperties(ElementModel element)
	{
		_elementModel = element;

		// A null element leaves both combos unchanged.
		if(_elementModel != null)
		{
			_alignment.setText(getSafeAttribute(_elementModel,LayoutWizardMessages.alignment));
			_pack.setText(getSafeAttribute(_elementModel,LayoutWizardMessages.pack));
		}
	}

	public void applyProperties(ElementModel element)
	{
		// Each value goes through its own setAttributeFire call, alignment first, and the element
		// must be non-null.
		element.setAttributeFire(LayoutWizardMessages.alignment, _alignment.getText());
		element.setAttributeFire(LayoutWizardMessages.pack, _pack.getText());
	}

	public void componentAttributeChanged(ElementModel element, String attributeName, String attributeValue)
	{
		if(LayoutWizardMessages.alignment.equals(attributeName))
			_alignment.setText(getSafeAttribute(element, LayoutWizardMessages.alignment));
		else if(LayoutWizardMessages.pack.equals(attributeName))
			_pack.setText(getSafeAttribute(element, LayoutWizardMessages.pack));
	}
	
	
	
	/**
	 * The combos must already exist, so this depends on create having run.
	 */
	public void setSchemaParser(SchemaParser schemaParser)
	{
		super.setSchemaParser(schemaParser);
		
		//Create Alignment
		populateCombo(_alignment,LayoutWizardMessages.vertical_box_pane, LayoutWizardMessages.alignment);
		
		
		//create Pack
		populateCombo(_pack, LayoutWizardMessages.vertical_box_pane, LayoutWizardMessages.pack);
	}
}
