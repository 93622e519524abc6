/*
 * Supplies the text component used to edit a given component in place.
 */
package com.obnonor.plugin.visualeditor.inplaceeditor;

import java.awt.Component;

import javax.swing.text.JTextComponent;

public interface InplaceViewObjectManager
{
	public void init();
    public JTextComponent getInplaceObject(Component component);
}
