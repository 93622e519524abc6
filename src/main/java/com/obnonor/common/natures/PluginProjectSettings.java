/*
 * Holds the build settings of a plugin project and derives file locations from them. Each value
 * lives in the preference store inherited from ObnonorProjectSettings, under the key constants
 * declared here, and every setter writes its value and then calls saveProjectProperties, so the
 * change reaches the project's settings file at once. The getters that derive locations
 * (distributable name, redistributable jar, class jar path, plugin.xml, studio image) combine
 * these stored values with the project name and fixed folder names. An empty output location means
 * no output location is set, and the defaults are used in its place.
 */
package com.obnonor.common.natures;

import com.obnonor.common.utils.CommonPluginImages;
import com.obnonor.common.utils.PluginPreferenceStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public class PluginProjectSettings extends ObnonorProjectSettings {
    /**
     * Name of the settings file this subclass supplies to the base class through
     * getSettingFileName.
     */
    public static final String PLUGIN_PROJECT_SETTINGS_FILE_NAME = ".nexawebpluginsettings"; //$NON-NLS-1$    
    
    public static final String BUILDER_OUTPUT_LOCATION  = "builder_output_location";
    public static final String BUILDER_AUTO_DEPLOY      = "builder_auto_deploy";
    
    public static final String DEFAULT_DIST_FOLDER_NAME             = "dist/";
    public static final String DEFAULT_DISTRIBUTABLE_EXTENSION      = ".jar";
    public static final boolean DEFAULT_BUILDABLE_AUTO_DEPLOY       = true;

    public static final String DEFAULT_LIB_DIR_NAME      = "lib";

    /**
     * {0} is the buildable folder name and {1} is the project name; for example, "content" and
     * project "Demo" give "content/lib/Demo-classes.jar" where the separator is '/'.
     */
    private static final MessageFormat PLUGIN_CLASS_JAR  =  new MessageFormat("{0}" +
            File.separator + DEFAULT_LIB_DIR_NAME + File.separator + "{1}" + "-classes.jar"); //$NON-NLS-1$
    
    public static final String BUILDABLE_FOLDER_NAME        = "buildable_folder_name";
    public static final String DEFAULT_BUILDABLE_FOLDER_NAME  = "PluginContent/";
    public static final String OUTPUT_DIRECTORY = "bin"; //$NON-NLS-1$
    
    public static final String SOURCE_DIRECTORY = "source";
    public static final String PLUGIN_INF_FOLDER_NAME = "PLUGIN-INF";
    public static final String DEFAULT_PLUGIN_CONTENT_DIRECTORY = "PluginContent";
    public static final String DEFAULT_SCHEMA_LOCATION = "PLUGIN-INF/schema/plugin.xsd";
    public static final String DEFAULT_STYLESHEET_LOCATION = "stylesheets/stylesheet.xss";
    public static final String STYLESHEET_TEMPLATE_LOCATION = "xml-stylesheets" + File.separator + "emptystylesheet.xml"; 

    public PluginProjectSettings(IProject project)
    {
        super(project);
    }
    /**
     * Returns the settings that the base class holds for the project, but only when they are
     * plugin settings; otherwise returns null, so callers must check the result.
     */
    public static PluginProjectSettings getInstance(IProject project)
    {
        ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
        if (settings != null && (settings instanceof PluginProjectSettings))
        {
            return (PluginProjectSettings)settings;
        }
        return null;
    }
    protected String getSettingFileName()
    {
        return PLUGIN_PROJECT_SETTINGS_FILE_NAME;
    }

    /**
     * Stores the builder output path and saves at once; an empty string brings back the default
     * locations used by getPluginDistributableName and getRedistributablePluginFile.
     */
    public void setOutputLocation(String buildLocation)
    {
        this._pluginPreferenceStore.setValue( BUILDER_OUTPUT_LOCATION, buildLocation);
        saveProjectProperties();
    }
    public String getOutputLocation()
    {
        return this._pluginPreferenceStore.getString(BUILDER_OUTPUT_LOCATION);
    }
    public boolean getAutoDeploy()
    {
        return this._pluginPreferenceStore.getBoolean(BUILDER_AUTO_DEPLOY);
    }
    public void setAutoDeploy(boolean autoDeploy)
    {
        this._pluginPreferenceStore.setValue( BUILDER_AUTO_DEPLOY, autoDeploy);
        saveProjectProperties();
    }

    public void setBuildableFolderName(String name)
    {
        this._pluginPreferenceStore.setValue( BUILDABLE_FOLDER_NAME, name);
        saveProjectProperties();
    }
    public String getBuildableFolderName()
    {
        return this._pluginPreferenceStore.getString(BUILDABLE_FOLDER_NAME);
    }

    /**
     * The file name of the builder's output, <project name>.jar while no output location is set.
     */
    public String getPluginDistributableName()
    {
        String output = getOutputLocation();
        // With output "out/foo.jar" this gives "foo.jar"; with no output and project "Demo" it
        // gives "Demo.jar".
        return output.length() > 0 ? new Path(output).lastSegment() : _project.getName() + DEFAULT_DISTRIBUTABLE_EXTENSION;
    }
    public String getDefaultDistributableDirectory()
    {
        return DEFAULT_DIST_FOLDER_NAME;
    }

    public String getPluginClassJarPath()
    {
        // The buildable folder fills {0} and the project name fills {1} in PLUGIN_CLASS_JAR.
        return PLUGIN_CLASS_JAR.format(new String[]{this.getBuildableFolderName(), _project.getName()});
    }
    /**
     * The IFile for the plugin.xml file of the plugin project.
     */
    public static IFile getPluginXmlFile(IProject project)
    {
        // Static and built only from fixed names, so it needs no settings instance; the path is
        // relative to the project root.
        return project.getFile(getPluginContentFolderName() + File.separator + "plugin.xml");
    }
    /**
     * The IFile for the redistributable jar file: the output location, dist/<project>.jar while none is set.
     */
    public IFile getRedistributablePluginFile()
    {
        String output = getOutputLocation();
        // A set output location is used as the project-relative path as it stands; otherwise, for
        // project "Demo", the file is "dist/Demo.jar".
        return this._project.getFile(output.length() > 0 ? output
                : this.getDefaultDistributableDirectory() + this.getPluginDistributableName());
    }
    /**
     * The IFolder object for the folder containing the required plugins.
     */
    public IFolder getRequiredPluginFolder()
    {
        // The folder path comes from the global PluginPreferenceStore and not from this project's
        // settings.
        return _project.getFolder(PluginPreferenceStore.getRequiredPluginLocation());
    }
    /**
     * Loads an image file from the plugin content folder, falling back to the shared plugin tag
     * image when the file is missing or its contents cannot be read. An image built here is a new
     * SWT resource that the caller has to dispose.
     */
    public Image getStudioImage(Device device, String filename)
    {
        IFile f = _project.getFile(getPluginContentFolderName() + "/" + filename);
        if (f.exists())
        {
            InputStream is = null;
            try 
            {
                is = f.getContents(true);
                return new Image(device, is);
            } catch (CoreException e)
            {
                // Only the read failure is handled; control then falls through to the fallback
                // image below.
                e.printStackTrace();
            } finally
            {
                // Closing in finally releases the stream on both the success and the failure path.
                if (is != null)
                {
                    try
                    {
                        is.close();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return CommonPluginImages.get("com.obnonor.common.ui.plugin_tag.gif");
    }
    public void setPlatformDirectory(String platformPath)
    {
        // The key is written inline here rather than through a constant, and the value is saved at
        // once like every other setter.
        this._pluginPreferenceStore.setValue( "project_platform_directory", platformPath);
        saveProjectProperties();
    }
    public static String getPluginContentFolderName()
    {
        return DEFAULT_PLUGIN_CONTENT_DIRECTORY;
    }
}
