package com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl;

import com.obnonor.webservice.views.serviceexplorer.datamodel.FolderItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;
import com.obnonor.xml.Element;

import java.util.Enumeration;

import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;

/**
 * OperationsFolderItem represents an array of WSDL operation folder 
 * items in the services explorer view.
 * 
 */
public class OperationsFolderItem extends FolderItem {
   /**
    * Constructs a new instance, with the specified parent and element.
    * 
    * @param parent the parent of this object
    * @param element the element from which we create OperationsFolderItem
    */
   public OperationsFolderItem(ServiceExplorerObject parent, Element element){
      super(parent, element);
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getChildren()
    */
   public Object[] getChildren(){
      // The operations are loaded on the first expansion only.
      if (_children.isEmpty())
         loadOperations();
      return _children.toArray();
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#hasChildren()
    */
   public boolean hasChildren(){
      // Always true, so the operations are loaded only when the node is expanded.
      return true;
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getText()
    */
   public String getText(){
      return "Operations";
   }
   
   /**
    * Loads all of the operation items associated with this object.
    */
   public void loadOperations() {
      // The parent must be a BindingItem, otherwise a ClassCastException is thrown.
      WSDLBindingElement wsdlBindingElement = ((BindingItem)_parent).getWSDLBindingElement();

      Enumeration wsdlOperationElements = wsdlBindingElement.getElements("relWSDLOperation");
      while(wsdlOperationElements.hasMoreElements()){
         WSDLOperationElement operationElement = (WSDLOperationElement)wsdlOperationElements.nextElement();
         addItem(new OperationItem(this,operationElement));
      }
   }
}
