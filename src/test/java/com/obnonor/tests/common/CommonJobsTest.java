package com.obnonor.tests.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.wizards.projects.UpgradeObnonorSupport;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.tests.arex.Fixtures;
import com.obnonor.wtp.wizards.AddNxSupportSelectionPage;
import com.obnonor.wtp.wizards.NxFacetWizard;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommonJobsTest {

	private static final String ACTION_SETS = "org.eclipse.ui.actionSets";

	private IProject project;

	@Before
	public void createProject() throws CoreException {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("common" + System.nanoTime());
		project.create(null);
		project.open(null);
	}

	@After
	public void deleteProject() throws CoreException {
		project.delete(true, true, null);
	}

	/** The platform nature marks a project as an Obnonor project, and is taken off again. */
	@Test
	public void platformNatureMarksTheProject() throws CoreException {
		ObnonorProject.addJavaPlatformNature(project);
		assertTrue(project.getNature(ObnonorProject.NATURE_ID) instanceof ObnonorProject);
		assertTrue(ObnonorProject.isJavaPlatformProject(project));
		ObnonorProject.removeJavaPlatformNature(project);
		assertFalse(project.hasNature(ObnonorProject.NATURE_ID));
	}

	/** Obnonor > Add Obnonor Support on a project opens the add-support wizard. */
	@Test
	public void addSupportOpensItsWizard() throws CoreException {
		assertEquals("[AddNxSupportWizard]", wizardsOpenedBy("com.obnonor.common.actions.AddObnonorSupportAction").toString());
	}

	/** Add Obnonor Support keeps the facet versions of a web project: its Dynamic Web Module 2.5 takes the Java platform. */
	@Test
	public void addSupportKeepsTheFacetVersionsOfTheProject() throws Exception {
		IProject web = Fixtures.webProject("commonWeb" + System.nanoTime());
		NxFacetWizard wizard = new NxFacetWizard(ProjectFacetsManager.create(web), AddNxSupportSelectionPage.OBNONOR_JAVA_PLATFORM_ONLY_TEMPLATE);
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.create();
		try {
			UI.drain(2000);
			assertEquals(null, dialog.getCurrentPage().getErrorMessage());
			assertTrue(dialog.getCurrentPage().isPageComplete());
			assertEquals("2.5", wizard.getFacetedProjectWorkingCopy().getProjectFacetVersion(ProjectFacetsManager.getProjectFacet("jst.web")).getVersionString());
		} finally {
			dialog.close();
			web.delete(true, true, null);
		}
	}

	/** Obnonor > Add Reference Framework Support opens its wizard. */
	@Test
	public void addReferenceFrameworkOpensItsWizard() throws CoreException {
		ObnonorProject.addJavaPlatformNature(project);
		assertEquals(1, wizardsOpenedBy("com.obnonor.common.actions.AddRefSupportAction").size());
	}

	/** Obnonor > Upgrade Obnonor Support on an Obnonor project opens the upgrade wizard. */
	@Test
	public void upgradeSupportOpensItsWizard() throws CoreException {
		ObnonorProject.addJavaPlatformNature(project);
		assertEquals("[UpgradeObnonorSupport]", wizardsOpenedBy("com.obnonor.common.actions.UpgradeObnonorSupportAction").toString());
	}

	/** A toolkit project needs platform 4.5.0 or later, so the upgrade wizard cannot finish on an older one. */
	@Test
	public void upgradeOfAToolkitRefusesAnOlderPlatform() throws Exception {
		ObnonorProject.addJavaToolkitNature(project);
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), new UpgradeObnonorSupport(project, "4.5.1", false));
		dialog.create();
		// a platform before 4.5.1 is installed from obnonor-platform.zip
		File older = Workspace.platform("4.2.0.1");
		Files.copy(new File(older, "obnonor-java-platform.zip").toPath(), new File(older, "obnonor-platform.zip").toPath());
		UI.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText(older.getPath());
		assertEquals("Toolkit projects need platform version 4.5.0 or later; the selected platform is version 4.2.0.1.",
				dialog.getCurrentPage().getErrorMessage());
		assertFalse(dialog.getCurrentPage().isPageComplete());
		dialog.close();
	}

	/** The project context menu has one Obnonor submenu: every part puts its project actions in the same menu. */
	@Test
	public void projectActionsShareOneObnonorMenu() {
		Set<String> menus = new HashSet<String>();
		for (IConfigurationElement objects : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus"))
			for (IConfigurationElement menu : objects.getChildren("menu"))
				if (IProject.class.getName().equals(objects.getAttribute("objectClass")) && menu.getAttribute("label").replace("&", "").equals("Obnonor"))
					menus.add(menu.getAttribute("id"));
		assertEquals("[com.obnonor.common.projectMenu]", menus.toString());
	}

	/** Runs the action that plugin.xml declares on the project; names each wizard it opened, then closes it as Cancel does. */
	private List<String> wizardsOpenedBy(String actionId) throws CoreException {
		IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) UI.actionDelegate(ACTION_SETS, actionId);
		IAction action = new Action() {
		};
		delegate.init(UI.window());
		delegate.selectionChanged(action, new StructuredSelection(project));
		List<String> wizards = new ArrayList<String>();
		UI.whenShellOpens(shell -> shell.getData() instanceof WizardDialog, (Shell shell) -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			wizards.add(dialog.getCurrentPage().getWizard().getClass().getSimpleName());
			shell.close();
		});
		delegate.run(action);
		return wizards;
	}
}
