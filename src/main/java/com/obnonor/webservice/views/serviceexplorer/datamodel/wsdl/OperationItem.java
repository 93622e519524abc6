package com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl;

import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.views.serviceexplorer.datamodel.FolderItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;

import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;

/**
 * OperationItem represents a WSDL operation item in the services
 * explorer view.
 * 
 */
public class OperationItem extends FolderItem {
   /**
    * The WSDL operation element of this OperationItem.
    */
   private WSDLOperationElement _wsdlOperationElement = null;
   
   /**
    * Constructs a new instance, with the specified parent and wsdl operation.
    * 
    * @param parent the parent of this object
    * @param wsdlOperationElement the wsdlOperation of this object
    */
   public OperationItem(ServiceExplorerObject parent, WSDLOperationElement wsdlOperationElement){
      super(parent, null);
      
      // Nothing is added under this item, so it is a leaf in the tree.
      setImage(WebServicePluginImages.get("com.obnonor.webservice.wsdl_operation_node.gif"));
      _wsdlOperationElement = wsdlOperationElement;
   }

   /**
    * Returns the WSDL operation element
    * 
    * @return WSDLOperationElement
    */
   public WSDLOperationElement getWSDLOperationElement(){
      return _wsdlOperationElement;
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getText()
    */
   public String getText(){
      // Fails if the operation element passed in was null.
      return _wsdlOperationElement.getName();
   }
}
