/*
 * Each time the page is shown it asks the data source helper for the properties of the event
 * model's data source and fills one read-only text from them. Nothing is written back to the
 * model, so the page only reflects what earlier pages set.
 */
package com.obnonor.data.wizards.datasource;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.utils.DataSourceHelper;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Properties;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;

/**
 * Read-only page that shows the data the data source's source gives: the XML document of a
 * document data source, the object of an object data source, or why it can't be read.
 */
public class DataSourcePreviewWizardPage extends WizardPage {
	protected static final String PAGE_NAME = "DataSourcePreviewWizardPage"; //$NON-NLS-1$

	private EventModel eventModel;
	private Text previewText;

	public DataSourcePreviewWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		setTitle("Data Preview");
		setDescription("The data the source of the data source gives.");
		this.eventModel = eventModel;
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		previewText = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		previewText.setLayoutData(new GridData(GridData.FILL_BOTH));
		SWTUtil.autoHideVerticalScrollBar(previewText);
		setControl(container);
	}

	/**
	 * The text is filled after the base class shows the page, and on every show, so a source
	 * changed on an earlier page is read again. On hide, or without a data source, the text keeps
	 * what it had.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		ElementModel dataSource = eventModel.getDataSourceModel();
		if (visible && dataSource != null) {
			// Any tag whose local name is not documentDataSource is read through the object data
			// source properties.
			Properties props = dataSource.getLocalName().equals("documentDataSource") //$NON-NLS-1$
					? DataSourceHelper.getDocumentDataSourceProperties(dataSource)
					: DataSourceHelper.getObjectDataSourceProperties(dataSource);
			// The DOCUMENT key wins over OBJECT; with neither key, data is null and the MESSAGE
			// property is shown, or an empty string without one.
			Object data = props.containsKey("DOCUMENT") ? props.get("DOCUMENT") : props.get("OBJECT"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// A DOM document is turned into XML text, and any other object is shown by its
			// toString.
			previewText.setText(data instanceof Document ? XmlParser.convertDocumentToString((Document) data)
					: data != null ? data.toString() : props.getProperty("MESSAGE", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
