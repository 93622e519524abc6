/*
 * Extends the servlet class page to keep the class and package texts while the class field is
 * disabled, and to restore both when it is edited again. Verify, modify, key and button listeners
 * on the package field record its value before and after each change.
 */
package com.obnonor.wtp.wizards;

import org.eclipse.jst.servlet.ui.internal.wizard.NewServletClassWizardPage;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;

public class ObnonorNewServletClassWizardPage extends NewServletClassWizardPage {

	protected String classTextValue = "";
	protected String beforePackageTextValue = "";
	protected String afterPackageTextValue = "";
	/**
	 * True while class edits are accepted and recorded. It is false after the class text changes
	 * while disabled, which makes the next enabled change restore the saved values.
	 */
	protected boolean modifyClassText = true;

	public ObnonorNewServletClassWizardPage(IDataModel model, String pageName,
			String title, String titleDesc, String imageName) {
		super(model, pageName, title, titleDesc, imageName);
	}

	protected Composite createTopLevelComposite(Composite parent) {
		Composite composite = super.createTopLevelComposite(parent);

		classText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Text text = (Text) e.getSource();
				String value = text.getText();
				if (text.getEnabled()) {
					if (modifyClassText) {
						classTextValue = value;
					} else {
						modifyClassText = true;
						text.setText(classTextValue);
						packageText.setText(afterPackageTextValue);
					}
				} else {
					modifyClassText = false;
					afterPackageTextValue = beforePackageTextValue;
				}
			}
		});

		packageText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				String packageValue = packageText.getText();
				// When the package field is empty both now and after its last change, the before
				// value is reset to empty as well.
				if (afterPackageTextValue.equals("") && packageValue.equals("")) {
					beforePackageTextValue = afterPackageTextValue;
				}
			}
		});

		packageText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Text text = (Text) e.getSource();
				afterPackageTextValue = text.getText();
			}
		});

		// Verify fires before the text changes, so this captures the package value prior to each
		// edit.
		packageText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				Text text = (Text) e.getSource();
				beforePackageTextValue = text.getText();
			}
		});

		// A package chosen through the button is recorded as the current before value.
		packageButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				beforePackageTextValue = packageText.getText();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		return composite;
	}

}
