package com.obnonor.designer.wizards;

import org.eclipse.jface.wizard.IWizard;

/**
 * Implemented by extension template wizards that apply an MCO template
 * to the selected element(s).
 * */
public interface IMcoWizardExtensionPoint {
	
	/**
	 * Sets the parent wizard 
	 * */
	public void setParentWizard(IWizard pw);
		
	/**
	 * Called when the wizard is finilized, perform the neccessary 
	 * document transformation to apply the template to the selected 
	 * element(s)
	 * 
	 * */
	public boolean performFinish();
	
	/**
	 * Gets the MCO name, ex: com.obnonor.client.template.GridGroup 
	 * 
	 * */
	public String getMCOName();
	
	/**
	 * Returns whether or not the mco can be nested in another mco
	 * */
	public boolean isNested();
	
	/** 
	 * Indicates to this class whether or not a nested wizard wants to implement this extension template
	 * */
	public void setNested(boolean isNested);
}
