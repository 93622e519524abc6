// Stand-in for the client runtime's tag bridges (com.obnonor.client.tags, not served by any
//  registry): only the members that the classes of the bridge wizards call or override.
package com.obnonor.client.tags;

/**
 * The base class of the Swing bridges that the Swing bridge wizard generates for NXML projects.
 */
public abstract class SwingBridge extends AbstractTagImpl
{
}
