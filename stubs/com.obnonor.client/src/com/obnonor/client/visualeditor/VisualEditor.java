// Stand-in for the client runtime (com.obnonor.client, not served by any registry): only the
//  members this project calls, written from its callers.
package com.obnonor.client.visualeditor;

import com.obnonor.xml.Element;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * Edits the UI of a client visually. The client hands it the mouse input over the UI and lets
 * it paint the components' backgrounds and an overlay.
 */
public interface VisualEditor
{
	public void processMouseEvent(MouseEvent e);

	public void processKeyEvent(KeyEvent e);

	public void paintOverlay(Graphics g);

	public boolean componentPaintsBackground(Component c);

	public void paintBackground(Graphics g, Component c);

	public void clearSelection();

	public void selectComponent(Element element);

	public void selectComponents(Vector elements);

	public void refreshSelection();

	/** The element the editor measures alignments against, the first selected one. */
	public Element getReferenceComponent();

	public void refreshStyles(Element rootElement);

	public boolean processCreatedComponents(Vector elements);

	/** Whether the panels of the client are edited visually. */
	public boolean allowsVisualEditingDefault();
}
