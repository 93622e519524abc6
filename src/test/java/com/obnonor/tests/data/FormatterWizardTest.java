package com.obnonor.tests.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.data.wizards.formatter.CreateFormatterWizard;
import com.obnonor.data.wizards.formatter.EditFormatterWizard;
import com.obnonor.data.wizards.formatter.FormatterWizardDialog;
import com.obnonor.tests.UI;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** The formatter wizard (Data view > New > Formatter...). */
public class FormatterWizardTest {

	private DataFixture fixture;
	private CreateFormatterWizard wizard;
	private WizardDialog dialog;

	@Before
	public void open() throws Exception {
		fixture = DataFixture.open("formatter");
		// the decimal formatter is the type chosen first
		open(null);
	}

	/** The wizard on the page of the type (null: the first type), as the Data view opens it. */
	private void open(String type) {
		// Reopening closes the setup's dialog first, so one wizard is open at a time.
		if (dialog != null) {
			dialog.close();
		}
		wizard = new CreateFormatterWizard(fixture.designer().getRootElement());
		if (type != null) {
			wizard.setDefaultSelectionType(type);
		}
		dialog = new FormatterWizardDialog(UI.window().getShell(), wizard);
		// Without blocking, open returns and the test can drive the wizard.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Next leaves the type page for the page of the chosen formatter type.
		DataFixture.next(dialog);
	}

	@After
	public void close() throws Exception {
		dialog.close();
		fixture.close();
	}

	/** A decimal formatter with its pattern is written into the UI file. */
	@Test
	public void formatterWizardWritesTheFormatter() throws Exception {
		IWizardPage page = dialog.getCurrentPage();
		UI.find(page.getControl(), Text.class).get(0).setText("price");
		DataFixture.editRow(UI.find(page.getControl(), Table.class).get(0), "pattern", "0.00");
		DataFixture.finish(dialog);
		Element formatter = fixture.dataElement("decimalFormatter", "id", "price");
		assertTrue(fixture.saved(), formatter != null);
		assertEquals("0.00", formatter.getAttribute("pattern"));
	}

	/** Create Formatter Chain: the formatter checked in the list is the chain's reference. */
	@Test
	public void formatterChainReferencesTheCheckedFormatter() throws Exception {
		open("formatterChain");
		IWizardPage page = dialog.getCurrentPage();
		UI.find(page.getControl(), Text.class).get(0).setText("prices");
		Table table = UI.find(page.getControl(), Table.class).get(0);
		for (TableItem item : table.getItems()) {
			// Column 1 holds the formatter's id; only "money" ends up checked.
			item.setChecked("money".equals(item.getText(1)));
		}
		// setChecked sends no event, so the MouseUp makes the page read the checks.
		table.notifyListeners(SWT.MouseUp, new Event());
		DataFixture.finish(dialog);
		Element chain = fixture.dataElement("formatterChain", "id", "prices");
		assertTrue(fixture.saved(), chain != null);
		assertEquals("money", ((Element) chain.getElementsByTagNameNS("*", "formatterReference").item(0)).getAttribute("formatter"));
	}

	/** Create Formatter Chain: Up moves a checked formatter before the one above it in the chain. */
	@Test
	public void upMovesTheFormatterInTheChain() throws Exception {
		// This first writes a decimal formatter "price", so the chain has two formatters to put in
		// order.
		UI.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText("price");
		DataFixture.finish(dialog);
		open("formatterChain");
		IWizardPage page = dialog.getCurrentPage();
		UI.find(page.getControl(), Text.class).get(0).setText("prices");
		Table table = UI.find(page.getControl(), Table.class).get(0);
		for (TableItem item : table.getItems()) {
			item.setChecked("money".equals(item.getText(1)) || "price".equals(item.getText(1)));
		}
		table.notifyListeners(SWT.MouseUp, new Event());
		// the second of the two in the list, moved above the first
		String second = null;
		for (TableItem item : table.getItems()) {
			if (item.getChecked()) {
				table.setSelection(item);
				second = item.getText(1);
			}
		}
		// Up acts on the selected row, the last checked one.
		DataFixture.press(dialog, "Up");
		DataFixture.finish(dialog);
		Element chain = fixture.dataElement("formatterChain", "id", "prices");
		assertTrue(fixture.saved(), chain != null);
		assertEquals(second, ((Element) chain.getElementsByTagNameNS("*", "formatterReference").item(0)).getAttribute("formatter"));
	}

	/** Edit Formatter Chain: finishing without a change keeps the chain's order of references. */
	@Test
	public void editKeepsTheOrderOfTheChain() throws Exception {
		// This builds the chain, whose first reference is the one moved up.
		upMovesTheFormatterInTheChain();
		Element chain = fixture.dataElement("formatterChain", "id", "prices");
		String first = ((Element) chain.getElementsByTagNameNS("*", "formatterReference").item(0)).getAttribute("formatter");
		// The create dialog is closed before the edit wizard opens on the written element.
		dialog.close();
		dialog = new FormatterWizardDialog(UI.window().getShell(),
				new EditFormatterWizard(fixture.designer().getElementModelByFileElement(chain), "formatterChain"));
		dialog.setBlockOnOpen(false);
		dialog.open();
		DataFixture.finish(dialog);
		chain = fixture.dataElement("formatterChain", "id", "prices");
		assertEquals(first, ((Element) chain.getElementsByTagNameNS("*", "formatterReference").item(0)).getAttribute("formatter"));
	}

	/** The id of a formatter the page already has is refused. */
	@Test
	public void definedIdIsRefused() throws Exception {
		IWizardPage page = dialog.getCurrentPage();
		UI.find(page.getControl(), Text.class).get(0).setText("money");
		// "money" is already defined in the fixture's UI file.
		assertFalse(page.isPageComplete());
		assertTrue(page.getErrorMessage(), page.getErrorMessage().contains("already defined"));
	}
}
