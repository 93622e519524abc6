// Stand-in for the client runtime's XAL tag bridges (com.obnonor.client.tags.xal, not served by
//  any registry): only the members that the classes of the bridge wizards call or override.
package com.obnonor.client.tags.xal;

/**
 * The base class of the layout bridges that the layout bridge wizard generates for XAL
 * projects; the wizard stubs the createLayoutManager it inherits.
 */
public abstract class LayoutBridge extends com.obnonor.client.tags.LayoutBridge
{
}
