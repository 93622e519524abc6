/*
 * Fills a configuration section's body with a one-column grid holding a single hyperlink to the
 * project's server configuration file, shown with an icon from the form editors plugin.
 */
package com.obnonor.arex.editors;

import com.obnonor.FormEditorsPlugin;
import com.obnonor.editors.overview.sections.ConfigurationSection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AjaxConfigurationSection extends ConfigurationSection{

	@SuppressWarnings("restriction")
	@Override
	public void createSectionBody(Composite composite) {
		composite.setLayout(new GridLayout());
		// The icon path resolves against the plugin whose id is FormEditorsPlugin.PLUGIN_ID, not
		// the Arex plugin.
		ImageDescriptor descriptor = FormEditorsPlugin.getImageDescriptor("icons/config_files_server.gif");
		// Reads _obnonorProject, which ArexApplicationOverview sets through setObnonorProject
		// before it calls create.
		this.createHyperlink(composite,"Server Configuration",this.getImage(composite.getDisplay(), descriptor),_obnonorProject.getObnonorProjectSettings().getServerConfigurationFile(), "com.obnonor.editors.serverxml.ServerXmlEditor", "project_server_file_location");
		
	}

}
