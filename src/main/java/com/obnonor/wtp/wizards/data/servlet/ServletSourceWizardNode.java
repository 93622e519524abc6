/*
 * Uses the source model's source as its label and returns it with a leading slash as its value, so
 * "MyServlet" gives "/MyServlet". No wizard is offered.
 */
package com.obnonor.wtp.wizards.data.servlet;

import com.obnonor.designer.wizards.data.BasicSourceWizardNode;

import org.eclipse.jface.wizard.IWizard;

public class ServletSourceWizardNode extends BasicSourceWizardNode
{

	public IWizard getWizard() 
	{
		return null;
	}
	
	public String getText()
	{
		return sourceModel.getSource();
	}
	
	public String getSourceValue()
	{
		return "/" + getText();
	}

}
