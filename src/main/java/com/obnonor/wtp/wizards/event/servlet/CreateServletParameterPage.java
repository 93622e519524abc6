/*
 * Parameter page that follows the platform's servlet-creation pages. It shows the class name and
 * URL mappings entered on those pages, read from the IDataModel of the DataModelWizard captured in
 * setWizard. Each time the page becomes visible, setVisible refreshes the class label and the
 * mapping combo. Choosing a mapping copies it into the inherited handlerPrefix and calls
 * updatePage. Navigation also runs through the wizard's page group manager: the page can flip
 * forward when either that manager or the standard next page offers a next step.
 */
package com.obnonor.wtp.wizards.event.servlet;

import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.wtp.wizards.event.jsp.CreateJspParameterPage;

import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;

public class CreateServletParameterPage extends CreateJspParameterPage {
    private final static String SERVLET_CLASS = "Servlet Class";
    private final static String SERVLET_MAPPING = "Servlet Mapping";
    private final static String SERVLET_TITLE = "Servlet Handler";
    private final static String SERVLET_DESCRIPTION = "Specify the calling parameters";
    private final static String SERVLET_INFORMATION = "Servlet Information";

    // The Servlet Class and Name
    private Label servletNameLabel;

    private Combo mappingCombo;
    
    private DataModelWizard dataModelWizard;
 
    public CreateServletParameterPage(String pageName, EventModel eventModel) {
        super(pageName, eventModel);
        this.setTitle(SERVLET_TITLE);
        this.setDescription(SERVLET_DESCRIPTION);
        
        // Starts incomplete; setWizard marks it complete once the page is attached to a wizard.
        setPageComplete(false);
    }
    
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Refreshes from the data model first, so the label and combo show values entered on
            // the earlier pages.
            this.updatePageControl();
            if (dataModelWizard != null) { 
               // If the group manager's current page is the one right after this page, stepping it
               // back one page keeps the manager's position in line with the page now on screen.
               if (dataModelWizard.getPreviousPage(dataModelWizard.getPageGroupManager().getCurrentPage()) == this) {
                  dataModelWizard.getPageGroupManager().moveBackOnePage();
               } 
            }
        }
    }

    public void setWizard(IWizard wizard) {
        // Marked complete before the wizard is stored; the data model values are read later, when
        // the page is shown.
        setPageComplete(true);
        super.setWizard(wizard);
        if (wizard instanceof DataModelWizard) {
            dataModelWizard = (DataModelWizard)wizard;
        }
    }
    
    public boolean canFlipToNextPage() {
        if (isPageComplete()) {
            // Requires completion and either a next page in the group manager or a standard next
            // page.
            if ((dataModelWizard != null && dataModelWizard.getPageGroupManager().hasNextPage()) || getNextPage() != null) {
                return true;
            }
        }
        return false;
    }
    
    protected void createHeaderControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 40;
        layout.verticalSpacing = 10;
        composite.setLayout(layout);
        GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
        composite.setLayoutData(data);

        Label javaClassLabel = new Label(composite, SWT.LEFT);
        javaClassLabel.setText(SERVLET_INFORMATION);
        data = new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1);
        javaClassLabel.setLayoutData(data);

        Label label = new Label(composite, SWT.LEFT);
        label.setText(SERVLET_CLASS);
        data = new GridData(SWT.LEFT, SWT.TOP, false, false);
        label.setLayoutData(data);

        servletNameLabel = new Label(composite, SWT.LEFT | SWT.WRAP);
        data = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
        servletNameLabel.setLayoutData(data);
        servletNameLabel.setText("");

        Label servletLabel = new Label(composite, SWT.LEFT);
        servletLabel.setText(SERVLET_MAPPING);
        data = new GridData(SWT.LEFT, SWT.TOP, false, false);
        servletLabel.setLayoutData(data);

        // Read-only, so only a mapping taken from the data model can be chosen.
        mappingCombo = new Combo(composite, SWT.LEFT | SWT.READ_ONLY);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        mappingCombo.setLayoutData(data);
        mappingCombo.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent event) {
                // A new selection replaces handlerPrefix and refreshes the inherited controls.
                handlerPrefix = mappingCombo.getText();
                updatePage();
            }
        });
    }
    
    private void updatePageControl(){
        servletNameLabel.setText(getServletName());
        String[] items = getServletEventHandler();
        mappingCombo.setItems(items);
        // Enabled only with two or more mappings; with one or none there is nothing to choose.
        if(items.length > 1){
            mappingCombo.setEnabled(true);
        }else{
            mappingCombo.setEnabled(false);
        }
        // With an empty list nothing is selected, and handlerPrefix becomes the combo's empty
        // text.
        mappingCombo.select(0);  
        handlerPrefix = mappingCombo.getText();      
        updatePage();
    }
    
    
    protected boolean validatePage() {
        return true;
    }
        
    /**
     * Needs dataModelWizard to be set by setWizard, because it is dereferenced before any check.
     */
    private String[] getServletEventHandler(){
        String[] handlerList = null;
        IDataModel model  = dataModelWizard.getDataModel();
        if (model != null) {
            Object object = model.getProperty("NewServletClassDataModel.URL_MAPPINGS");
            Assert.isTrue(object instanceof ArrayList);
            ArrayList list = (ArrayList)object;
            handlerList = new String[list.size()];
            for(int i=0; i<list.size(); i++){
                String[] elements = (String[])list.get(i);
                handlerList[i] = elements[0];
            }  
        }
        // A null data model yields an empty array, so callers can always read its length.
        if(handlerList == null){
            handlerList = new String[0];
        }
        return handlerList;
    }
    
    private String getServletName(){
       // Reads the class name typed on the earlier page; it needs dataModelWizard to be set, just
       // like getServletEventHandler.
       return dataModelWizard.getDataModel().getStringProperty("NewJavaClassDataModel.CLASS_NAME");
    }
}
