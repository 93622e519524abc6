/*
 * Configures a database connection for a driver and writes it into the SQL XML when the wizard
 * finishes. One constructor starts from a Database, the other from an existing connection profile.
 * addPages uses the profile whenever one is set and the database otherwise. performFinish hands
 * the work to the configuration page and always reports success.
 */
package com.obnonor.data.request.sql.wizards;

import com.obnonor.data.DataPluginImages;
import com.obnonor.data.request.sql.wizards.connection.ConnectionConfigurationPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.jface.wizard.Wizard;

public class NewSQLConfigruationWizard extends Wizard {

	private IProject project;
	private DriverInstance driverInstance;
	private Database database;
	private ConnectionConfigurationPage connectionConfigurationPage;
	private IConnectionProfile profile;

	public NewSQLConfigruationWizard(IProject project,
			DriverInstance driverInstance, Database database) {
		this.project = project;
		this.driverInstance = driverInstance;
		this.database = database;
		setWindowTitle("Obnonor DataService Wizard - Obnonor Studio");
		setDefaultPageImageDescriptor(DataPluginImages
				.getDescriptor("com.obnonor.data.service_request_wizard.gif"));
	}

	public NewSQLConfigruationWizard(IProject project,
			DriverInstance driverInstance, IConnectionProfile profile) {
		this.project = project;
		this.driverInstance = driverInstance;
		this.profile = profile;
		// Unlike the Database constructor, this one sets no default page image.
		setWindowTitle("Obnonor DataService Wizard - Obnonor Studio");
	}

	public void addPages() {

		if (profile != null) {
			connectionConfigurationPage = new ConnectionConfigurationPage(
					project, driverInstance, profile);
		} else {
			connectionConfigurationPage = new ConnectionConfigurationPage(
					project, driverInstance, database);
		}

		addPage(connectionConfigurationPage);
		setForcePreviousAndNextButtons(true);
	}

	@Override
	public boolean performFinish() {
		// create the connection configuration in the SQL XML
		connectionConfigurationPage.createConnConfInSQlXml();
		return true;
	}

	public DriverInstance getDriverInstance() {
		return driverInstance;
	}

	@Override
	public boolean canFinish() {
		// While the configuration page is showing, Finish is enabled only when that page says it
		// is complete; on any other page the default JFace rule applies.
		if (getContainer().getCurrentPage() == connectionConfigurationPage)
			return connectionConfigurationPage.isPageComplete();
		else
			return super.canFinish();
	}
}
