package com.obnonor.webservice.views.serviceexplorer.datamodel.services;

import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.views.serviceexplorer.datamodel.FolderItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;
import com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl.ServicesFolderItem;
import com.obnonor.xml.Element;

import org.eclipse.swt.graphics.Image;

/**
 * An ImplementationItem represents a folder item in the Service Explorer view.  This
 * specific implementation is specific to a WSDL implementation, which is essentially
 * just a WSDL document. 
 * 
 */
public class ImplementationItem extends FolderItem {
   /**
    * The WSDL Location associated with this ImplementationItem.
    */
   private String _wsdlLocation = null;
   
   /**
    * Constructs a new instance with the specified attributes.
    * 
    * @param parent this parent of this object
    * @param element the XML element from which we are constructing this object
    * @param wsdlLocation the WSDL Location as string
    */
   public ImplementationItem(ServiceExplorerObject parent, Element element, String wsdlLocation) {
      super(parent, element);
 
      // May be null or empty. The nested services folder passes it on as-is to the WSDL loader.
      _wsdlLocation = wsdlLocation;
      
      setImage(WebServicePluginImages.get("com.obnonor.webservice.wsdl.gif"));
      
      Image image = WebServicePluginImages.get("com.obnonor.webservice.openFolder.gif");
      // The services folder checks for an ImplementationItem parent to find the WSDL location, so
      // this object must be its parent.
      ServicesFolderItem servicesFolderItem = new ServicesFolderItem(this,null);
      servicesFolderItem.setImage(image);

      addItem(servicesFolderItem);
   }

   /**
    * Return the WSDL Location associated with this ImplementationItem.
    * 
    * @return the WSDL Location as string
    */
   public String getWsdlLocation() {
      return _wsdlLocation;
   }
}
