/*
 * Base for wizard-selection entries. Each entry holds at most one wizard in the shared wizard
 * field, reports its content as created once that field is set, and disposes that wizard along
 * with itself. By default it returns no wizard, empty text, no image and no extent. The three node
 * subclasses shown override the wizard, text, image and description.
 */
package com.obnonor.plugin.wizards.elements;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public abstract class BridgeClassesWizardNode implements IWizardNode {

	/**
	 * Null until a subclass's getWizard creates the wizard; dispose and isContentCreated both test
	 * it.
	 */
	protected IWizard wizard;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#dispose()
	 */
	public void dispose() {
		if (wizard != null) {
			wizard.dispose();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#isContentCreated()
	 */
	public boolean isContentCreated() {
		return wizard != null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#getExtent()
	 */
	public Point getExtent() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#getWizard()
	 */
	public IWizard getWizard() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#getText()
	 */
	public String getText() {
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#getImage()
	 */
	public Image getImage() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizardNode#getDescription()
	 */
	public String getDescription() {

		return Messages.bridgeClassesWizardNode_default_desc;
	}
}
