package com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl;

import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.views.serviceexplorer.datamodel.FolderItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;

import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;

/**
 * BindingItem represents a WSDL binding item in the services
 * explorer view.
 * 
 */
public class BindingItem extends FolderItem{
   /**
    * The binding of this BindingItem.
    */
   private WSDLBindingElement _wsdlBindingElement = null;
   
   /**
    * Constructs a new instance, with the specified parent and WSDL binding.
    * 
    * @param parent the parent of this BindingItem
    * @param wsdlBindingElement the binding of this service
    */
   public BindingItem(ServiceExplorerObject parent, WSDLBindingElement wsdlBindingElement){
      // There is no XML element here. The label and the operations come from the WSDL binding
      // model.
      super(parent, null);
      
      _wsdlBindingElement = wsdlBindingElement;
      setImage(WebServicePluginImages.get("com.obnonor.webservice.wsdl_binding_node.gif"));
      
      Image image = WebServicePluginImages.get("com.obnonor.webservice.openFolder.gif");
      // The operations folder casts its parent to BindingItem, so it must be created with this
      // item as parent.
      OperationsFolderItem operationsFolderItem = new OperationsFolderItem(this, null);
      operationsFolderItem.setImage(image);

      addItem(operationsFolderItem);
   }
   
   /**
    * Returns the WSDL binding element
    * 
    * @return WSDLBindingElement
    */
   public WSDLBindingElement getWSDLBindingElement(){
      return _wsdlBindingElement;
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getText()
    */
   public String getText(){
      // Fails if the binding element passed in was null.
      return _wsdlBindingElement.getName();
   }

}
