/*
 * Fills a form section with three image hyperlinks that launch the project held in _project: run,
 * debug, and run in browser. Each link's listener reads _project only when clicked, so setProject
 * may be called before or after createSectionBody, and a later call changes which project every
 * link launches. The document passed to initialize is ignored, so the section keeps no data from
 * the edited file.
 */
package com.obnonor.editors.core;

import com.obnonor.common.events.HyperlinkMouseListener;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.wtp.launch.configuration.ObnonorBrowserLaunchConfigurationType;
import com.obnonor.wtp.launch.configuration.ObnonorClientLaunchConfigurationType;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.w3c.dom.Document;

public class StartApplicationSection extends GenericSection {

	// resource for launch
	private IProject _project = null;

	/**
	 * Set project for launch
	 * @param project
	 */
	public void setProject(IProject project) {
		_project = project;
	}

	// fill actual body of section
	public void createSectionBody(Composite parent) {

		// A default GridLayout has one column, so the three links stack vertically in the order
		// they are created below.
		parent.setLayout(new GridLayout());

		// link Run Application
		ImageHyperlink runApplicationHyperlink = _formToolkit.createImageHyperlink(parent, 128);
		runApplicationHyperlink.setText("Run application");
		runApplicationHyperlink.setImage(ObnonorImages._startApplication);
		runApplicationHyperlink.addMouseListener(new HyperlinkMouseListener() {
			public void execute() {
				ObnonorClientLaunchConfigurationType.runObnonorClientApplication(false, _project);
			}
		});

		// link Debug Application
		ImageHyperlink debugApplicationHyperlink = _formToolkit.createImageHyperlink(parent, 128);
		debugApplicationHyperlink.setText("Debug application");
		debugApplicationHyperlink.setImage(ObnonorImages._debugApplication);
		debugApplicationHyperlink.addMouseListener(new HyperlinkMouseListener() {
			public void execute() {
				// Same launcher call as the run link; passing true instead of false is the only
				// difference between the two links.
				ObnonorClientLaunchConfigurationType.runObnonorClientApplication(true, _project);
			}
		});

		// link Run in Browser
		ImageHyperlink startInBrowserHyperlink = _formToolkit.createImageHyperlink(parent, 128);
		startInBrowserHyperlink.setText("Run application in browser");
		startInBrowserHyperlink.setImage(ObnonorImages._startInBrowser);
		startInBrowserHyperlink.addMouseListener(new HyperlinkMouseListener() {
			public void execute() {
				ObnonorBrowserLaunchConfigurationType.launchApplicationInBrowser(_project, null, null);
			}
		});

	}

	// do nothing
	public void initialize(Document document) {

	}

}
