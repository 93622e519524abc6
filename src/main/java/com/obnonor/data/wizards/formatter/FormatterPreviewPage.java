/*
 * Shows the model's formatter element as XML text in a read-only, wrapping text area. The text is
 * rebuilt from the model each time the page becomes visible, so it reflects the element as the
 * earlier page last wrote it.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.XmlParser;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Last page of the formatter wizard: the formatter element as it will be written, read-only.
 */
public class FormatterPreviewPage extends WizardPage {
	private static final String PAGE_TITLE = FormatterWizardBundle.getString("FormatterPreviewPage.title"); //$NON-NLS-1$
	private static final String PAGE_DESC = FormatterWizardBundle.getString("FormatterPreviewPage.desc"); //$NON-NLS-1$

	private FormatterWizardModel formatterWizardModel;
	private Text previewText;

	public FormatterPreviewPage(String pageName, FormatterWizardModel formatterWizardModel) {
		super(pageName);
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESC);
		this.formatterWizardModel = formatterWizardModel;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(container, SWT.LEFT);
		label.setText("Formatter Tag"); //$NON-NLS-1$
		SWTUtil.setBold(label);
		previewText = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		previewText.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The vertical scroll bar is handled by SWTUtil.autoHideVerticalScrollBar.
		SWTUtil.autoHideVerticalScrollBar(previewText);
		setControl(container);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// While the model has no element, the text keeps its earlier content, which is empty on
		// the first showing.
		if (visible && formatterWizardModel.getElement() != null) {
			previewText.setText(XmlParser.convertNodeToString(formatterWizardModel.getElement()));
		}
	}
}
