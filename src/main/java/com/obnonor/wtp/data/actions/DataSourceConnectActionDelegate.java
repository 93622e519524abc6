/*
 * Connects data source nodes of a tree view, starting the project's server first when a source
 * uses a relative URL. Both execute and connect require a non-blank source attribute. connect then
 * builds a DatasourceConnectJob and does one of three things: schedules it at once, waits for a
 * starting server to report STATE_STARTED, or hands it to ServerManager.startServer with the
 * window's shell. connectRelativeURLDS follows the same server path for a batch of nodes. The job
 * caches each node's child and then calls connect on the node on the UI thread.
 */
package com.obnonor.wtp.data.actions;

import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.views.DataSourceDataViewOutlineObject;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.actions.NxTreeViewBaseActionDelegate;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.wtp.launch.util.ServerManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerListener;
import org.eclipse.wst.server.core.ServerEvent;

public class DataSourceConnectActionDelegate extends NxTreeViewBaseActionDelegate {

  private static Logger log = LogFactory
      .getLog(DataSourceConnectActionDelegate.class.getName());

  /**
   * Only DataSourceDataViewOutlineObject nodes are handled; any other node type is ignored without
   * logging. A null or whitespace-only source is logged as an error instead of connecting.
   */
  protected void execute(AbstractNxTreeViewObject ntvobj) {
    if (ntvobj instanceof DataSourceDataViewOutlineObject) {
      final DataSourceDataViewOutlineObject obj = (DataSourceDataViewOutlineObject) ntvobj;
      String s = obj.getElement().getAttribute("source");
      if (s != null && s.trim().length() > 0) connect(obj);
      else {
        log.error("Cannot connect to a DataSource without source specified.",true);
      }
    }
  }
  
  /**
   * Public entry point that repeats the source check, so callers that bypass execute get the same
   * guard.
   */
  public void connect(final DataSourceDataViewOutlineObject dsdvobj) {

      String s = dsdvobj.getElement().getAttribute("source");
      if (s != null && s.trim().length() > 0) 
      {
          // The job is built before the server check so that every branch, including the deferred
          // listener, schedules this one instance.
          final Job connectJob = new DatasourceConnectJob(new DataSourceDataViewOutlineObject[] {dsdvobj});

        // Only startup server for relative url datasource
        if (DataUtil.isRelativeURLSource(dsdvobj)) {
          try {
            // Check if the server is running, otherwise we need to start it.
            IProject proj = dsdvobj.getElement().getDesigner().getProject();
            IServer server = ServerManager.getInstance().getDeployedServer(proj);
            if (server == null) {
              // If no server has the project deployed, a server is looked up for run mode. If that
              // also yields null, nothing is scheduled and nothing is logged.
              server = ServerManager.getInstance().getServer(proj, ILaunchManager.RUN_MODE, new NullProgressMonitor());
            }
            if (server != null) {
              if (server.getServerState() == IServer.STATE_STARTED) {
                connectJob.schedule();
              } else if (server.getServerState() == IServer.STATE_STARTING){
                // While the server is starting, this listener waits for STATE_STARTED, schedules
                // the job once and then removes itself, so later state changes do not schedule it
                // again.
                server.addServerListener(new IServerListener() {
                  public void serverChanged(ServerEvent event) {
                    if (event.getState() == IServer.STATE_STARTED) {
                      connectJob.schedule();
                      event.getServer().removeServerListener(this);
                    }
                  }
                }, ServerEvent.STATE_CHANGE);
              } else {
                // Any other state, such as stopped, passes the job and the active window's shell
                // to ServerManager.startServer.
                ServerManager.getInstance().startServer(server, ILaunchManager.RUN_MODE, 
                    connectJob, dsdvobj.getActiveWorkbenchWindow().getShell());
              }
            }
          }
          catch (CoreException e) {
            log.exception("Cannot connect to server", e);
          }
        } else {
          // Connect to absolute URL directly
          connectJob.schedule();
        }
      }
      else
      {
        log.error("Cannot connect to a DataSource without source specified.",true);
      }
  }
  
  /**
   * Batch form of connect that skips the source and relative-URL checks. It resolves project,
   * server and shell from the first element only, so elements from other projects are connected
   * through that first project's server. A null or empty array returns at once.
   */
  public void connectRelativeURLDS(DataSourceDataViewOutlineObject[] dsdvoArray) {
    
    try {
      if (dsdvoArray == null || dsdvoArray.length <= 0) return;
      
      final Job connectJob = new DatasourceConnectJob(dsdvoArray);
      
      // Check if the server is running, otherwise we need to start it.
      IProject proj = dsdvoArray[0].getElement().getDesigner().getProject();
      IServer server = ServerManager.getInstance().getDeployedServer(proj);
      if (server == null) {
        server = ServerManager.getInstance().getServer(proj, ILaunchManager.RUN_MODE, new NullProgressMonitor());
      }
      if (server != null) {
        if (server.getServerState() == IServer.STATE_STARTED) {
          connectJob.schedule();
        } else if (server.getServerState() == IServer.STATE_STARTING){
          server.addServerListener(new IServerListener() {
            public void serverChanged(ServerEvent event) {
              if (event.getState() == IServer.STATE_STARTED) {
                connectJob.schedule();
                event.getServer().removeServerListener(this);
              }
            }
          }, ServerEvent.STATE_CHANGE);
        } else {
          ServerManager.getInstance().startServer(server, ILaunchManager.RUN_MODE, 
              connectJob, dsdvoArray[0].getActiveWorkbenchWindow().getShell());
        }
      }
    }
    catch (CoreException e) {
      log.exception("Cannot connect to server", e);
    }
  }
  
  /**
   * Job shared by both connect paths; it keeps the array it is given rather than a copy.
   */
  private class DatasourceConnectJob extends Job {

    private DataSourceDataViewOutlineObject[] dataSources;

    public DatasourceConnectJob(DataSourceDataViewOutlineObject[] array) {
      super("Connecting DataSource ...");
      
      dataSources = array;
    }

    /**
     * The child lookup runs on the job's thread, while connect on each node is queued to the
     * display thread via asyncExec, so nodes may connect after run has returned.
     */
    protected IStatus run(IProgressMonitor monitor) {
      for (int i = 0; i < dataSources.length; i++) {
        final DataSourceDataViewOutlineObject dsdvobj = dataSources[i];
        AbstractNxTreeViewObject child = dsdvobj.getChildDataViewOutlineObject();
        // The child is cached even when null, so a failed lookup still replaces any earlier cached
        // value; the node is connected either way, so the view shows the error instead of the
        // child it showed before.
        dsdvobj.setCachedChild(child);
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            dsdvobj.connect();
          }
        });
      }
      // Always reports OK; a source that fails shows as an error on its node, not as a failed job.
      return Status.OK_STATUS;
    }
  }
}
