/*
 * Runs the Obnonor designer's workbench contributions as a user would reach them: its preference
 * page, the Help menu's User Guide action, the explorer's Set as Start Page action, its two
 * classpath containers and the font decorator for start pages. Wizards and dialogs are opened
 * non-blocking, or caught with UI.whenShellOpens, so each test can fill them in and close them
 * itself. The field and type helpers locate a text field by its label and enter text into it in a
 * way that page validation sees.
 */
package com.obnonor.tests.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.tests.wtp.Wtp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.IFontDecorator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/** The library containers, preferences, the design perspective and help, the start page. */
public class DesignerWorkbenchTest {

	/** The text field that follows the label in the page. */
	static Text field(Control root, String label) {
		for (Label l : UI.find(root, Label.class)) {
			// The label must match exactly, so a label whose text holds a mnemonic ampersand is
			// not found.
			if (label.equals(l.getText())) {
				Control[] siblings = l.getParent().getChildren();
				for (int i = 0; i < siblings.length; i++) {
					if (siblings[i] == l) {
						// This needs the label not to be the last child of its parent and the
						// control after it to be a Text; otherwise the lookup throws instead of
						// reaching the AssertionError.
						return (Text) siblings[i + 1];
					}
				}
			}
		}
		throw new AssertionError("no field " + label);
	}

	/** The text typed into the field, as the keyboard does. */
	static void type(Text text, String value) {
		text.setText(value);
		// setText raises only SWT.Modify, so a page that checks its value on key release needs
		// this KeyUp before it re-checks.
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	@Test
	public void visualEditorPreferencesRefuseAWrongNumberAndStoreAGoodOne() throws Exception {
		// The dialog opens directly on the visual editor page, with no filter on the pages shown
		// and no data for the page.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(UI.window().getShell(),
				"com.obnonor.designer.preferences.ObnonorVisualEditorPreferencePage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Text undos = field(dialog.getShell(), "Number of undo's allowed:");
			// A value that is not a number must leave the page invalid and give it an error
			// message.
			type(undos, "many");
			assertFalse(((PreferencePage) dialog.getSelectedPage()).isValid());
			assertNotNull(((PreferencePage) dialog.getSelectedPage()).getErrorMessage());
			type(undos, "17");
			assertTrue(((PreferencePage) dialog.getSelectedPage()).isValid());
			for (Button button : UI.find(dialog.getShell(), Button.class)) {
				if ("Apply and Close".equals(button.getText())) {
					// Apply and Close stores the page's values and closes the dialog, which is why
					// the finally block checks for a shell before calling close().
					button.notifyListeners(SWT.Selection, null);
				}
			}
			assertEquals(17, ObnonorPreferences.getPreferenceStore().getInt("visual_editor_undos"));
		} finally {
			if (dialog.getShell() != null) {
				dialog.close();
			}
		}
	}

	@Test
	public void userGuideWithoutAPlatformDirectorySaysHelpIsNotAvailable() throws Exception {
		// An empty platform directory is the case in which the User Guide can only report that
		// help is missing.
		ObnonorPreferences.getPreferenceStore().setValue("obnonor_root_directory", "");
		String[] title = new String[1];
		// The first shell that opens is the message box; its title is kept and it is closed, so
		// the action's run does not wait on it.
		UI.whenShellOpens(shell -> true, shell -> {
			title[0] = shell.getText();
			shell.close();
		});
		userGuide();
		assertEquals("Obnonor Studio - Help Not Available", title[0]);
	}

	/** The User Guide opens the platform's guide in the browser (of the help system's settings: a script that keeps the address). */
	@Test
	public void userGuideOpensTheGuideOfThePlatform() throws Exception {
		ObnonorPreferences.getPreferenceStore().setValue("obnonor_root_directory", Workspace.platform().getPath());
		File dir = Files.createTempDirectory("browser").toFile();
		File opened = new File(dir, "opened.txt");
		File browser = new File(dir, "browser.sh");
		// The help system is set up to launch this script as its browser; the script writes the
		// address it is given to opened.txt.
		Files.writeString(browser.toPath(), "#!/bin/sh\necho \"$1\" > " + opened.getAbsolutePath() + "\n");
		browser.setExecutable(true);
		// In the custom browser path, %1 is replaced with the address being opened.
		InstanceScope.INSTANCE.getNode("org.eclipse.help.base").put("custom_browser_path", browser.getAbsolutePath() + " %1");
		InstanceScope.INSTANCE.getNode("org.eclipse.help.base").put("default_browser", "org.eclipse.help.base.custombrowser");
		userGuide();
		// The browser runs as a separate process, so the test waits up to 10 seconds for the
		// script to write the file.
		assertTrue(UI.waitFor(() -> opened.length() > 0, 10000));
		File guide = new File(Files.readString(opened.toPath()).trim().substring("file://".length()));
		// Both sides are compared as canonical files, so symbolic links or relative parts in
		// either path do not make them differ.
		assertEquals(new File(Workspace.platform(), "docs/studio-user-guide/index.html").getCanonicalFile(), guide.getCanonicalFile());
		assertTrue(guide.isFile());
	}

	/** Help > Obnonor Studio User Guide, with no project at hand (a selected project would give its own platform directory). */
	private static void userGuide() throws Exception {
		// Showing the Outline view makes it the active part, so the action does not take its
		// selection from a project.
		UI.window().getActivePage().showView(IPageLayout.ID_OUTLINE);
		IWorkbenchWindowActionDelegate guide = (IWorkbenchWindowActionDelegate) UI.actionDelegate("org.eclipse.ui.actionSets",
				"com.obnonor.designer.actions.help.userguide");
		guide.init(UI.window());
		Action action = new Action() {
		};
		// The delegate is given an action with its own id, as the workbench does when it runs it
		// from the action set.
		action.setId("com.obnonor.designer.actions.help.userguide");
		guide.run(action);
	}

	@Test
	public void userGuideIsInTheHelpMenu() {
		for (MenuItem menu : UI.window().getShell().getMenuBar().getItems()) {
			if ("Help".equals(menu.getText().replace("&", ""))) {
				// The Show event makes the menu fill in its contributed items before they are
				// read; Hide then closes it again.
				menu.getMenu().notifyListeners(SWT.Show, new Event());
				assertTrue(Arrays.stream(menu.getMenu().getItems()).anyMatch(item -> "Obnonor Studio User Guide".equals(item.getText())));
				menu.getMenu().notifyListeners(SWT.Hide, new Event());
				return;
			}
		}
		throw new AssertionError("no Help menu");
	}

	@Test
	public void setAsStartPageOfTheExplorerMakesThePageTheApplicationUrl() throws Exception {
		IProject project = UiEditorTest.project("designerSetstartpage");
		ObnonorProjectSettings.getInstance(project).setWebApplicationFolder("WebContent");
		IFile client = project.getFile("WebContent/WEB-INF/obnonor-client.xml");
		// The client configuration starts with index.xal as its initial page, so a change to
		// main.xal shows that the action rewrote it.
		Workspace.write(client, "<client-app><initial-page>index.xal</initial-page></client-app>");
		IFile main = project.getFile("WebContent/main.xal");
		Workspace.write(main, UiEditorTest.XAL);
		// Project Explorer: right-click main.xal > Set as Start Page
		IViewActionDelegate delegate = (IViewActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.designer.actions.ObnonorSetStartPageAction");
		Action action = new Action() {
		};
		action.setId("com.obnonor.designer.actions.ObnonorSetStartPageAction");
		// The delegate is initialised with the Project Explorer view, the part it would have when
		// run from that view's popup menu.
		delegate.init(UI.window().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer"));
		delegate.selectionChanged(action, new StructuredSelection(main));
		delegate.run(action);
		String xml = new String(client.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("<initial-page>main.xal</initial-page>"));
		// a page outside the web folder is refused with a message, the start page stays
		IFile draft = project.getFile("drafts/icefall.xal");
		Workspace.write(draft, UiEditorTest.XAL);
		delegate.selectionChanged(action, new StructuredSelection(draft));
		List<String> dialogs = Wtp.watchDialogs();
		delegate.run(action);
		// The texts of all dialogs opened between watchDialogs and stopWatching are collected, so
		// exactly one refusal message is expected.
		List<String> seen = Wtp.stopWatching(dialogs);
		assertTrue(seen.toString(), seen.size() == 1 && seen.get(0).contains("it is not in the web folder"));
		// The client file must be unchanged, byte for byte, from the contents read after the first
		// run.
		assertEquals(xml, new String(client.getContents(true).readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void obnonorAndReferenceFrameworkLibrariesResolve() throws Exception {
		IProject project = UiEditorTest.project("designerLibraries");
		// An empty jar in WEB-INF/client/lib is enough for the reference container to list it.
		Workspace.write(project.getFile("WebContent/WEB-INF/client/lib/framework.jar"), "");
		Workspace.write(project.getFile(".classpath"), "<classpath><classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>"
				+ "<classpathentry kind=\"con\" path=\"com.obnonor.designer.classpath.ClasspathContainerEntry\"/>"
				+ "<classpathentry kind=\"con\" path=\"com.obnonor.designer.classpath.RefClasspathContainerEntry\"/>"
				+ "<classpathentry kind=\"output\" path=\"bin\"/></classpath>");
		// The platform directory and web folder are set before the natures, so the containers can
		// find both when they resolve.
		ObnonorProjectSettings.getInstance(project).setPlatformDirectory(project, Workspace.platform().getAbsolutePath());
		ObnonorProjectSettings.getInstance(project).setWebApplicationFolder("WebContent");
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] {"org.eclipse.jdt.core.javanature", "com.obnonor.common.obnonorProject"});
		project.setDescription(description, null);
		IJavaProject java = JavaCore.create(project);
		IClasspathContainer library = JavaCore.getClasspathContainer(new Path("com.obnonor.designer.classpath.ClasspathContainerEntry"), java);
		// The first entry of the Obnonor container comes from the platform directory, and the
		// first entry of the reference container comes from the web folder's client lib.
		assertEquals("obnonor-client-api.jar", library.getClasspathEntries()[0].getPath().lastSegment());
		IClasspathContainer framework = JavaCore.getClasspathContainer(new Path("com.obnonor.designer.classpath.RefClasspathContainerEntry"), java);
		assertEquals("framework.jar", framework.getClasspathEntries()[0].getPath().lastSegment());
	}

	@Test
	public void startPageIsBoldInTheExplorer() throws Exception {
		IProject project = UiEditorTest.project("designerStartpage");
		IFile index = UiEditorTest.file(project, "index.nxml", UiEditorTest.NXML);
		IFile other = UiEditorTest.file(project, "main.nxml", UiEditorTest.NXML);
		// The workbench's label decorator is used as a font decorator, which is how the explorer
		// gets bold fonts.
		IFontDecorator decorator = (IFontDecorator) PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
		Font[] font = new Font[1];
		// Decoration may be worked out in the background, so the call is repeated for up to 5
		// seconds until it returns a font; the assignment keeps that font for the check below.
		assertTrue(UI.waitFor(() -> (font[0] = decorator.decorateFont(index)) != null, 5000));
		assertTrue((font[0].getFontData()[0].getStyle() & SWT.BOLD) != 0);
		// The first call for the other file only starts its decoration; the jobs are waited for so
		// that the next call returns the final result, where null means its font is unchanged.
		decorator.decorateFont(other);
		UI.waitForJobs(5000); // the decorators' job works out the decoration of the other file
		assertNull(decorator.decorateFont(other));
	}
}
