/*
 * Serves as the tabbed property sheet for one XML editor, tied to the designer that is reached
 * through that editor's visual editor and workspace. createControl registers the page as a model
 * listener. From then on, componentAttributeChanged either drops a newly added custom attribute
 * from the Customize Attributes tab or schedules a refresh on the UI thread. setActionBars
 * installs the undo and redo handlers, the Add and Remove Attribute toolbar buttons and three
 * display toggles in the view menu. Each toggle flips a stored preference and re-applies the
 * editor selection through updateViewer. The static currentCategory is shared by every instance
 * and decides which attribute actions apply.
 */
package com.obnonor.designer.properties;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.properties.tabbed.NxBaseTabbedPropertySheetPage;
import com.obnonor.designer.properties.tabbed.NxTab;
import com.obnonor.designer.properties.tabbed.NxTabbedPropertyComposite;
import com.obnonor.designer.properties.tabbed.NxTabbedPropertyList;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.adapters.ModelListener;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.ui.Workspace;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.tabbed.ISection;
import org.w3c.dom.Node;

/**
 * Property sheet page for a ObnonorXmlEditor. It listens to the designer's model so the tabs
 * follow attribute edits, and it owns the Add and Remove Attribute toolbar actions.
 */
public class NxTabbedPropertySheetPage extends NxBaseTabbedPropertySheetPage implements ModelListener {
 
    /**
     * The editor this property page belongs to.
     */
    private ObnonorXmlEditor _obnonorXmlEditor = null;
    
    /**
     * Static, so one value is shared by all page instances, and it starts at the All tab. This
     * class only tests it by reference (== or !=) against
     * PropertiesMessages.property_tab_customize_attributes_category, so a match needs that same
     * String object to have been assigned.
     */
    public static String currentCategory = PropertiesMessages.property_tab_all;
    
    /**
     * Captured from the action bars in setActionBars or set through setStatusLineManager. The
     * message methods do nothing while it is null.
     */
    private IStatusLineManager statusLineManager = null;
    /**
     * This field and the next are filled only by AddAttributeAction.run, from the page's control,
     * when it switches to the Customize Attributes tab.
     */
    private NxTabbedPropertyComposite tabbedPropertyComposite = null;
    private NxTabbedPropertyList tabbedPropertyList = null;
    
    /**
     * The addAttribute action invoked by the Add Attribute Toolbar button
     */
    private AddAttributeAction addAttributeAction = null;
    
    /**
     * The removeAttribute action invoked by the Remove Attribute Toolbar button
     */
    private RemoveAttributeAction removeAttributeAction = null;
    
    /**
     * Both toolbar actions are created once per page. The add action gets this page so it can
     * reach the page's control later.
     */
    public NxTabbedPropertySheetPage(ObnonorXmlEditor obnonorXmlEditor) {
        super(obnonorXmlEditor);
        _obnonorXmlEditor = obnonorXmlEditor;
        
        addAttributeAction = new AddAttributeAction(this);
        removeAttributeAction = new RemoveAttributeAction();
    }
    /**
     * Walks editor, visual editor, workspace, designer in turn, and returns null when the visual
     * editor or its workspace is absent. The listener method and both attribute actions return
     * early on that null.
     */
    public Designer getDesigner() {
        ObnonorVisualEditor obnonorVisualEditor = _obnonorXmlEditor.getObnonorVisualEditor();
        
        if(obnonorVisualEditor != null) {
            Workspace workspace = obnonorVisualEditor.getWorkspace();
            
            if(workspace != null) {
                
                return workspace.getDesigner();
            }
        }
        
        return null;
    }

    /**
     * Registers with the designer only after the base control is built, so attribute edits from
     * then on reach componentAttributeChanged.
     */
    public void createControl(Composite parent) {
        super.createControl(parent);
        getDesigner().addModelListener(this);
    
        // Adds a title-bar section without a focus box to the parent, labelled with a fixed
        // description.
        Section section = getWidgetFactory().createSection(parent, Section.TITLE_BAR | Section.NO_TITLE_FOCUS_BOX); 
        section.setDescription("DEFAULT SECTION");
        section.setVisible(true);

    }
    
    /**
     * Changes to elements outside the designer's current selection are ignored. A null oldValue
     * while the Customize Attributes tab is current is taken as a new custom attribute, and its
     * row is removed from that tab's viewer by name instead of refreshing. Every other change,
     * such as an edit of an existing value, goes through refreshComponent.
     */
    public void componentAttributeChanged(ElementModel element, String name, String oldValue, String newValue) { 
        Designer designer = getDesigner();
        
        if (designer == null)
            return;
        
        Vector selectedElements = designer.getSelectedElement();
        
        if (selectedElements.contains(element)) {
            if (oldValue == null && currentCategory == PropertiesMessages.property_tab_customize_attributes_category) { //--the designer has added a new custom attribute                
                 NxPropertySheetPage customizeAttributeTabPage = getTabPage(PropertiesMessages.property_tab_customize_attributes_category);
                 
                 if (customizeAttributeTabPage != null)
                     customizeAttributeTabPage.getViewer().removeAttribute(name); //--we remove the custom attribute from the list
            } else
                 refreshComponent(element); //--refresh the list of attributes
        }
    }
    /**
     * The page reacts only to attribute changes. Structural and ordering events from the model are
     * left empty here.
     */
    public void componentAdded(Node node, ElementModel parent) { }
    
    public void componentRemoved(Node node, ElementModel parent) { }
    
    public void componentAdded(ElementModel elementModel, ElementModel parent) { }
    
    public void componentRemoved(ElementModel elementModel, ElementModel parent) { }
    
    public void componentsRemoved(Vector<ElementModel> elements, ElementModel parent) { }
    
    public void componentMovedUp(ElementModel elementModel) { }
    
    public void componentMovedDown(ElementModel elementModel) { }

    /**
     * The element argument is not used, because the whole page is refreshed. asyncExec queues
     * refresh() on the UI thread and returns at once, so the refresh never runs inside the
     * caller's stack.
     */
    public void refreshComponent(ElementModel elementModel) { 
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                refresh();
            }
        });
            
    }

    /**
     * Designer selection changes need no handling. Workbench selection changes go straight to the
     * base class below.
     */
    public void selectionChanged(Vector<ElementModel> elementList) { 
        
    }
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
            super.selectionChanged(part, selection);
    }
    
    /**
     * Set the Undo and Redo Actions
     */
    public void setActionBars(IActionBars actionBars) {
        // Routes the workbench Undo and Redo commands, while this view is active, to the editor
        // contributor's static undo and redo actions.
        super.setActionBars(actionBars);
        
        if(actionBars!=null){
            actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), ObnonorXmlEditorContributor._undoAction);
            actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), ObnonorXmlEditorContributor._redoAction);
        }
        
        // The toolbar is rebuilt from this page's site first, then the view menu gets the display
        // toggles, and then the status line is kept for the message methods. setUpActions runs
        // last, with a null second argument.
        registerToolBarActions();
        makeContributions(actionBars.getMenuManager(), actionBars.getToolBarManager());
        statusLineManager = actionBars.getStatusLineManager();

        ObnonorXmlEditorContributor.setUpActions(actionBars, null);
    }
    /**
     * Each toggle starts checked from its stored preference. The named Separator and GroupMarker
     * open and close a data binding group, so other menu contributions can be placed by those ids.
     */
    public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager) {
        Action action;
        
        action = new AttributeNamesAction();
        action.setText(PropertiesMessages.display_attribute_names);
        action.setChecked(ObnonorPreferences.isDisplayAttributeNames());
        menuManager.add(action);
        
        action = new DisplayAttributesWithValuesAction();
        action.setText(PropertiesMessages.display_attributes_with_values);
        action.setChecked(ObnonorPreferences.isDisplayAttributeWithValues());
        menuManager.add(action);
        
        //--- Data Binding Menus ---//
        menuManager.add(new Separator(PropertiesMessages.data_binding_menus));
        action = new DisplayAttributesWithBoundValuesAction();
        action.setText(PropertiesMessages.display_attributes_with_data_bound_values);
        action.setChecked(ObnonorPreferences.isDisplayAttributeWithBoundValues());
        menuManager.add(action);
        menuManager.add(new GroupMarker(PropertiesMessages.data_binding_menu_end));
    }
    
    /**
     * Add is enabled only when a tab is showing and the selection is not the root node. Otherwise
     * Remove is disabled too, so neither button stays live on the root or with no tab.
     */
    public void updateAddAttributeActionEnablement() {
        
        if ((getCurrentNxTab() != null) && (isRootNode() == false))
            addAttributeAction.setEnabled(true);
        else {
            addAttributeAction.setEnabled(false);
            removeAttributeAction.setEnabled(false);
        }
        
    }
    
    /**
     * Remove is enabled only while currentCategory is the very Customize Attributes string object.
     */
    public void updateRemoveAttributeActionEnablement() {
        
        if (currentCategory != PropertiesMessages.property_tab_customize_attributes_category)
            removeAttributeAction.setEnabled(false);
        else
            removeAttributeAction.setEnabled(true);
        
    }
    
    /**
     * Add Tool bar actions
     */
    protected void registerToolBarActions() {
        // removeAll clears the toolbar first, so repeated calls leave exactly one Add and one
        // Remove button. Remove's enablement is set before the buttons are shown.
        updateRemoveAttributeActionEnablement();
        IActionBars actionBars = getSite().getActionBars();
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        toolBarManager.removeAll();
        toolBarManager.add(addAttributeAction);
        toolBarManager.add(removeAttributeAction);
    }
    
    /**
     * Re-applies the editor's current selection to the current tab.
     */
    public void updateViewer() {
        // Takes the selection from the editor's site, not from this view, and feeds it back to the
        // current tab so it re-renders with the current display preferences. It does nothing when
        // no tab is shown.
        IWorkbenchPartSite site = _obnonorXmlEditor.getEditorSite();
        IWorkbenchPart part = site.getPart();
        ISelection selection = site.getSelectionProvider().getSelection();
        
        NxTab tab = getCurrentNxTab(); 
        
        if(tab == null)
            return;
        
        tab.setInput(part, selection);
    }
    
    /**
     * The three toggles share one pattern: flip the preference, set the check mark to the new
     * value, then call updateViewer so the current tab shows the change at once.
     */
    class DisplayAttributesWithValuesAction extends Action {
        public void run(){
            if (ObnonorPreferences.isDisplayAttributeWithValues()) {
                ObnonorPreferences.setDisplayAttributeWithValues(false);
                setChecked(false);
            }
            else {
                ObnonorPreferences.setDisplayAttributeWithValues(true);
                setChecked(true);
            }
            updateViewer();
        }
    }
    /**
     * Same toggle pattern, for showing attributes with data-bound values.
     */
    class DisplayAttributesWithBoundValuesAction extends Action {
        public void run(){
            if (ObnonorPreferences.isDisplayAttributeWithBoundValues()) {
                ObnonorPreferences.setDisplayAttributeWithBoundValues(false);
                setChecked(false);
            }
            else {
                ObnonorPreferences.setDisplayAttributeWithBoundValues(true);
                setChecked(true);
            }
            updateViewer();
        }
    }
    /**
     * Same toggle pattern, for showing attribute names.
     */
    class AttributeNamesAction extends Action {
        public void run(){
            if (ObnonorPreferences.isDisplayAttributeNames()) {
                ObnonorPreferences.setDisplayAttributeNames(false);
                setChecked(false);
            }
            else {
                ObnonorPreferences.setDisplayAttributeNames(true);
                setChecked(true);
            }
            updateViewer();
        }
    }
    
    /**
     * Searches only the sections of the current tab, skipping any that are not NxPropertySection,
     * and returns the page of the first whose category equals tabName exactly. Returns null when
     * no tab is shown or nothing matches, so callers check for null.
     */
    private NxPropertySheetPage getTabPage(String tabName) {
        
        NxTab currentTab = getCurrentNxTab();
        
        ISection[] sectionList;
        
        if (currentTab != null) {
            sectionList = currentTab.getSections();
            ISection section;
            String category;
            for (int index=0; index<sectionList.length; index++) {
                 if (sectionList[index] instanceof NxPropertySection) {
                     section = sectionList[index];
                     category = ((NxPropertySection)section).getCategory();
                     
                     if (category.equals(tabName))
                         return ((NxPropertySection)section).getPage();
                 }
            }
        } else
            return null; 
        
        return null;
    }
    
    public void setStatusLineManager(IStatusLineManager statusLineManager) {
        this.statusLineManager = statusLineManager;
    }
    
    /**
     * The three message methods forward to the status line and drop the message while no manager
     * is set.
     */
    public void setErrorMessage(String message) {
        
        if (statusLineManager != null) {
            statusLineManager.setErrorMessage(message);
        }
        
    }
    
    public void setMessage(String message) {
        
        if (statusLineManager != null) {
            statusLineManager.setMessage(message);
        }
        
    }
    
    public void setMessage(Image image, String message) {
        
        if (statusLineManager != null) {
            statusLineManager.setMessage(image, message);
        }
        
    }
    
    /**
     * Removing works only from the Customize Attributes tab. On any other tab, run changes nothing
     * apart from setting and restoring the trap.
     */
    class RemoveAttributeAction extends Action {
        protected RemoveAttributeAction() {
            super(PropertiesMessages.remove_attribute_action_tooltip);
            setId(PropertiesMessages.remove_attribute_action_id);
            setToolTipText(PropertiesMessages.remove_attribute_action_tooltip);
            setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(PropertiesMessages.remove_attribute_action_icon));
            setDisabledImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(PropertiesMessages.remove_attribute_action_disabled_icon));
        }
        
        public void run() {
            Designer designer = getDesigner();
            
            if (designer == null)
                return;

            // The previous trap state is saved and restored after the removal, so a caller that
            // already had the trap set keeps it set.
            boolean wasMultipleUndoRedoTrapEnabled = designer.getUndoRedoAction().isMultipleUndoRedoTrap();
            designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
                     
            if (currentCategory == PropertiesMessages.property_tab_customize_attributes_category) {
                NxPropertySheetPage customizeAttributeTabPage = getTabPage(PropertiesMessages.property_tab_customize_attributes_category);
                
                if (customizeAttributeTabPage != null) {
                    NxPropertySheetViewer viewer = customizeAttributeTabPage.getViewer();
                    // The viewer decides which attribute goes. This action only supplies the
                    // designer.
                    viewer.handleRemoveAttributeAction(getDesigner());
                }
            }

            designer.getUndoRedoAction().setMultipleUndoRedoTrap(wasMultipleUndoRedoTrapEnabled);
        }
    }
    
    class AddAttributeAction extends Action {
        private NxTabbedPropertySheetPage nxTabbedPropertySheetPage = null;
        
        protected AddAttributeAction(NxTabbedPropertySheetPage nxTabbedPropertySheetPage) {
            super(PropertiesMessages.add_attribute_action_tooltip);
            setId(PropertiesMessages.add_attribute_action_id);
            setToolTipText(PropertiesMessages.add_attribute_action_tooltip);
            setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(PropertiesMessages.add_attribute_action_icon));
            setDisabledImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(PropertiesMessages.add_attribute_action_disabled_icon));
            this.nxTabbedPropertySheetPage = nxTabbedPropertySheetPage;
        }
        
        // Every element with a file element is checked.
        private boolean isAttributeDefined(Vector<ElementModel> elementList, String attributeName) {
        
            // Returns true at the first element whose file element has the name. Null elements and
            // elements without a file element are skipped, and an empty list gives false.
            Iterator iter = elementList.iterator();
            while (iter.hasNext()) {
                
                ElementModel element = (ElementModel)iter.next();
                
                if (element != null) {
                    
                    if (element.getFileElement() != null) {
                        if (element.getFileElement().hasAttribute(attributeName))
                            return true;
                    }
                }
                
            }
            
            return false;
            
        }
        
        public void run() {
            
            // Returns before touching the undo trap when there is no tab or designer. After that,
            // the trap stays set until the last line restores its earlier state.
            NxTab currentTab = getCurrentNxTab();
            
            if (currentTab == null)
                return;
            
            Designer designer = getDesigner();
            
            if (designer == null)
                return;
            
            boolean wasMultipleUndoRedoTrapEnabled = designer.getUndoRedoAction().isMultipleUndoRedoTrap();
            designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
            
             Vector selectedElementList = designer.getSelectedElement();
             
             ElementModel selectedElement = null;
             
             // With an empty selection nothing is added, and only the trap is restored.
             if (selectedElementList.size() != 0) { //--no element selected we do not need to add an attribute
             
             // Picks the first name free across the whole selection: the base name N, then N1, N2
             // and so on. If any selected element has N and N1, the loop moves to N1 (count
             // becomes 2), then to N2, and stops there.
             int count = 1;
             String newAttributeName = PropertiesMessages.property_name;
            
             // This iterator is walked only after the tab switch below.
             Iterator iter = selectedElementList.iterator();
             //--we add an attribute name property_name if not defined, otherwise property_nameCountVar (ex. property_name1, property_name2 ...)
             while (isAttributeDefined(selectedElementList, newAttributeName)) {
                  newAttributeName = PropertiesMessages.property_name + count;
                  count++;
             }
             
             // When another tab is showing, switches to Customize Attributes, which is looked for
             // third from the end of the tab list. With 7 tabs, index 7 - 3 = 4 is checked, and it
             // is selected only if its category matches ignoring case.
             if (currentCategory != PropertiesMessages.property_tab_customize_attributes_category) {
                 tabbedPropertyComposite = (NxTabbedPropertyComposite)nxTabbedPropertySheetPage.getControl();

                 if (tabbedPropertyComposite != null) {
                     tabbedPropertyList = tabbedPropertyComposite.getList();

                     int customAttributeIndex = (tabbedPropertyList.getTabList().length) - 3;

                     Object listElement = tabbedPropertyList.getElementAt(customAttributeIndex);

                     if ( (listElement != null) && (listElement instanceof NxTabbedPropertyList.ListElement) ) {

                         String tabName = ((NxTabbedPropertyList.ListElement)listElement).getCategory();

                         if (tabName.equalsIgnoreCase(PropertiesMessages.property_tab_customize_attributes_category) ) 
                             tabbedPropertyList.select(customAttributeIndex, true); //--we select the Customize Attributes tab                   
                     }
                 }
             }
            
            while (iter.hasNext()) {
                             
                selectedElement = (ElementModel)iter.next();
                
                if (selectedElement != null) {
                    // The page stops listening while it sets the value and fires the change, so
                    // componentAttributeChanged does not refresh or remove the row this action
                    // adds below. It is re-registered after each element.
                    designer.removeModelListener(NxTabbedPropertySheetPage.this); //--keep this page from reacting to its own change
                    selectedElement.setAttribute(newAttributeName, PropertiesMessages.property_value);
                    designer.fireAttributeChanged(selectedElement, newAttributeName, PropertiesMessages.property_value, "");
                    designer.addModelListener(NxTabbedPropertySheetPage.this);
                }   
            }
             
             // The new row's descriptor is built from the first selected element only. The row
             // shows the default value, is scrolled into view and selected, and is then passed to
             // addCellEditor with column 0.
             NxPropertySheetPage customizeAttributeTabPage = getTabPage(PropertiesMessages.property_tab_customize_attributes_category);
             
             if (customizeAttributeTabPage != null) {

                 Table table = (Table) customizeAttributeTabPage.getControl();

                 PropertyManager propertyManager = PropertyManager.getInstance();
                 ElementModel elementModel = ((ElementModel)selectedElementList.get(0));
                 IPropertyDescriptor descriptor = propertyManager.getPropertyDescriptor(elementModel, newAttributeName, newAttributeName, PropertiesMessages.property_tab_customize_attributes_category);

                 NxPropertySheetEntry entry = new NxPropertySheetEntry();
                 entry.setDescriptor(descriptor);
                 entry.setParent(customizeAttributeTabPage.getRootEntry());

                 entry.setValues(new String[] { PropertiesMessages.property_value });

                 NxPropertySheetViewer viewer = customizeAttributeTabPage.getViewer();
                 TableItem item = viewer.createItem(entry, table, -1);
                 table.showItem(item);
                 table.select(table.indexOf(item));

                 viewer.addCellEditor(item, 0);
             
             }
             }

            designer.getUndoRedoAction().setMultipleUndoRedoTrap(wasMultipleUndoRedoTrapEnabled);
        }
    }
}
