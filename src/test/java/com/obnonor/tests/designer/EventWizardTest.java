package com.obnonor.tests.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.designer.wizards.event.BasicHandlerWizardNode;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.HandlerModel;
import com.obnonor.designer.wizards.event.pages.BasicConfigSelectionWizardPage;
import com.obnonor.tests.UI;
import com.obnonor.tests.UiFileFixture;
import com.obnonor.tests.Workspace;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/** The Event Wizard of the Java editor adds a handler method of the chosen component event to the class. */
public class EventWizardTest {

	/** On the platform (XAL UI syntax), whose Java UI schema has a button with the event onCommand. */
	static void withUiSchema(IProject project) throws Exception {
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		settings.setWebApplicationFolder("WebContent");
		settings.setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
	}

	/** The event onCommand of the button, in a tree of the components and their events. */
	static TreeItem onCommand(Tree tree) {
		for (TreeItem component : tree.getItems())
			if ("button".equals(component.getText()))
				for (TreeItem event : component.getItems())
					if ("onCommand".equals(event.getText()))
						return event;
		return null;
	}

	@Test
	public void addsTheEventHandlerMethod() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("designerEvent");
		withUiSchema(project);
		IFile file = ThemeActionsTest.create(project, "src/Handlers.java", "public class Handlers {\n}\n");
		IEditorPart editor = IDE.openEditor(UI.window().getActivePage(), file, true);
		IEditorActionDelegate delegate = (IEditorActionDelegate) UI.actionDelegate("org.eclipse.ui.editorActions", "com.obnonor.designer.actions.EventWizard");
		Action action = new Action() {};
		delegate.setActiveEditor(action, editor);
		delegate.selectionChanged(action, editor.getSite().getSelectionProvider().getSelection());
		// the user picks the button's onCommand in the wizard's tree and presses Finish
		String[] chosen = new String[1];
		UI.whenShellOpens(shell -> "Event Code Generator".equals(shell.getText()), shell -> {
			Tree tree = UI.find(shell, Tree.class).get(0);
			TreeItem event = onCommand(tree);
			if (event != null) {
				chosen[0] = event.getText();
				tree.setSelection(event);
				tree.notifyListeners(SWT.Selection, new Event());
				((WizardDialog) shell.getData()).getCurrentPage().getWizard().performFinish();
			}
			shell.close();
		});
		delegate.run(action);
		assertTrue("no button onCommand in the wizard's tree", "onCommand".equals(chosen[0]));
		String java = ((ICompilationUnit) JavaCore.create(file)).getSource();
		assertTrue(java, java.contains("public void " + chosen[0] + "("));
	}

	static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xal xmlns=\"http://openxal.org/ui/java\"><rootPane><window title=\"Main\">"
			+ "<button id=\"ok\" text=\"OK\"/></window></rootPane></xal>\n";

	/** The UI editor of a page of a 4.5 Java platform application, the designer's OK button. */
	static ElementModel okButton(IProject project, String page) throws Exception {
		withUiSchema(project);
		ThemeActionsTest.create(project, "WebContent/WEB-INF/obnonor-client.xml", "<client-app/>");
		ObnonorXmlEditor editor = (ObnonorXmlEditor) IDE.openEditor(UI.window().getActivePage(), ThemeActionsTest.create(project, "WebContent/main.xal", page), true);
		UI.waitForJobs(5000);
		Designer designer = editor.getObnonorVisualEditor().getDesigner();
		return designer.getElementModelByFileElement(designer.getElementsByID("ok"));
	}

	/** The button's event handled by a new Java MCO: the wizard's class page, Next to its method page, Finish. */
	@Test
	public void newJavaMcoHandlerWritesTheMcoClass() throws Exception {
		IProject project = NewUiFileWizardTest.uiEditorProject("designerEventmco");
		ElementModel ok = okButton(project, PAGE);
		ObnonorProjectSettings.getInstance(project).setClientSourceFolder("src");
		IWizard wizard = mcoNode(ok, "com.obnonor.designer.event.mco.create").getWizard();
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			WizardPage classPage = (WizardPage) wizard.getPages()[0];
			classPage.getClass().getMethod("setTypeName", String.class, boolean.class).invoke(classPage, "OrderMco", true);
			for (Button button : UI.find(dialog.getShell(), Button.class)) {
				if (button.getText().replace("&", "").startsWith("Next")) {
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
			// the method page: its parameters and the preview of the handler's signature
			assertTrue(dialog.getCurrentPage() != classPage);
			assertTrue(!UI.find((Composite) dialog.getCurrentPage().getControl(), StyledText.class).isEmpty());
			assertTrue(wizard.performFinish());
		} finally {
			dialog.close();
		}
		assertTrue(NewUiFileWizardTest.files(project), NewUiFileWizardTest.find(project, "OrderMco") != null);
		assertTrue(NewUiFileWizardTest.files(project), NewUiFileWizardTest.find(project, "WizardTempType") == null);
	}

	/** Use Existing Method of the page's MCO: a method of two parameters, their values typed on the method page, is the handler called with them. */
	@Test
	public void existingMcoMethodIsCalledWithTheParameterValues() throws Exception {
		IProject project = NewUiFileWizardTest.uiEditorProject("designerEventexisting");
		IFile java = ThemeActionsTest.create(project, "src/PaymentMco.java", "public class PaymentMco {\n\tpublic void payOrder(int amount, long count) {\n\t}\n}\n");
		ElementModel ok = okButton(project, PAGE.replace("<rootPane>", "<mco:mco xmlns:mco=\"http://openxal.org/core/mco\" id=\"paymentMco\" src=\"PaymentMco\"/><rootPane>"));
		BasicHandlerWizardNode node = mcoNode(ok, "com.obnonor.designer.event.mco.collect");
		node.setHandlerModel(new HandlerModel("current", "PaymentMco", null, ok.getDesigner().getElementModelByFileElement(ok.getDesigner().getElementsByID("paymentMco"))));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), node.getWizard());
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Button existing = UI.find(dialog.getShell(), Button.class).stream().filter(button -> "Use Existing Method".equals(button.getText())).findFirst().get();
			existing.setSelection(true);
			existing.notifyListeners(SWT.Selection, new Event());
			Tree methods = UI.find(dialog.getShell(), Tree.class).get(0);
			UI.select(methods, methods.getItem(0).getItem(0));
			UiFileFixture.press(dialog, "Next >");
			// the user types each value in the Value column: Enter opens the selected row's cell, Enter applies it
			Table table = UI.find((Composite) dialog.getCurrentPage().getControl(), Table.class).get(0);
			for (String type : new String[] {"int", "long"}) {
				UI.select(table, type);
				Event enter = new Event();
				enter.detail = SWT.TRAVERSE_RETURN;
				table.notifyListeners(SWT.Traverse, enter);
				Text cell = UI.find(table, Text.class).stream().filter(Text::isVisible).findFirst().get();
				cell.setText(type.equals("int") ? "5" : "6");
				enter.character = '\r';
				cell.notifyListeners(SWT.KeyDown, enter);
			}
			assertTrue(dialog.getCurrentPage().getWizard().performFinish());
		} finally {
			dialog.close();
		}
		assertTrue(ok.getAttribute("onCommand"), ok.getAttribute("onCommand").matches("mco:(//)?paymentMco\\.payOrder\\(5, 6\\)"));
		UI.waitForBuild(10000);
		assertTrue(NewUiFileWizardTest.contents(java), java.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_ZERO) < IMarker.SEVERITY_ERROR);
	}

	/** A macro of the page as the handler: a parameter value typed with an apostrophe stays one quoted argument of the call. */
	@Test
	public void macroParameterValueWithAnApostropheIsOneArgument() throws Exception {
		ElementModel ok = okButton(NewUiFileWizardTest.uiEditorProject("designerMacroparam"), PAGE.replace("<rootPane>",
				"<macro:macro xmlns:macro=\"http://openxal.org/core/macro\" name=\"greet\"><xm:modifications xmlns:xm=\"http://openxal.org/core/xmodify\">"
				+ "<xm:set-attribute select=\"id('ok')\"><xm:attribute name=\"text\" value=\"{0}\"/></xm:set-attribute></xm:modifications></macro:macro><rootPane>"));
		ElementModel macro = ok.getDesigner().getRootElement().getChildAt(0);
		BasicHandlerWizardNode node = mcoNode(ok, "com.obnonor.designer.event.macro.collect");
		node.setHandlerModel(new HandlerModel("current", null, null, macro));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), node.getWizard());
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// the user widens the Value column, clicks its cell in the parameter's row, types the value and presses Enter
			Table table = UI.find((Composite) dialog.getCurrentPage().getControl(), Table.class).get(0);
			table.getColumn(2).setWidth(100);
			assertTrue(UI.waitFor(() -> table.getItem(0).getBounds(2).width > 0, 5000));
			UI.select(table, "xm:attribute");
			UiEditorTest.editCell(table, table.getItem(0).getBounds(2), "it's");
			assertTrue(dialog.getCurrentPage().getWizard().performFinish());
		} finally {
			dialog.close();
		}
		assertTrue(ok.getAttribute("onCommand"), ok.getAttribute("onCommand").matches("macro:(//)?greet\\.execute\\('it\\\\'s'\\)"));
	}

	/** The MCO handler node of the Event Wizard's handler of the id, for the button's onCommand. */
	private static BasicHandlerWizardNode mcoNode(ElementModel ok, String id) throws Exception {
		EventModel event = new EventModel(ok);
		event.setEvent("onCommand");
		IConfigurationElement handler = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("com.obnonor.designer.eventWizardSelectHandlers"))
				.filter(element -> id.equals(element.getAttribute("id"))).findFirst().get();
		BasicHandlerWizardNode node = (BasicHandlerWizardNode) handler.createExecutableExtension("handlerWizard");
		node.setEventModel(event);
		node.setHandlerConfiguration(handler);
		return node;
	}

	/** A handler's container of containers.xml that is newer than the platform offers no methods, though the project has its nature. */
	@Test
	public void containerNewerThanThePlatformOffersNoMethods() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("designerEventcontainer");
		EventModel event = new EventModel(okButton(project, PAGE));
		File platform = Workspace.platform("4.5.1.1");
		new File(platform, "templates").mkdirs();
		Files.writeString(new File(platform, "templates/containers.xml").toPath(), "<containers><container name=\"grid\" sinceVersion=\"9.0\" nature=\"java\">"
				+ "<contributing-tags namespace=\"http://openxal.org/ui/java\"><tag name=\"grid\"><method name=\"refresh\"/></tag></contributing-tags></container></containers>");
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, platform.getAbsolutePath());
		// a handler collector of the validator plugin, naming that container
		IConfigurationElement collector = Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor("com.obnonor.designer.eventWizardSelectHandlers"))
				.filter(element -> "com.obnonor.validator.event.requiredField".equals(element.getAttribute("id"))).findFirst().get();
		Map<String, String> container = Map.of("container", "grid", "containerNS", "http://openxal.org/ui/java", "containerTag", "grid");
		event.setHandlerConfiguration((IConfigurationElement) Proxy.newProxyInstance(IConfigurationElement.class.getClassLoader(), new Class<?>[] {IConfigurationElement.class},
				(proxy, method, args) -> "getAttribute".equals(method.getName()) && container.containsKey(args[0]) ? container.get(args[0]) : method.invoke(collector, args)));
		event.setHandlerID("required");
		Shell shell = new Shell(UI.window().getShell());
		try {
			new BasicConfigSelectionWizardPage(event).createControl(shell);
			assertEquals(0, UI.find(shell, Tree.class).get(0).getItem(0).getItemCount());
		} finally {
			shell.dispose();
		}
	}

	/** A component's New Macro defines the macro in its page. */
	@Test
	public void newMacroIsDefinedInThePage() throws Exception {
		ElementModel ok = okButton(NewUiFileWizardTest.uiEditorProject("designerMacro"), PAGE);
		IObjectActionDelegate delegate = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.designer.actions.NewMacro");
		Action action = new Action() {
		};
		// right-click on the button in the visual editor > New Macro...
		delegate.setActivePart(action, ok.getDesigner().getObnonorXmlEditor());
		delegate.selectionChanged(action, new StructuredSelection(new StructuralContentOutlineObject(null, ok)));
		boolean[] sized = new boolean[1];
		UI.whenShellOpens(shell -> shell.getData() instanceof WizardDialog, shell -> {
			IWizardPage page = ((WizardDialog) shell.getData()).getCurrentPage();
			UI.find((Composite) page.getControl(), Text.class).get(0).setText("greet");
			UI.select(UI.find((Composite) page.getControl(), Table.class).get(0), "modifications");
			XModifyFileWizardTest.press(page, "Add");
			// a macroCall added and selected shows its editor in a tab of its own, at the size of the tabs' page
			UI.select(UI.find((Composite) page.getControl(), Table.class).get(0), "macroCall");
			XModifyFileWizardTest.press(page, "Add");
			UI.select(UI.find((Composite) page.getControl(), Table.class).get(1), "macroCall");
			TabFolder tabs = UI.find((Composite) page.getControl(), TabFolder.class).get(0);
			sized[0] = tabs.getItem(1).getControl().getSize().y > tabs.getSize().y / 2;
			page.getWizard().performFinish();
			shell.close();
		});
		delegate.run(action);
		String xml = XmlParser.convertDocumentToString(ok.getDesigner().getFileDocument());
		assertTrue(xml, xml.contains("name=\"greet\""));
		assertTrue("the macroCall tab has no size", sized[0]);
	}
}
