// Stand-in for the client runtime's XML events (com.obnonor.xml.events, not served by any
//  registry): only the members this project calls, written from its callers.
package com.obnonor.xml.events;

/**
 * Thrown by an AttributeChangeListener to reject a change before it is made.
 */
public class ChangeRejectedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ChangeRejectedException(String message)
	{
		super(message);
	}
}
