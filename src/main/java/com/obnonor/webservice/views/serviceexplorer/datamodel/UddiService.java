/*
 * A service-explorer node for one UDDI service, driven by the attributes of its XML element:
 * serviceName, wsdlLocation, serviceKey and serverLocation. The constructor adds an empty
 * implementations folder. Both loadImplementations and getWsdlLocation query the registry through
 * a proxy built lazily from serverLocation. Each walks the service detail, then the binding
 * templates, then their tModel instances, then each tModel's detail. Only tModels with an overview
 * document are used. Failures are printed, leaving partial results or null.
 */
package com.obnonor.webservice.views.serviceexplorer.datamodel;

import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.utils.WSUtils;
import com.obnonor.webservice.views.serviceexplorer.ServicesExplorer;
import com.obnonor.webservice.views.serviceexplorer.datamodel.services.ImplementationItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.services.ImplementationsFolderItem;
import com.obnonor.xml.Element;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.eclipse.swt.graphics.Image;
import org.uddi4j.UDDIException;
import org.uddi4j.client.UDDIProxy;
import org.uddi4j.datatype.binding.BindingTemplate;
import org.uddi4j.datatype.binding.BindingTemplates;
import org.uddi4j.datatype.binding.TModelInstanceDetails;
import org.uddi4j.datatype.binding.TModelInstanceInfo;
import org.uddi4j.datatype.service.BusinessService;
import org.uddi4j.datatype.tmodel.TModel;
import org.uddi4j.response.ServiceDetail;
import org.uddi4j.response.TModelDetail;
import org.uddi4j.transport.TransportException;

/**
 * A UuddiService represents a UDDI service element in the 
 * service explorer view.
 * 
 */
public class UddiService extends ServiceItem {   
   /**
    * The implementations folder item.
    */
   private ImplementationsFolderItem _implementationsFolderItem = null;

   /**
    * UDDI proxy used to retrieve the WSDL Location associated with the UDDI service.
    */
   private UDDIProxy _proxy = null;
   
   /**
    * Constructs a new instance.
    * 
    * @param parent the parent of this object
    * @param element The XML element from which we are constructing this object
    */
   public UddiService(ServiceExplorerObject parent, Element element){
      super(parent, element);
      
      // The folder has no element; ImplementationsFolderItem.getChildren fills it by calling
      // loadImplementations while it is still empty.
      _implementationsFolderItem = new ImplementationsFolderItem(this,null);
      Image image = WebServicePluginImages.get("com.obnonor.webservice.openFolder.gif");
      _implementationsFolderItem.setImage(image);

      addItem(_implementationsFolderItem);
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#getText()
    */
   public String getText(){
      return getElement().getAttribute("serviceName");
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceItem#viewService()
    */
   public void viewService() {     
      // Opens the wsdlLocation attribute stored in the element without contacting the registry,
      // unlike getWsdlLocation.
      WSUtils.displayURL(getElement().getAttribute("wsdlLocation"));
   }
   
   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceExplorerObject#removeItem(com.obnonor.webservice.views.serviceexplorer.ServicesExplorer)
    */
   public void removeItem(ServicesExplorer servicesExplorer) {
      servicesExplorer.removeUddiService(this);
   }

   /**
    * @see com.obnonor.webservice.views.serviceexplorer.datamodel.ServiceItem#loadImplementations()
    */
   public void loadImplementations() {  
      // A null proxy means serverLocation was not a valid URL. The folder stays empty, so each
      // later expansion calls this again and retries building the proxy.
      if (getProxy() == null) {
         return;
      }
      try {
         // One registry call fetches the service detail selected by the serviceKey attribute.
         ServiceDetail sd = 
            getProxy().get_serviceDetail(getElement().getAttribute("serviceKey"));
         
         Vector businessServices = sd.getBusinessServiceVector();
         
         for (int i = 0; i < businessServices.size(); ++i) {     
            BusinessService bs = (BusinessService)businessServices.elementAt(i);
            BindingTemplates bindingTemplates = bs.getBindingTemplates();

            for (int j = 0; j < bindingTemplates.size(); ++j) {
               BindingTemplate bindingTemplate = bindingTemplates.get(j);
               TModelInstanceDetails details = bindingTemplate.getTModelInstanceDetails();
              
               for (int k = 0; k < details.size(); ++k) {
                  TModelInstanceInfo info = details.get(k);
                  String tModelKey = info.getTModelKey();
                  
                  // Each tModel instance costs a separate registry call. For example, one service
                  // with 2 binding templates referencing 3 tModels each makes 1 + 6 = 7 calls.
                  TModelDetail td = getProxy().get_tModelDetail(tModelKey);
                  Vector tModels = td.getTModelVector();
                  
                  for (int l = 0; l < tModels.size(); ++l) {
                     TModel tm = (TModel)tModels.elementAt(l);
                     
                     // A tModel without an overview document is skipped.
                     if (tm.getOverviewDoc() == null) {
                        continue;
                     }
                     String wsdlLocation = tm.getOverviewDoc().getOverviewURLString();
                     
                     // Every item shares this service's element and carries the tModel's overview
                     // URL, which its own services folder later loads as WSDL.
                     ImplementationItem item = new ImplementationItem(this, getElement(), wsdlLocation);
                     item.setText(tm.getNameString());
                     
                     // Items are appended as they are found. If an exception stops the walk
                     // midway, the items already added remain, and the now non-empty folder is not
                     // reloaded.
                     _implementationsFolderItem.addItem(item);
                  }
               }
            }
         }       
      } catch (UDDIException e) {
         // Registry and transport errors are only printed; the method returns normally with
         // whatever was added.
         e.printStackTrace();
      } catch (TransportException e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns the UDDI proxy associated with the UDDI service.
    * 
    * @return the UDDI proxy
    */
   private UDDIProxy getProxy() {
      // The proxy is built once and reused. If the URL is malformed it stays null, so it is
      // attempted again on the next call and the caller then returns without a lookup.
      if (_proxy == null) {
         try {
            String uddiServiceLocation = getElement().getAttribute("serverLocation");
            // The URL constructor throws MalformedURLException for an invalid string. In that case
            // _proxy stays null and the next call tries again.
            _proxy = new UDDIProxy(new URL(uddiServiceLocation), null);
         } catch (MalformedURLException e) {
            e.printStackTrace();
         }
      }
      
      return _proxy;
   }
   
   /**
    * Return the WSDL Location associated with this UDDI service.
    * 
    * @return the WSDL Location as string
    */   
   public String getWsdlLocation() {     
      // This remains null when there is no proxy, when no tModel has an overview document, or when
      // an exception occurs before one is found.
      String wsdlLocation = null;

      if (getProxy() == null) {
         return wsdlLocation;
      }
      
      try {
         ServiceDetail sd = 
            getProxy().get_serviceDetail(getElement().getAttribute("serviceKey"));
         
         Vector businessServices = sd.getBusinessServiceVector();
         
         for (int i = 0; i < businessServices.size(); ++i) {     
            BusinessService bs = (BusinessService)businessServices.elementAt(i);
            BindingTemplates bindingTemplates = bs.getBindingTemplates();

            for (int j = 0; j < bindingTemplates.size(); ++j) {
               BindingTemplate bindingTemplate = bindingTemplates.get(j);
               TModelInstanceDetails details = bindingTemplate.getTModelInstanceDetails();
              
               for (int k = 0; k < details.size(); ++k) {
                  TModelInstanceInfo info = details.get(k);
                  String tModelKey = info.getTModelKey();
                  
                  TModelDetail td = getProxy().get_tModelDetail(tModelKey);
                  Vector tModels = td.getTModelVector();
                  
                  for (int l = 0; l < tModels.size(); ++l) {
                     TModel tm = (TModel)tModels.elementAt(l);
                     // There is no break, so later matches overwrite earlier ones and the last
                     // tModel in walk order wins. For tModels A (a.wsdl), B (no document) and C
                     // (c.wsdl), the result is c.wsdl.
                     if (tm.getOverviewDoc() != null)
                        wsdlLocation = tm.getOverviewDoc().getOverviewURLString();
                  }
               }
            }
         }
            
      } catch (UDDIException e) {
         e.printStackTrace();
      } catch (TransportException e) {
         e.printStackTrace();
      } 
           
      // Returned even after a caught exception, so the value may come from a walk that stopped
      // partway.
      return wsdlLocation;
   }
}
