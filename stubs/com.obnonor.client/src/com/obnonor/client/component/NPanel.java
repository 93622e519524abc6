// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.visualeditor.VisualEditor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel of the client. While a visual editor is set, it paints the panel's background and
 * design decorations.
 */
public class NPanel extends JPanel
{
	public NPanel(LayoutManager layout)
	{
		super(layout);
	}

	/** As the visual editor of the panel's client allows by default; false without one. */
	public boolean allowsVisualEditing()
	{
		VisualEditor editor = ClientPanel.getVisualEditor(this);
		return editor != null && editor.allowsVisualEditingDefault();
	}

	public int getChildIndex(Component child)
	{
		Component[] children = getComponents();
		for (int i = 0; i < children.length; i++)
			if (children[i] == child)
				return i;
		return -1;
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
