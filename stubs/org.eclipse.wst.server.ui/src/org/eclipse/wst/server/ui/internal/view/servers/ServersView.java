// Stand-in for org.eclipse.wst.server.ui (not served by any registry):
//  a plain Servers view over the served wst.server.core, so that the plug-ins' server module menus show.
package org.eclipse.wst.server.ui.internal.view.servers;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerLifecycleListener;
import org.eclipse.wst.server.core.IServerListener;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.ui.IServerModule;

/**
 * The servers, each with its state, and their modules; a module's context menu holds the
 * contributions to IServerModule.
 */
public class ServersView extends ViewPart {

	/** The words of the server states, by IServer.STATE_*. */
	private static final String[] STATES = { "Unknown", "Starting", "Started", "Stopping", "Stopped" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private TreeViewer viewer;

	private final IServerListener serverListener = event -> refresh();

	private final IServerLifecycleListener listener = new IServerLifecycleListener() {
		public void serverAdded(IServer server) { server.addServerListener(serverListener); refresh(); }
		public void serverChanged(IServer server) { refresh(); }
		public void serverRemoved(IServer server) { server.removeServerListener(serverListener); refresh(); }
	};

	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return ServerCore.getServers();
			}
			public Object[] getChildren(Object element) {
				if (!(element instanceof IServer))
					return new Object[0];
				IServer server = (IServer) element;
				IModule[] modules = server.getModules();
				Object[] children = new Object[modules.length];
				for (int i = 0; i < modules.length; i++)
					children[i] = new ServerModule(server, modules[i]);
				return children;
			}
			public Object getParent(Object element) {
				return element instanceof IServerModule ? ((IServerModule) element).getServer() : null;
			}
			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof IServer) {
					IServer server = (IServer) element;
					// The label gives only the state word and a Restart flag; the real Servers
					// view also shows the publish state, as in "[Started, Synchronized]".
					return server.getName() + " [" + STATES[server.getServerState()] + (server.getServerRestartState() ? ", Restart]" : "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				return ((IServerModule) element).getModule()[0].getName();
			}
		});
		viewer.setInput(ServerCore.class);
		MenuManager menu = new MenuManager();
		menu.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menu.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menu, viewer);
		getSite().setSelectionProvider(viewer);
		ServerCore.addServerLifecycleListener(listener);
		for (IServer server : ServerCore.getServers())
			server.addServerListener(serverListener);
	}

	private void refresh() {
		viewer.getControl().getDisplay().asyncExec(() -> {
			if (!viewer.getControl().isDisposed())
				viewer.refresh();
		});
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void dispose() {
		ServerCore.removeServerLifecycleListener(listener);
		for (IServer server : ServerCore.getServers())
			server.removeServerListener(serverListener);
		super.dispose();
	}

	private static class ServerModule implements IServerModule {
		private final IServer server;
		private final IModule module;

		ServerModule(IServer server, IModule module) {
			this.server = server;
			this.module = module;
		}

		public IServer getServer() {
			return server;
		}

		public IModule[] getModule() {
			return new IModule[] { module };
		}
	}
}
