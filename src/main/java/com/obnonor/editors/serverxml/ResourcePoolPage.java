/*
 * Builds the Resource Pool page of the server configuration editor from five instances of one
 * protocol-queue section: three in the left column and two in the right. Each instance gets its
 * own XML tag through setTagName. Loading goes through initializeForm or synchronizeData, and
 * saving through serializeFormToDOM; both pass the editor's document to every section. The
 * sections are built only in createFormContent, so both paths first check that they exist and
 * otherwise do nothing. This lets the page be loaded or saved before its content has been created.
 */
package com.obnonor.editors.serverxml;

import com.obnonor.editors.serverxml.sections.ProtocolQueue;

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

public class ResourcePoolPage extends FormPage{

	/**
	 * All five section fields are assigned together in createFormContent, so a null here stands
	 * for all of them.
	 */
	ProtocolQueue _domChanges = null;
	
	ProtocolQueue _messagingQueue = null;
	
	ProtocolQueue _postDomChangeCommands = null;
	
	ProtocolQueue _preDomChangeCommands = null;

	ProtocolQueue _reliableMessagingProtocolSupport = null;
	
	public ResourcePoolPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	
	protected void createFormContent(IManagedForm managedForm) {
		
        final ScrolledForm form = managedForm.getForm();	
        // One toolkit is shared by all five sections, as on GeneralFormPage.
        FormToolkit toolkit  = new FormToolkit(form.getDisplay());
        form.setText("Application Configuration Editor"); //$NON-NLS-1$
        Composite body = form.getBody();
		body.setLayout(new GridLayout(2, true));
		Composite left = toolkit.createComposite(body, SWT.FLAT);		
		GridData gd = new GridData(GridData.FILL_BOTH);
		left.setLayout(new GridLayout(1, false));
		left.setLayoutData(gd);
		
		
		Composite right = toolkit.createComposite( body, SWT.FLAT);
		gd = new GridData(GridData.FILL_BOTH);
		right.setLayout(new GridLayout(1, false));
		right.setLayoutData(gd);
		
		
		
		_domChanges = new ProtocolQueue();
		_domChanges.setDescription("Enter setting for protocol queues"); //$NON-NLS-1$
		_domChanges.setText("Protocol Queue Settings - DOM Changes");   //$NON-NLS-1$
		_domChanges.setToolkit(toolkit);
		_domChanges.setParent(this);
		_domChanges.create(left, new GridData(GridData.FILL_HORIZONTAL));
		
		_messagingQueue = new ProtocolQueue();
		_messagingQueue.setDescription("Enter setting for protocol queues"); //$NON-NLS-1$
		_messagingQueue.setText("Protocol Queue Settings - Messaging Queue");   //$NON-NLS-1$
		_messagingQueue.setToolkit(toolkit);
		_messagingQueue.setParent(this);
		_messagingQueue.create(left, new GridData(GridData.FILL_HORIZONTAL));
		
		_postDomChangeCommands = new ProtocolQueue();
		_postDomChangeCommands.setDescription("Enter setting for protocol queues"); //$NON-NLS-1$
		_postDomChangeCommands.setText("Protocol Queue Settings - Post DOM Change Commands");   //$NON-NLS-1$
		_postDomChangeCommands.setToolkit(toolkit);
		_postDomChangeCommands.setParent(this);
		_postDomChangeCommands.create(left, new GridData(GridData.FILL_HORIZONTAL));
		
		_preDomChangeCommands = new ProtocolQueue();
		_preDomChangeCommands.setDescription("Enter setting for protocol queues"); //$NON-NLS-1$
		_preDomChangeCommands.setText("Protocol Queue Settings - Pre DOM Change Commands");   //$NON-NLS-1$
		_preDomChangeCommands.setToolkit(toolkit);
		_preDomChangeCommands.setParent(this);
		_preDomChangeCommands.create(right, new GridData(GridData.FILL_HORIZONTAL));
		
		_reliableMessagingProtocolSupport = new ProtocolQueue();
		_reliableMessagingProtocolSupport.setDescription("Enter setting for protocol queues"); //$NON-NLS-1$
		_reliableMessagingProtocolSupport.setText("Protocol Queue Settings - Reliable Messaging");   //$NON-NLS-1$
		_reliableMessagingProtocolSupport.setToolkit(toolkit);
		_reliableMessagingProtocolSupport.setParent(this);
		_reliableMessagingProtocolSupport.create(right, new GridData(GridData.FILL_HORIZONTAL));
		
		// The tag name is the only per-section setting besides the title, and it is applied after
		// every section has been created.
		_domChanges.setTagName("dom-changes");
		_messagingQueue.setTagName("messaging-queue");
		_postDomChangeCommands.setTagName("post-dom-change-commands");
		_preDomChangeCommands.setTagName("pre-dom-change-commands");
		_reliableMessagingProtocolSupport.setTagName("reliable-messaging-protocol-support");
		
		form.setContent(body);
		form.reflow(true);
	}
	
	public void initializeForm(Document xmldoc) {
		updateForm(xmldoc);
	}
	
    private void updateForm(Document xmldoc) {
        if (xmldoc == null)
            return;	
        // sections exist only once the page content has been created
        if(_domChanges == null)
        	return;
        
        // Every section receives the same document in turn.
        _domChanges.initialize(xmldoc);
        _messagingQueue.initialize(xmldoc);
        _postDomChangeCommands.initialize(xmldoc);
        _preDomChangeCommands.initialize(xmldoc);
        _reliableMessagingProtocolSupport.initialize(xmldoc);
        
    }
    
    public void synchronizeData(Document xmldoc) {
        updateForm(xmldoc);
    }
    
    public void serializeFormToDOM(Document doc){
    	// Before the page content exists nothing is written, so the document keeps whatever these
    	// tags held when it was parsed.
    	if(_domChanges == null)
    		return;
    	_domChanges.serializeFormToDOM(doc);
    	_messagingQueue.serializeFormToDOM(doc);
    	_postDomChangeCommands.serializeFormToDOM(doc);
    	_preDomChangeCommands.serializeFormToDOM(doc);
    	_reliableMessagingProtocolSupport.serializeFormToDOM(doc);
    }

}
