/*
 * Bridges the SQL designer wizards, the visual editor and a project's XML configuration files. The
 * two writers read the project's SQL or data XML file through FileUtil, fall back to a
 * PreferenceStore template when reading yields no document, find or create the container element,
 * append a new definition and save. The wizard launchers turn a Data Tools selection (profile,
 * schema, table, column or other catalog object) into a Database, driver or profile and open a
 * dialog. The lookup helpers chain Database to connection profile to URL or driver; every method
 * is static and keeps no state.
 */
package com.obnonor.data.request.utils;

import com.obnonor.common.utils.NoProgressWizardDialog;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.data.request.sql.wizards.GeneralSQLStatementWizard;
import com.obnonor.data.request.sql.wizards.NewSQLConfigruationWizard;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.drivers.DriverInstance;
import org.eclipse.datatools.connectivity.drivers.DriverManager;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfoImpl;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.core.DatabaseIdentifier;
import org.eclipse.datatools.sqltools.core.profile.ProfileUtil;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataRequestUtils {

	/**
	 * Appends a copy of sqlRequest to the first statementDefinitions element of the project's SQL
	 * configuration file and saves it; nothing happens when either argument is null or FileUtil
	 * yields no file, and a CoreException is only printed.
	 */
	public static void createSQLRequestInDataXml(IProject project,
			Element sqlRequest)
	{
		if( project == null ||
				sqlRequest == null)
		{
			return;
		}
		
		final IFile dataXml = FileUtil.getObnonorSqlXml( project );
		try
		{
			Document newDoc = null;
			
			if( dataXml != null )
			{
				newDoc = XmlParser.read( dataXml.getContents() );
				
				//The data xml doesn't exist so load up the template data xml
				if( newDoc == null )
				{
					newDoc = XmlParser.parseString
						( PreferenceStore.getObnonorSqlXmlTemplate() );
				}
				
				// The first statementDefinitions anywhere in the document is reused; when none
				// exists one is created and attached under the first sqlServiceConfiguration,
				// which is itself created under the document element if also absent.
				Element statementDefs = null; 
				final NodeList statementDefNodes = newDoc.getElementsByTagName
					(DataRequestConstants.STATEMENT_DEFS_TAG);
				
				if( statementDefNodes != null &&
						statementDefNodes.getLength() > 0 )
				{
					statementDefs = (Element) statementDefNodes.item( 0 );
				}
				
				else
				{
					statementDefs = newDoc.createElementNS
						("http://obnonor.com/service/data/sql", DataRequestConstants.STATEMENT_DEFS_TAG ); //$NON-NLS-1$
					
					final NodeList sqlServiceConfigurationNodes = newDoc.getElementsByTagName
						(DataRequestConstants.SERVICE_DATA_SQL_ROOT_TAG);
				
					Element sqlServiceConfiguration = null;
				
					if( sqlServiceConfigurationNodes != null &&
							sqlServiceConfigurationNodes.getLength() > 0 )
					{
						sqlServiceConfiguration = (Element) 
							sqlServiceConfigurationNodes.item( 0 );
					}
					else
					{
						sqlServiceConfiguration = newDoc.createElementNS
							("http://obnonor.com/service/data/sql", DataRequestConstants.SERVICE_DATA_SQL_ROOT_TAG); //$NON-NLS-1$
						newDoc.getDocumentElement().appendChild(sqlServiceConfiguration);
					}
					
					// Attaching the new container here is what puts it in the document, so the
					// request appended below is part of what gets saved.
					sqlServiceConfiguration.appendChild( statementDefs );
				}
				
				// DOM only appends nodes owned by the same document, so importNode makes a deep
				// copy owned by newDoc and the caller's element is left where it was.
				final Node importStatement = newDoc.importNode
					( sqlRequest, true );
				
				statementDefs.appendChild( importStatement );
				
				// The file is written only on this path, after the request has been appended.
				XmlParser.save( dataXml, newDoc, null );
			}
		}
		catch( CoreException e )
		{
			e.printStackTrace();
			
		}
	}

	/**
	 * Adds a dataRequestDefinition with the given id, holding one serviceResourceReference that
	 * names dataServiceId and serviceResourceId, to the project's data XML file and saves it. No
	 * existing definition is checked, so two calls with the same id leave two entries; a
	 * CoreException is only printed.
	 */
	public static void createDataRequestInDataXml
		(final IProject project, final String id, final String dataServiceId, final String serviceResourceId )
	{
		if( project == null )
		{
			return;
		}
		
		IFile file;
		
		try
		{
			file = FileUtil.getObnonorDataXml( project );
			if( file != null )
			{
				Document doc = XmlParser.read( file.getContents() );
				
				if( doc == null )
				{
					doc = XmlParser.parseString
						( PreferenceStore.getObnonorDataXmlTemplate() );
				}
				
				// The first dataRequestDefinitions anywhere in the document is the container; if
				// none exists one is created in the data-manager namespace and appended to the
				// document element.
				NodeList rdsNodeList = doc.getElementsByTagName( DataRequestConstants.ROOT_DATA_REQUEST_DEFS );
				Element rootDataRequestElement;
				
				if( rdsNodeList != null &&
						rdsNodeList.getLength() > 0 )
				{
					rootDataRequestElement = ( Element ) 
						rdsNodeList.item( 0 );
				}
				else
				{
					rootDataRequestElement = doc.createElementNS( DataRequestConstants.SERVICE_DATA_MANAGER_NAMESPACE, 
							DataRequestConstants.ROOT_DATA_REQUEST_DEFS );
					doc.getDocumentElement().appendChild( rootDataRequestElement );
				}
				
				Element newDataRequest = doc.createElementNS( DataRequestConstants.SERVICE_DATA_MANAGER_NAMESPACE, 
						DataRequestConstants.DATA_REQUEST_DEF_TAG);
				// The id attribute is set without a namespace, unlike the element itself.
				newDataRequest.setAttribute( "id", id ); //$NON-NLS-1$
				
				Element drElement = doc.createElementNS( DataRequestConstants.SERVICE_DATA_MANAGER_NAMESPACE, 
						DataRequestConstants.SERVICE_RESOURCE_REFERENCE);
				drElement.setAttribute
					( DataRequestConstants.DATA_SERVICE_ID_ATTRIBUTE, dataServiceId );
				drElement.setAttribute
					( DataRequestConstants.SERVICE_RESOURCE_ID_ATTRIBUTE, serviceResourceId );
				
				newDataRequest.appendChild( drElement );
				
				// New definitions go after existing ones, so file order follows creation order.
				rootDataRequestElement.appendChild( newDataRequest );
				XmlParser.save( file, doc, null );
			}
		}
		catch( CoreException e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds an embeddedServiceRequest element under the designer's root at the index
	 * DataComponentInjector chooses, copies onFailure, onSuccess, id and target from
	 * serviceRequestModel onto it, and nests the model loaded from modifiedRequest inside it.
	 * Returns without change when designer or modifiedRequest is null.
	 */
	public static void wrapSRWithEmbeddedRequest
		( Designer designer, Element modifiedRequest, ServiceRequestModel serviceRequestModel )
	{
		if( designer == null || 
			modifiedRequest == null )
		{
			return;
		}
		
		ElementModel rootElement = designer.getRootElement();
    	ElementModel embeddedRequest = designer.createElementModel(
				DataRequestConstants.DATA_REQUEST_COMPONENT_TYPES[1],
				"http://obnonor.com/service/data", "", //$NON-NLS-1$ //$NON-NLS-2$
				rootElement, DataComponentInjector.getInsertIndex(DataRequestConstants.DATA_REQUEST_COMPONENT_TYPES[1],
				rootElement
						.getFileElement()));
    	
    	embeddedRequest.setAttribute(DataRequestConstants.ON_FAILURE_ATT,
    			serviceRequestModel.getOnFailure());
    	embeddedRequest.setAttribute(DataRequestConstants.ON_SUCCESS_ATT
    			, serviceRequestModel.getOnSuccess()); 	
       	embeddedRequest.setAttribute("id" //$NON-NLS-1$
    			, serviceRequestModel.getId());    	
       	embeddedRequest.setAttribute(DataRequestConstants.TARGET_ATTRIBUTE
    			, serviceRequestModel.getTarget()); 
       	
    	// The DOM element is first loaded into a designer ElementModel, because the wrapper's
    	// appendChild takes an ElementModel rather than a DOM element.
    	ElementModel nestedRequest = designer.load(modifiedRequest, null, false);
    	embeddedRequest.appendChild(nestedRequest, true);
    	
    	// Listeners hear of the wrapper only after its attributes and child are in place, and the
    	// owning editor's dirty state is refreshed afterwards so the change can be saved.
    	designer.fireElementAdded(embeddedRequest, rootElement);

    	DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
	}
	
	/**
	 * Maps the Database to its Data Tools connection profile, takes the profile's URL property and
	 * asks getConnectionID for the connection id whose url begins with that URL; null for a null
	 * project or database or when nothing matches.
	 */
	public static String getConnectionIDForDatabase
		( IProject project, Database database )
	{
		if( project == null || database == null )
		{
			return null;
		}

		final IConnectionProfile connectionProfile = 
			getConnectionProfile( database );
		
		final String urlProp = DataRequestConstants.URL_PROPERTY_NAME;
		final String connectionURL = connectionProfile.getBaseProperties().getProperty(urlProp);
		
		final String id = getConnectionID( project, connectionURL );
		
		return id;
	}
	
	
	/**
	 * The second argument is used as a URL prefix: connectionDefinition elements are scanned in
	 * document order and the id of the first whose url attribute starts with it is returned, so
	 * with "abc" a url "abcdef" matches and "xabc" does not. Returns null for a null project, an
	 * absent file, no match or a CoreException.
	 */
	public static String getConnectionID
		( IProject project, String connectionID )
	{
		if( project == null )
		{
			return null;
		}
		
		final IFile file = FileUtil.getObnonorSqlXml( project );
		try
		{
			if( file != null && file.exists() )
			{
				final Document doc = XmlParser.read( file.getContents() );
				
				final NodeList connectionNodes = 
					doc.getElementsByTagName( DataRequestConstants.CONNECTION_DEF_TAG );
				
				for( int i = 0; i < connectionNodes.getLength(); i++ )
				{
					final Node node = connectionNodes.item( i );
					
					if( node instanceof Element )
					{
						Element element = (Element) node;
						final String urlAttr = element.getAttribute( "url" ); //$NON-NLS-1$
						
						if( urlAttr.startsWith( connectionID ) )
						{
							return element.getAttribute( "id" ); //$NON-NLS-1$
						}
					}
				}
			}
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Opens the SQL statement wizard in a dialog sized 600 by 550. The selection decides the
	 * wizard's start: a connection profile becomes its first resolvable Database, a Column or
	 * Table is passed as is, a Schema gives its Database, and anything else is cast to
	 * ICatalogObject for its catalog database. A null model picks the constructors without a
	 * model; otherwise the model is passed through.
	 */
	public static void createSQLServiceRequest(IProject project,
			Object selection, 
			ServiceRequestModel model,
			boolean isWrapped)  
	{
    	//Start Statement Wizard
    	GeneralSQLStatementWizard wizard = null;
    	
    	
    	if(model == null)
    	{
    		if (selection instanceof IConnectionProfile) 
    		{
    			Database database = getDatabaseFromProfile(
    					(IConnectionProfile) selection);
    			
    			wizard = new GeneralSQLStatementWizard(project,
        				database, isWrapped);
		   
    		} 
    		else if(selection instanceof Column) 
    		{
		   
    			wizard = 
    				new GeneralSQLStatementWizard(project,
    						(Column) selection, isWrapped);
    		}
    		else if(selection instanceof Table) 
    		{
    			wizard = 
    				new GeneralSQLStatementWizard(project,(Table) selection, isWrapped);
    		}
    		else if(selection instanceof Schema) 
    		{
       		
    			wizard = 
    				new GeneralSQLStatementWizard(project,((Schema) selection).getDatabase(), isWrapped);	           
    		}
    		else 
    		{
    		
        	// Column, Table and Schema are tested before this fallback, so they reach their own
        	// constructors even if they also implement ICatalogObject.
        	wizard = 
        		new GeneralSQLStatementWizard(project,
            		((ICatalogObject) selection).getCatalogDatabase(), isWrapped);
    		}
    		
    	}
    	else
    	{
    		if (selection instanceof IConnectionProfile) 
    		{
    			Database database = getDatabaseFromProfile(
    					(IConnectionProfile) selection);
    			
    			wizard = new GeneralSQLStatementWizard(project,
    					database, isWrapped,model);
		   
    		} 
    		else if(selection instanceof Column) 
    		{
		   
    			wizard = 
    				new GeneralSQLStatementWizard(project,
    						(Column) selection, isWrapped,model);
    		}
    		else if(selection instanceof Table) 
    		{
    			wizard = 
    				new GeneralSQLStatementWizard(project,(Table) selection, isWrapped,model);
    		}
    		else if(selection instanceof Schema) 
    		{
       		
    			wizard = 
    				new GeneralSQLStatementWizard(project,((Schema) selection).getDatabase(), isWrapped,model);	           
    		}
    		else 
    		{
    		
        	wizard = 
        		new GeneralSQLStatementWizard(project,
            		((ICatalogObject) selection).getCatalogDatabase(), isWrapped,model);
    		}	
    	}

    	NoProgressWizardDialog dialog = new NoProgressWizardDialog(Display.
    			getDefault().getActiveShell(), wizard);
    	
    	dialog.setPageSize(600, 550);

    	dialog.open();  
	}

	/**
	 * Opens the connection-definition wizard at 600 by 400. A profile supplies its driver and
	 * itself; a catalog object supplies the driver of its database's profile plus a Database taken
	 * through its schema, itself or its catalog. No dialog opens when the selection is neither
	 * type or the driver lookup yields null.
	 */
	public static void createConnectionDefinition(IProject project, Object selection) 
	{
    	NewSQLConfigruationWizard newSqlWizard = null;
    	if (selection instanceof IConnectionProfile)
    	{
    		newSqlWizard = new NewSQLConfigruationWizard
    			(project, getDriverInstance((IConnectionProfile)selection), (IConnectionProfile)selection);
            
        } else if(selection instanceof ICatalogObject)
        {
            DriverInstance driver = getDriverInstance((ICatalogObject)selection);
            if(driver != null) 
            {
            	if (selection instanceof Table) 
            	{
            		newSqlWizard = new NewSQLConfigruationWizard(project, 
            			driver,((Table)selection).getSchema().getDatabase());
            	}
            	else if (selection instanceof Schema)
            	{
            		newSqlWizard = new NewSQLConfigruationWizard(project, 
        				driver,((Schema)selection).getDatabase());
            	}
            	else 
            	{
            		newSqlWizard = new NewSQLConfigruationWizard(project, 
        				driver,((ICatalogObject)selection).getCatalogDatabase());
            	}
            }
        }
    	
    	if(newSqlWizard != null) 
    	{
    		WizardDialog dialog = 
    			new WizardDialog(Display.getDefault().getActiveShell(), newSqlWizard);
    	
    		dialog.setPageSize(600, 400);

    		dialog.open();
    	}	
	}
	
	/**
	 * Asks ProfileUtil for the profile's database names, keyed by profile name, and returns the
	 * first that resolves to a Database; null when profile is null or none resolves.
	 */
	public static Database getDatabaseFromProfile(IConnectionProfile profile) 
	{
		if (profile != null) 
		{
			String profileName = profile.getName();
		    java.util.List databases = ProfileUtil.getDatabaseList(profileName);
		    String databaseName; 
		    for (Iterator itrDB = databases.iterator(); itrDB.hasNext();) 
		    { 
		    	databaseName = (String)itrDB.next();
		    	Database getSelectedDatabase = ProfileUtil.getDatabase(new DatabaseIdentifier(profileName, databaseName));
		    	if (getSelectedDatabase != null) 
		    	{
		    		return getSelectedDatabase;
		    	}
		    }
		}
		return null;
	}
	
	
    /**
     * Walks the catalog object to its catalog Database, then to that database's connection
     * profile, then to the profile's driver.
     */
    public static DriverInstance getDriverInstance( ICatalogObject selected) 
    {
        IConnectionProfile profile = getConnectionProfile(selected.getCatalogDatabase());
        return getDriverInstance(profile);
    }
    
    
    /**
     * The profile's driver definition ID property is the key DriverManager uses to find the driver
     * instance.
     */
    public static DriverInstance getDriverInstance(IConnectionProfile profile) 
    {
        String driverID = profile.getBaseProperties().getProperty(
            		DataRequestConstants.PROP_DRIVER_DEFINITION_ID);
        DriverManager manager = DriverManager.getInstance();
        return manager.getDriverInstanceByID(driverID);
    }
    
    /**
     * Only a ConnectionInfoImpl exposes its connection profile, so any other ConnectionInfo, or no
     * registered connection for the database, gives null.
     */
    public static IConnectionProfile getConnectionProfile(Database database)
    {
		IConnectionProfile connectionProfile = null;
		DatabaseConnectionRegistry registry = 
			DatabaseConnectionRegistry.getInstance();
	    ConnectionInfo info = registry.getConnectionForDatabase(database);
	    
	    if(info != null && info instanceof ConnectionInfoImpl)
	    {
	    	ConnectionInfoImpl infoImpl = (ConnectionInfoImpl) info;
	    	connectionProfile = infoImpl.getConnectionProfile();
	    }
	    return connectionProfile;
    }
}
