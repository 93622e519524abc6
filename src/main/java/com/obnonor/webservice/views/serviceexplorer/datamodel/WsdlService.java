package com.obnonor.webservice.views.serviceexplorer.datamodel;

import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.wsdl.ServicesFolderItem;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

/**
 * This WsdlService class represents a WSDL service element in the Service Explorer view.
 * 
 */
public class WsdlService extends ServiceExplorerObject implements IAdaptable {
   /**
    * The Eclipse IFile representing the file of this WSDL Element 
    */
   private IFile _wsdlFile = null;

   /**
    * Constructs a new instance.
    * 
    * @param parent  the parent of this ServiceExplorerObject
    * @param wsdlFile  the IFile of this Wsdl Element in Eclipse
    */
   public WsdlService(ServiceExplorerObject parent, IFile wsdlFile) {
      // No XML element backs a WSDL file node, so the element is null and the file supplies the
      // label.
      super(parent, null);

      _wsdlFile = wsdlFile;

      Image image = WebServicePluginImages.get("com.obnonor.webservice.openFolder.gif");
      ServicesFolderItem servicesFolderItem = new ServicesFolderItem(this, null);
      servicesFolderItem.setImage(image);

      // The services folder reads the parent file's location when expanded, so it needs this node
      // as its parent.
      addItem(servicesFolderItem);
   }

   /**
    * Returns the IFile of this WsdlService object
    * 
    * @return IFile
    */
   public IFile getFile() {
      return _wsdlFile;
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getChildren()
    */
   public Object[] getChildren() {
      return _children.toArray();
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getChildrenCount()
    */
   public int getChildrenCount() {
      return _children.size();
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#hasChildren()
    */
   public boolean hasChildren(){
      // Always true in practice, because the constructor adds the services folder.
      if (getChildrenCount() != 0){
         return true;
      }

      return false;
   }

   /**
    * Always returns false; no attributes are matched.
    */
   public boolean testAttribute(Object target, String name, String value) {      
      return false;
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getText()
    */
   public String getText(){
      return _wsdlFile.getName();
   }
   
   /**
    * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
    */
   public Object getAdapter(Class adapter) {  
      // Returning the file lets workbench actions that adapt to IFile work on this node.
      if (adapter == IFile.class){
         return _wsdlFile;
      }
      
      return super.getAdapter(adapter);
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#viewService()
    */
   public void viewService() {  
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#removeItem(com.obnonor.webservice.views.serviceexplorer.ServicesExplorer)
    */
   public void removeItem(ServicesExplorer servicesExplorer) {
      servicesExplorer.removeWsdl(this);
   }
}
