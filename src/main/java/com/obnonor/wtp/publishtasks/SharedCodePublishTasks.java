/*
 * Supplies publish operations that copy a project's compiled shared classes into the Tomcat
 * server's temp deployment under WEB-INF/client/classes. getTasks scans every module in the
 * publish list. It keeps modules whose project passes the Java platform check and whose settings
 * return false from getjRexSupport, and wraps each in a required operation with the highest order
 * value. When an operation runs, it resolves the Tomcat behaviour adapter and the shared output
 * folder, returning quietly if either is missing. It then walks the folder and copies each file to
 * the same relative path under the target.
 */
package com.obnonor.wtp.publishtasks;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.wtp.utils.PreferenceStore;

import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.server.tomcat.core.internal.TomcatServerBehaviour;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.model.PublishOperation;
import org.eclipse.wst.server.core.model.PublishTaskDelegate;

public class SharedCodePublishTasks extends PublishTaskDelegate
{
	
	public PublishOperation[] getTasks(IServer server, int kind, List modules1, List modules2) {
		// The publish kind and the second module list are ignored; only the first list decides
		// which tasks are made.
		return getTasks(server, modules1);
	}
	
	
    public PublishOperation[] getTasks(IServer server, List modules) {
        Vector tasks = new Vector();
        for (int i = 0; i < modules.size(); i++) {
            // Each list entry is a module path array, and every module in that array is checked,
            // not only the last one.
            IModule[] module = (IModule[]) modules.get(i);
            for (int j = 0; j < module.length; j++) {
                if (!ObnonorProject.isJavaPlatformProject(module[j].getProject())) 
                    continue;
                if(!ObnonorProjectSettings.getInstance(module[j].getProject()).getjRexSupport())
                	tasks.addElement(new ObnonorSharedCodePublishOperation(server, module[j]));                    
            }
        }
        if (tasks.size() > 0) {
            PublishOperation[] tasks2 = new PublishOperation[tasks.size()];
            tasks.copyInto(tasks2);
            return tasks2;
        }
        // When no module qualifies, the result is null rather than an empty array.
        return null;
    }

    private class ObnonorSharedCodePublishOperation extends PublishOperation
    {
        IModule _module = null;
        IServer _server = null;

        public ObnonorSharedCodePublishOperation(IServer server, IModule module) {
			super();
            _module = module;
            _server = server;
        }

        public String getDescription() { 
          return "Publishing shared code for project "+_module.getProject().getName(); 
        } 
 
        public int getKind() { return REQUIRED; } 

        public String getLabel() { 
            return "Obnonor shared code publisher"; 
        } 

        public int getOrder() { 
            // This is the largest possible order value, so ordering by value places this operation
            // after any with a lower value.
            return Integer.MAX_VALUE; 
        } 

        public void execute(IProgressMonitor monitor, IAdaptable info) throws CoreException 
        {
            IProject project = _module.getProject();
            // A project without settings is skipped, so nothing is copied for it.
            if (null == ObnonorProjectSettings.getInstance(project))
                return;
 
            // Servers that cannot adapt to Tomcat server behaviour get nothing copied.
            TomcatServerBehaviour tomcatBehaviour = (TomcatServerBehaviour) _server.loadAdapter(TomcatServerBehaviour.class, null);
            if (null == tomcatBehaviour)
                return;

            IPath tomcatPath = tomcatBehaviour.getTempDirectory();
            // An example path is the temp dir plus webapps/<module>/WEB-INF/client/classes.
            tomcatPath = tomcatPath.append("webapps").append(_module.getName()).append("WEB-INF").append("client").append("classes");

            // The folder path comes from the preference and is resolved relative to the project.
            IFolder sharedSourceOutputDir = project.getFolder(PreferenceStore.getSharedSourceOutput());
            if (!sharedSourceOutputDir.exists())
                return;

            // Copies every shared class file to the same path below the client classes folder.
            final IPath classesPath = tomcatPath;
            // For example, if the shared folder's full path is /proj/shared (2 segments), then
            // /proj/shared/com/a/B.class becomes com/a/B.class and is appended to the classes
            // path.
            final int sharedSegments = sharedSourceOutputDir.getFullPath().segmentCount();
            sharedSourceOutputDir.accept(proxy -> {
                // Folders are visited but not copied, and returning true makes the visit descend
                // into every subfolder.
                if (proxy.getType() == IResource.FILE)
                    FileUtil.copyFileNewIO(proxy.requestResource().getLocation().toFile(),
                        classesPath.append(proxy.requestFullPath().removeFirstSegments(sharedSegments)).toFile());
                return true;
            }, IResource.NONE);
        }
    }

}
