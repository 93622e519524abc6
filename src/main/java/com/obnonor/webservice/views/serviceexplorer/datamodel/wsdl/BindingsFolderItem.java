package com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl;

import com.obnonor.webservice.views.serviceexplorer.datamodel.FolderItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;
import com.obnonor.xml.Element;

import java.util.Enumeration;

import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLServiceElement;

/**
 * BindingsFolderItem represents an array of WSDL binding folder 
 * items in the services explorer view.
 * 
 */
public class BindingsFolderItem extends FolderItem {
   /**
    * Constructs a new instance, with the specified parent and element.
    * 
    * @param parent the parent of this object
    * @param element the element from which we create BindingsFolderItem
    */
   public BindingsFolderItem(ServiceExplorerObject parent, Element element){
      super(parent, element);
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getChildren()
    */
   public Object[] getChildren(){
      // The bindings are loaded on the first expansion only.
      if (_children.isEmpty())
         loadBindings();
      return _children.toArray();
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#hasChildren()
    */
   public boolean hasChildren(){
      // Always true, so the children are loaded only when the node is expanded.
      return true;
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getText()
    */
   public String getText(){
      return "Bindings";
   }  
   
   /**
    * Loads all of the binding items associated with this object.
    */
   public void loadBindings() {
      // The parent must be the wsdl-package ServiceItem, otherwise a ClassCastException is thrown.
      WSDLServiceElement wsdlServiceElement = ((ServiceItem)_parent).getWSDLServiceElement();

      // The name of the binding relation in the WSDL explorer data model.
      Enumeration wsdlBindingElements = wsdlServiceElement.getElements("relWSDLBinding");
      while(wsdlBindingElements.hasMoreElements()){
         WSDLBindingElement bindingElement = (WSDLBindingElement)wsdlBindingElements.nextElement();
         addItem(new BindingItem(this,bindingElement));
      }
   }
}
