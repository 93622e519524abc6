// Stand-in for the client runtime's components (com.obnonor.client.component, not served by any
//  registry): a plain Swing renderer for the visual editor, only the members this project calls.
package com.obnonor.client.component;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * A window: a title bar above its content pane.
 */
public class NWindow extends NPanel
{
	private final NRichLabel _titleBar = new NRichLabel();
	private final NPanel _contentPane = new NPanel(new NFreeLayout());

	public NWindow()
	{
		super(new NWindowLayout());
		setBorder(BorderFactory.createLineBorder(Color.darkGray));
		_titleBar.setOpaque(true);
		_titleBar.setBackground(new Color(0x4a6ea9));
		_titleBar.setForeground(Color.white);
		_titleBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(_titleBar, BorderLayout.NORTH);
		add(_contentPane, BorderLayout.CENTER);
	}

	public NPanel getContentPane()
	{
		return _contentPane;
	}

	public void setTitle(String title)
	{
		_titleBar.setText(title == null ? " " : title);
	}
}
