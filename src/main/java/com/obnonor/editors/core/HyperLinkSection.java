/*
 * Section whose body and initialize do nothing; subclasses call createHyperlink to add image
 * hyperlinks. Clicking a hyperlink makes its listener pass the project to an action delegate as
 * the selection and then run the delegate with an Action whose id is the command id. A project set
 * through setProject takes precedence over the one taken from the editor input. runAction performs
 * the same two calls without a hyperlink.
 */
package com.obnonor.editors.core;

import com.obnonor.common.events.HyperlinkMouseListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.w3c.dom.Document;

public class HyperLinkSection extends GenericSection
{
	
	/**
	 * When null, getProject falls back to the project of the editor input.
	 */
	protected   IProject  _project=null;

	// Creates a hyperlink composite given the following parameters
	protected void createHyperlink(Composite xProviderContents, 
			String title,
			Image image,
			String commandID,
			IActionDelegate action)
	{
		FormToolkit fFormToolkit      = this._formToolkit;
		ImageHyperlink imageHyperlink = fFormToolkit.createImageHyperlink(xProviderContents, SWT.TOP);
		imageHyperlink.setText(title);
		imageHyperlink.setImage(image);
		// The tooltip is the bundle's prefix string with the title appended.
		imageHyperlink.setToolTipText(FormEditorsCoreBundle.getString("HyperLinkSection.PluginElementCreation.tooltip")+title);
		ElementActionListener actionListener=new ElementActionListener();
		// Both fields are only read when execute runs.
		actionListener._eventID=commandID;
		actionListener._action=action;
		imageHyperlink.addMouseListener(actionListener);
	}
	
    @Override
	public void	  createSectionBody(Composite parent)
	{
    	
	}
    
	@Override
	public  void initialize(Document doc)
	{

	}


	@Override
	public IProject getProject() {
		if(_project==null)
			return super.getProject();
		return _project;
	}

	public void setProject(IProject _project) {
		this._project = _project;
	}

    
	 /*
     * Helper Action that passes the event id to the invoked action delegate.
     */
    private static class MyActions extends Action
    {
        /**
         * The text and the id are both set to the event id, so the delegate can tell which command
         * it was invoked for.
         */
        public MyActions(String str)
        {
            super(str);
            this.setId(str);
        }
    };
       
    /**
     * Inner class that does the actual invoke for the hyperlink.
     */
    private class ElementActionListener extends HyperlinkMouseListener
    {
        public String _eventID="";

        public IActionDelegate _action = null;

        /**
         * The selection is set before run so the delegate sees the project. getProject is
         * evaluated at click time, so a later setProject still takes effect.
         */
        public void execute()
        {
            _action.selectionChanged(null, new StructuredSelection(getProject()));
            _action.run(new MyActions(_eventID));
        }
    }

    /**
     * Same order as execute: the selection is set first, then run is called with an Action
     * carrying eventID.
     */
    public static void runAction(IProject project,IActionDelegate action, String eventID) {
	    action.selectionChanged(null, new StructuredSelection(project));
	    action.run(new MyActions(eventID));
	}

	
	
  
	
}
