// Stand-in for the client runtime's tag bridges (com.obnonor.client.tags, not served by any
//  registry): only the members that the classes of the bridge wizards call or override.
package com.obnonor.client.tags;

/**
 * The base class of the composite bridges that the composite bridge wizard generates for NXML
 * projects: the component is made from a UI definition file.
 */
public abstract class CompositeComponentBridge extends AbstractTagImpl
{
	/** The UI definition file of the component, which the generated bridge names; null: none. */
	public String getDefinitionFile()
	{
		return null;
	}
}
