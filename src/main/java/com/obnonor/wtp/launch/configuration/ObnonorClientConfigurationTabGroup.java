package com.obnonor.wtp.launch.configuration;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaArgumentsTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaClasspathTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;

/**
 * Collects the configuration tabs for the Obnonor Client configuration type: the client, server
 * and size tabs, then the Java tabs whose arguments, JRE and classpath the client launch reads.
 */
public class ObnonorClientConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public ObnonorClientConfigurationTabGroup() {
		super();
	}

	/**
	 * The dialog shows the tabs in this array's order. Each call makes new tab objects.
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// createTabs ignores the dialog and mode, so callers pass null and "" to get the defaults.
		setTabs(new ILaunchConfigurationTab[] {
				new ObnonorClientConfigurationTab(),
				new ObnonorClientServerConfigurationTab(),
				new ObnonorClientSizeConfigurationTab(),
				new JavaArgumentsTab(),
				new JavaJRETab(),
				new JavaClasspathTab(),
				new CommonTab()
		});
	}
}
