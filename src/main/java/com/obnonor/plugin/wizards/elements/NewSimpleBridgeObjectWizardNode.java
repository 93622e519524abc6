package com.obnonor.plugin.wizards.elements;

import com.obnonor.common.ObnonorCommonPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Image;

/**
 *	Class that creates the node in the bridge classes wizard for the simple bridge-class wizard
 */
public class NewSimpleBridgeObjectWizardNode extends BridgeClassesWizardNode {
	
	/* Identifies the name of the icon for the wizard. */
	static final String WIZARD_PAGE_ICON = ObnonorCommonPlugin.getPluginResourceString("wizardpage.simplePluginBridgeObjectIcon");

	/**
	 *	Gets the wizard creator.
	 *	@return The new wizard
	 */
	public IWizard getWizard() {
		
		// Created once and cached, so returning to this node keeps the same wizard and its entered
		// values.
		if (wizard == null) {
			wizard = new NewSimpleBridgeObjectWizard();
		}
		return wizard;
	}
	

	/* getText
	 * Label shown for this node.
	 */
	public String getText() {
		return Messages.simple_bridge_wiz_title;
	}
	/* getImage
	 */
	public Image getImage() {
		ImageDescriptor descriptor = ObnonorCommonPlugin.getImageDescriptor(WIZARD_PAGE_ICON);
		// No icon is shown when the resource key has no descriptor; each call creates a new Image
		// the caller must dispose.
		if (descriptor != null)
			return descriptor.createImage();

		return null;
	}

    /**
     * @return String the description used in ObnonorBridgeClassesInitialWizardPage
     */
    public String getDescription(){
        return Messages.simple_bridge_wiz_desc;
    }
}
