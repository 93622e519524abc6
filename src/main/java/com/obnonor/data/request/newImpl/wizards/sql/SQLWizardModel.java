package com.obnonor.data.request.newImpl.wizards.sql;

import org.eclipse.core.resources.IProject;
import org.eclipse.datatools.modelbase.sql.schema.Database;

/**
 * Holds the choices of the new SQL statement wizard: the project, the connection id and the
 * connection profile chosen or made on the connection pages, the database URL of a new
 * connection, the database read through the profile and the SQL operation type (sqlSelect,
 * sqlInsert, ...) that the operation page builds.
 */
public class SQLWizardModel {

	private IProject project;
	private String connectionID;
	private String profileName;
	/**
	 * No setter: fixed when the model is made, and when it is not null the operation page uses it
	 * without looking up a profile.
	 */
	private Database dataBase;
	/**
	 * Set only for a new connection; it takes precedence over the URL found by connection id.
	 */
	private String dataBaseUrl;
	/**
	 * Null until setType; the operation page reads it once, when it is created.
	 */
	private String type;

	public SQLWizardModel(IProject project, String connectionID, String profileName, Database dataBase) {
		this.project = project;
		this.connectionID = connectionID;
		this.profileName = profileName;
		this.dataBase = dataBase;
	}

	public IProject getProject() {
		return project;
	}

	public String getConnectionID() {
		return connectionID;
	}

	public void setConnectionID(String connectionID) {
		this.connectionID = connectionID;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public Database getDataBase() {
		return dataBase;
	}

	public String getDataBaseUrl() {
		return dataBaseUrl;
	}

	public void setDataBaseUrl(String dataBaseUrl) {
		this.dataBaseUrl = dataBaseUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
