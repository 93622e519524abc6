package com.obnonor.designer.wizards.layout.panes;

import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.designer.wizards.layout.PropertyManagersPane;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Create properties pane for a card pane.
 * It enables the user to
 * - Show CardName
 * 
 */

public class CardPaneProperties extends PropertyManagersPane{

	/**
	 * Text field for the card to display
	 */
	private Text _cardName = null;

	public CardPaneProperties()
	{
		super();
	}

	/**
	 * Creates the Element item in the properties pane.
	 */
	public void create(Composite parent, String layoutName)
	{
	
		_layoutName = layoutName;
		////////////default layout to order ui for how to add item
		_composite = createPropertiesPane(parent);

		//////////Create label and text
		createLabel(_composite, LayoutWizardMessages.card_to_display_lbl);
		// The attribute key is passed along with the label text, so this field is tied to the
		// "show" attribute.
		_cardName = createText(_composite, LayoutWizardMessages.show);

		////////////// add text fields to attr hashmap
		attrFieldHashmap.put(LayoutWizardMessages.show, _cardName);
		// The field carries the shared attribute map, so code holding only the widget can find
		// every field of this pane by attribute name.
		_cardName.setData(LayoutWizardMessages.attr_name_hashMap, attrFieldHashmap);

		
	}

	public void displayProperties(ElementModel element)
	{
		// The element is kept even when null; a null element leaves the text field as it was.
		_elementModel = element;

		//////////////////setup text fields
		if (_elementModel != null)
		{
			_cardName.setText(getSafeAttribute(_elementModel, LayoutWizardMessages.show));
		}
	}

	///////////////////////////////Fill the elementModel with all the properties in the GUI
	public void applyProperties(ElementModel element)
	{
		// The text is written as is, so an empty field writes an empty attribute.
		element.setAttributeFire(LayoutWizardMessages.show, _cardName.getText());
	}

	public void componentAttributeChanged(ElementModel element, String attributeName, String attributeValue)
	{
		// Only a change to the "show" attribute refreshes the field; all other attribute changes
		// are ignored.
		if(LayoutWizardMessages.show.equals(attributeName))
			_cardName.setText(getSafeAttribute(element, LayoutWizardMessages.show));
	}
}
