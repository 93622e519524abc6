/*
 * Edits the single show attribute of a card layout element, which names the card to display. One
 * text field is filled from the element, written back on apply and refreshed when that attribute
 * changes.
 */
package com.obnonor.designer.wizards.layout.managers;

import com.obnonor.designer.wizards.layout.LayoutWizardMessages;
import com.obnonor.designer.wizards.layout.PropertyManagersPane;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class CardLayoutProperties extends PropertyManagersPane {

	private Text _cardName = null;

	@Override
	public void create(Composite parent, String layoutName) {
		_layoutName = layoutName;
		_composite = createPropertiesPane(parent);
		createLabel(_composite, LayoutWizardMessages.card_to_display_lbl); //NOI18N
		_cardName = createText(_composite, LayoutWizardMessages.show);
	}
	
	@Override
	public void displayProperties(ElementModel elementModel) {
		_elementModel = elementModel;
		// With a null model the text field keeps whatever it last showed.
		if (_elementModel != null) {
			_cardName.setText(getSafeAttribute(elementModel, LayoutWizardMessages.show));
		}
	}
	
	@Override
	public void applyProperties(ElementModel elementModel) {
		elementModel.setAttributeFire(LayoutWizardMessages.show, _cardName.getText());
	}	
	
	@Override
	public void componentAttributeChanged(ElementModel elementModel,
			String attributeName, String value) {
		// Other attribute changes are ignored because this pane shows nothing else.
		if (LayoutWizardMessages.show.equals(attributeName)) {
			_cardName.setText(getSafeAttribute(elementModel, LayoutWizardMessages.show));
		}
	}		
}
