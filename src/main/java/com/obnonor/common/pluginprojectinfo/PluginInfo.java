/*
 * Finds a project's plugin archives and reads what they declare: their manifest, schema,
 * namespace, tag mappings and tag icons. It also unpacks the libraries inside each plugin into a
 * library folder. getInstance chooses folders by project kind, and the instance methods merge the
 * jars of the plugin folder with those of the preloaded plugin folder. The static jar helpers open
 * an archive as a zip, parse its root plugin.xml into a Document cached by path, and hand that
 * Document to PluginManifestParser. The schema and icon helpers then read further entries from the
 * same archive. The library methods first clear or create the library folder, then unzip each
 * plugin into it, and finally collect the jars there recursively.
 */
package com.obnonor.common.pluginprojectinfo;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.CommonPluginImages;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.utils.ZipHelper;
import com.obnonor.common.xml.PluginManifestParser;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.internal.resources.ResourceException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PluginInfo
{
	/**
	 * Set only through the two-folder constructor, which getInstance uses for Java platform and
	 * toolkit projects; for every other kind of project it stays null.
	 */
	private IFolder _preloadedPluginFolder;
	private IFolder _pluginFolder;
	private IProject _project;
	/**
	 * Keyed by the jar path string exactly as passed, so the same jar reached through two
	 * different path strings is parsed twice; the map is static and shared by all projects.
	 */
	private static Hashtable<String,Document>  pluginFileToMenifest =  new Hashtable<String, Document>();
	private static Hashtable<IProject, PluginInfo>  projectToPluginInfo =  new Hashtable<IProject, PluginInfo>();

	private PluginInfo(IFolder pluginFolder, IFolder preloadedPluginFolder)
	{
		_pluginFolder = pluginFolder;
		_preloadedPluginFolder = preloadedPluginFolder;
		// The owning project comes from the plugin folder, so a null plugin folder leaves _project
		// null.
		if (_pluginFolder != null){
			_project = _pluginFolder.getProject();
		}
	}
	
	private PluginInfo(IFolder pluginFolder)
	{
		this(pluginFolder, null);
	}
	/**
	 * Used for Ajax projects; both folders stay null, so the instance jar lists for such a project
	 * are empty arrays.
	 */
	private PluginInfo(IProject project){
		_project = project;
	}
	
	public static PluginInfo getInstance(IProject project)
	{
		IFolder pluginFolder = null;
		IFolder preloadedPluginFolder = null;
		PluginInfo ret = null;
		// An entry found here is returned as it is, and the project-kind checks below are skipped.
		Object obj = projectToPluginInfo.get(project);
		if(obj != null)
		{//project has been called
			ret = (PluginInfo)obj;
		}else{
		
			if(ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)) {
				pluginFolder = ObnonorProjectSettings.getInstance(project).getPluginFolder();
				preloadedPluginFolder = ObnonorProjectSettings.getInstance(project).getPreloadedPluginFolder();
				ret = new PluginInfo(pluginFolder, preloadedPluginFolder);
			}else if(ObnonorArexProject.isAjaxPlatformProject(project)  || ObnonorArexProject.isAjaxPlatformProject(project)){
				ret = new PluginInfo(project);
			}else{
				// The preference path is resolved relative to the project and may name a folder
				// that does not exist; getPluginJarResources handles this by returning an empty
				// array.
				pluginFolder =  project.getFolder(PluginPreferenceStore.getRequiredPluginLocation());
				ret= new PluginInfo(pluginFolder);
			}
		}
		return ret;
	}

	public IResource [] getPluginJarResources()
	{
		// Entries from the plugin folder come first, then those from the preloaded folder; a jar
		// present in both appears twice.
		IResource[] pluginArray = getPluginJarResources(_pluginFolder);
		IResource[] preloadedPluginArray =  getPluginJarResources(_preloadedPluginFolder);
		Vector<IResource> container = new Vector<IResource>();
		if (pluginArray != null) {
			for (int i = 0; i < pluginArray.length; ++i) {
				container.add(pluginArray[i]);
			}
		}
		if (preloadedPluginArray != null) {
			for (int i = 0; i < preloadedPluginArray.length; ++i)
				container.add(preloadedPluginArray[i]);
		}
		IResource result[] = new IResource[container.size()];
		for (int i = 0; i < container.size(); ++i)
			result[i] = container.elementAt(i);
		return result;
	}

	public String[] getPluginJarNames()
	{
		// Unlike getPluginJarResources, this lists only names ending in jar, so zip plugins are
		// left out.
		String [] pluginArray = getPluginJarNames(_pluginFolder);
		String [] preloadedPluginArray = getPluginJarNames(_preloadedPluginFolder);
		Vector<String> container = new Vector<String>();
		if (pluginArray != null) {
			for (int i = 0; i < pluginArray.length; ++i) {
				container.add(pluginArray[i]);
			}
		}
		if (preloadedPluginArray != null) {
			for (int i = 0; i < preloadedPluginArray.length; ++i)
				container.add(preloadedPluginArray[i]);
		}
		String result[] = new String[container.size()];
		for (int i = 0; i < container.size(); ++i)
			result[i] = container.elementAt(i);
		return result;
	}

	public IFolder getPreloadedPluginFolder()
	{
		return _preloadedPluginFolder;
	}

	public IFolder getPluginFolder()
	{
		return _pluginFolder;
	}
	public static IResource[] getPluginJarResources(IFolder pluginFolder)
	{
		IResource[] resourceList = new IResource[0];
		try {
			// A null or inaccessible folder gives an empty array, so callers can loop over the
			// result without a null check.
			if (pluginFolder == null || !pluginFolder.isAccessible()) {
				return resourceList;
			}
			// members() lists only direct children, so archives in subfolders are not found.
			IResource[] tmpResourceList = pluginFolder.members();
			Vector<IResource> container = new Vector<IResource>();

			for (int i = 0; i < tmpResourceList.length; ++i) {
				if (tmpResourceList[i] instanceof IFile &&
						isValidExtension((IFile)tmpResourceList[i])
						) {
					container.add(tmpResourceList[i]);
				}
			}
			resourceList = new IResource[container.size()];
			for (int i = 0; i < container.size(); ++i)
				resourceList[i] = container.elementAt(i);
		} catch (CoreException e) {
			e.printStackTrace();
			resourceList = new IResource[0];
		}
		return resourceList;
	}

	/**
	 * The match is case-sensitive: "tags.JAR" is rejected while "tags.jar" and "tags.zip" are
	 * accepted.
	 */
	public static boolean isValidExtension(IFile fileToCheck) {
		if("jar".equals(fileToCheck.getFileExtension()) ||
				"zip".equals(fileToCheck.getFileExtension()))
			return true;

		return false;


	}
	/**
	 * Strips the extension and its dot: for "tags.jar" the extension is "jar" and the name has
	 * length 8, so substring(0, 8-3-1) gives "tags"; a name with no extension or a blank one is
	 * returned whole.
	 */
	public static String getPluginDisplayName(IResource resource){
		String ext = resource.getFileExtension();
		String mainPart = resource.getName();
		if(ext == null || ext.trim().length() == 0)
			return resource.getName();
		else
			return mainPart.substring(0,mainPart.length()-ext.length()-1);
	}
	
	/**
	 * A null folder gives null rather than an empty array. A folder whose members cannot be listed
	 * also gives null, with ResourceException swallowed silently and any other CoreException
	 * printed.
	 */
	public static String[] getPluginJarNames(IFolder pluginFolder)
	{
		String[] strList = null;
		try {
			// A null folder gives null as well.
			if (pluginFolder == null) {
				return strList;
			}
			IResource[] resourceList = pluginFolder.members();
			Vector<String> container = new Vector<String>();

			for (int i = 0; i < resourceList.length; ++i) {
				if (resourceList[i] instanceof IFile &&
					"jar".equals(resourceList[i].getFileExtension())) {
					container.add(resourceList[i].getName());
				}
			}
			strList = new String[container.size()];
			for (int i = 0; i < container.size(); ++i) {
				strList[i] = container.elementAt(i);
			}
		} catch (ResourceException r) {
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return strList;
	}
	/**
	 * @param jarFile The path of the jar file to be parsed
	 * @return The document representing plugin.xml
	 * @throws IOException
	 */
	public static Document getPluginManifestDocument(String jarFile) throws java.io.IOException{
		// Only parsed documents are cached, so a jar without plugin.xml is reopened on every call.
		Object cachedDoc=pluginFileToMenifest.get(jarFile);
		if(cachedDoc!=null) 
			return (Document)cachedDoc;
		ZipFile zFile = new ZipFile(jarFile);
		try {
			ZipEntry ze = zFile.getEntry("plugin.xml");
			if (ze == null) {
				return null;
			}
			InputStream ins = null;
			Document  pManifestDoc=null;
			try {
				ins = zFile. getInputStream(ze);
				pManifestDoc = XmlParser.read(ins);
				// The document is cached before the stream closes; it is held in memory and does
				// not depend on the stream.
				pluginFileToMenifest.put(jarFile, pManifestDoc);
			} finally {
				ins.close();
			}
			return pManifestDoc;
		} finally {
			// Runs on every path, including the early null return, so the archive handle is always
			// released.
			zFile.close();
		}
	}
	public static Document getPluginManifestDocument(IProject aProject) throws java.io.IOException{
		// Reads the workspace file PluginContent/plugin.xml directly, with no caching; a missing
		// file or a read failure gives null.
		IFile  pManifestFile= aProject.getFile("PluginContent/plugin.xml");
		if(pManifestFile.exists())
		{
			try {
				return XmlParser.read(pManifestFile.getContents());
			} catch (CoreException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	/**
	 * @param jarFile
	 * @return  a String that points to the location of shema startting from the "PLUGIN-INF" in the "jar" file.
	 */
	public static String getPluginSchemaLocation(String jarFile)  throws java.io.IOException{
		// A jar without a plugin.xml has no manifest document and gives null.
		Document doc = getPluginManifestDocument(jarFile);
		return doc == null ? null : PluginManifestParser.getSchemaLocation(doc);
	}
	public static String getPluginSchemaLocation(IProject aProject)  throws java.io.IOException{
		// Unlike the jar variant, this passes the document to the parser without checking it for
		// null.
		return PluginManifestParser.getSchemaLocation(getPluginManifestDocument(aProject));
	}
	/**
	 * @param jarFile The path of the plugin jar file
	 * @return The namespace declared in the plugin manifest
	 * @throws IOException
	 */
	public static String getPluginNamespace(String jarFile) throws IOException{
		// A jar without a plugin.xml has no manifest document and gives null.
		Document doc = getPluginManifestDocument(jarFile);
		return doc == null ? null : PluginManifestParser.getNamespace(doc);
	}
	public static String getPluginNamespace(IProject  aProject) throws IOException{
		return PluginManifestParser.getNamespace(getPluginManifestDocument(aProject));
	}
	/**
	 * @param jarFile The path of the plugin jar file
	 * @return The tag mappings declared in the plugin manifest
	 * @throws IOException
	 */
	public static Vector<Element>  getPluginTagMappings(String jarFile)  throws IOException  {
		// There is no null guard here, so a jar without plugin.xml hands null to the parser.
		return PluginManifestParser.getTagMappings(getPluginManifestDocument(jarFile));
	}
	public static  Vector<Element>  getPluginMappings(String jarFile) throws IOException
	{
		return PluginManifestParser.getMappings(getPluginManifestDocument(jarFile));
	}
	/**
	 * @param reader THe reader from which the text should be read
	 * @return The content as a string
	 * @throws IOException If error occurs
	 */
	public static String readReader(Reader reader) throws IOException {
		// The buffer doubles whenever it fills: for 1200 characters it grows from 512 to 1024 and
		// then to 2048, and the final read of 176 characters brings the offset to 1200 before -1
		// ends the loop.
		char[] cbuf = new char[512];
		int offset = 0, len = 0;
		// Because the buffer grows as soon as it is full, the requested length is always positive;
		// only -1, the end of the stream, ends the loop.
		while((len = reader.read(cbuf, offset, cbuf.length - offset)) >= 0) {
			offset += len;
			if(offset == cbuf.length) {
				char[] temp = new char[cbuf.length * 2];
				System.arraycopy(cbuf, 0, temp, 0, offset);
				cbuf = temp;
			}
		}
		return new String(cbuf, 0, offset);
	}
	public static JSONArray getAjaxPluginXmlFiles(IProject aProject) {
		ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(aProject);
		if (settings!=null)
		{
			String  webAppFolder = settings.getWebApplicationFolder();
			// The folder name and the config path are joined with no separator inserted, so the
			// folder setting must already end with one.
			StringBuilder path = new StringBuilder(String.valueOf(webAppFolder));
			path.append("nxAjax/config/XapConfig.js");
			IFile configFile = aProject.getFile(path.toString());
			if (configFile.exists())
			{
				final String fileLocation = configFile.getLocation().toOSString();
				try {
					// The reader is closed on every path once opened.
					final FileReader fr = new FileReader(fileLocation);
					final JSONObject configJSON;
					try {
						configJSON = new JSONObject(readReader(fr));
						// optJSONArray gives null when "pluginFiles" is missing or is not an
						// array; a parse error is printed and also ends in null.
						return configJSON.optJSONArray("pluginFiles");
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						fr.close();
					}
				} catch (IOException e) {
								e.printStackTrace();
				}
				return null;
			} else {//config file does not exist
				return null;
			}
		}
		else 
			return null;
	}
	/**
	 * Loops through the plugin files in a project folder, and find the jar file associated with the given plugin namespace. 
	 * @param pluginFolder : IFolder under the current project
	 * @param prefix : Plugin namespace
	 * @return the last matching jar file, or null if none matches
	 */
	public static IResource  getNamespacePluginJarResource(IFolder pluginFolder, String prefix){
		// Each archive's namespace goes through the cached manifest lookup, and a later match
		// overwrites an earlier one, so the last match in member order wins.
		IResource[]  pluginJarResources= getPluginJarResources(pluginFolder);
		IFile jarResult =null;
		if (pluginJarResources!=null)
		{
			for (int i=0; i<pluginJarResources.length; ++i)
			{
				IFile pluginJarResource =(IFile) pluginJarResources[i];
				String jarLocation=pluginJarResource.getRawLocation().toOSString();
				try {
				// A jar without plugin.xml gives a null namespace and is skipped; an unreadable
				// jar is printed and the loop goes on to the next archive.
				String namespace =PluginInfo.getPluginNamespace(jarLocation);
				if (namespace != null && namespace.equals(prefix))
					{
					jarResult=pluginJarResource;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return jarResult;
		}
		return jarResult;
	}
	/**
	 * @param proj The project whose schema parser we want
	 * @return The parser for the plugin schema
	 * @throws IOException 
	 */
	public static SchemaParser getPluginSchemaParser(IProject proj)  throws IOException{
		// Resolves to PluginContent/PLUGIN-INF/ followed by the schema location from the project
		// manifest, built with the platform separator.
		final IFile schemaFile= proj.getFile(
						"PluginContent" 
						+ File.separator
						+ "PLUGIN-INF"
						+ File.separator
						+PluginInfo.getPluginSchemaLocation(proj));
		if(schemaFile.exists())
		{
			InputStream ins=null;
			try {
				ins = schemaFile.getContents();
				final SchemaParser sParser = new SchemaParser();
				sParser.read(ins);
				return sParser;
			} catch (CoreException e) {
				e.printStackTrace();
			} finally{
				// The stream is closed even when parsing fails; a CoreException is printed and the
				// method falls through to return null.
				if(ins!=null)ins.close();
			} 
		}
		return null;
	}
	/**
	 * @param  jarFile is the location of jar file of Plugin project.
	 * @return The parser for the plugin schema, or null if the jar has no schema entry
	 */
	public static SchemaParser  getPluginSchemaParser(String jarFile)  throws IOException
	{
		// Null when the jar has no plugin.xml.
		String schemaLocation = getPluginSchemaLocation(jarFile);
		if (schemaLocation == null)
			return null;
		// The prefix is added only if it is missing: "tags.xsd" becomes "PLUGIN-INF/tags.xsd" on
		// Unix, or "PLUGIN-INF\tags.xsd" on Windows, which the next line rewrites with '/' because
		// zip entry names always use forward slashes.
		if(!schemaLocation.startsWith("PLUGIN-INF")){
			schemaLocation="PLUGIN-INF"+File.separator+schemaLocation;
		}
		String entryPath =schemaLocation.replace(File.separatorChar, '/');
		ZipFile zFile = new ZipFile(jarFile);
		try {
			ZipEntry ze =zFile.getEntry(entryPath );
			if (ze==null)
				return null;
			SchemaParser sParser = new SchemaParser();
			InputStream ins =null;
			try {
				ins = zFile.getInputStream(ze);
				sParser.read(ins);
			}finally{
				ins.close();
			}
			return sParser;
		}finally{
			zFile.close();
		}
	}
	public static Image getPluginTagImage(String jarFile,String imagePath){
		Image image = null;
		// Entry names inside a zip use '/', so platform separators in the icon path are converted
		// first.
		String entryPath =imagePath.replace(File.separatorChar, '/');
		try{
			ZipFile zFile = new ZipFile(jarFile);
			try{
				ZipEntry ze =zFile.getEntry(entryPath );
				if (ze!=null){
					InputStream in = null;
					try{
						in = zFile.getInputStream(ze);
						// The image holds a native resource owned by the caller, who must dispose
						// it; both descriptor methods below do so.
						image = new Image(ObnonorImages._device, in);
					}finally{
						in.close();
					}
				}
			}finally{
				zFile.close();
			}
		}catch (IOException e) {
			// A missing entry or an IO failure leaves image null, and the callers fall back to the
			// default tag icon.
			e.printStackTrace();
		}
		return image;
	}
	public static ImageDescriptor  getPluginTagImageDescriptor(String jarFile,String imagePath){
		Image image =getPluginTagImage(jarFile, imagePath);
		if(image!=null) {
			// The pixel data is copied into the descriptor before the image is disposed, so the
			// descriptor stays usable after the native image is freed.
			ImageDescriptor descriptor = ImageDescriptor.createFromImageData(image.getImageData());
			image.dispose();
			return descriptor;
		}
		else
		return ImageDescriptor.createFromImageData(CommonPluginImages.get("com.obnonor.common.ui.plugin_tag.gif").getImageData());
	}
	public static ImageDescriptor getImageDescriptorForPluginTag(String jarFile, String pluginTagName) {
		Image image = null;
		try {
			// The first mapping whose name equals pluginTagName decides the result, using the
			// studio icon path declared in that mapping.
			Vector<Element> tagMappings = PluginInfo.getPluginMappings(jarFile);
			for (int i = 0; i < tagMappings.size(); ++i) {
				Element tag = tagMappings.elementAt(i);
				if (pluginTagName.equals(PluginManifestParser.getTagMappingName(tag))) {
					image = PluginInfo.getPluginTagImage(jarFile, PluginManifestParser.getTagMappingStudioIcon(tag));
					if(image!=null) {
						ImageDescriptor descriptor = ImageDescriptor.createFromImageData(image.getImageData());
						image.dispose();
						return descriptor;
					}
					else
					return ImageDescriptor.createFromImageData(CommonPluginImages.get("com.obnonor.common.ui.plugin_tag.gif").getImageData());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when no mapping matches or the jar cannot be read; the default plugin tag icon
		// is used.
		return ImageDescriptor.createFromImageData(CommonPluginImages.get("com.obnonor.common.ui.plugin_tag.gif").getImageData());
	}
	public static void createAllPluginLibraries(IProject project,
			IFolder pluginFolder, boolean removeExisting,	IProgressMonitor monitor) {
		// With removeExisting set, the library folder is emptied, or created if it is absent,
		// before any plugin is unpacked.
		if(removeExisting)
			removeAllPluginLibraries(project,pluginFolder,monitor);
		IResource[] jarPlugins = getPluginJarResources(pluginFolder);
		// Every jar or zip directly in the plugin folder is unpacked in member order.
		for (int i = 0; i < jarPlugins.length; i++) 
			createPluginLibraries(project,(IFile) jarPlugins[i],monitor);
	}
	
	public static void removeAllPluginLibraries(IProject project,
			IFolder pluginFolder,IProgressMonitor monitor){
		// The library folder comes from a project-relative preference and does not depend on the
		// pluginFolder argument.
		IFolder pluginLibFolder =
			project.getFolder(PluginPreferenceStore.getPluginLibLocation());
		try {
			// On success the folder exists and is empty afterwards; each member, whether file or
			// folder, is deleted with force set so that out-of-sync resources do not block it.
			if(pluginLibFolder.exists())	{
				IResource[] allfolders = pluginLibFolder.members();
				for (int i = 0; i < allfolders.length; i++) {
					allfolders[i].delete(true,monitor);
				}
			}else
				pluginLibFolder.create(true,true,monitor);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	public static void createPluginLibraries(IProject project,
			IFile plugin,IProgressMonitor monitor) {
		IFolder pluginLibFolder =
			project.getFolder(PluginPreferenceStore.getPluginLibLocation());
		try {
			// The archive's file-system path and its display name, the file name without
			// extension, are handed to ZipHelper; IO and workspace failures are only printed.
			ZipHelper.unzipPluginLibraries(pluginLibFolder,
					plugin.getRawLocation().toOSString(),PluginInfo.getPluginDisplayName(plugin),monitor);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	public static Vector<IResource> getPluginLibraries(IProject project) {
		IFolder pluginLibraryFolder =project.getFolder(PluginPreferenceStore.getPluginLibLocation());
		Vector<IResource> libResults =  new Vector<IResource>() ;
		// An inaccessible library folder gives an empty vector.
		if(pluginLibraryFolder.isAccessible()){
			getPluginLibraries(pluginLibraryFolder,libResults);
		}
		return libResults;
	}
	
	/**
	 * Walks the tree depth first and appends each file with the lowercase jar extension to the
	 * caller's vector. A listing failure only cuts short the subtree where it happens, because
	 * each recursive call catches its own exception.
	 */
	public static void getPluginLibraries(IContainer rootResource,Vector<IResource> libResults) {
		IResource[] resources;
		try {
			resources = rootResource.members();
			for (int i =0;i<resources.length;i++){
				if(resources[i] instanceof IFile){
					String ext = resources[i].getFileExtension();
					if(ext !=null && ext.equals("jar")){
						libResults.add(resources[i]);
					}
				}
				if(resources[i] instanceof IContainer){
					getPluginLibraries((IContainer) resources[i], libResults);
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
}
