/*
 * Retarget action paired with a DesignerAction, whose enablement it recomputes each time a part is
 * activated. Both actions are enabled only when the activated part is the XML editor, the outline,
 * the property sheet or the palette view, and the paired action reports itself enabled. Any other
 * part disables this action but leaves the paired action as it is. Afterwards the action handler
 * is cleared and RetargetAction carries out its own activation handling.
 */
package com.obnonor.designer.utils;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.views.ObnonorVisualEditor;

import org.eclipse.gef.ui.views.palette.PaletteView;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.RetargetAction;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * DesignerRetargetAction
 */
public class DesignerRetargetAction extends RetargetAction
{
    /**
     * Set by the DesignerAction constructor through setDesignerAction.
     */
    public DesignerAction _designerAction = null;
	
	/**
	 * constructor
	 * @param id - the id of this action
	 * @param text - text
	 */
	public DesignerRetargetAction(String id, String text)
	{
		super(id, text);
		
	}

    public void setDesignerAction(DesignerAction action)
    {
       _designerAction = action;
    }
    
	
	/**
	 * @see org.eclipse.ui.actions.RetargetAction#partActivated(IWorkbenchPart)
	 */
    @Override
    public void partActivated(IWorkbenchPart part)
    {
		if(part == null )
		{
			setEnabled(false);
			return;
		}


        ObnonorVisualEditor activeObnonorVisualEditor = DesignerIDEHelper.getActiveObnonorVisualEditor();
        ObnonorXmlEditor obnonorXmlEditor = ObnonorVisualEditor.getActiveEditor();

        // enabled stays false unless both editor lookups succeed and either page 0 is active or
        // the paired action allows other pages.
        boolean enabled = false;
        if (activeObnonorVisualEditor != null && obnonorXmlEditor != null && 
        		(obnonorXmlEditor.getActivePage() == 0 || !_designerAction.isOnlyEnabledVisualEditor()))
        {
            if(_designerAction!=null)
            {
                enabled=_designerAction.getEnabled();
            }
        }
    		
    	//disable the action when a part outside the editor context is active
    	if(
    		part instanceof ContentOutline
     		||                                                                  
    		part instanceof ObnonorXmlEditor
    		||                                                                  
    		part instanceof PropertySheet 
    		|| 																	
    		part instanceof PaletteView)
    	{
            if(_designerAction!=null)
            {
    	         _designerAction.setEnabled(enabled);
            }
                setEnabled(enabled);
    	}
    	else
    		setEnabled(false);

    	// The previous handler is cleared before RetargetAction.partActivated looks up the new
    	// part's handler for this id.
    	setActionHandler(null);
    	super.partActivated(part);
		
    }


}
