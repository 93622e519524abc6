/*
 * Builds a two-column form page holding three editor sections and refreshes them from a DOM
 * Document. createFormContent creates the sections once: the configuration section goes on the
 * left, and the rules and session-information sections are stacked on the right and handed to the
 * configuration section. initializeForm and synchronizeData both pass a document through
 * updateForm into the sections, but synchronizeData does nothing until the page content exists.
 * The dirty state is kept here, and each change is reported to the owning ClientXmlEditor.
 */
package com.obnonor.editors.clientxml;

import com.obnonor.editors.clientxml.sections.ConfigurationSection;
import com.obnonor.editors.clientxml.sections.ConfigurationSessionInformationSection;
import com.obnonor.editors.clientxml.sections.RulesSection;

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

public class SessionPage extends FormPage
{
	/**
	 * Dirty flag returned by isDirty; it changes only through setDirty.
	 */
	private boolean _bDirty = false;
    /**
     * Set at the end of createFormContent; until then the section fields are null, so
     * synchronizeData must not touch them.
     */
    private boolean _bCreated = false;

    ConfigurationSection _configurationSection = null;
    RulesSection _rulesSection = null;
	ConfigurationSessionInformationSection _sessionInformationSection = null;

	public SessionPage(FormEditor editor, String id, String title)
	{
		super(editor, id, title);
	}

    protected void createFormContent(IManagedForm managedForm)
    {
        ScrolledForm form = managedForm.getForm();
        FormToolkit toolkit = new FormToolkit(form.getDisplay());
        form.setText("Application Configuration Editor");
        Composite body = form.getBody();
        // Two equal-width columns: leftPane fills the first and rightPane the second.
        body.setLayout(new GridLayout(2,true));

        Composite leftPane = toolkit.createComposite(body, SWT.FLAT);
        GridData gd = new GridData(GridData.FILL_BOTH);
        leftPane.setLayout(new GridLayout(1, false));
        leftPane.setLayoutData(gd);
        
        Composite rightPane = toolkit.createComposite(body, SWT.FLAT);
        gd = new GridData(GridData.FILL_BOTH);
        rightPane.setLayout(new GridLayout(1, false));
        rightPane.setLayoutData(gd);
        
    	_configurationSection = new ConfigurationSection();
    	_configurationSection.setDescription("Enter session configuration information");
    	_configurationSection.setText("Session Configuration");
    	_configurationSection.setToolkit(toolkit);
        _configurationSection.setParent(this);
    	_configurationSection.setEditButton(false);
    	_configurationSection.create(leftPane, new GridData(GridData.FILL_BOTH));
		
    	_rulesSection = new RulesSection();
		_rulesSection.setDescription("Enter configuration rules");
		_rulesSection.setText("Rules");
		_rulesSection.setToolkit(toolkit);
		_rulesSection.setParent(this);
		// Rules and session information share the single column of rightPane, so they stack top to
		// bottom in creation order, and both fill only horizontally.
		_rulesSection.create(rightPane, new GridData(GridData.FILL_HORIZONTAL));
		
		_sessionInformationSection = new ConfigurationSessionInformationSection();
		_sessionInformationSection.setDescription("Enter session configuration information");
		_sessionInformationSection.setText("Session Configuration");
		_sessionInformationSection.setToolkit(toolkit);
        _sessionInformationSection.setParent(this);
		_sessionInformationSection.create(rightPane, new GridData(GridData.FILL_HORIZONTAL));
        
		// Wired only after all three sections exist, so the configuration section receives live
		// references rather than null.
		_configurationSection.setSessionInformationSection(_sessionInformationSection);
    	_configurationSection.setRulesSection(_rulesSection);
        
        _bCreated = true;
        
        form.setContent(body);
    	form.reflow(true);
    }

    public boolean isDirty()
    {
        return _bDirty;
    }
    /**
     * Stores the flag, then asks the owning editor to fire its dirty-change notification; the
     * editor must be a ClientXmlEditor or the cast fails.
     */
    public void setDirty(boolean bDirty)
    {
        _bDirty = bDirty;
        ((ClientXmlEditor)getEditor()).fireDirtyChange();
    }

	/**
	 * Unlike synchronizeData, this does not check _bCreated, so call it only after
	 * createFormContent has run; otherwise updateForm dereferences null sections.
	 */
	public void initializeForm(Document doc)
    {
		// Update the form based on the xml file contents.
		updateForm(doc);
	}
    
    public void serializeFormToDOM(Document doc)
    { }

	private void updateForm(Document doc)
    {
        // A null document leaves every section unchanged.
        if (doc != null) {
            _configurationSection.initialize(doc);
    		_rulesSection.initialize(doc);
    		_sessionInformationSection.initialize(doc);
    		// display(null) runs only after all three initialize calls have finished.
    		_rulesSection.display(null);
    		_sessionInformationSection.display(null);
        }
	}

	public void synchronizeData(Document doc)
    {
        if (! _bCreated) return;
		updateForm(doc);
	}
}
