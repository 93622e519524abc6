/*
 * Extends the platform's servlet-creation wizard so that creating a servlet also wires it up as an
 * event handler. doAddPages presets the component name to the event model's project. It then adds
 * the three platform pages, using the project's own first page, followed by the parameter and
 * summary pages that share eventModel. Finish is allowed only from those last two pages, and only
 * when the platform wizard also allows it. prePerformFinish clears the old handler parameters, and
 * postPerformFinish opens eventModel's file in an editor after the platform's finish work.
 */
package com.obnonor.wtp.wizards.event.servlet;

import com.obnonor.designer.wizards.event.EventHandlerSummaryWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.wtp.wizards.ObnonorNewServletClassWizardPage;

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
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class CreateServletWizard extends AddServletWizard{
    private static final String PAGE_ONE = "pageOne";
    private static final String PAGE_TWO = "pageTwo";
    private static final String PAGE_THREE = "pageThree";
    
    private EventModel eventModel;
    
    public CreateServletWizard(EventModel eventModel){
        super();
        this.eventModel = eventModel;
    }
    
    public void doAddPages(){
        // Set before any page is created, so the platform pages start out bound to this project.
        getDataModel().setProperty("IArtifactEditOperationDataModelProperties.COMPONENT_NAME",eventModel.getProject().getName());
        // The platform pages come first, so the parameter page follows them and can read the
        // values they store in the data model.
        createSuperPages();
        addPage(new CreateServletParameterPage("servletPage", eventModel));
        addPage(new EventHandlerSummaryWizardPage(eventModel));
    }
    
    /**
     * Create the three super pages
     */
    protected void createSuperPages(){
        // Uses the project subclass for the first page; canFinish finds it by type to lock its
        // project and folder controls.
        ObnonorNewServletClassWizardPage page = new ObnonorNewServletClassWizardPage(getDataModel(), PAGE_ONE,
                IWebWizardConstants.NEW_JAVA_CLASS_DESTINATION_WIZARD_PAGE_DESC,
                IWebWizardConstants.ADD_SERVLET_WIZARD_PAGE_TITLE, "jst.web");
        page.setInfopopID("org.eclipse.jst.servlet.ui.srvw1050");
        addPage(page);
        AddServletWizardPage servletPage = new AddServletWizardPage(getDataModel(), PAGE_TWO);
        servletPage.setInfopopID("org.eclipse.jst.servlet.ui.srvw1100");
        addPage(servletPage);
        NewServletClassOptionsWizardPage optionsPage = new NewServletClassOptionsWizardPage(getDataModel(), PAGE_THREE,
                IWebWizardConstants.NEW_JAVA_CLASS_OPTIONS_WIZARD_PAGE_DESC,
                IWebWizardConstants.ADD_SERVLET_WIZARD_PAGE_TITLE);
        optionsPage.setInfopopID("org.eclipse.jst.servlet.ui.srvw1200");
        addPage(optionsPage);
    }
    
    
    
    public boolean canFinish() {
        boolean flagFinish = false;
        IWizardPage page = getPageGroupManager().getCurrentPage();
        if(page instanceof ObnonorNewServletClassWizardPage){
            // Re-run on every canFinish call while the first page is current, so the project and
            // folder controls stay locked.
            disableProjectFolderText(page);
        }           
        // Finish is offered only from the parameter or summary page, so the user must pass through
        // the servlet pages first.
        if(page instanceof CreateServletParameterPage || page instanceof EventHandlerSummaryWizardPage) flagFinish = true;   
        if(flagFinish && super.canFinish()) return true;
        return false;
    }    
    
    protected boolean prePerformFinish() {
        // Without an event model this reports false and does not touch any handler data.
        if(  eventModel == null) return false;
        // Drops parameters left from an earlier handler before the new servlet is created.
        eventModel.clearEventHandlerParameters();  
        return true;
    }
        
    protected void postPerformFinish() throws InvocationTargetException{
        // The platform's post-finish runs first. Any failure to open the editor is printed and
        // swallowed, so it never reaches the caller.
        super.postPerformFinish();
        try{
            IWorkbenchWindow workbenchWindow  = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IDE.openEditor(workbenchWindow.getActivePage(), eventModel.getFile(), true);
        }catch (Exception e2){
            e2.printStackTrace();
        }         
    }
            
    private void disableProjectFolderText(IWizardPage page){
        // Depends on a fixed child order in the page control: index 1 must be a Combo, 4 a Text
        // and 5 a Button. Any other layout fails the Asserts or throws an index error.
        Composite comp = (Composite) page.getControl();
        Control combo  = comp.getChildren()[1];
        Control text   = comp.getChildren()[4];
        Control button = comp.getChildren()[5];
        Assert.isTrue(combo instanceof Combo);
        Assert.isTrue(text instanceof Text);
        Assert.isTrue(button instanceof Button);  
        combo.setEnabled(false);
        text.setEnabled(false);
        button.setVisible(false);
    }
}
