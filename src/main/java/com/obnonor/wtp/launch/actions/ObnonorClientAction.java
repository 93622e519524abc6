/*
 * Extends the shared run menu with three cascades placed at the top: Run, Debug and Run in
 * Browser. Each cascade holds a default entry followed by one entry for each saved launch
 * configuration of the matching type. Both these cascades and the inherited items are added only
 * for Java platform or Java toolkit projects; for any other project, or none, the menu stays
 * empty. Running the action directly starts the client for the active project in run mode. Every
 * launch looks up the active project at click time, not when the menu was built.
 */
package com.obnonor.wtp.launch.actions;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.wtp.launch.configuration.ObnonorBrowserLaunchConfigurationType;
import com.obnonor.wtp.launch.configuration.ObnonorClientLaunchConfigurationType;
import com.obnonor.wtp.launch.util.LaunchHelper;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * When the action is run, the application of the active project is started
 * in the Obnonor Client. Its pull-down menu offers run, debug and browser
 * launches, including the matching saved launch configurations.
 */

public class ObnonorClientAction extends CommonRunMenuAction {

	// Commands
	public static final String START_SERVER = "com.obnonor.designer.actions.StartObnonorServer"; //$NON-NLS-1$

	public static final String STOP_SERVER = "com.obnonor.designer.actions.StopObnonorServer"; //$NON-NLS-1$

	public static final String START_CLIENT = "com.obnonor.designer.actions.StartObnonorClient"; //$NON-NLS-1$

	public static String fileName = ""; //$NON-NLS-1$

	public static Shell _shell = null;

	/**
	 * Binds one saved configuration to a mode. A new instance is created for each configuration
	 * item, so every item keeps its own pair.
	 */
	private class LaunchConfigurationSelectionListener extends
			SelectionAdapter {

		/**
		 * True means debug; it is handed to LaunchHelper as the mode flag.
		 */
		private boolean _mode = false;

		private ILaunchConfiguration _launchType = null;

		public void widgetSelected(SelectionEvent event) {
			try {
				// A CoreException from the launch is printed, and the click then has no further
				// effect.
				LaunchHelper.launchObnonorClient(_launchType, _mode, IDEHelper
						.getActiveProject());
			} catch (CoreException ce) {
				ce.printStackTrace();
			}
		}

		public ILaunchConfiguration getLaunchType() {
			return _launchType;
		}

		public boolean isMode() {
			return _mode;
		}

		public void setLaunchType(ILaunchConfiguration type) {
			_launchType = type;
		}

		public void setMode(boolean mode) {
			_mode = mode;
		}
	}

	public ObnonorClientAction() {
		this("Start a the selected Obnonor Application"); //$NON-NLS-1$
	}

	public ObnonorClientAction(String text) {
		super(text);
	}

	public void run() {
		runObnonorClientApplication(false);
	}

	public void run(IAction action) {
		runObnonorClientApplication(false);
	}

	/**
	 * The project check guards the whole menu, including the inherited items. The index goes 0, 1,
	 * 2, so Run, Debug and Run in Browser sit at the top, above the separator and items that
	 * super.addClientMenus appended.
	 */
	public void addClientMenus(Menu menu) {
		IProject project = IDEHelper.getActiveProject();
		if (project != null
				&& (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject
						.isJavaToolkitProject(project))) {
			super.addClientMenus(menu);

			int index = 0;

			addObnonorClientMenus(menu, false, "Run",
					ObnonorImages._startApplication, index++);
			addObnonorClientMenus(menu, true, "Debug",
					ObnonorImages._debugApplication, index++);

			addBrowserClientMenus(menu, false, "Run in Browser",
					ObnonorImages._startInBrowser, index++);
		}
	}

	private void addObnonorClientMenus(Menu menu, boolean bDebug, String title,
			Image icon, int index) {
		// The item is inserted at the given position rather than appended, which puts it ahead of
		// the inherited items.
		MenuItem item = new MenuItem(menu, SWT.CASCADE, index);
		Menu obnonorSubMenu = new Menu(item);
		item.setImage(icon);
		item.setMenu(obnonorSubMenu);
		item.setText(title);

		// A final copy lets the anonymous listener below capture the flag.
		final boolean _bResult = bDebug;

		MenuItem subItem = new MenuItem(obnonorSubMenu, SWT.CASCADE);
		subItem.setText("Default Obnonor Client"); //$NON-NLS-1$
		subItem.setImage(icon);
		subItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				runObnonorClientApplication(_bResult);
			}
		});

		// Find all Obnonor Client Launch Configurations
		final String LAUNCH_CONFIGURATIONS = "com.obnonor.designer.launchers.ObnonorClientLaunchConfigurationType";//$NON-NLS-1$
		// Saved client configurations are listed after the default entry, in the order the launch
		// manager returns them.
		addLaunchMenuItems(bDebug, icon, obnonorSubMenu, LAUNCH_CONFIGURATIONS);
	}

	private void addBrowserClientMenus(Menu menu, boolean bDebug, String title,
			Image icon, int index) {
		MenuItem item = new MenuItem(menu, SWT.CASCADE, index);
		Menu browserSubMenu = new Menu(item);
		item.setImage(icon);
		item.setMenu(browserSubMenu);
		item.setText(title);

		MenuItem subItem = new MenuItem(browserSubMenu, SWT.CASCADE);
		subItem.setText("Default Web Browser"); //$NON-NLS-1$
		subItem.setImage(icon);
		subItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The default browser entry passes null for both the configuration and the server.
				ObnonorBrowserLaunchConfigurationType.launchApplicationInBrowser(
						IDEHelper.getActiveProject(), null, null);
			}
		});

		// Find all Obnonor Browser Launch Configurations
		final String LAUNCH_CONFIGURATIONS = "com.obnonor.designer.launchers.ObnonorBrowserLaunchConfigurationType";//$NON-NLS-1$
		// Browser configurations get the same LaunchConfigurationSelectionListener as client ones,
		// so they are launched through LaunchHelper with the flag given here, which the caller
		// sets to false.
		addLaunchMenuItems(bDebug, icon, browserSubMenu, LAUNCH_CONFIGURATIONS);
	}

	protected void addLaunchMenuItems(boolean bDebug, Image icon,
			Menu subMenu, String LAUNCH_CONFIGURATIONS) {
		try {
			// All saved configurations of every type are fetched and then filtered by type id. For
			// example, a matching config named "MyApp" gets an item, while one named
			// "MyAppSHARED_INFO" is skipped.
			ILaunchConfiguration[] launchTypes = DebugPlugin.getDefault()
					.getLaunchManager().getLaunchConfigurations();
			for (int i = 0; i < launchTypes.length; i++) {
				ILaunchConfiguration launchType = launchTypes[i];
				String id = launchType.getType().getIdentifier();
				String name = launchType.getName();
				if (id != null && id.equals(LAUNCH_CONFIGURATIONS) && name != null
						&& !name.endsWith("SHARED_INFO")) { //$NON-NLS-1$
					MenuItem subItem = new MenuItem(subMenu, SWT.CASCADE);
					subItem.setText(name);
					subItem.setImage(icon);
					LaunchConfigurationSelectionListener selectionListener = new LaunchConfigurationSelectionListener();
					selectionListener.setLaunchType(launchType);
					selectionListener.setMode(bDebug);
					subItem.addSelectionListener(selectionListener);
				}
			}
		} catch (CoreException ce) {
		}
	}

	/**
	 * Always passes the active project with no server, whereas RunApplication can pass the server
	 * of a selected module.
	 */
	public void runObnonorClientApplication(boolean bDebug) {
		ObnonorClientLaunchConfigurationType.runObnonorClientApplication(
				bDebug, IDEHelper.getActiveProject(), null);
	}
}
