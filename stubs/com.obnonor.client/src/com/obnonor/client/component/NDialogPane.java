// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLayeredPane;

/**
 * A root pane: a layered pane holding the content pane and, above it, the glass pane.
 */
public class NDialogPane extends NPanel
{
	private final JLayeredPane _layeredPane = new JLayeredPane();
	private final NPanel _contentPane = new NPanel(new NFreeLayout());
	private Component _glassPane;

	public NDialogPane()
	{
		super(new BorderLayout());
		_layeredPane.setLayout(new FillLayout());
		_layeredPane.add(_contentPane, JLayeredPane.DEFAULT_LAYER);
		add(_layeredPane, BorderLayout.CENTER);
	}

	public NPanel getContentPane()
	{
		return _contentPane;
	}

	public JLayeredPane getLayeredPane()
	{
		return _layeredPane;
	}

	/** Puts the given pane above the content, in place of the former one; null removes it. */
	public void setGlassPane(Component glassPane)
	{
		if (_glassPane != null)
			_layeredPane.remove(_glassPane);
		_glassPane = glassPane;
		if (glassPane != null)
			_layeredPane.add(glassPane, JLayeredPane.DRAG_LAYER);
		_layeredPane.revalidate();
		_layeredPane.repaint();
	}
}
