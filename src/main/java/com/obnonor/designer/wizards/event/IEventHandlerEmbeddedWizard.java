/*
 * Gives an embedding wizard's callers access to its event model.
 */
package com.obnonor.designer.wizards.event;

public interface IEventHandlerEmbeddedWizard 
{
	public EventModel getEventModel();
}
