package com.obnonor.plugin.wizards.elements;

import com.obnonor.common.ObnonorCommonPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Image;

/**
 *	Class that creates the node in the bridge classes wizard for the Swing bridge-class wizard
 */
public class NewSwingBridgeObjectWizardNode extends BridgeClassesWizardNode {
	
	/* Identifies the name of the icon for the wizard. */
	static final String WIZARD_PAGE_ICON = ObnonorCommonPlugin.getPluginResourceString("wizardpage.swingPluginBridgeObjectIcon");

	/**
	 *	Gets the wizard creator.
	 *	@return The new wizard
	 */
	public IWizard getWizard() {
		
		// Cached on first use so the user's input survives moving back and forth between nodes.
		if (wizard == null) {
			wizard = new NewSwingBridgeObjectWizard();
		}
		return wizard;
	}
	

	/* getText
	 * Label shown for this node.
	 */
	public String getText() {
		return Messages.swing_bridge_wiz_title;
	}
	/* getImage
	 */
	public Image getImage() {
		ImageDescriptor descriptor = ObnonorCommonPlugin.getImageDescriptor(WIZARD_PAGE_ICON);
		// Returns null when no descriptor is found, which label providers treat as no icon; a
		// created Image is not cached here.
		if (descriptor != null)
			return descriptor.createImage();

		return null;
	}

    /**
     * @return String the description used in ObnonorBridgeClassesInitialWizardPage
     */
    public String getDescription() {
        return Messages.swing_bridge_wiz_desc;
    }
}
