package com.obnonor.tests.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.wizards.NxExplorerPage;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.validator.actions.CreateValidatorPopup;
import com.obnonor.validator.views.dnd.ValidatorVisualEditorDropHandler;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Create Validator on a component of the UI editor's outline, attached to the event of a button. */
public class CreateValidatorTest {

	private ValidatorFixture fixture;

	@Before
	public void open() throws Exception {
		fixture = ValidatorFixture.open("createvalidator");
	}

	@After
	public void close() throws Exception {
		fixture.close();
	}

	/**
	 * Outline > Create Validator... on the window: a required field validator of the text of the text
	 * field "name", invoked by the onCommand event of the button "save".
	 */
	@Test
	public void createValidatorForTheComponentInvokedByTheButton() throws Exception {
		CreateValidatorPopup delegate = (CreateValidatorPopup) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.validator.outline.CreateValidator");
		IAction action = new Action() {};
		// the outline's node of the window, as the outline hands it to the action
		ElementModel window = fixture.component("name").getParentElement();
		delegate.selectionChanged(action, new StructuredSelection(new StructuralContentOutlineObject(null, window)));
		final String[] value = new String[1];
		UI.runWizard(() -> delegate.run(action), shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			Tree types = UI.find(dialog.getCurrentPage().getControl(), Tree.class).get(0);
			TreeItem required = item(types.getItems()[0].getItems(), "requiredFieldValidator");
			UI.select(types, required);
			value[0] = valueField(dialog).getText();
			valueField(dialog).setText("name.text");
			ValidatorFixture.press(dialog, "Next >");
			ValidatorFixture.press(dialog, "Next >");
			NxExplorerPage invokerPage = (NxExplorerPage) dialog.getCurrentPage();
			invokerPage.selectElementFromTree(fixture.component("save"));
			check(UI.find(invokerPage.getControl(), Table.class), "onCommand");
			ValidatorFixture.press(dialog, "Finish");
		});
		assertEquals("", value[0]);
		NodeList validators = fixture.designer().getFileDocument().getElementsByTagNameNS(ValidatorFixture.VALIDATOR_NS, "requiredFieldValidator");
		assertEquals(1, validators.getLength());
		Element validator = (Element) validators.item(0);
		assertEquals("name.text", validator.getAttribute("value"));
		String id = validator.getAttribute("id");
		assertTrue(id, id.length() > 0);
		String onCommand = fixture.component("save").getAttribute("onCommand");
		assertEquals("validator" + fixture.designer().getTagDelimiter() + id + ".execute()", onCommand);
		String saved = fixture.saved();
		assertTrue(saved, saved.contains("requiredFieldValidator") && saved.contains(onCommand));
	}

	/**
	 * The validator codeLength dragged from the Validator view onto the text field "name": Set
	 * Validator Value and Invoker with its attribute text, Next to the summary, Finish; the
	 * validator checks name.text.
	 */
	@Test
	public void droppedValidatorValueNamesTheComponentOfTheAttribute() throws Exception {
		AbstractNxTreeViewObject codeLength = codeLength();
		UI.window().getActivePage().activate(fixture.editor);
		StructuredSelection dragged = new StructuredSelection(codeLength);
		UI.runWizard(() -> new ValidatorVisualEditorDropHandler().drop(fixture.component("name"), dragged), shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			UI.find(dialog.getCurrentPage().getControl(), Combo.class).get(0).setText("text");
			ValidatorFixture.press(dialog, "Next >"); // the validator's summary
			String preview = UI.find(dialog.getCurrentPage().getControl(), Text.class).get(0).getText();
			assertTrue(preview, preview.contains("value=\"name.text\""));
			ValidatorFixture.press(dialog, "Finish");
		});
		String saved = fixture.saved();
		assertTrue(saved, saved.contains("id=\"codeLength\"") && saved.contains("value=\"name.text\""));
	}

	/**
	 * Create Validator... of type validatorChain with the validator codeLength ticked on Select
	 * Validators, then Finish: the chain's validatorReference names codeLength by its id.
	 */
	@Test
	public void chainReferencesTheTickedValidatorById() throws Exception {
		CreateValidatorPopup delegate = (CreateValidatorPopup) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.validator.outline.CreateValidator");
		IAction action = new Action() {};
		ElementModel window = fixture.component("name").getParentElement();
		delegate.selectionChanged(action, new StructuredSelection(new StructuralContentOutlineObject(null, window)));
		UI.runWizard(() -> delegate.run(action), shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			Tree types = UI.find(dialog.getCurrentPage().getControl(), Tree.class).get(0);
			UI.select(types, item(types.getItems(), "validatorChain"));
			ValidatorFixture.press(dialog, "Next >");
			Table validators = UI.find(dialog.getCurrentPage().getControl(), Table.class).get(0);
			for (TableItem row : validators.getItems()) {
				if ("codeLength".equals(row.getText(1))) {
					row.setChecked(true);
					break;
				}
			}
			ValidatorFixture.press(dialog, "Finish");
		});
		NodeList references = fixture.designer().getFileDocument().getElementsByTagNameNS("*", "validatorReference");
		assertEquals(1, references.getLength());
		assertEquals("codeLength", ((Element) references.item(0)).getAttribute("validator"));
	}

	/**
	 * Create Validator... on a validator of the Validator view while a text editor is the active
	 * editor: no UI editor to create it in, so no wizard, and no failure.
	 */
	@Test
	public void createValidatorWithoutAUiEditorOpensNothing() throws Exception {
		AbstractNxTreeViewObject validator = codeLength();
		IFile notes = fixture.project.getFile("notes.txt");
		Workspace.write(notes, "notes");
		IEditorPart text = IDE.openEditor(UI.window().getActivePage(), notes);
		try {
			CreateValidatorPopup delegate = (CreateValidatorPopup) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.validator.validatorview.CreateValidator");
			IAction action = new Action() {};
			delegate.selectionChanged(action, new StructuredSelection(validator));
			delegate.run(action);
		} finally {
			text.getSite().getPage().closeEditor(text, false);
		}
	}

	/**
	 * Obnonor > Create Validator... on the Source page of another UI file, after the window of
	 * order.nxml was selected: the validator goes into the file of the active editor.
	 */
	@Test
	public void createValidatorFromASourcePageWorksOnItsOwnFile() throws Exception {
		CreateValidatorPopup delegate = (CreateValidatorPopup) UI.actionDelegate("org.eclipse.ui.actionSets", "com.obnonor.validator.actions.CreateValidator");
		IAction action = new Action() {};
		delegate.selectionChanged(action, new StructuredSelection(new StructuralContentOutlineObject(null, fixture.component("name").getParentElement())));
		IFile other = fixture.project.getFile("src/other.nxml");
		Workspace.write(other, Workspace.resource("/validator/order.nxml"));
		ObnonorXmlEditor otherEditor = (ObnonorXmlEditor) IDE.openEditor(UI.editorPage(), other, true);
		try {
			delegate.selectionChanged(action, new TextSelection(0, 0));
			UI.runWizard(() -> delegate.run(action), shell -> {
				WizardDialog dialog = (WizardDialog) shell.getData();
				valueField(dialog).setText("code.text");
				ValidatorFixture.press(dialog, "Finish");
			});
			assertEquals(0, fixture.designer().getFileDocument().getElementsByTagNameNS("*", "currencyValidator").getLength());
			assertEquals(1, otherEditor.getObnonorVisualEditor().getDesigner().getFileDocument().getElementsByTagNameNS("*", "currencyValidator").getLength());
		} finally {
			otherEditor.getSite().getPage().closeEditor(otherEditor, false);
		}
	}

	/** The validator codeLength of the Validator view. */
	private AbstractNxTreeViewObject codeLength() throws Exception {
		AbstractNxTreeViewObject codeLength = null;
		for (TreeItem category : fixture.validatorTree().getTree().getItems())
			for (TreeItem validator : category.getItems())
				if ("codeLength".equals(((AbstractNxTreeViewObject) validator.getData()).getElement().getAttribute("id")))
					codeLength = (AbstractNxTreeViewObject) validator.getData();
		return codeLength;
	}

	private static TreeItem item(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().equals(text)) {
				return item;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** The text field of the value: the one beside the Choose... button. */
	private static Text valueField(WizardDialog dialog) {
		for (Button button : UI.find(dialog.getCurrentPage().getControl(), Button.class)) {
			if (button.getText().equals("Choose...")) {
				Control[] siblings = button.getParent().getChildren();
				return (Text) siblings[Arrays.asList(siblings).indexOf(button) - 1];
			}
		}
		throw new AssertionError("no value field");
	}

	/** Checks the row of the attribute in the attribute table, as the user ticks it. */
	static void check(java.util.List<Table> tables, String attribute) {
		for (Table table : tables) {
			for (TableItem row : table.getItems()) {
				if (attribute.equals(row.getData())) {
					row.setChecked(true);
					Event event = new Event();
					event.item = row;
					event.detail = SWT.CHECK;
					table.notifyListeners(SWT.Selection, event);
					return;
				}
			}
		}
		throw new AssertionError("no attribute row " + attribute);
	}
}
