/*
 * Serves read-only settings from a resource bundle named pref_store, which init loads into a
 * shared static field used by every lookup. Most getters read one key and return its string.
 * Template and palette getters put the plugin template directory in front of the value. Project
 * getters turn a key into an absolute OS path, based on the project's support output directory or
 * on a project-relative path. getPlatformFile picks an install-file key from the project's
 * natures, and for Java projects also from a version compared against 4.5.1. init must run before
 * any key lookup.
 */
package com.obnonor.common.utils;

import com.obnonor.common.ObnonorCommonPlugin;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.studio.log.LogFactory;

import java.io.File;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Get preference information from the ObnonorCommonPlugin Resource Bundle
 */
public class PluginPreferenceStore {
    /**
     * Shared by every lookup in the class. It stays null until init runs, and it is set back to
     * null when the pref_store bundle cannot be found.
     */
    private static ResourceBundle _resourceBundle = null;
    
    /**
     * Key names under which project settings are stored. Several of them hold the same literal
     * that a getter below passes directly, such as "web_application_folder_name" in
     * getDefaultWebFolderName.
     */
    public final static String PROJECT_CREATED_BY_STUDIO_VERSION = "studio_version";
    public final static String PROJECT_CREATED_BY_STUDIO_BUILD = "studio_build";
    public final static String PROJECT_CREATED_WITH_PLATFORM_VERSION = "platform_version";
    public final static String PROJECT_CREATED_WITH_PLATFORM_BUILD = "platform_build";
    public final static String WEB_APPLICATION_FOLDER_NAME = "web_application_folder_name";
    public final static String CLIENT_SOURCE_FOLDER_NAME = "project_client_source_location";
    public final static String SHARED_SOURCE_FOLDER_NAME = "project_shared_source_location";
    public final static String SERVER_SOURCE_FOLDER_NAME = "project_server_source_location";
    public final static String PLUGIN_FOLDER_NAME = "project_plugin_location";
    public final static String PRELOADED_PLUGIN_FOLDER_NAME = "project_preloaded_plugin_location";
    public final static String REQUIRED_PLUGIN_FOLDER_NAME = "project_required_plugin_location";
    public final static String PLUGIN_LIB_FOLDER_NAME = "project_plugin_lib_location";
    public final static String PLATFORM_FILE_NAME = "project_platform_file_name";
    /**
     * Differs from PLATFORM_DIRECTORY only by the doubled underscore, so the two names read
     * separate keys.
     */
    public final static String PLATFORM_DIRECTORY_OLD = "project_platform__directory";
    public final static String PLATFORM_DIRECTORY = "project_platform_directory";
    public final static String SUPPORT_BUILDER_OUTPUT_DIRECTORY = "project_support_builder_output_directory";
    public final static String CLIENT_INSTALL_LOCATION = "install_client_location";
    public final static String CLIENT_IMAGES_INSTALL_LOCATION = "install_client_images_location";
    public final static String PROJECT_CLIENT_INSTALL_LOCATION = "project_client_file_location";
    public final static String PROJECT_SERVER_INSTALL_LOCATION = "project_server_file_location";
    public final static String FULL_NEXAWEBIFY_ON_PUBLISH = "full_nexawebify_on_publish";
    public final static String JREX_PROJECT = "jrex_project";
    public final static String PLATFORM_VERSION_FILE = "platform_version_file";
    public final static String REFERENCE_FRAMEWORK_PROJECT_VERSION = "reference_framework_project_version";
    public final static String REFERENCE_FRAMEWORK_PROJECT_BUILD = "reference_framework_project_build";
    public final static String REFERENCE_FRAMEWORK_FILE_LOCATION = "reference_framework_file_location";
    public final static String REFERENCE_FRAMEWORK_LOAD_SAMPLE = "reference_framework_load_sample";
    public final static String REFERENCE_FRAMEWORK_PROJECT_PATH = "reference_framework_project_path";

    public final static String PROJECT_PLUGINS_DIRECTORY = "project_plugins_directory";

    public final static String PLANEN_XSD_FILE_SIZE = "planen_xsd_file_size";

    /**
	 * Initialize the preference store for use.
     * The bundle name is hardcoded; the argument is not used.
	 */
	public static void init(String propFileName) {
        // ResourceBundle.getBundle looks up pref_store with the default locale and class loader.
        // Calling init again replaces the shared bundle.
        try {
		 _resourceBundle = 
                     ResourceBundle.getBundle("pref_store");
            } catch (MissingResourceException x) {
		// Swallowing the exception leaves the field null, so every later key lookup throws
		// NullPointerException instead of failing here.
		_resourceBundle = null;
            }
		}

    /**
     * Central lookup used by nearly every getter. It throws NullPointerException if init has not
     * loaded a bundle, and MissingResourceException if the key is absent.
     */
    public static String getReadOnlyPreferenceString (String itemName) {
          return _resourceBundle.getString(itemName);
    }
    
    public static boolean getReadOnlyPreferenceBoolean (String itemName) {
    	// Fails in the same ways as getReadOnlyPreferenceString when the bundle or key is missing.
    	String itemString = _resourceBundle.getString(itemName);
    	// The comparison is exact and case-sensitive against "true". "TRUE" or " true" therefore
    	// yields false.
    	if (Boolean.TRUE.toString().equals(itemString)) {
    		return true;
    	} else {
    		return false;
    	}
    }

    public static String getTemplateDirectory() {
        // The plugin directory and the relative preference are joined with no separator added
        // between them. The value of plugin_template_directory must fit with how
        // getPluginDirectory ends.
        String templateDir = ObnonorCommonPlugin.getPluginDirectory() + 
            getReadOnlyPreferenceString("plugin_template_directory");
        // Forces a trailing separator so that callers can append a bare file name. For example,
        // "…/templates" becomes "…/templates/" on a platform where File.separator is "/".
        if (!templateDir.endsWith(File.separator)) {
            templateDir += File.separator;
        }
        return templateDir;
    }

    /**
     * Returns the port the Obnonor Applet should connect to on startup.
     * This is either the "Obnonor Port Number" or the "Tunneling Port Number" 
     * depending on the preference "Run Through Tunnel"
     */
    public static String getObnonorStartPort() {
        // The tunnel preference is a string flag, not a boolean. Only the exact value "true"
        // selects the tunneling port.
        String runTunnel = ObnonorPreferences.getRunThroughTunnel();
        String portNumberString = "";
        // A null or any other value, including "TRUE", falls through to the normal port.
        if (runTunnel != null && runTunnel.equals("true")) {
            portNumberString = ObnonorPreferences.getTunnelingPortNumber();
        } else {
            portNumberString = ObnonorPreferences.getObnonorPortNumber();
        }
        return portNumberString;
    }
    
    public static String getTemplateFileName() {

        // Like the other template and palette getters, the returned path is the template directory
        // (with its trailing separator) followed by the key's file name.
        String templateFileName = 
                getReadOnlyPreferenceString("obnonor_template_filename");
        return getTemplateDirectory() + templateFileName;
    }

    public static String getXalHtmlTemplateFileName() {
        String templateFileName =
                getReadOnlyPreferenceString("obnonor_xal_html_template_filename");
        return getTemplateDirectory() + templateFileName;
    }

    public static String getXalJavaTemplateFileName() {
        String templateFileName =
                getReadOnlyPreferenceString("obnonor_xal_java_template_filename");
        return getTemplateDirectory() + templateFileName;
    }

    public static String getNxmlPaletteFile() {

        String paletteFileName = 
                getReadOnlyPreferenceString("obnonor_palette_filename");
        return getTemplateDirectory() + paletteFileName;
    }

    public static String getXalHtmlPaletteFile() {
        String paletteFileName =
                getReadOnlyPreferenceString("obnonor_xal_html_palette_filename");
        return getTemplateDirectory() + paletteFileName;
    }

    public static String getXalJavaPaletteFile() {
        String paletteFileName =
                getReadOnlyPreferenceString("obnonor_xal_java_palette_filename");
        return getTemplateDirectory() + paletteFileName;
    }

    public static String getDojoePaletteFile() {
        String paletteFileName =
                getReadOnlyPreferenceString("obnonor_dojoe_palette_filename");
        return getTemplateDirectory() + paletteFileName;
    }

    /**
     * The *Default getters resolve a separate default file name in the same template directory as
     * the matching *File getter.
     */
    public static String getNxmlPaletteDefault() {
         String paletteFileName = 
                 getReadOnlyPreferenceString("obnonor_palette_default");
         return getTemplateDirectory() + paletteFileName;
     }

    public static String getXalHtmlPaletteDefault() {
        String paletteFileName =
                getReadOnlyPreferenceString("obnonor_xal_html_palette_default");
        return getTemplateDirectory() + paletteFileName;
    }

    public static String getXalJavaPaletteDefault() {
        String paletteFileName =
                getReadOnlyPreferenceString("obnonor_xal_java_palette_default");
        return getTemplateDirectory() + paletteFileName;
    }

    public static String getDojoePaletteDefault() {
        String paletteFileName =
                getReadOnlyPreferenceString("obnonor_dojoe_palette_default");
        return getTemplateDirectory() + paletteFileName;
    }

    public static String getLayoutPaletteFile() {
        
        String paletteFileName = 
                getReadOnlyPreferenceString("obnonor_layout_palette_filename");
        return getTemplateDirectory() + paletteFileName;
    }
    
    public static String getInsertActionsDefaultTemplateFile() {

        String insertActionFileName = 
                getReadOnlyPreferenceString("insert_actions_default_template_file");
        return getTemplateDirectory() + insertActionFileName;
    }

    public static URL getDefaultStylesheet() {
        String stylesheetFile = getReadOnlyPreferenceString("default_stylesheet_file_name"); 
        // The preference value is used as the entry path passed to the plugin's getEntry, not as a
        // file-system path.
        return ObnonorCommonPlugin.getEntry(stylesheetFile);
    }

	public static String getObnonorClientConfigurationFile () {
		return getReadOnlyPreferenceString("project_client_file");
	}

	public static String getObnonorServerConfigurationFile () {
		return getReadOnlyPreferenceString("project_server_file");
	}

	public static String getObnonorDataConfigurationFile () {
		return getReadOnlyPreferenceString("project_data_file");
	}

    /**
     * Reads the same key as getWebServiceConfigurationFile, so both methods return the same value.
     */
    public static String getObnonorWebServicesConfigurationFile () {
        return getReadOnlyPreferenceString("project_webservices_file_location");
    }
 
    public static String getWebServicesClassesLocation () {
        return getReadOnlyPreferenceString("project_webservices_classes_location");
    }
 
    public static String getStylesheetFileExtension() {
		return getReadOnlyPreferenceString("obnonor_stylesheet_file_extension");
	}

    public static String getUIFileExtension() {
		return getReadOnlyPreferenceString("obnonor_ui_file_extension");
	}

    public static String getNxmlUIFileExtension() {
        return getReadOnlyPreferenceString("obnonor_ui_file_nxml_extension");
    }

	public static String getXUpdateFileExtension() {
		return getReadOnlyPreferenceString("obnonor_xupdate_file_extension");
	}
    public static String getXModifyFileExtension() {
        return getReadOnlyPreferenceString("obnonor_xmodify_file_extension");
    }

	public static String getObnonorClientMainClass() {
		return getReadOnlyPreferenceString("install_client_main_class");
	}

	public static String getDefaultWebFolderName() {
		return getReadOnlyPreferenceString("web_application_folder_name");
	}

	public static String getDefaultClientSource() {
		return getReadOnlyPreferenceString("project_client_source_location");
	}

	public static String getDefaultServerSource() {
		return getReadOnlyPreferenceString("project_server_source_location");
	}

	public static String getObnonorSchemaLocation() {
		return getReadOnlyPreferenceString("obnonor_full_schema");
	}
	
	public static String getPluginManifestSchemaLocation() {
		return getReadOnlyPreferenceString("plugin_manifest_schema");
	}
	
    public static String getWebXmlFile () {
        return getReadOnlyPreferenceString("project_web_file_location");
    }

    /**
     * Reads the same key as the PROJECT_CLIENT_INSTALL_LOCATION constant.
     */
    public static String getClientConfigurationFile () {
        return getReadOnlyPreferenceString("project_client_file_location");
    }

    public static String getWebServiceConfigurationFile () {
        return getReadOnlyPreferenceString("project_webservices_file_location");
    }

    public static String getServerConfigurationFile () {
        return getReadOnlyPreferenceString("project_server_file_location");
    }
    
    public static String getDataConfigurationFile () {
        return getReadOnlyPreferenceString("project_data_file_location");
    }

    public static String getSQLConfigurationFile () {
        return getReadOnlyPreferenceString("project_sql_file_location");
    }

	public static String getContextFileDirectory() {
		return getReadOnlyPreferenceString("tomcat_context_file_location");
	}
    
	public static String getNfcFileLocation(ObnonorProject project) {
		// Builds the absolute OS path of the NFC file for a project. The four getJRex*Location
		// methods below repeat these steps with a different key.
		String nfcFileLocationFullPath = "";
        String nfcFileName = getReadOnlyPreferenceString("project_nfc_file_location");
        
		String fileName = "";
		// The project and its settings must be non-null, since this line dereferences both.
		String supportOutputDirectory = project.getObnonorProjectSettings().getSupportOutputDirectory();
		
		// Null and empty are treated alike, and both mean that no support output directory is
		// configured.
		if (supportOutputDirectory != null && supportOutputDirectory.length() != 0) {
            // Use the support output directory as the base directory
            fileName = supportOutputDirectory + nfcFileName;
        } else {
            // Without a support directory, the key's value is converted into a path relative to
            // the project before the project resolves it.
            fileName = FileUtil.convertToProjectRelativeString(project, nfcFileName);
        }
        // getFile builds a handle only. The file does not need to exist for its location to be
        // computed.
        IFile nfcIFile = project.getProject().getFile(fileName);
        // IResource.getLocation returns null when the workspace cannot map the resource to a local
        // path, and in that case the next line throws NullPointerException.
        IPath nfcLocation = nfcIFile.getLocation();
        // toOSString uses the platform's own separators, so the result can be passed to java.io
        // APIs.
        nfcFileLocationFullPath = nfcLocation.toOSString();
		return nfcFileLocationFullPath;
	}

	/**
	 * Same resolution as getNfcFileLocation, using the JRex NFC key.
	 */
	public static String getJRexNfcFileLocation(ObnonorProject project) {
		String nfcFileLocationFullPath = "";
        String nfcFileName = getReadOnlyPreferenceString("project_jrex_nfc_file_location");
        
		String fileName = "";
		String supportOutputDirectory = project.getObnonorProjectSettings().getSupportOutputDirectory();
		
		// Resolution order: a non-empty support output directory is used as a prefix; otherwise
		// the path is made project-relative.
		if (supportOutputDirectory != null && supportOutputDirectory.length() != 0) {
            // Use the support output directory as the base directory
            fileName = supportOutputDirectory + nfcFileName;
        } else {
            fileName = FileUtil.convertToProjectRelativeString(project, nfcFileName);
        }
        IFile nfcIFile = project.getProject().getFile(fileName);
        IPath nfcLocation = nfcIFile.getLocation();
        nfcFileLocationFullPath = nfcLocation.toOSString();
		return nfcFileLocationFullPath;
	}
    
	/**
	 * Same resolution steps as getNfcFileLocation, applied to the JRex validation file key.
	 */
	public static String getJRexValidationFileLocation(ObnonorProject project) {
		String fileLocationFullPath = "";
        String fileName = getReadOnlyPreferenceString("project_jrex_validation_location");
        
		String fileNameLocation = "";
		String supportOutputDirectory = project.getObnonorProjectSettings().getSupportOutputDirectory();
		
		if (supportOutputDirectory != null && supportOutputDirectory.length() != 0) {
            // Use the support output directory as the base directory
            fileNameLocation = supportOutputDirectory + fileName;
        } else {
            fileNameLocation = FileUtil.convertToProjectRelativeString(project, fileName);
        }
        IFile nfcIFile = project.getProject().getFile(fileNameLocation);
        IPath nfcLocation = nfcIFile.getLocation();
        fileLocationFullPath = nfcLocation.toOSString();
		return fileLocationFullPath;
	}
    
	/**
	 * Same resolution steps as getNfcFileLocation, applied to the JRex data file key.
	 */
	public static String getJRexDataFileLocation(ObnonorProject project) {
		String fileLocationFullPath = "";
        String fileName = getReadOnlyPreferenceString("project_jrex_data_location");
        
		String fileNameLocation = "";
		String supportOutputDirectory = project.getObnonorProjectSettings().getSupportOutputDirectory();
		
		if (supportOutputDirectory != null && supportOutputDirectory.length() != 0) {
            // Use the support output directory as the base directory
            fileNameLocation = supportOutputDirectory + fileName;
        } else {
            fileNameLocation = FileUtil.convertToProjectRelativeString(project, fileName);
        }
        IFile nfcIFile = project.getProject().getFile(fileNameLocation);
        IPath nfcLocation = nfcIFile.getLocation();
        fileLocationFullPath = nfcLocation.toOSString();
		return fileLocationFullPath;
	}

	/**
	 * Same resolution steps as getNfcFileLocation, applied to the JRex OGNL data key.
	 */
	public static String getJRexOgnlFileLocation(ObnonorProject project) {
		String fileLocationFullPath = "";
        String fileName = getReadOnlyPreferenceString("project_jrex_data_ognl_location");
        
		String fileNameLocation = "";
		String supportOutputDirectory = project.getObnonorProjectSettings().getSupportOutputDirectory();
		
		if (supportOutputDirectory != null && supportOutputDirectory.length() != 0) {
            // Use the support output directory as the base directory
            fileNameLocation = supportOutputDirectory + fileName;
        } else {
            fileNameLocation = FileUtil.convertToProjectRelativeString(project, fileName);
        }
        IFile nfcIFile = project.getProject().getFile(fileNameLocation);
        IPath nfcLocation = nfcIFile.getLocation();
        fileLocationFullPath = nfcLocation.toOSString();
		return fileLocationFullPath;
	}

	/**
	 * Same resolution steps as getNfcFileLocation, applied to the JRex client jar key.
	 */
	public static String getJRexClientFileLocation(ObnonorProject project) {
		String fileLocationFullPath = "";
        String fileName = getReadOnlyPreferenceString("project_jrex_client_jar_location");
        
		String fileNameLocation = "";
		String supportOutputDirectory = project.getObnonorProjectSettings().getSupportOutputDirectory();
		
		if (supportOutputDirectory != null && supportOutputDirectory.length() != 0) {
            // Use the support output directory as the base directory
            fileNameLocation = supportOutputDirectory + fileName;
        } else {
            fileNameLocation = FileUtil.convertToProjectRelativeString(project, fileName);
        }
        IFile nfcIFile = project.getProject().getFile(fileNameLocation);
        IPath nfcLocation = nfcIFile.getLocation();
        fileLocationFullPath = nfcLocation.toOSString();
		return fileLocationFullPath;
	}

	/**
	 * Persistent Connection Ping Interval
	 */
	public static String getPersistentConnectionPingInterval() {
		// The value is returned as the raw string from the bundle, and callers parse any number
		// themselves.
		return getReadOnlyPreferenceString("persistent-connection-ping-interval");
	}

    /**
     * Each of the three compiler getters reads its own key and returns the bundle string
     * unchanged.
     */
    public static String getDefaultProjectCompilerComplianceLevel() {
        return getReadOnlyPreferenceString("default_project_compiler_compliance_level");
    }

    public static String getDefaultProjectCompilerSourceLevel() {
        return getReadOnlyPreferenceString("default_project_compiler_source_level");
    }

    public static String getDefaultProjectCompilerCodeGenTarget() {
        return getReadOnlyPreferenceString("default_project_compiler_code_gen_level");
    }

    public static String getPlatformFile(IProject iProject, String obnonorProjectVersion) {
        // Stays null when the project is null, when no listed nature matches, when no version is
        // available, or when an exception is caught.
        String platformFile = null;

        try {
        	if (iProject != null) {
        		// The natures are tested in a fixed order and the first match wins. A project with
        		// both the Ajax toolkit and Ajax platform natures therefore gets the toolkit file.
        		if (iProject.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
	    			platformFile = getAjaxToolkitInstallFile();
	    		} else if (iProject.hasNature("com.obnonor.arex.ObnonorArexProject")) {
	    			platformFile = getAjaxPlatformInstallFile();
	    		} else if (iProject.hasNature("com.obnonor.dojoe.DojoeToolkitNature")) {
	    			platformFile = getDojoeToolkitInstallFile();
	    		} else if (iProject.hasNature("com.obnonor.dojoe.ObnonorDojoeProject")) {
	    			platformFile = getDojoePlatformInstallFile();
	    		} else if (iProject.hasNature("com.obnonor.common.obnonorProject") || iProject.hasNature("com.obnonor.common.JavaToolkitNature")) {
	    			
	    			String platformVersionString = obnonorProjectVersion;
	    			// A caller-supplied version takes priority. Null or "" falls back to the
	    			// global platform directory preference, whose value is then compared as a
	    			// version.
	    			if (platformVersionString == null || platformVersionString.equals("")) {
	    				// Fall back to the platform directory preference
	    				platformVersionString = ObnonorPreferences.getPlatformDirectory();
	    			}

	    			// If no version can be found, platformFile stays null and the method returns
	    			// null.
	    			if (platformVersionString == null || platformVersionString.equals("")) {
	    				// No platform set, so no platform file
	    			} else {
	        			// When both Java natures are present, the toolkit nature wins because it
	        			// is tested first here.
	        			if (iProject.hasNature("com.obnonor.common.JavaToolkitNature")) {
	        				platformFile = getJavaToolkitInstallFile(platformVersionString);
	        			} else {
	        				platformFile = getJavaPlatformInstallFile(platformVersionString);
	        			}
	    			}
	    		}
        	}

        } catch (Exception e) {
            // hasNature can throw CoreException, for example when the project is closed. The
            // exception is logged and the method returns whatever platformFile held when it was
            // thrown.
            LogFactory.getLog(PluginPreferenceStore.class.getName()).exception(e);
        }

        return platformFile;
    }
    
    public static String getAjaxToolkitInstallFile() {
        return getReadOnlyPreferenceString ("ajax_toolkit_install_file");
    }
    
    public static String getAjaxPlatformInstallFile() {
        return getReadOnlyPreferenceString ("ajax_platform_install_file");
    	
    }

    public static String getDojoeToolkitInstallFile() {
        return getReadOnlyPreferenceString ("dojoe_toolkit_install_file");
    }
    
    public static String getDojoePlatformInstallFile() {
        return getReadOnlyPreferenceString ("dojoe_platform_install_file");
    	
    }

    /**
     * Picks one of two install-file keys by comparing projectVersion with 4.5.1. The result is the
     * bundle value, not a path.
     */
    public static String getJavaToolkitInstallFile(String projectVersion) {

    	String platformName = null;

    	// Versions before 4.5.1 use the legacy install file
    	if (ObnonorProjectSettings.compareVersion(projectVersion,"4","5", "1") < 0) {
    		// This is the branch taken when compareVersion returns a negative number.
    		platformName = getReadOnlyPreferenceString("legacy_toolkit_install_file");
		} else {
			platformName = getReadOnlyPreferenceString("java_toolkit_install_file");
		}

		return platformName;        
    }

    /**
     * Uses the same version split as getJavaToolkitInstallFile, but with the platform keys instead
     * of the toolkit keys.
     */
    public static String getJavaPlatformInstallFile(String projectVersion) {
    	
    	String platformName = null;

    	// Versions before 4.5.1 use the legacy install file
    	if (ObnonorProjectSettings.compareVersion(projectVersion,"4","5", "1") < 0) {
    		platformName = getReadOnlyPreferenceString("legacy_platform_install_file");
		} else {
			// Chosen when compareVersion returns zero or a positive number, which includes exactly
			// 4.5.1.
			platformName = getReadOnlyPreferenceString("java_platform_install_file");
		}

		return platformName;
    }

    /**
     * From here to the end, each getter returns the value of one key with no path joining. A
     * missing key throws MissingResourceException.
     */
    public static String getClientInstallLocation() {
        return getReadOnlyPreferenceString ("install_client_location");
    }

    public static String getProjectPluginLocation() {
        return getReadOnlyPreferenceString ("project_plugin_location");
    }

    public static String getProjectPreloadedPluginLocation() {
        return getReadOnlyPreferenceString ("project_preloaded_plugin_location");
    }

    public static String getRequiredPluginLocation() {
        return getReadOnlyPreferenceString("project_required_plugin_location");
    }

    public static String getPluginLibLocation() {
        return getReadOnlyPreferenceString("project_plugin_lib_location");
    }

    public static String getClientInstallImagesLocation() {
        return getReadOnlyPreferenceString ("install_client_images_location");
    }

    public static String getPlatformVersionFile() {
        return getReadOnlyPreferenceString ("platform_version_file");
    }

    public static String getClientParametersJsp() {
        return getReadOnlyPreferenceString ("client_parameter_jsp");
    }

    public static String getClientLaunchParameters() {
        return getReadOnlyPreferenceString ("client_applet_parameters");
    }

    public static String getManagementConsolePage() {
        return getReadOnlyPreferenceString ("obnonor_manage_console_page");
    } 

    /**
     * The validator, data-request, data and accessibility plugins each have separate keys for
     * location, name and jar file name.
     */
    public static String getValidatorPluginLocation() {
        return getReadOnlyPreferenceString ("install_validator_plugin_location");
    }
    public static String getValidatorPluginName () {
        return getReadOnlyPreferenceString ("validator_plugin_name");
    }
    public static String getValidatorPluginJarFileName() {
        return getReadOnlyPreferenceString ("validator_plugin_jar_file_name");
    }
   
    public static String getDataRequestPluginLocation() {
        return getReadOnlyPreferenceString ("install_data_request_plugin_location");
    }
    public static String getDataRequestPluginName () {
        return getReadOnlyPreferenceString ("data_request_plugin_name");
    }
    public static String getDataRequestPluginJarFileName() {
        return getReadOnlyPreferenceString ("data_request_plugin_jar_file_name");
    }
    
    public static String getDataPluginLocation() {
        return getReadOnlyPreferenceString ("install_data_plugin_location");
    }
    public static String getDataPluginName () {
        return getReadOnlyPreferenceString ("data_plugin_name");
    }
    public static String getDataPluginJarFileName() {
        return getReadOnlyPreferenceString ("data_plugin_jar_file_name");
    }
    public static String getAccessibilityPluginJarFileName() {
        return getReadOnlyPreferenceString ("accessibility_plugin_jar_file_name");
    }
    public static String getAccessibilityPluginName() {
        return getReadOnlyPreferenceString ("accessibility_plugin_name");
    }
    public static String getAccessibilityPluginLocation() {
        return getReadOnlyPreferenceString ("install_accessibility_plugin_location");
    }
    
    /**
     * @return a string containing the location of the obnonor-webservice.xml
     * file
     */
    public static String getObnonorWebServiceXmlLocation() {
        // The returned location comes from the bundle as is. It is not resolved against any
        // project.
        return getReadOnlyPreferenceString ("obnonor_webservice_xml_location");
    }
    
    // Returns the default template used for all new NXML components
    public static String getNxmlComponentTemplateFile() {      
        // The three component-template getters return the bare key value, unlike the palette
        // getters, which add the template directory in front.
        return getReadOnlyPreferenceString ("obnonor_nxml_component_template");
    }
    
    // Returns the default template used for all new Xal Html components
    public static String getXalHtmlComponentTemplateFile() {      
        return getReadOnlyPreferenceString ("obnonor_xal_html_component_template");
    }

    // Returns the default template used for all new Xal Java components
    public static String getXalJavaComponentTemplateFile() {      
        return getReadOnlyPreferenceString ("obnonor_xal_java_component_template");
    }
    
}
