package com.obnonor.tests.wtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** File > New > Obnonor: the files an application gets. */
public class FileWizardsTest {

	/**
	 * One application for all the tests of the class, made in application.
	 */
	private static IProject project;
	private static String perspective;

	@BeforeClass
	public static void application() throws Exception {
		perspective = Wtp.perspective();
		project = Wtp.createApplication("Files01", Workspace.platform());
	}

	@AfterClass
	public static void restorePerspective() {
		Wtp.restore(perspective);
	}

	/**
	 * The JSP wizard writes a page of the project's UI syntax into the chosen folder, a page
	 * that is XML to the source page of the editor it opens in (a .jsp with no content type made
	 * that page warn "Unsupported content type").
	 */
	@Test
	public void jspWizardWritesAPageFromTheTemplate() throws Exception {
		WizardDialog dialog = open("com.obnonor.designer.wizards.NewJspWizard", new StructuredSelection(project.getFolder("WebContent")));
		try {
			List<Text> fields = UI.find(dialog.getShell(), Text.class);
			// By the order of the page's text fields: the first is the folder, the second the file
			// name.
			fields.get(0).setText("Files01/WebContent");
			fields.get(1).setText("orders.jsp");
			Wtp.press(dialog, "Finish");
		} finally {
			// A dialog that Finish closed has no shell left to close.
			if (dialog.getShell() != null)
				dialog.close();
		}
		IFile page = project.getFile("WebContent/orders.jsp");
		assertTrue(page.exists());
		// a XAL (Java) application gets the Java flavour of the JSP template
		String template = PluginPreferenceStore.getTemplateDirectory() + PluginPreferenceStore.getReadOnlyPreferenceString("jsp_ui_xal_java_file");
		// The page must equal the template byte for byte, both read as UTF-8.
		assertEquals(new String(Files.readAllBytes(Paths.get(template)), StandardCharsets.UTF_8), contents(page));
		IContentDescription type = page.getContentDescription();
		// A missing content description fails with "null" as its message.
		assertTrue(String.valueOf(type), type != null && type.getContentType().isKindOf(Platform.getContentTypeManager().getContentType("org.eclipse.core.runtime.xml")));
	}

	/** The web service wizard adds the service to the project's web services file. */
	@Test
	public void webServiceWizardAddsTheServiceToTheWebServicesFile() throws Exception {
		// Watched before the wizard opens, so the message it shows on Finish is counted.
		List<String> dialogs = Wtp.watchDialogs();
		WizardDialog dialog = open("com.obnonor.designer.wizards.project.NewWebServiceWizard", StructuredSelection.EMPTY);
		try {
			Combo projects = UI.find(dialog.getShell(), Combo.class).get(0);
			// select does not notify; the Selection event makes the page take the project.
			projects.select(projects.indexOf("Files01"));
			projects.notifyListeners(SWT.Selection, new Event());
			List<Text> fields = UI.find(dialog.getShell(), Text.class);
			fields.get(0).setText("Weather");
			fields.get(1).setText("http://localhost/weather?wsdl");
			Wtp.press(dialog, "Finish");
		} finally {
			if (dialog.getShell() != null)
				dialog.close();
		}
		// the wizard says the server builds the service when it is restarted
		assertEquals(1, Wtp.stopWatching(dialogs).size());
		String services = contents(project.getFile("WebContent/WEB-INF/obnonor-webservices.xml"));
		assertTrue(services, services.contains("Weather"));
		assertTrue(services, services.contains("http://localhost/weather?wsdl"));
	}

	/** The servlet wizard writes the servlet class into the application's source and maps it in web.xml. */
	@Test
	public void servletWizardWritesTheClassAndItsMapping() throws Exception {
		WizardDialog dialog = open("com.obnonor.designer.wizards.NewServletWizard", new StructuredSelection(project));
		try {
			List<Text> fields = UI.find(dialog.getShell(), Text.class);
			// Field 0 keeps the value the project selection gave it; 1 is the package, 2 the class
			// name.
			fields.get(1).setText("com.files");
			fields.get(2).setText("OrdersServlet");
			Wtp.press(dialog, "Finish");
		} finally {
			if (dialog.getShell() != null)
				dialog.close();
		}
		IType servlet = JavaCore.create(project).findType("com.files.OrdersServlet");
		assertEquals("javax.servlet.http.HttpServlet", servlet.getSuperclassName());
		String webXml = contents(project.getFile("WebContent/WEB-INF/web.xml"));
		assertTrue(webXml, webXml.contains("<servlet-class>com.files.OrdersServlet</servlet-class>"));
		assertTrue(webXml, webXml.contains("<url-pattern>/OrdersServlet</url-pattern>"));
	}

	private static WizardDialog open(String id, StructuredSelection selection) throws Exception {
		// findWizard gives null for an unregistered id, which fails the test here.
		IWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id).createWizard();
		((INewWizard) wizard).init(PlatformUI.getWorkbench(), selection);
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		// Opens without blocking so the test can fill the fields and press Finish.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static String contents(IFile file) throws Exception {
		// Depth 0: only this file is read again from disk before its contents are taken.
		file.refreshLocal(0, null);
		try (InputStream in = file.getContents(true)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
