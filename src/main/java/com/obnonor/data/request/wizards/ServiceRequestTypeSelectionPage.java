/*
 * Wizard page that lists the service request types and gives each one a node that builds a
 * ServiceRequestWizard when first asked. Within this page, the name ServiceRequestWizardNode
 * refers to the nested class, not to the top-level class of that name in the same package.
 */
package com.obnonor.data.request.wizards;

import com.obnonor.common.constants.XmlConstants;
import com.obnonor.plugin.common.wizards.TypeSelectionPage;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.graphics.Point;

public class ServiceRequestTypeSelectionPage extends TypeSelectionPage {

	private Designer designer;
	public ServiceRequestTypeSelectionPage(Designer designer)
	{
		this.designer = designer;
		setTitle("Create Service Request");
		setDescription("Select the type of service request to be created.");
	}
	
	protected String[] getTypes()
	{
		return XmlConstants.SERVICE_REQUEST_TYPES;
	}

	protected IWizardNode getWizardNode(String type)
	{
		return new ServiceRequestWizardNode(type);
	}
	
	class ServiceRequestWizardNode implements IWizardNode
	{
		Wizard wizard;
		
		String type;
		
		public ServiceRequestWizardNode(String type)
		{
			this.type = type;
		}
		
		public void dispose() {
			if(wizard!=null)
			{
				wizard.dispose();
			}
		}

		public Point getExtent() {
			return null;
		}

		/**
		 * The wizard is built on first call and cached. The type 'serviceRequest' gives the plain
		 * wizard; every other type passes true, which ServiceRequestWizard takes as its embedded
		 * mode.
		 */
		public IWizard getWizard() {
			if(wizard==null)
			{
				boolean isGroupDataRequest = true;
				if(type.equals("serviceRequest"))
				{
					isGroupDataRequest = false;
				}
				
				wizard = new ServiceRequestWizard(designer,isGroupDataRequest);
			}
			return wizard;
		}

		/**
		 * This is true only once getWizard has run.
		 */
		public boolean isContentCreated() {
			return wizard!=null;
		}
		
	}

}
