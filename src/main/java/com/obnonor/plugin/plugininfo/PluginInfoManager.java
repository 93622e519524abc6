/*
 * Keeps two in-memory lists of workspace projects: application projects (Java or Ajax platform or
 * toolkit) and plugin projects. A workspace scan on the first getInstance call fills them, and
 * projectAdded and projectRemoved keep them current. List changes, manifest mapping diffs,
 * publishing and jar additions or removals are reported to registered listeners as
 * PluginInfoChangeEvents. Manifest accessors read and write fields of a plugin project's manifest
 * Document through PluginManifestParser. Static helpers find, copy and delete a plugin's
 * distributable in an application's normal or preloaded plugin folder.
 */
package com.obnonor.plugin.plugininfo;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.natures.PluginProject;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.pluginprojectinfo.PluginInfo;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.PluginManifestParser;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Manages the list of available Obnonor application projects and plugin projects.
 * This is a singleton class.
 */
public class PluginInfoManager 
{
  /**
   * Created lazily by getInstance and never reset, so the lists live for the rest of the session.
   */
  private static PluginInfoManager _singleton = null;
  
  /**
   * Both lists keep insertion order, which the array getters return. A project enters at most one
   * list because projectAdded tests the application kinds first.
   */
  private List<IProject> _pluginProjects;
  private List<IProject> _obnonorApplications;
  /**
   * A plain list, so a listener added twice is called twice per event, and removeListener drops
   * only one occurrence.
   */
  private List<IPluginInfoListener> _changeListeners;
  
  private boolean _bInitialize = false;
  
  public static synchronized PluginInfoManager getInstance()
  {
    if (_singleton == null)
    {
      _singleton = new PluginInfoManager();

      // The instance was just created, so the flag is false here and loadInfo runs exactly once.
      // No listener can be registered yet, so the initial scan's events reach nobody.
      if (!_singleton._bInitialize)
      {
        _singleton.loadInfo();
        _singleton._bInitialize = true;
      }
    }
    
    return _singleton;
  }
  
  private PluginInfoManager()
  {
    _pluginProjects = new LinkedList<IProject>();
    _obnonorApplications = new LinkedList<IProject>();
    _changeListeners = new LinkedList<IPluginInfoListener>();
  }
  
  /**
   * Rebuilds both lists from the workspace. Closed projects fail isAccessible and stay out until
   * projectAdded is called for them.
   */
  private void loadInfo()
  {
    _obnonorApplications.clear();
    _pluginProjects.clear();

    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    
    for(int i=0; i<projects.length; i++)
    {
      if(projects[i].isAccessible())
        projectAdded(projects[i]);
    }    
  }
  
  /**
   * Diffs the old and new mapping elements: elements present in both are dropped, old-only ones
   * become REMOVED entries and new-only ones become ADDED. For example, old [A, B] and new [B, C]
   * give remove [A] and add [C]. Matching uses Vector.contains and remove, so equality is
   * Element.equals and each match consumes one old occurrence. The CHANGED event is sent even when
   * the diff is empty.
   */
  public void manifestChanged(IProject project, Document oldDocument, Document newDocument)
  {
    Element[] oldElements = getPluginTags(oldDocument);
    Element[] newElements = getPluginTags(newDocument);

    Vector<Element> remove = new Vector<Element>();
    Vector<Element> add = new Vector<Element>();
    
    for(int i=0; i<oldElements.length; i++)
      remove.add(oldElements[i]);
    
    for(int j=0; j<newElements.length; j++)
    {
      if(remove.contains(newElements[j]))
      {
        remove.remove(newElements[j]);
      }
      else
        add.add(newElements[j]);
    }
    
    PluginInfoChangeEvent event = new PluginInfoChangeEvent(project, PluginInfoChangeEventType.CHANGED);
    
    for(int k=0; k<remove.size(); k++)
      event.addChange(remove.elementAt(k), PluginInfoChangeEventType.REMOVED);
    
    for(int l=0; l<add.size(); l++)
      event.addChange(add.elementAt(l), PluginInfoChangeEventType.ADDED);
    
    informListeners(event);
  }
  
  /**
   * Adds a project to the matching list and informs the listeners.
   * 
   * @param project
   */
  public void projectAdded(IProject project)
  {
    PluginInfoChangeEvent event;
    
    // Application kinds are checked first, so a project that also passes isPluginProject is
    // tracked only as an application. A project of neither kind is ignored without an event.
    if(ObnonorProject.isJavaPlatformProject(project) || 
        ObnonorProject.isJavaToolkitProject(project) ||
        ObnonorArexProject.isAjaxPlatformProject(project) ||  
        ObnonorArexProject.isAjaxToolkitProject(project) )
    {
      // The contains check makes a repeated add silent, so listeners see ADDED once per project.
      if (!_obnonorApplications.contains(project))
      {
        _obnonorApplications.add(project);
       
        event = new PluginInfoChangeEvent(project, PluginInfoChangeEventType.ADDED);
        informListeners(event);
      }
    }
    else if(PluginProject.isPluginProject(project))
    {
      if(!_pluginProjects.contains(project))
      {
        _pluginProjects.add(project);
       
        // Plugin events carry the project itself as a change key, while application ADDED events
        // have an empty change table.
        event = new PluginInfoChangeEvent(project, PluginInfoChangeEventType.PROJECT_ADDED);
        event.addChange(project, PluginInfoChangeEventType.PROJECT_ADDED);
        informListeners(event);
      }
    }
  }
  
  public void projectRemoved(IProject project)
  {
    PluginInfoChangeEvent event;
    
    // The list is chosen by membership alone, without re-reading the project's nature. A project
    // in neither list is ignored.
    if(_obnonorApplications.contains(project))
    {
      _obnonorApplications.remove(project);
      
      event = new PluginInfoChangeEvent(project, PluginInfoChangeEventType.REMOVED);
      informListeners(event);      
    }
    else if(_pluginProjects.contains(project))
    {
      _pluginProjects.remove(project);
      
      event = new PluginInfoChangeEvent(project, PluginInfoChangeEventType.PROJECT_REMOVED);
      event.addChange(project, PluginInfoChangeEventType.PROJECT_REMOVED);
      informListeners(event);      
    }
  }
  
  public IProject[] getObnonorApplications()
  {
    // Copies into a fresh array, so callers get a snapshot in insertion order that later adds or
    // removals do not change. An empty list gives a zero-length array.
    IProject[] nexawebapplications = new IProject[_obnonorApplications.size()];
    
    Iterator<IProject> it = _obnonorApplications.iterator();
    int i = 0;
    while(it.hasNext())
    {
      nexawebapplications[i] = it.next();
      i++;
    }
    
    return nexawebapplications;
  }

  public IProject[] getPlugins()
  {
    // Same snapshot copy as getObnonorApplications, over the plugin list.
    IProject[] plugins = new IProject[_pluginProjects.size()];
    
    Iterator<IProject> it = _pluginProjects.iterator();
    int i = 0;
    while(it.hasNext())
    {
      plugins[i] = it.next();
      i++;
    }
    
    return plugins;
  }
  
  public IResource[] getReferencedPlugins(IProject project)
  {
    return PluginInfo.getInstance(project).getPluginJarResources();
  }
  
  /**
   * Returns the plugin jar names referenced by the given project.
   * @see PluginInfo#getPluginJarNames()
   */
  public String[] getReferencedPluginJarNames(IProject project)
  {
    return PluginInfo.getInstance(project).getPluginJarNames();
  }
  
  public IResource[] getReferencedPlugins(IProject project, boolean preloaded)
  {
    IFolder folder;
    
    // Unlike the one-argument overload, this lists the jars of exactly one folder: the preloaded
    // folder when preloaded is true, otherwise the normal plugin folder.
    PluginInfo pinfo = PluginInfo.getInstance(project);
    
    if(preloaded)
      folder = pinfo.getPreloadedPluginFolder();
    else
      folder = pinfo.getPluginFolder();
    
    return PluginInfo.getPluginJarResources(folder);   
  }
  
  public Element[] getPluginTags(IProject project)
  {
    // Returns the mapping elements of the project's manifest as an array in the parser's order.
    // The overload below does the same for a Document the caller passes in.
    Document manifest = PluginProject.getInstance(project).getPluginXmlDocument();
    
    Vector<Element> mappings = PluginManifestParser.getMappings(manifest);

    Element[] elements = new Element[mappings.size()];
    
    for(int j=0; j<mappings.size(); j++)
      elements[j] = mappings.elementAt(j);

    return elements;
  }

  public Element[] getPluginTags(Document manifest)
  {
    Vector<Element> mappings = PluginManifestParser.getMappings(manifest);

    Element[] elements = new Element[mappings.size()]; 
    
    for(int j=0; j<mappings.size(); j++)
      elements[j] = mappings.elementAt(j);

    return elements;    
  }
  
  /**
   * Sets the attribute on the given element, then saves this project's manifest. The element must
   * belong to that manifest Document or the change is not written, and with no manifest the
   * element is left untouched.
   */
  public void setPluginTag(IProject project, Element tag, String name, String value)
  {
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
    {
      tag.setAttribute(name, value);
      PluginManifestParser.saveManifestDocument(manifest, PluginProjectSettings.getPluginXmlFile(project));
    }
  }
  
  /**
   * Calls each listener synchronously, in registration order, on the caller's thread. A listener
   * that throws stops delivery to the rest, and the exception reaches the caller. Adding or
   * removing listeners inside a callback makes the LinkedList iterator throw
   * ConcurrentModificationException.
   */
  private void informListeners(PluginInfoChangeEvent event)
  {
    Iterator<IPluginInfoListener> it = _changeListeners.iterator();
    IPluginInfoListener target;
    
    while(it.hasNext())
    {
      target = it.next();
      target.pluginInfoChanged(event);
    }
  }
  
  public void addListener(IPluginInfoListener listener)
  {
    _changeListeners.add(listener);
  }
  
  public void removeListener(IPluginInfoListener listener)
  {
    _changeListeners.remove(listener);
  }
  
  public void publishPluginChanges(final IProject project)
  {
    IProject target;
    
    // Only applications that already hold this plugin's distributable are refreshed, and each copy
    // goes back to the folder where the old copy was found.
    for(int i=0; i<_obnonorApplications.size(); i++)
    {
      target = _obnonorApplications.get(i);
      
      if(isPluginInProject(project, target))
      {
        copyPlugin(project, target, isPluginPreloaded(project, target));   
      }
    }
    
    // RELOAD is sent once, after the loop, whether or not any application held the plugin or any
    // copy succeeded, because copyPlugin's result is not checked.
    PluginInfoChangeEvent event = new PluginInfoChangeEvent(project, PluginInfoChangeEventType.RELOAD);
    informListeners(event);
  }
  
  /**
   * Looks up the plugin's distributable name in the normal plugin folder first, then in the
   * preloaded folder, and returns the first match. findMember gives null when nothing of that name
   * exists.
   */
  public static IFile getPluginInObnonorProject( final IProject plugin, final IProject nexprj )
  {
    final String pfolder = ObnonorProjectSettings.getInstance(nexprj).getPluginFolderName();
    final IFolder wpfolder = nexprj.getFolder(pfolder);
    final PluginProjectSettings pplugin = PluginProjectSettings.getInstance(plugin);
    
    /* look in the normal plugin placement directory */
    IFile pdfile = (IFile)wpfolder.findMember(pplugin.getPluginDistributableName());

    if( pdfile != null )
      return pdfile;
    
    /* look in the pre-loaded plugin placement directory */
    final IFolder ppfolder = ObnonorProjectSettings.getInstance(nexprj).getPreloadedPluginFolder();
    
    pdfile = (IFile)ppfolder.findMember(pplugin.getPluginDistributableName());
    
    if( pdfile != null )
      return pdfile;
    
    return null;
  }
  
  public static boolean isPluginInProject(final IProject plugin, final IProject nexprj)
  {
    /* if the plugin can be found within the obnonor project */
    if( getPluginInObnonorProject( plugin, nexprj) != null )
      return true;
    
    return false;
  }
  
  /**
   * Tells which folder getPluginInObnonorProject found the copy in. The copy counts as preloaded
   * when every segment of the preloaded folder's full path leads the copy's own path.
   */
  public static boolean isPluginPreloaded(final IProject plugin, final IProject nexprj )
  {
    final IFile pluginfile = getPluginInObnonorProject( plugin, nexprj );
    final IFolder ppfolder = ObnonorProjectSettings.getInstance(nexprj).getPreloadedPluginFolder();
    
    if( pluginfile == null )
      return false;
    
    // For example, the folder /app/pre has 2 segments: /app/pre/p.jar matches 2 and gives true,
    // while /app/lib/p.jar matches 1 and gives false.
    if( pluginfile.getFullPath().matchingFirstSegments(ppfolder.getFullPath())==ppfolder.getFullPath().segmentCount() )
      return true;
    else
      return false;
  }

  /**
   * Returns the source file, or null when the copy failed.
   */
  public static IFile copyPlugin( final IProject inputProject, final IProject target, final boolean preload )
  {
    // The source is the output location from the plugin project's settings, taken relative to that
    // project. getFile does not check that the file exists, so a missing build only shows up in
    // loadPlugin.
    final IFile rfile = inputProject.getFile(PluginProjectSettings.getInstance(inputProject).getOutputLocation());
    
    if( !loadPlugin( rfile, target, preload ) )
      return null;
    
    return rfile;
  }
  
  /**
   * Copies the file into the application's plugin or preloaded folder under the same file name,
   * replacing any existing copy. Returns false when the file is missing or the copy fails.
   */
  public static boolean loadPlugin( final IFile plugin, final IProject nexprj, final boolean preload )
  {
    final String pfolder;

    // The preload flag picks the destination, the preloaded folder name or the normal plugin
    // folder name, both taken from the application's settings.
    if (!preload)
    {
      pfolder = ObnonorProjectSettings.getInstance(nexprj).getPluginFolderName();
    }
    else
    {
      pfolder = ObnonorProjectSettings.getInstance(nexprj).getPreloadedPluginFolderName();
    }
    
    final IFolder wpfolder = nexprj.getFolder( pfolder );
   
    // Creates a missing destination folder. If that fails the trace is printed, the file write
    // below then fails, and the method returns false.
    if (!wpfolder.exists())
    {
      try
      {
        FileUtil.createFolder(nexprj, pfolder);
      }
      catch (CoreException e1)
      {
        e1.printStackTrace();
      }
    }
    
    // The copy keeps the source's file name, so a source at bin/p.jar lands as p.jar in the chosen
    // folder.
    final IFile pdfile = wpfolder.getFile(plugin.getProjectRelativePath().lastSegment());
    
    // Only warns and does not return; getContents below then fails, which returns false.
    if( !plugin.isAccessible() )
    {
      SafeMessageDialog.errorMessage("Obnonor Studio - Publish Plugin Failed", "The plugin's redistributable file is missing.  Make the plugin project build is up to date.");
    }

    // An existing copy is overwritten with force and local history kept, otherwise a new file is
    // created. Either failure prints the trace and returns false.
    if( pdfile.exists() )
    {
      try
      {
        pdfile.setContents( plugin.getContents(), true, true, new NullProgressMonitor() );
      }
      catch (CoreException e)
      {
        e.printStackTrace();
        return false;
      }
    }
    else
    {
      try
      {
        pdfile.create( plugin.getContents(), true, new NullProgressMonitor() );
      }
      catch (CoreException e)
      {
        e.printStackTrace();
        return false;
      }
    }    
    return true;
  }
  
  /**
   * Each getter below follows this pattern: null when the project has no manifest Document,
   * otherwise the parser's value.
   */
  public String getPluginAuthor(IProject project)
  {
    String author = null;
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
      author = PluginManifestParser.getAuthor(manifest);
    
    return author;
  }
  
  /**
   * Each setter below edits the manifest Document and saves the whole file at once, so setting
   * several fields writes the file once per call. With no manifest nothing happens, and no
   * listener event is sent.
   */
  public void setPluginAuthor(IProject project, String author)
  {
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
    {
      PluginManifestParser.setAuthor(manifest, author);
      PluginManifestParser.saveManifestDocument(manifest, PluginProjectSettings.getPluginXmlFile(project));
    }
  }
  
  public String getProviderName(IProject project)
  {
    String providerName = null;
    PluginProject plp = PluginProject.getInstance(project); 
    
    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
      providerName = PluginManifestParser.getProviderName(manifest);
    
    return providerName;
  }
  
  public void setProviderName(IProject project, String providerName)
  {
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
    {
      PluginManifestParser.setProviderName(manifest, providerName);
      PluginManifestParser.saveManifestDocument(manifest, PluginProjectSettings.getPluginXmlFile(project));
    }
  }
  
  public String getDescription(IProject project)
  {
    String description = null;
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
      description = PluginManifestParser.getDescription(manifest);
    
    return description;
  }
  
  public void setDescription(IProject project, String description)
  {
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
    {
      PluginManifestParser.setDescription(manifest, description);
      PluginManifestParser.saveManifestDocument(manifest, PluginProjectSettings.getPluginXmlFile(project));
    }
  }
  
  public String getVersion(IProject project)
  {
    String version = null;
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
      version = PluginManifestParser.getVersion(manifest);
    
    return version;
  }
  
  public void setVersion(IProject project, String version)
  {
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
    {
      PluginManifestParser.setVersion(manifest, version);
      PluginManifestParser.saveManifestDocument(manifest, PluginProjectSettings.getPluginXmlFile(project));
    }
  }
  
  public String getSchemaLocation(IProject project)
  {
    String schema = null;
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
      schema = PluginManifestParser.getSchemaLocation(manifest);
    
    return schema;
  }
  
  public void setSchemaLocation(IProject project, String schema)
  {
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
    {
      PluginManifestParser.setSchemaLocation(manifest, schema);
      PluginManifestParser.saveManifestDocument(manifest, PluginProjectSettings.getPluginXmlFile(project));
    }
  }
  
  public String getStylesheetLocation(IProject project)
  {
    String stylesheet = null;
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
      stylesheet = PluginManifestParser.getStylesheetLocation(manifest);
    
    return stylesheet;
  }
  
  public void setStylesheetLocation(IProject project, String stylesheet)
  {
    PluginProject plp = PluginProject.getInstance(project); 

    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
    {
      PluginManifestParser.setStylesheetLocation(manifest, stylesheet);
      PluginManifestParser.saveManifestDocument(manifest, PluginProjectSettings.getPluginXmlFile(project));
    }
  }
    
  /**
   * A new mapping element is created in the manifest, named and saved. No listener event is sent
   * here.
   */
  public void addPluginTag(IProject project, String tag)
  {
    PluginProject plp = PluginProject.getInstance(project); 
    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
    {
      Element tagElement = PluginManifestParser.createTagMapping(manifest);
      PluginManifestParser.setTagMappingName(tagElement, tag);
      PluginManifestParser.saveManifestDocument(manifest, PluginProjectSettings.getPluginXmlFile(project));
    }
  }
  
  /**
   * Detaches the element from its parent, so it must be attached (a null parent throws
   * NullPointerException). It must also belong to this project's manifest for the save to drop it.
   */
  public void removePluginTag(IProject project, Element tag)
  {
    PluginProject plp = PluginProject.getInstance(project); 
    Document manifest = plp.getPluginXmlDocument();
    
    if(manifest != null)
    {
      Node parent = tag.getParentNode();

      parent.removeChild(tag);
      PluginManifestParser.saveManifestDocument(manifest, PluginProjectSettings.getPluginXmlFile(project));
    }
  }
  
  /**
   * Finds the plugin project with the given name
   * 
   * @param tag
   * @return the plugin project, or null if none matches
   */
  public IProject findPlugin(String tag)
  {
    IProject plugin = null;
    IProject[] plugins = getPlugins();
    
    for(int i=0; i<plugins.length; i++)
    {
      if(plugins[i].getName().equals(tag))
      {
        plugin = plugins[i];
        break;
      }
    }

    return plugin;
  }
  
  
  /**
   * Deletes the jar behind a progress dialog, then sends a CHANGED event to the file's own
   * project. The event is sent whether or not the delete succeeded.
   */
  public static void removePluginJarFile(final IFile pluginJarFile)
  {
    final IProject wproject = pluginJarFile.getProject();
    
    try
    {
      Shell shell = Display.getDefault().getActiveShell();
      // With fork true the delete runs on a separate thread, and with cancelable false the user
      // cannot stop it. run returns once the runnable finishes.
      new ProgressMonitorDialog(shell).run(true, false, new IRunnableWithProgress(){
        public void run(IProgressMonitor monitor) throws InvocationTargetException
        {
          try
          {
            // With force true the file is deleted even when it is out of sync with the local file
            // system.
            pluginJarFile.delete( true, monitor );
          }
          catch (CoreException e)
          {
            e.printStackTrace();
            SafeMessageDialog.errorMessage("Failed to remove the Plugin distribution file.", e.getMessage());
          }
        }
      });
    }
    catch (InterruptedException e)
    {
    }
    catch (InvocationTargetException e)
    {
      SafeMessageDialog.errorMessage("Failed to remove the Plugin distribution file.", e.getMessage());
    }
    
    // This method is static, so the event goes out through getInstance, and the REMOVED entry's
    // key is the IFile itself.
    PluginInfoChangeEvent pie = new PluginInfoChangeEvent(wproject, PluginInfoChangeEventType.CHANGED);
    pie.addChange(pluginJarFile, PluginInfoChangeEventType.REMOVED);
    getInstance().informListeners(pie);
  }
  
  /**
   * Adds a plugin redistributable (jar) files given a plugin project and a obnonor application project
   * @param plugin The plugin project that contains the redistributable
   * @param obnonorApp
   * @return True on success, False on failure
   */
  public boolean addPluginJarFile( IProject plugin, IProject obnonorApp, boolean preload )
  {
    /* put the plugin into the appropriate plugin folder */
    IFile pfile = copyPlugin( plugin, obnonorApp, preload );

    /* notify listeners that this plugin is added */
    if( pfile != null )
    {
      // The change key is the plugin project's output file, not the copy placed in the
      // application, while the event's project is the application.
      PluginInfoChangeEvent pie = new PluginInfoChangeEvent(obnonorApp, PluginInfoChangeEventType.CHANGED);
      pie.addChange(pfile, PluginInfoChangeEventType.ADDED);
      informListeners(pie);
    }
    else
    {
      SafeMessageDialog.errorMessage("Error", "Failed to add the Plugin distribution file.");
      return false;
    }
    
    return true;
  }

  /**
   * Adds a plugin redistributable (jar) files given a file and a obnonor application project
   * @param pfile The file containing the redistributable plugin
   * @param obnonorApp 
   * @return True on success, False on failure
   */
  public boolean addPluginJarFile( IFile pfile, IProject obnonorApp, boolean preload )
  {
    /* put the plugin into the appropriate plugin folder */
    final boolean loaded = loadPlugin( pfile, obnonorApp, preload );

    /* notify listeners that this plugin is added */
    if( loaded )
    {
      // Here the change key is the given file itself, addressed to the application project.
      PluginInfoChangeEvent pie = new PluginInfoChangeEvent(obnonorApp, PluginInfoChangeEventType.CHANGED);
      pie.addChange(pfile, PluginInfoChangeEventType.ADDED);
      informListeners(pie);
    }
    else
    {
      SafeMessageDialog.errorMessage("Error", "Failed to add the Plugin file.");
      return false;
    }
    
    return true;
  }

  /**
   * Adds a plugin redistributable (jar) files given a plugin project and a obnonor application project
   * @param plugin The plugin project that contains the redistributable
   * @param obnonorApp
   * @return True on success, False on failure
   */
  public boolean addPluginJarFile( IProject plugin, IProject obnonorApp )
  {
    // The preload flag follows where an existing copy sits. When the application holds no copy
    // yet, isPluginPreloaded gives false and the plugin goes to the normal folder.
    return addPluginJarFile( plugin, obnonorApp, isPluginPreloaded( plugin, obnonorApp ) );
  }
}
