package com.obnonor.tests.plugin;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/** Plugin projects made the way a user makes them: File > New > Obnonor Client Plugin Project. */
final class PluginProjects {

	/**
	 * The id under which the new wizard is registered.
	 */
	static final String WIZARD_ID = "com.obnonor.plugin.wizards.project.NewPluginProjectWizard";

	static {
		// The host's PDE gives plugin.xml a plain document, which the XML source page of the
		// manifest editor warns about once; this is the dialog's "Do not show this message again".
		InstanceScope.INSTANCE.getNode("org.eclipse.wst.sse.ui").putBoolean("showUnknownContentTypeMsg", false);
	}

	private PluginProjects() {
	}

	/** The stand-in platform, or a copy of it without the client library. */
	static File platform(boolean withClientLibrary) throws IOException {
		if (withClientLibrary)
			return Workspace.platform();
		// The return value of delete is ignored, so a client jar that is already absent changes
		// nothing.
		File dir = Workspace.platform("4.5.1.1");
		new File(dir, "lib/obnonor-client-api.jar").delete();
		return dir;
	}

	/** Runs the wizard through its three pages and Finish; waits for the build. */
	static IProject create(String name, File platform, String namespace) throws Exception {
		return create(name, platform, namespace, false);
	}

	/** As create, with nxml Use Nxml Syntax checked on the platform page (NXML projects allowed in the preferences). */
	static IProject create(String name, File platform, String namespace, boolean nxml) throws Exception {
		// Set before the wizard is created so the platform page offers the checkbox. The finally
		// block resets it even when the wizard fails.
		ObnonorPreferences.getPreferenceStore().setValue("allow_create_nxml_project", nxml);
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(WIZARD_ID)
				.createWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			// The pages come in the order name, platform, namespace, and each takes its value in
			// its first Text.
			texts(dialog.getCurrentPage()).get(0).setText(name);
			next(dialog);
			texts(dialog.getCurrentPage()).get(0).setText(platform.getPath());
			if (nxml) {
				Button box = UI.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("Use Nxml Syntax")).findFirst().get();
				box.setSelection(true);
				// setSelection sends no Selection event in SWT, so the event is sent by hand for
				// the page's listeners to react.
				box.notifyListeners(SWT.Selection, new Event());
			}
			next(dialog);
			texts(dialog.getCurrentPage()).get(0).setText(namespace);
			finish(dialog);
		} finally {
			ObnonorPreferences.getPreferenceStore().setToDefault("allow_create_nxml_project");
			// After a successful Finish the dialog has closed itself and its shell is null. Only a
			// dialog left open by a failure is closed here.
			if (dialog.getShell() != null) {
				dialog.close();
			}
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Waits for the build that creating the project started, so callers find its output.
		build();
		return project;
	}

	/** Waits for the automatic build that the last change started. */
	static void build() {
		// Waits at most 60 000 ms, that is one minute.
		UI.waitForBuild(60000);
	}

	/** Closes every message dialog that opens from now on, keeping its texts; returns the timer. */
	private static Runnable closeMessageDialogs(List<String> messages) {
		// Only the UI thread has a current Display; off that thread this is null.
		Display display = Display.getCurrent();
		Runnable guard = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof MessageDialog) {
						for (Label label : UI.find(shell, Label.class)) {
							messages.add(label.getText());
						}
						((MessageDialog) shell.getData()).close();
					}
				}
				// The guard reschedules itself every 200 ms until timerExec(-1, guard) cancels it.
				display.timerExec(200, this);
			}
		};
		display.timerExec(200, guard);
		return guard;
	}

	/** The text field right after the label with the given text (mnemonics left out). */
	static Text field(Control root, String label) {
		for (Label l : UI.find(root, Label.class)) {
			// Mnemonic ampersands are removed before comparing, so "&Name:" matches "Name:".
			if (label.equals(l.getText().replace("&", ""))) {
				List<Control> siblings = Arrays.asList(l.getParent().getChildren());
				// Assumes the Text is the label's next sibling. A label that is last among its
				// siblings, or followed by another control, fails here with an exception.
				return (Text) siblings.get(siblings.indexOf(l) + 1);
			}
		}
		throw new AssertionError("no field " + label);
	}

	private static List<Text> texts(IWizardPage page) {
		return UI.find(page.getControl(), Text.class);
	}

	/** Presses Finish; fails on a message dialog that opens meanwhile. */
	static void finish(WizardDialog dialog) {
		List<String> messages = new ArrayList<String>();
		Runnable guard = closeMessageDialogs(messages);
		try {
			press(dialog, "Finish");
		} finally {
			// Cancelled in finally so that a press that throws does not leave the timer running.
			Display.getCurrent().timerExec(-1, guard);
		}
		// Message dialogs opened while Finish ran were collected by the timer; any one of them
		// fails the test.
		if (!messages.isEmpty()) {
			throw new AssertionError("the wizard showed " + messages);
		}
	}

	static void next(WizardDialog dialog) {
		IWizardPage page = dialog.getCurrentPage();
		press(dialog, "Next");
		// The same page after Next means the page refused to advance. Its error message explains
		// why.
		if (dialog.getCurrentPage() == page) {
			throw new AssertionError("Next refused on " + page.getName() + ": " + page.getErrorMessage());
		}
	}

	private static void press(WizardDialog dialog, String label) {
		for (Button button : UI.find(dialog.getShell(), Button.class)) {
			// A prefix match, so labels like "Next >" are found; the first matching button wins.
			if (button.getText().replace("&", "").startsWith(label)) {
				if (!button.isEnabled()) {
					throw new AssertionError(label + " disabled: " + dialog.getCurrentPage().getErrorMessage());
				}
				// notifyListeners fires even on a disabled button, which is why the enabled check
				// comes first.
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}
}
