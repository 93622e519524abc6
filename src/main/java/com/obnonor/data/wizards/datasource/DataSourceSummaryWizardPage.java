/*
 * Shows the finished data source as read-only XML text, as the last step of the data source
 * wizard. The page keeps the EventModel shared with the other pages. Each time the page is shown,
 * it turns the model's current data source element into a string and puts it in the text box. If
 * no data source model is set, the box keeps whatever it showed before.
 */
package com.obnonor.data.wizards.datasource;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.wizards.event.EventModel;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DataSourceSummaryWizardPage extends WizardPage {
	protected static final String PAGE_NAME = "CreateDataSourceSummaryWizardPage";

	private Text previewText;
	private EventModel eventModel;

	public DataSourceSummaryWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		this.setTitle("Completed");
		this.setDescription("Data source preview page.");
		this.eventModel = eventModel;
	}

	public void createControl(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label idLabel = new Label(container, SWT.LEFT);
		idLabel.setText("Data Source Tag");
		idLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		previewText = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		previewText.setLayoutData(gd);
		SWTUtil.autoHideVerticalScrollBar(previewText);
		setControl(container);
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The text is refreshed on every show, not once in createControl, because earlier pages
		// can swap the data source model or change its attributes between visits.
		if (visible && eventModel.getDataSourceModel() != null) {
			previewText.setText(XmlParser.convertNodeToString(eventModel
					.getDataSourceModel().getFileElement()));
		}
	}
}
