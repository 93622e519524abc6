package com.obnonor.editors.core;

import com.obnonor.common.utils.ObnonorPreferences;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditorActionContributor;
import org.eclipse.ui.internal.EditorActionBars;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This is a simple subclass of TextEditorActionContributor, which 
 * adds an ability to delegate actions to another editor. 
 */
public class SourcePageActionContributor extends TextEditorActionContributor{
	/* Source editor ID, a key in Editor Registry. */
	private String sourceEditorID = null;
	/* Action bars of the source editor. */
	private EditorActionBars sourceActionBars = null;
	/* Action items on the source editor's tool bar. */
	private IContributionItem[] sourceActionItems = null;
	/* Source editor's action contributor. */
	private IEditorActionBarContributor sourceActionBarContributor = null;

	/**
	 * Builds and initializes the source editor's action contributor.
	 */
	public void init(IActionBars bars, IWorkbenchPage page){
		super.init(bars, page);
		
		// Only when the preference is on is a second contributor built; otherwise
		// sourceActionBarContributor stays null and setActiveEditor does nothing beyond the
		// superclass.
		if(ObnonorPreferences.getSourceEditorSourceMenus()){
			sourceEditorID = ObnonorPreferences.getXmlSourceEditorID();
			// A missing or empty preference falls back to the default text editor ID.
			if(sourceEditorID == null || sourceEditorID.length() == 0){
				sourceEditorID = "org.eclipse.ui.DefaultTextEditor";
			}
			
			EditorDescriptor desc = (EditorDescriptor)PlatformUI.getWorkbench()
				.getEditorRegistry().findEditor(sourceEditorID);
			// If the registry has no editor for the ID, no contributor is built and toolbar
			// delegation stays off.
			if(desc != null){
				sourceActionBarContributor = desc.createActionBarContributor();
				sourceActionBarContributor.init(bars, page);
			}
		}
		if(bars != null){
			if(bars instanceof EditorActionBars){
				sourceActionBars = (EditorActionBars)bars;
			}
			// Snapshot of the toolbar items taken right after init, so setActiveEditor can re-add
			// them after removeAll has cleared the toolbar.
			sourceActionItems = bars.getToolBarManager().getItems();
		}
	}

	/**
	 * Updates the action items on toolbar, using the source 
	 * editor's action contributor.
	 */	
	public void setActiveEditor(IEditorPart part){
		super.setActiveEditor(part);
		if(sourceActionBarContributor != null){
			IToolBarManager toolBarManager = 
				getActionBars().getToolBarManager();
			// A text editor gets the source contributor plus the saved toolbar items; any other
			// part detaches it and empties the toolbar.
			if(part instanceof ITextEditor){
				sourceActionBarContributor.setActiveEditor(part);
				toolBarManager.removeAll();
				// Assumes bars was non-null in init; sourceActionItems is null otherwise and this
				// loop would throw.
				for(int i = 0; i < sourceActionItems.length; ++i){
					toolBarManager.add(sourceActionItems[i]);
				}
				if (sourceActionBars != null){
					sourceActionBars.activate();
				}
			}
			else {
				sourceActionBarContributor.setActiveEditor(null);
				toolBarManager.removeAll();
				if(sourceActionBars != null){
					sourceActionBars.deactivate();
				}
			}
		}
	}
}
