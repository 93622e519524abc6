/*
 * Wizard page for configuring an existing servlet handler. It shows the handler's servlet class
 * and URL mapping in a two-column header above the parameter controls inherited from
 * CreateJspParameterPage. The mapping is read from the handler model's object and also stored in
 * the inherited handlerPrefix. The page is complete as soon as the header exists, and validatePage
 * always accepts after refreshing.
 */
package com.obnonor.wtp.wizards.event.servlet;

import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.wtp.wizards.event.jsp.CreateJspParameterPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ConfigServletMethodWizardPage extends CreateJspParameterPage {

    private static final String PAGE_NAME = "ConfigServletMethodWizardPage";

    // The Servlet file Class and Name
    private Label fileNameLabel;
    
    /**
     * Shows the servlet mapping, which is the handler model's object.
     */
    private Label mappingLabel;

    
    protected ConfigServletMethodWizardPage(EventModel eventModel) {
        super(PAGE_NAME, eventModel);
        this.setTitle("Servlet Methods");
        this.setDescription("Specify the calling parameters for the Servlet handler.");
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
        javaClassLabel.setText("Servlet information:");
        data = new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1);
        javaClassLabel.setLayoutData(data);

        Label label = new Label(composite, SWT.LEFT);
        label.setText("Servlet class:");
        data = new GridData(SWT.LEFT, SWT.TOP, false, false);
        label.setLayoutData(data);

        fileNameLabel = new Label(composite, SWT.LEFT | SWT.WRAP);
        data = new GridData(SWT.FILL, SWT.DEFAULT, true, false);
        fileNameLabel.setLayoutData(data);
        // The handler model's source is shown as the servlet class name.
        fileNameLabel.setText(eventModel.getHandlerModel().getSource());
        
        Label servletLabel = new Label(composite, SWT.LEFT);
        servletLabel.setText("Servlet mapping:");
        data = new GridData(SWT.LEFT, SWT.TOP, false, false);
        servletLabel.setLayoutData(data);

        mappingLabel = new Label(composite, SWT.LEFT | SWT.WRAP);
        data = new GridData(SWT.FILL, SWT.TOP, true, false);
        mappingLabel.setLayoutData(data);
        
        // The cast expects the handler object to be a String; any other type throws
        // ClassCastException while the page is being built.
        handlerPrefix = (String)eventModel.getHandlerModel().getObject();
        mappingLabel.setText(handlerPrefix);
        
        // Nothing in the header can be invalid, so the page is complete right away.
        setPageComplete(true);
    }
    
    protected boolean validatePage() {
        // Refreshes the inherited page state before accepting; this page never blocks Next or
        // Finish.
        this.updatePage();
        return true;
    }
    

}
