// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component.scrollpane;

import javax.swing.ScrollPaneLayout;

/**
 * The layout of a scroll pane.
 */
public class NScrollPaneLayout extends ScrollPaneLayout
{
}
