/*
 * Lists the files of the project's web application folder on disk as sources. getSources resolves
 * that folder from the project location and settings, stores it in webApp, and walks it
 * depth-first with getSelectedFiles; the inner filter reads webApp to skip four framework folders
 * directly under it. Each regular file, whatever its extension, becomes a project-scoped
 * SourceModel with a forward-slash path relative to the folder, and a missing folder yields an
 * empty list.
 */
package com.obnonor.designer.wizards.data.file;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.SourceModel;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IProject;

public class XulFileSourceCollector extends BasicSourceCollector {

    /**
     * Assigned by getSources before the walk and read by XMLFileFilter, so the filter only works
     * once getSources has set it.
     */
    private File webApp;

    private String[] selectedFiles = new String[] { ".js", ".xml", ".xal" };

    @Override
    protected String[] getCollectTags() {
        return new String[] {};
    }

    @Override
    protected String[] getNamespacesForTag(String tagName) {
        return new String[] {};
    }
    
    @Override
    public List<SourceModel> getSources() {
        List<SourceModel> files = new LinkedList<>();
        IProject project = designer.getProject();

        String webRoot = project.getLocation().toOSString();
        // Adds a separator only when the location lacks one, so /ws/proj becomes /ws/proj/ before
        // the web folder name is appended.
        if (!webRoot.endsWith("/") && !webRoot.endsWith("\\")) {
            webRoot += "/";
        }
        String webAppFolder = ObnonorProjectSettings.getInstance(project).getWebApplicationFolder();
        webApp = new File(webRoot + webAppFolder);

        Vector fileList = new Vector();

        if (!webApp.exists() || !webApp.isDirectory()) {
            return files;
        }

        getSelectedFiles(webApp, fileList);

        for (Iterator it = fileList.iterator(); it.hasNext();) {
            File file = (File) it.next();
            // Strips the web folder prefix and normalizes separators: /ws/proj/web/ui/main.xal
            // under /ws/proj/web gives /ui/main.xal, and a Windows remainder ui\main.xal also ends
            // up as /ui/main.xal.
            String mfile = file.getPath().substring(webApp.getPath().length());
            mfile = mfile.replace('\\', '/');
            if (!mfile.startsWith("/")) {
                mfile = "/" + mfile;
            }
            SourceModel source = new SourceModel(mfile);
            source.setScope("project");
            files.add(source);
        }
        return files;
    }

    /**
     * Null arguments, or a directory that listFiles cannot read or that is empty, add nothing;
     * result order follows listFiles, which java.io.File does not specify.
     */
    protected void getSelectedFiles(File aBaseDir, List<File> aResultFiles) {
        if (aBaseDir == null || aResultFiles == null) {
            return;
        }

        File list[] = aBaseDir.listFiles(new XMLFileFilter(true));
        if (list == null || list.length <= 0) {
            return;
        }
        for (int i = 0; i < list.length; i++) {
            if (list[i].isFile()) {
                aResultFiles.add(list[i]);
            }
            else if (list[i].isDirectory()) {
                getSelectedFiles(list[i], aResultFiles);
            }
        }
    }

    class XMLFileFilter implements FileFilter {

        protected boolean acceptDirs;

        public XMLFileFilter(boolean dirs) {
            acceptDirs = dirs;
        }

        @Override
        public boolean accept(File file) {
            if (file == null) {
                return false;
            }

            String fName = file.getName();
            if (file.isFile()) {
                return true;
            }
            else if (acceptDirs && file.isDirectory()) {
                // skip the framework folders directly under the web application root
                if (file.getParentFile().compareTo(webApp) == 0) {
                    if (file.getName().equals("Obnonor") || file.getName().equals("WEB-INF")
                            || file.getName().equals("META-INF") || file.getName().equals("nxAjax")) {
                        return false;
                    }
                }
                return true;
            }
            else {
                return false;
            }
        }
    }

}
