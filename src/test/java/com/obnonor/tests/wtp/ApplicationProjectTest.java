package com.obnonor.tests.wtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.xml.WebDescriptorParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.wtp.dialogs.XmlRequestDialog;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/** The application project that the new application wizard makes, and what the project menu does to it. */
public class ApplicationProjectTest {

	private static File platform;
	private static IProject project;

	private static String perspective;

	@BeforeClass
	public static void newApplication() throws Exception {
		perspective = Wtp.perspective();
		platform = Workspace.platform();
		project = Wtp.createApplication("App01", platform);
	}

	@AfterClass
	public static void restorePerspective() {
		Wtp.restore(perspective);
	}

	/** J01, J02: the new application wizard makes a Java platform application on the platform. */
	@Test
	public void newApplicationWizardMakesAJavaPlatformProjectWithItsFacets() throws Exception {
		assertTrue(project.exists());
		IFacetedProject faceted = ProjectFacetsManager.create(project);
		assertTrue(faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet("java")));
		assertTrue(faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet("jst.web")));
		assertTrue(faceted.hasProjectFacet(ProjectFacetsManager.getProjectFacet("obnonor.java.platform")));
		assertTrue(ObnonorProject.isJavaPlatformProject(project));
		// the platform's files are in the web content folder, with the folders the platform page named
		assertTrue(project.getFile("WebContent/WEB-INF/obnonor-client.xml").exists());
		assertTrue(project.getFile("WebContent/java-index.xal").exists());
		assertTrue(project.getFolder("src-client").exists());
		assertTrue(project.getFolder("src-shared").exists());
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		assertEquals(platform.getAbsolutePath() + File.separator, settings.getPlatformDirectory());
		boolean container = false;
		for (IClasspathEntry entry : JavaCore.create(project).getRawClasspath())
			container |= entry.getPath().toString().equals("com.obnonor.designer.classpath.ClasspathContainerEntry");
		assertTrue(container);
		assertTrue(project.getFile("WebContent/stylesheet.xss").exists());
		assertEquals("java-index.xal", ObnonorProject.create(project).getApplicationURL());
	}

	/** J02: the platform page takes only a folder with the platform archive, of a version no older than the facet's. */
	@Test
	public void platformPageRefusesFoldersWithoutAFittingPlatform() throws Exception {
		WizardDialog dialog = Wtp.toPlatformPage("App02");
		try {
			Wtp.type(dialog, Files.createTempDirectory("empty").toString());
			assertFalse(Wtp.enabled(dialog, "Next"));
			assertNotNull(dialog.getCurrentPage().getErrorMessage());
			Wtp.type(dialog, Workspace.platform("4.2.0.1").getAbsolutePath()); // the facet is 4.5
			assertFalse(Wtp.enabled(dialog, "Next"));
			Wtp.type(dialog, platform.getAbsolutePath());
			assertTrue(Wtp.enabled(dialog, "Next"));
			assertNull(dialog.getCurrentPage().getErrorMessage());
		} finally {
			dialog.close();
		}
		assertFalse(project.getWorkspace().getRoot().getProject("App02").exists());
	}

	/** J44: XML Request Report on the project turns request reporting on in its web.xml. */
	@Test
	public void requestReportTurnsReportingOnInWebXml() throws Exception {
		Wtp.select(project);
		Display display = Display.getCurrent();
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells()) {
				if (shell.getData() instanceof XmlRequestDialog) {
					Button enable = UI.find(shell, Button.class).get(0);
					enable.setSelection(true);
					enable.notifyListeners(SWT.Selection, new Event());
					UI.find(shell, Text.class).get(0).setText("/tmp/reports");
					UI.find(shell, Text.class).get(1).setText("/obnonor/*");
					for (Button button : UI.find(shell, Button.class))
						if ("OK".equals(button.getText()))
							button.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		Wtp.runOnProject("com.obnonor.wtp.actions.XmlRequestReport", project);
		IFile webXml = project.getFile("WebContent/WEB-INF/web.xml");
		webXml.refreshLocal(0, null);
		Document doc = XmlParser.read(webXml.getContents(true));
		assertTrue(WebDescriptorParser.isRequestReportingEnabled(doc));
		assertEquals("/tmp/reports", WebDescriptorParser.getRequestReportingOutputDirectory(doc));
		assertEquals("/obnonor/*", WebDescriptorParser.getRequestReportingUrlPattern(doc));
		assertFalse(doc.getElementsByTagName("filter-class").getLength() == 0);
	}
}
