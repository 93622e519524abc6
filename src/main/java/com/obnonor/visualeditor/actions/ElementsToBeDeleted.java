/*
 * Pairs one parent element with a growing list of child elements; the list starts empty, and
 * getChildren returns the same Vector that addChild fills.
 */
package com.obnonor.visualeditor.actions;

import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

class ElementsToBeDeleted {
	ElementModel parent;
	Vector<ElementModel> elements;
	
	protected ElementsToBeDeleted( ElementModel element ) {
		this.parent = element;
		elements = new Vector<ElementModel>();
	}
	    
	protected ElementModel getParent() {
		return parent;
	}
	
	protected void addChild( ElementModel child ) {	
		elements.add( child );
	}
	
	protected Vector<ElementModel> getChildren() {
		return elements;
	}
	
}
