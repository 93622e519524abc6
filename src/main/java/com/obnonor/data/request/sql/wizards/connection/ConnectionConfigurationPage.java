package com.obnonor.data.request.sql.wizards.connection;

import com.obnonor.data.request.newImpl.wizards.sql.NewConnectionConfigurationPage;
import com.obnonor.data.request.newImpl.wizards.sql.SQLWizardModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.modelbase.sql.schema.Database;

/**
 * The connection definition page for a connection profile or a database picked in the data source
 * explorer: a profile fills the page's fields from its properties, a database from the profile it
 * was read through.
 */
public class ConnectionConfigurationPage extends NewConnectionConfigurationPage {

	/**
	 * The profile must not be null; only its name is kept, and the connection id starts null.
	 */
	public ConnectionConfigurationPage(IProject project, DriverInstance driverInstance, IConnectionProfile profile) {
		super(driverInstance, new SQLWizardModel(project, null, profile.getName(), null));
	}

	/**
	 * The database is kept as it is, with no profile name, so the operation page uses it directly.
	 */
	public ConnectionConfigurationPage(IProject project, DriverInstance driverInstance, Database database) {
		super(driverInstance, new SQLWizardModel(project, null, null, database));
	}
}
