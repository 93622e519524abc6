/*
 * Presents an existing JSP source as a node with no wizard; its label and source value are both
 * the model's source path.
 */
package com.obnonor.wtp.wizards.data.jsp;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class JspSourceWizardNode extends BasicSourceWizardNode {

	public IWizard getWizard() {
		return null;
	}
	
	public String getText() {
		return this.sourceModel.getSource();
	}
	
	public String getSourceValue() {
		return this.getText();
	}
}
