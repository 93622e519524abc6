package com.obnonor.tests;

import com.obnonor.studio.application.StudioApplication;

import java.io.File;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the product (StudioApplication) and, once its workbench is up, every *Test class of this
 * bundle in the UI thread, the way the workbench's testable object hands them over. Ends with the
 * line "N passed, N failed", also written to the file named by -Dobnonor.test.results.
 * -Dobnonor.tests=NameTest,OtherTest runs only those classes.
 */
public class TestApplication implements IApplication, ITestHarness {

	/**
	 * 90000 ms, so 90 seconds per test before its open dialogs are closed.
	 */
	private static final int TEST_TIME = 90000;

	private TestableObject testableObject;

	private Result result;

	public Object start(IApplicationContext context) throws Exception {
		testableObject = PlatformUI.getTestableObject();
		testableObject.setTestHarness(this);
		// Started before the product, so the watcher waits for the display that start creates.
		LicenceDialogWatcher.start(Thread.currentThread());
		// Runs the product; runTests is called from inside it, and report reads the result it
		// left.
		new StudioApplication().start(context);
		return report();
	}

	public void stop() {
	}

	public void runTests() {
		// the licence check of the start comes first
		LicenceDialogWatcher.awaitDialog(30000);
		testableObject.testingStarting();
		final Class<?>[] classes = testClasses();
		testableObject.runTest(() -> {
			JUnitCore junit = new JUnitCore();
			junit.addListener(new RunListener() {
				private int started;

				public void testStarted(Description description) {
					System.out.println("RUN " + description.getDisplayName());
					// started grows on both start and finish. A timer acts only if its test is
					// still running, e.g. start sets 1 and finish sets 2, so the timer sees 1 ≠ 2
					// and stops.
					watch(++started);
				}

				/** A dialog left open past the test's time blocks the run: it is closed, the test goes on. */
				private void watch(int test) {
					// timerExec runs on the UI thread, where the tests run.
					Display.getCurrent().timerExec(TEST_TIME, () -> {
						if (test == started) {
							System.out.println("TIMED OUT: dialogs closed");
							closeLeftDialogs();
							// Re-armed, so a test stuck longer has its dialogs closed every 90
							// seconds.
							watch(test);
						}
					});
				}

				public void testFinished(Description description) {
					// Bumping the counter on finish cancels this test's pending timer.
					started++;
					closeLeftDialogs();
					closeEditors();
				}
			});
			result = junit.run(classes);
		});
		testableObject.testingFinished();
	}

	/** A test that failed half way may leave its dialogs open: they are closed before the next one. */
	private static void closeLeftDialogs() {
		List<Shell> windows = new ArrayList<Shell>();
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			windows.add(window.getShell());
		}
		for (Shell shell : Display.getCurrent().getShells()) {
			// Workbench windows stay; every other visible shell, such as dialogs and wizards, is
			// closed.
			if (!windows.contains(shell) && !shell.isDisposed() && shell.isVisible()) {
				shell.close();
			}
		}
	}

	/** The next test starts with no editor open (and none of a broken part) and no view maximized. */
	private static void closeEditors() {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				// false closes editors without asking to save, so no save prompt blocks the run.
				page.closeAllEditors(false);
				for (IViewReference view : page.getViewReferences()) {
					if (page.getPartState(view) == IWorkbenchPage.STATE_MAXIMIZED) {
						page.setPartState(view, IWorkbenchPage.STATE_RESTORED);
					}
				}
			}
		}
	}

	private Object report() throws Exception {
		// With no result, one failure is counted so the exit code is 1.
		int run = result == null ? 0 : result.getRunCount();
		int failed = result == null ? 1 : result.getFailureCount();
		StringBuilder text = new StringBuilder();
		if (result == null) {
			text.append("FAILED: the workbench closed before the tests ran\n");
		} else {
			for (Failure failure : result.getFailures()) {
				text.append("FAILED: ").append(failure.getTestHeader()).append('\n').append(failure.getTrace());
			}
		}
		// Passed is run minus failed, e.g. 10 run with 2 failed prints "8 passed, 2 failed"; with
		// no result it is 0.
		text.append(run - (result == null ? 0 : failed)).append(" passed, ").append(failed).append(" failed\n");
		System.out.print(text);
		String file = System.getProperty("obnonor.test.results");
		if (file != null) {
			try (PrintWriter out = new PrintWriter(new File(file), "UTF-8")) {
				out.print(text);
			}
		}
		// Exit code 1 on any failure, so a build can fail on it.
		return failed == 0 ? IApplication.EXIT_OK : Integer.valueOf(1);
	}

	private Class<?>[] testClasses() {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		String only = System.getProperty("obnonor.tests", "");
		List<String> names = new ArrayList<String>();
		// findEntries gives null when nothing matches, hence the null check.
		Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			// e.g. /com/obnonor/tests/FooTest.class gives com.obnonor.tests.FooTest.
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			String simple = name.substring(name.lastIndexOf('.') + 1);
			// Inner classes are skipped. Commas around both sides match whole simple names, so
			// FooTest does not select BarFooTest.
			if (!name.contains("$") && (only.isEmpty() || ("," + only + ",").contains("," + simple + ","))) {
				names.add(name);
			}
		}
		Collections.sort(names);
		// the start comes first, before other tests change the workbench
		names.sort((a, b) -> Boolean.compare(!a.endsWith(".ProductStartTest"), !b.endsWith(".ProductStartTest")));
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names) {
			try {
				classes.add(bundle.loadClass(name));
			} catch (ClassNotFoundException e) {
				// A listed class that cannot be loaded stops the run.
				throw new IllegalStateException(e);
			}
		}
		return classes.toArray(new Class<?>[classes.size()]);
	}
}
