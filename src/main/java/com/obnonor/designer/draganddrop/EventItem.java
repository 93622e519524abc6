package com.obnonor.designer.draganddrop;

import com.obnonor.visualeditor.element.ElementModel;

/**
 * Event data class.
 */
public class EventItem {

	/**
	 * Immutable holder for an event entry dragged out of the outline: event name, target and
	 * owning element.
	 */
	String _name;
	
	String _target;
	
	ElementModel _elementModel;
	
	/**
	 * Construct a new event item.
	 */
	public EventItem(String eventName, String target, ElementModel elementModel) {
		_name = eventName;
		_target = target;
		_elementModel = elementModel;
	}
	
	/**
	 * @return the event name.
	 */
	public String getName() {
		return _name;
	}

	public String getTarget() {
		return _target;
	}
	
	/**
	 * @return the corresponding element model.
	 */
	public ElementModel getElementModel() {
		return _elementModel;
	}
}
