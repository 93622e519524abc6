// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.visualeditor.VisualEditor;

import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * A text component; buttons and text fields of the stand-in are labels too.
 */
public class NRichLabel extends JLabel
{
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		VisualEditor editor = ClientPanel.getVisualEditor(this);
		if (editor != null)
			editor.paintBackground(g, this);
	}
}
