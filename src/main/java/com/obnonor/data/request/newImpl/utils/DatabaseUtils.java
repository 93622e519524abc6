package com.obnonor.data.request.newImpl.utils;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.ui.Designer;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.connectivity.drivers.DriverManager;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers that read ObnonorSQL.xml and the datatools driver registry. On a CoreException
 * most of them print the stack trace and return an empty or default result instead of throwing.
 */
public class DatabaseUtils {
	
	/**
	 * Retrieves all Data Service ID's
	 * for the given type element specified.  
	 * 
	 * @param project  Project to access the ObnonorSQL.xml
	 * @param type  Type of data element i.e. 'dataService'
	 */
	public static String[] getDataServiceIDsFromTag(IProject project, String type) {
		
		// With a null project, a missing config file or a read failure, the result is an empty
		// array, never null.
		List<String> validIDs = new ArrayList<String>();		
		if (project != null) {
			IFile dataRequestConfig = FileUtil.getObnonorSqlXml(project);
			try {
				if (dataRequestConfig != null && dataRequestConfig.exists()) {
					Document document = XmlParser.read(dataRequestConfig.getContents());
					NodeList connectionNodeList = document.getElementsByTagName(type);
					if (connectionNodeList == null)
						return new String[0];					
					for (int i = 0; i < connectionNodeList.getLength(); i++) {
						if (connectionNodeList.item(i) instanceof Element) {
							Element connectionElement = (Element)connectionNodeList.item(i);						
							String connectionID = connectionElement.getAttribute("id");
							// Blank ids are skipped and kept ids are trimmed, so " a " is returned
							// as "a". Duplicate ids are not removed.
							if (connectionID != null && connectionID.trim().length() != 0)								
								validIDs.add(connectionID.trim());
						}
					}
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}	
		}
		return validIDs.toArray(new String[validIDs.size()]);			
	}		
	
	/**
	 * Retrieves the database URL for the given 
	 * connection ID.
	 * 
	 * @param project  Project to access ObnonorSQL.xml
	 * @param connectionId  Connection ID to get Database URL for
	 * 
	 * @return  URL of the database
	 */
	public static String getDatabaseURL(IProject project, String connectionId) {		
		// Returns the url of the first connectionDefinition whose id matches exactly. The match is
		// case-sensitive and untrimmed. The result is null when nothing matches or when
		// connectionId is null.
		if (project != null) {
			IFile dataRequestConfig = FileUtil.getObnonorSqlXml(project);
			try {
				if (dataRequestConfig != null && dataRequestConfig.exists()) {
					Document document = XmlParser.read(dataRequestConfig.getContents());
					NodeList connectionNodeList = document.getElementsByTagName("connectionDefinition");
					if (connectionNodeList == null)
						return null;
					
					for (int i = 0; i < connectionNodeList.getLength(); i++) {
						Node node = connectionNodeList.item(i);
						if (node instanceof Element) {
							Element connectionElement = (Element)node;						
							String connectionID = connectionElement.getAttribute("id");							
							if (connectionId != null && connectionId.equals(connectionID)) {
								return connectionElement.getAttribute("url");
							}								
						}
					}					
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}	
		}
		return null;		
	}		
	
	/**
	 * Retrieves the database properties from the 
	 * ObnonorSQL.xml file related to the given
	 * connection ID.
	 * 
	 * @param project  Current project
	 * @param connectionId  Connection ID for which properties will be returned
	 * @return  Properties of the connection, empty if none were found
	 */
	public static Properties getDatabaseProperties(IProject project, String connectionId) {
		// Property elements are gathered from every properties element under the matching
		// connection, including nested ones. A later entry with the same name overwrites an
		// earlier one.
		Properties properties = new Properties();
		if (project != null) {
			IFile dataRequestConfig = FileUtil.getObnonorSqlXml(project);
			try {
				if (dataRequestConfig != null && dataRequestConfig.exists()) {
					Document document = XmlParser.read(dataRequestConfig.getContents());
					NodeList connectionNodeList = document.getElementsByTagName("connectionDefinition");
					if (connectionNodeList == null)
						return properties;
					
					for (int i = 0; i < connectionNodeList.getLength(); i++) {
						Node node = connectionNodeList.item(i);
						if (node instanceof Element) {
							Element connectionElement = (Element)node;						
							String connectionID = connectionElement.getAttribute("id");							
							if (connectionId != null && connectionId.equals(connectionID)) {
								NodeList childNodes = connectionElement.getElementsByTagName("properties");
								for (int pi = 0; pi < childNodes.getLength(); pi++) {
									Node propertiesNode = childNodes.item(pi);
									if (propertiesNode instanceof Element) {
										NodeList propertyNodes = propertiesNode.getChildNodes();
										for (int pii = 0; pii < propertyNodes.getLength(); pii++) {
											Node propertyNode = propertyNodes.item(pii);
											if (propertyNode instanceof Element) {
												String name = ((Element)propertyNode).getAttribute("name");
												String value = propertyNode.getTextContent();
												// Entries whose name or text is blank are dropped.
												// The name and value are stored untrimmed.
												if (name != null && name.trim().length() != 0 && value != null && value.trim().length() != 0) {
													properties.setProperty(name, value);
												}
											}
										}
									}																		
								}															
							}
						}
					}
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}			
		}	
		return properties;		
	}	
	
	/**
	 * Retrieves the Driver Instance for
	 * which the given Database Catalog object refers. 
	 * 
	 * @param database  Database object to retrieve the driver for
	 * @return  DriverInstance for the given database, null if not found
	 */
	public static DriverInstance getDriverInstance(Database database) {
		// A driver is looked up by the JDBC driver name first. If that fails, the code scans the
		// valid drivers whose URL contains the connection URL, and the last match wins.
		try {
			ConnectionInfo connInfo = DatabaseConnectionRegistry.getInstance().getConnectionForDatabase(database);
			// This throws NullPointerException if the database has no registered connection. Only
			// SQLException is caught.
			Connection connection = connInfo.getSharedConnection();
			DatabaseMetaData metaData = connection.getMetaData();
			
			DriverManager driverManager = DriverManager.getInstance();
			DriverInstance driverInstanceByName = driverManager.getDriverInstanceByName(metaData.getDriverName());
			if (driverInstanceByName == null) {
				// fall back to the last valid driver whose URL contains the database URL
				for (DriverInstance driver : driverManager.getValidDriverInstances()) {
					String driverUrl = driver.getProperty("org.eclipse.datatools.connectivity.db.URL");
					if (driverUrl != null) {
						if (driverUrl.indexOf(metaData.getURL()) != -1)
							driverInstanceByName = driver;					
					}
				}
			}
			return driverInstanceByName;
		} catch (SQLException e) {}
		return null;
	}	
	
	/**
	 * Determines whether the given ID is already 
	 * in use in the current editor or within the ObnonorSQL.xml
	 * file.  These values are tracked together so we cannot define
	 * the same ID again.
	 * 
	 * @param idToCheck  ID to check against open editor and ObnonorSQL.xml
	 * @param designer  The designer to validate against, or null for the active editor
	 * 
	 * @return boolean  true if the ID is not in use
	 */
	public static boolean isValidSQLID(String idToCheck, Designer designer) {
		
		// An ID must be unused in both the designer document and ObnonorSQL.xml. With no designer
		// available, every ID is reported as valid.
		Document doc = null;		
		Designer currentDesigner = designer;
		
		if (currentDesigner == null) {
			ObnonorXmlEditor activeEditor = DesignerIDEHelper.getActiveObnonorXmlEditor2();
			if (activeEditor != null) {
				currentDesigner = activeEditor.getObnonorVisualEditor().getDesigner();
			}
		}
		
		if (currentDesigner != null) {
			// Step 1 - validate id against current form
			doc = currentDesigner.getFileDocument();
			
			// Step 2 - validate id against ObnonorSQL.xml
			IFile obnonorSQLXml = FileUtil.getObnonorSqlXml(currentDesigner.getProject());
			Document configurationDoc = null;
			try {
				// On a read failure configurationDoc stays null and is passed to IDGenerator as
				// null.
				configurationDoc = XmlParser.read(obnonorSQLXml.getContents());
			} catch (CoreException e) {				
				e.printStackTrace();
			}
			
			if (IDGenerator.isValidID(idToCheck, doc) && IDGenerator.isValidID(idToCheck, configurationDoc) ) {
				return true;
			}
			return false;			
		}
		return true;
	}	
	
	/**
	 * Determines whether the given ID is already
	 * in use within the ObnonorSQL.xml
	 * file.  
	 * 
	 * @param idToCheck  ID to check against the correct file
	 * 
	 * @return boolean  true if the ID is not in use
	 */	
	public static boolean isValidConnectionID(String idToCheck, IProject project) {
		// A null project gives false, unlike isValidSQLID, which gives true when it has no
		// designer.
		if (project != null) {
			// Validate id against ObnonorSQL.xml
			IFile obnonorSQLXml = FileUtil.getObnonorSqlXml(project);
			Document configurationDoc = null;
			try {
				configurationDoc = XmlParser.read(obnonorSQLXml.getContents());
			} catch (CoreException e) {				
				e.printStackTrace();
			}
			return IDGenerator.isValidID(idToCheck, configurationDoc);							
		}		
		return false;
	}	
	
	/**
	 * Retrieves an ID based on the given type.
	 * Scans both the current editor and the ObnonorSQL.xml
	 * file and finds an ID not being used.
	 * 
	 * @param project  Current project
	 * @param startType  The type of service we are building i.e. sqlStatement
	 * 
	 * @return  The next available unique ID
	 */
	public static String getSQLIDFromType(IProject project, Designer designer, String startType) {
		// Returns "" when the project is null or ObnonorSQL.xml is missing. A null startType
		// becomes the base "statement".
		if (project != null) {
			Document doc = null;
			
			if (designer != null) {				
				doc = designer.getFileDocument();
			} else {
				ObnonorXmlEditor activeEditor = DesignerIDEHelper.getActiveObnonorXmlEditor2();
				if (activeEditor != null) {
					doc = activeEditor.getObnonorVisualEditor().getDesigner().getFileDocument();
				}
			}
			
			IFile dataRequestConfig = FileUtil.getObnonorSqlXml(project);
			try {
				if (dataRequestConfig != null && dataRequestConfig.exists()) {
					String startValueToUse = (startType == null) ? "statement" : startType; 					
					// The new ID must be unused in both the editor document, which may be null,
					// and the statementDefinitions of ObnonorSQL.xml.
					return IDGenerator.getID(startValueToUse, doc, XmlParser.read(dataRequestConfig.getContents()), "statementDefinitions");
				}
			} catch (CoreException e) {}
		}
		return "";		
	}	
	
	/**
	 * Retrieves an ID based on the given ConnectionProfile 
	 * passed in.  Will scan the ObnonorSQL.xml file and 
	 * return a unique ID that is not being used.
	 * 
	 * @param project  Current project
	 * @param connectionProfile  Connection profile to use for generating 
	 * 
	 * @return  The next available unique ID
	 */	
	public static String getIDFromConnectionProfile(IProject project, IConnectionProfile connectionProfile) {
		if (project != null) {
			IFile dataRequestConfig = FileUtil.getObnonorSqlXml(project);
			try {
				if (dataRequestConfig != null && dataRequestConfig.exists()) {
					String connectionName = (connectionProfile == null) ? null : connectionProfile.getName();
					// The base name is the profile name plus "Connection", so a profile named
					// "Sales" gives a base of "SalesConnection". Without a name the base is
					// "DBConnection".
					String startValueToUse = (connectionName != null) ? connectionName + "Connection" :	"DBConnection"; 
					return IDGenerator.getID(startValueToUse, XmlParser.read(dataRequestConfig.getContents()), "connectionDefinitions");
				}
			} catch (CoreException e) {}
		}
		return "";		
	}		
	
	/**
	 * Returns "" only for a null instance. A missing property passes through whatever getProperty
	 * returns.
	 */
	private static String getDriverClassFromDriverInstance(DriverInstance instance) {
		String driverClass = "";
		if (instance != null) {
			driverClass = instance.getProperty("org.eclipse.datatools.connectivity.db.driverClass");
		}
		return driverClass;
	}
	
	/**
	 * Returns "" when the instance or its URL property is missing.
	 */
	private static String getDriverURL(DriverInstance instance) {
		if (instance != null) {
			if (instance.getProperty("org.eclipse.datatools.connectivity.db.URL") != null) {
				return instance.getProperty("org.eclipse.datatools.connectivity.db.URL");
			}	
		}
		return new String();		
	}	
	
	private static String getDriverDatabaseName(DriverInstance instance) {
		if (instance != null) {
			if (instance.getProperty("org.eclipse.datatools.connectivity.db.databaseName") != null) {
				return instance.getProperty("org.eclipse.datatools.connectivity.db.databaseName");
			}	
		}
		return "";				
	}	
}
