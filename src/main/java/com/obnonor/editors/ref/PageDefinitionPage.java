/*
 * Builds the page-definition tab of the reference framework configuration editor: a list of pages
 * on the left and, on the right, five sections that edit the selected page. createFormContent
 * registers each right-hand section as a page selection listener of pageContainerSection, and
 * registers pageContainerSection as the page info changed listener of pageBaseInfoSection, linking
 * the two panes in both directions. synchronizeData keeps the document and loads it into every
 * section; serializeFormToDOM writes back only the base info and side bar sections.
 */
package com.obnonor.editors.ref;

import com.obnonor.editors.ref.section.page.CommandButtonSection;
import com.obnonor.editors.ref.section.page.MenuItemSection;
import com.obnonor.editors.ref.section.page.PageBaseInfoSection;
import com.obnonor.editors.ref.section.page.PageContainerSection;
import com.obnonor.editors.ref.section.page.SideBarSection;
import com.obnonor.editors.ref.section.page.StatusBarSection;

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

public class PageDefinitionPage extends FormPage{
	private PageContainerSection pageContainerSection = null;
	private PageBaseInfoSection  pageBaseInfoSection = null;
	private MenuItemSection menuItemSection = null;
	private CommandButtonSection pageMommandButtonSection = null;
	private StatusBarSection pageStatusBarSection = null;
	private SideBarSection sideBarSection = null;
	
	/**
	 * rightPane, formToolkit and scrollForm are set in createFormContent before the create helpers
	 * run; the helpers read these fields instead of taking parameters.
	 */
	private Composite rightPane = null;
	private FormToolkit formToolkit  = null;
	private ScrolledForm scrollForm = null;
	
	/**
	 * Last document passed to synchronizeData; updateForm does nothing while it is null.
	 */
	private Document document = null;
	private Composite body = null;
	
	public PageDefinitionPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}
	
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		scrollForm = managedForm.getForm();
		
		formToolkit = new FormToolkit(scrollForm.getDisplay());
		
		scrollForm.setText("Reference Framework Configuration Editor");

		body = scrollForm.getBody();
		//fill the outer composite
		body.setLayout(new GridLayout(2, false));
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);		
		body.setLayoutData(gdata);
		
		//attach the pane in the outer
		Composite left = formToolkit.createComposite(body, SWT.FLAT);
		gdata = new GridData(GridData.FILL_BOTH);
		left.setLayout(new GridLayout(1, false));
		// Lets the page list shrink to a 30-pixel minimum width.
		gdata.minimumWidth = 30;
		left.setLayoutData(gdata);
		
		//attach container table in the left
		pageContainerSection = new PageContainerSection();
		pageContainerSection.setDescription("Select a page in below list, and edit this page.");
		pageContainerSection.setText("Pages Information");
		pageContainerSection.setToolkit(formToolkit);
		pageContainerSection.setParent(this);
		
		
		// The container must be created before the right-hand helpers, because each of them
		// registers with it through addPageSelectionListener.
		pageContainerSection.create(left, new GridData(GridData.FILL_BOTH));
		
		rightPane = formToolkit.createComposite(body, SWT.FLAT);
		gdata = new GridData(GridData.FILL_BOTH);
		gdata.horizontalSpan = 1;
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 10;
		rightPane.setLayout(layout);
		
		rightPane.setLayoutData(gdata);
		
		// Creation order fixes the top-to-bottom order in rightPane: base info, side bar, menu
		// items, command buttons, status bar.
		createBaseInfoAndSideBarSection();
		
		createMenuItemSection();
		createCommandAndStatusSection();
		
		
		// Must follow createBaseInfoAndSideBarSection, since pageBaseInfoSection is null before
		// it; this hands the page list to the base info section as its page info changed listener.
		pageBaseInfoSection.setPageInfoChangedListener(pageContainerSection);
				
		//complete the layout
		
		scrollForm.setContent(body);
		// reflow(true) recomputes the scrolled form's layout once all sections exist.
		scrollForm.reflow(true);
		
	}
	
	private void createCommandAndStatusSection(){
		//command buttons
		pageMommandButtonSection = new CommandButtonSection();
		// Description and title come from PageConfigInfoBundle, so a missing key shows up on
		// screen wrapped in exclamation marks.
		pageMommandButtonSection.setDescription(PageConfigInfoBundle.getString("InputBaseInfoPage.desc"));
		pageMommandButtonSection.setText(PageConfigInfoBundle.getString("InputCommandBarPage.title"));
		pageMommandButtonSection.setToolkit(formToolkit);
		pageMommandButtonSection.setParent(this);
		
		pageMommandButtonSection.create(rightPane, new GridData(GridData.FILL_BOTH));
		pageContainerSection.addPageSelectionListener(pageMommandButtonSection);
		
		//status bar
		pageStatusBarSection = new StatusBarSection();
		pageStatusBarSection.setDescription(PageConfigInfoBundle.getString("InputStatusbarPage.desc"));
		pageStatusBarSection.setText(PageConfigInfoBundle.getString("InputStatusbarPage.title"));
		pageStatusBarSection.setToolkit(formToolkit);
		pageStatusBarSection.setParent(this);
		
		pageStatusBarSection.create(rightPane, new GridData(GridData.FILL_BOTH));
		pageContainerSection.addPageSelectionListener(pageStatusBarSection);
	}

	private void createMenuItemSection() {
		//menu item
		menuItemSection = new MenuItemSection();
		menuItemSection.setDescription(PageConfigInfoBundle.getString("InputMenuItemPage.desc"));
		menuItemSection.setText(PageConfigInfoBundle.getString("InputMenuItemPage.title"));
		menuItemSection.setToolkit(formToolkit);
		menuItemSection.setParent(this);
		
		menuItemSection.create(rightPane, new GridData(GridData.FILL_BOTH));
		pageContainerSection.addPageSelectionListener(menuItemSection);
		
	}

	private void createBaseInfoAndSideBarSection() {
		//page base info
		pageBaseInfoSection = new PageBaseInfoSection();
		pageBaseInfoSection.setDescription(PageConfigInfoBundle.getString("InputBaseInfoPage.desc"));
		pageBaseInfoSection.setText(PageConfigInfoBundle.getString("InputBaseInfoPage.title"));
		pageBaseInfoSection.setToolkit(formToolkit);
		pageBaseInfoSection.setParent(this);
		
		pageBaseInfoSection.create(rightPane, new GridData(GridData.FILL_BOTH));
		pageContainerSection.addPageSelectionListener(pageBaseInfoSection);
		
		sideBarSection = new SideBarSection();
		sideBarSection.setDescription(PageConfigInfoBundle.getString("InputSideBarPage.desc"));
		sideBarSection.setText(PageConfigInfoBundle.getString("InputSideBarPage.title"));
		sideBarSection.setToolkit(formToolkit);
		sideBarSection.setParent(this);
		
		sideBarSection.create(rightPane, new GridData(GridData.FILL_BOTH));
		pageContainerSection.addPageSelectionListener(sideBarSection);
				
	}
	
	public void synchronizeData(Document xmlDocument) {
		// The document is stored even when null, and in that case updateForm skips every section.
		document = xmlDocument;
		updateForm();
	}
	
	private void updateForm() {
		if (document != null) {
			if (pageBaseInfoSection != null) {
				pageBaseInfoSection.initialize(document);
				// Focus goes to the base info section after it has been loaded.
				pageBaseInfoSection.setFocus();
			}
			
			if (menuItemSection != null) {
				menuItemSection.initialize(document);
			}
			
			if (pageMommandButtonSection != null) {
				pageMommandButtonSection.initialize(document);
			}
			
			if (pageStatusBarSection != null) {
				pageStatusBarSection.initialize(document);
			}
			if (sideBarSection != null) {
				sideBarSection.initialize(document);
			}
			// The page container is initialized last, after all five right-hand sections have
			// received the document.
			if (pageContainerSection != null) {
				pageContainerSection.initialize(document);
			}
		}
		
	}
	
	/**
	 * Only base info and side bar are written; menu items, command buttons and status bar are
	 * loaded in updateForm but not serialized here, and unlike updateForm the document is not
	 * null-checked.
	 */
	public void serializeFormToDOM(Document xmlDocument) {
		if (pageBaseInfoSection != null) {
			pageBaseInfoSection.serializeFormToDOM(xmlDocument);
			pageBaseInfoSection.setFocus();
		}
		if (sideBarSection != null) {
			sideBarSection.serializeFormToDOM(xmlDocument);
		}
		
	}
}
