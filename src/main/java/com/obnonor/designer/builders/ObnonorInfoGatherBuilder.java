/*
 * Keeps a shared ObnonorProjectInfo up to date from the project's files and mirrors compiled
 * shared classes into the web application's client classes folder. Each build first syncs
 * build/shared into WEB-INF/client/classes, which only happens for Java platform or toolkit
 * projects whose WEB-INF folder exists. It then walks either the resource delta, dropping removed
 * files from the info and reparsing every other changed file, or, on a full build, every file
 * between fullBuildStarted and fullBuildEnded. Last, any client, server or shared source folder
 * that is on the raw classpath but missing from the project is recreated and the project rebuilt.
 */
package com.obnonor.designer.builders;

import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.XmlParser;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.builder.JavaBuilder;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This builder is responsible for gathering information about the obnonor xml
 * configuration files.
 */
public class ObnonorInfoGatherBuilder extends IncrementalProjectBuilder
{

    /**
     * Project-relative folder whose contents are copied to the client classes folder; both
     * visitors strip its segment count from a resource path to get the part to append on the
     * client side.
     */
    private static final String SHARED_CLASS_FOLDER = "build/shared";

    /**
     * Appended to the web application folder; synchronizeSharedSource removes its last two
     * segments to test only that WEB-INF exists.
     */
    private static final String CLIENT_CLASS_FOLDER = "WEB-INF/client/classes";

    /**
     * Matched against the bare file name only, exactly and case-sensitively, so the folder a file
     * sits in plays no part.
     */
    public final static String[] OBNONOR_CONFIGURATION_FILES = new String[]
    {
        "obnonor-client.xml", "obnonor-data.xml", "obnonor-server.xml", "obnonor-sql.xml", "obnonor-webservices.xml"
    };

    /**
     * Returns true only for an exact name match with one of the listed entries, so
     * "obnonor-sql.xml" in any folder qualifies while "Obnonor-sql.xml" or "obnonor-sql.xml.bak"
     * does not; a null file gives false.
     */
    public static boolean isConfigurationFile(final IFile file)
    {
        if (file == null)
        {
            return false;
        }
        for (int i = 0; i < ObnonorInfoGatherBuilder.OBNONOR_CONFIGURATION_FILES.length; i++)
        {
            if (ObnonorInfoGatherBuilder.OBNONOR_CONFIGURATION_FILES[i].equals(file.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returning null asks Eclipse for no deltas of other projects on the next build; shared-class
     * sync runs before the info update and the source-folder check runs after it.
     */
    @Override
    @SuppressWarnings(
    {
        "unchecked"
    })
    protected IProject[] build(
        final int kind,
        final Map args,
        final IProgressMonitor monitor)
        throws CoreException
    {
        final IProject project = getProject();
        final ObnonorProjectInfo info = ObnonorProjectInfoManager.getInstance().getInfo(project);
        // A null delta means no usable previous build state, which selects the full walk below and
        // also the full copy inside synchronizeSharedSource.
        final IResourceDelta delta = getDelta(getProject());

        //
        // Delta to make sure shared classes are in sync
        //
        this.synchronizeSharedSource(delta, monitor);

        //
        // Begin delta or full build
        //

        if (delta != null)
        {
            // Added and changed files are both reparsed through updateFile; returning false for a
            // file ends descent there, while true for folders and the project keeps the walk
            // going.
            delta.accept(new IResourceDeltaVisitor()
            {
                public boolean visit(final IResourceDelta delta)
                    throws CoreException
                {
                    if (delta.getResource() instanceof IFile)
                    {
                        IFile file = (IFile) delta.getResource();
                        if (delta.getKind() == IResourceDelta.REMOVED)
                        {
                            ObnonorInfoGatherBuilder.this.deleteFile(file, info);
                        }
                        else
                        {
                            ObnonorInfoGatherBuilder.this.updateFile(file, info);
                        }
                        return false;
                    }
                    return true;
                }
            });
        }
        else
        {
            // There is no try/finally, so an exception thrown from the visitor leaves the method
            // before fullBuildEnded is called on the info.
            info.fullBuildStarted();

            // The proxy visitor walks every file in the project, and requestResource turns each
            // proxy into an IFile handle; the flag 0 includes no phantom or hidden members.
            project.accept(new IResourceProxyVisitor()
            {
                public boolean visit(final IResourceProxy proxy)
                    throws CoreException
                {
                    if (proxy.getType() == IResource.FILE)
                    {
                        ObnonorInfoGatherBuilder.this.updateFile((IFile) proxy.requestResource(), info);
                        return false;
                    }
                    return true;
                }
            }, 0);

            info.fullBuildEnded();
        }
        // Runs after both branches and may itself start a nested build of the same kind.
        this.handleDeletedSourceFolder(project, kind, monitor);

        return null;
    }

    /**
     * Unlike updateFile, no extension or name filter is applied, so every removed file is reported
     * to the info.
     */
    private void deleteFile(
        final IFile file,
        final ObnonorProjectInfo info)
        throws CoreException
    {
        info.deleteFile(file);
    }

    @SuppressWarnings(
    {
        "unchecked"
    })
    private void updateFile(
        final IFile file,
        final ObnonorProjectInfo info)
        throws CoreException
    {
        // Extensions are compared with getFileExtension, which has no leading dot and is null for
        // names without one; gather files are compared with the full workspace path, such as
        // "/proj/WebContent/x.xml".
        final List fileExtensions = info.getFileExtensions();
        final List gatherFiles = info.getGatherFiles();

        // Either a registered extension or a registered full path is enough to go on.
        if (fileExtensions.contains(file.getFileExtension()) || gatherFiles.contains(file.getFullPath().toString()))
        {
            final String name = file.getName();
            final String filePath = file.getFullPath().toString();

            // skip configuration files under .obnonorContent when WEB-INF already has one of the same name
            if (ObnonorInfoGatherBuilder.isConfigurationFile(file))
            {
                // A plain substring test, so any path containing .obnonorContent anywhere
                // qualifies.
                if (filePath.indexOf(".obnonorContent") != -1)
                {
                    // The nature checks run in order and the first match wins; if none matches,
                    // nProject stays null and the file is parsed as usual.
                    final IProject project = this.getProject();
                    ObnonorProject nProject = null;
                    if (project.hasNature("com.obnonor.common.obnonorProject"))
                    {
                        nProject = ObnonorProject.create(project);
                    }
                    else if (project.hasNature("com.obnonor.common.JavaToolkitNature"))
                    {
                        nProject = ObnonorProject.create(project);
                    }
                    else if (project.hasNature("com.obnonor.arex.ObnonorArexProject"))
                    {
                        nProject = ObnonorArexProject.createAjaxPlatformProject(project);
                    }
                    else if (project.hasNature("com.obnonor.arex.AjaxToolkitNature"))
                    {
                        nProject = ObnonorArexProject.createAjaxToolkitProject(project);
                    }

                    if (nProject != null)
                    {
                        String webContentFolder = nProject.getObnonorProjectSettings().getWebApplicationFolder();
                        // Ensures exactly one separator before WEB-INF; for example "WebContent"
                        // becomes "WebContent/WEB-INF/obnonor-client.xml".
                        if (!webContentFolder.endsWith("/") && !webContentFolder.endsWith("\\"))
                        {
                            webContentFolder = webContentFolder + "/";
                        }
                        // Resolved against the file's own project, such as
                        // "WebContent/WEB-INF/obnonor-client.xml", not against the workspace root.
                        IFile webInfFile = file.getProject().getFile(webContentFolder + "WEB-INF" + "/" + name);
                        if (webInfFile != null && webInfFile.exists())
                        {
                            // Returning here skips parsing, so the info keeps whatever it already
                            // holds for this path.
                            return;
                        }
                    }
                }
            }

            // Files ending in .jsp or .nexawebprojectinfo can pass the registration test above but
            // are never parsed.
            if (!name.endsWith(".jsp") && !name.endsWith(".nexawebprojectinfo"))
            {
                //
                // Parse configuration files
                //
                try
                {
                    // getContents(true) reads the file even when the workspace is out of sync with
                    // the disk; a null document leaves the info unchanged.
                    Document doc = XmlParser.readWithException(file.getContents(true));
                    if (doc != null)
                    {
                        info.updateFile(name, filePath, doc);
                    }
                }
                catch (ParserConfigurationException e)
                {
                    this.printParseExpecption(name, e);
                }
                catch (SAXException e)
                {
                    // Malformed XML only prints a stack trace, while the other three failure kinds
                    // also show an error dialog.
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    this.printParseExpecption(name, e);
                }
                catch (CoreException e)
                {
                    this.printParseExpecption(name, e);
                }
            }
        }
    }

    /**
     * The dialog shows the exception message and the bare file name, not its path, then prints the
     * stack trace.
     */
    private void printParseExpecption(
        final String name,
        final Exception e)
    {
        SafeMessageDialog.errorMessage("Obnonor Studio - XML Parse Error",
            "During information gathering an error occured.\n\nReason:  " + e.getMessage() + "\n\nFile: " + name);
        e.printStackTrace();
    }

    /**
     * Recreates the client, server or shared source folder when it is on the
     * build path but missing from the project, then removes the Java problems
     * and rebuilds the project.
     * 
     * @param project
     * @param kind
     * @param monitor
     */
    private void handleDeletedSourceFolder(
        final IProject project,
        final int kind,
        final IProgressMonitor monitor)
    {
        // verify java project
        if (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project))
        {
            final IJavaProject javaProject = JavaCore.create(project);
            final ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
            // source folders as IPaths
            final IPath clientPath = new Path(settings.getClientSourceFolder()).makeRelative();
            // Settings values are made relative so they can be compared with classpath entries
            // whose first segment, the project name, is removed below.
            final IPath serverPath = new Path(settings.getServerSourceFolder()).makeRelative();
            final IPath sharedPath = new Path(settings.getSharedSourceFolder()).makeRelative();
            try
            {
                // get the source folders off the classpath
                IClasspathEntry[] classPathEntries = javaProject.getRawClasspath();
                // look for the source folders on the build path
                for (int i = 0; i < classPathEntries.length; i++)
                {
                    if (classPathEntries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE)
                    {
                        IPath path = classPathEntries[i].getPath();
                        // remove project name from classpath entry
                        IPath srcPath = path.removeFirstSegments(1);
                        // make the path relative to project
                        srcPath = srcPath.makeRelative();
                        // only the project was in the entry, no source folder.
                        if (srcPath.segmentCount() == 0)
                        {
                            // This return ends the whole scan, so source entries listed after one
                            // that is the project itself are never checked.
                            return;
                        }
                        // source folder is on the build path
                        boolean sourcePathUpdated = false;
                        if (clientPath != null && srcPath.equals(clientPath))
                        {
                            sourcePathUpdated = true;
                        }

                        if (serverPath != null && srcPath.equals(serverPath))
                        {
                            sourcePathUpdated = true;
                        }

                        if (sharedPath != null && srcPath.equals(sharedPath))
                        {
                            sourcePathUpdated = true;
                        }

                        // Set when the entry equals the client, server or shared source folder; a
                        // match on any one of them is enough.
                        if (sourcePathUpdated)
                        {
                            // we have found a src folder in the build path,
                            // verify
                            // it exists in the project
                            IFolder folder = project.getFolder(srcPath);

                            if (!folder.exists())
                            {
                                // Created with force and local set, so the folder is made on disk
                                // and in the workspace at once.
                                folder.create(true, true, null);

                                // Problem markers from the Java builder are removed before a
                                // nested build of the same kind runs with the same monitor, once
                                // for each folder recreated.
                                JavaBuilder.removeProblemsFor(project);
                                project.build(kind, monitor);
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Every exception, including CoreException, is printed and swallowed, so the outer
                // build still returns normally.
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronizes build/shared with the client classes folder, incrementally
     * when a delta is given and fully otherwise.
     * 
     * @throws CoreException
     */
    private void synchronizeSharedSource(
        final IResourceDelta delta,
        final IProgressMonitor monitor)
        throws CoreException
    {
        final IProject project = this.getProject();
        // verify java project
        if (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project))
        {
            final ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
            // if the WEB-INF folder doesn't exist, don't synchronize.
            IPath clientFolder = project.getFullPath().append(settings.getWebApplicationFolder()).append(
                ObnonorInfoGatherBuilder.CLIENT_CLASS_FOLDER);
            // Worked example: project "/proj" with folder "WebContent" gives
            // "/proj/WebContent/WEB-INF/client/classes", then "WebContent/WEB-INF/client/classes",
            // then "WebContent/WEB-INF" after the line below.
            clientFolder = clientFolder.removeFirstSegments(1);
            clientFolder = clientFolder.removeLastSegments(2);

            IFolder clientFolderResource = project.getFolder(clientFolder);
            if (!clientFolderResource.exists())
            {
                return;
            }
            if (delta != null)
            {
                // Incremental synch between build/shared and client folder
                IResourceDeltaVisitor deltaVisitor = this.new resourceDeltaVisitor();
                // The delta covers the whole project; the visitor itself ignores anything outside
                // build/shared.
                delta.accept(deltaVisitor);
            }
            else
            {
                // Full synch between build/shared and client folder
                IFolder sharedFolder = project.getFolder(ObnonorInfoGatherBuilder.SHARED_CLASS_FOLDER);
                if (sharedFolder.exists())
                {
                    IResourceProxyVisitor resourceProxyvisitor = this.new resourceProxyVisitor();
                    // The full sync only adds: it creates missing folders and copies missing
                    // files, and it neither overwrites existing client files nor deletes extra
                    // ones.
                    sharedFolder.accept(resourceProxyvisitor, IResource.NONE);
                }
            }
        }
    }

    /**
     * Maps each resource under build/shared to the same relative path under the client classes
     * folder. For example "/proj/build/shared/a/B.class" loses three segments to leave
     * "a/B.class", giving "WebContent/WEB-INF/client/classes/a/B.class". The shared folder itself
     * is visited too, and since its relative part is empty it maps to the client classes folder.
     */
    class resourceProxyVisitor implements IResourceProxyVisitor
    {
        public boolean visit(final IResourceProxy proxy)
            throws CoreException
        {

            IResource resource = proxy.requestResource();
            IProject project = resource.getProject();

            ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);

            IPath resourcePath = resource.getFullPath();
            final int removeFirstSegments = project.getFullPath().append(ObnonorInfoGatherBuilder.SHARED_CLASS_FOLDER).segmentCount();
            IPath clientPath = project.getFullPath().append(settings.getWebApplicationFolder()).append(
                ObnonorInfoGatherBuilder.CLIENT_CLASS_FOLDER).append(resourcePath.removeFirstSegments(
                removeFirstSegments));
            // Removing the project segment makes the path usable with project.getFile and
            // project.getFolder.
            clientPath = clientPath.removeFirstSegments(1);

            switch (proxy.getType())
            {
                case IResource.FILE:
                    IFile file = project.getFile(clientPath);
                    if (!file.exists())
                    {
                        // The loop stops before the last segment, so only parent folders are
                        // created and the file name is left for the copy.
                        for (int i = 1; i < clientPath.segmentCount(); i++)
                        {
                            IFolder folder = project.getFolder(clientPath.uptoSegment(i));
                            if (!folder.exists())
                            {
                                folder.create(true, true, null);
                            }
                        }
                        // A file is copied only when no client copy exists, so an existing copy is
                        // kept even if its content differs.
                        resource.copy(file.getFullPath(), true, null);
                    }
                    break;
                case IResource.FOLDER:
                    IFolder folder = project.getFolder(clientPath);
                    if (!folder.exists())
                    {
                        // For folders the loop runs up to and including the last segment, creating
                        // the folder itself.
                        for (int i = 1; i <= clientPath.segmentCount(); i++)
                        {
                            IFolder nextLevelFolder = project.getFolder(clientPath.uptoSegment(i));
                            if (!nextLevelFolder.exists())
                            {
                                nextLevelFolder.create(true, true, null);
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Applies one build/shared delta entry to the matching path under the client classes folder;
     * it returns true for every resource so descent continues into all folders.
     */
    class resourceDeltaVisitor implements IResourceDeltaVisitor
    {
        public boolean visit(final IResourceDelta delta)
            throws CoreException
        {
            IResource resource = delta.getResource();
            IProject project = resource.getProject();
            IPath resourcePath = resource.getFullPath();
            IPath sharedClassDirectory = project.getFullPath().append(ObnonorInfoGatherBuilder.SHARED_CLASS_FOLDER);
            if (sharedClassDirectory.isPrefixOf(resourcePath))
            {
                ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
                IPath clientClassDirectory = project.getFullPath().append(settings.getWebApplicationFolder()).append(
                    ObnonorInfoGatherBuilder.CLIENT_CLASS_FOLDER);

                // append the resource path relative to build/shared
                clientClassDirectory = clientClassDirectory.append(resourcePath
                    .removeFirstSegments(sharedClassDirectory.segmentCount()));
                // The path is computed as in resourceProxyVisitor, then the project segment is
                // removed.
                clientClassDirectory = clientClassDirectory.removeFirstSegments(1);

                // ADDED creates the folder chain or copies a file that is absent, REMOVED deletes
                // the counterpart, and CHANGED refreshes a file; changed folders and other delta
                // kinds do nothing.
                switch (delta.getKind())
                {
                    case IResourceDelta.ADDED:
                        if (resource instanceof IFolder)
                        {
                            IFolder folder = project.getFolder(clientClassDirectory);
                            if (!folder.exists())
                            {
                                for (int i = 1; i <= clientClassDirectory.segmentCount(); i++)
                                {
                                    IFolder nextFolder = project.getFolder(clientClassDirectory.uptoSegment(i));
                                    if (!nextFolder.exists())
                                    {
                                        nextFolder.create(true, true, null);
                                    }
                                }
                            }
                        }
                        else if (resource instanceof IFile)
                        {
                            IFile file = project.getFile(clientClassDirectory);
                            if (!file.exists())
                            {
                                for (int i = 1; i < clientClassDirectory.segmentCount(); i++)
                                {
                                    IFolder nextFolder = project.getFolder(clientClassDirectory.uptoSegment(i));
                                    if (!nextFolder.exists())
                                    {
                                        nextFolder.create(true, true, null);
                                    }
                                }
                                resource.copy(file.getFullPath(), true, null);
                            }
                        }
                        break;
                    case IResourceDelta.REMOVED:
                        if (resource instanceof IFolder)
                        {
                            IFolder folder = project.getFolder(clientClassDirectory);
                            if (folder.exists())
                            {
                                // A forced folder delete also removes everything the folder
                                // contains.
                                folder.delete(true, null);
                            }
                        }
                        else if (resource instanceof IFile)
                        {
                            IFile file = project.getFile(clientClassDirectory);
                            if (file.exists())
                            {
                                file.delete(true, null);
                            }
                        }
                        break;
                    case IResourceDelta.CHANGED:
                        if (resource instanceof IFile)
                        {
                            // A changed file is deleted and copied again so the client copy takes
                            // the new content, since copy cannot overwrite an existing file.
                            IFile file = project.getFile(clientClassDirectory);
                            if (file.exists())
                            {
                                file.delete(true, null);
                            }

                            // Parent folders are recreated in case they were removed from the
                            // client side while the shared file stayed.
                            for (int i = 1; i < clientClassDirectory.segmentCount(); i++)
                            {
                                IFolder nextFolder = project.getFolder(clientClassDirectory.uptoSegment(i));
                                if (!nextFolder.exists())
                                {
                                    nextFolder.create(true, true, null);
                                }
                            }
                            resource.copy(file.getFullPath(), true, null);
                        }
                        break;
                }
            }
            return true;
        }
    }
}
