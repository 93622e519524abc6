/*
 * Handles native drag events: entering returns a boolean, and a drop is handled by onDragDrop.
 */
package com.obnonor.visualeditor.adapters;

import com.obnonor.client.ClientEvent;

public interface NativeDropHandler
{
	public void onDragDrop(ClientEvent clientEvent);
	public boolean onDragEnter(ClientEvent clientEvent);
}
