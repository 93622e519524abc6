package com.obnonor.tests.data;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.tests.UI;
import com.obnonor.tests.UiFileFixture;
import com.obnonor.tests.Workspace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The project the data tests work in: an Obnonor Java application with data binding support, the
 * platform's data plugin in its plugin folder (as the Data facet puts it there), and the UI file
 * src/people.nxml with its data people.xml in the web application folder, opened in the UI editor.
 */
final class DataFixture extends UiFileFixture {

	/**
	 * dataElements matches only this namespace. An element with the same local name in another
	 * namespace is not counted.
	 */
	static final String DATA_NS = "http://obnonor.com/data";

	private DataFixture(IFile uiFile) throws Exception {
		super(uiFile);
	}

	static DataFixture open(String projectName) throws Exception {
		IProject project = Workspace.application(projectName);
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		// The folder is set first, so the files written below under WebContent are in the web
		// application folder.
		settings.setWebApplicationFolder("WebContent");
		Workspace.write(project.getFile("WebContent/WEB-INF/obnonor-client.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<client-app/>\n");
		settings.addDataBindingSupport(true);
		// DataViewTest touches this jar to make the open designer reload.
		Workspace.pluginJar(project, "obnonor-data.jar");
		Workspace.write(project.getFile("WebContent/people.xml"), Workspace.resource("/data/people.xml"));
		IFile uiFile = project.getFile("src/people.nxml");
		// The data source people in this file reads WebContent/people.xml, written just above.
		Workspace.write(uiFile, Workspace.resource("/data/people.nxml"));
		return new DataFixture(uiFile);
	}

	/** The data elements of the tag in the UI file's document. */
	NodeList dataElements(String tag) {
		// The list is read from the designer's document, so it shows edits the wizards made before
		// any save.
		return designer().getFileDocument().getElementsByTagNameNS(DATA_NS, tag);
	}

	/** The first data element of the tag whose attribute has the value, or null. */
	Element dataElement(String tag, String attribute, String value) {
		NodeList elements = dataElements(tag);
		for (int i = 0; i < elements.getLength(); i++) {
			// value must not be null; the first match in document order wins.
			if (value.equals(((Element) elements.item(i)).getAttribute(attribute))) {
				return (Element) elements.item(i);
			}
		}
		return null;
	}

	/** The wizard in the data wizard dialog, as the data actions open it, not blocking. */
	static WizardDialog show(IWizard wizard) {
		WizardDialog dialog = new ObnonorDataWizardDialog(UI.window().getShell(), wizard);
		// Not blocking, so the test goes on and drives the dialog. The caller must close it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Next, as the user presses it. */
	static void next(WizardDialog dialog) {
		press(dialog, "Next >");
	}

	/** Finish, as the user presses it. */
	static void finish(WizardDialog dialog) {
		press(dialog, "Finish");
	}

	/** Types the value into the row of the table whose first column is the name, as the user does. */
	static void editRow(Table table, String name, String value) {
		for (TableItem item : table.getItems()) {
			if (item.getText(0).equals(name)) {
				// The selection event carries the item, as a click does; this opens the row's cell
				// editor.
				Event select = new Event();
				select.item = item;
				table.setSelection(item);
				table.notifyListeners(SWT.Selection, select);
				// The cell editor is the only text field inside the table once the row is
				// selected.
				Text editor = UI.find(table, Text.class).get(0);
				editor.setText(value);
				return;
			}
		}
		// A missing row fails the test here instead of leaving the value untyped.
		throw new AssertionError("no row " + name);
	}
}
