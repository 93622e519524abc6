/*
 * Collects a new page's name, title and optional Alt access key in the first wizard step, and
 * validates them as the user types. Edits to the name, the access-key box or the key chooser all
 * go through checkHotKeys or checkPageName, so a clashing key's message takes precedence over the
 * name check. When the page is hidden, setVisible copies the three values into the shared
 * NewPageModel and puts a prompt naming the page on the following xal-file page. The model's
 * key-to-page map must be set before any key is checked.
 */
package com.obnonor.editors.ref.section.page.wizard;

import com.obnonor.editors.ref.PageConfigInfoBundle;
import com.obnonor.editors.ref.section.page.HotkeysCombo;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewPageBaseInfoWizardPage extends NewPageWizardPageBase {
	
	private Text pageNameText;
	private Text titleText;
	private Button accessKey;
	private CCombo hotKeys ;

	/**
	 * Holds the Alt label and the key chooser, and stays hidden until the access-key box is
	 * ticked.
	 */
	private Composite  accessKeyContainer = null;
	
	protected NewPageBaseInfoWizardPage(NewPageModel model, String pageName) {
		super(pageName);
		this.model = model;
	}

	public NewPageBaseInfoWizardPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}
	
	/**
	 * Lays out a two-column grid with each label in the left column and its field in the right.
	 * The access-key box takes the left cell of the last row, and the key chooser row takes the
	 * right cell.
	 */
	public void createControl(Composite parent) {
		//Title and description
		setTitle(PageConfigInfoBundle.getString("InputBaseInfoPage.title"));
		setDescription(PageConfigInfoBundle.getString("InputBaseInfoPage.desc"));
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 10;
		layout.makeColumnsEqualWidth = false;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		GridData gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
		gd.horizontalSpan = 2;
		gd.heightHint = 10;

		GridData gd2 = null;
			
		//page name
		Label pageNameLabel = new Label(container, SWT.NULL);
		pageNameLabel.setText("Name:");
		pageNameLabel.setToolTipText(PageConfigInfoBundle.getString("InputBaseInfoPage.PageNameToolTip"));
		pageNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		gd2 = new GridData(SWT.FILL, SWT.TOP, true, false);
		pageNameText = new Text(container, SWT.BORDER);
		pageNameText.setLayoutData(gd2);
		pageNameText.setToolTipText(PageConfigInfoBundle.getString("InputBaseInfoPage.PageNameToolTip"));
		pageNameText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				// A ticked box checks the key first; the name is checked when the key is free.
				if (accessKey.getSelection()) {
					checkHotKeys();
				} else {
					checkPageName(pageNameText.getText());
				}
			}
		});
		
		//page title
		Label titleLabel = new Label(container, SWT.NULL);
		titleLabel.setText("Title:");
		titleLabel.setToolTipText(PageConfigInfoBundle.getString("InputBaseInfoPage.PageTitleToolTip"));
		titleText = new Text(container, SWT.BORDER);
		titleText.setToolTipText(PageConfigInfoBundle.getString("InputBaseInfoPage.PageTitleToolTip"));
		titleText.setLayoutData(gd2);
		
		//access key
		accessKey = new Button(container, SWT.CHECK);
		accessKey.setText("Access Key");
		GridData checkgd = new GridData();
		checkgd.horizontalAlignment = GridData.END;
		accessKey.setLayoutData(checkgd);
		accessKey.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				if( accessKey.getSelection()) {
					accessKeyContainer.setVisible(true);
					// Ticking the box shows the key chooser and checks the current key; unticking
					// hides it and checks the name alone again.
					checkHotKeys();
				} else {
					accessKeyContainer.setVisible(false);
					checkPageName(pageNameText.getText());
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		// Created straight after the checkbox, so that it fills the right-hand cell of the same
		// grid row.
		accessKeyContainer = new Composite(container,SWT.FLAT);
		GridLayout gl = new GridLayout(2,false);
		accessKeyContainer.setLayout(gl);
		GridData gdd = new GridData(GridData.FILL_HORIZONTAL);
		accessKeyContainer.setLayoutData(gdd);
		accessKeyContainer.setVisible(false);
		Label actionLabel = new Label(accessKeyContainer,SWT.NULL);
		actionLabel.setText(":Alt + ");
		hotKeys = HotkeysCombo.createHotKeysComboBox(accessKeyContainer);
		hotKeys.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent arg0) {
				checkHotKeys();
			}
		});
		
		setControl(container);
		// Runs the name check once on the empty field, so the page opens with whatever message
		// checkPageName sets for an empty name.
		checkPageName(pageNameText.getText());
	}
	
	public void setVisible(boolean visible) {
		if (!visible) {
			// An unticked box stores no key, whatever the hidden chooser still shows.
			model.setAccesskey(accessKey.getSelection() ? hotKeys.getText() : "");
			model.setPageName(pageNameText.getText());
			model.setPageTitle(titleText.getText());
			// The next page must be the xal-file selection page for this cast to hold. Its error
			// message serves as the prompt shown on arrival; for a page named Orders it reads:
			// Please select an xal file for 'Orders' page.
			SelectPageXalFileWizardPage nextPage = (SelectPageXalFileWizardPage)getNextPage();
			String message = new StringBuilder("Please select an xal file for '").append(model.getPageName()).append("' page.").toString();
			nextPage.setErrorMessage(message);
		}
		
		super.setVisible(visible);
	}
	
	/**
	 * An empty key never clashes; otherwise the key is looked up in the model's key-to-page map,
	 * which must have been set. A free key leaves the page name's check to decide the message.
	 */
	private void checkHotKeys() {
		// The key is trimmed before the lookup, so a key typed as " F " is looked up as "F".
		String hotkey = hotKeys.getText().trim();
		String pagename = model.getHotKeysContainer().get(hotkey);
		// For example, with the map holding F mapped to Orders, choosing F shows a message naming
		// Orders and leaves the name unchecked.
		if( !hotkey.equals("") && pagename != null) {
			String message = new StringBuilder("This access key '").append(hotkey).append("' has been registered for ").append(pagename ).append(",  please select another one.").toString();
			setErrorMessage(message);
		} else {
			checkPageName(pageNameText.getText());
		}
	}
}
