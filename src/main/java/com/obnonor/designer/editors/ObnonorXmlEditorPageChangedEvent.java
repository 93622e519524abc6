/*
 * Carries the editor and the index of the newly selected page to page-change listeners; the index
 * defaults to -1, but the constructor always sets both fields.
 */
package com.obnonor.designer.editors;

/**
 * Broadcasted when a obnonor view page is changed.
 * @see IObnonorXmlEditorPageChangeListener
 */
public class ObnonorXmlEditorPageChangedEvent 
{
	private int selectedPageIndex = -1;
	private ObnonorXmlEditor obnonorXmlEditor = null;
	
	public ObnonorXmlEditorPageChangedEvent(ObnonorXmlEditor nwXmlEditor, int selectedIndex)
	{
		obnonorXmlEditor = nwXmlEditor;
		selectedPageIndex = selectedIndex;
	}
	
	public int getSelectedPageIndex()
	{
		return selectedPageIndex;
	}
	
	public ObnonorXmlEditor getObnonorXmlEditor()
	{
		return obnonorXmlEditor;
	}
}
