/*
 * Base class for designer actions. Each action is paired with a DesignerRetargetAction that
 * carries the same id, text and tooltip and holds a reference back to this action. run() fetches
 * the active designer's MenuEnablementHandler and passes it to run(handler), which subclasses
 * override. getEnabled() likewise resolves the active designer and defers to getEnabled(handler).
 * The protected selection helpers let subclasses base enablement on the current selection, and
 * each of them requires an editable XML editor. The designer is looked up through
 * DesignerIDEHelper on every call rather than stored.
 */
package com.obnonor.designer.utils;

import com.obnonor.visualeditor.actions.MenuEnablementHandler;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Vector;

import org.eclipse.jface.action.Action;

/**
 * DesignerAction
 *
 */
public class DesignerAction extends Action
{

		/**
		 * Set in both constructors. The retarget action calls back through this reference to
		 * getEnabled and isOnlyEnabledVisualEditor whenever a part is activated.
		 */
		public DesignerRetargetAction _retargetAction = null;

    /**
     * While this is true, the retarget action enables this action only when the XML editor's page
     * at index 0 is active. A subclass sets it to false to allow the other pages as well.
     */
    protected boolean _isOnlyEnabledVisualEditor = true;

		/**
		 * constructor - creates the action together with its retarget action
		 * @param id - the id of this action
		 * @param text - the text and tooltip of this action
		 */
		public DesignerAction(String id, String text)
		{
			super(text);
      setId(id);
      setToolTipText(text);

			_retargetAction = new DesignerRetargetAction(id, text);
      _retargetAction.setToolTipText(text);
			_retargetAction.setText(text);
      _retargetAction.setId(id);
      _retargetAction.setDesignerAction(this);
		}


    /**
     * The type goes only to Action, for example a check-box style. The retarget action is built
     * the same way as in the other constructor, without a style.
     */
    public DesignerAction(String id, String text, int type)
    {
      super(text, type);
			setId(id);
      setToolTipText(text);
			_retargetAction = new DesignerRetargetAction(id, text);
      _retargetAction.setToolTipText(text);
			_retargetAction.setText(text);
      _retargetAction.setId(id);
      _retargetAction.setDesignerAction(this);
		}

        /**
         * run
         */
        @Override
        public void run()
        {
           // Without an active designer the action is ignored silently, and run(handler) is never
           // reached.
           MenuEnablementHandler menu = getMenuHandler();
           
           if(menu == null)
              return;
           
           run(menu);
        }

        /**
         * run
         */
        public void run(MenuEnablementHandler menuHandler)
        {
           
        }


	public boolean getEnabled()
	{
		// With no active designer the result is false. Otherwise it is whatever
		// getEnabled(handler) decides. DesignerRetargetAction calls this on each part activation.
		Designer designer = DesignerIDEHelper.getActiveDesigner();
		
		if (designer == null)
		  return false;
	  
		return getEnabled(designer.getMenuEnablementHandler());
	}

  /**
   * getEnabled
   * @param menu MenuEnablementHandler
   * @return boolean
   */
  public boolean getEnabled(MenuEnablementHandler menu)
  {
     // By default every action is enabled once a designer is active; subclasses override this to
     // consult the handler.
     return true;
  }
	
	protected boolean enableOnMultipleSelection()
	{

	  	//editing mode ?
		Designer designer = DesignerIDEHelper.getActiveDesigner();		
	  	// The result is true only when the active designer has an XML editor that is editable and
	  	// two or more elements are selected. No designer, no editor or a read-only editor gives
	  	// false.
	  	if ( (designer != null) 
	  						&&
	  		    (designer.getObnonorXmlEditor() != null) && (designer.getObnonorXmlEditor().isEditable()) ) 
	  	{	
	  		//more than one element selected?
	  			if(designer.getSelectedElement().size() > 1)
	  			  return true;
	  			else
    	  		return false;	  		
	  	}
	  	else return false;
	}
	
	/** 
	 * check that each selected element has the same parent
	 */
  protected boolean enableOnMultipleSelectionInSameContainer()
  {
	  	//editing mode ?
		Designer designer = DesignerIDEHelper.getActiveDesigner();		
	  	if ( (designer != null) 
	  						&&
	  		    (designer.getObnonorXmlEditor() != null) && (designer.getObnonorXmlEditor().isEditable()) ) 
	  	{	
	  		Vector selElms = designer.getSelectedElement();
	  		if((selElms != null) && (selElms.size() > 1) )
	  		{ 
	  			// Parents are compared by identity. For example, selected elements with parents A,
	  			// A, B give false at the third element. A single selected element gives false,
	  			// because the size must be greater than 1.
	  			ElementModel parent = ((ElementModel) selElms.get(0)).getParentElement();
	  			for(int i = 0; i < selElms.size(); i++)
	  			{
	  				ElementModel smElm = ((ElementModel) selElms.get(i));
	  				if(parent != smElm.getParentElement())
	  					return false;
	  			}
	  			return true;
	  		}	  			
	  		else
    	  		return false;
	  	}
	  	else return false;
  }

	  
	protected boolean enableOnSingleSelection()
	{
	  //editing mode ?
		Designer designer = DesignerIDEHelper.getActiveDesigner();
		
		// Uses the same editable-editor test as the multiple-selection check, but needs exactly
		// one selected element; zero or several give false.
		if ((designer != null) && (designer.getObnonorXmlEditor() != null) && (designer.getObnonorXmlEditor().isEditable())) 
		{
		  //exactly one element selected?
		  if(designer.getSelectedElement().size() == 1)
		    return true;
		  else
		    return false;
		}
		else
			return false;
	}

	  /**
	   * Static, so callers can reach the handler without an instance. It returns null when no
	   * designer is active.
	   */
	  protected static MenuEnablementHandler getMenuHandler()
	  {
	     // get the designer
	     Designer designer = DesignerIDEHelper.getActiveDesigner();

         if(designer == null)
            return null;
            
         return designer.getMenuEnablementHandler();
	  }
	  
	public boolean isOnlyEnabledVisualEditor() {
		return _isOnlyEnabledVisualEditor;
	}
} //end DesignerAction
