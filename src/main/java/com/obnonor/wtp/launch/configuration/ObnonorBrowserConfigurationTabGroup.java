/*
 * Builds the launch dialog's tab set: the browser tab first, then the client and client-server
 * tabs, created fresh on each createTabs call.
 */
package com.obnonor.wtp.launch.configuration;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Collects the configuration tabs for the Obnonor Browser configuration type
 */
public class ObnonorBrowserConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {
	
	/**
	 * Holds the tabs from the latest createTabs call; it is null before that call.
	 */
	private ILaunchConfigurationTab[] _tabs = null;
	
	public ObnonorBrowserConfigurationTabGroup() {
		super();
	}

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The dialog and mode are ignored, which lets launchApplicationInBrowser call this with
		// null and "".
		_tabs = new ILaunchConfigurationTab[] { 
				new ObnonorBrowserConfigurationTab(),	
				new ObnonorClientConfigurationTab(),
				new ObnonorClientServerConfigurationTab()
		};
		setTabs(_tabs);
	}
}
