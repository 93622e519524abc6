package com.obnonor.arex.wizards.event.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.designer.wizards.event.BasicHandlerCollector;
import com.obnonor.designer.wizards.event.HandlerModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Element;

/**
 * The ArexMCOHandlerCollector collects existing mco handlers from the various
 * arex mco files.
 */
public class ArexMCOHandlerCollector
   extends BasicHandlerCollector
{
   /**
    * Return the collect tags to collect handlers for.
    */
   protected String[] getCollectTags()
   {
      return new String[] {"mco"};
   }
   
   /**
    * Return the namespaces for the collect tags.
    */
   protected String[] getNamespacesForTag(String tag)
   {
      return new String[] {"http://obnonor.com/mco", "http://openxal.org/core/mco"};
   }
   
   /**
    * Gather the project-level handlers.
    */
   protected List<HandlerModel> getProjectHandlers()
   {
      List<HandlerModel> handlers = new LinkedList<HandlerModel>();   
      
      // File-based handlers must be added first; getUnusedClassHandlers removes JS files already
      // referenced by them.
      getFileInfoHandlers(handlers);
      getUnusedClassHandlers(handlers);
      
      return handlers;
   }
   
   /**
    * Get the handlers from the local file being designed.
    */
   protected void getLocalHandlers(List<HandlerModel> handlers, ElementModel elementModel)
   {
      if (elementModel == null)
      {
         return;
      }
      
      // The element is tested against every collect tag; children are then searched at any depth
      // regardless of a match.
      for (String tag : getCollectTags())
      {
         if (tag.equals(elementModel.getLocalName()))
         {
            HandlerModel handler = new HandlerModel();
            handler.setScope("current");
            handler.setSource(elementModel.getAttribute("src"));
            handler.setElement(elementModel);
            handlers.add(handler);
         }
      }
      
      Vector children = elementModel.getChildren();
      
      for (int i=0; i<children.size(); i++)
      {
         getLocalHandlers(handlers, elementModel.getChildAt(i));
      }

   }
   
   /**
    * Get the file-based handlers from the Arex/Openxal project info
    */
   protected void getFileInfoHandlers(List<HandlerModel> handlerModels)
   {
      IProject project = designer.getProject();
      ObnonorProjectInfo info = ObnonorProjectInfoManager.getInstance().getInfo(project);
      
      for (String tag : getCollectTags())
      {
         for (String namespace : getNamespacesForTag(tag))
         {
            List<Element> eventElements = info.getContributedElements(tag, namespace);
            
            for (Element e : eventElements)
            {
               ElementModel elemModel = designer.load(e, null, false);
               HandlerModel handlerModel = new HandlerModel();
               handlerModel.setScope("project");
               handlerModel.setSource(e.getAttribute("src"));
               handlerModel.setElement(elemModel);
               handlerModels.add(handlerModel);
            }
         }
      }
   }
   
   /**
    * Get all handlers that are defined in JavaScript files, but not used in the current file.
    */
   protected void getUnusedClassHandlers(List<HandlerModel> handlers)
   {
      
      List<String> classes = getArexMCOFiles();
      
      // Remove the existing file handlers
      //
      for (int i=classes.size()-1; i>=0; i--)
      {
         Iterator<HandlerModel> iterator = handlers.iterator();
         while (iterator.hasNext())
         {
            HandlerModel handler = iterator.next();
            
            // Matches on the src path exactly, so a file listed by getArexMCOFiles is dropped only
            // if a handler's source has the same relative '/'-separated form.
            if (classes.get(i).equals(handler.getSource()))
            {
               classes.remove(i);
               // Only one match is needed per file; the outer loop then moves on to the next lower
               // index.
               break;                // Break out of the inner loop
            }
         }
      }
      
      for (String qualifiedClass : classes)
      {
         HandlerModel handler = new HandlerModel();
         handler.setScope("project");
         handler.setSource(qualifiedClass);
         handler.setElement(null);
         handlers.add(handler);
      }
      
      return;
   }
   
   /**
    * Return a list of the paths of the Javascript files under the "src-js" folder
    * of the web application folder, relative to the web application folder.
    */
   protected List<String> getArexMCOFiles()
   {
      List<String> fileList = new LinkedList<String>();
      
      IProject project = eventModel.getProject();
      String projectPath = project.getLocation().toOSString();
      // Appends a separator only when missing, so the web application folder is joined onto a
      // directory path.
      if (!projectPath.endsWith("/") && !projectPath.endsWith("\\"))
      {
         projectPath = projectPath + "/";
      }
      
      ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(project);
      String webAppFolder = projectSettings.getWebApplicationFolder();
      
      // Assumes the web application folder setting is empty or ends with a separator, since
      // "src-js" is appended directly.
      File sourceRoot = new File(projectPath + webAppFolder + "src-js");
      
      List<File> jsFileList = new LinkedList<File>();
      
      // Return empty file list
      //
      if (!sourceRoot.exists() || !sourceRoot.isDirectory())
      {
         return fileList;
      }
      
      // Collect the JS files under the source root
      //
      getJavascriptFiles(sourceRoot, jsFileList);
      
      // Create the path relative to the source root's parent, using '/' separators
      //
      for (File file : jsFileList)
      {
         String filePath = file.getPath();
         // Paths are made relative to the parent of src-js, so the result keeps the "src-js/"
         // prefix, e.g. "<web>/src-js/a/b.js" becomes "src-js/a/b.js".
         String basePath = sourceRoot.getParentFile().getPath();
         // The +1 skips the separator after the base path.
         String className = filePath.substring(basePath.length()+1);
         // Normalizes Windows separators so the paths compare equal to the src attributes in the
         // markup.
         className = className.replace('\\', '/');
         fileList.add(className);
      }
      
      return fileList;
   }
   
   /**
    * Populate the given list with JavaScript files contained under the provided file.
    */
   protected void getJavascriptFiles(File dir, List<File> files)
   {
      if (dir == null || files == null)
      {
         return;
      }
      
      // Directories pass the filter so the recursion below can descend into them.
      File[] list = dir.listFiles(new JSFileFilter(true));
      
      // listFiles returns null on an I/O error or a non-directory; both cases, and an empty
      // folder, add nothing.
      if (list == null || list.length <= 0)
      {
         return;
      }
      
      for (int i=0; i<list.length; i++)
      {
         if (list[i].isFile())
         {
            files.add(list[i]);
         }
         else if (list[i].isDirectory())
         {
            getJavascriptFiles(list[i], files);
         }
      }
   }
   
   
   /**
    * JS file filter
    */
   class JSFileFilter
      implements FileFilter
   {
      protected boolean acceptDirs = false;
      
      public JSFileFilter(boolean acceptDirs)
      {
         this.acceptDirs = acceptDirs;
      }
      
      public boolean accept(File file)
      {
         if (file == null)
         {
            return false;
         }
         
         // Only the ".js" suffix is checked, so a directory named with ".js" is accepted even when
         // acceptDirs is false and then recursed into.
         if (file.getName().endsWith(".js") || (acceptDirs && file.isDirectory()))
         {
            return true;
         }
         
         return false;
      }
      
   }
   
}
