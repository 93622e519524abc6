/*
 * Runs a three-page Eclipse new-project wizard that collects a project name and location, a
 * platform directory and UI syntax, and plugin metadata, then builds the project when Finish is
 * pressed. performFinish reads every page value on the UI thread and hands them to doFinish, which
 * runs in a forked operation. doFinish creates and opens the project with Java and plugin natures,
 * fills its settings, folders, raw classpath and build spec, then calls AddPluginFiles and, if
 * chosen, generateLifeCycleClass. doFinish leaves the new project and manifest file in fields that
 * a later UI-thread runnable uses to refresh the project and open the manifest editor.
 */
package com.obnonor.plugin.wizards.project;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.ProductUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.plugin.PluginPlugin;
import com.obnonor.plugin.utils.PluginDefaults;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Vector;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class NewPluginProjectWizard extends Wizard implements INewWizard
{
   /**
    * Plugin-relative icon path, resolved by PluginPlugin.getImageDescriptor as the default image
    * for every page.
    */
   private static final String defaultIcon = "icons/obnonorApplication_64.png";

   private static final String TITLE = "Obnonor Java Plug-in Project - Obnonor Studio";

   /**
    * Folders created under the project root after bin and source; the schema and stylesheets
    * entries are where AddPluginFiles writes plugin.xsd and stylesheet.xss.
    */
   private static final String[] SUPPORTING_DIRECTORY = { "dist", "PluginContent/lib", "PluginContent/PLUGIN-INF/schema", "PluginContent/stylesheets", "PluginContent/images",
                                                       "PluginContent/PLUGIN-INF/docs" };

   private PluginPlatformSelectionPage _platformSelectionPage = null;

   private WizardNewProjectCreationPage _page = null;

   private PluginInformationPage _pluginInformationPage = null;

   /**
    * Set only as the last step of doFinish, so it keeps its previous value when doFinish returns
    * early or throws; the async runnable in performFinish refreshes it.
    */
   private IProject _newProject = null;

   /**
    * Public static flag that is true from the start of performFinish until its finally block, on
    * every exit path.
    */
   public static boolean _bCreatingProject = false;

   /**
    * Assigned by AddPluginFiles and read later by the UI-thread runnable in performFinish, which
    * opens it in the plugin XML editor.
    */
   private IFile _pluginManifestFile = null;

   /**
    * Constructor for NewPluginProjectWizard.
    */

   public NewPluginProjectWizard()
   {
      super();
      // A progress monitor is needed because performFinish runs its work through
      // getContainer().run.
      setNeedsProgressMonitor(true);
      setWindowTitle(TITLE);
      setDefaultPageImageDescriptor(PluginPlugin.getImageDescriptor(defaultIcon));
   }

   /**
    * Adding the page to the wizard.
    */

   public void addPages()
   {
      // Pages are shown in the order added: name and location, then platform selection, then
      // plugin information; performFinish reads from all three.
      _page = new WizardNewProjectCreationPage(TITLE);
      _page.setTitle("Project Settings");
      _page.setDescription("Provide a Name and Location for the project."
            + System.getProperty("line.separator") + "*Note: Use the wizard defaults to create a basic Obnonor Java Plugin.");
      _page.setInitialProjectName(getDefaultProjectName());

      addPage(_page);

      _platformSelectionPage = new PluginPlatformSelectionPage();
      addPage(_platformSelectionPage);

      _pluginInformationPage = new PluginInformationPage(TITLE);
      addPage(_pluginInformationPage);
   }

   /**
    * Probes workspace names in sequence: "javaPluginProject", then "javaPluginProject1",
    * "javaPluginProject2" and so on; if the first two exist it returns "javaPluginProject2". The
    * loop ends only when a free name is found.
    */
   public String getDefaultProjectName()
   {
      IProject project;

      String defaultName = ("javaPluginProject");

      String projectName = defaultName;

      int i = 0;
      do
      {
         IWorkspace ws = ResourcesPlugin.getWorkspace();
         IWorkspaceRoot wr = ws.getRoot();
         project = wr.getProject(projectName);
         if (project == null || !project.exists())
         {
            return projectName;
         }

         i++;
         projectName = defaultName + i;
      } while (true);
   }

   public boolean performFinish()
   {
      _bCreatingProject = true;

      // Every page value is read here on the UI thread, because the operation below runs in a
      // forked thread where SWT widgets may not be touched.
      final String applicationName = _page.getProjectName();

      // null stands for the default workspace location; doFinish sets a location on the
      // description only when this is non-null.
      final IPath applicationPath = _page.useDefaults() ? null : _page.getLocationPath();

      final String platformDirectoryName = _platformSelectionPage.getPlatformDirectory();

      final String namespace = _pluginInformationPage.getNamespace();
      final String namespacePrefix = _pluginInformationPage.getNamespacePrefix();
      final String provider = _pluginInformationPage.getProvider();
      final String author = _pluginInformationPage.getAuthor();
      final String description = _pluginInformationPage.getDescription();
      final String version = _pluginInformationPage.getVersion();
      final boolean bGenerateLifeCycle = _pluginInformationPage.generateLifecycle();
      final String lifeCycleClassName = _pluginInformationPage.getClassName();

      IRunnableWithProgress operation = new IRunnableWithProgress()
      {
         public void run(IProgressMonitor monitor) throws InvocationTargetException
         {
            try
            {
               doFinish(applicationPath, applicationName, platformDirectoryName, namespace, namespacePrefix ,provider, author, description, version,bGenerateLifeCycle,lifeCycleClassName, monitor);
            } catch (CoreException e)
            {
               e.printStackTrace();
               // Wrapping the CoreException lets getContainer().run rethrow it, so the catch below
               // can show its message.
               throw new InvocationTargetException(e);
            } finally
            {
               monitor.done();
            }
         }
      };
      try
      {
         // fork is true and cancelable is false, so the work runs off the UI thread and the user
         // cannot cancel it.
         getContainer().run(true, false, operation);

         // Queued to run later on the UI thread: the refresh makes the newly written files
         // visible, then the manifest opens in the plugin XML editor.
         Display.getDefault().asyncExec(new Runnable()
         {

            public void run()
            {
               try
               {
                  _newProject.refreshLocal(IResource.DEPTH_INFINITE, null);

                  IDEHelper.getActivePage().openEditor(new FileEditorInput(_pluginManifestFile), "com.obnonor.plugin.editors.PluginXmlEditor");
               } catch (CoreException e)
               {
                  e.printStackTrace();
               }
            }
         });

         return true;
      } catch (InterruptedException e)
      {
         return false;
      } catch (InvocationTargetException e)
      {
         // The shown text is the message of the wrapped CoreException thrown from doFinish.
         SafeMessageDialog.errorMessage("Error", e.getTargetException().getMessage());
         return false;
      } finally
      {
         _bCreatingProject = false;
      }
   }

   /**
    * The worker method. It creates the project, configures its natures, settings, folders, classpath and builders, and adds the plugin
    * specific files.
    * 
    */

   private void doFinish(IPath applicationPath, final String applicationName, final String platformDirectoryName, final String namespace, final String namespacePrefix,
                         final String provider, final String author, final String description, final String version,final boolean bGenerateLifeCycle, final String lifeCycleClassName, IProgressMonitor monitor) throws CoreException
   {
      // Stores the chosen platform directory as a global preference before any project resource is
      // created.
      ObnonorPreferences.setPlatformDirectory(platformDirectoryName);

      monitor.beginTask("Creating Project " + applicationName, 2);

      IWorkspace workspace = ResourcesPlugin.getWorkspace();

      IWorkspaceRoot root = workspace.getRoot();

      IProject project = root.getProject(applicationName);

      Vector entryList = new Vector();

      // An existing project is left untouched and no error is raised, so the wizard still reports
      // success.
      if (project.exists())
      {
         monitor.worked(0);
         return;
      }

      IProjectDescription projectDescription = workspace.newProjectDescription(applicationName);

      projectDescription.setName(applicationName);

      if (applicationPath != null)
      {
         projectDescription.setLocation(applicationPath);
      }

      String[] natures = null;
      // The NXML UI syntax adds a third nature on top of the Java and plugin natures.
      if (_platformSelectionPage.getUiSyntax() == UISyntaxType.NXML)
      {
         natures = new String[] { JavaCore.NATURE_ID, "com.obnonor.plugin.obnonorPluginProject", "com.obnonor.common.NxmlNature" };
      } else
      {
         natures = new String[] { JavaCore.NATURE_ID, "com.obnonor.plugin.obnonorPluginProject" };
      }
      projectDescription.setNatureIds(natures);

      project.create(projectDescription, monitor);

      // The project must be open before its session property, settings, folders and classpath can
      // be set.
      project.open(monitor);

      try
      {
         // A session property is kept in memory only; if setting it fails, the stack trace is
         // printed and creation continues.
         project.setSessionProperty(new QualifiedName("com.obnonor.common", "projectType"), "created");
      } catch (CoreException e)
      {
         e.printStackTrace();
      }

      PluginProjectSettings projectSettings = PluginProjectSettings.getInstance(project);

      projectSettings.setPlatformDirectory(platformDirectoryName);

      // The output location is the default distributable directory with the plugin distributable
      // name appended directly, with no separator added.
      projectSettings.setOutputLocation(projectSettings.getDefaultDistributableDirectory() + projectSettings.getPluginDistributableName());

      projectSettings.setBuildableFolderName("PluginContent/");

      projectSettings.setAutoDeploy(true);

      projectSettings.setProjectStudioVersion(ProductUtil.getStudioVersion());

      projectSettings.setProjectStudioBuild(ProductUtil.getStudioBuildNumber());

      String platformVersion = projectSettings.getPlatformVersion();

      // Splits the platform version at its last dot, so "5.2.1234" gives platform version "5.2"
      // and build "1234".
      String projectPlatformVersion = platformVersion.substring(0, platformVersion.lastIndexOf("."));

      String build = platformVersion.substring(platformVersion.lastIndexOf(".") + 1);

      projectSettings.setProjectPlatformVersion(projectPlatformVersion);

      projectSettings.setProjectPlatformBuild(build);

      IFolder binFolder = FileUtil.createFolder(project, "bin");

      IFolder srcFolder = FileUtil.createFolder(project, "source");

      IPath[] paths = new IPath[0];

      // The empty array means no exclusion patterns, and classes from source are compiled into
      // bin.
      entryList.add(JavaCore.newSourceEntry(srcFolder.getFullPath(), paths, binFolder.getFullPath()));

      for (int c = 0; c < SUPPORTING_DIRECTORY.length; c++)
      {
         FileUtil.createFolder(project, SUPPORTING_DIRECTORY[c]);
      }

      entryList.add(JavaCore.newContainerEntry(new Path("com.obnonor.plugin.classpath.ClasspathContainerEntry")));
      entryList.add(JavaCore.newContainerEntry(new Path("com.obnonor.plugin.classpath.PluginClasspathContainerEntry")));
      entryList.add(JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")));

      // add libs to project class path
      IClasspathEntry[] oEntry = null;

      // Copies the Vector into an array in insertion order: source entry, the two plugin
      // containers, then the JRE container.
      oEntry = new IClasspathEntry[entryList.size()];
      for (int i = 0; i < entryList.size(); i++)
      {
         oEntry[i] = (IClasspathEntry) entryList.elementAt(i);
      }
      IJavaProject javaProject = JavaCore.create(project);

      try
      {
         // A failure to set the classpath is only printed, and creation goes on to the builders.
         javaProject.setRawClasspath(oEntry, binFolder.getFullPath(), monitor);
      } catch (JavaModelException e)
      {
         e.printStackTrace();
      }

      ICommand command = projectDescription.newCommand();

      command.setBuilderName(JavaCore.BUILDER_ID);

      ICommand command2 = projectDescription.newCommand();
      command2.setBuilderName("com.obnonor.plugin.PluginPackageBuilder");

      ICommand[] builderList = new ICommand[2];

      builderList[0] = command;
      builderList[1] = command2;

      // Replaces the description's build spec with exactly these two builders, so the Java builder
      // runs before the plugin package builder.
      projectDescription.setBuildSpec(builderList);

      // FORCE applies the description even if the project's metadata is out of sync with the file
      // system.
      project.setDescription(projectDescription, IResource.FORCE, monitor);

      // Set the java compiler properties.
      ObnonorProject.changeCompilerSettings(javaProject);

      monitor.beginTask("Add in plugin specific files.", 2);

      // Plugin files are written before the lifecycle class, which is placed under the source
      // folder created above.
      AddPluginFiles(project, namespace, namespacePrefix, provider, author, description, version, lifeCycleClassName,bGenerateLifeCycle, monitor);
      if (bGenerateLifeCycle)
      {
         generateLifeCycleClass("source/" + lifeCycleClassName, project, monitor);
      }
      
      _newProject = project;
   }

   private void AddPluginFiles(IProject project, String namespace, String namespacePrefix, String provider, String author, String description, String version,
                               String lifeCycleClassName,boolean bGenerateLifeCycle, IProgressMonitor monitor) throws CoreException
   {
      IFile schemaFile = FileUtil.createFile(project, "PluginContent/PLUGIN-INF/schema/plugin.xsd");

      MessageFormat schemaContents = null;

      // A namespace that is null or blank selects the template without a namespace; the same
      // one-element argument array is used in both cases.
      if ((namespace != null) && (namespace.trim().length() != 0))
      {
         schemaContents = PluginDefaults.getDefaultSchemaWithNamespace();
      } else
      {
         schemaContents = PluginDefaults.getDefaultSchemaWithOutNamespace();
      }

      Object[] args = new Object[] { namespace };

      // MessageFormat fills the template placeholders from args, so {0} becomes the namespace.
      FileUtil.createFileWithContents("Creating default stylesheet file", schemaFile, schemaContents.format(args), monitor, false);

      // Associates the schema file with the XSD editor, so it opens in that editor by default.
      IDE.setDefaultEditor(schemaFile, "org.eclipse.wst.xsd.ui.XSDEditor");

      IFile stylesheetFile = FileUtil.createFile(project, "PluginContent/stylesheets/stylesheet.xss");

      FileUtil.createAndCopyFile("Creating default stylesheet file", stylesheetFile, PluginProjectSettings.STYLESHEET_TEMPLATE_LOCATION, monitor, false);

      _pluginManifestFile = FileUtil.createFile(project, "PluginContent/plugin.xml");

      MessageFormat pluginXMLContents = null;
      if(!bGenerateLifeCycle)
      {
         pluginXMLContents = PluginDefaults.getDefualPluginXmlWithOutLifecycleClass();
      }else
      {
         pluginXMLContents = PluginDefaults.getDefualPluginXmlWithLifecycleClass();
      }

      // Placeholder indices {0} to {8} map, in order, to provider, author, description, version,
      // schema path, stylesheet path, namespace, lifecycle class name and namespace prefix; the
      // two paths are relative to PluginContent.
      Object[] pluginXMLargs = new Object[] { provider, author, description, version,"PLUGIN-INF/schema/plugin.xsd", "stylesheets/stylesheet.xss", namespace,lifeCycleClassName,namespacePrefix };

      FileUtil.createFileWithContents("Creating default stylesheet file", _pluginManifestFile, pluginXMLContents.format(pluginXMLargs), monitor, false);

      // Makes the manifest open in the same editor id that performFinish uses.
      IDE.setDefaultEditor(_pluginManifestFile, "com.obnonor.plugin.editors.PluginXmlEditor");
   }

   private void generateLifeCycleClass(String classPath, IProject project, IProgressMonitor monitor)
   {
      String tmpClassPath = classPath;

      boolean bPackaged = false;

      // Example: "source/com.acme.MyLife" has its last dot before "MyLife", so packageName becomes
      // "source/com.acme" and the class counts as packaged.
      int index = tmpClassPath.lastIndexOf(".");

      String packageName = "";
      
      if(index != -1)
      {
         packageName = tmpClassPath.substring(0, index);
         tmpClassPath = packageName;
         bPackaged = true;
      }
      
      // The text after the first slash is the package, so "source/com.acme" yields "com.acme". For
      // an unpackaged "source/MyLife" this gives "MyLife", which is never used because bPackaged
      // stays false.
      index = tmpClassPath.indexOf("/");

      if (index != -1)
      {
         packageName = tmpClassPath.substring(index + 1);
      }
      
      // Turns dots into folders: "source/com.acme.MyLife" becomes "source/com/acme/MyLife".
      tmpClassPath = classPath.replace('.', '/');

      IPath path = new Path(tmpClassPath + ".java");

      // Parent folder in OS form, for example "source/com/acme", with backslashes on Windows.
      String folder = path.removeLastSegments(1).toOSString();

      String file = path.removeFirstSegments(path.segmentCount() - 1).toOSString();

      // Strips ".java" from the last segment, so "MyLife.java" gives the simple class name
      // "MyLife".
      String lifeCycleClassSimpleName = file.substring(0, file.length() - ".java".length());

      try
      {
         // A folder creation failure is only printed; the file is still created afterward.
         FileUtil.createFolder(project, folder);
      } catch (CoreException e2)
      {
         e2.printStackTrace();
      }

      IFile lifeCycleClassFile = FileUtil.createFile(project, tmpClassPath + ".java");

      MessageFormat lifeCycleContents = null;

      String namespace = "";
      
      if (bPackaged)
      {
         // The packaged template takes the simple name as {0} and the package as {1}; the template
         // without a package takes only {0}.
         lifeCycleContents = PluginDefaults.getDefaultLifecycleClass();
         namespace = packageName;
         Object[] lifeCycleClassArgs = new Object[] { lifeCycleClassSimpleName, namespace };

         try
         {
            FileUtil.createFileWithContents("Creating default life cycle class", lifeCycleClassFile, lifeCycleContents.format(lifeCycleClassArgs), monitor, false);
         } catch (CoreException e1)
         {
            e1.printStackTrace();
         }
      } else
      {
         lifeCycleContents = PluginDefaults.getDefaultLifecycleClassWoPackage();
         Object[] lifeCycleClassArgs = new Object[] { lifeCycleClassSimpleName };

         try
         {
            FileUtil.createFileWithContents("Creating default life cycle class", lifeCycleClassFile, lifeCycleContents.format(lifeCycleClassArgs), monitor, false);
         } catch (CoreException e1)
         {
            e1.printStackTrace();
         }
      }
   }

   /**
    * Nothing is needed from the workbench or the selection; the pages get their defaults
    * elsewhere.
    */
   public void init(IWorkbench workbench, IStructuredSelection selection)
   {
      // Nothing to do.
   }
}
