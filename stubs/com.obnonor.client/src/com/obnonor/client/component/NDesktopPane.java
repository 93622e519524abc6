// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

/**
 * A desktop: a content pane, with a layer of windows and a modal dialog layer above it.
 * Windows stay where they are placed, at their preferred size: their width and height, else
 * their content's, as the window is packed.
 */
public class NDesktopPane extends NPanel
{
	private final NPanel _modalDialogPanel = new NPanel(null);
	private final NPanel _windowLayer = new NPanel(new FillLayout()
	{
		public void layoutContainer(Container parent)
		{
			for (Component c : parent.getComponents())
				c.setSize(c.getPreferredSize());
		}
	});
	private final NPanel _contentPane = new NPanel(new NFreeLayout());

	public NDesktopPane()
	{
		super(new FillLayout());
		_modalDialogPanel.setOpaque(false);
		_windowLayer.setOpaque(false);
		add(_modalDialogPanel);
		add(_windowLayer);
		add(_contentPane);
	}

	public NPanel getContentPane()
	{
		return _contentPane;
	}

	public NPanel getModalDialogPanel()
	{
		return _modalDialogPanel;
	}

	/** The panel that holds the windows. */
	public NPanel getWindowLayer()
	{
		return _windowLayer;
	}

	public Vector getWindows()
	{
		Vector<Component> windows = new Vector<Component>();
		for (Component c : _windowLayer.getComponents())
			if (c instanceof NWindow)
				windows.add(c);
		return windows;
	}
}
