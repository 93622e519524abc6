package com.obnonor.tests.datarequest;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.data.request.utils.PreferenceStore;
import com.obnonor.tests.UI;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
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
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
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

	static final String FACET = "jst.obnonor.data.request"; //$NON-NLS-1$

	private DataRequestFixture() {
	}

	/** A generic JDBC profile (and its driver definition) of the test database. */
	static IConnectionProfile createProfile() {
		String name = "pg" + System.nanoTime(); //$NON-NLS-1$
		Properties props = new Properties();
		props.setProperty(IJDBCDriverDefinitionConstants.DRIVER_CLASS_PROP_ID, "org.postgresql.Driver"); //$NON-NLS-1$
		props.setProperty(IJDBCDriverDefinitionConstants.URL_PROP_ID,
				System.getProperty("obnonor.test.jdbc.url", "jdbc:postgresql://localhost:55432/postgres")); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty(IJDBCDriverDefinitionConstants.USERNAME_PROP_ID, System.getProperty("obnonor.test.jdbc.user", "obnonor")); //$NON-NLS-1$ //$NON-NLS-2$
		DriverInstance driver = DriverManager.getInstance().createNewDriverInstance(name, "", props); //$NON-NLS-1$
		props.setProperty(IJDBCDriverDefinitionConstants.PASSWORD_PROP_ID, System.getProperty("obnonor.test.jdbc.password", "")); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty(ConnectionProfile.DRIVER_DEFINITION_PROP_ID, driver.getId());
		return ProfileManager.getInstance().createProfile(name, "", //$NON-NLS-1$
				"org.eclipse.datatools.connectivity.db.generic.connectionProfile", props); //$NON-NLS-1$
	}

	/** A new table of orders (order_id, customer, amount) with two rows; returns its name. */
	static String createTable(IConnectionProfile profile) throws Exception {
		String table = "dr_orders_" + System.nanoTime(); //$NON-NLS-1$
		Connection connection = DatabaseConnectionRegistry.getInstance().getConnectionForProfile(profile).getSharedConnection();
		org.junit.Assert.assertNotNull("no PostgreSQL at " + profile.getBaseProperties().getProperty(IJDBCDriverDefinitionConstants.URL_PROP_ID) //$NON-NLS-1$
				+ " (.ci/run starts it)", connection); //$NON-NLS-1$
		try (Statement statement = connection.createStatement()) {
			statement.execute("create table " + table + " (order_id integer primary key, customer varchar(40), amount numeric(8,2))"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try (PreparedStatement insert = connection.prepareStatement("insert into " + table + " values (?, ?, ?)")) { //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 1; i <= 2; i++) {
				insert.setInt(1, i);
				insert.setString(2, "customer " + i); //$NON-NLS-1$
				insert.setBigDecimal(3, new java.math.BigDecimal(10 * i));
				insert.executeUpdate();
			}
		}
		return table;
	}

	/**
	 * A Java platform application made with File > New > Obnonor Application on a 4.5.1 platform
	 * folder: version.xml, the platform archive (with the empty data and SQL configuration files)
	 * and plugins/obnonor-data-request.jar, the data request plugin.
	 */
	static IProject createProject() throws Exception {
		Path platform = Files.createTempDirectory("platform"); //$NON-NLS-1$
		Files.write(platform.resolve("version.xml"), ("<version><major-version>4</major-version><minor-version>5</minor-version>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<patch-version>1</patch-version><build-number>1</build-number></version>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		// the schemas folder every platform has, which schema lookups copy from; the tests need none of its UI schemas
		Files.createDirectories(platform.resolve("schemas")); //$NON-NLS-1$
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(platform.resolve("obnonor-java-platform.zip").toFile()))) { //$NON-NLS-1$
			entry(zip, "WEB-INF/obnonor-client.xml", "<client-app/>".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			entry(zip, "java-index.xal", ("<xal xmlns=\"http://openxal.org/ui/java\" xmlns:d=\"http://obnonor.com/data\"><d:documentDataSource id=\"orders\"/>" //$NON-NLS-1$ //$NON-NLS-2$
					+ "<window title=\"Start\"/></xal>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			entry(zip, "WEB-INF/obnonor-sql.xml", PreferenceStore.getObnonorSqlXmlTemplate().getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			entry(zip, "WEB-INF/obnonor-data.xml", PreferenceStore.getObnonorDataXmlTemplate().getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
			entry(zip, "WEB-INF/obnonor-webservices.xml", com.obnonor.webservice.utils.PreferenceStore.getObnonorWebServiceXmlTemplate().getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		}
		File plugin = new File(FileLocator.toFileURL(Platform.getBundle("com.obnonor.data.request") //$NON-NLS-1$
				.getEntry("platform/plugins/obnonor-data-request")).toURI()); //$NON-NLS-1$
		Files.createDirectories(platform.resolve("plugins")); //$NON-NLS-1$
		try (ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(platform.resolve("plugins/obnonor-data-request.jar").toFile())); //$NON-NLS-1$
				Stream<Path> files = Files.walk(plugin.toPath())) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
				entry(jar, plugin.toPath().relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file));
		}
		String name = "dr" + System.nanoTime(); //$NON-NLS-1$
		WizardDialog dialog = open("com.obnonor.designer.wizards.NewProjectWizard"); //$NON-NLS-1$
		try {
			press(dialog.getShell(), "Next >"); // application type //$NON-NLS-1$
			UI.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText(name);
			press(dialog.getShell(), "Next >"); // facets //$NON-NLS-1$
			press(dialog.getShell(), "Next >"); // platform //$NON-NLS-1$
			UI.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText(platform.toString());
			press(dialog.getShell(), "Next >"); // makes the project //$NON-NLS-1$
			press(dialog.getShell(), "Finish"); //$NON-NLS-1$
			UI.waitFor(() -> false, 500);
			UI.waitForJobs(60000);
		} finally {
			if (dialog.getShell() != null && !dialog.getShell().isDisposed())
				dialog.close();
		}
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/** J11: Project Facets, Obnonor Data Services (or another facet of the id). */
	static void installFacet(IProject project, String facet) throws Exception {
		IFacetedProject faceted = ProjectFacetsManager.create(project);
		faceted.installProjectFacet(ProjectFacetsManager.getProjectFacet(facet).getVersion("4.5"), null, new NullProgressMonitor()); //$NON-NLS-1$
		UI.waitForJobs(5000);
	}

	/**
	 * The data request plugin in the project's plugin folder, where the facet copies it from the
	 * platform (the copy needs install_data_request_plugin_location of com.obnonor.common to name the
	 * jar; DataServicesFacetTest checks it), for the tests of the jobs that read its schema.
	 */
	static void ensurePlugin(IProject project) throws Exception {
		IFile jar = ObnonorProjectSettings.getInstance(project).getPluginFolder().getFile("obnonor-data-request.jar"); //$NON-NLS-1$
		if (!jar.exists()) {
			Path platformJar = Paths.get(ObnonorProjectSettings.getInstance(project).getPlatformDirectory(), "plugins", "obnonor-data-request.jar"); //$NON-NLS-1$ //$NON-NLS-2$
			com.obnonor.common.utils.FileUtil.createFolder((org.eclipse.core.resources.IFolder) jar.getParent());
			jar.create(Files.newInputStream(platformJar), true, null);
		}
	}

	/** An application of createProject with the facets, its UI file open in the visual editor; returns the UI file. */
	static IFile openApplication(String... facets) throws Exception {
		IProject project = createProject();
		for (String facet : facets)
			installFacet(project, facet);
		ensurePlugin(project);
		List<IFile> uiFiles = new ArrayList<IFile>();
		project.accept(resource -> {
			if (resource.getType() == IResource.FILE && "xal".equals(resource.getFileExtension())) //$NON-NLS-1$
				uiFiles.add((IFile) resource);
			return true;
		});
		IDE.openEditor(UI.window().getActivePage(), uiFiles.get(0), true);
		UI.waitForJobs(10000);
		return uiFiles.get(0);
	}

	/** Runs the action, which opens a wizard that the steps walk to its end; a failing step fails here. */
	static void runWizard(Runnable action, Consumer<Shell> steps) {
		List<Throwable> failure = new ArrayList<Throwable>();
		UI.whenShellOpens(shell -> shell.getData() instanceof WizardDialog, shell -> {
			try {
				steps.accept(shell);
			} catch (Throwable e) {
				failure.add(e);
				shell.close();
			}
		});
		action.run();
		if (!failure.isEmpty())
			throw new AssertionError(failure.get(0));
	}

	private static void entry(ZipOutputStream zip, String name, byte[] contents) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(contents);
		zip.closeEntry();
	}

	/** The new wizard of the id, as File > New opens it, in a dialog that does not block. */
	static WizardDialog open(String wizardId) throws Exception {
		IWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(wizardId).createWizard();
		((INewWizard) wizard).init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	static String contents(IFile file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file.getLocationURI())), StandardCharsets.UTF_8);
	}

	/** Presses the button of the shell with the given label (mnemonics left out). */
	static void press(Shell shell, String label) {
		for (Button button : UI.find(shell, Button.class)) {
			if (button.getText().replace("&", "").equals(label) && button.isEnabled()) { //$NON-NLS-1$ //$NON-NLS-2$
				button.notifyListeners(SWT.Selection, new Event());
				UI.waitForJobs(30000);
				return;
			}
		}
		throw new AssertionError("no enabled button " + label + ": " + ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** On the first page of the service request wizards, the request of the client and server (not embedded). */
	static void chooseClientAndServer(Shell shell) {
		Button embedded = button(shell, "Embedded Service Request(Client Only)"); //$NON-NLS-1$
		embedded.setSelection(false);
		button(shell, "Service Request(Client and Server)").setSelection(true); //$NON-NLS-1$
		embedded.notifyListeners(SWT.Selection, new Event());
	}

	static Button button(Shell shell, String text) {
		for (Button button : UI.find(shell, Button.class)) {
			if (button.getText().replace("&", "").equals(text)) //$NON-NLS-1$ //$NON-NLS-2$
				return button;
		}
		throw new AssertionError("no button " + text); //$NON-NLS-1$
	}

	static void select(Tree tree, TreeItem item) {
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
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
		for (TreeItem item : items) {
			if (item.getText().equals(text))
				return item;
			Event event = new Event();
			event.item = item;
			tree.notifyListeners(SWT.Expand, event);
			item.setExpanded(true);
			TreeItem found = item.getItemCount() == 0 ? null : findOrNull(tree, item.getItems(), text);
			if (found != null)
				return found;
		}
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
