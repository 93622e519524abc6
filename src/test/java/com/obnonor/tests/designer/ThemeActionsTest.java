package com.obnonor.tests.designer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GDK;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.internal.gtk3.GTK3;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.Test;

/**
 * Apply Theme Support and Remove All Themes, run from the project's context menu, register and
 * unregister the theme stylesheets of obnonor-client.xml.
 */
public class ThemeActionsTest {

	/**
	 * Creates the missing folders from the top down. For
	 * ".settings/org.eclipse.wst.common.component" the full path has 3 segments, so i is only 1
	 * and ".settings" is created.
	 */
	static IFile create(IProject project, String path, String text) throws Exception {
		IFile file = project.getFile(path);
		for (int i = 1; i < file.getFullPath().segmentCount() - 1; i++) {
			IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists()) {
				folder.create(true, true, null);
			}
		}
		if (file.exists()) {
			// An existing file is overwritten, so a rerun starts from the same text.
			file.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, false, null);
		} else {
			file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		}
		return file;
	}

	@Test
	public void removeAllThemesUnregistersTheStylesheets() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("designerThemes");
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		settings.setWebApplicationFolder("WebContent");
		create(project, settings.getWebApplicationFolder() + "/blue/blue.xss", "<styleSheet/>");
		// The client configuration path is read only after the web application folder is set,
		// since it may depend on that folder.
		IFile client = create(project, settings.getClientConfigurationFile(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<client-app><style-sheets><style-sheet>blue/blue.xss</style-sheet></style-sheets></client-app>\n");
		IObjectActionDelegate remove = (IObjectActionDelegate) UI.actionDelegate("org.eclipse.ui.popupMenus", "com.obnonor.designer.actions.RemoveAllThemes");
		// An empty Action stands for the menu item that would run the delegate.
		Action action = new Action() {};
		// The delegate learns the project from the selection, so selectionChanged must come before
		// run.
		remove.selectionChanged(action, new StructuredSelection(project));
		remove.run(action);
		String xml = NewUiFileWizardTest.contents(client);
		assertTrue(xml, xml.contains("style-sheets"));
		assertFalse(xml, xml.contains("blue/blue.xss"));
	}

	@Test
	public void applyThemeSupportUnzipsTheChosenThemeAndRegistersItsStylesheet() throws Exception {
		IProject project = NewUiFileWizardTest.obnonorJavaProject("designerApplytheme");
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
		settings.setWebApplicationFolder("WebContent");
		IFile client = create(project, settings.getClientConfigurationFile(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<client-app/>\n");
		java.io.File zip = Files.createTempDirectory("themes").resolve("green.zip").toFile();
		// The stream is closed before the action reads the zip, so the archive is complete on
		// disk.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("green.xss"));
			out.write("<styleSheet/>".getBytes(StandardCharsets.UTF_8));
		}
		// the project's context menu in the Project Explorer: Apply Theme Support..., the zip chosen in the file dialog
		IViewPart explorer = UI.window().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer");
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project));
		UI.window().getShell().forceActive();
		Menu menu = ((Viewer) explorer.getSite().getSelectionProvider()).getControl().getMenu();
		// Show lets the menu fill in its contributed items, which Apply Theme Support... is among.
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem apply = Arrays.stream(menu.getItems()).filter(item -> "Apply Theme Support...".equals(item.getText())).findFirst().orElse(null);
		assertNotNull(Arrays.toString(menu.getItems()), apply);
		// Set up before the selection, because the action opens a modal file dialog and does not
		// return until it closes.
		whenFileDialogOpens(zip.getAbsolutePath());
		apply.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
		// The theme is unpacked into a folder named after the zip: green.zip gives
		// WebContent/green.
		assertTrue(NewUiFileWizardTest.files(project), project.getFile("WebContent/green/green.xss").exists());
		String xml = NewUiFileWizardTest.contents(client);
		assertTrue(xml, xml.contains("green/green.xss"));
	}

	/**
	 * Answers the native (GTK) file dialog that opens next as a user does: Ctrl+L, the path, Enter (again,
	 * until the dialog takes the path). With no window manager under Xvfb nothing gives the dialog the
	 * keyboard, so it is given here. A dialog still open after 30 s is closed, so that the test fails
	 * rather than blocks the run.
	 */
	private static void whenFileDialogOpens(String path) {
		Display display = Display.getCurrent();
		// The 30 s deadline is measured from now, not from when the dialog opens.
		long end = System.currentTimeMillis() + 30000;
		display.timerExec(200, new Runnable() {
			// typed makes sure that Ctrl+L and the path are sent only once.
			boolean typed;

			public void run() {
				long dialog = fileChooserDialog();
				// Past the deadline the dialog gets "close", as Escape would send, and the timer
				// stops.
				if (System.currentTimeMillis() > end) {
					if (dialog != 0)
						OS.g_signal_emit_by_name(dialog, Converter.javaStringToCString("close"));
					return;
				}
				if (dialog != 0 && !typed) {
					typed = true;
					// Under Xvfb no window manager focuses the dialog, so it is focused here, and
					// keys are posted only once it has a focused widget.
					GDK.gdk_window_focus(GTK3.gtk_widget_get_window(dialog), 0);
					UI.waitFor(() -> GTK.gtk_window_get_focus(dialog) != 0 && GTK.gtk_widget_has_focus(GTK.gtk_window_get_focus(dialog)), 5000);
					pressCtrl(display, 'l');
					// the location entry that Ctrl+L shows takes the path at once (typed key by key,
					// its completion of the folder read meanwhile would garble it)
					if (UI.waitFor(() -> location(dialog) != 0, 5000))
						GTK3.gtk_entry_set_text(location(dialog), Converter.javaStringToCString(path));
				}
				// Enter in it, until the dialog takes the path
				if (dialog != 0 && location(dialog) != 0)
					OS.g_signal_emit_by_name(location(dialog), Converter.javaStringToCString("activate"));
				// Keeps polling until the dialog opens and, once typed to, until it has closed.
				if (dialog != 0 || !typed)
					display.timerExec(200, this);
			}
		});
	}

	private static long fileChooserDialog() {
		long found = 0;
		// The list must be freed, but not the windows in it; the last visible file chooser in the
		// list wins.
		long list = GTK.gtk_window_list_toplevels();
		for (long item = list; item != 0; item = OS.g_list_next(item)) {
			long window = OS.g_list_data(item);
			if (GTK.gtk_widget_get_visible(window) && "GtkFileChooserDialog".equals(typeName(window)))
				found = window;
		}
		OS.g_list_free(list);
		return found;
	}

	/** The dialog's location entry when it has the keyboard, or 0. */
	private static long location(long dialog) {
		long focus = GTK.gtk_window_get_focus(dialog);
		// The focused widget counts only if it has the keyboard and is a GtkFileChooserEntry, the
		// entry that Ctrl+L shows.
		return focus != 0 && GTK.gtk_widget_has_focus(focus) && "GtkFileChooserEntry".equals(typeName(focus)) ? focus : 0;
	}

	private static String typeName(long widget) {
		// The type name belongs to GLib's type system, so the string is not freed.
		return Converter.cCharPtrToJavaString(OS.G_OBJECT_TYPE_NAME(widget), false);
	}

	/** Ctrl and the key, as the keyboard sends them to the window that has it. */
	private static void pressCtrl(Display display, char key) {
		// One event is reused: Ctrl down, the letter down and up, then Ctrl up. The letter is
		// given by its character with a key code of 0.
		Event event = new Event();
		event.type = SWT.KeyDown;
		event.keyCode = SWT.CTRL;
		display.post(event);
		event.keyCode = 0;
		event.character = key;
		display.post(event);
		event.type = SWT.KeyUp;
		display.post(event);
		event.character = 0;
		event.keyCode = SWT.CTRL;
		display.post(event);
	}
}
