package com.obnonor.designer.wizards.layout.panes;

import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.designer.wizards.layout.PropertyManagersPane;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Create properties pane for the GridPane designer pane.
 * It enables the user to
 * - Number Of Columns
 * - Vertical gap
 * - Horizontal gap
 * - Space columns evenly
 * 
 */

public class GridPaneProperties extends PropertyManagersPane{

	/**
	 * Text field for the number of columns
	 */
	private Text _columns = null;

	/**
	 * Offers an empty entry plus "true" and "false"; the items are filled in setSchemaParser, not
	 * in create.
	 */
	private Combo _spaceEvenly = null;

	public GridPaneProperties()
	{
		super();
	}

	/**
	 * Creates the GridPane item in the properties pane.
	 */
	public void create(Composite parent, String layoutName)
	{
		_layoutName = layoutName;

		///////////////setup the composite to show properties if some
		_composite = createPropertiesPane(parent);
		
		//////////////////setup the gap attributes
		createGapAttributes(_composite);

		//////////////////create columns text
		createLabel(_composite, LayoutWizardMessages.columns_lbl);
		_columns = createText(_composite, LayoutWizardMessages.columns);
		
		//////////////////create Space combo
		createLabel(_composite, LayoutWizardMessages.space_columns_evenly_lbl + ":");
		_spaceEvenly = createComboBox(_composite);

		// Only the columns field goes into the attribute map; the gap fields and the combo are not
		// added here.
		attrFieldHashmap.put(LayoutWizardMessages.columns, _columns);
		_columns.setData(LayoutWizardMessages.attr_name_hashMap, attrFieldHashmap);

	}

	public void displayProperties(ElementModel element)
	{
		_elementModel = element;

		if(_elementModel != null)
		{
			////////////////setup the gap attributes
			_horizontalGap.setText( getSafeAttribute(_elementModel,LayoutWizardMessages.horizontal_gap));
			// The gap fields come from createGapAttributes in create, so create must run before
			// this.
			_verticalGap.setText(getSafeAttribute(_elementModel,LayoutWizardMessages.vertical_gap));
			
			////////////////setup the columns
			_columns.setText(getSafeAttribute(_elementModel, LayoutWizardMessages.columns));
			
			/////////////////Set the combo selection
			_spaceEvenly.setText(getSafeAttribute(_elementModel,LayoutWizardMessages.evenly_space));

		}
	}

	public void applyProperties(ElementModel element)
	{
		/////////////////apply allthe attributes to an element
		element.setAttributeFire(LayoutWizardMessages.horizontal_gap, _horizontalGap.getText());
		element.setAttributeFire(LayoutWizardMessages.vertical_gap, _verticalGap.getText());
		element.setAttributeFire(LayoutWizardMessages.columns,_columns.getText());
		// Choosing the empty item writes an empty string for the attribute rather than removing
		// it.
		element.setAttributeFire(LayoutWizardMessages.evenly_space,_spaceEvenly.getText());
		
	}
	

	public void componentAttributeChanged(ElementModel element, String attributeName, String attributeValue)
	{
		// A change to the columns attribute is not mirrored back into its field.
		if(LayoutWizardMessages.horizontal_gap.equals(attributeName))
			_horizontalGap.setText(getSafeAttribute(element, LayoutWizardMessages.horizontal_gap));
		else if(LayoutWizardMessages.vertical_gap.equals(attributeName))
			_verticalGap.setText(getSafeAttribute(element, LayoutWizardMessages.vertical_gap));
		else if(LayoutWizardMessages.evenly_space.equals(attributeName))
			_spaceEvenly.setText(getSafeAttribute(element, LayoutWizardMessages.evenly_space));
	}
	/**
	 * Sets the schema parser and fills the space evenly combo.
	 *
	 * @param schemaParser schema parser
	 */
	public void setSchemaParser(SchemaParser schemaParser)
	{
		// The parent is called first so its setup is done before the combo is filled.
		super.setSchemaParser(schemaParser);

		String[] evenSpaceItems = new String[3];
		// The empty first item lets the user leave the attribute unset.
		evenSpaceItems[0] = "";
		evenSpaceItems[1] = "true";
		evenSpaceItems[2] = "false";
		// removeAll stops items from piling up when the parser is set more than once; _spaceEvenly
		// must already exist, so create must run first.
		_spaceEvenly.removeAll();
		_spaceEvenly.setItems(evenSpaceItems);
		
	}
}
