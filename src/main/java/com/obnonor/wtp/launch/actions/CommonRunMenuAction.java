/*
 * Builds the pull-down menu shared by the run actions: a server console entry, an entry that opens
 * the run launch configuration dialog, and a check item that turns running through the TCP/IP
 * monitor on or off. Both getMenu overloads create a new menu and fill it through addClientMenus,
 * which subclasses override and call back into. selectionChanged keeps the latest selection in a
 * protected field for subclasses, and the other delegate callbacks do nothing. The tunnel flag is
 * read from the designer plugin each time the menu is built and written back when the item is
 * toggled, so a rebuilt menu shows the stored value.
 */
package com.obnonor.wtp.launch.actions;

import com.obnonor.common.launch.actions.RunMenuAction;
import com.obnonor.common.natures.ObnonorArexProject;
import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.wtp.launch.configuration.ObnonorBrowserLaunchConfigurationType;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class CommonRunMenuAction extends RunMenuAction {
	/**
	 * Latest selection passed to selectionChanged; this class only stores it.
	 */
	protected ISelection selection;

	/**
	 * Visible labels of the items built in addClientMenus.
	 */
	public static final String serviceConsole = "Obnonor Server Management Console"; //$NON-NLS-1$

	public static final String configureDlg = "Configure Launch Settings"; //$NON-NLS-1$

	public static final String runThroughTunnel = "Run Through TCP/IP Monitor"; //$NON-NLS-1$

	public CommonRunMenuAction() {
		super("CommonRunMenuAction"); //$NON-NLS-1$
	}

	public CommonRunMenuAction(String text) {
		super(text);
	}

	public void init(IWorkbenchWindow window) {
	}

	public void dispose() {
	}

	public void setActivePart(IAction action, IWorkbenchPart part) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	/**
	 * A new menu is built on every call, so the check mark and the console entry are worked out
	 * again for the project active at that moment.
	 */
	public Menu getMenu(Menu parent) {
		Menu menu = new Menu(parent);
		addClientMenus(menu);
		return menu;
	}

	public Menu getMenu(Control parent) {
		Menu menu = new Menu(parent);
		addClientMenus(menu);
		return menu;
	}

	/**
	 * Items are appended in a fixed order: console, configure dialog, tunnel toggle, each preceded
	 * by a separator. The console entry is left out only for Ajax toolkit or Java toolkit
	 * projects, so it is shown when there is no active project.
	 */
	public void addClientMenus(Menu menu) {
		boolean addConsoleItem = true;
		IProject project = IDEHelper.getActiveProject();
		if (project != null) {
			if (ObnonorArexProject.isAjaxToolkitProject(project)
					|| ObnonorProject.isJavaToolkitProject(project))
				addConsoleItem = false;
		}

		if (addConsoleItem) {
			// Subclasses insert their own items at the top after calling this method, and this
			// separator keeps them apart from the console entry.
			new MenuItem(menu, SWT.SEPARATOR);

			MenuItem item = new MenuItem(menu, SWT.CASCADE);
			item.setText(serviceConsole);
			item.setImage(ObnonorImages._serverManagementConsole);
			item.addSelectionListener(new ServiceConsoleSelectionListener());
		}

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setText(configureDlg);

		item.addSelectionListener(new ConfigureDlgSelectionListener());

		new MenuItem(menu, SWT.SEPARATOR);

		item = new MenuItem(menu, SWT.CASCADE | SWT.CHECK);
		item.setText(runThroughTunnel);

		// The flag is stored as a string. Only the exact value "true" checks the item; null or any
		// other text leaves it unchecked.
		String runThroughTunnelChecked = ObnonorDesignerPlugin
				.getRunThroughTunnel();
		if (runThroughTunnelChecked != null
				&& runThroughTunnelChecked.equals("true")) { //$NON-NLS-1$
			item.setSelection(true);
		} else {
			item.setSelection(false);
		}

		item.addSelectionListener(new TunnelSelectionListener());
	}

	class TunnelSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent event) {
			// SWT flips a check item's state before raising the selection event, so getSelection
			// already holds the new state, which is saved as "true" or "false".
			MenuItem item = (MenuItem) event.widget;
			ObnonorDesignerPlugin.setRunThroughTunnel(String.valueOf(item
					.getSelection()));

			// The monitor view is opened only when the item is turned on; turning it off just
			// saves the flag. A missing workbench, window or page ends the handler without opening
			// anything.
			if (item.getSelection()) {
				// Open up the TCP/IP monitor console if it is not already open
				try {
					IWorkbench workbench = PlatformUI.getWorkbench();
					if (workbench == null) {
						return;
					}

					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					if (window == null) {
						return;
					}

					IWorkbenchPage activePage = window.getActivePage();
					if (activePage != null) {
						// showView gives focus to the view if it is already open instead of
						// opening a second copy.
						activePage.showView("org.eclipse.wst.internet.monitor.view"); //$NON-NLS-1$
					}
				} catch (PartInitException pie) {
					pie.printStackTrace();
				}
			}
		}
	}

	class ServiceConsoleSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent event) {
			// The project is looked up when the item is clicked rather than when the menu was
			// built, and no server is passed.
			ObnonorBrowserLaunchConfigurationType.launchServiceConsole(IDEHelper
					.getActiveProject(), null);
		}
	}

	class ConfigureDlgSelectionListener extends SelectionAdapter {
		/**
		 * Opens the configuration dialog of the run launch group over the active shell, passing an
		 * empty selection.
		 */
		public void widgetSelected(SelectionEvent event) {
			// Handles the Run menu-option 'Configure Launch Settings'
			DebugUITools.openLaunchConfigurationDialogOnGroup(Display
					.getCurrent().getActiveShell(),
					new StructuredSelection(),
					IDebugUIConstants.ID_RUN_LAUNCH_GROUP);
		}
	}

}
