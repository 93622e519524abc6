/*
 * Wizard step in which the user builds the new page's command bar in a CommandBarSecton table. On
 * finish, each row's element is moved under a commandbar element, which is then appended to the
 * page element. Nothing is appended when the table is empty.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.editors.ref.PageConfigInfoBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NewPageCommandBarWizardPage extends NewPageBaseWizardPage {

	private CommandBarSecton commandButtonSection = new CommandBarSecton();
	
	protected NewPageCommandBarWizardPage(NewPageModel model, String pageName) {
		super(model, pageName);
	}

	/**
	 * Rows are appended in table order, so the order shown is the order written; the model's page
	 * element must already be set.
	 */
	public void performFinish() {
		Element page = model.getPageElement();
		Table table = commandButtonSection.getCommandItem();
		if(table.getItemCount() != 0){
			Element commandBar = model.getDocument().createElement("commandbar");
			
			if (table != null && table.getItemCount() != 0) {
				for(int i = 0; i < table.getItemCount(); i++){
					TableItem item = table.getItem(i);
					Node node = (Node)item.getData();
					commandBar.appendChild(node);
				}
			}
			page.appendChild(commandBar);
		}
	}

	@Override
	public void createControl(Composite parent) {
		setTitle(PageConfigInfoBundle.getString("InputCommandBarPage.title"));
		setDescription(PageConfigInfoBundle.getString("InputCommandBarPage.desc"));
		
		Composite container = new Composite(parent, SWT.NONE);
		commandButtonSection.setDescription(PageConfigInfoBundle.getString("InputBaseInfoPage.desc"));
		commandButtonSection.setText(PageConfigInfoBundle.getString("InputCommandBarPage.title"));
		commandButtonSection.setToolkit(model.get_formToolkit());
		commandButtonSection.createSectionBody(container);
		// The section's add and edit handlers read the model only when the user acts, so attaching
		// it after the body is built is enough.
		commandButtonSection.setModel(model);
		commandButtonSection.updateButtons();

		setControl(container);
	}
}
