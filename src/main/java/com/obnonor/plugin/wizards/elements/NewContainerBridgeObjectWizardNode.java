/*
 * Selection entry for the container bridge wizard. It builds that wizard on first request and
 * gives its title, description and icon.
 */
package com.obnonor.plugin.wizards.elements;

import com.obnonor.common.ObnonorCommonPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Image;

public class NewContainerBridgeObjectWizardNode extends BridgeClassesWizardNode {

	/**
	 * Icon key read once, when the class loads, then used as the image descriptor path.
	 */
	static final String WIZARD_PAGE_ICON = ObnonorCommonPlugin.getPluginResourceString("wizardpage.containerBridgeObjectIcon");
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#getWizard()
	 */
	public IWizard getWizard() {
		// Created on the first call and reused afterwards, so isContentCreated becomes true and
		// dispose has a wizard to release.
		if (wizard == null) {
			wizard = new NewContainerBridgeObjectWizard();
		}
		return wizard;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#getText()
	 */
	public String getText() {
		return Messages.container_bridge_wiz_title;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#getImage()
	 */
	public Image getImage() {
		// Builds a fresh Image from the descriptor on every call; with no descriptor, null is
		// returned.
		ImageDescriptor descriptor = ObnonorCommonPlugin.getImageDescriptor(WIZARD_PAGE_ICON);
		if(descriptor != null)
			return descriptor.createImage();
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#getDescription()
	 */
	public String getDescription() {

		return Messages.container_bridge_wiz_desc;
	}
}
