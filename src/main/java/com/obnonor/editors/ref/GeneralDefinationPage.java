/*
 * Builds the General page of the reference framework configuration editor as a two-column form and
 * moves data between its sections and a DOM document. createFormContent puts four sections in the
 * left column (general, shortcut keys, homepage, security) and three in the right (main menu,
 * command buttons, status bar), giving each the shared toolkit and this page as parent.
 * synchronizeData pushes a loaded document into all seven sections, while serializeFormToDOM asks
 * five of them to write their state back. Both data methods skip sections that are still null, so
 * calling them before createFormContent changes nothing.
 */
package com.obnonor.editors.ref;

import com.obnonor.editors.ref.section.general.CommandButtonSection;
import com.obnonor.editors.ref.section.general.GeneralSection;
import com.obnonor.editors.ref.section.general.GeneralShortcutKeysSection;
import com.obnonor.editors.ref.section.general.HomePageSection;
import com.obnonor.editors.ref.section.general.MainMenuSection;
import com.obnonor.editors.ref.section.general.SecuritySection;
import com.obnonor.editors.ref.section.general.StatusBarSection;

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

public class GeneralDefinationPage extends FormPage{
	private GeneralSection generalSection = null;
	private SecuritySection securitySection = null;
	private MainMenuSection mainMenuSection = null;
	private CommandButtonSection commandButtonSection = null;
	private StatusBarSection statusBarSection = null;
	private HomePageSection homePageSection = null;
	private GeneralShortcutKeysSection generalShortcutKeysSection = null;
	
	public GeneralDefinationPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		// One toolkit built on the form's display is shared by all seven sections.
		FormToolkit toolkit = new FormToolkit(form.getDisplay());
		
		form.setText("Reference Framework Configuration Editor");
		Composite body = form.getBody();
		// The false means the two columns are sized by their content rather than forced to equal
		// width.
		body.setLayout(new GridLayout(2, false));
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
		body.setLayoutData(gdata);
		
		GridData grd = null;
		GridLayout layout = null;
		Composite left = toolkit.createComposite(body, SWT.FLAT);
		grd = new GridData(GridData.FILL_BOTH);
		layout = new GridLayout(1, false);
		// Sections stacked in a column are spaced 20 pixels apart, and the left column cannot
		// shrink below 280 pixels.
		layout.verticalSpacing = 20;
		grd.minimumWidth = 280;
		left.setLayout(layout);
		left.setLayoutData(grd);
		createLeftSections(toolkit, left);
		
		Composite right = toolkit.createComposite(body, SWT.FLAT);
		// The right column is given the very same GridLayout and GridData objects as the left, so
		// it also gets 20-pixel spacing and the 280-pixel minimum width.
		layout.verticalSpacing = 20;
		right.setLayout(layout);
		right.setLayoutData(grd);
		createRightSections(toolkit, right);
		
		form.setContent(body);
		// reflow(true) recomputes the scrolled form's size after all sections are added.
		form.reflow(true);
		
	}

	private void createRightSections(FormToolkit toolkit, Composite composite) {
		// Each section gets its description, title, toolkit and parent before create, which builds
		// its widgets under composite.
		mainMenuSection = new MainMenuSection();
		mainMenuSection.setDescription("Define menu items in the main frame :");
		mainMenuSection.setText("Main Menu Definition");
		mainMenuSection.setToolkit(toolkit);
		mainMenuSection.setParent(this);
		// Right-column sections fill in both directions, while left-column ones fill only
		// horizontally.
		mainMenuSection.create(composite, new GridData(GridData.FILL_BOTH));
		
		commandButtonSection = new CommandButtonSection();
		commandButtonSection.setDescription("Define buttons of command bar in the main frame :");
		commandButtonSection.setText("Command Buttons Definition");
		commandButtonSection.setToolkit(toolkit);
		commandButtonSection.setParent(this);
		commandButtonSection.create(composite, new GridData(GridData.FILL_BOTH));
		
		statusBarSection = new StatusBarSection();
		statusBarSection.setDescription("Define panels of status bar in the main frame :");
		statusBarSection.setText("Status Bar Definition");
		statusBarSection.setToolkit(toolkit);
		statusBarSection.setParent(this);
		statusBarSection.create(composite, new GridData(GridData.FILL_BOTH));
		
	}

	private void createLeftSections(FormToolkit toolkit, Composite composite) {
		generalSection = new GeneralSection();
		generalSection.setDescription("Fill the general settings of reference framework.");
		generalSection.setText("General");
		generalSection.setToolkit(toolkit);
		generalSection.setParent(this);
		generalSection.create(composite, new GridData(GridData.FILL_HORIZONTAL));

		generalShortcutKeysSection = new GeneralShortcutKeysSection();
		generalShortcutKeysSection.setDescription("Shortcut key definitions use within the application.");
		generalShortcutKeysSection.setText("Shortcut Keys");
		generalShortcutKeysSection.setToolkit(toolkit);
		generalShortcutKeysSection.setParent(this);
		generalShortcutKeysSection.create(composite, new GridData(GridData.FILL_HORIZONTAL));
		
		homePageSection = new HomePageSection();
		homePageSection.setDescription("Configure the page to be used as the home page.");
		homePageSection.setText("Homepage");
		homePageSection.setToolkit(toolkit);
		homePageSection.setParent(this);
		homePageSection.create(composite, new GridData(GridData.FILL_HORIZONTAL));
		

		securitySection = new SecuritySection();
		securitySection.setDescription("Fill the security settings of reference framework.");
		securitySection.setText("Security");
		securitySection.setToolkit(toolkit);
		securitySection.setParent(this);
		securitySection.create(composite, new GridData(GridData.FILL_HORIZONTAL));		
	}

	public void synchronizeData(Document xmlDocument) {
		// A null document is ignored, leaving the sections' current contents unchanged.
		if(xmlDocument != null){
			updateForm(xmlDocument);
		}
	}
	
	/**
	 * Only the general, security, main menu, command button and status bar sections write back;
	 * shortcut keys and homepage are initialized in updateForm but not serialized here.
	 */
	public void serializeFormToDOM(Document xmlDocument) {
		if(generalSection != null ){
			generalSection.serializeFormToDOM(xmlDocument);
		}
		if(securitySection != null ){
			securitySection.serializeFormToDOM(xmlDocument);
		}
		if(mainMenuSection != null){
			mainMenuSection.serializeFormToDOM(xmlDocument);
		}
		if(commandButtonSection != null){
			commandButtonSection.serializeFormToDOM(xmlDocument);
		}
		if(statusBarSection != null){
			statusBarSection.serializeFormToDOM(xmlDocument);
		}
	}
	
	/**
	 * Passes the same document to the initialize method of each of the seven sections in turn.
	 */
	private void updateForm(Document xmlDocument) {
		if (xmlDocument != null){
			if(generalSection != null ){
				generalSection.initialize(xmlDocument);
			}
			
			if(securitySection != null){
				securitySection.initialize(xmlDocument);	
			}
			if(statusBarSection != null){
				statusBarSection.initialize(xmlDocument);
			}
			if(mainMenuSection != null){
				mainMenuSection.initialize(xmlDocument);
			}
			if(commandButtonSection != null){
				commandButtonSection.initialize(xmlDocument);
			}
			
			if(generalShortcutKeysSection != null){
				generalShortcutKeysSection.initialize(xmlDocument);
			}
			
			if(homePageSection != null){
				homePageSection.initialize(xmlDocument);
			}
		}
	}
	
}
