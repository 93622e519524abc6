/*
 * Wizard step for the new page's menu groups, which are edited in a MenuItemSection tree. On
 * finish, each top-level item's element receives its children's elements in tree order and is
 * appended to a menuGroups element added to the page element. An empty tree adds nothing.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.editors.ref.PageConfigInfoBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NewPageMenuItemPage extends NewPageBaseWizardPage {

	private MenuItemSection menuItemSection = new MenuItemSection();
	
	protected NewPageMenuItemPage(NewPageModel model, String pageName) {
		super(model, pageName);
	}

	public void createControl(Composite parent) {
		setTitle(PageConfigInfoBundle.getString("InputMenuItemPage.title"));
		setDescription(PageConfigInfoBundle.getString("InputMenuItemPage.desc"));
		
		Composite container = new Composite(parent, SWT.NONE);
		menuItemSection.setDescription("Define specific menu items in the page.");
		menuItemSection.setText("Menu-items Definition");
		menuItemSection.setToolkit(model.get_formToolkit());
		// Both are needed: the section's handlers take the project from the model and, when adding
		// menu items or editing, the document from doc.
		menuItemSection.setModel(model);
		menuItemSection.setDoc(model.getDocument());
		menuItemSection.createSectionBody(container);
		menuItemSection.updateButtons();
		setControl(container);
	}

	public void performFinish() {
		Element page = model.getPageElement();
		Tree menuroot = menuItemSection.getMenuItem();
		if(menuroot.getItemCount() != 0){
			Element menuGroups = model.getDocument().createElement("menuGroups");
			
			if (menuroot != null && menuroot.getItemCount() != 0) {
				for(int i = 0; i < menuroot.getItemCount(); i++){
					//get group
					TreeItem groupitem = menuroot.getItem(i);
					Node menu = (Node)groupitem.getData();
					//get menuItem
					for(int n = 0; n < groupitem.getItemCount(); n++){
						TreeItem menutiem = groupitem.getItem(n);
						Node menuitems = (Node)menutiem.getData();
						// For a child that addItem already inserted into the DOM, appendChild
						// moves it, because a DOM node can have only one parent.
						menu.appendChild(menuitems);
					}
					menuGroups.appendChild(menu);
				}
			}
			page.appendChild(menuGroups);
		}
	}
}
