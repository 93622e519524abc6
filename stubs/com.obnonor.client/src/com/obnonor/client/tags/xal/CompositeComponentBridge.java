// Stand-in for the client runtime's XAL tag bridges (com.obnonor.client.tags.xal, not served by
//  any registry): only the members that the classes of the bridge wizards call or override.
package com.obnonor.client.tags.xal;

/**
 * The base class of the composite bridges that the composite bridge wizard generates for XAL
 * projects.
 */
public abstract class CompositeComponentBridge extends com.obnonor.client.tags.CompositeComponentBridge
{
}
