/*
 * Builds the General page of the server configuration editor in two equal-width columns: log and
 * clustering sections on the left, two resource-pool sections on the right. All four sections
 * share one FormToolkit and have this page as their parent. initializeForm and synchronizeData
 * both load a parsed document into every section, and serializeFormToDOM has each section write
 * its values back into a document. The sections are created only in createFormContent, so loading
 * and saving depend on it having run first.
 */
package com.obnonor.editors.serverxml;

import com.obnonor.editors.serverxml.sections.ClusteringSection;
import com.obnonor.editors.serverxml.sections.LogSection;
import com.obnonor.editors.serverxml.sections.ResourcePoolSection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.w3c.dom.Document;

public class GeneralFormPage extends FormPage{
	
	LogSection _logSection = null;
	
	ClusteringSection  _clusteringSection = null;
	
	ResourcePoolSection _defaultThreadPool = null;
	
	ResourcePoolSection _messagingThreadPool = null;
	
	public GeneralFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	
	protected void createFormContent(IManagedForm managedForm) {
		
        final ScrolledForm form = managedForm.getForm();	
        // A new toolkit is made on each call and handed to all four sections.
        FormToolkit toolkit  = new FormToolkit(form.getDisplay());
        form.setText("Application Configuration Editor"); //$NON-NLS-1$
        Composite body = form.getBody();
		// true makes both columns the same width.
		body.setLayout(new GridLayout(2, true));
		Composite left = toolkit.createComposite(body, SWT.FLAT);		
		GridData gd = new GridData(GridData.FILL_BOTH);
		left.setLayout(new GridLayout(1, false));
		left.setLayoutData(gd);
		
		
		Composite right = toolkit.createComposite( body, SWT.FLAT);
		gd = new GridData(GridData.FILL_BOTH);
		right.setLayout(new GridLayout(1, false));
		right.setLayoutData(gd);
		
		
		
		_logSection = new LogSection();
		_logSection.setDescription("Enter log settings"); //$NON-NLS-1$
		_logSection.setText("Log Settings");   //$NON-NLS-1$
		_logSection.setToolkit(toolkit);
		_logSection.setParent(this);
		_logSection.create(left, new GridData(GridData.FILL_HORIZONTAL));
		
		_clusteringSection = new ClusteringSection();
		_clusteringSection.setDescription("Enter clustering settings"); //$NON-NLS-1$
		_clusteringSection.setText("Server Clustering Settings");   //$NON-NLS-1$
		_clusteringSection.setToolkit(toolkit);
		_clusteringSection.setParent(this);
		_clusteringSection.create(left, new GridData(GridData.FILL_HORIZONTAL));

		_defaultThreadPool = new ResourcePoolSection();
		_defaultThreadPool.setDescription("Enter setting for the default thread pool"); //$NON-NLS-1$
		_defaultThreadPool.setText("Resource Pool Settings - Default Thread Pool");   //$NON-NLS-1$
		_defaultThreadPool.setToolkit(toolkit);
		_defaultThreadPool.setParent(this);
		_defaultThreadPool.create(right, new GridData(GridData.FILL_HORIZONTAL));
		
		_messagingThreadPool= new ResourcePoolSection();
		_messagingThreadPool.setDescription("Enter setting for the messaging thread pool"); //$NON-NLS-1$
		_messagingThreadPool.setText("Resource Pool Settings - Messaging Thread Pool");   //$NON-NLS-1$
		_messagingThreadPool.setToolkit(toolkit);
		_messagingThreadPool.setParent(this);
		_messagingThreadPool.create(right, new GridData(GridData.FILL_HORIZONTAL));
		
		// Both pool sections are the same class; the resource name is the only setting besides
		// their titles that tells them apart.
		_defaultThreadPool.setResourceName("DefaultThreadPool"); //$NON-NLS-1$
		_messagingThreadPool.setResourceName("MessagingThreadPool"); //$NON-NLS-1$
		
		form.setContent(body);
		form.reflow(true);
	}
	
	public void initializeForm(Document xmldoc) {
		updateForm(xmldoc);
	}
	
    private void updateForm(Document xmldoc) {
        // A null document leaves every section as it was.
        if (xmldoc == null)
            return;
        
        // Every section reads the same document in turn; the section fields stay null until
        // createFormContent runs.
        _logSection.initialize(xmldoc);
        _clusteringSection.initialize(xmldoc);
        _defaultThreadPool.initialize(xmldoc);
        _messagingThreadPool.initialize(xmldoc);
        
    }
    
    public void synchronizeData(Document xmldoc) {
        updateForm(xmldoc);
    }
    
    public void serializeFormToDOM(Document doc){
    	// Sections write into the caller's document in this order; ServerXmlEditor passes its
    	// shared document here before turning it into text.
    	_logSection.serializeFormToDOM(doc);
    	_clusteringSection.serializeFormToDOM(doc);
    	_defaultThreadPool.serializeFormToDOM(doc);
    	_messagingThreadPool.serializeFormToDOM(doc);
    }
    
}
