/*
 * Gives card elements dropped into a container unique names, reading the existing values from the
 * container's children and writing a new name to each dropped item.
 */
package com.obnonor.designer.draganddrop;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DropCardPaneUtil {

	public static void addCardName(ElementModel container, List<ElementModel> items, boolean useName) {
		
		String attrName = "cardName";
		if (useName) attrName = "name";

		List<String> cardNames = new ArrayList<String>();
		for (Iterator iterator = container.getChildren().iterator(); iterator.hasNext(); ) {
			ElementModel card = (ElementModel) iterator.next();
			String str = card.getAttribute(attrName);
			if ( str != null && str.trim().length() > 0) 
				cardNames.add(str);
		}
		
		String itemName = "cardName";  // default card name
		int i = 0; 	

		for (ElementModel item : items) {
							
			// If children already hold cardName and cardName0, the first item gets cardName1 and
			// the next gets cardName2, since each assigned name joins the list.
			while (cardNames.contains(itemName)) {
				itemName = "cardName" + i++;
			}
			
			item.setAttribute(attrName, itemName);
			cardNames.add(itemName);
		}
	}

	public static void addCardName(ElementModel container, ElementModel item, boolean useName) {
		List<ElementModel> items = new ArrayList<ElementModel>(1);
		items.add(item);
		addCardName(container, items, useName);
	}
}
