package com.obnonor.tests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.intro.IIntroManager;

/** What the tests do to the workbench's widgets, from the UI thread. */
public final class UI {

	private UI() {
	}

	public static IWorkbenchWindow window() {
		// The first window; with none open this throws ArrayIndexOutOfBoundsException.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** The workbench page as a user edits in it: the Welcome closed, in a perspective with an editor area. */
	public static IWorkbenchPage editorPage() throws WorkbenchException {
		IIntroManager intro = PlatformUI.getWorkbench().getIntroManager();
		if (intro.getIntro() != null) {
			// Closing the Welcome first lets the perspective show its editor area.
			intro.closeIntro(intro.getIntro());
		}
		return PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective", window());
	}

	/** Every control of the given type under the root, the root included, depth first. */
	public static <T extends Control> List<T> find(Control root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	private static <T extends Control> void collect(Control control, Class<T> type, List<T> found) {
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, type, found);
			}
		}
	}

	/** Runs the event loop until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// false means nothing was queued, so it sleeps 20 ms instead of spinning.
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		// Checked again so a condition that turned true at the deadline still counts.
		return condition.getAsBoolean();
	}

	/**
	 * Hands the next shell that opens and matches to the handler, from the event loop of that shell
	 * (a dialog that the code under test opens and blocks on). The handler closes it.
	 */
	public static void whenShellOpens(Predicate<Shell> which, Consumer<Shell> handler) {
		final Display display = Display.getCurrent();
		// Shells open before the call are ignored, so only a newly opened one matches.
		final List<Shell> before = Arrays.asList(display.getShells());
		// Timers also fire inside a blocking dialog's own event loop, so the handler runs while
		// the opener waits.
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!before.contains(shell) && shell.isVisible() && which.test(shell)) {
						handler.accept(shell);
						// Only the first match is handled, and the poll is not re-armed after it.
						return;
					}
				}
				// Without a match the poll keeps going every 100 ms, even after the test.
				display.timerExec(100, this);
			}
		});
	}

	/** Runs the action, which opens a wizard that the steps walk to its end; a failing step fails here, its wizard closed. */
	public static void runWizard(Runnable action, Consumer<Shell> steps) {
		Throwable[] failure = new Throwable[1];
		whenShellOpens(shell -> shell.getData() instanceof WizardDialog, shell -> {
			try {
				steps.accept(shell);
			} catch (Throwable e) {
				// The throwable is kept and rethrown on the test's thread once action returns.
				failure[0] = e;
			} finally {
				// Closing the shell lets the blocked action return, even after a failed step.
				if (!shell.isDisposed())
					shell.close();
			}
		});
		action.run();
		// Rethrown as an AssertionError with the step's failure as its cause.
		if (failure[0] != null)
			throw new AssertionError(failure[0]);
	}

	/** Selects the item as a click does: the tree's selection listeners hear of it. */
	public static void select(Tree tree, TreeItem item) {
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		// setSelection fires no Selection event, so one is sent by hand with item set, as
		// listeners read event.item.
		tree.notifyListeners(SWT.Selection, event);
	}

	/** Clicks the row of the text in the table: the table's selection listeners hear of it. */
	public static void select(Table table, String text) {
		for (TableItem row : table.getItems()) {
			// getText is the first column's text, and the first matching row is used.
			if (text.equals(row.getText())) {
				table.setSelection(row);
				Event click = new Event();
				click.item = row;
				table.notifyListeners(SWT.Selection, click);
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + Arrays.toString(table.getItems()));
	}

	/** The class of the action that plugin.xml declares with this id under the extension point, made as the workbench makes it. */
	public static Object actionDelegate(String extensionPoint, String actionId) throws CoreException {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPoint)) {
			IConfigurationElement found = findAction(element, actionId);
			if (found != null) {
				// Made through the extension registry from the declaring bundle, as the workbench
				// creates it.
				return found.createExecutableExtension("class");
			}
		}
		throw new IllegalArgumentException("no action " + actionId + " in " + extensionPoint);
	}

	private static IConfigurationElement findAction(IConfigurationElement element, String actionId) {
		// Searched depth first through nested elements, so actions inside contributions are found.
		if ("action".equals(element.getName()) && actionId.equals(element.getAttribute("id"))) {
			return element;
		}
		for (IConfigurationElement child : element.getChildren()) {
			IConfigurationElement found = findAction(child, actionId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the event loop until no job is running or waiting, at most the given time. */
	public static void waitForJobs(long millis) {
		waitFor(() -> Job.getJobManager().isIdle(), millis);
	}

	/** Runs the event loop until no job is running or waiting and the automatic build that the last change started is done, at most the given time. */
	public static void waitForBuild(long millis) {
		// The auto-build job sleeps briefly after a change and sleeping jobs do not count against
		// isIdle, but find still sees it.
		waitFor(() -> Job.getJobManager().isIdle() && Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length == 0, millis);
	}

	/** Runs the event loop until nothing is left in it (what the code under test queued with asyncExec has run), at most the given time. */
	public static void drain(long millis) {
		// Stops at the first call that finds nothing queued. The time bounds a queue that keeps
		// refilling.
		waitFor(() -> !Display.getCurrent().readAndDispatch(), millis);
	}
}
