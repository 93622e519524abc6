// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client;

import com.obnonor.client.applet.ClientPanel;
import com.obnonor.client.tags.AbstractTagImpl;
import com.obnonor.client.visualeditor.VisualEditor;
import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The display of a client panel: the visual editor set on it, the glass panes over the UI and
 * the layout of the UI after changes.
 */
public class DisplayService
{
	private final ClientPanel _clientPanel;
	private final Stack<Component> _glassPanes = new Stack<Component>();
	private VisualEditor _visualEditor;
	private int _freezeCount = 0;

	public DisplayService(ClientPanel clientPanel)
	{
		_clientPanel = clientPanel;
	}

	public VisualEditor getVisualEditor()
	{
		return _visualEditor;
	}

	public void setVisualEditor(VisualEditor visualEditor)
	{
		_visualEditor = visualEditor;
	}

	/** While frozen, changes of the UI document are not laid out; unfreezing lays them out. */
	public synchronized void freezeUiUpdates(boolean freeze)
	{
		_freezeCount = Math.max(0, _freezeCount + (freeze ? 1 : -1));
		refresh();
	}

	/** Lays out and repaints the UI, unless frozen. */
	public synchronized void refresh()
	{
		if (_freezeCount == 0)
		{
			_clientPanel.validate();
			_clientPanel.repaint();
		}
	}

	/** The bounds of the element's component in its parent; null when it has none. */
	public Rectangle getBounds(Element element)
	{
		Component peer = peerOf(element);
		return peer == null ? null : peer.getBounds();
	}

	/** The location of the element's component in the client panel; null when it has none. */
	public Point getLocationFromTop(Element element)
	{
		Component peer = peerOf(element);
		return peer == null ? null : SwingUtilities.convertPoint(peer.getParent(), peer.getLocation(), _clientPanel);
	}

	/** Lets input reach the UI's own components, until a glass pane is pushed again. */
	public void popGlassPane()
	{
		if (!_glassPanes.isEmpty())
			_glassPanes.pop();
		_clientPanel.getRootPane().setGlassPane(_glassPanes.isEmpty() ? null : _glassPanes.peek());
	}

	/**
	 * Puts a glass pane over the UI; with null, the visual editor's, which paints its overlay and
	 * hands it the mouse.
	 */
	public void pushGlassPane(Component glassPane)
	{
		_glassPanes.push(glassPane != null ? glassPane : new EditorGlassPane());
		_clientPanel.getRootPane().setGlassPane(_glassPanes.peek());
	}

	private Component peerOf(Element element)
	{
		AbstractTagImpl bridge = _clientPanel.getClientSession().getUiContentHandler().getHandlerForElement(element);
		return bridge == null ? null : (Component) bridge.getPeer();
	}

	/** Hands mouse input over the UI to the visual editor, in client panel coordinates. */
	private class EditorGlassPane extends JComponent
	{
		EditorGlassPane()
		{
			MouseAdapter forward = new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					forward(e);
				}

				public void mouseReleased(MouseEvent e)
				{
					forward(e);
				}

				public void mouseClicked(MouseEvent e)
				{
					forward(e);
				}

				public void mouseMoved(MouseEvent e)
				{
					forward(e);
				}

				public void mouseDragged(MouseEvent e)
				{
					forward(e);
				}
			};
			addMouseListener(forward);
			addMouseMotionListener(forward);
		}

		private void forward(MouseEvent e)
		{
			if (_visualEditor != null)
				_visualEditor.processMouseEvent(SwingUtilities.convertMouseEvent(this, e, _clientPanel));
		}

		protected void paintComponent(Graphics g)
		{
			if (_visualEditor != null)
				_visualEditor.paintOverlay(g);
		}
	}
}
