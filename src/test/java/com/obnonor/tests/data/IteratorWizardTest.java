package com.obnonor.tests.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.data.wizards.iterator.CreateIteratorWizard;
import com.obnonor.tests.UI;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Arrays;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The iterator wizard (Data view > New > Iterator...) on a list box of the UI file. */
public class IteratorWizardTest {

	private DataFixture fixture;

	@Before
	public void open() throws Exception {
		fixture = DataFixture.open("iterator");
	}

	@After
	public void close() throws Exception {
		fixture.close();
	}

	/**
	 * Data source, name, the data to repeat over: the list box gets an iterator over the persons
	 * whose list item shows the first field, the name.
	 */
	@Test
	public void iteratorWizardRepeatsTheListItemOverTheData() throws Exception {
		ElementModel names = fixture.component("names");
		// This is the list box "names" of the fixture's UI file; the iterator is written as its
		// child.
		CreateIteratorWizard wizard = new CreateIteratorWizard(names, true);
		WizardDialog dialog = DataFixture.show(wizard);
		try {
			// Two Nexts go past the data source and name pages with their defaults, to the data to
			// repeat over.
			DataFixture.next(dialog);
			DataFixture.next(dialog);
			UI.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText("/people/person");
			List fields = UI.find(dialog.getCurrentPage().getControl(), List.class).get(0);
			// The fields of the selected element come in document order, so name is first and is
			// what the list item shows.
			assertEquals("[name, age]", Arrays.toString(fields.getItems()));
			DataFixture.next(dialog);
			DataFixture.finish(dialog);
		} finally {
			dialog.close();
		}
		// The iterator is the list box's first child.
		ElementModel iterator = names.getChildAt(0);
		assertEquals("iterator", iterator.getLocalName());
		assertEquals("people", iterator.getAttribute("dataSource"));
		assertEquals("/people/person", iterator.getAttribute("select"));
		assertEquals("people_iterator", iterator.getAttribute("name"));
		ElementModel listItem = iterator.getChildAt(0);
		assertEquals("listItem", listItem.getLocalName());
		assertEquals("{*('name')}", listItem.getAttribute("text"));
		// The saved file, not only the model, must have the binding.
		assertTrue(fixture.saved().contains("{*('name')}"));
	}
}
