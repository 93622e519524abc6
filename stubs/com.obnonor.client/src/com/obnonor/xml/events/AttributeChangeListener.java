// Stand-in for the client runtime's XML events (com.obnonor.xml.events, not served by any
//  registry): only the members this project calls, written from its callers.
package com.obnonor.xml.events;

/**
 * Told of attribute changes on an element. A before-method may reject the change by throwing
 * ChangeRejectedException; the element then stays as it was.
 */
public interface AttributeChangeListener
{
	public void beforeAttributeSet(AttributeChangeEvent event) throws ChangeRejectedException;

	public void onAttributeSet(AttributeChangeEvent event);

	public void beforeAttributeRemoved(AttributeChangeEvent event) throws ChangeRejectedException;

	public void onAttributeRemoved(AttributeChangeEvent event);
}
