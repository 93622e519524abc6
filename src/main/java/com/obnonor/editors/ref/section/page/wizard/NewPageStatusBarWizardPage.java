/*
 * Collects status panels for a new page and writes them into its XML. createControl wires the
 * status bar section to the shared model, toolkit and document, then builds its table, where each
 * row carries an element as data. At finish, the rows' elements are gathered under one
 * statusPanels element that is appended to the page element. createControl must have run and the
 * page element must be set in the model first.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.editors.ref.PageConfigInfoBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NewPageStatusBarWizardPage extends NewPageBaseWizardPage {

	protected NewPageStatusBarWizardPage(NewPageModel model, String pageName) {
		super(model, pageName);
	}
	private StatusBarSection statusBarSection = new StatusBarSection();

	public void performFinish() {
		Element page = this.model.getPageElement();
		Table table = statusBarSection.getTableContainer();
		
		// With no rows nothing is added, so the page gets no empty statusPanels element, and row
		// order becomes child order.
		if (table.getItemCount() != 0) {
			Element statusPanels = this.model.getDocument().createElement("statusPanels");
			if (table != null && table.getItemCount() != 0) {
				for (int i = 0; i < table.getItemCount(); i++) {
					Node ele = (Node) table.getItem(i).getData();
					statusPanels.appendChild(ele);
				}	
			}
			page.appendChild(statusPanels);
		}
	
	}
	
	public void createControl(Composite parent) {
		this.setTitle(PageConfigInfoBundle.getString("InputStatusbarPage.title"));
		this.setDescription(PageConfigInfoBundle.getString("InputStatusbarPage.desc"));
		Composite c = new Composite(parent, SWT.NONE);
		
		statusBarSection.setDescription(PageConfigInfoBundle.getString("InputStatusbarPage.desc"));
		statusBarSection.setText(PageConfigInfoBundle.getString("InputStatusbarPage.title"));
		statusBarSection.setToolkit(this.model.get_formToolkit());
		statusBarSection.setModel(this.model);
		statusBarSection.setDoc(this.model.getDocument());
		statusBarSection.createSectionBody(c);
		statusBarSection.updateButtons();
		
		this.setControl(c);
	}
	
	
	
	
}
