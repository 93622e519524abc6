package com.obnonor.webservice.views.serviceexplorer.datamodel.services;

import com.obnonor.webservice.views.serviceexplorer.datamodel.FolderItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject;
import com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceItem;
import com.obnonor.xml.Element;

/**
 * This ImplementationsFolderItem represents the implementations folder
 * for a service item.
 * 
 */
public class ImplementationsFolderItem extends FolderItem {
   /**
    * Constructs a new instance, with the specified parent and element.
    * 
    * @param parent the parent of this object
    * @param element the element from which we create the implementations
    */
   public ImplementationsFolderItem(ServiceExplorerObject parent, Element element){
      super(parent, element);
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getChildren()
    */
   public Object[] getChildren(){
      // The implementations are loaded on the first expansion only.
      if (_children.isEmpty())
         ((ServiceItem)_parent).loadImplementations();
      return _children.toArray();
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#hasChildren()
    */
   public boolean hasChildren(){
      // Reports children before loading, so the tree shows an expander without contacting the
      // registry.
      return true;
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getText()
    */
   public String getText(){
      return "Implementations";
   }
}
