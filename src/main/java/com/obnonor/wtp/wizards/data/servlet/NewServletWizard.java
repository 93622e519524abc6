/*
 * Extends the web tools add-servlet wizard so that it starts from an event model's project. The
 * data model's component name is set to that project before three servlet pages and a parameter
 * page are added. Finishing is allowed only on the parameter page or an event handler summary
 * page, and only when the base wizard also allows it. Before finishing, the event model's handler
 * parameters are cleared; afterwards, the event model's file is opened in an editor.
 */
package com.obnonor.wtp.wizards.data.servlet;

import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.wtp.wizards.ObnonorNewServletClassWizardPage;
import com.obnonor.wtp.wizards.event.servlet.CreateServletParameterPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jst.servlet.ui.internal.wizard.AddServletWizard;
import org.eclipse.jst.servlet.ui.internal.wizard.AddServletWizardPage;
import org.eclipse.jst.servlet.ui.internal.wizard.IWebWizardConstants;
import org.eclipse.jst.servlet.ui.internal.wizard.NewServletClassOptionsWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class NewServletWizard extends AddServletWizard
{
	private static final String PAGE_ONE = "pageOne";
	private static final String PAGE_TWO = "pageTwo";
	private static final String PAGE_THREE = "pageThree";	

	private EventModel eventModel;

	public NewServletWizard(EventModel eventModel)
	{
		this.eventModel = eventModel;
	}
	
	
	public void doAddPages()
	{
		IDataModel dm = getDataModel();				
		// Set before any page is created, so the project is already in the data model that every
		// page is built from.
		dm.setProperty("IArtifactEditOperationDataModelProperties.COMPONENT_NAME", eventModel.getProject().getName()); 	
		createSuperPages(); 	
		addPage(new CreateServletParameterPage("servletPage", eventModel)); 	
	}
	
	/**
	 * Adds the class, servlet and options pages in that order under the names PAGE_ONE to
	 * PAGE_THREE, each with its own help context id.
	 */
	protected void createSuperPages()
	{
		ObnonorNewServletClassWizardPage page = new ObnonorNewServletClassWizardPage(getDataModel(), PAGE_ONE, IWebWizardConstants.NEW_JAVA_CLASS_DESTINATION_WIZARD_PAGE_DESC, IWebWizardConstants.ADD_SERVLET_WIZARD_PAGE_TITLE, "jst.web");    	 
		page.setInfopopID("org.eclipse.jst.servlet.ui.srvw1050");
 	    addPage(page); 
 	    AddServletWizardPage addServletPage = new AddServletWizardPage(getDataModel(), PAGE_TWO);
 	    addServletPage.setInfopopID("org.eclipse.jst.servlet.ui.srvw1100");
 	    addPage(addServletPage);  
 	    NewServletClassOptionsWizardPage optionsPage = new NewServletClassOptionsWizardPage(getDataModel(), PAGE_THREE, IWebWizardConstants.NEW_JAVA_CLASS_OPTIONS_WIZARD_PAGE_DESC, IWebWizardConstants.ADD_SERVLET_WIZARD_PAGE_TITLE);
 	    optionsPage.setInfopopID("org.eclipse.jst.servlet.ui.srvw1200");
 	    addPage(optionsPage);  
 		
	}
	  
	/**
	 * Besides answering the question, this call disables the first page's project controls
	 * whenever that page is current. It also returns false on any other page, even when the base
	 * wizard would allow finishing.
	 */
	public boolean canFinish()
	{
	    boolean canFinish = false;	          
	    IWizardPage currentPage = getPageGroupManager().getCurrentPage();	    
		if ( currentPage instanceof ObnonorNewServletClassWizardPage)
	    	disableProjectFolderText(currentPage);	 	    
		if ( currentPage instanceof CreateServletParameterPage ||
			currentPage instanceof EventHandlerSummaryWizardPage )
			canFinish = true;

	    return  canFinish && super.canFinish();
	}
		
	
	protected boolean prePerformFinish() 
	{
 		// With no event model there is nothing to clear or open, so finishing is refused.
 		if ( eventModel == null )
 			return false;
 		
		eventModel.clearEventHandlerParameters();
 		return true;
	} 
	

	protected void postPerformFinish() throws InvocationTargetException
	{ 
		super.postPerformFinish();		
   		// Any failure to open the editor is printed and swallowed, so the servlet created by the
   		// base wizard still counts as finished.
   		try {     			
   			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), eventModel.getFile(), true);
  		} catch (Exception id) {
   			id.printStackTrace();
   		}		  		
	}

    /**
     * Relies on the page's top composite having a Combo at child index 1, a Text at 4 and a Button
     * at 5. If the layout differs, Assert.isTrue throws instead of disabling the wrong widgets.
     * The browse button is hidden rather than only disabled.
     */
    private void disableProjectFolderText(IWizardPage page)
    { 
    	Composite control = (Composite)page.getControl();
		Control projectCombo = control.getChildren()[1];
		Control projectText =  control.getChildren()[4];
		Control browseButton = control.getChildren()[5];
		
		Assert.isTrue(projectCombo instanceof Combo);
		Assert.isTrue(projectText instanceof Text);
		Assert.isTrue(browseButton instanceof Button);

		projectCombo.setEnabled(false);
		projectText.setEnabled(false);
		((Button)browseButton).setVisible(false);
	    
    
    }

}
