package com.obnonor.common.natures;

import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;

/**
 * Project nature for Obnonor plugin projects. It caches the parsed plugin.xml and the schema that
 * the manifest points to.
 */
public class PluginProject implements IProjectNature 
{
	private IProject _project = null;
	private SchemaParser _schemaParser = new SchemaParser();
	private Document _pluginDocument = null;
	private String _schemaFileLocation = null;
    private boolean _bInitialized = false;
    public static final String NATURE_ID = "com.obnonor.plugin.obnonorPluginProject";
    

	/**
	 * The constructor.
	 */
	public PluginProject() {
	}

	/**
	 * @see IProjectNature#configure()
	 */
	public void configure() 
		throws CoreException 
	{
	}

	/**
	 * @see IProjectNature#deconfigure()
	 */
	public void deconfigure() 
		throws CoreException 
	{
	}

	/**
	 * @see IProjectNature#getProject()
	 */
	public IProject getProject() 
	{
		return _project;
	}

	/**
	 * @see IProjectNature#setProject(IProject)
	 */
	public void setProject(IProject project) 
	{
		_project = project;
	}
	
	/**
	 * The plugin XML has to be read before the schema, because getSchemaFile takes the schema
	 * location from _pluginDocument.
	 */
	private void initialize() throws CoreException, IOException
	{
        updatePluginXml();
        
		updateSchema();
	}
	
	public void updateSchema() throws IOException, CoreException
	{
		IFile schemaFile = getSchemaFile();
		String schemaFileLocation = schemaFile.getRawLocation().toOSString();
		_schemaParser.read( schemaFileLocation );
	}
	
	/**
	 * Reparses the manifest, and reloads the schema early only when the location it names differs
	 * from the last one resolved. initialize then loads the schema again either way.
	 */
	public void updatePluginXml() throws CoreException, IOException 
	{
        IFile pluginXml = PluginProjectSettings.getPluginXmlFile( getProject() );
        InputStream inStream = null;
        try
        {
            inStream = pluginXml.getContents(true);
            _pluginDocument = XmlParser.read(inStream);
            String newSchemaLocation = PluginManifestParser.getSchemaLocation( _pluginDocument );
            if( newSchemaLocation != null && !newSchemaLocation.equals(_schemaFileLocation) )
            	updateSchema();
        }
        finally
        {
        	if( inStream != null )
        	{
        		inStream.close();
        	}
        }
	}
	
	public SchemaParser getSchemaParser()
	{
		return _schemaParser;
	}
	
	public Document getPluginXmlDocument()
	{
		return _pluginDocument;
	}
	
	public IFile getSchemaFile()
	{
		if( _pluginDocument != null )
		{
			_schemaFileLocation = PluginManifestParser.getSchemaLocation( _pluginDocument );
		}
		// _schemaFileLocation keeps its last value when no manifest is loaded. If no location was
		// ever resolved, the path ends in "null".
		return _project.getFile("PluginContent/" + _schemaFileLocation );
	}
	
	// static utilities
	/**
	 * Gets the project nature assigned to this handler.
	 *
	 * @return project nature instance or null if the project does not have the plugin nature.
	 */
	public static PluginProject getInstance( IProject project )
	{
		// Returns null when the project lacks the plugin nature. An IOException during setup
		// leaves the instance uninitialized, so the next call tries again.
		PluginProject projectcontainer = null;
        try
        {
	        projectcontainer = (PluginProject) project.getNature(NATURE_ID);
	        if( projectcontainer == null )
	            return projectcontainer; // the project does not have the obnonor plugin project nature
	    
	        if( !projectcontainer._bInitialized )
	        {
				try
				{
				    projectcontainer.setProject(project);
					projectcontainer.initialize();
	                projectcontainer._bInitialized = true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
	        }
        }
        catch (CoreException e)
        {
            e.printStackTrace();
        }
        return projectcontainer;
	}

    /**
     * This method tests whether the project is a plugin project
     * @param project the project to test
     * @return true if project is a obnonor plugin project
     */
    public static boolean isPluginProject(IProject project) 
	{
        if (project != null) 
        {
            try {
                if( !project.isAccessible() )
                    return false;
                return project.hasNature(NATURE_ID);
            }
            catch (CoreException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Reload the plugin manifest and schema
     */
    public void reload() 
    {
        try
        {
        	// The flag is cleared first so that a failed reload leaves the instance marked
        	// uninitialized, and getInstance will retry it.
        	_bInitialized = false;
            initialize();
            _bInitialized = true;
        }
        catch( CoreException e )
        {
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();            
        }
    }
}
