package com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl;

import com.obnonor.webservice.views.serviceexplorer.datamodel.FolderItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;
import com.obnonor.webservice.views.serviceexplorer.datamodel.WsdlService;
import com.obnonor.webservice.views.serviceexplorer.datamodel.services.ImplementationItem;
import com.obnonor.xml.Element;

import java.util.Enumeration;

import org.eclipse.wst.ws.internal.datamodel.BasicModel;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLServiceElement;

/**
 * ServicesFolderItem represents an array of WSDL service
 * elements int he services explorer view.
 * 
 */
public class ServicesFolderItem extends FolderItem {
	/**
	 * Constructs a new instance, with the specified parent and element.
	 * 
  	 * @param parent the parent of this object
     * @param element the element from which we create the ServicesFolderItem
	 */
	public ServicesFolderItem(ServiceExplorerObject parent, Element element){
		super(parent, element);
	}

	/**
	 * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getChildren()
	 */
	public Object[] getChildren(){
		// The WSDL is loaded on the first expansion; later calls answer the services loaded then.
		if (_children.isEmpty())
			loadServices();
		return _children.toArray();
	}
	
	/**
	 * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#hasChildren()
	 */
	public boolean hasChildren(){
		// Always true, so the WSDL is loaded only when the node is expanded.
		return true;
	}
	
	/**
	 * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getText()
	 */
	public String getText(){
		return "Services";
	}

	/**
	 * Loads all of the service items associated with this object.
	 */
	public void loadServices() {
      String wsdlLocation = null;

      BasicModel model = new BasicModel("wsdlModel");

		// Only these two parent types are handled. Any other parent leaves the location null.
		if(_parent instanceof WsdlService){
			wsdlLocation = "file:///" + ((WsdlService)_parent).getFile().getRawLocation().toOSString();
		}else if (_parent instanceof ImplementationItem){
			wsdlLocation = ((ImplementationItem)_parent).getWsdlLocation();
		}

		// The location is used both as the element's name and as the URL it loads from.
		WSDLElement wsdlLoader = new WSDLElement(wsdlLocation, model, wsdlLocation);

      try {
			wsdlLoader.loadWSDL();
			wsdlLoader.buildModel();

			Enumeration wsdlServiceElements = wsdlLoader.getElements("relWSDLService");
			while(wsdlServiceElements.hasMoreElements()){     
				WSDLServiceElement wsdlServiceElement = (WSDLServiceElement)wsdlServiceElements.nextElement();
				
				addItem(new ServiceItem(this,wsdlServiceElement));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
