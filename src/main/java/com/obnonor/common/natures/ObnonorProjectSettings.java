/*
 * Keeps each project's configuration in a properties file at the project root, loaded into a JFace
 * PreferenceStore, and works out which UI markup syntax a project or file uses. getInstance caches
 * one settings object per project in a static table and picks the PluginProjectSettings subclass
 * for plugin projects; removeObnonorProjectSetting or a forced reload makes the next lookup read
 * the file again. Getters read keys from the store, and most folder getters pass the value through
 * pathStringAdaptive to get OS separators and a trailing separator. Each setter writes its key and
 * then calls saveProjectProperties, which writes the whole file and refreshes the workspace
 * resource. The static getProjectUiSyntaxType overloads decide a UISyntaxType from project nature
 * checks, from a comparison of the platform version against 4.5.0 and, for a file, from the root
 * element of its parsed XML.
 */
package com.obnonor.common.natures;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.VersionUtil;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.common.xml.XmlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.preference.PreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ObnonorProjectSettings {
	/**
	 * Name of the properties file; create resolves it against the project's disk location and
	 * saveProjectProperties resolves it against the project, through getSettingFileName.
	 */
	private static final String NEXAWEBSETTINGS_FILE_NAME = ".nexawebsettings";

	/**
	 * One cached settings object per project; an entry lives until removeObnonorProjectSetting
	 * removes it or a forced reload replaces it.
	 */
	private static Hashtable<IProject, ObnonorProjectSettings> projectToSettingMap = new Hashtable<IProject, ObnonorProjectSettings>();

	/**
	 * Project-relative output folder; getSharedSourceFolder treats a source entry compiled into
	 * this folder as the shared source folder.
	 */
	public static final String BUILD_SHARE_FOLDER_PATH = "build/shared";

	/**
	 * Loading in create and refreshing in saveProjectProperties both go through this method, so a
	 * subclass that overrides it moves both to the same file.
	 */
	protected String getSettingFileName() {
		return NEXAWEBSETTINGS_FILE_NAME;
	}

	/**
	 * Settings load at once; for a null or inaccessible project, or one with no disk location, the
	 * store stays the fileless default and every key reads as unset.
	 */
	public ObnonorProjectSettings(IProject project) {
		create(project);
	}

	public static ObnonorProjectSettings getInstance(IProject project) {
		return getInstance(project, false);
	}

	/**
	 * Returns null for a null or closed project. With forceReload a fresh object re-reads the file
	 * and replaces the cached one, but callers still holding the old object keep its stale values.
	 */
	public static ObnonorProjectSettings getInstance(IProject project, boolean forceReload) {
		if (project == null || !project.isAccessible()) {
			return null;
		}

		ObnonorProjectSettings setting = projectToSettingMap.get(project);
		if (setting == null || forceReload) {
			// The subclass is chosen only when the object is created, so a project whose nature
			// changes keeps its old settings type until a reload or removal.
			if (PluginProject.isPluginProject(project)) {
				setting = new PluginProjectSettings(project);
			} else {
				setting = new ObnonorProjectSettings(project);
			}

			// Hashtable.put replaces any earlier entry for the same project.
			projectToSettingMap.put(project, setting);
		}

		return setting;
	}

	/**
	 * The next getInstance call for this project builds a new object and re-reads the settings
	 * file.
	 */
	public static void removeObnonorProjectSetting(IProject project) {
		projectToSettingMap.remove(project);
	}

	final public static String USE_DEFAULT_STYLESHEETS = "use_default_stylesheet";
	final public static String USE_PROJECT_STYLESHEETS = "use_project_stylesheets";

	/**
	 * Starts as a store with no file; create replaces it with a file-backed store once the
	 * project's location is known, so reads before that return defaults ("" or false).
	 */
	protected PreferenceStore _pluginPreferenceStore = new PreferenceStore();

	protected IProject _project = null;

	protected void create(IProject project) {
		_project = project;

		if (_project == null || !_project.isAccessible())
			return;

		// A project whose disk location cannot be resolved keeps the fileless store.
		if (project.getLocation() == null) {
			return;
		}

		String projectLocationPath = project.getLocation().toOSString();
		if (projectLocationPath == null) {
			return;
		}
		// Makes the file name append directly, e.g. "/home/u/demo" becomes "/home/u/demo/" before
		// the settings file name is added.
		if (!projectLocationPath.endsWith(File.separator))
			projectLocationPath += File.separator;

		String settingPropertiesPathName = projectLocationPath
				+ getSettingFileName();
		_pluginPreferenceStore = new PreferenceStore(settingPropertiesPathName);
		// A failed load, such as a missing file on a new project, is ignored; the store stays
		// empty and the first save writes the file.
		try {
			_pluginPreferenceStore.load();

		} catch (Exception e) {
		}

	}

	/**
	 * True only when os.name contains "WINDOWS" in any case and the separator is a backslash;
	 * anything else takes the non-Windows branch of pathStringAdaptive.
	 */
	boolean isWindows() {
		String OS = System.getProperty("os.name").toUpperCase();
		String fileSeparator = File.separator;

		if (OS.indexOf("WINDOWS") != -1)
			if (fileSeparator.equals("\\"))
				return true;
			else
				return false;
		else
			return false;

	}

	/**
	 * Worked example: on Windows "web/app" becomes "web\app\"; elsewhere "src\client" becomes
	 * "src/client/". An empty value stays empty and gets no separator, which callers read as
	 * unset.
	 */
	String pathStringAdaptive(String path) {
		// for non-windows, we need to replace "\\" with File.separator
		// for Windows, we need to replace "/" with File.separator.
		String adaptedPath = path;
		if (isWindows()) {
			adaptedPath = adaptedPath.replaceAll("/", "\\\\");
		} else {
			adaptedPath = adaptedPath.replaceAll("\\\\", File.separator);
		}

		if (adaptedPath != null && adaptedPath.length() > 0
				&& !adaptedPath.endsWith(File.separator)) {
			adaptedPath += File.separator;
		}
		return adaptedPath;
	}

	/**
	 * Either "" when unset, or the folder ending in a separator; the file getters below append
	 * fixed names directly to it and rely on that ending.
	 */
	public String getWebApplicationFolder() {
		String value = _pluginPreferenceStore
				.getString("web_application_folder_name");

		return pathStringAdaptive(value);
	}

	public String getClientSourceFolder() {

		String value = _pluginPreferenceStore
				.getString("project_client_source_location");
		return pathStringAdaptive(value);
	}

	/**
	 * With the key unset, returns the first raw source entry whose output folder is the project
	 * path plus build/shared, minus its project segment, e.g. "/demo/shared-src" gives
	 * "shared-src". That early return skips pathStringAdaptive, so it has no trailing separator.
	 * If no entry matches or the classpath cannot be read, the result is "".
	 */
	public String getSharedSourceFolder() {
		// if not saved, first try to read from ".classpath"
		String value = _pluginPreferenceStore
				.getString("project_shared_source_location");

		if (value == null || value.equals("")) {

			// A failure reading the raw classpath is printed and the method falls through to the
			// stored (empty) value.
			IJavaProject javaProject = JavaCore.create(_project);
			try {
				IClasspathEntry[] entries = javaProject.getRawClasspath();
				for (int i = 0; i < entries.length; i++)
					if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE) {
						IPath outpath = entries[i].getOutputLocation();

						// shared source folders use the shared build
						// output path
						if (_project.getFullPath().append(BUILD_SHARE_FOLDER_PATH).equals(outpath))
						{
							return entries[i].getPath()
							.removeFirstSegments(1).toString();
						}						
					}

			} catch (JavaModelException e1) {
				e1.printStackTrace();
			}
		}

		return pathStringAdaptive(value);
	}

	public String getServerSourceFolder() {
		String value = _pluginPreferenceStore
				.getString("project_server_source_location");
		return pathStringAdaptive(value);
	}

	/**
	 * Joins the web application folder, which already ends in a separator, with the plugin
	 * location from PluginPreferenceStore, then normalizes separators again and adds a trailing
	 * one.
	 */
	public String getPluginFolderName() {
		return pathStringAdaptive(getWebApplicationFolder()
				+ PluginPreferenceStore.getProjectPluginLocation());
	}

	/**
	 * The name is project-relative; getFolder only returns a handle, and the folder may not exist.
	 */
	public IFolder getPluginFolder() {
		String name = getPluginFolderName();
		return _project.getFolder(name);
	}

	public String getPreloadedPluginFolderName() {
		return pathStringAdaptive(getWebApplicationFolder()
				+ PluginPreferenceStore.getProjectPreloadedPluginLocation());
	}

	public IFolder getPreloadedPluginFolder() {
		String name = getPreloadedPluginFolderName();
		return _project.getFolder(name);
	}

	public String getProjectStudioVersion() {
		String studio_version = _pluginPreferenceStore
				.getString("studio_version");
		if (studio_version == null)
			studio_version = "";
		return studio_version;
	}

	/**
	 * Lookup order is the stored key, then the version read from the platform directory, then "".
	 */
	public String getProjectPlatformVersion() {

		String platform_version = _pluginPreferenceStore
				.getString("platform_version");

		if (platform_version == null)
			platform_version = getPlatformVersion();

		if (platform_version == null)
			platform_version = "";
		return platform_version;
	}

	public void setProjectStudioVersion(String version) {
		_pluginPreferenceStore.setValue("studio_version",
				version);
		saveProjectProperties();
	}

	public void setProjectStudioBuild(String build) {
		_pluginPreferenceStore.setValue("studio_build",
				build);
		saveProjectProperties();
	}

	public void setProjectPlatformVersion(String version) {
		_pluginPreferenceStore.setValue("platform_version",
				version);
		saveProjectProperties();
	}

	public void setProjectPlatformBuild(String build) {
		_pluginPreferenceStore.setValue("platform_build",
				build);
		saveProjectProperties();
	}

	public String getProjectPlatformBuild() {
		return _pluginPreferenceStore
				.getString("platform_build");
	}

	public void setReferenceFrameworkPath(String path) {
		_pluginPreferenceStore.setValue(
				"reference_framework_project_path", path);
		saveProjectProperties();
	}

	public void setReferenceFrameworkVersion(String version) {
		_pluginPreferenceStore.setValue(
				"reference_framework_project_version",
				version);
		saveProjectProperties();
	}

	public void setReferenceFrameworkBuild(String build) {
		_pluginPreferenceStore.setValue(
				"reference_framework_project_build", build);
		saveProjectProperties();
	}

	public void setReferenceFrameworkLoadSample(boolean loadSample) {
		_pluginPreferenceStore.setValue(
				"reference_framework_load_sample",
				loadSample);
		saveProjectProperties();
	}

	public String getReferenceFrameworkPath() {
		return _pluginPreferenceStore
				.getString("reference_framework_project_path");
	}

	public String getReferenceFrameworkVersion() {
		return _pluginPreferenceStore
				.getString("reference_framework_project_version");
	}

	public String getReferenceFrameworkBuild() {
		return _pluginPreferenceStore
				.getString("reference_framework_project_build");
	}

	/**
	 * getBoolean yields false for an unset key, so a project without this entry reads as not
	 * loading the sample.
	 */
	public boolean isReferenceFrameworkLoadSample() {
		return _pluginPreferenceStore
				.getBoolean("reference_framework_load_sample");
	}

	public void setjRexSupport(boolean active) {
		_pluginPreferenceStore.setValue(
				"jrex_project", active);
		saveProjectProperties();
	}

	public boolean getjRexSupport() {
		return _pluginPreferenceStore
				.getBoolean("jrex_project");
	}

	/**
	 * Writes the whole store to disk, then refreshes the workspace copy so Eclipse sees the new
	 * contents. The refresh runs only if the workspace already knows the file. I/O and core errors
	 * are printed, not thrown, so the in-memory value stays set even when writing fails.
	 */
	protected void saveProjectProperties() {
		try {
			_pluginPreferenceStore.save();

			// refresh
			IFile nexawebsettingsFile = _project.getFile(getSettingFileName());
			if (nexawebsettingsFile.exists())
				nexawebsettingsFile.refreshLocal(
						IResource.DEPTH_INFINITE, new NullProgressMonitor());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * name must be non-null, since endsWith is called on it. The trailing separator added is the
	 * current OS's, and getWebApplicationFolder adapts separators again on read.
	 */
	public void setWebApplicationFolder(String name) {
		if (!name.endsWith(File.separator))
			name += File.separator;
		_pluginPreferenceStore.setValue(
				"web_application_folder_name",
				name);
		saveProjectProperties();
	}

	public void setClientSourceFolder(String name) {
		if (!name.endsWith(File.separator))
			name += File.separator;
		_pluginPreferenceStore.setValue(
				"project_client_source_location", name);
		saveProjectProperties();
	}

	
	/**
	 * Same rules as the other folder setters: non-null name, OS trailing separator added before
	 * storing.
	 */
	public void setSharedSourceFolder(String name) {
		if (!name.endsWith(File.separator))
			name += File.separator;
		_pluginPreferenceStore.setValue(
				"project_shared_source_location", name);
		saveProjectProperties();
	}
	
	public void setServerSourceFolder(String name) {
		if (!name.endsWith(File.separator))
			name += File.separator;
		_pluginPreferenceStore.setValue(
				"project_server_source_location", name);
		saveProjectProperties();
	}

	/**
	 * The directory comes from project settings, or from global preferences when unset. A leading
	 * "/" is removed from the install location so the join does not double the slash; e.g.
	 * "/opt/p/" with "/lib/c.jar" gives "/opt/p/lib/c.jar".
	 */
	public String getObnonorClientJar() {
		String directory = getPlatformDirectory();
		if (directory == null || directory.length() == 0)
			directory = ObnonorPreferences.getPlatformDirectory();
		String _obnonorClientJar = PluginPreferenceStore
				.getClientInstallLocation();
		if (_obnonorClientJar.startsWith("/"))
			_obnonorClientJar = _obnonorClientJar.substring(1);

		return directory + _obnonorClientJar;
	}

	public String getObnonorClientImagesJar() {
		String directory = getPlatformDirectory();
		// Unlike getObnonorClientJar, this trims first, so a whitespace-only project directory
		// also falls back to the global one.
		if (directory == null || directory.trim().length() == 0)
			directory = ObnonorPreferences.getPlatformDirectory();
		String _obnonorClientImagesJar = PluginPreferenceStore
				.getClientInstallImagesLocation();
		if (_obnonorClientImagesJar.startsWith("/"))
			_obnonorClientImagesJar = _obnonorClientImagesJar.substring(1);

		return directory + _obnonorClientImagesJar;
	}

	/**
	 * Stores the name as given, then looks it up with a separator added. For example, "/opt/p"
	 * becomes "/opt/p/". If PluginPreferenceStore names a platform file "f" and "/opt/p/f" exists,
	 * the relative "f" is stored through setPlatformFile, which saves once; the final save here
	 * writes a second time.
	 */
	public void setPlatformDirectory(IProject currentProject, String name) {
		_pluginPreferenceStore.setValue(
				"project_platform_directory", name);
		if (name != null && !name.equals("")) {
			if (!name.endsWith("/") && !name.endsWith("\\"))
				name += File.separator;
			String platformFile = PluginPreferenceStore.getPlatformFile(
					currentProject, name);
			if (platformFile != null) {
				platformFile = name + platformFile;
				if (new File(platformFile).exists())
					setPlatformFile(platformFile.substring(name.length()));
			}
		}
		saveProjectProperties();
	}

	/**
	 * Falls back to a second key spelled with a double underscore. A set directory gets a trailing
	 * separator; an unset one comes back as "", which callers take for unset.
	 */
	public String getPlatformDirectory() {
		String property = "";

		property = _pluginPreferenceStore
				.getString("project_platform_directory");

		if (property.equals("")) {
			property = _pluginPreferenceStore
					.getString("project_platform__directory");
		}

		if (property != null && property.length() > 0 && !property.endsWith("/")
				&& !property.endsWith("\\")) {
			property += File.separator;
		}

		return property;
	}

	/**
	 * Its only caller, setPlatformDirectory, passes a name relative to the platform directory.
	 */
	private void setPlatformFile(String name) {
		_pluginPreferenceStore.setValue(
				"project_platform_file_name", name);
		saveProjectProperties();
	}

	public String getPlatformFile() {
		return _pluginPreferenceStore
				.getString("project_platform_file_name");
	}

	public void setSupportOutputDirectory(String name) {
		_pluginPreferenceStore
				.setValue(
						"project_support_builder_output_directory",
						name);
		saveProjectProperties();
	}

	/**
	 * An unset key defaults to "/WebContent". The trailing check uses the OS separator, so on
	 * Windows that default comes back as "/WebContent\".
	 */
	public String getSupportOutputDirectory() {
		String directory = _pluginPreferenceStore
				.getString("project_support_builder_output_directory");
		if (directory.equals("")) {
			directory = "/WebContent";
		}

		if (!directory.endsWith(File.separator)) {
			directory += File.separator;
		}

		return directory;
	}

	// stylesheet options.
	public void setUseDefaultStylesheet(boolean flag) {
		// Both stylesheet options share the store with every other key and are written to the file
		// at once.
		_pluginPreferenceStore.setValue(USE_DEFAULT_STYLESHEETS, flag);
		saveProjectProperties();
	}

	public boolean getUseDefaultStylesheet() {
		return _pluginPreferenceStore.getBoolean(USE_DEFAULT_STYLESHEETS);
	}

	public void setUseProjectStylesheet(String stylesheets) {
		_pluginPreferenceStore.setValue(USE_PROJECT_STYLESHEETS, stylesheets);
		saveProjectProperties();
	}

	public String getUseProjectStylesheet() {
		return _pluginPreferenceStore.getString(USE_PROJECT_STYLESHEETS);
	}

	/**
	 * Builds a workspace-style path such as "/demo/src/client/" for project "demo" and client
	 * folder "src/client/", using OS separators throughout.
	 */
	public String getClientSource() {
		return File.separator
				+ _project.getName()
				+ File.separator
				+ getClientSourceFolder();
	}

	public String getServerSource() {
		return File.separator
				+ _project.getName()
				+ File.separator
				+ getServerSourceFolder();
	}	

	/**
	 * With the web application folder unset, this yields just the read-only WEB-INF name with no
	 * parent folder.
	 */
	public String getWebInfDirectory() {
		return getWebApplicationFolder()
				+ PluginPreferenceStore
						.getReadOnlyPreferenceString("project_web-inf_name");
	}

	/**
	 * A separator is added only to a non-empty WEB-INF path that lacks one, so the dataservice
	 * name always nests beneath it.
	 */
	public String getDataserviceDirectory() {
		String webInfDir = getWebInfDirectory();
		if (webInfDir != null && webInfDir.length() > 0
				&& !webInfDir.endsWith(File.separator)) {
			webInfDir += File.separator;
		}

		return webInfDir
				+ PluginPreferenceStore
						.getReadOnlyPreferenceString("project_dataservice_name");
	}

	/**
	 * Like the configuration-file getters below, joins the web application folder with a fixed,
	 * read-only location from PluginPreferenceStore.
	 */
	public String getServerFile() {
		return getWebApplicationFolder()
				+ PluginPreferenceStore
						.getReadOnlyPreferenceString("project_web_file_location");
	}

	public String getClientConfigurationFile() {
		return getWebApplicationFolder()
				+ PluginPreferenceStore
						.getReadOnlyPreferenceString("project_client_file_location");
	}

	public String getRefConfigurationFile() {
		return getWebApplicationFolder()
				+ PluginPreferenceStore
						.getReadOnlyPreferenceString("reference_framework_file_location");
	}

	public String getServerConfigurationFile() {
		return getWebApplicationFolder()
				+ PluginPreferenceStore
						.getReadOnlyPreferenceString("project_server_file_location");
	}

	public String getDataFile() {
		return getWebApplicationFolder()
				+ PluginPreferenceStore
						.getReadOnlyPreferenceString("project_data_file_location");
	}

	public String getDeploymentFile() {

		return getWebApplicationFolder()
				+ PluginPreferenceStore
						.getReadOnlyPreferenceString("project_deployment_file_location");
	}

	public String getWebServicesConfigurationFile() {
		return getWebApplicationFolder()
				+ PluginPreferenceStore
						.getObnonorWebServicesConfigurationFile();
	}

	public boolean getAddServletLibJar() {
		return _pluginPreferenceStore
				.getBoolean("project_add_servlet_api_jar");
	}

	public void setAddServletLibJar(boolean flag) {
		_pluginPreferenceStore.setValue(
				"project_add_servlet_api_jar", flag);
		saveProjectProperties();
	}

	public boolean getAddDesktopLibJar() {
		return _pluginPreferenceStore
				.getBoolean("project_add_desktop_api_jar");
	}

	public void setAddDesktopLibJar(boolean flag) {
		_pluginPreferenceStore.setValue(
				"project_add_desktop_api_jar", flag);
		saveProjectProperties();
	}

	public boolean hasDataBindingSupport() {
		return _pluginPreferenceStore
				.getBoolean("project_add_data_plugin_jar");
	}

	public void addDataBindingSupport(boolean flag) {
		_pluginPreferenceStore.setValue(
				"project_add_data_plugin_jar", flag);
		saveProjectProperties();
	}

	public boolean hasValidationSupport() {
		return _pluginPreferenceStore
				.getBoolean("project_add_validator_plugin_jar");
	}

	public void addValidationSupport(boolean flag) {
		_pluginPreferenceStore.setValue(
				"project_add_validator_plugin_jar", flag);
		saveProjectProperties();
	}

	public boolean hasDataRequestSupport() {
		return _pluginPreferenceStore
				.getBoolean("project_add_data_request_plugin_jar");
	}

	public void addDataRequestSupport(boolean flag) {
		_pluginPreferenceStore.setValue(
				"project_add_data_request_plugin_jar", flag);
		saveProjectProperties();
	}

	public boolean hasWebServiceSupport() {
		return _pluginPreferenceStore
				.getBoolean("project_add_web_service_support");
	}

	public void addWebServiceSupport(boolean flag) {
		_pluginPreferenceStore.setValue(
				"project_add_web_service_support", flag);
		saveProjectProperties();
	}

	public boolean hasAccessibilitySupport() {
		return _pluginPreferenceStore
				.getBoolean("project_add_accessibility_support");
	}

	public void addAccessibilitySupport(boolean flag) {
		_pluginPreferenceStore.setValue(
				"project_add_accessibility_support", flag);
		saveProjectProperties();
	}

	/**
	 * Passes "" when no platform directory is set; what that yields depends on VersionUtil.
	 */
	public String getPlatformVersion() {

		String directory = getPlatformDirectory();
		return VersionUtil.getPlatformVersion(directory);

	}

	/**
	 * Same sign rules as the static overload, using this project's platform directory.
	 */
	public int compareVersion(String major, String minor, String build) {
		String directory = getPlatformDirectory();
		return compareVersion(directory, major, minor, build);
	}

	/**
	 * Negative when the platform in directory is older than major.minor.build, positive when
	 * newer, zero when equal. It also returns -1 when the directory is unset or has no readable
	 * version. Components compare as strings, and callers use only the sign. Example: platform
	 * 4.6.x against "4","5","0": majors equal; "5".compareTo("6") is -1, negated to 1, so newer.
	 */
	public static int compareVersion(String directory, String major,
			String minor, String build) {

		if (directory == null || directory.equals(""))
			return -1;

		String ver[] = VersionUtil.getVersionNumbers(directory);
		if (ver == null)
			return -1;

		int result = major.compareTo(ver[0]);
		if (result != 0)
			return result * -1;

		result = minor.compareTo(ver[1]);
		if (result != 0)
			return result * -1;

		result = build.compareTo(ver[2]);
		return result * -1;

	}

	/**
	 * Generic access for keys that have no dedicated accessor; the value is stored as a string and
	 * saved at once.
	 */
	public void setProperty(String property, String value) {
		_pluginPreferenceStore.setValue(property, value);
		saveProjectProperties();
	}

	public String getProperty(String property) {
		return _pluginPreferenceStore.getString(property);
	}

	// build options.

	public boolean getFullNexawebifyOnPublish() {
		return _pluginPreferenceStore
				.getBoolean("full_nexawebify_on_publish");
	}

	/**
	 * Uses the IDE's active project; UNKNOWN when there is none or it is closed.
	 */
	public static UISyntaxType getProjectUiSyntaxType() {
		UISyntaxType result = UISyntaxType.UNKNOWN;

		IProject currentProject = IDEHelper.getActiveProject();
		if (currentProject == null || !currentProject.isAccessible())
			return result;

		result = getProjectUiSyntaxType(currentProject);
		return result;
	}

	/**
	 * Checked in order: NXML nature, then Java platform, toolkit or plugin projects by platform
	 * version, then Ajax projects as XAL_HTML, then Dojoe projects as DOJOE, else UNKNOWN. A
	 * project with no platform directory compares as -1, so it gets NXML. Exceptions are printed
	 * and the current result returned.
	 */
	public static UISyntaxType getProjectUiSyntaxType(IProject currentProject) {
		UISyntaxType result = UISyntaxType.UNKNOWN;

		try {
			if (currentProject == null || !currentProject.isAccessible())
				return result;

			if (ObnonorProject.isNxmlProject(currentProject))
				return UISyntaxType.NXML;

			if (ObnonorProject.isJavaPlatformProject(currentProject)
					|| ObnonorProject.isJavaToolkitProject(currentProject)
					|| PluginProject.isPluginProject(currentProject)) {
				// getInstance cannot return null here because accessibility was checked above.
				// Below 4.5.0 gives NXML, otherwise XAL_JAVA.
				int status = getInstance(currentProject).compareVersion("4",
						"5", "0");
				if (status < 0)
					return UISyntaxType.NXML;
				else if (status >= 0)
					result = UISyntaxType.XAL_JAVA;
			} else if (ObnonorArexProject.isAjaxPlatformProject(currentProject)
					|| ObnonorArexProject.isAjaxToolkitProject(currentProject)) {
				result = UISyntaxType.XAL_HTML;
			} else if (ObnonorDojoeProject.isDojoePlatformProject(currentProject)
					|| ObnonorDojoeProject.isDojoeToolkitProject(currentProject)) {
				result = UISyntaxType.DOJOE;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Plugin reference files in plugin projects get XAL_PLUGIN before any project rules run.
	 */
	public static UISyntaxType getProjectUiSyntaxType(IProject currentProject,
			boolean isPluginReferenceFile) {
		if (isPluginReferenceFile
				&& PluginProject.isPluginProject(currentProject)) {
			return UISyntaxType.XAL_PLUGIN;
		}

		return getProjectUiSyntaxType(currentProject);
	}

	// true if the project's UI syntax is one of the XAL variants.
	public static boolean isXalSupportedProject(IProject currentProject) {
		// XAL_PLUGIN, DOJOE, NXML and UNKNOWN all return false.
		UISyntaxType uiType = getProjectUiSyntaxType(currentProject);
		if (uiType != UISyntaxType.XAL && uiType != UISyntaxType.XAL_HTML
				&& uiType != UISyntaxType.XAL_JAVA)
			return false;

		return true;
	}

	/**
	 * Any type not listed in the switch (UNKNOWN, XAL, XAL_PLUGIN, DOJOE) keeps the base UI
	 * namespace; NXML gets null, meaning no namespace.
	 */
	public static String getProjectNamespace(IProject currentProject) {		
		UISyntaxType uiType = getProjectUiSyntaxType(currentProject);

		String result = null;

		result = "http://openxal.org/ui";

		switch (uiType) {
		case NXML:
			result = null;
			break;
		case XAL_HTML:
			result = "http://openxal.org/ui/html";
			break;
		case XAL_JAVA:
			result = "http://openxal.org/ui/java";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * A null file gets the shorter root namespace instead of a project-based one.
	 */
	public static String getProjectNamespace(IFile file) {
		if (file == null)
			return "http://openxal.org";

		return getProjectNamespace(file.getProject());
	}

	/**
	 * Root local name "nxml" or "xal" decides first. Otherwise a missing namespace means NXML and
	 * one under the base UI namespace means XAL. A jsp file, an unreadable file, a parse error, or
	 * a file with no extension (null extension) ends in the silent catch, giving UNKNOWN. The
	 * stream is closed in finally.
	 */
	private static UISyntaxType getProjectUiSyntaxTypeInternal(IFile file) {
		UISyntaxType result = UISyntaxType.UNKNOWN;
		
		InputStream input = null;
		try {
			String extension = file.getFileExtension();
			if(extension.equals("jsp"))
				throw new Exception("ve is not support jsp file type");

			if (!file.exists())
				return result;

			input = file.getContents();
			if (input == null)
				return result;

			if (input != null) {
				
				Document _document = XmlParser.readWithException(input);
				if (_document != null && _document.getDocumentElement() != null) {
					Element documentElement = _document.getDocumentElement();
	
					if ("nxml".equals(documentElement.getLocalName())) {
						result = UISyntaxType.NXML;
					}
					else if ("xal".equals(documentElement.getLocalName())) {
						result = UISyntaxType.XAL;
					}
					else {
						String uri = documentElement.getNamespaceURI();
						if (uri == null || uri.trim().equals(""))
							result = UISyntaxType.NXML;
						else if (uri.startsWith("http://openxal.org/ui"))
							result = UISyntaxType.XAL;
					}
				}				
			}

			// The extension overrides the content, so a .nxml file whose root is xal still yields
			// NXML.
			if ("nxml".equals(file.getFileExtension()))
				result = UISyntaxType.NXML;
			else if ("xal".equals(file.getFileExtension()))
				result = UISyntaxType.XAL;

		} catch (Exception e) {
			
		} finally
		{
			if(input != null)
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		return result;

	}

	/**
	 * For Java platform, toolkit or plugin projects: missing settings give UNKNOWN and a platform
	 * below 4.5.0 gives NXML; otherwise the file's content maps NXML to NXML and XAL to XAL_JAVA.
	 * Ajax projects give XAL_HTML, and every other case gives UNKNOWN, with no Dojoe branch here.
	 */
	public static UISyntaxType getProjectUiSyntaxType(IFile file) {
		if (file == null)
			return UISyntaxType.UNKNOWN;

		IProject currentProject = file.getProject();
		if (currentProject == null || !currentProject.isAccessible())
			return UISyntaxType.UNKNOWN;

		if (ObnonorProject.isJavaPlatformProject(currentProject)
				|| ObnonorProject.isJavaToolkitProject(currentProject)
				|| PluginProject.isPluginProject(currentProject)) {
			ObnonorProjectSettings projectSettings = getInstance(currentProject);
			if (projectSettings == null)
				return UISyntaxType.UNKNOWN;

			int status = projectSettings.compareVersion("4", "5", "0");
			if (status < 0)
				return UISyntaxType.NXML;

			// get uiview type
			if (status >= 0 && file.exists()) {
				// A file whose content matches neither NXML nor XAL falls through to UNKNOWN.
				UISyntaxType result = getProjectUiSyntaxTypeInternal(file);

				if (result == UISyntaxType.NXML)
					return UISyntaxType.NXML;
				else if (result == UISyntaxType.XAL)
					return UISyntaxType.XAL_JAVA;
			}
		} else if (ObnonorArexProject.isAjaxPlatformProject(currentProject)
				|| ObnonorArexProject.isAjaxToolkitProject(currentProject)) {
			return UISyntaxType.XAL_HTML;
		}
		return UISyntaxType.UNKNOWN;
	}

	/**
	 * Default delimiter ":"; only a project whose application type is "NXML" gets "://". A null
	 * project or a failed create keeps the default.
	 */
	public static String getTagDelimiter(IProject currentProject) {
		String tagDelimiter = ":";
		if (currentProject != null) {
			ObnonorProject obnonorProject = ObnonorProject.create(currentProject);
			if (obnonorProject != null
					&& obnonorProject.getApplicationType().equals("NXML")) {
				tagDelimiter = "://";
			}
		}
		return tagDelimiter;
	}

	/**
	 * Stored as text; a missing or non-numeric value reads as 0.
	 */
	public int getPlanenFileSize() {
	    int fSize = 0;
		String size = this._pluginPreferenceStore.getString("planen_xsd_file_size");
	    if(size != null && size.length() > 0) {	    
	    	try {
	    		fSize = Integer.parseInt(size);	
			} catch (Exception e) {
			}	    	
	    }
	    return fSize;
	}
	
	public void setPlanenFileSize(int size) {
	    // Saved as its decimal string so getPlanenFileSize can parse it back.
	    this._pluginPreferenceStore.setValue("planen_xsd_file_size", String.valueOf(size));
	    saveProjectProperties();
	}

	public void setProjectPluginsDirectory(String name) {
		// Stored exactly as given, with no trailing separator added, unlike the source folder
		// setters.
		_pluginPreferenceStore.setValue("project_plugins_directory", name);
		saveProjectProperties();
		
	}

	public String getProjectPluginsDirectory() {
		return _pluginPreferenceStore.getString("project_plugins_directory");
	}
}
