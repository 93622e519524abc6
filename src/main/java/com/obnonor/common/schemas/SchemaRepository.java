/*
 * Holds the parsed XML schemas of one project, caching one SchemaParser per namespace and loading
 * each on first request. getSchemaParser asks getXmlSchemaLocation for a file under the project's
 * .schemas folder; that lookup also makes SchemaManager copy or patch schemas. Without a location
 * it falls back to a platform or plugin-jar schema. getUiSchemaParser picks the UI schema
 * namespace from the project's natures and toolkit version. Load failures show a dialog once per
 * location and are not cached.
 */
package com.obnonor.common.schemas;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.SchemaParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class SchemaRepository
{
			

	/**
	 * Ends with a slash so it can be prefixed directly to folder paths read from preferences.
	 */
	public static final String PROJECT_SCHEMA_DIR = ".schemas/";

	private IProject fProject = null;


	// HashMap mapping namespace case to the SchemaParser for the schema.
	// The key for the obnonor schema is null
	private
	HashMap<String, SchemaParser> fNSToSchemaMap = new HashMap<String, SchemaParser>();;
	//
	// spew out a warning popup only once for each schema in the repository
	// that we fail to load
	//
	private Vector<String>	fSchemasFailedToLoad = new Vector<String>();

	public SchemaRepository(IProject p)
	{
		fProject = p;
	}

	/**
	 * Also resets the failure list, so a schema that still fails to load will show its dialog
	 * again.
	 */
	public void clear()
	{
		fNSToSchemaMap.clear();
		fSchemasFailedToLoad.clear();
	}

    /**
     * Prepended to the colon-free namespace to form the preference key for schemas read from the
     * platform directory.
     */
    public final static String EXT_PLUGIN_SCHEMA_PREFIX = "ext_";
    
	public String getXmlSchemaLocation(String namespace)
	{
		String schemaLocation = null;
		String key = null;
		
		// Null and empty both select the default nxml namespace here, although getSchemaParser
		// caches them under different keys.
		if (namespace == null || namespace.length() == 0) {
		    namespace = "http://obnonor.com/nxml";
		} 

	    key = namespace.replace(":", ""); // schema dir names or property keys may not contain any ":"
	    
	    schemaLocation = "";
		ObnonorProjectSettings nps = ObnonorProjectSettings.getInstance(fProject);
		if (nps != null)
		{
		    String pathStr = nps.getPlatformDirectory();
		    if(pathStr != null && pathStr.trim().length() != 0) {
			try {
			    String folder = PluginPreferenceStore.getReadOnlyPreferenceString(key);
			    IFile schemaLink = null;
			    
			    if (fProject == null || !fProject.exists()) {
				return  "";
			    }

			    schemaLink = fProject.getFile(PROJECT_SCHEMA_DIR + folder);
			    // A missing schema file triggers a full platform copy. The studio check that
			    // follows runs on every lookup, and each run re-saves the patched XAL schema.
			    if (schemaLink != null && !schemaLink.exists()) {
				SchemaManager.copySchemasToProject(fProject);
			    }

			    SchemaManager.checkNCopyStudioSchemasIfNeed(fProject);
			    
			    // The path is returned even if the copy did not produce the file; getSchemaParser
			    // checks that it is a real file.
			    return schemaLink.getRawLocation().toOSString();
			    
			} catch(MissingResourceException e) {
			}
		    }

		}

		return schemaLocation;

	}

	/**
	 * Falls back to the global platform directory preference when the project has none, and
	 * appends the obnonor schema location with no separator in between.
	 */
	public String getXmlSchemaLocation()
	{
		String schemaLocation;
		String platformDirectory = null;
		platformDirectory = ObnonorProjectSettings.getInstance(fProject).getPlatformDirectory();

		if (platformDirectory == null || platformDirectory.length() == 0)
		    platformDirectory  = ObnonorPreferences.getPlatformDirectory();

		schemaLocation = platformDirectory + PluginPreferenceStore.getObnonorSchemaLocation();
		return schemaLocation;
	}

	public SchemaParser getObnonorXmlSchema()
	{
		return getSchemaParser(null);
	}

	/**
	 * Cache hits return at once. A location that is not an existing file returns null without
	 * caching, and a parser is cached only when it produced a schema, so null results are
	 * recomputed on every call.
	 */
	public SchemaParser getSchemaParser(String namespace)
	{
		SchemaParser schemaParser = fNSToSchemaMap.get(namespace);
		if ( schemaParser == null )
		{
			String schemaLocation = getXmlSchemaLocation(namespace);
			if (schemaLocation == null || schemaLocation.trim().length() == 0) {
			    schemaParser = openPluginSchemaByNamespace(namespace);
			} else {
			    try
			    {
					File definedFile = new File (schemaLocation);
				if (!definedFile.isFile()) {
				    return null;
				}
			
				schemaParser = new SchemaParser();
				schemaParser.read(schemaLocation);
			    } catch( IOException e) {
				schemaLoadError(e, schemaLocation);
				schemaParser = null;
			    }
			}
			
			if (schemaParser != null && schemaParser.getSchema() != null) {
			    fNSToSchemaMap.put(namespace, schemaParser);
			}
		}
		return schemaParser;
	}

	/**
	 * Natures are read from the project argument, while the repository consulted is the one
	 * SchemaManager holds for this object's own project. Any exception yields null.
	 */
	public SchemaParser getUiSchemaParser(IProject project)
	{
		if (project == null)
		    return null;
		try {
		    SchemaRepository  sr = SchemaManager.getSchemaRepository(fProject);
			if ( project.hasNature("com.obnonor.common.obnonorProject") || project.hasNature("com.obnonor.common.JavaToolkitNature") ||  project.hasNature("com.obnonor.plugin.obnonorPluginProject") ) {
				int compare;
				// Toolkit versions below 4.5.1 use the older obnonor schema; from 4.5.1 on they
				// use the open Java UI schema.
				if (project.hasNature("com.obnonor.common.obnonorProject") || project.hasNature("com.obnonor.common.JavaToolkitNature") ) compare = ObnonorProject.create(project).getObnonorProjectSettings().compareVersion(  "4",  "5", "1");
				else compare = ObnonorProjectSettings.compareVersion(PluginProjectSettings.getInstance(project).getPlatformDirectory(),"4",  "5", "1");
				if (sr != null) {
					if( compare <  0 ) return sr.getObnonorXmlSchema();
					else if( compare >= 0 ) return sr.getSchemaParser("http://openxal.org/ui/java");
				}
			} else if ( project.hasNature("com.obnonor.arex.ObnonorArexProject") || project.hasNature("com.obnonor.arex.AjaxToolkitNature") ) {
				if (sr != null) return sr.getSchemaParser("http://openxal.org/ui/html");
			}
		}
		catch(CoreException e){}
		catch(Exception e){}
		return null;
	}

	/**
	 * Overwrites the cached entry, so later getSchemaParser calls for this namespace return this
	 * parser without reading any file.
	 */
	public void updateSchema(String namespace, SchemaParser parser) {		
		fNSToSchemaMap.put(namespace, parser);
	}
	
	/**
	 * Toolkit and Ajax projects read the schema from the platform directory under an ext_
	 * preference key. Other projects scan the jars in their plugin folder and return the first
	 * whose target namespace contains the requested one as a substring. A missing key or a read
	 * error gives null.
	 */
	private SchemaParser openPluginSchemaByNamespace(String namespace)
	{
	    if (namespace == null) {
		namespace = "http://obnonor.com/nxml";
	    }
	    try
		{
			if (fProject.hasNature("com.obnonor.arex.ObnonorArexProject") || fProject.hasNature("com.obnonor.arex.AjaxToolkitNature") || fProject.hasNature("com.obnonor.common.JavaToolkitNature") )
			{

			    String key = EXT_PLUGIN_SCHEMA_PREFIX + namespace.replace(":", ""); // file names used in source Properties file cannot contain ":"
			    String platformDirectory = null;
			    platformDirectory = ObnonorProjectSettings.getInstance(fProject).getPlatformDirectory();

			    if (platformDirectory == null || platformDirectory.length() == 0)
				platformDirectory  = ObnonorPreferences.getPlatformDirectory();

			    try {
				String folder = PluginPreferenceStore.getReadOnlyPreferenceString(key);
				SchemaParser schemaParser;
				String pathStr = platformDirectory + folder;

				schemaParser = new SchemaParser();
				schemaParser.read(pathStr);

				return schemaParser;
			    } catch(MissingResourceException e) {
				return null;
			    } catch(IOException e) {
				e.printStackTrace();
			    }
			}
			else
			{
				IResource[] jars = PluginInfo.getPluginJarResources(ObnonorProjectSettings.getInstance(fProject).getPluginFolder() );
				if (jars != null)
				{
					for (int i=0; i<jars.length; i++)
					{
						String fileName = ((IFile)jars[i]).getRawLocation().toOSString();
						try {
							String tns = PluginInfo.getPluginNamespace(fileName);
							if (tns != null && tns.indexOf(namespace) >= 0)	{
								return PluginInfo.getPluginSchemaParser(fileName);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		catch(CoreException e){
			e.printStackTrace();
		}
		return null;
	}
        
	/**
	 * Prints every failure, but shows the dialog only the first time a given location fails.
	 */
	private void schemaLoadError(IOException e, String schemaLocation)
	{
		e.printStackTrace();
		if (!fSchemasFailedToLoad.contains(schemaLocation))
		{
			fSchemasFailedToLoad.addElement(schemaLocation);
			SafeMessageDialog.errorMessage("Obnonor Studio - Schema failed to open", "The schema file \"" + schemaLocation + "\" failed to open");
		}

	}	
}
