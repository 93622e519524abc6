package com.obnonor.webservice.views.serviceexplorer;

import com.obnonor.webservice.WebServicePluginImages;
import com.obnonor.webservice.utils.PreferenceStore;
import com.obnonor.webservice.views.serviceexplorer.datamodel.FolderItem;
import com.obnonor.webservice.views.serviceexplorer.datamodel.HpService;
import com.obnonor.webservice.views.serviceexplorer.datamodel.RestService;
import com.obnonor.webservice.views.serviceexplorer.datamodel.UddiService;
import com.obnonor.webservice.views.serviceexplorer.datamodel.WsdlService;
import com.obnonor.webservice.views.serviceexplorer.datamodel.WsilService;
import com.obnonor.webservice.views.serviceexplorer.draganddrop.ServiceExplorerDragAdapter;
import com.obnonor.webservice.views.serviceexplorer.draganddrop.ServiceExplorerDropAdapter;
import com.obnonor.webservice.views.serviceexplorer.providers.ServiceExplorerContentProvider;
import com.obnonor.webservice.views.serviceexplorer.providers.ServiceExplorerLabelProvider;
import com.obnonor.xml.Document;
import com.obnonor.xml.Element;
import com.obnonor.xml.ParserException;
import com.obnonor.xml.ParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.uddi4j.response.ServiceInfo;

/**
 * View for exploring web services
 */
public class ServicesExplorer extends ViewPart implements ISelectionProvider
{
   /** View ID.
    */
   public static String VIEW_ID = "com.obnonor.webservice.views.serviceexplorer.ServicesExplorer"; //$NON-NLS-1$

   /**
    * Each FolderItem root in the tree is paired with one section of the state document: _services
    * with _service, _wsdlFiles with _wsdls, and _restServices with _rest. Every add and remove
    * keeps the two in step and then saves.
    */
   private TreeViewer _treeViewer = null;
   private FolderItem _services = null;
   private FolderItem _wsdlFiles = null;
   private FolderItem _restServices = null;
   private Document _stateDocument = null;
   private Element _service = null;
   private Element _wsdls = null;
   private Element _rest = null;

   /** Constructor
    */
   public ServicesExplorer()
   {
   }

   /** Create the composite that holds the views UI objects
    * @param parent the parent to hold the component
    */
   public void createPartControl(Composite parent)
   {
      _treeViewer = new TreeViewer(parent, SWT.NONE);
      Image rootImage = WebServicePluginImages.get("com.obnonor.webservice.openFolder.gif"); //$NON-NLS-1$

      _services = new FolderItem(null, null);
      _services.setImage(rootImage);
      _services.setText("Services"); //$NON-NLS-1$

      _wsdlFiles = new FolderItem(null, null);
      _wsdlFiles.setText("WSDL Files"); //$NON-NLS-1$
      _wsdlFiles.setImage(rootImage);

      _restServices = new FolderItem(null, null);
      _restServices.setText("REST Services"); //$NON-NLS-1$
      _restServices.setImage(rootImage);

      _treeViewer.setContentProvider(new ServiceExplorerContentProvider(this));
      _treeViewer.setLabelProvider(new ServiceExplorerLabelProvider());

      // Setup drop target
      int operations = DND.DROP_COPY;
      // Both drag and drop use the local selection transfer, so items move only within this
      // workbench. Drops are copy only, while drags may be a move or a copy.
      Transfer[] transferTypes = new Transfer[] { LocalSelectionTransfer.getTransfer() };
      ServiceExplorerDropAdapter dropAdapter = new ServiceExplorerDropAdapter(_treeViewer, this);
      
      _treeViewer.addDropSupport(operations, transferTypes, dropAdapter);
      
      // Setup drag source
      operations = DND.DROP_MOVE | DND.DROP_COPY;
      transferTypes = new Transfer[] { LocalSelectionTransfer.getTransfer() };
      ServiceExplorerDragAdapter dragAdapter = new ServiceExplorerDragAdapter(_treeViewer);
      
      _treeViewer.addDragSupport(operations, transferTypes, dragAdapter);

      // This runs before setInput, so the folder items are already full when the viewer first asks
      // for its children.
      loadExplorerItems();

      // Right-click
      MenuManager menuMgr = new MenuManager();
      // The menu is emptied on every show and the listener adds nothing, so its items come from
      // contributions to the separators registered below.
      menuMgr.setRemoveAllWhenShown(true);
      menuMgr.addMenuListener(new IMenuListener()
      {
         public void menuAboutToShow(IMenuManager mgr)
         {
         }
      });
      Control control = _treeViewer.getControl();
      Menu menu = menuMgr.createContextMenu(control);
      control.setMenu(menu);

      menuMgr.add(new Separator("serviceExplorer.operation")); //$NON-NLS-1$
      menuMgr.add(new Separator("additions" //$NON-NLS-1$
      ));

      // The menu is registered under a different view's ID, so contributions made for that ID
      // appear here.
      getSite().registerContextMenu("com.obnonor.webservice.data.views.DataView", menuMgr, this);
      
      _treeViewer.setInput(this);
   }

   /** Sets the focus to the tree
    */
   public void setFocus()
   {// Set the focus to the view
      _treeViewer.getTree().setFocus();
   }

   /** Gets the FolderItem objects in this view.
    * @return array of FolderItem objects
    */
   public Object[] getChildren()
   {
      return new Object[] { _services, _wsdlFiles, _restServices };
   }

   /** Adds an HP service to the tree.
    * @param root the service's DOM element
    * @param addToDocument flag to denote if the element should be saved in the state document
    * @return HpService
    */
   public HpService addService(Element root, boolean addToDocument)
   {
      // The service is attached to the Services root no matter how it is shown in the document.
      HpService hpService = new HpService(_services, root);
      hpService.setImage(WebServicePluginImages.get("com.obnonor.webservice.hp.gif")); //$NON-NLS-1$

      _services.addItem(hpService);
      _treeViewer.add(_services, hpService);

      // Loading passes false, because the element already sits in the document; appending it again
      // would make it a duplicate.
      if (addToDocument == true)
      {
         _service.appendChild(root);

         saveExplorerItems();
      }

      return hpService;
   }

   /** Removes an HP service from the tree and state document.
    * @param service the service to remove
    */
   public void removeService(HpService service)
   {
      // The element is removed from the document first and the tree item second. A service with no
      // element, such as a UDDI service added with addToDocument false, has a null element passed
      // to removeChild.
      _service.removeChild(service.getElement());

      _services.removeItem(service);

      _treeViewer.remove(service);

      saveExplorerItems();
   }

   /** Adds a WSIL service to the tree.
    * @param root the service's DOM element
    * @param addToDocument flag to denote if the element should be saved in the state document
    * @return WsilService
    */
   public WsilService addWsilService(Element root, boolean addToDocument)
   {
      WsilService wsilService = new WsilService(_services, root);
      wsilService.setImage(WebServicePluginImages.get("com.obnonor.webservice.root_main.gif")); //$NON-NLS-1$

      if (addToDocument == true)
      {
         _service.appendChild(root);
         saveExplorerItems();
      }

      _services.addItem(wsilService);
      _treeViewer.add(_services, wsilService);
      return wsilService;
   }

   /** Adds a UDDI service node to the tree.
    * @param serviceInfo the UDDI node to add
    * @param serverLocation the UDDI server location
    * @param addToDocument flag to denote if new node should be saved in state document
    * @return UddiService
    */
   public UddiService addUddiService(ServiceInfo serviceInfo, String serverLocation, boolean addToDocument)
   {
      // The node starts with no element; one is made and set only when addToDocument is true.
      UddiService uddiService = new UddiService(_services, null);
      uddiService.setImage(WebServicePluginImages.get("com.obnonor.webservice.root_main.gif")); //$NON-NLS-1$

      if (addToDocument == true)
      {
         Element root = _stateDocument.createElement("uddi"); //$NON-NLS-1$
         root.setAttribute("serverLocation", serverLocation); //$NON-NLS-1$
         root.setAttribute("serviceKey", serviceInfo.getServiceKey()); //$NON-NLS-1$
         root.setAttribute("serviceName", serviceInfo.getDefaultNameString()); //$NON-NLS-1$

         _service.appendChild(root);
         
         // The element is set directly after construction, because the constructor received null.
         uddiService._element = root;

         saveExplorerItems();
      }

      _services.addItem(uddiService);
      _treeViewer.add(_services, uddiService);
      return uddiService;
   }

   /** Adds a UDDI service node to the tree explorer.
    * @param root the root DOM element
    * @return UddiService
    */
   public UddiService addUddiService(Element root)
   {
      UddiService uddiService = new UddiService(_services, root);
      uddiService.setImage(WebServicePluginImages.get("com.obnonor.webservice.root_main.gif")); //$NON-NLS-1$

      _services.addItem(uddiService);
      _treeViewer.add(_services, uddiService);
      return uddiService;
   }

   /** Remove a WSIL service node from the explorer and state document.
    * @param service the node to remove.
    */
   public void removeService(WsilService service)
   {
      _service.removeChild(service.getElement());
      
      _services.removeItem(service);

      _treeViewer.remove(service);

      saveExplorerItems();
   }

   /** Remove a WSIL service node from the explorer and state document.
    * @param service the node to remove.
    */
   public void removeWsilService(WsilService service)
   {
      _service.removeChild(service.getElement());
      
      _services.removeItem(service);

      _treeViewer.remove(service);

      saveExplorerItems();
   }

   /** Remove a UDDI service node from the explorer and state document.
    * @param service the node to remove.
    */
   public void removeUddiService(UddiService service)
   {
      _service.removeChild(service.getElement());
      
      _services.removeItem(service);

      _treeViewer.remove(service);

      saveExplorerItems();
   }

   /** Adds a wsdl file to the tree.
    * @param wsdl the wsdl file
    * @param addToDocument flag to denote if new node should be saved in state document
    * @return WsdlService
    */
   public WsdlService addWsdl(IFile wsdl, boolean addToDocument)
   {
      WsdlService wsdlService = new WsdlService(_services, wsdl);
      wsdlService.setImage(WebServicePluginImages.get("com.obnonor.webservice.wsdl.gif")); //$NON-NLS-1$

      if (addToDocument == true)
      {
         Element element = _stateDocument.createElement("wsdl"); //$NON-NLS-1$
         // The path is stored in portable form, so loadWsdls can rebuild it with new Path(...).
         element.setAttribute("path", wsdl.getFullPath().toPortableString()); //$NON-NLS-1$

         _wsdls.appendChild(element);
         
         wsdlService._element = element;

         saveExplorerItems();
      }

      _wsdlFiles.addItem(wsdlService);
      _treeViewer.add(_wsdlFiles, wsdlService);
      return wsdlService;
   }

   /** Removes a wsdl from the tree and state document.
    * @param wsdlService the wsdl to remove.
    */
   public void removeWsdl(WsdlService wsdlService)
   {
      _wsdls.removeChild(wsdlService.getElement());

      _wsdlFiles.removeItem(wsdlService);

      _treeViewer.remove(wsdlService);
      
      saveExplorerItems();
   }

   /** Adds a REST service to the tree.
    * @param title
    * @param location
    * @param userName
    * @param password
    * @param addToDocument flag to denote if new node should be saved in state document
    * @return RestService
    */
   public RestService addRest(String title, String location, String userName, String password, boolean addToDocument)
   {
      RestService restService = new RestService(_services, title, location, userName, password);
      restService.setImage(WebServicePluginImages.get("com.obnonor.webservice.website.png")); //$NON-NLS-1$

      if (addToDocument == true)
      {
         Element element = _stateDocument.createElement("rest"); //$NON-NLS-1$
         element.setAttribute("name", title); //$NON-NLS-1$
         // Only the name and location are written; the user name and password are never saved, and
         // loadRest restores them as empty strings.
         element.setAttribute("location", location); //$NON-NLS-1$
         
         restService._element = element;

         _rest.appendChild(element);

         saveExplorerItems();
      }

      _restServices.addItem(restService);
      _treeViewer.add(_restServices, restService);
      return restService;
   }

   /** Removes a REST service from the tree and state document.
    * @param restService the service to remove
    */
   public void removeRest(RestService restService)
   {
      _rest.removeChild(restService.getElement());

      _restServices.removeItem(restService);

      _treeViewer.remove(restService);
      
      saveExplorerItems();
   }

   /** Collapses all nodes that can be collapsed.
    */
   public void collapseAll()
   {
      _treeViewer.collapseAll();
   }

   /** Expands all nodes that can be expanded.
    */
   public void expandAll()
   {
      _treeViewer.expandAll();
   }

   /** Opens wizard for adding connection information.
    * @param id the connection wizard to open.
    */
   public void addConnection(String id)
   {
      // The id picks which import wizard to open; an id that matches none of these does nothing.
      if (id.equals("com.obnonor.webservice.views.serviceexplorer.actions.AddConnectionHP"))
      {
         com.obnonor.webservice.wizards.importwizard.hp.Services wizard = new com.obnonor.webservice.wizards.importwizard.hp.Services();
         wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
         WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
         dialog.open();
      }
      else if (id.equals("com.obnonor.webservice.views.serviceexplorer.actions.AddConnectionUDDI"))
      {
         com.obnonor.webservice.wizards.importwizard.uddi.Services wizard = new com.obnonor.webservice.wizards.importwizard.uddi.Services();
         wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
         WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
         dialog.open();
      }
      else if (id.equals("com.obnonor.webservice.views.serviceexplorer.actions.AddConnectionWSIL"))
      {
         com.obnonor.webservice.wizards.importwizard.wsil.Services wizard = new com.obnonor.webservice.wizards.importwizard.wsil.Services();
         wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
         WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
         dialog.open();
      }
      else if (id.equals("com.obnonor.webservice.views.serviceexplorer.actions.AddConnectionREST"))
      {
         com.obnonor.webservice.wizards.importwizard.rest.Services wizard = new com.obnonor.webservice.wizards.importwizard.rest.Services();
         wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
         WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
         dialog.open();
      }
      else if (id.equals("com.obnonor.webservice.views.serviceexplorer.actions.AddConnectionWSDL"))
      {
         com.obnonor.webservice.wizards.importwizard.wsdl.Services wizard = new com.obnonor.webservice.wizards.importwizard.wsdl.Services();
         wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
         WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
         dialog.open();

      }
   }

   /** Adds a listener to catch changes in selections
    * @param listener the object to handle selection change events
    */
   public void addSelectionChangedListener(ISelectionChangedListener listener)
   {
      _treeViewer.addSelectionChangedListener(listener);
   }

   /** Gets the currently selected item(s).
    * @return the current selection
    */
   public ISelection getSelection()
   {
      return _treeViewer.getSelection();
   }

   /** Removes a listener from catching changes in selections
    * @param listener the object to handle selection change events
    */
   public void removeSelectionChangedListener(ISelectionChangedListener listener)
   {
      _treeViewer.removeSelectionChangedListener(listener);
   }

   /** Sets the current selections.
    * @param selection the new selection
    */
   public void setSelection(ISelection selection)
   {
      _treeViewer.setSelection(selection);
   }

   /** Loads the current state of the tree explorer.
    */
   private void loadExplorerItems()
   {
      String dataString = PreferenceStore.getServiceExplorerData();

      // A ParserException is only printed, and then the code falls through to an empty document.
      // If the parse worked but loadDocument threw a runtime exception, it propagates instead.
      try
      {
         if ((dataString != null) && (dataString.equals("") == false))
         {
            _stateDocument = ParserFactory.getParser().parseXml(dataString);
            loadDocument();
         }
      }
      catch (ParserException e)
      {
         e.printStackTrace();
      }

      // This runs on every path, but it builds a new document only when none was parsed. The root
      // then gets three children in a fixed order: services, wsdls, rest.
      createEmptyDocument();
   }

   /** Creates an empty XML document for saving the tree.
    */
   private void createEmptyDocument()
   {
      if (_stateDocument == null)
      {
         _stateDocument = ParserFactory.getParser().createEmptyDocument();

         Element root = _stateDocument.createElement("serviceExplorer"); //$NON-NLS-1$
         _stateDocument.setRootElement(root);

         _service = _stateDocument.createElement("services"); //$NON-NLS-1$
         root.appendChild(_service);

         _wsdls = _stateDocument.createElement("wsdls"); //$NON-NLS-1$
         root.appendChild(_wsdls);

         _rest = _stateDocument.createElement("rest"); //$NON-NLS-1$
         root.appendChild(_rest);
      }
   }

   /** Loads an existing XML document holding the tree.
    */
   private void loadDocument()
   {
      // services
      _service = (Element) _stateDocument.getRootElement().getChildAt(0);
      // This relies on the order set in createEmptyDocument: child 0 is services, child 1 is wsdls
      // and child 2 is rest. A saved document in any other shape will cast the wrong elements or
      // fail.
      loadServices();

      // wsdl
      _wsdls = (Element) _stateDocument.getRootElement().getChildAt(1);
      loadWsdls();

      // rest
      _rest = (Element) _stateDocument.getRootElement().getChildAt(2);
      loadRest();
   }

   /** Loads existing service nodes from tree state document.
    */
   private void loadServices()
   {
      Element element;

      for (int i = 0; i < _service.getChildCount(); i++)
      {
         element = (Element) _service.getChildAt(i);
         // Elements are sorted by local name: "service" means WSIL, "uddi" means UDDI, and any
         // other name is treated as an HP service.
         if (element.getLocalName().equals("service")) //$NON-NLS-1$
            addWsilService(element, false);
         else if (element.getLocalName().equals("uddi")) //$NON-NLS-1$
            addUddiService(element);
         else
            addService(element, false);
      }
   }

   /** Loads existing WSDL service nodes from tree state document.
    */
   private void loadWsdls()
   {
      Element element;
      String wsdlName;

      IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
      IFile wsdlFile;

      for (int i = 0; i < _wsdls.getChildCount(); i++)
      {
         element = (Element) _wsdls.getChildAt(i);
         wsdlName = element.getAttribute("path"); //$NON-NLS-1$

         wsdlFile = workspaceRoot.getFile(new Path(wsdlName));
         // Entries whose workspace file no longer exists are skipped but kept in the document, so
         // the next save writes them back.
         if (wsdlFile.exists() == true)
         {
            WsdlService wsdlService = addWsdl(wsdlFile, false);
            // addWsdl with false leaves the element unset, so the existing document element is
            // attached here, which lets removeWsdl delete it.
            wsdlService._element = element;
         }
      }
   }

   /** Loads existing REST service nodes from tree state document.
    */
   private void loadRest()
   {
      Element element;

      for (int i = 0; i < _rest.getChildCount(); i++)
      {
         element = (Element) _rest.getChildAt(i);
         
         RestService restService = addRest(element.getAttribute("name"), element.getAttribute("location"), "", "", false);
         restService._element = element;
      }
   }

   /** Saves the current state of the tree explorer.
    */
   private void saveExplorerItems()
   {
      // Every change rewrites the whole document into the preference store as one string.
      PreferenceStore.setServiceExplorerData(_stateDocument.toXmlWithoutAutoAssignedIds(false));
   }
   
   /** Removes existing tree nodes and reloads the tree.
    */
   public void reloadExplorerItems()
   {
      // The roots are emptied before reloading, because the add calls would otherwise put in
      // duplicates. _stateDocument is not reset, though, so it is reparsed only when preference
      // data exists; with none, the old document is kept.
      _services.removeAllItems();
      _wsdlFiles.removeAllItems();
      _restServices.removeAllItems();
      
      loadExplorerItems();
      
      _treeViewer.setInput(this);
   }
}
