package com.obnonor.common.events;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Mouse listener for the hyperlinks of the editors: a left click calls execute().
 */
public abstract class HyperlinkMouseListener extends MouseAdapter
{
	public void mouseUp(MouseEvent e)
	{
		// Button 1 is the left button; other buttons do nothing.
		if (e.button == 1)
			execute();
	}

	/**
	 * What the link does.
	 */
	public abstract void execute();
}
