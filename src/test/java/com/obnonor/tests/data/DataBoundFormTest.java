package com.obnonor.tests.data;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obnonor.data.request.databound.wizards.DataRequestBoundInitPage;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.tests.UI;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** A data-bound form generated from a Java class (its context menu, Generate data-bound form). */
public class DataBoundFormTest {

	private DataFixture fixture;

	@Before
	public void open() throws Exception {
		fixture = DataFixture.open("databoundform");
	}

	@After
	public void close() throws Exception {
		IEditorPart form = UI.window().getActivePage().findEditor(new FileEditorInput(form()));
		if (form != null)
			form.getSite().getPage().closeEditor(form, false);
		fixture.close();
	}

	/**
	 * The wizard walked to Finish on the class Person: a new UI file with an object data source
	 * and a label and a text field bound to each getter.
	 */
	@Test
	public void dataBoundFormOfAJavaClassIsWrittenIntoANewUiFile() throws Exception {
		String text = generate(null);
		assertTrue(text, text.contains("objectDataSource id=\"PersonDataSource\" source=\"mco:PersonMco.getDataObject()\""));
		assertTrue(text, text.contains("<label text=\"Name\"/>")
				&& text.contains("<textField text=\"{bind('dataSource=PersonDataSource;select=getName();type=ONE_WAY')}\"/>"));
	}

	/** In a XAL application the container window is written in the application's UI namespace and holds the bound fields. */
	@Test
	public void windowOfAXalApplicationHoldsTheForm() throws Exception {
		IProjectDescription description = fixture.project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID, "com.obnonor.common.obnonorProject" });
		fixture.project.setDescription(description, null);
		String text = generate("window");
		assertTrue(text, text.matches("(?s)<xal xmlns=\"http://openxal.org/ui/java\">.*<window>.*<textField text=\"[^\"]*select=getName\\(\\)[^\"]*\"/>.*</window>.*"));
		// the window, which has no size, is drawn at the size of the form: its fields are seen on the visual page
		Designer designer = ((ObnonorXmlEditor) UI.window().getActivePage().findEditor(new FileEditorInput(form()))).getObnonorVisualEditor().getDesigner();
		ElementModel field = designer.getElementModelByFileElement((Element) designer.getFileDocument().getElementsByTagName("textField").item(0));
		assertTrue(UI.waitFor(() -> !designer.getBounds(field.getScreenElement()).isEmpty(), 5000));
	}

	/** Next on the service request page as it opens (Create New Request) goes on to the wizard's next page. */
	@Test
	public void nextOnTheNewServiceRequestPageKeepsThePageOrder() {
		Wizard wizard = new Wizard() {
			public boolean performFinish() {
				return true;
			}
		};
		WizardPage request = new WizardPage("request") {
			public void createControl(Composite parent) {
				setControl(new Composite(parent, SWT.NONE));
			}
		};
		wizard.addPage(new DataRequestBoundInitPage(fixture.designer(), null) {
		});
		wizard.addPage(request);
		WizardDialog dialog = DataFixture.show(wizard);
		try {
			DataFixture.next(dialog);
			assertSame(request, dialog.getCurrentPage());
		} finally {
			dialog.close();
		}
	}

	/** The saved UI file that the wizard makes from the class Person, in the container of the name (null: as offered). */
	private String generate(String container) throws Exception {
		IFile person = fixture.project.getFile("src/Person.java");
		person.create(new ByteArrayInputStream(("public class Person {\n"
				+ "    public String getName() { return \"Ann\"; }\n"
				+ "    public int getAge() { return 30; }\n}\n").getBytes(StandardCharsets.UTF_8)), true, null);

		IObjectActionDelegate action = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus",
				"com.obnonor.data.DataBoundForm.compilationUnit");
		action.setActivePart(null, UI.window().getActivePage().getActivePart());
		action.selectionChanged(null, new StructuredSelection(JavaCore.create(person)));
		UI.runWizard(() -> action.run(null), shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			// basic settings: the form's container and the source of the data source
			Combo containers = UI.find(dialog.getCurrentPage().getControl(), Combo.class).get(1);
			if (container != null)
				containers.select(containers.indexOf(container));
			UI.find(dialog.getCurrentPage().getControl(), Text.class).get(1).setText("mco:PersonMco.getDataObject()");
			DataFixture.next(dialog); // the fields: the getters
			DataFixture.next(dialog); // the attributes bound
			DataFixture.next(dialog); // the file
			((WizardNewFileCreationPage) dialog.getCurrentPage()).setFileName("person");
			DataFixture.finish(dialog);
		});

		UI.window().getActivePage().findEditor(new FileEditorInput(form())).doSave(null);
		try (InputStream in = form().getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The UI file of the form, where the wizard puts it: the web application folder. */
	private IFile form() {
		return fixture.project.getFile("WebContent/person.xal");
	}
}
