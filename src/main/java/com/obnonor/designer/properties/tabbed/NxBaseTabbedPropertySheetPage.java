/*
 * Drives a tabbed Properties page whose tabs are built at run time from the current selection.
 * Each selection is turned into element models, and their schema property categories are looked up
 * and intersected. One tab descriptor is made per category, with an "all" tab first and a
 * customize-attributes tab last. setInput is the central path: it computes the descriptors,
 * reconciles them with existing tabs in updateTabs, feeds the tab list viewer and reselects the
 * most recently used tab. Descriptors and their tabs are cached across selections so widgets can
 * be reused, and a part listener tells the current tab when the page is shown or hidden.
 */
package com.obnonor.designer.properties.tabbed;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.outline.ExtensibleContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.designer.properties.NxPropertySection;
import com.obnonor.designer.properties.NxPropertyTypeMapper;
import com.obnonor.designer.properties.PropertiesMessages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabDescriptor;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyRegistry;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyRegistryFactory;
import org.eclipse.ui.internal.views.properties.tabbed.view.TabbedPropertyTitle;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.tabbed.ITabSelectionListener;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabContents;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * Keeps its own composite, registry, viewer and tab maps rather than the inherited ones, and
 * overrides the lifecycle and selection methods that use them.
 */
public  class NxBaseTabbedPropertySheetPage extends TabbedPropertySheetPage implements
	IPropertySheetPage, ILabelProviderListener {
    
    /**
     * Created in createControl; getControl returns it, so it is null until then.
     */
    private NxTabbedPropertyComposite tabbedPropertyComposite;

    private TabbedPropertySheetWidgetFactory widgetFactory;

    private ITabbedPropertySheetPageContributor contributor;
 
    private TabbedPropertyRegistry registry;

    /**
     * Set only when initContributor receives an id other than the page contributor's own id;
     * disposeContributor disposes the registry built for it and clears it.
     */
    private ITabbedPropertySheetPageContributor selectionContributor = null;

    protected String currentContributorId;

    protected IStructuredContentProvider tabListContentProvider;

    private ISelection currentSelection;

    /**
     * True while the last activated part was this page's Properties view or a part contributing to
     * it; changes of this flag decide when the current tab is told it is shown or hidden.
     */
    private boolean activePropertySheet;

    private NxTabbedPropertyViewer tabbedPropertyViewer;
    
    private NxTab currentTab;

    /**
     * Tabs for the descriptors now displayed; updateTabs replaces the whole map on each new set of
     * descriptors, and disposeContributor empties it.
     */
    private Map<NxTabDescriptor, NxTab> descriptorToTab;   // NxTabDescriptor -> Tab

    /**
     * Every descriptor seen since creation, mapped to the first tab made for it;
     * createTabDescriptorsDynamically reuses these descriptor objects by category so updateTabs
     * can find their tabs again, and only dispose clears it.
     */
    private Map<NxTabDescriptor, NxTab> cachedDecriptorsToTab;  // this caches all tabs
   
    /**
     * Host composite of each tab; disposeTabs removes an entry and disposes its composite together
     * with the tab.
     */
    private Map<NxTab, Composite> tabToComposite;  // NxTab -> Composite

    /**
     * Tab ids, most recent first and each present at most once; getLastNxTabSelection compares
     * them with descriptor labels.
     */
    private List<String> selectionQueue;
    
    /**
     * Raised by setInput around its programmatic tab selection so that selection is neither queued
     * nor reported to listeners.
     */
    private boolean selectionQueueLocked;

    private List<ITabSelectionListener> tabSelectionListeners;

    private IWorkbenchWindow cachedWorkbenchWindow;
    
    private boolean hasTitleBar;
    
	/**
	 * Cache from element local name to its valid categories, so elements with the same local name
	 * share one entry; the cached sets themselves are returned to callers.
	 */
	private Map<String, TreeSet<String>>  elementModelToTabCategory; 

	/**
	 * Static, so all page instances share the width; 0 means unset and getCol0Width substitutes
	 * the default on first read.
	 */
	private static int col0Width =0;
	
	/**
	 * Also returned by getColumnWidth and getDefaultColumnWidth for any column number other than 0
	 * or 1.
	 */
	private int COL0_DEFAULT_WIDTH =130;
	
	private static int col1Width =0;

	private int COL1_DEFAULT_WIDTH =100;
   
    /*
     * Listener to part activation events.  This is used to determine if the
     * Properties view should update its content because its active page
     * has changed.
     */
    
    private IPartListener partActivationListener = new IPartListener() {

        // Only activation matters to the page; the other part events are ignored.
        public void partActivated(IWorkbenchPart part) {
            handlePartActivated(part);
        }

        public void partBroughtToTop(IWorkbenchPart part) {
            // do nothing
        }

        public void partClosed(IWorkbenchPart part) {
            // do nothing
        }

        public void partDeactivated(IWorkbenchPart part) {
            // do nothing
        }

        public void partOpened(IWorkbenchPart part) {
            // do nothing
        }
    };

    /**
     * Creates a tabbed property sheet page with the given contributer.
     * 
     * @param contributor
     *            the contributer to this page
     */
    
    public NxBaseTabbedPropertySheetPage(ITabbedPropertySheetPageContributor contributor) {
	// The superclass is given the contributor too, but this class keeps its own reference and
	// registry.
	super(contributor);
       
        // Must be set before initContributor, which compares the id it receives with
        // contributor.getContributorId().
        this.contributor = contributor;

        // The selection queue starts with room for 10 ids but is not bounded.
        tabToComposite = new HashMap();

        selectionQueue = new ArrayList(10);

        tabSelectionListeners = new ArrayList();
		elementModelToTabCategory = new HashMap();
        // Called with the contributor's own id, so the registry is built straight from the
        // contributor rather than through a selection contributor.
        initContributor(contributor.getContributorId());
 
    }

    /**
     * Called when a part is activated.  
     * 
     * @param part the activated part
     */
    
    protected void handlePartActivated(IWorkbenchPart part) {
        // A part counts as the same contributor if it is this page's Properties view, is the
        // contributor itself, shares its site id, or adapts to IContributedContentsView with no
        // contributing part or with the contributor as that part.
        boolean sameContributor;

        // if the active part is our property sheet, return
        boolean partIsPropertySheet = part instanceof PropertySheet
                && ((PropertySheet) part).getCurrentPage() == this;
        if (partIsPropertySheet) {
            sameContributor = true;
        } else {
			/*
			 * if not our property sheet, we are only interested in parts
			 * contributing to our property sheet
			 */
			sameContributor = part.equals(contributor)
					|| part.getSite().getId().equals(
							contributor.getContributorId());
            
            // Reached only for parts that neither are the contributor nor share its site id; a
            // null contributing part on the adapter also counts as a match.
            if(!sameContributor) {
    			IContributedContentsView adapter = part
    			.getAdapter(IContributedContentsView.class);
    	        sameContributor = adapter != null
    	                && (adapter.getContributingPart() == null || adapter
    	                        .getContributingPart().equals(contributor));
            }            
        }

        if (sameContributor) {
            // Only the inactive-to-active change refreshes the tab, so activating the same part
            // twice does not refresh it again.
            if (!activePropertySheet) {
                // the property sheet is becoming active with our property sheet
                // selected
                if (currentTab != null) {
                    currentTab.aboutToBeShown();
                    currentTab.refresh();
                }
            }
            activePropertySheet = true;
        } else {
            // Only the active-to-inactive change hides the tab, so repeated foreign activations
            // send aboutToBeHidden once.
            if (activePropertySheet) {
                // the property sheet is becoming active with a different
                // contributor
                if (currentTab != null) {
                    currentTab.aboutToBeHidden();
                }
                activePropertySheet = false;
            }
        }

    }

    public void createControl(Composite parent) {

        // Owned by the page and disposed in dispose; tab composites are created through it in
        // createTabComposite.
        widgetFactory = new TabbedPropertySheetWidgetFactory();

        tabbedPropertyComposite = new NxTabbedPropertyComposite(parent,
            widgetFactory,hasTitleBar);
        widgetFactory.paintBordersFor(tabbedPropertyComposite);
        
        tabbedPropertyComposite.setLayout(new FormLayout());
    
        // Attaching all four sides at 0% and 100% makes the composite fill its parent.
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.right = new FormAttachment(100, 0);
        data.top = new FormAttachment(0, 0);
        data.bottom = new FormAttachment(100, 0);
        tabbedPropertyComposite.setLayoutData(data);

        tabbedPropertyViewer = new NxTabbedPropertyViewer(tabbedPropertyComposite.getList());

        // The provider was built by initContributor in the constructor, before the viewer existed;
        // later initContributor calls set it on the viewer themselves.
        tabbedPropertyViewer.setContentProvider(tabListContentProvider);

        tabbedPropertyViewer.setLabelProvider(new NxTabbedPropertySheetPageLabelProvider());
        tabbedPropertyViewer.addSelectionChangedListener(new NxSelectionChangedListener(this));

        // attach part listener so we know when the active part changes
        // this is used to update the tabs when an editor becomes active
        cachedWorkbenchWindow = getSite().getWorkbenchWindow();
        // The window is kept so dispose can remove this same listener from the same part service.
        cachedWorkbenchWindow.getPartService().addPartListener(partActivationListener);

        // without a registry, the active Obnonor editor becomes the contributor
        if (registry == null) 
        {  // Nx begin
        	// Rebinds the page to the active Obnonor XML editor: the contributor is replaced, the
        	// maps, queue and listener list are recreated, a registry is built for the editor's
        	// contributor id, and the editor's property page receives the designer's selected
        	// element.
        	Designer d = 
     	                ObnonorVisualEditor.getActiveEditor().getObnonorVisualEditor().getDesigner(); 
        	ObnonorXmlEditor activeObnonorEditor = DesignerIDEHelper.getActiveObnonorXmlEditor(); 
    		    	
			contributor = activeObnonorEditor;
			tabToComposite = new HashMap();
			selectionQueue = new ArrayList(10);
			tabSelectionListeners = new ArrayList();
			elementModelToTabCategory = new HashMap();

			initContributor(activeObnonorEditor.getContributorId());

			activeObnonorEditor.getPropertyPage().selectionChanged(d.getSelectedElement());
        }
         // Nx end
        if (hasTitleBar) {
        	// Lets labelProviderChanged refresh the title bar when the registry's labels change.
        	registry.getLabelProvider().addListener(this);
        }
        
    }

    /**
     * Initializes the page with the new given contributor.
     * 
     * @param id
     *            the ID of the contributer.
     */
    private void initContributor(String id) {
        // Each contributor starts with empty current and cached descriptor maps.
        descriptorToTab = new HashMap();
        cachedDecriptorsToTab=new HashMap();       
        // With the page contributor's own id the registry is built from the contributor; any other
        // id is wrapped in a selection contributor, which is kept so its registry can be disposed
        // later.
        if (contributor.getContributorId().equals(id)) {

            registry = TabbedPropertyRegistryFactory.getInstance().createRegistry(
                    contributor);

        } else {
            selectionContributor = new NxTabbedPropertySheetPageContributorFromSelection(id);
            registry = TabbedPropertyRegistryFactory.getInstance().createRegistry(
                    selectionContributor);
        }

        currentContributorId = id;
        tabListContentProvider = getTabListContentProvider();
        // A title bar exists only when the registry supplies a label provider; createTabComposite
        // and refreshTitleBar both follow this flag.
        hasTitleBar = registry.getLabelProvider() != null;

        // Null when called from the constructor, because the viewer is made in createControl.
        if (tabbedPropertyViewer != null) {
            tabbedPropertyViewer.setContentProvider(tabListContentProvider);
        }

        if (hasTitleBar) {
        	registry.getLabelProvider().addListener(this);
        }
     
    }

    /**
     * Returns the tab list content provider.
     * 
     * @return the tab list content provider
     */
    protected IStructuredContentProvider getTabListContentProvider() {
	return new NxTabListContentProvider(this);
    }

    /**
     * Disposes the current contributer.
     */
    protected void disposeContributor() {
	// The tab is hidden before the tabs are disposed so it receives aboutToBeHidden while its
	// controls still exist.
	if (currentTab != null) {
	    currentTab.aboutToBeHidden();
	    currentTab = null;
	}

	// Only the displayed tabs are disposed here; tabs held only in the cache are left for dispose.
	disposeTabs(descriptorToTab.values());
	descriptorToTab = new HashMap();
	
	// The label listener is removed only if it could have been added, and only while a registry
	// remains.
	if (hasTitleBar && registry !=null) {
		registry.getLabelProvider().removeListener(this);
			
	}

	// Only the registry built for a selection contributor is disposed here; the page contributor's
	// registry is disposed in dispose.
	if (selectionContributor != null) {
	    TabbedPropertyRegistryFactory.getInstance().disposeRegistry(
	            selectionContributor);
	    selectionContributor = null;
	}
    }
    	
    /**
     * Disposes cached tabs first, then the contributor state, widget factory, part listener and
     * registry, and finally drops the contributor and selection.
     */
    public void dispose() {  // Nx added to dispose cached tabs
    	
		if (currentTab != null) {
		    currentTab.aboutToBeHidden();
		    currentTab = null;
		}
		// Removing values from the map's values view removes those entries, so tabs that are also
		// cached are not disposed a second time by disposeContributor below.
		descriptorToTab.values().removeAll(cachedDecriptorsToTab.values());
		disposeTabs(cachedDecriptorsToTab.values());

		cachedDecriptorsToTab.clear();
    	
		// Starts true so category images are also disposed when there is no active project; for
		// example an active project with two open editors sets it false and the images are kept.
		boolean isNxPluginLoaded = true;
 		IProject active = IDEHelper.getActiveProject(); 
		if(active !=null){
 			boolean isOneEdOpened = IDEHelper.getAllOpenEditors(
							active).size() > 0;
		 	if(isOneEdOpened){
		 		isNxPluginLoaded = false;
		 	}
		}
		if(isNxPluginLoaded){
			ObnonorImages.disposeCategoryImages();
		}

	// Runs after the cached tabs are gone, so only tabs not in the cache remain for it to dispose.
	disposeContributor();

        if (widgetFactory != null) {
            widgetFactory.dispose();
            widgetFactory = null;
        }

        if (cachedWorkbenchWindow != null) {
            cachedWorkbenchWindow.getPartService().removePartListener(
                    partActivationListener);
            cachedWorkbenchWindow = null;
        }
        
        // Must run before contributor is set to null below, because the registry is disposed by
        // that contributor.
        if(registry !=null){
        	TabbedPropertyRegistryFactory.getInstance().disposeRegistry(contributor);
        	registry = null;
        }
        
        contributor = null;
        currentSelection = null;
		if (null != elementModelToTabCategory) {
			elementModelToTabCategory.clear();
		}
    }

    /**
     * Null before createControl has run.
     */
    public Control getControl() {
        return tabbedPropertyComposite;
    }

    /**
     * Copies the contributor's undo and redo handlers into the Properties view's action bars so
     * those commands act on the contributing editor or view; contributors of any other type
     * contribute nothing.
     */
    public void setActionBars(IActionBars actionBars) {
	IActionBars bars = null;

	if (contributor instanceof IEditorPart) {
	    bars = ((IEditorPart) contributor).getEditorSite().getActionBars();
	} else if (contributor instanceof IViewPart) {
	    bars = ((IViewPart) contributor).getViewSite().getActionBars();
	}

	if (bars != null) {
	    IAction undoAction = bars.getGlobalActionHandler(ActionFactory.UNDO.getId());
	    if (undoAction != null) {
	    	actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
	    }

	    IAction redoAction = bars.getGlobalActionHandler(ActionFactory.REDO.getId());
	    if (redoAction != null) {
	    	actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
	    }
	}
    }

    public void setFocus() {
        getControl().setFocus();
    }

    /**
     * Every selection goes to setInput, whichever part sent it.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {

        setInput(part, selection);

    }

    /**
     * Stores the currently selected tab's ID. The last selected tab ids are
     * tracked in order to select the most recently used tab for a new
     * selection.
     * 
     * @param currentTabElementID
     *            the id of the selected tab
     */
    void storeCurrentTabSelection(String currentTabElementID) {

        // Removing before inserting at the head keeps each id once; for example the queue [A, B,
        // C] becomes [C, A, B] when C is selected again.
        if (!selectionQueueLocked) {
            // move the most recently selected ID to head of the selection queue
			selectionQueue.remove(currentTabElementID);
            selectionQueue.add(0, currentTabElementID);
          
        }
    }

    /**
     * Every element must be an NxTab, or the cast fails; the composite is removed from the map
     * first so the map never holds a disposed composite, and the tab is disposed before its
     * composite.
     */
    protected void disposeTabs(Collection tabs) {
	for (Iterator itr = tabs.iterator(); itr.hasNext();) {
	    NxTab nxTab = (NxTab)itr.next();
	    
	    Composite comp =  tabToComposite.remove(nxTab);
	    nxTab.dispose();
	    
	    if(comp !=null){
	    	comp.dispose();
	    }
	}
	
    }

    /**
     * Sets the initial selection for the given input. Returns the index of the
     * most recently selected tab for this input, or the default tab.
     * 
     * @param part
     *            the part that provides the selection
     * @param input
     *            the current selection provided by the given part
     * @return the index of the most recently selected tab for the given input,
     *         or the default
     */
    private int getLastNxTabSelection(IWorkbenchPart part, ISelection input) {
	// Recomputes the descriptors from the selection; since cached descriptors are reused, the
	// positions match the list setInput shows.
	NxTabDescriptor validDescriptors[] = getValidNxTabDescriptors(part, input);

	if (validDescriptors.length == 0) {
	    return 0;
	}
	// The queue is scanned from the most recent id, and the first one equal to a valid
	// descriptor's label wins; with queue [Layout, Style] and descriptors [All, Style, Customize],
	// Layout finds nothing and Style returns index 1.
	for (Iterator iter = selectionQueue.iterator(); iter.hasNext();) {
	    String id = (String) iter.next();
	    for (int i = 0; i < validDescriptors.length; i++) {
		NxTabDescriptor descriptor = validDescriptors[i];
		if (id.equals(((TabDescriptor) descriptor).getLabel())) {
		     return i;
		}
	    }
	}
	
	// Index 0 is the "all" tab whenever descriptors exist.
	return 0;
	
    }
    /**
     * Updates the current set of tabs in the view. This method attempts to reuse
     * existing tabs to avoid recreation of SWT widgets. The new set of tabs may
     * or may not include the current tab. If it does not, the current tab
     * is hidden and cleared.
     * 
     * @param newDescriptors
     *            the new set of TabDescriptors, filtered for a specific input
     */
    protected void updateTabs(NxTabDescriptor[] newDescriptors) {

    // Sized at twice the descriptor count.
    Map newDescriptorToTab = new HashMap(newDescriptors.length * 2);
    
    // The current tab is assumed to go unless it turns up among the new descriptors.
    boolean disposeCurrentTab = currentTab != null;
	for (int i = 0; i < newDescriptors.length; i++) {
	    
	    // Removing as we go leaves in descriptorToTab only the tabs no longer wanted, which are
	    // disposed after the loop.
	    NxTab tab=descriptorToTab.remove(newDescriptors[i]);
	    // An existing tab is reused only once its controls exist; otherwise a new tab is created
	    // from the descriptor.
	    if(tab !=null && tab.controlsHaveBeenCreated()==true ){
	    	if(tab == currentTab){
	    		disposeCurrentTab=false;
	    	}
	    }else{
	    	tab=newDescriptors[i].createNxTab();
	    }
	    
	    newDescriptorToTab.put(newDescriptors[i], tab );
	    
	    // Only the first tab made for a descriptor is cached; later tabs for it are not.
	    if(!cachedDecriptorsToTab.containsKey( newDescriptors[i]) ){
	    	cachedDecriptorsToTab.put(newDescriptors[i] ,tab);
	    }
	}
	// dispose the current tab, body composite, and its elements	
	
	if (disposeCurrentTab) {
	    // Hidden and cleared when the new descriptors no longer include it.
	    currentTab.aboutToBeHidden();
	    currentTab = null;
	}
	 // Disposes the tabs left over from the previous set, with their composites.
	 disposeTabs(descriptorToTab.values());
	descriptorToTab = newDescriptorToTab;
     
    }

    /**
     * Creates the composite that hosts the current tab's controls.
     * 
     * @return the created composite
     */
    Composite createTabComposite() {
	// The composite starts hidden, fills its area with a FillLayout, and sits below the title when
	// there is a title bar or at the top otherwise.
	Composite tabComposite = widgetFactory.createComposite(
		tabbedPropertyComposite.getTabComposite(), SWT.NO_FOCUS);

	tabComposite.setVisible(false);
	tabComposite.setLayout(new FillLayout());

	FormData data = new FormData();
	if (hasTitleBar) {
	    data.top = new FormAttachment(tabbedPropertyComposite.getTitle(), 0);
	} else {
	    data.top = new FormAttachment(0, 0);
	}
	data.bottom = new FormAttachment(100, 0);
	data.left = new FormAttachment(0, 0);
	data.right = new FormAttachment(100, 0);
	tabComposite.setLayoutData(data);

	return tabComposite;
    }

    /**
     * Returns the tab descriptors that are valid for the given part and
     * selection.
     * 
     * @param part
     *            the part that provides the current selection
     * @param currentSelection
     *            the current selection
     * @return the tab descriptors that are valid for the given selection
     */
    NxTabDescriptor[] getValidNxTabDescriptors(IWorkbenchPart part, ISelection currentSelection) {
	// The part is not consulted; the result depends only on the selection.
	return createTabDescriptorsDynamically(currentSelection);
    }

    
    /**
     * Builds one tab and one section for a category, linked by the same tab id; for category
     * "Basic Info" the tab id is "com.obnonor.designer.propertyTab.Basic InfoTabID" with the space
     * kept, while the image name is "BasicInfo".
     */
    private NxTabDescriptor createNxTabDescriptor(  String cat ){
  	  	  
    	String Tab = "com.obnonor.designer.propertyTab.";
    	String TabID = "TabID";
    	String sec ="com.obnonor.designer.propertySection.";
    	String secId ="SectionID";
    	String nsmodel ="com.obnonor.visualeditor.element.ElementModel";
    	String image ="";
    	
    	// image name is the category without spaces
    	String temp[] = cat.split(" ");
    	for(int i=0;i<temp.length;i++){
    		image +=temp[i];
    	}
    	NxTabDescriptor td =  new NxTabDescriptor(
 				Tab + cat +TabID, // id
 				cat,//label
   				ObnonorImages.createCategoryImage(image),//image
				false,
				cat,
				null);
  	
    	ArrayList nsArrayList= new ArrayList();
    	// The section applies to the element model type named here.
    	nsArrayList.add(nsmodel);
  	
    	NxSectionDescriptor sd=null;
    	
    	NxPropertyTypeMapper mapper = new NxPropertyTypeMapper();
    	// Each category gets its own section object.
    	NxPropertySection section = new  NxPropertySection(cat);
    	

    	sd = new NxSectionDescriptor(mapper,//mapper,
    				sec+ cat +secId, // sectionId,
  					Tab + cat + TabID, //tabId,
  					null, //filter
  					"1",//enableexpressionid 
  					section,
  					nsArrayList);
  	td.setSectionDescriptors(sd);
    return td;
    }
    

		/**
		 * Returns no descriptors for a null or empty selection, or when no element model can be
		 * derived; otherwise returns the "all" tab, each common category in the set's sorted
		 * order, and the customize-attributes tab. Two elements with {Layout, Style, Text} and
		 * {Style, Text} give All, Style, Text, Customize.
		 */
		private NxTabDescriptor[] createTabDescriptorsDynamically(
				ISelection selection) {

			List k = new ArrayList();

			ElementModel elementModels[];

			if (null != selection && !selection.isEmpty()) {
				if (null != (elementModels=getElementModel(selection))) {	
					
					TreeSet catTren = getValidCategories(elementModels);
					String extra = PropertiesMessages.property_tab_customize_attributes_category;
 					NxTabDescriptor _td = null;
					NxTabDescriptor td = null;
										
					// SPECIAL CASE on "All"
					String cat = PropertiesMessages.property_tab_all;
					boolean allSoFar = false;
				
					// Takes the first cached descriptor whose category matches; the cache is a
					// HashMap, so the search order is unspecified.
					iteratortop:{
						for (Iterator allIter = cachedDecriptorsToTab.keySet()
								.iterator(); allIter.hasNext();) {
		
							_td = (NxTabDescriptor) allIter.next();
							if (_td.getCategory().equals(cat)) {
								allSoFar = true;
								td = _td;
								break iteratortop;
							}
						}
					}
					// Descriptors created here are not cached yet; updateTabs caches them when
					// they are shown.
					if (!allSoFar) { // create
						td = createNxTabDescriptor(cat);
					}		
					k.add(td);
					
					// Now loop through the categories
					for (Iterator iter = catTren.iterator(); iter.hasNext();) {
					
						// Each category is looked up in the cache the same way as the "all" tab.
						String category = (String) iter.next();
						
						boolean soFar = false;
						iterator1: {
							for (Iterator iter1 = cachedDecriptorsToTab.keySet()
									.iterator(); iter1.hasNext();) {
			
								_td = (NxTabDescriptor) iter1.next();
								if (_td.getCategory().equals(category)) {
									soFar = true;
									td = _td;
									break iterator1;
								}
							}
						}
						if (!soFar) {
							td = createNxTabDescriptor(category);
						}
						k.add(td);					
					}
					// SPECIAL CASE on Customize Attributes
					cat = extra;
					// The customize-attributes tab always comes last.
					boolean soFar = false;
						iterator2: {
							for (Iterator iter1 = cachedDecriptorsToTab.keySet()
									.iterator(); iter1.hasNext();) {
			
								_td = (NxTabDescriptor) iter1.next();
								if (_td.getCategory().equals(cat)) {
									soFar = true;
									td = _td;
									break iterator2;
								}
							}
						}
					if (!soFar) { // create
						td = createNxTabDescriptor(cat);

					}
					k.add(td);
					// Sizing the array exactly lets toArray fill and return it.
					NxTabDescriptor[] tabDescriptors = new NxTabDescriptor[k.size()];		
					tabDescriptors = (NxTabDescriptor[]) k
							.toArray(tabDescriptors);

					return tabDescriptors;
				} else { // Non Nexa Element

					// The selection has items, but none of them yields an element model.
					return new NxTabDescriptor[0];
				}
				}
			 else { // nothing selected
						return new NxTabDescriptor[0];
			}
		}
    
    /**
     * Sets the input for this page.
     * 
     * @param part
     *            the part for which to filter
     * @param selection
     *            the current selection
     */
    private void setInput(IWorkbenchPart part, ISelection selection) {
	// Kept for refreshTitleBar and isRootNode, which read the label provider's text for it.
	currentSelection = selection;

	NxTabDescriptor[] validDescriptors = getValidNxTabDescriptors(part, currentSelection);
	// With no descriptors the existing tabs stay as they are; only the viewer input changes.
	if (validDescriptors.length > 0) {
	    updateTabs(validDescriptors);
	}

	tabbedPropertyViewer.setInput(part, currentSelection);

	// restore the most recently selected tab for this input
	int newTabIndex = getLastNxTabSelection(part, currentSelection);
	  
	// May be null when the viewer holds no elements, in which case the selection is cleared.
	NxTabDescriptor descriptor = (NxTabDescriptor) tabbedPropertyViewer.getElementAt(newTabIndex);
	
    // programmatically select the most recently used tab in the tab list
	selectionQueueLocked = true;
	// The lock is released in finally so a failing setSelection cannot leave later user selections
	// unrecorded.
	try {
	    if(descriptor==null){
	    	tabbedPropertyViewer.setSelection(null);
	    }else{
	    	tabbedPropertyViewer.setSelection(new StructuredSelection(descriptor));
	    }
	} finally {
	    selectionQueueLocked = false;
	}

	// Runs after the tab selection so the title sees the tab that is now current.
	refreshTitleBar();
    updateAddAttributeActionEnablement();

    }

	public void updateAddAttributeActionEnablement() {
		// nothing to update here
    }
    
	
	/**
	 * Caches each element's categories by local name, then intersects them; {A, B, C} and {B, C,
	 * D} give {B, C}. For a single element the cached set itself is returned.
	 */
	private TreeSet getValidCategories( ElementModel elementList[] ){

		TreeSet commonCategories = null;
		
		if( elementList.length == 1){
    		String eleName = elementList[0].getLocalName();
    		// check cache
    		if (elementModelToTabCategory.containsKey(eleName)) {
    			commonCategories = (TreeSet)elementModelToTabCategory.get(eleName);
    		}else{
    			commonCategories = getValidCategories(elementList[0]);
    			elementModelToTabCategory.put(eleName, commonCategories);
    		}
    		return  commonCategories;
     	}		
    
    	TreeSet element[] = new TreeSet[elementList.length];


		for( int i=0;i<elementList.length;i++){
			String eleName = elementList[i].getLocalName();
			
			element[i] = null;
			if (elementModelToTabCategory.containsKey(eleName)) {
				element[i] = (TreeSet)elementModelToTabCategory.get(eleName);
			}else{
				element[i] = getValidCategories(elementList[i]);
    			elementModelToTabCategory.put(eleName, element[i]);
			}
		}	

   	    // The intersection works on a copy, so the cached sets are not changed.
   	    commonCategories = intersectionOfMultipleTreeSets( element );

		return commonCategories;
	}


 /**
  * Keeps tree1's strings that also occur in tree2; the result is a new set and neither input
  * changes.
  */
 private  TreeSet intersectionOfTwoTreeSets(TreeSet tree1 , 	TreeSet tree2 ){
	
	
	TreeSet intersection = new TreeSet();
		
	Iterator itr = tree1.iterator();
	while(itr.hasNext()){
		String s = (String)itr.next();
		if(tree2.contains(s)){
			intersection.add(s);
		}
	}
		return intersection;
	}
	
/**
 * Copies the first set and narrows it with each later one; an empty array gives an empty set.
 */
private  TreeSet intersectionOfMultipleTreeSets(TreeSet treeSet[]  ){
		
    TreeSet common = new TreeSet();
    
    if(treeSet.length>0){
     common.addAll(treeSet[0]);
    }else{
    	return common;
    }
   
    for(int j=1;j<treeSet.length;j++){
   
     common = intersectionOfTwoTreeSets( treeSet[j], common);
    }
  
   return common;
  }

		
	/**
	 * No schema parser gives an empty set; otherwise the categories come from the parser's
	 * properties for the element's local name.
	 */
	private TreeSet getValidCategories(ElementModel elementModel) {
		
		TreeSet tree = new TreeSet();
		SchemaParser schemaParser =getSchemaParser(elementModel);

		if (schemaParser == null) {

			return tree;
		}
		String elementModelName = elementModel.getLocalName();
	    boolean isExtensible =false;
	    
	    // Skipped for Java plugin namespaces; where isV1Plugin holds, the properties of "panel"
	    // are used instead of the element's own name.
	    if(!ScreenDuplicator.isJavaPlugin(elementModel.getNamespaceUri())){
	        isExtensible = ScreenDuplicator.isV1Plugin(schemaParser,elementModelName);
	         if(isExtensible){
	        	 elementModelName ="panel";
	         }
	    }
	
		tree = schemaParser.getCurrentSelectionValidCategories(schemaParser != null ? schemaParser
				.getProperties(elementModelName) : null);
		return tree;
	}
	
	
	/**
	 * Only a StructuredSelection is read: element models are taken as they are, outline objects
	 * give their element, and other adaptables are adapted to ElementModel; other items are
	 * skipped. Null, not an empty array, means nothing was converted.
	 */
	public ElementModel[] getElementModel(ISelection selection) {

		ElementModel elementModels[] = null;
		if (selection instanceof StructuredSelection) {
			Object o[] = ((StructuredSelection) selection).toArray();

			if (o instanceof Object[]) {
				Object a[] = o;
				Vector v = new Vector();

				for (int i = 0; i < a.length; i++) {
					Object temp = a[i];

					if (temp instanceof ElementModel) {
						v.add((ElementModel) a[i]);
					}

					else if (temp instanceof StructuralContentOutlineObject) {
						v.add(((StructuralContentOutlineObject) a[i])
								.getElement());

					} else if (temp instanceof ExtensibleContentOutlineObject) {
						v.add(((ExtensibleContentOutlineObject) a[i])
								.getElement());
					} else if (temp instanceof IAdaptable) {

				        Object adapter = ((IAdaptable) temp).getAdapter(ElementModel.class);
				        if (null != adapter && adapter instanceof ElementModel) { 
				        	ElementModel mod = (ElementModel)adapter;
				        	v.add(mod);
				        }
					}
				}
				if (v.size() > 0) {
					elementModels = new ElementModel[v.size()];
					elementModels = (ElementModel[]) v.toArray(elementModels);
				}
				return elementModels;
			}
		}
		return elementModels;
	}
    
	/**
	 * Null without a model or without a designer project; a non-blank namespace selects that
	 * namespace's parser from the project's schema repository, and otherwise the designer's UI
	 * schema parser is used.
	 */
	private SchemaParser getSchemaParser(ElementModel eleModel) {

		if(eleModel !=null){
			
			if(eleModel.getDesigner().getProject() ==null){
				return null;  // no project
			}
			
			String nameSpace = eleModel.getNamespaceUri();
			if (nameSpace != null && nameSpace.trim().length() > 0) {
				return SchemaManager.getSchemaRepository(
						eleModel.getDesigner().getProject()) 
						.getSchemaParser(nameSpace);
			}
			
    		return  eleModel.getDesigner().getUiSchemaParser();
		}
        return null;
	}

	
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.views.properties.IPropertySheetPage#refresh()
     */
    public void refresh() {
    	// Does nothing when no tab is current.
    	if (currentTab != null) {
    		currentTab.refresh();
    	}
    }

    /**
     * Returns the currently selected tab contents.
     * 
     * @return the current tab
     */
   public NxTab getCurrentNxTab() {
	return currentTab;
    }

    public TabContents getCurrentTab() {
	// Always null; the current tab of this page is read through getCurrentNxTab.
	return null;
    }

    void handleTabSelection(TabDescriptor descriptor) {
	// Selections made by setInput are not reported.
	if (selectionQueueLocked) {
	    return;
	}

	for (Iterator itr = tabSelectionListeners.iterator(); itr.hasNext();) {
	    ITabSelectionListener listener = (ITabSelectionListener) itr.next();
	    // Listeners are notified in the order they were added.
	    listener.tabSelected(descriptor);
	}
    }

    public void addTabSelectionListener(ITabSelectionListener listener) {

	// The same listener can be added twice and is then notified twice.
	tabSelectionListeners.add(listener);

    }

    public void removeTabSelectionListener(ITabSelectionListener listener) {
	tabSelectionListeners.remove(listener);

    }

  
    /**
     * Gets a widget factory that can be used by tab composites to create SWT widgets
     * with a common look and feel. Calling this method is equivalent to:
     * {@link TabbedPropertySheetPage#getWidgetFactory()}
     */
    public TabbedPropertySheetWidgetFactory getWidgetFactory() {
	// Null before createControl and after dispose.
	return widgetFactory;
    }

    /**
     * Refreshes the title bar, if options permit.
     */
    private void refreshTitleBar() {
        // The title changes only while a tab is current; its text and image come from the registry
        // label provider for the stored selection.
        if (hasTitleBar && tabbedPropertyComposite != null) {
            TabbedPropertyTitle title = tabbedPropertyComposite.getTitle();
            if (title != null && currentTab != null) {
                title.setTitle(registry.getLabelProvider().getText(
                        currentSelection), registry.getLabelProvider().getImage(
                        currentSelection));
            }
        }     
    }
    
    public boolean isRootNode() {
        // The label text must not be null, and only an exact match with one of the two strings
        // counts.
        String title = registry.getLabelProvider()
		.getText(currentSelection);
        
        boolean ret =false;
        if(title.equals("<nxml>") ||  title.equals("<xal>")  ){        	
        	ret =true;
        }
        return ret;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProviderListener#labelProviderChanged(org.eclipse.jface.viewers.LabelProviderChangedEvent)
     */
    public void labelProviderChanged(LabelProviderChangedEvent event) {
        // Any label change, whatever its elements, refreshes the title.
        refreshTitleBar();
    }

	/**
	 * @return Returns the descriptorToTab.
	 */
	Map<NxTabDescriptor, NxTab> getDescriptorToTab() {
		// Returns the live map, not a copy.
		return descriptorToTab;
	}

	/**
	 * @return Returns the tabbedPropertyComposite.
	 */
	NxTabbedPropertyComposite getTabbedPropertyComposite() {
		return tabbedPropertyComposite;
	}

	/**
	 * @return Returns the tabbedPropertyViewer.
	 */
	NxTabbedPropertyViewer getTabbedPropertyViewer() {
		return tabbedPropertyViewer;
	}

	/**
	 * @return Returns the tabToComposite.
	 */
	Map<NxTab, Composite> getTabToComposite() {
		return tabToComposite;
	}

	/**
	 * @param currentTab The currentTab to set.
	 */
	void setCurrentTab(NxTab currentTab) {
		this.currentTab = currentTab;
	}
    
	public void setCurrentNxTab( NxTab nxt){
		// Sets the same field as setCurrentTab.
		this.currentTab = nxt;	
	}
	


	
	/**
	 * Columns other than 0 and 1 report the column 0 default.
	 */
	public int getColumnWidth(int column) {
		
		if (0 == column) {
			return getCol0Width();
		}
		else if (1 == column) {
			return getCol1Width();
		}
		else {
			return COL0_DEFAULT_WIDTH;
		}
	}
	
	/**
	 * Widths for other columns are ignored; because the fields are static, a width set here is
	 * seen by every page.
	 */
	public void setColumnWidth(int column, int width) {
		if (0 == column) {
			setCol0Width(width);
		}
		else if (1 == column) {
			setCol1Width(width);
		}
	}
	
	private int getCol0Width() {
		 
		// A stored 0 counts as unset, so setting a width of 0 brings back the default on the next
		// read.
		if( col0Width ==0 ){
			col0Width =COL0_DEFAULT_WIDTH;
		}
		return col0Width;
	}
	
	private void setCol0Width(int w) {
		col0Width =w;
	}
		
	private int getCol1Width() {
		 
		// Same rule as column 0: a stored 0 is replaced by the default.
		if( col1Width ==0 ){
			col1Width =COL1_DEFAULT_WIDTH;
		}
		return col1Width;
	}
	
	private void setCol1Width(int w) {
		col1Width =w;
	}
	
	/**
	 * Restores the default for column 0 or 1 in every page, since the widths are shared.
	 */
	public void setDefaultColumnWidth(int column) {
		if (0 == column) {
			setCol0Width(COL0_DEFAULT_WIDTH);
		}
		else if (1 == column) {
			setCol1Width(COL1_DEFAULT_WIDTH);
		}
	}


	/**
	 * Columns other than 0 and 1 fall back to the column 0 default, as in getColumnWidth.
	 */
	public int getDefaultColumnWidth(int column) {
		
		if (0 == column) {
			return COL0_DEFAULT_WIDTH;
		}
		else if (1 == column) {
			return COL1_DEFAULT_WIDTH;
		}
		else {
			return COL0_DEFAULT_WIDTH;
		}
	}	
}
