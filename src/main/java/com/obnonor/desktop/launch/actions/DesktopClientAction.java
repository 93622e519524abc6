/*
 * Builds the Run-menu pulldown for desktop clients. It holds a Run and a Debug cascade, each with
 * a default entry for the active project plus one entry per saved launch configuration of the
 * desktop client type, followed by an item that opens the launch configuration dialog. Whether the
 * top-level items are enabled comes from a flag that DesktopRunMenuActionHandler sets. Launches
 * target the project that is active when an entry is chosen.
 */
package com.obnonor.desktop.launch.actions;

import com.obnonor.common.launch.actions.RunMenuAction;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.desktop.DesktopPlugin;
import com.obnonor.wtp.launch.configuration.ObnonorClientLaunchConfigurationType;
import com.obnonor.wtp.launch.util.LaunchHelper;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class DesktopClientAction extends RunMenuAction
{

	/**
	 * Only an action with this id is handled by run(IAction); any other id does nothing.
	 */
	public static final String		START_CLIENT	= "com.obnonor.desktop.actions.StartObnonorClient";
	static	public String			fileName = "";
	public static Shell		_shell = null;	
	/**
	 * Recorded only by getMenu(Menu); nothing else here reads it.
	 */
	public	Menu			_parent = null;
	/** The menu last built, disposed when the next one is built */
	private	Menu			_menu = null;
	/**
	 * Defaults to false, so every top-level item stays disabled until setEnableMenuItem(true) is
	 * called.
	 */
	protected 	boolean			_enableMenuItem = false;				
				
	public DesktopClientAction()
	{
		this("Start a the selected Obnonor Desktop Application");
	}

	public DesktopClientAction(String label)
	{
		super(label);
	}


	/**
	 * Starts an application client.
	 */
	public void run()
	{
		// false selects run mode rather than debug.
		runObnonorDesktopClientApplication(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		if (action.getId().equals(START_CLIENT))
			runObnonorDesktopClientApplication(false);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	public void dispose()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window)
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowPulldownDelegate#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent)
	{
		_parent =parent;

		// A new menu is built on every call, so the launch configurations listed are current each
		// time the pulldown opens; the previous one is disposed with its images.
		Menu menu = new Menu(parent);
		addClientMenus(menu);
		
		return keepMenu(menu);
	}

	/**
	 * Same build as getMenu(Menu) but records no parent. Both overloads share the one kept menu,
	 * so a menu from either replaces the other's.
	 */
	public Menu getMenu(Control parent)
	{
		Menu menu = new Menu(parent);
		addClientMenus(menu);
		
		return keepMenu(menu);
	}

	/**
	 * Disposes the earlier menu only if it is still alive, which keeps at most one built menu at a
	 * time.
	 */
	private Menu keepMenu(Menu menu)
	{
		if (_menu != null && !_menu.isDisposed())
			_menu.dispose();
		_menu = menu;
		return menu;
	}

	public void addClientMenus(Menu menu)
	{

			// Two images are created per build. The dispose listener below frees them with the
			// menu; without it, each rebuild would leave them allocated.
			final Image runImage = DesktopPlugin.getImageDescriptor("icons/start-desktop-client.gif").createImage();
			final Image debugImage = DesktopPlugin.getImageDescriptor("icons/debug-desktop-client.gif").createImage();
			addObnonorClientMenus(menu, false, "Run", runImage);

			addObnonorClientMenus(menu, true, "Debug", debugImage);
			menu.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					runImage.dispose();
					debugImage.dispose();
				}
			});

		// Added after both cascades, so it is the third top-level item.
		MenuItem configurelaunch = new MenuItem(menu, SWT.CASCADE);
		configurelaunch.setText("Configure Client Launch Settings");
		configurelaunch.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				configureLaunchers();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				configureLaunchers();
			}
		});		
		
		// Only the top-level items are switched; the launch entries inside the submenus are
		// reached through their parent cascade.
		enableMenuItem(menu);
	}
	
	public void configureLaunchers() {
		
		
		// Called from a menu selection, so Display.getCurrent() is the UI thread's display; the
		// dialog opens on the run launch group with nothing preselected.
		DebugUITools
		.openLaunchConfigurationDialogOnGroup(
			Display.getCurrent().getActiveShell(),
			new StructuredSelection(),
			"org.eclipse.debug.ui.launchGroup.run");
	}	
	
	
	/**
	 * mode true means debug; it flows into both the default entry and every launch configuration
	 * entry.
	 */
	private void addObnonorClientMenus(Menu menu, final boolean mode, String title, Image image) {

		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		Menu subMenu = new Menu(item);
		item.setImage(image);
		item.setMenu(subMenu);
		item.setText(title);

		MenuItem defaultItem = new MenuItem(subMenu, SWT.CASCADE);
		defaultItem.setText("Default Obnonor Desktop Client");
		defaultItem.setImage(image);
		defaultItem.addSelectionListener(new SelectionListener() {
			// Captures mode at build time so the default entry keeps launching in the mode of its
			// cascade.
			boolean _bResult = mode;

			public void widgetSelected(SelectionEvent e) {
				runObnonorDesktopClientApplication(_bResult);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				runObnonorDesktopClientApplication(_bResult);
			}
		});

		addLaunchMenuItems(mode, image, subMenu, "com.obnonor.desktop.launchers.ObnonorDesktopClientLaunchConfigurationType");
	}

	/**
	 * Example: a desktop client configuration named "App" gets an entry, while one named
	 * "AppSHARED_INFO" is skipped. A configuration of another type, or one with a null id or name,
	 * is skipped too.
	 */
	private void addLaunchMenuItems(boolean mode, Image image, Menu subMenu, String typeToFind) {
		// A CoreException from the launch manager or from any configuration's getType ends the
		// scan; entries added before it stay in the submenu.
		try {
			ILaunchConfiguration[] launchTypes = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurations();

			for (int i = 0; i < launchTypes.length; i++) {
				ILaunchConfiguration launchType = launchTypes[i];
				String id = launchType.getType().getIdentifier();
				String name = launchType.getName();
				if (id != null && id.equals(typeToFind) && name != null
						&& !name.endsWith("SHARED_INFO")) {
					MenuItem item = new MenuItem(subMenu, SWT.CASCADE);
					item.setText(name);
					item.setImage(image);
					LaunchConfigurationSelectionListener listener = new LaunchConfigurationSelectionListener();
					listener.setLaunchType(launchType);
					listener.setMode(mode);
					item.addSelectionListener(listener);
				}
			}
		}
		catch (CoreException e) {
			// no launch items are added
		}
	}


	/**
	 * Launches the desktop client of the active project, in debug mode if requested.
	 */
	public void runObnonorDesktopClientApplication(boolean mode)
	{
		// The null third argument is passed on unchanged, and the project is read at call time.
		ObnonorClientLaunchConfigurationType.runObnonorClientApplication(
				mode, IDEHelper.getActiveProject(), null);
	}

	public void setActivePart(IAction action, IWorkbenchPart part)
	{
		
	}
	/**
	 * Read only while a menu is being built, so a change takes effect on the next build, not on a
	 * menu already showing.
	 */
	public void setEnableMenuItem(boolean enable){
		_enableMenuItem = enable;
	}

	public boolean getEnableMenuItem(){
		return _enableMenuItem;

	}
	/**
	 * A null menu is ignored.
	 */
	protected void enableMenuItem(Menu parent){
		if(parent != null){
			MenuItem menuItemList[] = parent.getItems();
			for(int i = 0 ; i < menuItemList.length ; i++)
				menuItemList[i].setEnabled(_enableMenuItem);
		}
		
	}

	
	/**
	 * One listener is created per launch configuration entry; setLaunchType and setMode must be
	 * called before it is attached, as addLaunchMenuItems does.
	 */
	class LaunchConfigurationSelectionListener extends SelectionAdapter
	{
		private  boolean _mode = false;
		private ILaunchConfiguration _launchType = null;
		public void widgetSelected(SelectionEvent e)
		{
			try
			{
				// The active project is looked up at click time; a CoreException is printed and
				// not passed on.
				LaunchHelper.launchObnonorClient(_launchType, _mode, IDEHelper.getActiveProject());
			}
			catch (CoreException e1)
			{
				e1.printStackTrace();
			}
		}
		public ILaunchConfiguration getLaunchType()
		{
			return _launchType;
		}
		public boolean isMode()
		{
			return _mode;
		}
		public void setLaunchType(ILaunchConfiguration clientLaunchType)
		{
			_launchType=clientLaunchType;
		}
		public void setMode(boolean mode)
		{
			_mode = mode;
		}
	}
}
