/*
 * Walks the project's web application folder recursively and turns every JSP file found into a
 * HandlerModel built from the file's path relative to that folder, with forward slashes and a
 * leading slash. getHandlers builds the folder path from the project location and the project
 * settings, stores it in webApp, then calls getJspFiles. getJspFiles lists each directory through
 * JspFileFilter and recurses into the subdirectories it accepts. The filter reads webApp to skip
 * the top-level "Obnonor" folder, so webApp must be set before getJspFiles runs. A missing folder,
 * or a path that is not a directory, yields an empty list.
 */
package com.obnonor.wtp.wizards.event.jsp;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.event.BasicHandlerCollector;
import com.obnonor.designer.wizards.event.HandlerModel;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

/**
 * Collects the JSP files of the project's web application folder as handlers.
 */
public class JspHandlerCollector extends BasicHandlerCollector {

    /**
     * Reassigned on each getHandlers call and read by JspFileFilter; it stays null until
     * getHandlers has run once.
     */
    private File webApp;
            
    @Override
    protected String[] getCollectTags() {
        // No tags are returned; this collector builds its whole list in getHandlers instead.
        return new String[0];
    }

    @Override
    protected String[] getNamespacesForTag(String tag) {
        return new String[0];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<HandlerModel> getHandlers() {
        List<HandlerModel> handlerList = new LinkedList<HandlerModel>();

        IProject project = this.eventModel.getProject();
        String projectLocation = project.getLocation().toOSString();         

        // Adds a separator only when the location lacks one, so "/ws/proj" plus "web" becomes
        // "/ws/proj/web" rather than "/ws/projweb".
        if ((!projectLocation.endsWith("/")) && (!projectLocation.endsWith("\\"))) {
            projectLocation = projectLocation + "/";
        }
        ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
        String webApplicationFolder = settings.getWebApplicationFolder();
        this.webApp = new File(projectLocation + webApplicationFolder);
        Vector<File> jspList = new Vector<File>();
        
        if ((!this.webApp.exists()) || (!this.webApp.isDirectory())) return handlerList;
        
        getJspFiles(this.webApp, jspList);
        for (File file : jspList) {
            // Cuts the folder prefix off the file path: with webApp "C:\ws\p\web" and file
            // "C:\ws\p\web\pages\a.jsp" this gives "\pages\a.jsp", which the next line turns into
            // "/pages/a.jsp".
            String rootPath = file.getPath().substring(this.webApp.getPath().length());
            rootPath = rootPath.replace('\\', '/');
            // Guarantees the leading slash even if the cut left none.
            if (!rootPath.startsWith("/")) rootPath = "/" + rootPath;
            handlerList.add(new HandlerModel("project", rootPath, null, null));
        }
        return handlerList;
    }

    /**
     * Accepts JSP files and, optionally, directories other than the
     * "Obnonor" folder directly under the web application folder.
     */
    class JspFileFilter implements FileFilter {

        /**
         * When false, only names ending in ".jsp" pass; directories are rejected.
         */
        protected boolean acceptDirs;                        
        
        public JspFileFilter(boolean acceptDirs) {
            this.acceptDirs = acceptDirs;
        }
        
        public boolean accept(File file) {
            if (file == null) return false;
            // The extension is matched case-insensitively, so "Index.JSP" is accepted too.
            if (file.getName().toLowerCase().endsWith(".jsp")) return true;            
            if (!this.acceptDirs) return false;
            if (!file.isDirectory()) return false;
            // "Obnonor" is skipped only directly under the web application folder. Deeper folders
            // with that name are still searched. This reads the outer webApp field, so getHandlers
            // must set that field before the filter runs.
            if ((file.getParentFile().compareTo(webApp) != 0) || (!file.getName().equals("Obnonor"))) return true;
            return false;
        }
    }
    
    /**
     * Depth-first walk that appends matching files to list in the order listFiles returns them; a
     * null directory or list makes it return without doing anything.
     */
    protected void getJspFiles(File directory, List<File> list) {
        if ((directory == null) || (list == null)) return;
        
        JspFileFilter filter = new JspFileFilter(true);
        File[] files = directory.listFiles(filter);
        
        // listFiles gives null on an I/O error or a non-directory, and that case is treated like
        // an empty folder.
        if ((files == null) || (files.length <= 0)) return;
        for (int i=0; i<files.length; i++) {
            if (files[i].isFile()) list.add(files[i]);
            else if (files[i].isDirectory()) getJspFiles(files[i], list);
        }
    }
}
