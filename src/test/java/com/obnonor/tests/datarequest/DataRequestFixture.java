package com.obnonor.tests.datarequest;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.tests.UI;
import com.obnonor.tests.Workspace;
import com.obnonor.tests.wtp.Wtp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.connectivity.drivers.DriverManager;
import org.eclipse.datatools.connectivity.drivers.jdbc.IJDBCDriverDefinitionConstants;
import org.eclipse.datatools.connectivity.internal.ConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.DatabaseConnectionRegistry;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ide.IDE;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

/**
 * What the data request tests share: a connection profile of the PostgreSQL database the tests use
 * (system properties obnonor.test.jdbc.url, .user, .password; by default the cluster of .ci/run on
 * this machine), a table of the test's own, and an Obnonor application on a platform folder
 * whose plugins folder holds the data request plugin.
 */
final class DataRequestFixture {

	/**
	 * The data services facet id that the data request tests install.
	 */
	static final String FACET = "jst.obnonor.data.request"; //$NON-NLS-1$

	private DataRequestFixture() {
	}

	/** A generic JDBC profile (and its driver definition, whose jar is the driver's bundle) of the test database. */
	static IConnectionProfile createProfile() {
		// One unique name serves as both the driver instance name and the profile name, so
		// profiles of earlier calls do not clash.
		String name = "pg" + System.nanoTime(); //$NON-NLS-1$
		Properties props = new Properties();
		props.setProperty(IJDBCDriverDefinitionConstants.DRIVER_CLASS_PROP_ID, "org.postgresql.Driver"); //$NON-NLS-1$
		props.setProperty(IJDBCDriverDefinitionConstants.URL_PROP_ID,
				System.getProperty("obnonor.test.jdbc.url", "jdbc:postgresql://localhost:55432/postgres")); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty(IJDBCDriverDefinitionConstants.USERNAME_PROP_ID, System.getProperty("obnonor.test.jdbc.user", "obnonor")); //$NON-NLS-1$ //$NON-NLS-2$
		// The driver jar is the file of the org.postgresql.jdbc bundle; get() throws when that
		// bundle has no file location.
		String jar = FileLocator.getBundleFileLocation(Platform.getBundle("org.postgresql.jdbc")).get().getPath(); //$NON-NLS-1$
		DriverInstance driver = DriverManager.getInstance().createNewDriverInstance(name, jar, props);
		props.setProperty(IJDBCDriverDefinitionConstants.PASSWORD_PROP_ID, System.getProperty("obnonor.test.jdbc.password", "")); //$NON-NLS-1$ //$NON-NLS-2$
		// The profile finds the driver definition made above by this id.
		props.setProperty(ConnectionProfile.DRIVER_DEFINITION_PROP_ID, driver.getId());
		return ProfileManager.getInstance().createProfile(name, "", //$NON-NLS-1$
				"org.eclipse.datatools.connectivity.db.generic.connectionProfile", props); //$NON-NLS-1$
	}

	/** A new table of orders (order_id, customer, amount) with two rows; returns its name. */
	static String createTable(IConnectionProfile profile) throws Exception {
		String table = "dr_orders_" + System.nanoTime(); //$NON-NLS-1$
		Connection connection = DatabaseConnectionRegistry.getInstance().getConnectionForProfile(profile).getSharedConnection();
		// A null shared connection means the database was not reached; the message names the URL
		// tried.
		org.junit.Assert.assertNotNull("no PostgreSQL at " + profile.getBaseProperties().getProperty(IJDBCDriverDefinitionConstants.URL_PROP_ID) //$NON-NLS-1$
				+ " (.ci/run starts it)", connection); //$NON-NLS-1$
		try (Statement statement = connection.createStatement()) {
			// A table name cannot be a bind parameter, so it is joined into the statement; it is
			// built only from a fixed prefix and nanoTime.
			statement.execute("create table " + table + " (order_id integer primary key, customer varchar(40), amount numeric(8,2))"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try (PreparedStatement insert = connection.prepareStatement("insert into " + table + " values (?, ?, ?)")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Two rows: order_id 1 and 2, customer "customer 1" and "customer 2", amount 10 and
			// 20.
			for (int i = 1; i <= 2; i++) {
				insert.setInt(1, i);
				insert.setString(2, "customer " + i); //$NON-NLS-1$
				insert.setBigDecimal(3, new java.math.BigDecimal(10 * i));
				insert.executeUpdate();
			}
		}
		return table;
	}

	/** Project Facets, Obnonor Data Services (or another facet of the id), its latest version. */
	static void installFacet(IProject project, String facet) throws Exception {
		IFacetedProject faceted = ProjectFacetsManager.create(project);
		faceted.installProjectFacet(ProjectFacetsManager.getProjectFacet(facet).getLatestVersion(), null, new NullProgressMonitor());
		// Installing the facet schedules jobs; waiting up to 5 s lets them finish before the
		// project is used.
		UI.waitForJobs(5000);
	}

	/**
	 * The data request plugin in the project's plugin folder, where the facet copies it from the
	 * platform (the copy needs install_data_request_plugin_location of com.obnonor.common to name the
	 * jar; DataServicesFacetTest checks it), for the tests of the jobs that read its schema.
	 */
	static void ensurePlugin(IProject project) throws Exception {
		// The jar is put there only when the facet has not already copied it.
		if (!ObnonorProjectSettings.getInstance(project).getPluginFolder().getFile("obnonor-data-request.jar").exists()) //$NON-NLS-1$
			Workspace.pluginJar(project, "obnonor-data-request.jar"); //$NON-NLS-1$
	}

	/** A Java platform application made with File > New > Obnonor Application, with the facets, its UI file open in the visual editor; returns the UI file. */
	static IFile openApplication(String... facets) throws Exception {
		IProject project = Wtp.createApplication("dr" + System.nanoTime(), Workspace.platform()); //$NON-NLS-1$
		for (String facet : facets)
			installFacet(project, facet);
		ensurePlugin(project);
		// the user's UI file, with the data source that the requests fill
		IFile uiFile = project.getFile("WebContent/orders.xal"); //$NON-NLS-1$
		Workspace.write(uiFile, "<xal xmlns=\"http://openxal.org/ui/java\" xmlns:d=\"http://obnonor.com/data\"><d:documentDataSource id=\"orders\"/>" //$NON-NLS-1$
				+ "<window title=\"Start\"/></xal>"); //$NON-NLS-1$
		// Closed before the UI file opens, so the UI editor becomes the active editor.
		UI.window().getActivePage().closeAllEditors(false); // the start page, which the wizard opened
		IDE.openEditor(UI.window().getActivePage(), uiFile, true);
		UI.waitForJobs(10000);
		return uiFile;
	}

	static String contents(IFile file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file.getLocationURI())), StandardCharsets.UTF_8);
	}

	/** Presses the button of the shell with the given label (mnemonics left out). */
	static void press(Shell shell, String label) {
		for (Button button : UI.find(shell, Button.class)) {
			// Mnemonic ampersands are dropped before comparing, and a disabled button is passed
			// over so the search goes on to the next button.
			if (button.getText().replace("&", "").equals(label) && button.isEnabled()) { //$NON-NLS-1$ //$NON-NLS-2$
				button.notifyListeners(SWT.Selection, new Event());
				UI.waitForJobs(30000);
				return;
			}
		}
		// The wizard page's error message says why no such button is enabled. The cast assumes the
		// shell's data is a WizardDialog.
		throw new AssertionError("no enabled button " + label + ": " + ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** On the first page of the service request wizards, the request of the client and server (not embedded). */
	static void chooseClientAndServer(Shell shell) {
		Button embedded = button(shell, "Embedded Service Request(Client Only)"); //$NON-NLS-1$
		// setSelection sends no Selection event, so both radio buttons are set by hand and then
		// one event lets the page react.
		embedded.setSelection(false);
		button(shell, "Service Request(Client and Server)").setSelection(true); //$NON-NLS-1$
		embedded.notifyListeners(SWT.Selection, new Event());
	}

	static Button button(Shell shell, String text) {
		for (Button button : UI.find(shell, Button.class)) {
			// Unlike press, a disabled button matches too.
			if (button.getText().replace("&", "").equals(text)) //$NON-NLS-1$ //$NON-NLS-2$
				return button;
		}
		throw new AssertionError("no button " + text); //$NON-NLS-1$
	}

	static TreeItem item(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().equals(text))
				return item;
		}
		throw new AssertionError("no item " + text); //$NON-NLS-1$
	}

	/** The item of the text, expanding the items above it as the user does. */
	static TreeItem find(Tree tree, TreeItem[] items, String text) {
		// Depth first: an item's own text is checked before anything below it, and the first match
		// in that order wins.
		for (TreeItem item : items) {
			if (item.getText().equals(text))
				return item;
			Event event = new Event();
			event.item = item;
			// The Expand event comes first so that a tree filled lazily makes the children;
			// setExpanded alone sends no event.
			tree.notifyListeners(SWT.Expand, event);
			item.setExpanded(true);
			// Items without children are skipped; a miss below an item becomes null, so the search
			// moves on to the next sibling.
			TreeItem found = item.getItemCount() == 0 ? null : findOrNull(tree, item.getItems(), text);
			if (found != null)
				return found;
		}
		// Also reached when items is empty.
		throw new AssertionError("no item " + text); //$NON-NLS-1$
	}

	private static TreeItem findOrNull(Tree tree, TreeItem[] items, String text) {
		try {
			return find(tree, items, text);
		} catch (AssertionError e) {
			return null;
		}
	}
}
