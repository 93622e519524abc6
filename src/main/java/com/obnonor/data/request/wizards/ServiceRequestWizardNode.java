/*
 * Base class for wizard nodes that carry a service request element type and a shared request
 * model, leaving it to subclasses to create the wizard. dispose and isContentCreated act only on a
 * wizard that a subclass has assigned to the protected field.
 */
package com.obnonor.data.request.wizards;

import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.swt.graphics.Point;

public abstract class ServiceRequestWizardNode implements IWizardNode
{
	protected IWizard wizard;
	private String elementType;
	protected ServiceRequestModel requestModel;
	
	public void setElementType(String serviceRequestType)
	{
		this.elementType = serviceRequestType;
	}
	
	public void dispose() {
		if(wizard!=null)
		{
			wizard.dispose();
		}
	}

	public Point getExtent() 
	{
		return null;
	}

	public boolean isContentCreated() 
	{
		return wizard!=null;
	}

	public String getElementType()
	{
		return this.elementType;
	}
	
	public ServiceRequestModel getRequestModel()
	{
		return requestModel;
	}
	
	public void setRequestModel(ServiceRequestModel requestModel)
	{
		this.requestModel = requestModel;
	}
}
