package com.obnonor.tests.wtp;

import com.obnonor.tests.UI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

/** What the wtp tests share: the new-wizard dialogs and an application project. */
public final class Wtp {

	static final String PROJECT_WIZARD = "com.obnonor.designer.wizards.NewProjectWizard"; //$NON-NLS-1$

	private Wtp() {
	}

	static void write(File file, String content) throws IOException {
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** The new wizard of the id, as File > New opens it, in a dialog that does not block. */
	static WizardDialog open(String wizardId) throws Exception {
		// findWizard gives null for an unknown id, and this line then throws. The cast below needs
		// a wizard that implements INewWizard.
		IWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(wizardId).createWizard();
		((INewWizard) wizard).init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Presses the dialog's button of the label (Next, Finish), as the user does. */
	static void press(WizardDialog dialog, String label) {
		for (Button button : UI.find(dialog.getShell(), Button.class)) {
			// Mnemonic '&' markers are stripped and the label is matched as a prefix, so "Next"
			// also matches "Next >". The first matching button wins.
			if (button.getText().replace("&", "").startsWith(label)) { //$NON-NLS-1$ //$NON-NLS-2$
				// A disabled button fails the test with the current page's name and error message,
				// which tells why the page holds the user back.
				if (!button.isEnabled())
					throw new AssertionError(label + " is disabled on " + dialog.getCurrentPage().getName()
							+ ": " + dialog.getCurrentPage().getErrorMessage());
				// Fires the Selection event straight to the button, then waits up to 30 seconds
				// for background jobs.
				button.notifyListeners(SWT.Selection, new Event());
				UI.waitForJobs(30000);
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Types the text into the first text field of the current page. */
	static void type(WizardDialog dialog, String text) {
		// Only the first text field of the page is typed into, so the page's field order matters.
		UI.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText(text);
	}

	/** The new application wizard, on its platform page for a Java platform application of the name. */
	static WizardDialog toPlatformPage(String name) throws Exception {
		WizardDialog dialog = open(PROJECT_WIZARD);
		press(dialog, "Next"); // application type: Java client and Obnonor server
		type(dialog, name);
		press(dialog, "Next"); // the facets page
		press(dialog, "Next"); // the platform page
		return dialog;
	}

	/** Whether the dialog's button of the label can be pressed. */
	static boolean enabled(WizardDialog dialog, String label) {
		for (Button button : UI.find(dialog.getShell(), Button.class))
			if (button.getText().replace("&", "").startsWith(label)) //$NON-NLS-1$ //$NON-NLS-2$
				return button.isEnabled();
		throw new AssertionError("no button " + label);
	}

	/**
	 * Creates a Java platform application project with the new application wizard on a platform
	 * of the given version, as the user does: Java platform, the name, the facets as they come,
	 * the platform folder, Finish.
	 */
	public static IProject createApplication(String name, File platform) throws Exception {
		WizardDialog dialog = toPlatformPage(name);
		try {
			type(dialog, platform.getAbsolutePath());
			press(dialog, "Next"); // makes the project; the summary
			press(dialog, "Finish");
			// the wizard makes the application on the UI thread once it has closed, and the build follows
			UI.drain(10000);
			UI.waitForBuild(60000);
		} finally {
			// Finish normally closes the dialog. It is closed here only when a failure left it
			// open.
			if (dialog.getShell() != null && !dialog.getShell().isDisposed())
				dialog.close();
		}
		// This is only a handle, and it is returned even when the wizard made no project.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * The delegate that plugin.xml declares for the action of the id in the extensions of the point
	 * (popupMenus or actionSets), and an action of that id, as the workbench hands them over.
	 */
	static Object[] action(String point, String actionId) throws CoreException {
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
			for (IConfigurationElement element : contribution.getChildren()) {
				// The first action element with the id wins. The id test comes first, so elements
				// without an id are skipped.
				if (actionId.equals(element.getAttribute("id")) && element.getName().equals("action")) { //$NON-NLS-1$ //$NON-NLS-2$
					Action action = new Action(element.getAttribute("label")) { //$NON-NLS-1$
					};
					action.setId(actionId);
					// Each call creates a new instance of the delegate class.
					return new Object[] { element.createExecutableExtension("class"), action }; //$NON-NLS-1$
				}
			}
		}
		throw new AssertionError("no action " + actionId);
	}

	/** Runs the context-menu action of the id on the selected object: a project, or a module of a server. */
	static void runOnProject(String actionId, Object selected) throws CoreException {
		Object[] found = action("org.eclipse.ui.popupMenus", actionId); //$NON-NLS-1$
		IObjectActionDelegate delegate = (IObjectActionDelegate) found[0];
		IAction action = (IAction) found[1];
		// The part is set before the selection and the run, in the order the workbench uses.
		delegate.setActivePart(action, UI.window().getActivePage().getActivePart());
		delegate.selectionChanged(action, new StructuredSelection(selected));
		delegate.run(action);
	}

	/** A port nothing listens on. */
	static int freePort() throws IOException {
		// Port 0 lets the system choose the port. The socket is closed on return, so the port is
		// only known to be free at that moment.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The page the URL answers, or null. */
	static String get(String url) {
		// Any IOException gives null. For HTTP this includes an error status such as 404.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Closes every message dialog that opens while the returned list is watched (each timer tick
	 * until the list is closed by stopWatching), keeping its title and message.
	 */
	public static List<String> watchDialogs() {
		return watchDialogs(null);
	}

	/** As watchDialogs(), but presses the button of the answer on a dialog that has one. */
	static List<String> watchDialogs(String answer) {
		// Copy-on-write lets the test read or copy the list while ticks append to it.
		List<String> seen = new CopyOnWriteArrayList<String>();
		// Display.getCurrent() is null off the UI thread, so this must be called on the UI thread.
		Display display = Display.getCurrent();
		Runnable tick = new Runnable() {
			public void run() {
				// Once stopWatching has added STOP, the tick returns without rescheduling, and
				// watching ends.
				if (seen.contains(STOP))
					return;
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof MessageDialog) {
						MessageDialog dialog = (MessageDialog) shell.getData();
						StringBuilder text = new StringBuilder(shell.getText());
						for (Label label : UI.find(shell, Label.class))
							text.append(' ').append(label.getText());
						seen.add(text.toString());
						// When answer is null no button matches, so the dialog is closed.
						Button button = UI.find(shell, Button.class).stream().filter(b -> b.getText().equals(answer)).findFirst().orElse(null);
						if (button != null)
							button.notifyListeners(SWT.Selection, new Event());
						else
							dialog.close();
					}
				}
				display.timerExec(200, this);
			}
		};
		display.timerExec(200, tick);
		return seen;
	}

	static final String STOP = "stop watching"; //$NON-NLS-1$

	public static List<String> stopWatching(List<String> seen) {
		seen.add(STOP);
		// Returns a view of the entries without STOP. No later tick adds to the list, so the view
		// stays valid.
		return seen.subList(0, seen.size() - 1);
	}

	/** Selects the project in the Project Explorer, as the user does before a menu action. */
	static void select(IProject project) throws PartInitException {
		IViewPart explorer = UI.window().getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project));
		// Waits up to 5 seconds for the explorer to report the selection.
		UI.waitFor(() -> !explorer.getSite().getSelectionProvider().getSelection().isEmpty(), 5000);
	}

	/** The perspective the window shows, to show again with restore once the tests are done. */
	static String perspective() {
		return UI.window().getActivePage().getPerspective().getId();
	}

	static void restore(String perspective) {
		UI.window().getActivePage().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspective));
	}
}
