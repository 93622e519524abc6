/*
 * Runs one NewConnectionConfigurationPage over a model that starts with the project and database
 * but no connection id or profile. On finish the page writes the connection into the project's SQL
 * XML, and the wizard then keeps the connection id found in the model it shares with the page.
 * Callers read that id through getNewConnectionID once the wizard has closed.
 */
package com.obnonor.data.request.sql.wizards.connection;

import com.obnonor.data.request.newImpl.wizards.sql.NewConnectionConfigurationPage;
import com.obnonor.data.request.newImpl.wizards.sql.SQLWizardModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.jface.wizard.Wizard;

/**
 * Defines a new connection in the project's SQL XML from the SQL statement page; its id is the
 * one the statement then uses.
 */
public class EmbeddedNewConnectionIDWizard extends Wizard {

	private DriverInstance driver;
	private SQLWizardModel sqlWizardModel;
	/**
	 * Set only in addPages, so performFinish depends on addPages having run first.
	 */
	private NewConnectionConfigurationPage connectionPage;
	/**
	 * Stays null until performFinish runs, for example when the wizard is cancelled.
	 */
	private String newConnectionID;

	public EmbeddedNewConnectionIDWizard(IProject project, DriverInstance driver, Database database) {
		this.driver = driver;
		sqlWizardModel = new SQLWizardModel(project, null, null, database);
		setWindowTitle("New Connection - Obnonor Studio");
	}

	public void addPages() {
		connectionPage = new NewConnectionConfigurationPage(driver, sqlWizardModel);
		addPage(connectionPage);
	}

	public boolean performFinish() {
		connectionPage.createConnConfInSQlXml();
		// Read only after the page has written the connection, from the model the page was given.
		newConnectionID = sqlWizardModel.getConnectionID();
		return true;
	}

	public String getNewConnectionID() {
		return newConnectionID;
	}
}
