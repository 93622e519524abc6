/*
 * Installs and switches the editing actions of a multi-page editor that has a visual designer page
 * and a source text page. All designer and formatter actions are static DesignerAction objects
 * held in two shared arrays, so every contributor instance and the static helpers act on the same
 * objects. init registers each action's retarget action once and can host a nested source-editor
 * contributor inside its own SubActionBars. setActiveEditor must see an ObnonorXmlEditor before
 * setActivePage does anything. On each page switch, setActivePage clears the global handlers and
 * rebinds them to either the designer actions or the text editor's actions, then shows or hides
 * the nested source toolbar.
 */
package com.obnonor.designer.editors;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.PluginResourceManager;
import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.actions.FormatterActions;
import com.obnonor.designer.utils.DesignerAction;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorContentOutline;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.designer.wizards.layout.LayoutWizard;
import com.obnonor.visualeditor.actions.MenuEnablementHandler;
import com.obnonor.visualeditor.ui.Designer;

import java.awt.Point;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.EditorActionBars;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Manages the installation/deinstallation of global actions for multi-page editors.
 * Responsible for the redirection of global actions to the active editor.
 */
public class ObnonorXmlEditorContributor extends MultiPageEditorActionBarContributor {

  /**
   * Set by initSourceActionBarContributor from the preferences, with the default text editor ID
   * used when the preference is null or empty; prettyPrintSource compares it against one specific
   * editor ID.
   */
  private String                       sourceEditorID              = null;
  /**
   * Last ObnonorXmlEditor handed to setActiveEditor; parts of any other type leave it unchanged,
   * and setActivePage returns early while it is still null.
   */
  private ObnonorXmlEditor             obnonorXmlEditor            = null;
  /**
   * Child of the contributor's bars, created only when the source-menus preference is on and the
   * configured editor ID is found in the registry; setUpSourceActions activates or deactivates it
   * as a group.
   */
  private SubActionBars                sourceActionBars;
  /**
   * Snapshot of the nested contributor's toolbar items taken right after its init;
   * setUpSourceActions empties that toolbar and re-adds these items. It starts empty, so the
   * re-add loop does nothing if no nested contributor was created.
   */
  private IContributionItem[]          sourceActionItems           = new IContributionItem[0];
  /**
   * Created from the editor descriptor and initialised against sourceActionBars; dispose releases
   * it before the sub bars.
   */
  private IEditorActionBarContributor  sourceActionBarContributor  = null;

  /**
   * Every designer action ID is this prefix plus a short suffix, for example the prefix plus
   * "delete"; addGlobalActionHandler registers each action under that ID, and GotoAction.run tells
   * its two instances apart by the suffix.
   */
  public static final String           RETARGETABLE_PREFIX         = "com.obnonor.designer.retargetable.";

  /* Designer Edit menu actions */
  public static DeleteAction           _deleteAction              = new DeleteAction(RETARGETABLE_PREFIX + "delete","Delete");
  /**
   * Undo and redo refresh each other's enablement in their run methods; their positions in
   * _visualToolsActionsArray must stay equal to UNDO_ACTION_INDEX and REDO_ACTION_INDEX.
   */
  public static UndoAction             _undoAction                = new UndoAction(RETARGETABLE_PREFIX + "undo","Undo");
  public static RedoAction             _redoAction                = new RedoAction(RETARGETABLE_PREFIX + "redo","Redo");
  public static PasteAction            _pasteAction               = new PasteAction(RETARGETABLE_PREFIX + "paste","Paste");
  public static CopyAction             _copyAction                = new CopyAction(RETARGETABLE_PREFIX + "copy","Copy");
  public static CutAction             _cutAction                  = new CutAction(RETARGETABLE_PREFIX + "cut","Cut");
  public static SelectAllAction        _selectAllAction           = new SelectAllAction(RETARGETABLE_PREFIX + "selectAll","Select All");

 
  /**
   * Like the rest of these fields, this action is static, so its enablement and handler state are
   * shared by every open editor using this contributor.
   */
  public static VisualRootAction        _visualRootAction          = new VisualRootAction(RETARGETABLE_PREFIX + "visualRoot","Display XModify statement");
  /**
   * Text after the tab is the accelerator hint that JFace shows on the right side of a menu entry;
   * it does not bind the key by itself.
   */
  public static EventWizardAction       _eventWizardAction         = new EventWizardAction(RETARGETABLE_PREFIX + "eventwizard","Manage Events...\tCtrl+J");
  public static LayoutAction            _layoutAction              = new LayoutAction(RETARGETABLE_PREFIX + "layoutwizard","Refactor Layout...");
  public static MoveUpAction            _moveUpAction              = new MoveUpAction(RETARGETABLE_PREFIX + "moveup","Move Up");
  public static MoveDownAction          _moveDownAction            = new MoveDownAction(RETARGETABLE_PREFIX + "movedown","Move Down");
  public static TabOrderWizardAction    _tabOrderWizardAction      = new TabOrderWizardAction(RETARGETABLE_PREFIX + "taborder","Tab Order Wizard...");
  public static FormWizardAction        _formWizardAction          = new FormWizardAction(RETARGETABLE_PREFIX + "formwizard","Form Wizard...");
  public static EditTextAction          _editTextAction            = new EditTextAction(RETARGETABLE_PREFIX + "editcomponenttext","Edit Component Text\tCtrl+T");
  public static EditIDAction            _editIDAction              = new EditIDAction(RETARGETABLE_PREFIX + "editcomponentid","Edit Component ID\tCtrl+I");
  public static EditNameAction          _editNameAction            = new EditNameAction(RETARGETABLE_PREFIX + "editcomponentname","Edit Component Name\tCtrl+R");
  public static EditSourceAction        _editSourceAction          = new EditSourceAction(RETARGETABLE_PREFIX + "editcomponentsource","Edit Component Source");
  public static ViewSourceAction        _viewSourceAction          = new ViewSourceAction(RETARGETABLE_PREFIX + "viewdocumentsource","View Document Source");
  /**
   * Both Goto instances share one class; the ID suffix decides the page, so "visualeditor" opens
   * page 0 and "sourceeditor" (next line) opens page 1.
   */
  public static GotoAction              _visualEditorAction        = new GotoAction(RETARGETABLE_PREFIX + "visualeditor","Go to Visual Editor");
  public static GotoAction              _sourceAction              = new GotoAction(RETARGETABLE_PREFIX + "sourceeditor","Go to Source");
  public static RefactorToXIncludeAction  _refactorToXIncludeAction = new RefactorToXIncludeAction(RETARGETABLE_PREFIX + "refactorxinclude","Extract to Include file...");
  public static RefactorToJavaAction       _refactorToJavaAction     = new RefactorToJavaAction(RETARGETABLE_PREFIX + "refactorconvert2java","Convert to Java...");

  
  /**
   * Indexes into _visualToolsActionsArray used by updateUndoRedoActions: the array lists delete at
   * 0, undo at 1 and redo at 2. Reordering the array without changing these makes that method
   * refresh the wrong actions.
   */
  public static final int               UNDO_ACTION_INDEX          = 1;
  public static final int               REDO_ACTION_INDEX          = 2 ;
  

  /** Designer actions */
  public static DesignerAction[] _visualToolsActionsArray = {

  // Designer Edit Menu actions
   _deleteAction,
   _undoAction,
   _redoAction,
   _pasteAction,
   _copyAction,
   _cutAction,
   _selectAllAction,
   _eventWizardAction,
   _layoutAction,
   _moveUpAction,
   _moveDownAction,
   _editNameAction,
   _editTextAction,
   _editIDAction,
   _editSourceAction,
   _viewSourceAction,
   _visualEditorAction,
   _visualRootAction,
   _sourceAction,
   _tabOrderWizardAction,
   _formWizardAction,
   _refactorToXIncludeAction,
   _refactorToJavaAction
  };

  /**
   * Formatter actions from FormatterActions are registered exactly like the designer actions, in
   * init and setUpActions; nothing reads this array by index, so its order only affects
   * registration order.
   */
  public static DesignerAction[] _formatterActionsArray = {
	    FormatterActions._componentAlignLeftAction,
	    FormatterActions._componentAlignTopAction,
	    FormatterActions._componentAlignBottomAction,
	    FormatterActions._componentAlignRightAction,
	    FormatterActions._componentSizeSameWidthAction,
	    FormatterActions._componentSizeSameHeightAction,
	    FormatterActions._componentSizeSameBothAction,

	    FormatterActions._componentSpaceEvenlyHorizontallyAction,
	    FormatterActions._componentSpaceEvenlyVerticallyAction,

	    FormatterActions._componentFontUnderlineAction,
	    FormatterActions._componentFontItalicAction,

	    FormatterActions._componentFontBoldAction,
	    FormatterActions._componentFontNormalAction,

	    FormatterActions._componentFontSize24Action,
	    FormatterActions._componentFontSize20Action,
	    FormatterActions._componentFontSize18Action,
	    FormatterActions._componentFontSize16Action,
	    FormatterActions._componentFontSize14Action,
	    FormatterActions._componentFontSize12Action,
	    FormatterActions._componentFontSize10Action,

	    FormatterActions._componentFontNameSansSerifAction,
	    FormatterActions._componentFontNameMonospaceAction,
	    FormatterActions._componentFontNameDialogInputAction,
	    FormatterActions._componentFontNameDialogAction,
	    FormatterActions._componentFontNameDefaultAction,

	    FormatterActions._componentJustifyLeftAction,
	    FormatterActions._componentJustifyHCenterAction,

	    FormatterActions._componentJustifyRightAction,
	    FormatterActions._componentJustifyTopAction,
	    FormatterActions._componentJustifyVCenterAction,

	    FormatterActions._componentJustifyBottomAction,
	    FormatterActions._componentTextAlignLeftAction,
	    FormatterActions._componentTextAlignHCenterAction,

	    FormatterActions._componentTextAlignRightAction,
	    FormatterActions._componentTextAlignTopAction,
	    FormatterActions._componentTextAlignVCenterAction,
	    FormatterActions._componentTextAlignBottomAction,

	    FormatterActions._componentBorderStyleInsetAction,
	    FormatterActions._componentBorderStyleOutsetAction,
	    FormatterActions._componentBorderStyleRidgeAction,
	    FormatterActions._componentBorderStyleGrooveAction,
	    FormatterActions._componentBorderStyleSolidAction,
	    FormatterActions._componentBorderStyleNoneAction,

	    FormatterActions._componentBorderWidth5PixelsAction,
	    FormatterActions._componentBorderWidth3PixelsAction,
	    FormatterActions._componentBorderWidth2PixelsAction,
	    FormatterActions._componentBorderWidth1PixelsAction,
	    FormatterActions._componentBorderWidth0PixelsAction,
	    FormatterActions._componentSetBorderBottomAction,
	    FormatterActions._componentSetBorderTopAction,

	    FormatterActions._componentSetBorderLeftAction,
	    FormatterActions._componentSetBorderRightAction,
	    FormatterActions._componentSetBorderAllAction,
	    FormatterActions._componentSetBorderNoneAction
	  		};


  //
  // Private vars
  //


  private MenuManager insertMenu;
  /**
   * Static menus read by InsertMenuListener when the insert menu is about to show; they must be
   * assigned before that listener runs, since it calls setVisible on them without null checks.
   */
  private static MenuManager chartsMenu;
  private static MenuManager layoutManagersMenu;
  private static MenuManager layoutPaneMenu;
  
  //
  // Constructors
  //

  public ObnonorXmlEditorContributor() {

    // Must set these action ID's to ensure the keyboard short-cuts will work
    _cutAction.setActionDefinitionId("org.eclipse.ui.edit.cut");
    _copyAction.setActionDefinitionId("org.eclipse.ui.edit.copy");
    _pasteAction.setActionDefinitionId("org.eclipse.ui.edit.paste");
    // Undo and redo get the standard edit command IDs as well, so their key bindings reach these
    // actions while they are the registered handlers.
    _undoAction.setActionDefinitionId("org.eclipse.ui.edit.undo");
    _redoAction.setActionDefinitionId("org.eclipse.ui.edit.redo");
    _deleteAction.setActionDefinitionId("org.eclipse.ui.edit.delete");

  }

  //
  // Public Methods
  // 

  /**
   * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#dispose()
   */
  public void dispose() {
    // Both nested objects exist only when init built a source contributor, hence the null checks;
    // the contributor is disposed before the SubActionBars it was initialised with, and
    // super.dispose runs last.
    if (sourceActionBarContributor != null) {
      sourceActionBarContributor.dispose();
    }
    if (sourceActionBars != null) {
      sourceActionBars.dispose();
    }
    super.dispose();
  }
  /**
   * Called when the active page in the multipage editor changes.
   * It will change the global action handlers to contextualize them for the Xml editor.
   */
  public void setActivePage(IEditorPart part) {

    // Nothing is wired until setActiveEditor has seen a ObnonorXmlEditor, since setUpSourceActions
    // dereferences obnonorXmlEditor.
    if (obnonorXmlEditor == null) {
      return;
    }

    // These are the bars passed to init, as stored by the superclass.
    IActionBars bars = getActionBars();

    // With no bars nothing is cleared or rebound, so the previous page's handlers stay in place.
    if (bars != null) {

      //
      // Clear the action handlers.
      //
      bars.clearGlobalActionHandlers();

      //
      // Add some official ones, depending on tab pane
      //
      setUpActions(bars, part);
      // Runs after setUpActions so the nested source toolbar is switched on or off for the same
      // part; setUpSourceActions returns at once when no nested contributor exists.
      setUpSourceActions(bars, part);
      
      // The standard ActionFactory IDs differ from the retargetable IDs set by setUpActions, so on
      // the designer page the same action object is reachable under both.
      if (part == null) {

        //
        // Indicates the 'Designer' tab is active.
        //
        bars.setGlobalActionHandler(ActionFactory.UNDO.getId(), _undoAction);
        bars.setGlobalActionHandler(ActionFactory.REDO.getId(), _redoAction);
        bars.setGlobalActionHandler(ActionFactory.CUT.getId(), _cutAction);
        bars.setGlobalActionHandler(ActionFactory.COPY.getId(), _copyAction);
        bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), _pasteAction);
        bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), _deleteAction);
        bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),_selectAllAction);

      } else {

        //
        // Wire actions related to the text editor to the view.
        //

        ITextEditor textEditor = null;

        // A nested multi-page part is asked for its text editor through getAdapter; if the part is
        // neither kind, no standard handlers are set after the clear, so cut, copy and similar
        // commands have no handler on that page.
        if (part instanceof MultiPageEditorPart) {
          textEditor = ((MultiPageEditorPart) part).getAdapter(ITextEditor.class);
        } 
        else if (part instanceof ITextEditor) {
          textEditor = (ITextEditor) part;
        }

        if (textEditor != null) {
			// Print and Find are wired only for the text page; on the designer page they stay
			// cleared by clearGlobalActionHandlers.
			bars.setGlobalActionHandler(ActionFactory.UNDO.getId(), textEditor.getAction(ActionFactory.UNDO.getId()));
			bars.setGlobalActionHandler(ActionFactory.REDO.getId(), textEditor.getAction(ActionFactory.REDO.getId()));
			bars.setGlobalActionHandler(ActionFactory.CUT.getId(), textEditor.getAction(ActionFactory.CUT.getId()));
			bars.setGlobalActionHandler(ActionFactory.COPY.getId(), textEditor.getAction(ActionFactory.COPY.getId()));
			bars.setGlobalActionHandler(ActionFactory.PASTE.getId(), textEditor.getAction(ActionFactory.PASTE.getId()));
			bars.setGlobalActionHandler(ActionFactory.PRINT.getId(), textEditor.getAction(ActionFactory.PRINT.getId()));
			bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), textEditor.getAction(ActionFactory.DELETE.getId()));
			bars.setGlobalActionHandler(ActionFactory.FIND.getId(), textEditor.getAction(ActionFactory.FIND.getId()));
			bars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), textEditor.getAction(ActionFactory.SELECT_ALL.getId()));
        }
      }

      // Pushes the new handler table to the workbench; without it, menus and key bindings keep
      // pointing at the handlers of the previous page.
      bars.updateActionBars();
    }
  }

  /**
   * Registers the action as global handler and sets its enablement,
   * depending on whether the visual editor page is active.
   */
  public static void addGlobalActionHandler(IActionBars actionBars, IEditorPart part, DesignerAction action) {
	// A null part means the designer page: the action is registered and both it and its retarget
	// take the action's computed enablement, so for example undo with an empty history is greyed
	// out in both places.
	if(part == null) {
		actionBars.setGlobalActionHandler(action.getId(), action);
		action._retargetAction.setEnabled(action.getEnabled()); 
		action.setEnabled(action.getEnabled()); 
	}
	else if(action.isOnlyEnabledVisualEditor()) {
		// On the source page an action limited to the visual editor loses its handler and is
		// disabled on both sides, so its menu entry cannot run against the text editor.
		actionBars.setGlobalActionHandler(action.getId(), null);	
		action._retargetAction.setEnabled(false);
		action.setEnabled(false);		
	}
	else {
		// Actions not limited to the visual editor, such as GotoAction, stay registered on the
		// source page and are forced enabled, whatever getEnabled would report.
		actionBars.setGlobalActionHandler(action.getId(), action);
		action._retargetAction.setEnabled(true);
		action.setEnabled(true);		
	}
  }
  
  /**
   * Registers the retarget action of the given action and hooks it to the page's part events.
   */
  public static void addGlobalRetargetActionHandler(IActionBars actionBars, IWorkbenchPage page, DesignerAction action) {

    // The retarget is registered under its own ID and listens to part activation on the page;
    // partActivated is called once by hand because the listener only hears activations that happen
    // after it is added.
    actionBars.setGlobalActionHandler(action._retargetAction.getId(), action._retargetAction);
    IWorkbenchPart workbenchPart = page.getActivePart();
    page.addPartListener(action._retargetAction);
    if (workbenchPart != null) {
    	action._retargetAction.partActivated(workbenchPart);
    }

  }

  /**
   * Implement this method to contribute pull-down menu items to the menuManager
   * 
   * See IEditorActionBarContributor
   * @param manager the menu manager
   */
  public void contributeToMenu(IMenuManager manager) {
	  
  	}	

  /**
   * Implement this method to contribute toolbar items to the toolBarManager.
   * 
   * See IEditorActionBarContributor
   * @param manager the tool bar manager
   */
  public void contributeToToolBar(IToolBarManager manager) {
	  
  }
  
  
  /**
   * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#setActiveEditor()
   */
  public void setActiveEditor(IEditorPart part) {

    // Only this editor type is remembered; the superclass still receives every part, whatever its
    // type.
    if (part instanceof ObnonorXmlEditor) {
        obnonorXmlEditor = (ObnonorXmlEditor) part;
    }

    super.setActiveEditor(part);
  }

  
  /**
   * @see org.eclipse.ui.part.MultiPageEditorActionBarContributor#init()
   */
  public void init(IActionBars bars, IWorkbenchPage page) {
    // super.init runs first so getActionBars and getPage are available to later calls.
    super.init(bars, page);
    
    // The nested source contributor is built only when this preference is on; otherwise
    // sourceActionBarContributor stays null and every source-toolbar step is skipped.
    if (ObnonorPreferences.getSourceEditorSourceMenus()){
      initSourceActionBarContributor(bars, page);
    }
    
    
    // Every designer action gets its retarget registered and hooked to the page, so one init call
    // adds one part listener per action.
    for(int ii = 0; ii < _visualToolsActionsArray.length; ii++) {
    	addGlobalRetargetActionHandler(bars, page, _visualToolsActionsArray[ii]);
    	_visualToolsActionsArray[ii].getEnabled(); // result is ignored
    }     
    
    // Same registration for the formatter actions, done after the designer actions.
    for(int i = 0; i < _formatterActionsArray.length; i++) {
    	addGlobalRetargetActionHandler(bars, page, _formatterActionsArray[i]);
    	_formatterActionsArray[i].getEnabled(); // result is ignored
    }
  }
  
  
  /**
   * Refreshes all retarget actions against their currently active part.
   */
  public static void updateActions() {
	// Re-sends partActivated with each retarget's current active part, which makes the retarget
	// look up its handler again and so refresh its enablement.
	for(int ii = 0; ii < _visualToolsActionsArray.length; ii++) {
		_visualToolsActionsArray[ii]._retargetAction.partActivated(_visualToolsActionsArray[ii]._retargetAction.getActivePart());
	}
	for(int ii = 0; ii < _formatterActionsArray.length; ii++) {
		_formatterActionsArray[ii]._retargetAction.partActivated(_formatterActionsArray[ii]._retargetAction.getActivePart());
	}
  }
  
  /**
   * Refreshes only the undo and redo retarget actions.
   */
  public static void updateUndoRedoActions() {
	  // Does the same refresh for just the undo and redo retargets, found by fixed index, so it
	  // costs two calls instead of one per action.
	  _visualToolsActionsArray[UNDO_ACTION_INDEX]._retargetAction.partActivated(_visualToolsActionsArray[UNDO_ACTION_INDEX]._retargetAction.getActivePart());
	  _visualToolsActionsArray[REDO_ACTION_INDEX]._retargetAction.partActivated(_visualToolsActionsArray[REDO_ACTION_INDEX]._retargetAction.getActivePart());
  }

  /**
   * Registers all designer and formatter actions as global action handlers for the given page.
   */
  public static void setUpActions(IActionBars actionBars, IEditorPart part) {

	// Designer actions first, then formatter actions; the same part value applies to both, so they
	// all follow the same enablement rules from addGlobalActionHandler.
	for(int ii = 0; ii < _visualToolsActionsArray.length; ii++) {
		addGlobalActionHandler(actionBars, part, _visualToolsActionsArray[ii]);
	}
	for(int ii = 0; ii < _formatterActionsArray.length; ii++) {
		addGlobalActionHandler(actionBars, part, _formatterActionsArray[ii]);
	}

  }
  
  private void initSourceActionBarContributor(IActionBars bars, IWorkbenchPage page){
    
    // A null or empty preference falls back to the platform's default text editor ID.
    sourceEditorID = ObnonorPreferences.getXmlSourceEditorID();
    if ((sourceEditorID == null) || (sourceEditorID.length() == 0)){
      sourceEditorID = "org.eclipse.ui.DefaultTextEditor";
    }

    EditorDescriptor editorDesc = null;

      // The registry result is cast to the internal EditorDescriptor to reach
      // createActionBarContributor; an unknown ID gives null, and then no nested contributor is
      // built.
      editorDesc = (EditorDescriptor) PlatformUI.getWorkbench()
        .getEditorRegistry().findEditor(sourceEditorID);   

    if (editorDesc != null){
      
      // SubActionBars wraps the parent bars so the nested contributions can be turned on and off
      // together without touching the parent's own items.
      sourceActionBars = new SubActionBars(bars);
      sourceActionBarContributor = editorDesc.createActionBarContributor();

      // The snapshot of toolbar items has to be taken after init, because init is where the nested
      // contributor adds its items.
      sourceActionBarContributor.init(sourceActionBars, page);
      sourceActionItems = sourceActionBars.getToolBarManager().getItems();
      
    }
  }
  
  private void setUpSourceActions(IActionBars bars, IEditorPart part){

    // Without a nested contributor there is no source toolbar to manage, and the outer bars are
    // not re-activated either.
    if ((sourceActionBarContributor == null) || (sourceActionBars == null))
      return;
    
    // The nested contributor follows the same part as the outer one, which is null when the
    // designer page is active.
    sourceActionBarContributor.setActiveEditor(part);
    
    // remove all source actions
    IToolBarManager tbm = sourceActionBars.getToolBarManager();
    // The toolbar is emptied on every page switch and refilled from the snapshot only when the
    // source page becomes active, so duplicate items never build up.
    tbm.removeAll();
    
    boolean sourceActivate = false;
    
    // A null part fails instanceof, so the designer page always ends with the source bars
    // deactivated.
    if (part instanceof IEditorPart){
      
      // When the editor reports it needs a converter, the source toolbar stays empty and
      // deactivated.
      if(obnonorXmlEditor.needConverter()) {
    	// source activation disabled
    	sourceActivate = false;
      }
      else {   
	      // add actions back to tool bar manager
	      for (int i = 0; i < sourceActionItems.length; i++){
	        tbm.add(sourceActionItems[i]);
	      }
	      // The items are re-added and the bars activated before prettyPrintSource, which searches
	      // this same toolbar for the pretty-print action.
	      sourceActionBars.activate();
	      prettyPrintSource();      
	      sourceActivate = true;
      }
    }
    
    if (!sourceActivate){
      sourceActionBars.deactivate();
    }
    
    // When the outer bars are the internal EditorActionBars type, they are activated again after
    // the nested bars change state.
    if (bars != null){
      if (bars instanceof EditorActionBars){
        ((EditorActionBars)bars).activate();
      }
    }
  }
  
  /**
   * Makes pretty print of the content of the contained text editor.
   */
  public void prettyPrintSource(){
      // Runs only when auto pretty-print is enabled and the configured source editor is one
      // specific editor; for any other editor ID the method does nothing.
      if (ObnonorPreferences.isAutoPrettyPrintEnabled()){
	    if (sourceEditorID.equals("com.oxygenxml.editor.editors.xml.XMLTextEditor")){
	        if (sourceActionBars == null){
	          return;
	        }
	        // Scans the toolbar that setUpSourceActions just refilled, skipping items that are not
	        // action items and actions that are null, and keeps the first action whose definition
	        // ID matches that editor's pretty-print command.
	        IContributionItem[] tbItems = sourceActionBars.getToolBarManager().getItems();
	        IAction ppAction = null;
	    
	        // get pretty print action
	        for (int i = 0; i < tbItems.length; i++){
	          
	          if ((tbItems[i] instanceof ActionContributionItem) == false){
	            continue;
	          }
	          
	          IAction action = ((ActionContributionItem)tbItems[i]).getAction();
	          
	          if (action == null){
	            continue;
	          }
	          
	          if ("com.oxygenxml.editor.prettyPrint".equals(action.getActionDefinitionId())){
	            ppAction = action;
	            break;
	          }
	        }
	        // Dirty state is read before the reformat runs, so the save below happens only for a
	        // file that was clean before pretty-printing changed its text.
	        boolean dirty = obnonorXmlEditor.isDirty(); // check dirty state
	        if (ppAction != null){
	          
	          if (ppAction.isEnabled()){
	            
	            ppAction.run(); // run pretty print action
	            
	            if (!dirty){
	              // Before saving, the file is registered with PluginResourceManager as one to
	              // hide, and its hide-saved flag is set.
	              PluginResourceManager prm = PluginResourceManager.getInstance();
	              prm.setHideSaved(true);
	              prm.addHideFile(obnonorXmlEditor.getFile());
	              // save the source editor
	              obnonorXmlEditor.doSave(null, false);
	            }
	          }
	        }
      
	    }
    }
  }


  //
  // Inner Classes
  //


  static public class ViewSourceAction extends DesignerAction {

    /**
     * Switches the active editor to page 1, the same page GotoAction uses for the source editor.
     */
    public ViewSourceAction(String id, String text) {
      super(id, text);
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public void run() {
      // With no active ObnonorXmlEditor the action does nothing.
      ObnonorXmlEditor nwd = DesignerIDEHelper.getActiveObnonorXmlEditor();
      if (nwd != null) {
        nwd.setActivePage(1);
      }
    }

  }
  
  static public class VisualRootAction extends DesignerAction {


    /**
     * Has no icon or tooltip of its own; run asks the active designer to change its visual root.
     */
    public VisualRootAction(String id, String text) {
      super(id, text);
      
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public void run() {
        Designer designer = DesignerIDEHelper.getActiveDesigner();
        if (designer != null) {
          designer.changeVisualRoot();
        }
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public boolean getEnabled() {
      // Enabled only when enableOnSingleSelection() returns true and the designer can show the
      // modification tag of the first selected element.
      Designer designer = DesignerIDEHelper.getActiveDesigner();
	  boolean enabled = enableOnSingleSelection();
	  if (enabled) {
		  enabled = designer.canDisplayModificationTag(designer.getFirstSelectedElement());
	  }
      return enabled;
    }

  }

  static public class GotoAction extends DesignerAction {

    public GotoAction(String id, String text) {
      // Clearing the visual-only flag keeps both Goto actions registered and enabled on the source
      // page, so the user can always switch back.
      super(id, text);_isOnlyEnabledVisualEditor = false;
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public void run() {

      ObnonorXmlEditor nwd = DesignerIDEHelper.getActiveObnonorXmlEditor();
      if (nwd != null) {
        // The page is chosen from the ID suffix: an ID ending in "sourceeditor" opens page 1, and
        // any other ID opens page 0.
        if (getId().endsWith("sourceeditor")) {
          nwd.setActivePage(1);
        
        } 
        else {
          nwd.setActivePage(0);
        }
      }
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public boolean getEnabled() {
      return true;
    }
  }

  static public class DeleteAction extends DesignerAction {

    public DeleteAction(String id, String text) {
      // Images are set on both the action and its retarget, so the shared delete icons appear
      // whichever of the two a menu or toolbar is showing.
      super (id,text);
      setText(text);
      setToolTipText(text);
      setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
                                       getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
      setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
                                                 getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
      _retargetAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
          getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
		_retargetAction.setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
		                getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public void run(MenuEnablementHandler designer) {
    	/* Suspend redrawing of the outline view while deleting */
    	ObnonorContentOutline cntOutline = DesignerIDEHelper.getObnonorContentOutline();
		// Outline redrawing is paused while the designer deletes, so the outline does not repaint
		// once per removed element; a missing or disposed control is skipped both times.
		if(cntOutline != null && cntOutline.getControl() != null && 
				!cntOutline.getControl().isDisposed()) cntOutline.getControl().setRedraw(false);
		
    	designer.delete();
		/* Resume redrawing of the outline view */
		if(cntOutline != null && cntOutline.getControl() != null && 
				!cntOutline.getControl().isDisposed()) cntOutline.getControl().setRedraw(true);
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public boolean getEnabled(MenuEnablementHandler designer) {
      return designer.canCut(); // enabled whenever cut is enabled
    }
  }
  
  static public class UndoAction extends DesignerAction{

    /**
     * Enablement is recomputed after each undo for itself and for redo, because undoing a step
     * changes what both can do.
     */
    public UndoAction(String id, String text) {
      super(id, text);
    }

    public void run(MenuEnablementHandler designer) {
      designer.undo();
      // Example: after undoing the only recorded step, canUndo is false and canRedo is true, so
      // undo is greyed out and redo becomes available.
      setEnabled(getEnabled(designer));
      // Undo/Redo actions must stay in synch.
      _redoAction.setEnabled(_redoAction.getEnabled(designer));
    }

    public boolean getEnabled(MenuEnablementHandler designer) {
      return designer.canUndo();
    }
  }
  
  static public class RedoAction extends DesignerAction {

    /**
     * Mirrors UndoAction: after a redo, both its own enablement and undo's are refreshed from the
     * designer.
     */
    public RedoAction(String id, String text) {
      super(id, text);
    }

    public void run(MenuEnablementHandler designer) {
      designer.redo();
      setEnabled(getEnabled(designer));
      // Undo/Redo actions must stay in synch.
      _undoAction.setEnabled(_undoAction.getEnabled(designer));
    }

    public boolean getEnabled(MenuEnablementHandler designer) {
      return designer.canRedo();
    }
  }

  static public class CutAction extends DesignerAction {

    public CutAction(String id, String text) {
      // Images are set on both the action and its retarget so the cut icons show whichever of the
      // two is displayed.
      super(id, text);
      setText(text);
      setToolTipText(text);
      setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
          .getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
      setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
          .getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
      _retargetAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
          getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
		_retargetAction.setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
		                getImageDescriptor(ISharedImages.IMG_TOOL_CUT_DISABLED));
		
    }

    public void run(MenuEnablementHandler designer) {
      designer.cut();
    }

    public boolean getEnabled(MenuEnablementHandler designer) {
      return designer.canCut();
    }
  }

  static public class CopyAction extends DesignerAction {

    public CopyAction(String id, String text) {
      // Same icon setup as cut, using the shared copy images.
      super(id, text);
      setText(text);
      setToolTipText(text);
      setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
          .getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
      setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
          .getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
      _retargetAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
          getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		_retargetAction.setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
		                getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
    }

    public void run(MenuEnablementHandler designer) {
      designer.copy();
    }

    public boolean getEnabled(MenuEnablementHandler designer) {
      return designer.canCopy();
    }
  }

  static public class PasteAction extends DesignerAction {

	  /**
	   * Optional drop position set by setPoint; run passes it to paste and then clears it, so a
	   * later paste started from a menu or key gets null.
	   */
	  Point point = null;

	  public PasteAction(String id, String text) {
		  // Same icon setup as cut and copy, using the shared paste images.
		  super(id, text);
		  setText(text);
		  setToolTipText(text);
		  setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				  .getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		  setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				  .getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
		  _retargetAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				  getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
		  _retargetAction.setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				  getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));

	  }

	  public void run(MenuEnablementHandler designer) {
		  designer.paste(point);
		  point = null;
	  }

	  public boolean getEnabled(MenuEnablementHandler designer) {
		  return designer.canPaste();	  
	  }

	  public void setPoint(Point point){
		  this.point = point;
	  }
  }

  static public class SelectAllAction extends DesignerAction {

  /**
   * There is no getEnabled override, so enablement comes from the DesignerAction default.
   */
  public SelectAllAction(String id, String text) {
    super(id, text);
    setText(text);
    setToolTipText(text);
  }

  public void run(MenuEnablementHandler designer) {
    designer.selectAll();
  }
}


  static public class FormWizardAction extends DesignerAction {
    /**
     * Starts the form wizard on the active visual editor; enablement depends on the project type.
     */
    public FormWizardAction(String id, String text) {
      super(id, text);
      setText(text);
      setToolTipText(text);
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public void run() {

      ObnonorVisualEditor nwd = DesignerIDEHelper.getActiveObnonorVisualEditor();
      if (nwd != null) {
        nwd.formWizard();
      }
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public boolean getEnabled(MenuEnablementHandler designer) {
      // Returns false when there is no project or it has either of the two natures; a
      // CoreException from hasNature is printed and the check falls through.
      IProject activeProject = designer.getDesigner().getProject();
      try {
			if(activeProject == null || activeProject.hasNature("com.obnonor.arex.ObnonorArexProject") || 
					activeProject.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
				return false;
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
      // In every other case, enablement follows canEventWizard, the same check used by
      // EventWizardAction.
      return designer.canEventWizard();
    }

  }

  static public class TabOrderWizardAction extends DesignerAction {
    public TabOrderWizardAction(String id, String text) {
      super(id, text);
      setText(text);
      setToolTipText(text);
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public void run() {
      ObnonorVisualEditor nwd = DesignerIDEHelper.getActiveObnonorVisualEditor();
      if (nwd != null) {
        nwd.tabOrder();
      }
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public boolean getEnabled(MenuEnablementHandler designer) {
      // Same project and nature check as FormWizardAction, but the final answer comes from
      // canTabOrderWizard.
      IProject activeProject = designer.getDesigner().getProject();
      try {
			if(activeProject == null || activeProject.hasNature("com.obnonor.arex.ObnonorArexProject") || 
					activeProject.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
				return false;
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
      return designer.canTabOrderWizard();
    }

  }
	static public class RefactorToXIncludeAction extends DesignerAction {
      /**
       * There is no getEnabled override, so enablement comes from the DesignerAction default.
       */
      public RefactorToXIncludeAction(String id, String text) {
          super(id, text);
          setText(text);
          setToolTipText(text);
      }
      /**
       * Required implementation for DesignerAction, using MVC.
       */
      public void run(MenuEnablementHandler designer) {
          // The designer argument is not used; the refactoring runs on the active visual editor,
          // if there is one.
          ObnonorVisualEditor nwd = DesignerIDEHelper.getActiveObnonorVisualEditor();
          if (nwd != null) {
              nwd.refactorToXInclude();
          }
      }
	}
	
    static public class RefactorToJavaAction extends DesignerAction {
        /**
         * Uses the same project and nature gate as the wizard actions, with enablement otherwise
         * following canEventWizard.
         */
        public RefactorToJavaAction(String id, String text) {
            super(id, text);
            setText(text);
            setToolTipText(text);
        }
        /**
         * Required implementation for DesignerAction, using MVC.
         */
        public void run(MenuEnablementHandler designer) {
            ObnonorVisualEditor nwd = DesignerIDEHelper.getActiveObnonorVisualEditor();
            if (nwd != null) {
                nwd.refactorToJava();
            }
        }        
  	    public boolean getEnabled(MenuEnablementHandler designer) {
			  // A null project or either nature disables the action; a CoreException is printed
			  // and does not disable it.
			  IProject activeProject = designer.getDesigner().getProject();
			  try {
					if(activeProject == null || activeProject.hasNature("com.obnonor.arex.ObnonorArexProject") || 
							activeProject.hasNature("com.obnonor.arex.AjaxToolkitNature")) {
						return false;
					}
				} catch (CoreException e) {
					e.printStackTrace();
				}
	        return designer.canEventWizard();
	    }
    }

  static public class EventWizardAction extends DesignerAction {
    /**
     * The icon path comes from the plugin resource string for the events icon and is applied to
     * both the action and its retarget.
     */
    public EventWizardAction(String id, String text) {
      super(id, text);
      setText(text);
      setToolTipText(text);
      setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(ObnonorDesignerPlugin.getPluginResourceString("outlinemenu.eventsIcon")));
      _retargetAction.setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(ObnonorDesignerPlugin.getPluginResourceString("outlinemenu.eventsIcon")));
    }

    public boolean getEnabled(MenuEnablementHandler designer) {
      return designer.canEventWizard();
    }

    public void run() {
      ObnonorVisualEditor nwd = DesignerIDEHelper.getActiveObnonorVisualEditor();
      if (nwd != null) {
        nwd.manageEvents();
      }
    }

  }

  static public class LayoutAction extends DesignerAction {

    /**
     * Opens the layout wizard for the active XML editor; enablement follows canLayout.
     */
    public LayoutAction(String id, String text) {
      super(id, text);
      setText(text);
      setToolTipText(text);
      setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(ObnonorDesignerPlugin.getPluginResourceString("outlinemenu.layoutWizardIcon")));
      _retargetAction.setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor(ObnonorDesignerPlugin.getPluginResourceString("outlinemenu.layoutWizardIcon")));
    }

    public void run() {
    	// The editor is looked up again at run time and not taken from the contributor, because
    	// the action is static and shared.
    	ObnonorXmlEditor xmlEditor = DesignerIDEHelper.getActiveObnonorXmlEditor();
		LayoutWizard layoutWizard = new LayoutWizard(xmlEditor);
		WizardDialog wd = new WizardDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				layoutWizard);

		// The dialog is modal and open blocks until it closes; the fixed 600 by 350 page size and
		// disabled help are set before opening.
		wd.setBlockOnOpen(true);
		wd.setPageSize(600, 350);
		wd.setHelpAvailable(false);
		wd.open();
    }

    public boolean getEnabled(MenuEnablementHandler designer) {
		
	return designer.canLayout();
    }

  }

  static public class MoveUpAction extends DesignerAction {

    /**
     * The accelerator is the Up arrow with no modifier; enablement follows canMove, the same check
     * MoveDownAction uses.
     */
    public MoveUpAction(String id, String text) {
      super(id, text);
      setAccelerator(SWT.ARROW_UP);
      setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor("icons/designer/tb_moveup.gif"));
    }

    public void run(MenuEnablementHandler designer) {
      designer.moveUp();
    }

    public boolean getEnabled(MenuEnablementHandler designer) {
      return designer.canMove();
    }

  }

  static public class MoveDownAction extends DesignerAction {

    /**
     * The Down arrow is the accelerator here, mirroring MoveUpAction.
     */
    public MoveDownAction(String id, String text) {
      super(id, text);
      setAccelerator(SWT.ARROW_DOWN);
      setImageDescriptor(ObnonorDesignerPlugin.getImageDescriptor("icons/designer/tb_movedown.gif"));
    }

    public void run(MenuEnablementHandler designer) {
      designer.moveDown();
    }

    public boolean getEnabled(MenuEnablementHandler designer) {
      return designer.canMove();
    }

  }
 
  static public class EditNameAction extends DesignerAction {
    /**
     * Starts name editing on the active visual editor; enablement follows canEditName.
     */
    public EditNameAction(String id, String text) {
      super(id, text);
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public void run() {
      ObnonorVisualEditor nwd = DesignerIDEHelper.getActiveObnonorVisualEditor();
      if (nwd != null) {
        nwd.editName();
      }
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public boolean getEnabled(MenuEnablementHandler designer) {
      return designer.canEditName();
    }
  }

  static public class EditIDAction extends DesignerAction {
	    /**
	     * Starts ID editing on the active visual editor; enablement follows canEditID.
	     */
	    public EditIDAction(String id, String text) {
	      super(id, text);
	    }

	    /**
	     * Required implementation for DesignerAction, using MVC.
	     */
	    public void run() {
	      ObnonorVisualEditor nwd = DesignerIDEHelper.getActiveObnonorVisualEditor();
	      if (nwd != null) {
	        nwd.editID();
	      }
	    }

	    /**
	     * Required implementation for DesignerAction, using MVC.
	     */
	    public boolean getEnabled(MenuEnablementHandler designer) {
	      return designer.canEditID();
	    }
	  }

  static public class EditSourceAction extends DesignerAction {

    /**
     * Starts source editing on the active visual editor.
     */
    public EditSourceAction(String id, String text) {
      super(id, text);
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public void run() {

      ObnonorVisualEditor nwd = DesignerIDEHelper.getActiveObnonorVisualEditor();
      if (nwd != null) {
        nwd.editSource();
      }
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public boolean getEnabled(MenuEnablementHandler designer) {
      // Enablement follows canEditName, the same check EditNameAction uses.
      return designer.canEditName();
    }
  }
  
  

  static public class EditTextAction extends DesignerAction {

    /**
     * Starts text editing on the active visual editor; enablement follows canEditText.
     */
    public EditTextAction(String id, String text) {
      super(id, text);
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public void run() {

      ObnonorVisualEditor nwd = DesignerIDEHelper.getActiveObnonorVisualEditor();
      if (nwd != null) {
        nwd.editText();
      }
    }

    /**
     * Required implementation for DesignerAction, using MVC.
     */
    public boolean getEnabled(MenuEnablementHandler designer) {
      return designer.canEditText();
    }
  }

  /**
   * An inner class because it marks the contributor's insertMenu dirty; every time the menu opens,
   * it recomputes submenu visibility for the project that is active at that moment.
   */
  public class InsertMenuListener implements IMenuListener {
  
    public void menuAboutToShow(IMenuManager manager) {
      // Both visibility passes run before markDirty, so the rebuilt menu reflects the current
      // project.
      hideChartsMenuOfAjaxProject();
      manageLayoutMenu();
      insertMenu.markDirty();
    }
    
    /**
     * Charts menu is only visible for Pure Java projects. For other projects it should be invisible
     *
     */
    public void hideChartsMenuOfAjaxProject() {
    	// With no active project, the charts menu keeps whatever visibility it had before.
    	IProject activeProject = IDEHelper.getActiveProject();
		if (activeProject != null) {
			if (ObnonorProject.isJavaPlatformProject(activeProject)) {
				chartsMenu.setVisible(true);
			} else {
				chartsMenu.setVisible(false);
			}
		}  
    }    
    
    /**
     * Shows the layout managers menu for NXML projects and the layout pane menu
     * for all other projects.
     */
  public void manageLayoutMenu () {
		// Starts false, so a project that ObnonorProject.create cannot wrap is treated as not
		// NXML.
		boolean isNXMLProject = false;
		boolean isRunningProjectIsPureJava = false;
		IProject activeProject = IDEHelper.getActiveProject();
		// A null ObnonorProject leaves isNXMLProject false, so the layout pane menu is shown.
		ObnonorProject project = ObnonorProject.create(activeProject);
		if (project != null) {
			// The application type string is compared exactly, so any other value, including a
			// different case of the same letters, counts as not NXML.
			if (project.getApplicationType().equals("NXML"))
				isNXMLProject = true;
		}
		// The flag is set to true when isJavaPlatformProject returns false; the three pane items
		// below are shown only while it stays false, that is, for Java platform projects.
		if (!ObnonorProject.isJavaPlatformProject(activeProject))
			isRunningProjectIsPureJava = true;

		if (!isNXMLProject) {
			layoutManagersMenu.setVisible(false);
			layoutPaneMenu.setVisible(true);
			IContributionItem[] iContributionItems = layoutPaneMenu.getItems();		
			int actionIndex = 0;
			// Walks the layout pane items and skips those with a null ID. For a Java platform
			// project the flag is false, so the horizontal flow, vertical flow and card pane items
			// are made visible.
			while (actionIndex < iContributionItems.length){
				String id = iContributionItems[actionIndex].getId();
				if (id!=null){
					if (id.equals("com.obnonor.designer.retargetable.horizontalFlowPane")){
						iContributionItems[actionIndex].setVisible(!isRunningProjectIsPureJava);
					}
					else if (id.equals("com.obnonor.designer.retargetable.verticalFlowPane")){
						iContributionItems[actionIndex].setVisible(!isRunningProjectIsPureJava);
					}
					else if (id.equals("com.obnonor.designer.retargetable.cardPane")){
						iContributionItems[actionIndex].setVisible(!isRunningProjectIsPureJava);
					}
				}
				actionIndex++;
			}
			// Marks the submenu dirty so the visibility changes made to its items are applied the
			// next time it is shown.
			layoutPaneMenu.markDirty();
		}
		else {
			//Project is NXML
			layoutManagersMenu.setVisible(true);
			// For NXML projects only the layout managers menu is shown, and the pane items keep
			// the visibility set on earlier opens.
			layoutPaneMenu.setVisible(false);	
		}

  	}
  }

}
