package com.obnonor.desktop.launch.configuration;

import com.obnonor.wtp.launch.configuration.ObnonorClientConfigurationTab;
import com.obnonor.wtp.launch.configuration.ObnonorClientSizeConfigurationTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaArgumentsTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;

/**
 * Collects the configuration tabs for the Obnonor Desktop Client configuration type: the desktop
 * workspace, the project and the window size the launch reads, the arguments and the JRE.
 */
public class ObnonorDesktopClientConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// The array order is the tab order in the dialog; every mode gets the same tabs, since
		// mode is not read.
		setTabs(new ILaunchConfigurationTab[] {
				new ObnonorDesktopClientConfigurationTab(),
				new ObnonorClientConfigurationTab(),
				new ObnonorClientSizeConfigurationTab(),
				new JavaArgumentsTab(),
				new JavaJRETab(),
				new CommonTab()
		});
	}
}
