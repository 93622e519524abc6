// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.BorderLayout;

/**
 * The layout of a window: title bar and content pane.
 */
public class NWindowLayout extends BorderLayout
{
}
