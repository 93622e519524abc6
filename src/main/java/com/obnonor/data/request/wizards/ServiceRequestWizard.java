/*
 * Single-page wizard that creates a service request element in the designer's document. The
 * constructor's flag decides which init page addPages installs. performFinish asks that page to
 * build the element, notifies the designer, marks the editor dirty and keeps the resulting DOM
 * element for getServiceRequestCreated.
 */
package com.obnonor.data.request.wizards;

import com.obnonor.data.DataPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.jface.wizard.Wizard;
import org.w3c.dom.Element;

public class ServiceRequestWizard extends Wizard
{
	private Designer designer;
	
	private ServiceRequestInitPage newServiceRequestInitPage;
	
	private Element serviceRequestCreated;
	
	private boolean isEmbedded = false;
	
	public ServiceRequestWizard(Designer designer,boolean isEmbedded)
	{
		this.designer = designer;
		
    	setWindowTitle("Service Request Wizard - Obnonor Studio");
    	
    	setDefaultPageImageDescriptor(DataPluginImages.getDescriptor("com.obnonor.data.service_request_wizard.gif"));
		
		this.isEmbedded = isEmbedded;
	}
	
	public void addPages()
	{
		if(isEmbedded)
		{
			newServiceRequestInitPage = new EmbeddedServiceRequestInitPage(designer);
		}
		else
		{
			newServiceRequestInitPage = new ServiceRequestInitPage(designer);
		}
		addPage(newServiceRequestInitPage);
		
        // Back and Next stay visible even though only one page is added.
        setForcePreviousAndNextButtons(true);
	}
	
	public boolean performFinish()
	{
		ElementModel root = designer.getRootElement();
		ElementModel requestRootElement = 
			newServiceRequestInitPage.createRequestElement(root);
		// createRequestElement has already inserted the element under root; this notification and
		// the dirty flag let the editor reflect it.
		designer.fireElementAdded(requestRootElement,root);
		DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
		serviceRequestCreated = requestRootElement.getFileElement();
		return true;
	}
	
	public Element getServiceRequestCreated()
	{
		// This is null until performFinish has run.
		return serviceRequestCreated;
	}
	
    public boolean canFinish() {
    	if(getContainer().getCurrentPage()==newServiceRequestInitPage) {
    		// On the embedded page, Finish also needs isSpecify() to be true, on top of the page
    		// being complete.
    		if(newServiceRequestInitPage instanceof EmbeddedServiceRequestInitPage) {
    			if(newServiceRequestInitPage.isPageComplete()&&((EmbeddedServiceRequestInitPage)newServiceRequestInitPage).isSpecify()) {
    				return true;
    			} else {
    				return false;
    			}
    		}
    		else {
    			return newServiceRequestInitPage.isPageComplete();
    		}
    	} else {
        	return super.canFinish();  		
        }
    }
}
