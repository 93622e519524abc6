/*
 * Final wizard page showing a read-only preview of the binding. Each time it is shown, it first
 * settles the formatter id in the shared BindingModel and then fills the text box from the model's
 * previews.
 */
package com.obnonor.data.wizards.binding;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.data.wizards.formatter.CreateFormatterWizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

public class CreateBindingSummaryWizardPage extends WizardPage {
	public static final String PAGE_NAME = "CreateBindingSummaryWizardPage";//$NON-NLS-1$
	
	private BindingModel bindingModel;
	private Text previewText;

	public CreateBindingSummaryWizardPage(BindingModel bindingModel) {
		super(PAGE_NAME);
		setTitle("Preview ");
		setDescription("Data binding preview page.");
		this.bindingModel = bindingModel;
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		content.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		content.setLayoutData(gd);

		Label l = new Label(content, SWT.LEFT);
		l.setText("Data Binding Tag");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		l.setLayoutData(gd);

		previewText = new Text(content, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL
				| SWT.WRAP | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);

		previewText.setLayoutData(gd);
		SWTUtil.autoHideVerticalScrollBar(previewText);
		
		setControl(content);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			IWizardPage previous = this.getPreviousPage();
			// The previous page is the formatter list, or the configure page on the wizard's
			// shortcut route; in both cases the model already holds the chosen formatter id.
			if (previous instanceof CreateBindingSelectFormatterWizardPage
					|| previous instanceof CreateBindingConfigureWizardPage) {
				// selection from exist formatter
			}else{
				// Any other previous page is taken to belong to the nested CreateFormatterWizard,
				// and the id attribute of that wizard's model element becomes the binding's
				// formatter id.
				CreateFormatterWizard createWizard = (CreateFormatterWizard)previous.getWizard();
				Element formatterModel = createWizard.getFormatterWizardModel().getElement();
				String formatterId = formatterModel.getAttribute("id");
				bindingModel.setFormatterId(formatterId);
			}
			boolean isInline = bindingModel.isInline();
			// Inline bindings preview only the binding expression; otherwise the binding tag comes
			// first, followed by a blank line.
			String bindingTagPreview = isInline?"":bindingModel.getBindingTagPreview()+"\n\n";
			previewText.setText(bindingTagPreview + bindingModel.getBindingPreview());
		}
		super.setVisible(visible);
	}

}
