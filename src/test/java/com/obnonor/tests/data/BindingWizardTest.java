package com.obnonor.tests.data;

import static org.junit.Assert.assertEquals;

import com.obnonor.data.wizards.binding.CreateBindingWizard;
import com.obnonor.designer.json.JSONBuilderDialog;
import com.obnonor.designer.json.JSONHelper;
import com.obnonor.designer.json.JSONModel;
import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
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
		try {
			// the first data source of the page, "people", is chosen
			DataFixture.next(dialog);
			UI.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText("text");
			UI.find(dialog.getCurrentPage().getControl(), StyledText.class).get(0).setText("/people/person/name");
			DataFixture.finish(dialog);
		} finally {
			dialog.close();
		}
		assertEquals("{bind('people','/people/person/name')}", fixture.component("nameLabel").getAttribute("text"));
	}

	/** The JSON builder of the select statement: once the user clears its expression, OK gives no expression. */
	@Test
	public void jsonBuilderGivesNoExpressionOnceItIsCleared() throws Exception {
		JSONModel json = new JSONModel(JSONHelper.buildFullScaleJSONItem("this",
				JSONHelper.getJSONObject(new ByteArrayInputStream("{\"name\": \"Ann\"}".getBytes("UTF-8")))), "this.name");
		JSONBuilderDialog dialog = new JSONBuilderDialog(UI.window().getShell(), json);
		dialog.setBlockOnOpen(false);
		dialog.open();
		UI.find(dialog.getShell(), StyledText.class).get(0).setText("");
		UI.find(dialog.getShell(), Button.class).stream().filter(button -> "OK".equals(button.getText().replace("&", ""))).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
		assertEquals("", json.getExpression());
	}
}
