// Stand-in for org.eclipse.datatools.connectivity.db.generic.ui (not served by any registry):
//  only the members this project calls, written from its callers.
package org.eclipse.datatools.connectivity.db.generic.ui;

import java.util.Properties;

import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.db.generic.GenericDBPlugin;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.connectivity.drivers.DriverManager;
import org.eclipse.datatools.connectivity.drivers.jdbc.IJDBCDriverDefinitionConstants;
import org.eclipse.datatools.connectivity.internal.ConnectionProfile;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Makes a generic JDBC connection profile: one page asks for the profile name, the driver class
 * and its jars, the URL, the database, the user and the password; finishing stores a driver
 * definition and a profile that names it.
 */
public class NewConnectionProfileWizard extends Wizard implements INewWizard {

	/**
	 * Stub of a wizard that makes a generic JDBC connection profile from a single page. The page
	 * counts as complete only when the name is non-empty and not already used by a profile, and
	 * the driver class and URL are non-empty. On finish, the trimmed fields go into driver
	 * properties, and a driver instance is made under the profile's name with the jar list. The
	 * profile then gets those properties plus the untrimmed password and the driver's id, and it
	 * is created with an empty description under providerID.
	 */
	private String providerID = GenericDBPlugin.PROFILE_PROVIDER_ID;
	private ProfilePage page;

	public NewConnectionProfileWizard() {
		setWindowTitle("New Connection Profile"); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/** The provider of the profile to make. */
	public void initProviderID(String providerID) {
		this.providerID = providerID;
	}

	public void addPages() {
		page = new ProfilePage();
		addPage(page);
	}

	public boolean performFinish() {
		Properties driverProps = new Properties();
		driverProps.setProperty(IJDBCDriverDefinitionConstants.DRIVER_CLASS_PROP_ID, page.driverClass.getText().trim());
		driverProps.setProperty(IJDBCDriverDefinitionConstants.URL_PROP_ID, page.url.getText().trim());
		driverProps.setProperty(IJDBCDriverDefinitionConstants.DATABASE_NAME_PROP_ID, page.database.getText().trim());
		driverProps.setProperty(IJDBCDriverDefinitionConstants.USERNAME_PROP_ID, page.user.getText().trim());
		String name = page.name.getText().trim();
		DriverInstance driver = DriverManager.getInstance().createNewDriverInstance(name, page.jars.getText().trim(), driverProps);
		Properties profileProps = new Properties();
		profileProps.putAll(driverProps);
		profileProps.setProperty(IJDBCDriverDefinitionConstants.PASSWORD_PROP_ID, page.password.getText());
		profileProps.setProperty(ConnectionProfile.DRIVER_DEFINITION_PROP_ID, driver.getId());
		ProfileManager.getInstance().createProfile(name, "", providerID, profileProps); //$NON-NLS-1$
		return true;
	}

	private static class ProfilePage extends WizardPage {

		Text name, driverClass, jars, url, database, user, password;

		ProfilePage() {
			super("profilePage"); //$NON-NLS-1$
			setTitle("JDBC Connection Profile"); //$NON-NLS-1$
			setDescription("Name the profile and give its driver and connection details."); //$NON-NLS-1$
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite container = new Composite(parent, SWT.NONE);
			container.setLayout(new GridLayout(3, false));
			name = addField(container, "Name:", SWT.BORDER); //$NON-NLS-1$
			driverClass = addField(container, "Driver class:", SWT.BORDER); //$NON-NLS-1$
			jars = addField(container, "Driver jars (;):", SWT.BORDER); //$NON-NLS-1$
			Button browse = new Button(container, SWT.PUSH);
			browse.setText("Browse..."); //$NON-NLS-1$
			browse.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
					dialog.setFilterExtensions(new String[] { "*.jar;*.zip" }); //$NON-NLS-1$
					String jar = dialog.open();
					if (jar != null)
						jars.setText(jars.getText().trim().length() == 0 ? jar : jars.getText().trim() + ";" + jar); //$NON-NLS-1$
				}
			});
			url = addField(container, "URL:", SWT.BORDER); //$NON-NLS-1$
			database = addField(container, "Database:", SWT.BORDER); //$NON-NLS-1$
			user = addField(container, "User name:", SWT.BORDER); //$NON-NLS-1$
			password = addField(container, "Password:", SWT.BORDER | SWT.PASSWORD); //$NON-NLS-1$
			setControl(container);
		}

		private Text addField(Composite container, String label, int style) {
			new Label(container, SWT.NONE).setText(label);
			Text text = new Text(container, style);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			if (!label.startsWith("Driver jars")) //$NON-NLS-1$
				((GridData) text.getLayoutData()).horizontalSpan = 2;
			text.addModifyListener(e -> validate());
			return text;
		}

		private void validate() {
			String message = null;
			if (name == null || password == null)
				return;
			if (name.getText().trim().length() == 0)
				message = "Give the profile a name."; //$NON-NLS-1$
			else if (ProfileManager.getInstance().getProfileByName(name.getText().trim()) != null)
				message = "A profile of that name exists."; //$NON-NLS-1$
			else if (driverClass.getText().trim().length() == 0)
				message = "Give the JDBC driver class."; //$NON-NLS-1$
			else if (url.getText().trim().length() == 0)
				message = "Give the connection URL."; //$NON-NLS-1$
			setErrorMessage(message);
			setPageComplete(message == null);
		}
	}
}
