package com.obnonor.tests.data;

import static org.junit.Assert.assertEquals;

import com.obnonor.data.wizards.binding.CreateBindingWizard;
import com.obnonor.tests.UI;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The binding wizard (Data view > New > Binding...) on a component of the UI file. */
public class BindingWizardTest {

	private DataFixture fixture;

	@Before
	public void open() throws Exception {
		fixture = DataFixture.open("binding");
	}

	@After
	public void close() throws Exception {
		fixture.close();
	}

	/** The data source, then the attribute and the select statement: the attribute is bound. */
	@Test
	public void bindingWizardBindsTheAttribute() throws Exception {
		CreateBindingWizard wizard = new CreateBindingWizard(fixture.component("nameLabel"), false, false);
		WizardDialog dialog = DataFixture.show(wizard);
		// The finally keeps a failing step from leaving the dialog open for the next test.
		try {
			// the first data source of the page, "people", is chosen
			DataFixture.next(dialog);
			// The first text field names the bound attribute, and the styled text holds the select
			// expression.
			UI.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText("text");
			UI.find(dialog.getCurrentPage().getControl(), StyledText.class).get(0).setText("/people/person/name");
			DataFixture.finish(dialog);
		} finally {
			dialog.close();
		}
		// The attribute gets a bind of the data source id and the select expression.
		assertEquals("{bind('people','/people/person/name')}", fixture.component("nameLabel").getAttribute("text"));
	}
}
