package com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl;

import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.views.serviceexplorer.datamodel.FolderItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;

import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLServiceElement;

/**
 * ServiceItem represents a WSDL service element int he service
 * explorer view.
 * 
 */
public class ServiceItem extends FolderItem {
   /**
    * The WSDL service element of this object
    */
	private WSDLServiceElement _wsdlServiceElement = null;
	
	/**
	 * Constructs a new instance, with the specified parent and service model.
	 * 
	 * @param parent the parent of this object
	 * @param wsdlServiceElement the wsdlServiceElement of this object
	 */
	public ServiceItem(ServiceExplorerObject parent, WSDLServiceElement wsdlServiceElement) {
		// There is no XML element here. The WSDL service element supplies the label and the
		// bindings.
		super(parent, null);
		_wsdlServiceElement = wsdlServiceElement;
		
		setImage(WebServicePluginImages.get("com.obnonor.webservice.wsdl_service_node.gif"));
		
		Image image = WebServicePluginImages.get("com.obnonor.webservice.openFolder.gif");
		// The bindings folder casts its parent to this class to reach the service element.
		BindingsFolderItem bindingsFolderItem = new BindingsFolderItem(this, null);
		bindingsFolderItem.setImage(image);

		addItem(bindingsFolderItem);
	}
	
	/**
	 * Returns the WSDL service element of this ServiceItem
	 * 
	 * @return WSDLServiceElement
	 */
	public WSDLServiceElement getWSDLServiceElement(){
		return _wsdlServiceElement;
	}
		
	/**
	 * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getText()
	 */
	public String getText(){
		// Fails if the service element passed in was null.
		return _wsdlServiceElement.getName();
	}
}
