// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component.scrollpane;

import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.visualeditor.VisualEditor;

import java.awt.Graphics;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A scroll pane; its view is its content.
 */
public class NScrollPane extends JScrollPane
{
	public NScrollPane()
	{
		setLayout(new NScrollPaneLayout());
	}

	protected JViewport createViewport()
	{
		return new NViewport();
	}

	protected void paintComponent(Graphics g)
	{
		VisualEditor editor = ClientPanel.getVisualEditor(this);
		if (editor == null || !editor.componentPaintsBackground(this))
			super.paintComponent(g);
		if (editor != null)
			editor.paintBackground(g, this);
	}
}
