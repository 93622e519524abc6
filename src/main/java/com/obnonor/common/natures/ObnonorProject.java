/*
 * Binds an Eclipse project nature to a project and its Java project, parses the project's client
 * configuration XML into a cached DOM, and reads and writes single settings in that DOM.
 * create(IProject) picks a nature id, asks the platform for the nature instance and, on first use,
 * sets the projects, opens the DOM and marks the instance initialized. The getters read the cached
 * _clientXmlDocument. The setters first build the file from a template when no DOM exists, then
 * change one value and save, which also offers a server restart. The add*XMLFile methods copy
 * template files into WEB-INF under a progress dialog, and the static helpers add, remove and test
 * natures or edit referenced projects.
 */
package com.obnonor.common.natures;

import com.obnonor.common.servers.ServerManager;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.ProjectHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;

/**
 * Project nature for Obnonor projects. It caches the DOM of the client configuration file and
 * offers static helpers for natures and project references.
 */
public class ObnonorProject implements IProjectNature
{
	/**
	 * Each title and message pair is shown by one of the add*XMLFile runnables when the settings'
	 * WEB-INF path finds no member in the project.
	 */
	private static final String FAILED_TO_ADD_CLIENT_XML_MESSAGE = "Failed to add Obnonor client configiration file, could not find WEB-INF directory";
	private static final String FAILED_TO_ADD_CLIENT_XML_TITLE = "Obnonor Studio - Failed to add Obnonor client configiration file";
	private static final String FAILED_TO_ADD_DATA_XML_MESSAGE = "Failed to add data.xml, could not find WEB-INF directory";
	private static final String FAILED_TO_ADD_DATA_XML_TITLE = "Obnonor Studio - Failed to add data.xml";
	private static final String FAILED_TO_ADD_DEPLOYMENT_XML_MESSAGE = "Failed to add deployment.xml, could not find WEB-INF directory";
	private static final String FAILED_TO_ADD_DEPLOYMENT_XML_TITLE = "Obnonor Studio - Failed to add deployment.xml";
	
	/**
	 * _project and _javaProject are set by create during first setup or through setProject; most
	 * instance methods use _project without a null check, so they need it set first.
	 */
	private IProject _project = null;
	private IJavaProject _javaProject = null;
	/**
	 * Stays null until openClientDOM finds and parses the file; a failed parse leaves the earlier
	 * value in place, because the assignment never runs.
	 */
	protected Document _clientXmlDocument = null;
    /**
     * Written only by pathToDocBase, which recomputes it on each call.
     */
    private boolean _isInWebAppDirectory = false;
	/**
	 * Set to true even when openClientDOM could not parse the file, so create does not retry;
	 * getApplicationURL and getUiTest still retry the open while the DOM is null.
	 */
	protected boolean _bInitialized = false;
	/**
	 * Only isNxmlProject reads NATURE_ID_NXML; addNxmlNature and removeNxmlNature pass the same id
	 * as a literal.
	 */
	public static final String NATURE_ID_NXML = "com.obnonor.common.NxmlNature";
    public static final String NATURE_ID_TOOLKIT = "com.obnonor.common.JavaToolkitNature";
	public static final String NATURE_ID = "com.obnonor.common.obnonorProject";

	/**
	 * Buffer size in bytes for the stream wrapped around the client file contents.
	 */
	final static int BUFFER = 2048;

	/**
	 * The constructor.
	 */
	public ObnonorProject()
	{
	}

	/**
	 * configure and deconfigure are empty, so adding or removing this nature changes no builders
	 * or files.
	 */
	@Override
    public void configure()
			throws CoreException
	{
	}

	@Override
    public void deconfigure()
			throws CoreException
	{
	}

	public IProject getProject()
	{
		return _project;
	}

	public void setProject(IProject project)
	{
		_project = project;
	}
	
	public IJavaProject getJavaProject()
	{
		return _javaProject;
	}

	public void setJavaProject(IJavaProject project)
	{
		_javaProject = project;
	}

    /**
     * This function returns the DOM for the client configuration file associated with this project
     * @return the DOM representation of the client configuration file, or null if it could not be found
     */
    public Document getClientXmlDocument()
    {
        return _clientXmlDocument;
    }

    /**
     * This function gets the singleton instance of the project settings.
     */
    public ObnonorProjectSettings getObnonorProjectSettings()
    {
    	// Fetched on each call and never stored in a field.
    	return ObnonorProjectSettings.getInstance(getProject(), true);
    }
    
    /**
     * Checks NATURE_ID before NATURE_ID_TOOLKIT, so a project with both natures gets the NATURE_ID
     * instance. Returns null when JavaCore gives no Java project, when neither nature is present,
     * or when hasNature throws.
     */
    public static  ObnonorProject create( IProject project )
    {
    	IJavaProject javaProject = JavaCore.create(project);
    	if( javaProject != null )
    	{
    		String nature_id = null;
			try {
				if( project.hasNature(NATURE_ID) )
					nature_id = NATURE_ID;
	    		else if( project.hasNature(NATURE_ID_TOOLKIT) )
	    			nature_id = NATURE_ID_TOOLKIT;
			} catch (CoreException e) {
				// hasNature throws CoreException for a project that does not exist or is closed;
				// nature_id then stays null and the method returns null.
				e.printStackTrace();
			}
    		if( nature_id != null )
    			return create( javaProject, nature_id );
    	}
    	return null;

    }

    private static ObnonorProject create( IJavaProject project, String nature_id )
    {
    	ObnonorProject obnonorProject = null;
    	try
    	{
	    	// The cast expects the nature registered under either id to be this class. The
	    	// platform returns its nature instance for the project, so _bInitialized carries over
	    	// between calls.
	    	obnonorProject = (ObnonorProject) project.getProject().getNature( nature_id );
	    	if( obnonorProject == null ) 
	    		return obnonorProject; // the project does not have a obnonor project nature
	
	    	// The projects must be set before openClientDOM, which returns at once when _project
	    	// is null and reads _project through getObnonorClientFile.
	    	if( !obnonorProject._bInitialized )
	    	{
	    		obnonorProject.setJavaProject(project);
	    		obnonorProject.setProject(project.getProject());
	    		obnonorProject.openClientDOM();
	    		obnonorProject._bInitialized = true;
	    	}
    	}
    	catch(CoreException e)
    	{
    		e.printStackTrace();
    	}

    	return obnonorProject;
    }
    
	/**
	 * Tries to parse once. On any exception it refreshes the whole project tree from disk and
	 * tries again, because getContents fails on a resource that is out of sync with the file
	 * system. If the second try also fails, the error is reported and the cached DOM keeps its old
	 * value.
	 */
	public void openClientDOM()
			{

        try {
            
            if( _project == null )
                return;

			openClientDOMInternal();
        }
		catch( Exception e )
		{
			try {
                _project.refreshLocal(IResource.DEPTH_INFINITE,null);
                openClientDOMInternal();
			}
			catch( Exception e1 ) {
                e1.printStackTrace();
                // The dialog text comes from the first exception, e, while the stack trace printed
                // is from the retry, e1.
                SafeMessageDialog.errorMessage( "Obnonor Studio - Cannot parse obnonor-client.xml", e.getLocalizedMessage() );	
			}
        }
		
	}
		
	private void openClientDOMInternal() throws CoreException, IOException 
	{
		// When the file does not exist nothing is assigned, so a DOM cached earlier, or null,
		// stays in place.
		IFile clientConfigFile = getObnonorClientFile();
		if (clientConfigFile.exists()) 
		{         
		    InputStream clientConfig = clientConfigFile.getContents();
		    if (clientConfig != null) 
		    {
		        BufferedInputStream bis = new BufferedInputStream(clientConfig, BUFFER);
		        if (bis != null) 
		        {
		            _clientXmlDocument = XmlParser.read(bis);
		            bis.close();
		        }
		        clientConfig.close();
		    }
		}
	}

	public IFile getObnonorClientFile() 
	{
		// Resolves the settings' client configuration path relative to the project root; the
		// returned handle may point to a file that does not exist.
		return _project.getFile(getObnonorProjectSettings().getClientConfigurationFile());
	}

	/**
	 * Runs the copy in a forked, non-cancelable ProgressMonitorDialog (run(true, false, op)), so
	 * the work happens off the UI thread while the dialog blocks the caller.
	 */
	public void addClientXMLFile()
	{
		IRunnableWithProgress op = new IRunnableWithProgress() 
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				if( _project == null )
					return;
				
			    try 
			    {
                    // findMember returns null when nothing exists at the settings' WEB-INF path,
                    // which leads to the error dialog and an early return.
                    IFolder webInfDirectory = (IFolder) _project.findMember(getObnonorProjectSettings().getWebInfDirectory());
                    if( webInfDirectory == null )
                    {
                    	SafeMessageDialog.errorMessage( FAILED_TO_ADD_CLIENT_XML_TITLE, FAILED_TO_ADD_CLIENT_XML_MESSAGE);    		
                    	return;
                    }
			        
			        // One name serves as the target file inside WEB-INF and, appended to the
			        // template directory with File.separator, as the source; a name N gives
			        // WEB-INF/N and "/application/base-application/WEB-INF" + separator + N.
			        String clientFileInPlugin = PluginPreferenceStore.getObnonorClientConfigurationFile();
                    FileUtil.createAndCopyFile(
                    		"Creating Obnonor client configiration file",
                    		webInfDirectory.getFile(new Path(clientFileInPlugin)),
                    		"/application/base-application/WEB-INF" + File.separator + clientFileInPlugin,
                            monitor, false);
			    }
				catch (CoreException e) 
				{
					// A CoreException from the copy is only printed, so it never reaches the
					// InvocationTargetException handler below.
					System.out.println( e.getMessage() );
				}
			}
		};
        try
        {
		    // getActiveShell returns null when no shell of this display is active, and the dialog
		    // then opens without a parent.
		    Shell sh = Display.getDefault().getActiveShell();
		    ProgressMonitorDialog dialog = new ProgressMonitorDialog(sh);
		    dialog.run(true, false, op);
        }
        catch (InterruptedException e) {}
        catch (InvocationTargetException e)
        {
        	SafeMessageDialog.errorMessage( "Failed to add Obnonor client configiration to the project.", e.getMessage() );    		
        }
	}
	
    /**
     * Same flow as addClientXMLFile, using the data configuration file name from the plugin
     * preferences.
     */
    public void addDataXMLFile()
    {
        IRunnableWithProgress op = new IRunnableWithProgress() 
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException 
            {
                if( _project == null )
                    return;
                
                try 
                {
                    IFolder webInfDirectory = (IFolder) _project.findMember(getObnonorProjectSettings().getWebInfDirectory());
                    if( webInfDirectory == null )
                    {
                        SafeMessageDialog.errorMessage( FAILED_TO_ADD_DATA_XML_TITLE, FAILED_TO_ADD_DATA_XML_MESSAGE);            
                        return;
                    }
                    
                    String dataFileInPlugin = PluginPreferenceStore.getObnonorDataConfigurationFile();
                    FileUtil.createAndCopyFile(
                            "Creating data configuration file",
                            webInfDirectory.getFile(new Path(dataFileInPlugin)),
                            "/application/base-application/WEB-INF" + File.separator + dataFileInPlugin,
                            monitor, false);
                }
                catch (CoreException e) 
                {
                    System.out.println( e.getMessage() );
                }
            }
        };
        try
        {
            Shell sh = Display.getDefault().getActiveShell();
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(sh);
            dialog.run(true, false, op);
        }
        catch (InterruptedException e) {}
        catch (InvocationTargetException e)
        {
            SafeMessageDialog.errorMessage( "Failed to add Obnonor client configiration to the project.", e.getMessage() );            
        }
    }

    /**
     * Same flow again, with the fixed name deployment.xml and a source path that begins at
     * "WEB-INF" rather than under the base-application directory.
     */
    public void addDeploymentXMLFile()
    {
        IRunnableWithProgress op = new IRunnableWithProgress() 
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException 
            {
                if( _project == null )
                    return;
                
                try 
                {
                    IFolder webInfDirectory = (IFolder) _project.findMember(getObnonorProjectSettings().getWebInfDirectory());
                    if( webInfDirectory == null )
                    {
                        SafeMessageDialog.errorMessage( FAILED_TO_ADD_DEPLOYMENT_XML_TITLE, FAILED_TO_ADD_DEPLOYMENT_XML_MESSAGE);            
                        return;
                    }
                    
                    FileUtil.createAndCopyFile(
                            "Creating deployment.xml file",
                            webInfDirectory.getFile(new Path("deployment.xml")),
                            "WEB-INF" + File.separator + "deployment.xml",
                            monitor, false);
                }
                catch (CoreException e) 
                {
                    System.out.println( e.getMessage() );
                }
            }
        };
        try
        {
            Shell sh = Display.getDefault().getActiveShell();
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(sh);
            dialog.run(true, false, op);
        }
        catch (InterruptedException e) {}
        catch (InvocationTargetException e)
        {
            SafeMessageDialog.errorMessage( "Failed to add Obnonor client configiration to the project.", e.getMessage() );            
        }
    }
	
	/**
	 * Does nothing when no DOM is cached. Otherwise it writes the DOM to the settings' client file
	 * and then prompts for a server restart, so every setter call ends in a save and a prompt.
	 */
	public void saveClientDOM()
	{
		IFile clientConfigFile = _project.getFile(getObnonorProjectSettings().getClientConfigurationFile());
		if( _clientXmlDocument != null )
		{
            XmlParser.save( clientConfigFile, _clientXmlDocument, new NullProgressMonitor() );
			ServerManager.getInstance().askThenRestartServer( getProject(), new NullProgressMonitor(),
					                            "Obnonor Studio - Restart Server", "You have changed the configuration settings of the Obnonor Server,\n" +
							                    "you will need to restart the server for these to take affect.\n"+
                                                "Would you like to restart the server?" );
		}	
	}
	
	/**
	 * Builds the document base from where the project sits. If the project lies under the platform
	 * directory plus "webapps", the result is the remaining path segments, each followed by "/".
	 * For example, platform "/opt/p/" and project "/opt/p/webapps/app/web" give "app/web/".
	 */
	public String pathToDocBase() 
	{
        IPath projectPath = _project.getLocation();
		String retVal = "";
        String projectOSPath = projectPath.toOSString();
	    // The platform directory is joined to "webapps" without a separator, so it must end in
	    // one; "/opt/p" would give "/opt/pwebapps".
	    Path printServerRelativePath = new Path(getObnonorProjectSettings().getPlatformDirectory()+"webapps");

	    _isInWebAppDirectory = printServerRelativePath.isPrefixOf(projectPath);
	    if( _isInWebAppDirectory )
	    {
	    	// Because the prefix test passed, matchingFirstSegments equals the prefix's segment
	    	// count, so exactly the webapps part is removed.
	    	IPath p = projectPath.removeFirstSegments( projectPath.matchingFirstSegments( printServerRelativePath ));
	    	for( int i = 0; i < p.segmentCount(); ++i )
	    		retVal += p.segment(i) + "/";
	    }
	    else
	    {
	    	// For a project at "/w/app" with web application folder "web", the result is "/w/app"
	    	// + File.separator + "web"; an empty folder setting leaves the plain project path.
	    	retVal = projectOSPath;
			if( getObnonorProjectSettings().getWebApplicationFolder().length() != 0 )
				retVal+= File.separator+getObnonorProjectSettings().getWebApplicationFolder(); 
	    }
		return retVal;
	}
	
	/**
	 * With no DOM, and without trying to open one, the type comes from the project's UI syntax:
	 * XAL_HTML, XAL_JAVA and XAL give "XAL", and anything else, null included, gives "NXML". With
	 * a DOM, the application-type value is returned, or "NXML" when that value is absent or empty.
	 */
	public String getApplicationType()
	{
		if( _clientXmlDocument == null )
		{
			UISyntaxType projectUISyntaxType = ObnonorProjectSettings.getProjectUiSyntaxType( _project );
			if( projectUISyntaxType != null &&
				(projectUISyntaxType == UISyntaxType.XAL_HTML || 
				 projectUISyntaxType == UISyntaxType.XAL_JAVA ||
				 projectUISyntaxType == UISyntaxType.XAL ))
			{
				return "XAL";
			}
			else
			{
				return "NXML";
			}
		}

		String retVal = XmlParser.getStringValue( _clientXmlDocument, "application-type" );
		if( retVal == null || retVal.equals("") )
		{
			return "NXML";
		}
		return retVal;
	}
	
	public String getApplicationURL()
	{
		return getApplicationURL("initial-page", "default_start_page");
	}
	
	/**
	 * Reopens the DOM when none is cached, reads the named parameter, and returns it trimmed, so "
	 * page.html " becomes "page.html". A blank or absent value falls back to a preference only
	 * when the platform directory is set and exists on disk; otherwise a blank value comes back as
	 * "" and an absent one as null.
	 */
	public String getApplicationURL( String parameter, String defaultFunction )
	{
		String retVal = null; 
		if( _clientXmlDocument == null )
		{
			// try to open the document since it can be opened after the project is already
			// cached
			openClientDOM();
		}

		if( _clientXmlDocument != null )
		{
			retVal = XmlParser.getStringValue( _clientXmlDocument, parameter );
		}
		
		// check if initial page is blank, but platform is set - if so, use default start page
		if( (retVal == null || retVal.trim().equals("")) )
		{
			String platformLocation = getObnonorProjectSettings().getPlatformDirectory();
			if( platformLocation != null && !platformLocation.equals("") && new File(platformLocation).exists() )
			{
				// initial page not set - use the default
				if ( ObnonorProjectSettings.getProjectUiSyntaxType() != UISyntaxType.NXML )
					return PluginPreferenceStore.getReadOnlyPreferenceString( defaultFunction );
				else
					return PluginPreferenceStore.getReadOnlyPreferenceString( "legacy_start_page" );
			}
		}
		return retVal!=null?retVal.trim():null;
	}
	
	/**
	 * Follows the create, set and save steps that setApplicationType, setAllowInitialPageOverride
	 * and setUiTest repeat, each for its own element name.
	 */
	public void setApplicationURL( String appURL )
	{
		if( _clientXmlDocument == null )
		{
			_clientXmlDocument = createClientXmlDocument();
		}
		XmlParser.setStringValue( _clientXmlDocument, "initial-page", appURL );
		
		saveClientDOM();
	}

	public void setApplicationType( String type )
	{
		if( _clientXmlDocument == null )
		{
			_clientXmlDocument = createClientXmlDocument();
		}
		XmlParser.setStringValue( _clientXmlDocument, "application-type", type );
		
		saveClientDOM();
	}
	
	public void setAllowInitialPageOverride( String value )
	{
        if( _clientXmlDocument == null )
        {
            _clientXmlDocument = createClientXmlDocument();
        }
        XmlParser.setStringValue( _clientXmlDocument, "allow-url-parameter-for-initial-page", value );
        
        saveClientDOM();	
	}

	/**
	 * Returns false when the DOM still cannot be opened after the retry.
	 */
	public boolean getUiTest()
	{
		if( _clientXmlDocument == null )
		{
			// try to open the document since it can be opened after the project is already
			// cached
			openClientDOM();
		}

		if( _clientXmlDocument != null )
		{
			return XmlParser.getBooleanValue( _clientXmlDocument, "ui-test" );
		}
		
		return false;
	}

	public void setUiTest( boolean value )
	{
		if( _clientXmlDocument == null )
		{
			_clientXmlDocument = createClientXmlDocument();
		}
		// The boolean is stored as the text "true" or "false".
		XmlParser.setStringValue( _clientXmlDocument, "ui-test", "" + value );
		saveClientDOM();
	}

	public static void removeNxmlNature(IProject project)
	{
		ProjectHelper.removeNature(project, "com.obnonor.common.NxmlNature");
	}

	public static void addNxmlNature(IProject project)
	{
		ProjectHelper.addNature(project, "com.obnonor.common.NxmlNature");
	}
	
	public static void removeJavaPlatformNature(IProject project)
	{
		ProjectHelper.removeNature(project, NATURE_ID);
	}

	public static void addJavaPlatformNature(IProject project)
	{
		ProjectHelper.addNature(project, NATURE_ID);
	}
	
	public static void addJavaToolkitNature( IProject project )
	{
		ProjectHelper.addNature( project, NATURE_ID_TOOLKIT );
	}
	
	public static void removeJavaToolkitNature( IProject project )
	{
		ProjectHelper.removeNature( project, NATURE_ID_TOOLKIT );
	}

	/**
	 * Both web-tools natures are removed together and added together, while isWebToolsProject
	 * tests only the ModuleCoreNature id.
	 */
	public static void removeWebToolsProjectNature(IProject project)
	{
		ProjectHelper.removeNature(project, "org.eclipse.wst.common.modulecore.ModuleCoreNature");
		ProjectHelper.removeNature(project, "org.eclipse.jem.workbench.JavaEMFNature");
	}

	public static void addWebToolsProjectNature(IProject project)
	{
		ProjectHelper.addNature(project, "org.eclipse.wst.common.modulecore.ModuleCoreNature");
		ProjectHelper.addNature(project, "org.eclipse.jem.workbench.JavaEMFNature");
	}

    /**
     * Returns false for a closed or nonexistent project and when hasNature throws.
     */
    public static boolean isWebToolsProject(IProject project ) {
        try {
            if( !project.isAccessible() )
                return false;
            return project.hasNature("org.eclipse.wst.common.modulecore.ModuleCoreNature");
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isJavaPlatformProject( IProject project )
    {
    	return hasNature( project, NATURE_ID );
    }

    public static boolean isJavaToolkitProject( IProject project )
    {
    	return hasNature( project, NATURE_ID_TOOLKIT );
    }
    
    public static boolean isNxmlProject( IProject project )
    {
    	return hasNature( project, ObnonorProject.NATURE_ID_NXML );
    }
    
	/**
	 * Unlike isWebToolsProject, this helper also returns false for a null project.
	 */
	private static boolean hasNature( IProject project, String nature_id )
	{
    	try
    	{
	    	if( project == null || !project.isAccessible() )
	    		return false;
	    	else
	    		return project.hasNature(nature_id);
    	}
	    catch (CoreException e)
		{
	        e.printStackTrace();
		}
        return false;   	
	}
	
	/**
	 * Changes JavaCore's workspace-wide options, not per-project settings, and writes the options
	 * table back only when multipleOutputLocations is not already "enabled".
	 */
	public static void changeCompilerSettings( IJavaProject javaProject )
	{
		String oldValue = JavaCore.getOption("org.eclipse.jdt.core.classpath.multipleOutputLocations");
		if( oldValue == null || !oldValue.equals("enabled") )
		{
			Hashtable  _Options = JavaCore.getOptions();
			_Options.put( "org.eclipse.jdt.core.classpath.multipleOutputLocations", "enabled" );
			JavaCore.setOptions( _Options );
		}
	}
	
	  /**
	   * Copies the template named by the "project_client_file_location" preference to the client
	   * file path and then reparses it. When the copy or the parse fails, the method returns
	   * whatever DOM was cached before, which may be null.
	   */
	  public Document createClientXmlDocument()
	  {
	    String clientFileName = ObnonorProjectSettings.getInstance(getProject()).getClientConfigurationFile();
	    IFile clientXmlFile = getProject().getFile(clientFileName);
	    try
	    {
	      FileUtil.createAndCopyFile("Creating Obnonor Client Xml File", clientXmlFile, PluginPreferenceStore.getReadOnlyPreferenceString("project_client_file_location"), new NullProgressMonitor(), true);
		
	    }
	    catch (CoreException e)
	    {
	      e.printStackTrace(); }
	    openClientDOM();
	    return getClientXmlDocument();
	  }
	
	  /**
	   * Copies the current references into a Vector and appends projectToAdd only if it is absent,
	   * so with references [A, B], adding C writes [A, B, C], while adding B writes nothing. Any
	   * exception is printed, and the description is left unchanged.
	   */
	  public static void addProjectReference(IProject project, IProject projectToAdd)
	  {
	    if ((project == null) || (projectToAdd == null)) return;
	    try
	    {
	      IProject[] projects = project.getDescription().getReferencedProjects();
	      Vector natures = new Vector();
	      for (int i = 0; i < projects.length; i++) {
	        natures.addElement(projects[i]);
	      }

	      if (!(natures.contains(projectToAdd)))
	      {
	        natures.addElement(projectToAdd);

	        IProject[] newProjects = new IProject[natures.size()];
	        natures.toArray(newProjects);

	        // getDescription returns a copy, so the new references take effect only when that copy
	        // is passed to setDescription.
	        IProjectDescription description = project.getDescription();
	        description.setReferencedProjects(newProjects);

	        project.setDescription(description, null);
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }
	
	  /**
	   * Removes projectToRemove only when it is present, so for [A, B, C], removing B writes [A,
	   * C], and removing D makes no setDescription call.
	   */
	  public static void removeProjectReference(IProject project, IProject projectToRemove)
	  {
	    if ((project == null) || (projectToRemove == null)) return;
	    try
	    {
	      IProject[] projects = project.getDescription().getReferencedProjects();
	      Vector natures = new Vector();
	      for (int i = 0; i < projects.length; i++) {
	        natures.addElement(projects[i]);
	      }

	      if (natures.contains(projectToRemove))
	      {
	        natures.removeElement(projectToRemove);

	        IProject[] newProjects = new IProject[natures.size()];
	        natures.toArray(newProjects);

	        IProjectDescription description = project.getDescription();
	        description.setReferencedProjects(newProjects);

	        project.setDescription(description, null);
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	  }

	  public boolean isInitialized() {
	    return this._bInitialized;
	  }

	  /**
	   * Setting false makes the next create call redo the setup, including reopening the client
	   * DOM.
	   */
	  public void setInitialized(boolean bInitialized) {
	    this._bInitialized = bInitialized;
	  }
}
