/*
 * Wizard step that configures an optional side bar through a SideBarSection, and on finish appends
 * a sideBar element to the page element. The xal file name decides whether a side bar is written
 * at all, and position and width become attributes only when they are non-empty.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.editors.ref.PageConfigInfoBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.editor.FormPage;
import org.w3c.dom.Element;

public class NewPageSideBarWizardPage extends NewPageBaseWizardPage {
	
	private SideBarSection sideBarSection = null;

	/**
	 * The section is created and given its parent form page here, so it already exists before the
	 * wizard asks this page for its controls.
	 */
	protected NewPageSideBarWizardPage(NewPageModel model, String pageName,FormPage page) {
		super(model, pageName);
		sideBarSection = new SideBarSection();
		sideBarSection.setParent(page);
	}

	public void performFinish() {
		String xalfile = sideBarSection.getXalFileNameText().getText();
		// An empty xal name skips the side bar entirely, even when position or width were filled
		// in. For example, position left, width 200 and xal side.xal give a sideBar with all three
		// attributes, while a blank width leaves that attribute out.
		if(!xalfile.equals("")) {
			Element sidebar = model.getDocument().createElement("sideBar");
			if(sideBarSection.getSideBarPosition().getText() != null && !sideBarSection.getSideBarPosition().getText().equals("")) {
				sidebar.setAttribute("position", sideBarSection.getSideBarPosition().getText());
			}
			
			if(sideBarSection.getSideWidthText().getText() != null && !sideBarSection.getSideWidthText().getText().equals("")) {
				sidebar.setAttribute("width", sideBarSection.getSideWidthText().getText());
			}
			
			if(sideBarSection.getXalFileNameText().getText() != null && !sideBarSection.getXalFileNameText().getText().equals("")) {
				sidebar.setAttribute("xal", sideBarSection.getXalFileNameText().getText());
			}
			
			model.getPageElement().appendChild(sidebar);
		}
	}

	@Override
	public void createControl(Composite parent) {
		setTitle(PageConfigInfoBundle.getString("InputSideBarPage.title"));
		setDescription(PageConfigInfoBundle.getString("InputSideBarPage.desc"));
		
		Composite container = new Composite(parent, SWT.NONE);
		sideBarSection.setDescription(PageConfigInfoBundle.getString("InputSideBarPage.desc"));
		sideBarSection.setText(PageConfigInfoBundle.getString("InputSideBarPage.title"));
		sideBarSection.setToolkit(model.get_formToolkit());
		sideBarSection.setModel(model);
		sideBarSection.setDocument(model.getDocument());
		sideBarSection.createSectionBody(container);

		setControl(container);
	}
}
