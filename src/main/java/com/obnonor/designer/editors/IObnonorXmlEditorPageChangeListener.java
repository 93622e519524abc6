package com.obnonor.designer.editors;

/**
 * Broadcasts when a new nexawebview is selected in the obnonor view tabs
 */
public interface IObnonorXmlEditorPageChangeListener 
{
	/**
	 * Called with the editor and the index of the newly selected page.
	 */
	public void pageChanged(ObnonorXmlEditorPageChangedEvent event);
}
