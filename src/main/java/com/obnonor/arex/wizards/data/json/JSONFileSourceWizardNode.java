package com.obnonor.arex.wizards.data.json;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

/**
 * JSON file source wizard node class.
 * 
 */
public class JSONFileSourceWizardNode extends BasicSourceWizardNode {

	/**
	 * <code>getWizard</code>.
	 * 
	 * @return IWizard
	 */
	public IWizard getWizard() {
		// This node opens no wizard; it only exposes an existing source.
		return null;
	}
	
	/**
	 * <code>getText</code>.
	 * @return String
	 */
	public String getText() {
		return sourceModel.getSource();
	}
    
    /**
	 * <code>getSourceValue</code>.
	 * 
	 * @return String
	 */
	public String getSourceValue() {
		// The source value is the source path itself.
		return getText();
	}
}
