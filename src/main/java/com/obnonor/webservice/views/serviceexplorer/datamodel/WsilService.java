package com.obnonor.webservice.views.serviceexplorer.datamodel;

import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.utils.WSUtils;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.services.ImplementationItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.services.ImplementationsFolderItem;
import com.obnonor.xml.Element;
import com.obnonor.xml.xpath.XPath;
import com.obnonor.xml.xpath.XPathFactory;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;

/**
 * A WsilService represents a WSIL service element in the 
 * service explorer view.
 * 
 */
public class WsilService extends ServiceItem {
   /**
    * XPath to find description elements.
    */
   private final static XPath WSDL_XPATH = XPathFactory.createXPath("description");
   
   /**
    * The implementations folder item.
    */
   private ImplementationsFolderItem _implementationsFolderItem = null;
   
   /**
    * Constructs a new instance, with the specified parent and element.
    * 
    * @param parent  the parent of this ServiceExplorerObject
    * @param element  the element from which we create this object
    */
   public WsilService(ServiceExplorerObject parent, Element element){
      super(parent, element);
      
      // Its getChildren casts this parent to ServiceItem to load implementations lazily.
      _implementationsFolderItem = new ImplementationsFolderItem(this, null);
      Image image = WebServicePluginImages.get("com.obnonor.webservice.openFolder.gif");
      _implementationsFolderItem.setImage(image);

      addItem(_implementationsFolderItem);
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getText()
    */
   public String getText(){
      return _element.getAttribute("serviceName");
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceItem#viewService()
    */
   public void viewService() {     
      WSUtils.displayURL(getElement().getAttribute("viewURI"));
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceItem#removeItem(com.obnonor.webservice.views.serviceexplorer.ServicesExplorer)
    */
   public void removeItem(ServicesExplorer servicesExplorer) {
      servicesExplorer.removeWsilService(this);
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceItem#loadImplementations()
    */
   public void loadImplementations() {    
      // Gives an empty string, not null, when no WSDL description matches.
      String wsdlLocation = getWsdlLocation();
      ImplementationItem item = new ImplementationItem(this, getElement(), wsdlLocation);
      item.setText(getText());
      
     _implementationsFolderItem.addItem(item); 
   }

   /**
    * Return the WSDL Location associated with this WSIL service.
    * 
    * @return the WSDL Location as string
    */   
   public String getWsdlLocation() {    
      // Only direct description children of the service element are examined, in document order.
      Vector descriptions = WSDL_XPATH.evaluate(getElement());
      
      for (int i = 0; i < descriptions.size(); ++i) {
         Element description = (Element)descriptions.elementAt(i);
         String referencedNamespace = description.getAttribute("referencedNamespace");
         
         // The first description whose namespace starts with the WSDL schema prefix wins. A
         // description without that attribute may yield null or empty here, depending on the XML
         // library.
         if (referencedNamespace.startsWith("http://schemas.xmlsoap.org/wsdl")) {
            return description.getAttribute("location");
         }
      }
      
      return "";
   }
}
