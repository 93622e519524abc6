/*
 * Drives a multi-page wizard that adds a page entry to an XML document held in a shared model. The
 * constructor stores the document in the model, and addPages creates the pages, all sharing that
 * model, keeping references to five of them. At finish, the xal file is copied into the model and
 * a page element is built and appended under the first pages element. Each later page then adds
 * its own content to that element.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.editors.ref.PageConfigInfoBundle;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.forms.editor.FormPage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewPageWizard extends Wizard {
	private static final String WINDOW_TITLE = PageConfigInfoBundle.getString("NewPageWizard.title");
	
	private NewPageModel model = null;
	private FormPage parent = null;
	
	private SelectPageXalFileWizardPage selectPageXalFileWizardPage = null;
	private NewPageMenuItemPage newPageMenuItemPage = null;
	private NewPageCommandBarWizardPage newPageCommandBarWizardPage = null;
	private NewPageStatusBarWizardPage newPageStatusBarWizardPage = null;
	private NewPageSideBarWizardPage newPageSideBarWizardPage = null;
	
	
	public NewPageWizard(NewPageModel model, Document doc, FormPage parent) {
		this.setWindowTitle(WINDOW_TITLE);
		this.model = model;
		this.model.setDocument(doc);
		this.parent = parent;
		
		this.setDefaultPageImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.formatter_wizard.gif"));
		this.setForcePreviousAndNextButtons(true);
	}
	
	public NewPageWizard() {
		
	}

	/**
	 * Order matters here: the xal file must be in the model before createPageBaseInfo reads it,
	 * and the page element must be set before the menu, command bar, status bar and side bar pages
	 * append to it. These fields stay null until addPages has run.
	 */
	@Override
	public boolean performFinish() {	
		selectPageXalFileWizardPage.performFinish();
		
		createPageBaseInfo();
		
		newPageMenuItemPage.performFinish();
		newPageCommandBarWizardPage.performFinish();
		newPageStatusBarWizardPage.performFinish();
		newPageSideBarWizardPage.performFinish();
		
		return true;
	}
	
	private void createPageBaseInfo() {
		if (this.model.getDocument() == null)
			return;
		
		Element app = XmlParser.getFirstElementByTagName(this.model.getDocument(), "pages");
		
		Element page = this.model.getDocument().createElement("page");
		// accessKey is written only when it is non-null and non-empty, and title is written only
		// when the xal file is non-null and non-empty.
		if (this.model.getAccesskey() != null && !this.model.getAccesskey().equals(""))
			page.setAttribute("accessKey", this.model.getAccesskey());
		page.setAttribute("name", this.model.getPageName());
		page.setAttribute("xal", this.model.getXalFile());
		if (this.model.getXalFile() != null&& !this.model.getXalFile().equals(""))
			page.setAttribute("title", this.model.getPageTitle());
		
		app.appendChild(page);
		this.model.setPageElement(page);
	}
	
	public void addPages() {
		this.addPage(new NewPageBaseInfoWizardPage(this.model, "PageBaseInfo"));
		selectPageXalFileWizardPage = new SelectPageXalFileWizardPage(this.model, "PageXalFile");
		this.addPage(selectPageXalFileWizardPage);
		newPageMenuItemPage = new NewPageMenuItemPage(this.model, "PageMenuItem");
		this.addPage(newPageMenuItemPage);
		newPageCommandBarWizardPage = new NewPageCommandBarWizardPage(this.model, "CommandBar");
		this.addPage(newPageCommandBarWizardPage);
		newPageStatusBarWizardPage = new NewPageStatusBarWizardPage(this.model, "StatusBar");
		this.addPage(newPageStatusBarWizardPage);
		newPageSideBarWizardPage = new NewPageSideBarWizardPage(this.model, "SideBar", this.parent);
		this.addPage(newPageSideBarWizardPage);
		
		super.addPages();
	}	
}
