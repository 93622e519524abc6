package com.obnonor.tests.editors;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.intro.IIntroManager;

import com.obnonor.tests.UI;

/** The files the form editor tests open, and the form fields they edit. */
final class EditorFiles {

	/**
	 * This class only holds static helpers and is never instantiated.
	 */
	private EditorFiles() {
	}

	/** A fresh project holding one file at the given project-relative path. */
	static IFile create(String project, String path, String contents) throws Exception {
		return file(project(project), path, contents);
	}

	/**
	 * An existing project of the same name is deleted along with its contents. Tests that reuse a
	 * name, such as "refxml", therefore replace each other's project.
	 */
	static IProject project(String name) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (p.exists()) {
			p.delete(true, true, null);
		}
		p.create(null);
		p.open(null);
		return p;
	}

	static IFile file(IProject project, String path, String contents) throws Exception {
		IFile file = project.getFile(path);
		folder(file.getParent());
		// create fails if the file already exists. That cannot happen here, because project()
		// always starts from an empty project.
		file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	private static void folder(IContainer c) throws Exception {
		// Missing parent folders are created from the top down. The recursion stops at the
		// project, which is not an IFolder.
		if (c instanceof IFolder && !c.exists()) {
			folder(c.getParent());
			((IFolder) c).create(true, true, null);
		}
	}

	/** The page a user works in: the Welcome closed, a perspective with an editor area. */
	static IWorkbenchPage page() throws Exception {
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		// The Welcome page is closed first, because while it is showing it covers the editor area.
		if (intro.getIntro() != null) {
			intro.closeIntro(intro.getIntro());
		}
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective", UI.window());
		// a view left maximized (the console of a launch) hides the editor area
		for (IViewReference view : page.getViewReferences()) {
			if (page.getPartState(view) == IWorkbenchPage.STATE_MAXIMIZED) {
				page.setPartState(view, IWorkbenchPage.STATE_RESTORED);
			}
		}
		return page;
	}

	/** Opens the file in its default editor, as a double click in the Project Explorer does. */
	static IEditorPart open(IFile file) throws Exception {
		return IDE.openEditor(page(), file);
	}

	static String read(IFile file) throws Exception {
		try (var in = file.getContents(true)) {
			// The contents are decoded with the file's own charset, not a fixed one.
			return new String(in.readAllBytes(), file.getCharset());
		}
	}

	/** The visible text field of the workbench window that shows the given value. */
	static Text field(String value) {
		// If several visible fields show the value, the last one found wins. After 5 seconds
		// without a match, this throws.
		Text[] found = new Text[1];
		UI.waitFor(() -> {
			for (Text text : UI.find(UI.window().getShell(), Text.class)) {
				if (text.isVisible() && value.equals(text.getText())) {
					found[0] = text;
				}
			}
			return found[0] != null;
		}, 5000);
		if (found[0] == null) {
			throw new AssertionError("no field shows " + value);
		}
		return found[0];
	}
}
