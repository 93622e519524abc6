/*
 * Lazily builds a NewServletWizard for the event model and caches it. The wizard is initialised
 * with a selection holding the designer's project, and the method returns null while there is no
 * element model.
 */
package com.obnonor.wtp.wizards.data.servlet;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;

public class NewServletWizardNode extends BasicSourceWizardNode 
{

	public IWizard getWizard() 
	{
   		if ( wizard == null ) 
  		{ 
   			if ( elementModel != null)
   			{
   	   			StructuredSelection init = new StructuredSelection(elementModel.getDesigner().getProject());
   				wizard = new NewServletWizard(eventModel);
   	   	   		((NewServletWizard)wizard).init(PlatformUI.getWorkbench(), init);
 			}
 		}
  		return wizard; 
	}

}
