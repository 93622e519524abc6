// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.CardLayout;
import java.awt.Component;

/**
 * The card layout; a child added without a card name is named after itself.
 */
public class NCardLayout extends CardLayout
{
	public void addLayoutComponent(Component comp, Object constraints)
	{
		super.addLayoutComponent(comp, constraints == null ? String.valueOf(System.identityHashCode(comp)) : constraints);
	}
}
