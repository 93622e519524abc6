package com.obnonor.tests.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.data.wizards.datasource.ConfigDataSourceWizard;
import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.tests.UI;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** J49: the data source wizards (Data view > New > Data Source..., Edit Configuration...). */
public class DataSourceWizardTest {

	private DataFixture fixture;

	@Before
	public void open() throws Exception {
		fixture = DataFixture.open("datasource");
	}

	@After
	public void close() throws Exception {
		fixture.close();
	}

	/** Type and id, source, then Finish: the data source is written into the UI file. */
	@Test
	public void createDataSourceWritesTheDataSource() throws Exception {
		CreateDataSourceWizard wizard = new CreateDataSourceWizard(fixture.designer().getRootElement());
		WizardDialog dialog = DataFixture.show(wizard);
		try {
			UI.find(wizard.getPages()[0].getControl(), Text.class).get(0).setText("orders");
			DataFixture.next(dialog);
			DataFixture.next(dialog);
			Table attributes = UI.find(dialog.getCurrentPage().getControl(), Table.class).get(0);
			DataFixture.editRow(attributes, "source", "orders.xml");
			DataFixture.finish(dialog);
		} finally {
			dialog.close();
		}
		Element created = fixture.dataElement("documentDataSource", "id", "orders");
		assertTrue(fixture.saved(), created != null);
		assertEquals("orders.xml", created.getAttribute("source"));
		assertTrue(fixture.saved().contains("orders.xml"));
	}

	/** Edit Configuration changes the source of a data source and keeps its id. */
	@Test
	public void configDataSourceChangesTheSource() throws Exception {
		ConfigDataSourceWizard wizard = new ConfigDataSourceWizard(fixture.component("people"));
		WizardDialog dialog = DataFixture.show(wizard);
		try {
			DataFixture.next(dialog);
			Table attributes = UI.find(dialog.getCurrentPage().getControl(), Table.class).get(0);
			DataFixture.editRow(attributes, "source", "others.xml");
			DataFixture.finish(dialog);
		} finally {
			dialog.close();
		}
		assertEquals("others.xml", fixture.dataElement("documentDataSource", "id", "people").getAttribute("source"));
	}
}
