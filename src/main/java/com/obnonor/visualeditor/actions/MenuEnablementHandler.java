package com.obnonor.visualeditor.actions;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.editors.ObnonorXmlEditorContributor;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.utils.MeasureTypeUtils;
import com.obnonor.designer.views.ObnonorContentOutline;
import com.obnonor.plugin.visualeditor.DefaultVisualEditor;
import com.obnonor.visualeditor.element.Coordinate;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.element.ScreenDuplicator;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.utils.Clipboard;
import com.obnonor.visualeditor.utils.ElementModelPastable;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.views.contentoutline.ContentOutline;

public class MenuEnablementHandler
{

	/**
	 * Handler for menu enablement
	 * 
	 */
	// Constructors /////

	public MenuEnablementHandler(Designer designer)
	{
		this._designer = designer;
	}

	//Fields ////
	
	private Designer _designer = null;
	
	private static final String _ROW_ = "row";
	private static final String _COLUMN_ = "column";
	private static final String _ITERATOR_ = "iterator";
	
	/**
	 * map of elementModel to the last time it had an element pasted into it in this session. This
	 * is needed so that the menu knows when pasting multiple elements into one (or the corresponding
	 * mouse move event) whether or not to position the new element on top of the prior pastable (meaning
	 * we've never done a paste into that container during this session) or to position the new
	 * element in the designer on top of the prior pasted element.
	 */
	private static Map<ElementModel, ElementModel> containerToLastPasted = new HashMap<ElementModel, ElementModel>();
	
	/**
	 * When pasting multiple items, retain the point from before so that they all paste in the same location.
	 */
	private Coordinate retainPoint = null;
	
	

	//Methods ////
	
	public boolean canCut()
	{
		if(!canEdit()){
			return false;
		}
		Vector selectedElement = _designer.getSelectedElement();
		if (selectedElement.size() == 0)
			return false;
		// Root element cannot be cut
		if (selectedElement.get(0) instanceof ElementModel
			&& ((ElementModel) selectedElement.get(0)).getParentElement() == null)
			return false;

		return true;
	}
	
	public boolean canCopy()
	{
		return canCut();
	}
	
	public boolean canPaste()
	{
		if(!canEdit()){
			return false;
		}
		if (_designer.getSelectedElement().size() != 1)
			return false;

		if (_designer.getClipBoard().getContents().size() == 0)
			return false;

		SchemaParser schemaParser = getSchemaParser();
		if (schemaParser == null)
		{
			// java, plugins can always paste
			return true;
		}

		Vector selectedElement = _designer.getSelectedElement();
		Vector contents = _designer.getClipBoard().getContents();
		boolean canPaste = true;
		// A single piece that no target accepts disables Paste, but an ajax plugin as either the
		// target or a piece enables it at once.
		for (int i = 0; i < selectedElement.size(); i++)
		{
			ElementModel selected = (ElementModel) selectedElement.get(i);

			// Always allow paste on ajaxPlugins
			if (ScreenDuplicator.isAjaxPlugin(schemaParser, selected))
			{
				return true;
			}

			for (int k = 0; k < contents.size(); k++)
			{
				ElementModel piece = ((ElementModelPastable) contents.elementAt(k)).getPastable();
				if (schemaParser != null)
				{
					if (ScreenDuplicator.isAjaxPlugin(schemaParser, piece))
					{
						return true;
					}

					// Check whether the selection or one of its parents can take the piece
					ElementModel pastingTarget = getValidPastingTarget(schemaParser, selected, piece);
					if (pastingTarget != null)
						canPaste = true;
					else
						canPaste = false;

					if (!canPaste)
					{
						return false;
					}
				}

			}
		}
		return canPaste;
	}
	
	/**
	 * Returns the nearest element, starting at the target and walking up its parents, that can accept
	 * the pastable, so that Paste can be disabled when a paste would not be allowed.
	 */
	private ElementModel getValidPastingTarget(SchemaParser schemaParser, ElementModel target,
		ElementModel pastable)
	{
		// A null parser returns the target unchanged. Without a schema, any target is accepted.
		if (schemaParser == null || target == null || pastable == null)
		{
			return target;
		}

		boolean canInsert = true;
		// Max-occurrence is checked first, so a container already holding its limit passes the
		// paste up to its parent.
		if (!schemaParser.checkMaxOccurrence(target.getFileElement(), pastable.getFileElement()))
		{
			canInsert = false;
		}
		else if (!schemaParser.containsElement(target.getLocalName(), pastable.getLocalName(),
			pastable.getNamespaceUri()))
		{
			canInsert = false;
		}
		if (!canInsert)
		{
			// if we can't insert directly into this element, check if we can insert into a parent
			return getValidPastingTarget(schemaParser, target.getParentElement(), pastable);
		}
		else
		{
			return target;
		}
	}

	public boolean canEventWizard()
	{
		if(!canEdit()){
			return false;
		}
		if (_designer.getSelectedElement().size() != 1)
			return false;
		
		SchemaParser schemaParser = getSchemaParser();
		ElementModel container = _designer.getFirstSelectedElement();
		if (schemaParser != null)
			return schemaParser.containsEvents(container.getLocalName());
		
		return false;
	}
	
	public boolean canMacroWizard()
	{
		if(!canEdit()){
			return false;
		}
		return true;
	}
	
	public boolean canTabOrderWizard()
	{
		if(!canEdit()){
			return false;
		}
		if (_designer.getSelectedElement().size() != 1)
			return false;
		ElementModel container = _designer.getFirstSelectedElement();
		SchemaParser schemaParser = getSchemaParser();
		if (schemaParser == null)
			return false;

		return schemaParser.containsLayoutManager(container.getLocalName());
	}
	
	public boolean canLayout()
	{
		// getSchemaParser is evaluated twice here, and each call resolves the repository again.
		if(	!(canEdit() && getSchemaParser() != null && getSchemaParser().getSchema() != null))
			return false;

		if (_designer.getSelectedElement().size() == 1)
			return true;
		else
			return false;

	}
	
	public boolean canMove()
	{
		if(!canEdit()){
			return false;
		}
		Vector selectedElement = _designer.getSelectedElement();
		
		if (selectedElement.size() > 0)
		{
			ElementModel firstElement = (ElementModel) selectedElement.get(0);
			if (firstElement.getLocalName().equals("xal") || firstElement.getLocalName().equals("nxml"))
				return false;

			ElementModel parent = firstElement.getParentElement();
			if(firstElement.getLocalName().contains("Layout"))
			{
				// Layout elements directly under the nxml root cannot move. If the parent itself
				// is the root, the second check skips it because it has no parent.
				if(parent.getParentElement()==null && parent.getLocalName().equals("nxml"))
					return false;
				if(parent.getParentElement()!=null && parent.getParentElement().getLocalName().equals("nxml"))
					return false;
			}
			if (parent != null)
			{
				// Moving needs at least one sibling; an only child has nothing to reorder against.
				if (parent.getChildren().size() > 1)
					return true;
				else
					return false;
			}
			else
			{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Inserting Components menu enablement
	 * 
	 */

	/**
	 * Get the namespace for the top level/selected component of the active obnonor xml file.
	 * 
	 * @return the namespace for the top level component
	 */
	private String getNamespaceUri()
	{
		if (_designer.getSelectedElement().size() != 1)
			return null;

		String namespaceUri = _designer.getFirstSelectedElement().getNamespaceUri();
		// Elements without their own namespace fall back to the project's UI syntax. Any syntax
		// not listed leaves the value blank, and the schema lookup then gets that blank.
		if ((namespaceUri == null) || (namespaceUri.trim().length() == 0))
		{
			ObnonorXmlEditor editor = DesignerIDEHelper.getActiveObnonorXmlEditor2();
			if (editor != null)
			{
				IFile file = editor.getFile();
				if (file != null)
				{
					UISyntaxType programmingLangType = ObnonorProjectSettings.getProjectUiSyntaxType(file);
					switch (programmingLangType)
					{
						case NXML:
							namespaceUri = "http://obnonor.com/nxml";
							break;
						case XAL:
							namespaceUri = "http://openxal.org/ui";
							break;
						case XAL_JAVA:
							namespaceUri = "http://openxal.org/ui/java";
							break;
						case XAL_HTML:
							namespaceUri = "http://openxal.org/ui/html";
							break;
					}
				}
			}

		}
		return namespaceUri;
	}

	/**
	 * Get the schema parser for the namespace of the active obnonor xml file.
	 * 
	 * @return the schema parser for the namespace for the top level component
	 */
	private SchemaParser getSchemaParser()
	{
		// Schema-based checks run only for a single selection. Any other selection size yields
		// null, which callers treat as either "allow" or "deny" depending on the method.
		if (_designer.getSelectedElement().size() != 1)
			return null;
		String namespaceUri = getNamespaceUri();
		if (namespaceUri == null)
			return null;
		IProject project = _designer.getProject();
		if (project == null)
			return null;
		return SchemaManager.getSchemaRepository(project).getSchemaParser(namespaceUri);
	}
	
	public boolean canInsertAnyChild()
	{
		if(!canEdit()){
			return false;
		}
		if (_designer.getSelectedElement().size() != 1)
			return false;
		SchemaParser schemaParser = getSchemaParser();
		if (schemaParser == null)
			return false;
		else if (ObnonorPreferences.isValidateDropAgainstSchema())
		{
			// check the schema allows any children for the selected element
			if (schemaParser.getChildElements(_designer.getFirstSelectedElement().getLocalName()).size() > 0)
				return true;
			else
				return false;
		}
		return true;
	}
	
	public boolean canInsert(String childName)
	{
		if(!canEdit()){
			return false;
		}
		if (_designer.getSelectedElement().size() != 1)
			return false;
		return canInsert(childName, getNamespaceUri());
	}

	public boolean canInsert(String childName, String namespaceUri)
	{
		if(!canEdit()){
			return false;
		}
		if (_designer.getSelectedElement().size() != 1)
			return false;
		boolean isValid = true;
		SchemaParser schemaParser = SchemaManager.getSchemaRepository(_designer.getProject()).getSchemaParser(namespaceUri);
		// Schema validation applies only when the preference is on. With it off, any child name is
		// accepted.
		if (ObnonorPreferences.isValidateDropAgainstSchema())
		{
			if (schemaParser != null)
			{
				isValid = schemaParser.containsElement(_designer.getFirstSelectedElement().getLocalName(), childName,
					namespaceUri);
				if (isValid)
				{
					// A child that the schema allows only once is refused when the selection
					// already has a child of that name.
					if (schemaParser.childElementCount(_designer.getFirstSelectedElement().getLocalName(), childName,
						namespaceUri) == 1)
					{
						boolean matchFound = false;
						for (int i = 0; i < _designer.getFirstSelectedElement().getChildren().size(); i++)
						{
							if (_designer.getFirstSelectedElement().getChildAt(i).getLocalName().equals(childName))
							{
								matchFound = true;
								break;
							}
						}
						if (matchFound)
							return false;
						else
							return true;
					}
					else
						return true;
				}
				else
					return false;
			}
			else
			{
				isValid = false;
			}
		}
		return isValid;
	}

	public boolean checkIsInsertAllowed(String childName)
	{
		if (_designer.getSelectedElement().size() != 1)
			return false;
		// Only "defs" containers are checked against the schema; any other selection permits
		// insertion.
		if ("defs".equals(_designer.getFirstSelectedElement().getLocalName()))
		{
			if (!canInsert(childName))
				return false;
			else
				return true;
		}
		else
			return true;
	}

	public boolean isSelectedDeclarations()
	{
		if (_designer.getFirstSelectedElement() == null)
			return false;
		return _designer.getFirstSelectedElement().getLocalName().equals("declarations");
	}
	
	public boolean canInsertBeforeOrAfter(String childName, boolean fromTableCustomizerMenu)
	{
		if(!canEdit()){
			return false;
		}
		if (_designer.getSelectedElement().size() != 1)
			return false;

		// check if ElementModel is already top-level
		if (_designer.getFirstSelectedElement().getParentElement() == null)
			return false;

		// exclude case where we are on row with add column
		if (childName.equals(_COLUMN_))
		{
			if (!_designer.getFirstSelectedElement().getLocalName().equals(_COLUMN_))
				return false;
		}
		else if (childName.equals(_ROW_))
		{
			if (!_designer.getFirstSelectedElement().getLocalName().equals(_ROW_))
				return false;
		}
		else if (childName.equals("lockedColumn"))
		{
			ElementModel selectedEle = _designer.getFirstSelectedElement();
			String localName = selectedEle.getLocalName();
			// The suffix test is case-insensitive, so "lockedColumn" passes. A plain column
			// qualifies only when its preceding sibling is a lockedColumn, which keeps the locked
			// columns grouped ahead of the others.
			if (!localName.toLowerCase().endsWith(_COLUMN_))
			{
				return false;
			}
			else if (localName.equals(_COLUMN_))
			{
				if (fromTableCustomizerMenu)
				{
					return false;
				}
				else
				{
					int childCount = _designer.getFirstSelectedElement().getParentElement().getChildren().size();
					if (childCount != 1)
					{
						ElementModel selectedChild = _designer.getFirstSelectedElement();
						// The scan starts at index 1 because the first child has no predecessor to
						// check.
						for (int i = 1; i < childCount; i++)
						{	
							if (_designer.getFirstSelectedElement().getParentElement().getChildAt(i) == selectedChild)
							{
								if (!_designer.getFirstSelectedElement().getParentElement().getChildAt(i - 1)
									.getLocalName().equals("lockedColumn"))
												return false;
							}
						}
					}

				}
			}
		}
		SchemaParser schemaParser = getSchemaParser();

		// if the current selection is Separator in Toolbar
		if (childName.equals("horizontalSeparator")
			|| childName.equals("verticalSeparator"))
		{
			// Separators are offered only inside toolbars, menus and menu bars.
			String styleName = _designer.getFirstSelectedElement().getParentElement().getLocalName();
			if (!(styleName.equals("toolBar") || styleName.indexOf("ToolBar") != -1
				|| styleName.equals("menu") || styleName
				.equals("menuBar")))
				return false;
		}

		boolean isValid = true;

		if (ObnonorPreferences.isValidateDropAgainstSchema())
		{
			if (schemaParser == null)
				isValid = false;
			else
			{
				// Validation runs against the parent because the new element becomes a sibling of
				// the selection.
				isValid = schemaParser.containsElement(_designer.getFirstSelectedElement().getParentElement()
					.getLocalName(), childName, _designer.getFirstSelectedElement().getNamespaceUri());
				if (isValid)
				{
					if (schemaParser.childElementCount(_designer.getFirstSelectedElement().getParentElement()
						.getLocalName(), childName, _designer.getFirstSelectedElement().getNamespaceUri()) == 1)
					{
						boolean matchFound = false;
						for (int i = 0; i < _designer.getFirstSelectedElement().getParentElement().getChildren()
							.size(); i++)
						{
							if (_designer.getFirstSelectedElement().getParentElement().getChildAt(i).getLocalName()
								.equals(childName))
							{
								matchFound = true;
								break;
							}
						}
						if (matchFound)
							return false;
						else
							return true;
					}
					else
						return true;
				}
			}
		}
		return isValid;
	}
	
	private boolean canEdit(){
		if(_designer!=null && _designer.getObnonorXmlEditor()!=null && _designer.getObnonorXmlEditor().isEditable()){
			return true;
		}
		return false;
	}

	public boolean canEditID()
	{
		return canEditAttributeForRightMouse("id");
	}

	public boolean canEditText()
	{
		return canEditAttributeForRightMouse("text");
	}

	/**
	 * Generic method for validating if we can edit an attribute of the selected element. Returns TRUE if the
	 * element selected has the attribute, OR if we can edit the text() child-node of the element selected.
	 */
	private boolean canEditAttributeForRightMouse(String attributeName)
	{
		if(!canEdit()){
			return false;
		}
		if (_designer.getSelectedElement().size() != 1)
			return false;

		ElementModel selectedElementModel = _designer.getFirstSelectedElement();
		if (selectedElementModel == null){
			return false;
		}
		IProject project = selectedElementModel.getDesigner().getProject();
		if (project == null){
			return false;
		}
		SchemaParser schemaParser = SchemaManager.getSchemaRepository(project)
			.getSchemaParser(selectedElementModel.getNamespaceUri());

		// If no schema parser found, (non Obnonor element) return true
		boolean canEdit = (schemaParser == null) ? true : schemaParser.containsAttribute(selectedElementModel
			.getLocalName(), attributeName);
		// Plugin elements accept any attribute, whatever the schema says.
		canEdit = canEdit || ScreenDuplicator.isAjaxPlugin(schemaParser, selectedElementModel);
		canEdit = canEdit || ScreenDuplicator.isJavaPlugin(schemaParser, selectedElementModel);

		if (attributeName.equals("text"))
		{
			canEdit = canEdit || MenuEnableUtil.canEditText(selectedElementModel);
		}
		return (canEdit);
	}

	/**
	 * Generic method for validating if we can edit an attribute using the content outline tree. Returns TRUE if the
	 * element selected has the attribute, or it is java or ajax plugin can support all attributes
	 */
	private boolean canEditAttribute(String attributeName)
	{
		if(!canEdit()){
			return false;
		}
		// support the select from content outline tree
		ElementModel selectedElementModel = null;
		ContentOutline contentOutline = ObnonorContentOutline.getContentOutline();

		if (contentOutline == null)
		{
			// support select from design window
			Vector selected = _designer.getSelectedElement();
			if (selected == null){
				return false;
			}
			if (selected.size() != 1){
				return false;
			}
			selectedElementModel = _designer.getFirstSelectedElement();
		}
		else
		{
			
			IPage currentPane = contentOutline.getCurrentPage();
			if ((currentPane == null) || !(currentPane instanceof ObnonorContentOutline))
				return false;

			ObnonorContentOutline obnonorContentOutline = (ObnonorContentOutline) currentPane;

			Object[] selectedObjects = obnonorContentOutline.getSelectedObjects();
			if (selectedObjects.length != 1)
				return false;

			Object selectedObject = obnonorContentOutline.getSelectedObjects()[0];

			if (selectedObject instanceof ContentOutlineObject)
				selectedElementModel = ((ContentOutlineObject) selectedObject)._element;
		}

		if (selectedElementModel == null)
			return false;

		IProject project = selectedElementModel.getDesigner().getProject();
		if (project == null)
			return false;
		SchemaParser schemaParser = SchemaManager.getSchemaRepository(project)
			.getSchemaParser(selectedElementModel.getNamespaceUri());

		// If no schema parser found, return true
		if (schemaParser == null)
			return true;

		boolean contains = schemaParser.containsAttribute(selectedElementModel.getLocalName(), attributeName);
		return (contains || ScreenDuplicator.isAjaxSpecificElement(selectedElementModel)
			|| ScreenDuplicator.isAjaxPlugin(schemaParser, selectedElementModel) || ScreenDuplicator
			.isJavaPlugin(schemaParser, selectedElementModel));
	}

	public boolean canEditName()
	{
		return canEditAttributeForRightMouse("name");
	}
	
	public boolean canUndo()
	{
		return _designer.getUndoRedoAction().canUndo();
	}

	public boolean canRedo()
	{
		return _designer.getUndoRedoAction().canRedo();
	}
	
	public void selectAll()
	{
		ElementModel root = _designer.getRootElement();
		Vector newSelected = new Vector();		
		selectAllElement(root, newSelected, new Vector());
		_designer.selectionChanged(newSelected);
	}

	private void selectAllElement(ElementModel parent, Vector newSelected, Vector exceptionList)
	{
		Vector children = parent.getChildren();
		if (children != null)
		{
			for (Iterator iter = children.iterator(); iter.hasNext();)
			{
				ElementModel element = (ElementModel) iter.next();
				newSelected.add(element);
				if (element.getChildren() != null)
					selectAllElement(element, newSelected, exceptionList);
			}
		}
	}
	
	/**
	 * Delete
	 * 
	 */
	public void delete()
	{	
		deleteElements(getTopLevelElements(_designer.getSelectedElement()));
	}

	private boolean isInpaceState()
	{
		return ((DefaultVisualEditor) _designer.getClientSession().getDisplayService().getVisualEditor())
			.isInplaceEditState();
	}
	
	/**
	 * Selecting the tops of the selection beforehand means that no element is removed twice
	 * through an ancestor. Nothing is deleted while in-place editing is active.
	 */
	private void deleteElements(Vector<ElementModel> elements)
	{
		if (isInpaceState())
			return;
		boolean isMultipleUndoRedoTrap = _designer.getUndoRedoAction().isMultipleUndoRedoTrap();
		_designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
		Vector<ElementsToBeDeleted> sortedElementsList = new Vector<ElementsToBeDeleted>();
		for (int i = 0; i < elements.size(); i++)
		{
			ElementModel element = elements.get(i);
			// Grouping by parent lets one removal event fire per parent for all of its removed
			// children.
			sortElementByParent(sortedElementsList, element, element.getParentElement());
		}
		boolean isDelete = false;
		for(int i=0; i< sortedElementsList.size(); i++)
		{
			ElementsToBeDeleted toBeDelete = sortedElementsList.get(i);
			deleteElements(toBeDelete.getChildren(), toBeDelete.getParent());
			_designer.fireElementsRemoved(toBeDelete.getChildren(), toBeDelete.getParent());
			isDelete = true;
		}


		if (isDelete)
		{
			_designer.getClientSession().getDisplayService().getVisualEditor().clearSelection();
			_designer.clearSelection();			
		}
		_designer.getUndoRedoAction().setMultipleUndoRedoTrap(isMultipleUndoRedoTrap);
	}
	
	private Vector<ElementModel> getTopLevelElements(List<ElementModel> elements)
	{
		Vector<ElementModel> topLevelElements = new Vector<ElementModel>();
		for (int i = 0; i < elements.size(); i++)
		{
			boolean isTop = true;
			ElementModel element = elements.get(i);
			for (int j = 0; j < elements.size(); j++)
			{
				// An element is dropped when any other selected element is among its ancestors.
				// The check is O(n² × depth).
				ElementModel gParent = elements.get(j);
				ElementModel parent = element.getParentElement();
				while (parent != null)
				{
					if (gParent == parent)
					{
						isTop = false;
						break;
					}
					parent = parent.getParentElement();
				}
				if (!isTop)
					break;
			}
			if (isTop)
			{
				topLevelElements.add(element);
			}
		}
		return topLevelElements;
	}

	private void sortElementByParent(Vector<ElementsToBeDeleted> falseRoots, ElementModel child, ElementModel parent)
	{

		for (int i = 0; i < falseRoots.size(); i++)
		{
			ElementsToBeDeleted startingPoint = falseRoots.get(i);
			ElementModel root = startingPoint.getParent();
			if (root == parent)
			{
				startingPoint.addChild(child);
				return;
			}
		}
		ElementsToBeDeleted newFalseRootObj = new ElementsToBeDeleted(parent);
		falseRoots.add(newFalseRootObj);
		newFalseRootObj.addChild(child);
	}

	private void deleteElements(Vector<ElementModel> elements, ElementModel parent)
	{
		for (int i = 0; i < elements.size(); i++)
		{
			ElementModel element = elements.get(i);
			deleteElement(element, parent, false);
		}
		// A null or faux parent means the document root was removed, so the designer's root models
		// are reset.
		if (parent == null || parent.isFauxRoot())// allowable match for root elements with fake parents
		{
			_designer.setRootElement(null);
			_designer.setVisualElementModel(null);
		}
	}
	
	private void deleteElement(ElementModel element, ElementModel parent, boolean notifyObjectModel)
	{
		// Removing the visual root first clears the desktop pane under the DOM lock, then re-roots
		// the UI on the nearest rootPane ancestor, or else on the first rootPane child of the
		// document root.
		if (element.isVisualRootElementOrParent())
		{
			synchronized (_designer.getUiDocument().getDomSynchronizationObject())
			{
				ElementModel.removeAllChildren(_designer.getDesktopPane());
			}

			boolean isRootPane = "rootPane".equals(element.getLocalName());

			if (parent != null)
				parent.removeChild(element, !isRootPane);
			element.setVisualRootOrParent(true);

			if (!isRootPane)
			{
				while (parent != null && !"rootPane".equals(parent.getLocalName()))
					parent = parent.getParentElement();
				if (parent != null)
					_designer.setUiRoot(parent);
				else
				{
					Vector<ElementModel> elements = _designer.getRootElement().getChildren();
					ElementModel vRoot = _designer.getRootElement();
					ElementModel el;
					for(Iterator i=elements.iterator(); i.hasNext();)
					{
						el = (ElementModel) i.next();
						if("rootPane".equals(el.getLocalName()))
						{
							vRoot = el;
							break;
						}
					}
					_designer.setUiRoot(vRoot);
				}
			}
			else
			{
				_designer.setUiRoot(_designer.getRootElement());
			}
		}
		else if (parent != null)
		{
			// Deleting a table column also removes the matching cell from every row, including
			// rows nested inside iterators. The column index is taken before the column is
			// removed.
			if (parent.getLocalName().toLowerCase().endsWith("table") && element.getLocalName().toLowerCase().endsWith("column"))
			{
				int index = getColumnIndex(parent,element);
				removeCellFromTable(parent, index);
			}
			else if (parent.getLocalName().toLowerCase().endsWith("column") && element.getLocalName().toLowerCase().endsWith("column"))
			{
				// A column nested inside a column resets the parent's grid cell count before the
				// removal.
				InsertComponentHandler.adjustNumberCellsForGridTable(parent, 0);
			}
			parent.removeChild(element);
		}
		else if (element.getScreenElement() != null)
		{
			synchronized (_designer.getUiDocument().getDomSynchronizationObject())
			{
				_designer.getDesktopPane().removeChild(element.getScreenElement());
			}
		}
		
		if (notifyObjectModel)
		{
			if (parent == null || parent.isFauxRoot())
			{
				_designer.fireElementRemoved(element, null);
				_designer.setRootElement(null);				
				_designer.setVisualElementModel(null);
			} else
				_designer.fireElementRemoved(element, parent);
		}
	}
	/**
	 * removes cell entry from all rows that are children of table, for a specific cell column index.
	 * 
	 */
	private void removeCellFromTable(ElementModel table, int cellIndex)
	{
		if (cellIndex < 0)
			return;
		for (int i = 0; i < table.getChildren().size(); i ++)
		{
			ElementModel row = table.getChildAt(i);
			if (row != null)
			{
				if (row.getLocalName().toLowerCase().endsWith(_ROW_))
				{
					removeCellFromRow(row, cellIndex);
				}
				else if (row.getLocalName().toLowerCase().endsWith(_ITERATOR_))
				{
					for (int j = 0; j < row.getChildren().size(); j++)
					{
						ElementModel iterRow = row.getChildAt(j);
						if (iterRow != null && iterRow.getLocalName().toLowerCase().endsWith(_ROW_))
						{
							removeCellFromRow(iterRow, cellIndex);
						}
					}
				}
			}
		}
	}
	/**
	 * removes cell at correct index from row.
	 * 
	 */
	private void removeCellFromRow(ElementModel row, int cellIndex)
	{
		int cellSize = row.getChildren().size();
		// Rows with fewer cells than the index are left untouched.
		if(cellSize > 0 && cellIndex < cellSize)
		{
			ElementModel cell = row.getChildAt(cellIndex);
			row.removeChild(cell);
			_designer.fireElementRemoved(cell, row);
		}
	}
	/**
	 * This method searches for index of the column relative to other column siblings
	 * (it discounts all elements that are not column)
	 * @param table
	 * @param column
	 * @return relative index of column among other column elements or -1 if column is not a child of table.
	 */
	private int getColumnIndex(ElementModel table, ElementModel column)
	{
		int colCount = 0;
		int colIndex = -1;
		for (int i = 0; i < table.getChildren().size(); i ++)
		{
			ElementModel child = table.getChildAt(i);
			// Only children ending in "column" are counted, so the index counts columns only. The
			// first column, even with rows ahead of it, gets 0.
			if (child.getLocalName().toLowerCase().endsWith(_COLUMN_))
				colCount ++;
			if (child == column)
			{
				colIndex = colCount - 1;
				break;
			}
		}
		return colIndex;
	}
	
	
	/**
	 * Clipboard Methods
	 * 
	 */
	public void cut()
	{
		// Simply delete the selected element(s), storing off their copy in the clipboard
		Vector topLevelElements = getTopLevelElements(_designer.getSelectedElement());
		ElementModel newSelected = null;
		// The parent is captured before deletion, because afterwards the element no longer has
		// one.
		if (topLevelElements.size() > 0)
			newSelected = ((ElementModel) topLevelElements.get(0)).getParentElement();
		_designer.getClipBoard().createPastableCopy(_designer,topLevelElements);
		// Cut and copy reset the paste offsets so that the next paste starts from the copied
		// positions.
		containerToLastPasted.clear();
		this.retainPoint = null;
		deleteElements(topLevelElements);
		// The delete removes the selection, so select the parent of the cut elements
		if (newSelected != null)
		{
			Vector select = new Vector(1);
			select.add(newSelected);
			_designer.selectionChanged(select);
		}
	}
	
	public void copy()
	{		
		_designer.getClipBoard().createPastableCopy(_designer,_designer.getSelectedElement());
		containerToLastPasted.clear();
		this.retainPoint = null;
		// Keep the enabling status of toolbar up to date
		ObnonorXmlEditorContributor._pasteAction._retargetAction
			.partActivated(ObnonorXmlEditorContributor._pasteAction._retargetAction.getActivePart());
	}

	public void paste(Point p)
	{
		Vector selectedElement = _designer.getSelectedElement();
		Vector contents = _designer.getClipBoard().getContents();

		SchemaParser schemaParser = getSchemaParser();
		boolean isObnonorML = ObnonorProjectSettings.getProjectUiSyntaxType(getDesigner().getProject()) == UISyntaxType.NXML;
		Coordinate oRectCoord = calculateBoundRectangle(contents, isObnonorML);
		Coordinate oRectCurrent = null;
		Vector newlyPastedElements = new Vector();
		
		// Grouping starts here so that all element additions and attribute changes from one paste
		// undo as a single step. The previous trap state is restored at the end of the method.
		boolean isMultipleUndoRedoTrap = _designer.getUndoRedoAction().isMultipleUndoRedoTrap();
		_designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
		
		// Paste is enabled only for exactly one selection, so this loop normally runs once.
		for (int i = 0; i < selectedElement.size(); i++) // should only be 1 element here
		{
			ElementModel element = (ElementModel) selectedElement.get(i);
			boolean pastingMultipleItems = contents.size() > 1;
			
			for (int k = 0; k < contents.size(); k++)
			{
				ElementModelPastable epToPaste = (ElementModelPastable) contents.get(k);
				// Each paste creates a fresh copy of the clipboard item, so repeated pastes never
				// share one ElementModel instance.
				ElementModel toPaste = Clipboard.createPastableCopy(_designer, epToPaste.getPastable(), null);

				// The schema may send the paste to an ancestor of the selection. Layout checks and
				// insertion therefore use pastingTarget, not the selected element.
				ElementModel pastingTarget = getValidPastingTarget(schemaParser, element, toPaste);

				boolean borderLayout = LayoutHandler.isBorderLayout(pastingTarget, true);
				boolean cardLayout = LayoutHandler.isCardLayout(pastingTarget, true);
				boolean freeLayout = LayoutHandler.isFreeLayout(pastingTarget, true);
				boolean gridLayout = LayoutHandler.isGridLayout(pastingTarget, true);
				
				// border and card layouts ask the user for the placement attribute
				if (borderLayout)
				{
					String[] borders = LayoutHandler.getAvailableBorders(pastingTarget, true);
					if (borders.length == 0){
						pastingTarget.getDesigner().getErrorMessageHandler().errorMessage("Obnonor Studio - Drag Error",
							"The drop target has a component assigned to each of it's border positions.");
						// Cancelling or having no free border aborts the whole paste. Items
						// already appended stay, and the undo trap state is restored first.
						_designer.getUndoRedoAction().setMultipleUndoRedoTrap(isMultipleUndoRedoTrap);
						return;
					}
				
					String placement = pastingTarget.getDesigner().getErrorMessageHandler().borderPlacement("Obnonor Studio - Border layout Placement",
					"The container you are adding to has a Border Layout. Where would you like to place the component within the container?", borders);

					if (placement != null && (placement.length() > 0))
						toPaste.setAttributeFire("borderPosition", placement);
					else
					{
						_designer.getUndoRedoAction().setMultipleUndoRedoTrap(isMultipleUndoRedoTrap);
						return;
					}
				}
				else if (cardLayout)
				{
					String cardName = null;
					String cardNameTitle = null;
					String cardNameMessage = null;
					String cardAttribute = null;
					if (isObnonorML)
					{
						cardNameTitle = "Select Name Attribute";
						cardNameMessage = "Please select a name for the component's name(cardName) attribute";
						cardAttribute = "name";
					}
					else
					{
						cardNameTitle = "Select CardName Attribute";
						cardNameMessage = "Please select a name for the component's cardName attribute";
						cardAttribute = "cardName";						
					}
					
					cardName = SafeMessageDialog.inputMessage(cardNameTitle,
							cardNameMessage, "");
					
					if (cardName != null)
					{
						toPaste.setAttributeFire(cardAttribute, cardName);
					} else
					{
						_designer.getUndoRedoAction().setMultipleUndoRedoTrap(isMultipleUndoRedoTrap);
						return;
					}
				}
				else if(freeLayout)
				{
					double x=0.0;
					double y=0.0;
					String xUnit = "";
					String yUnit = "";
					if (p != null)
					{
						String xStr = toPaste.getAttribute("x");
						String yStr = toPaste.getAttribute("y");
						// add the point before pasting
						if (!isObnonorML)
						{
							// force the unit to "px" for html unit.
							xUnit = "px";
							yUnit = "px";
							// set default value for x y.
							if (xStr == null || xStr.trim().length() == 0)
								xStr = "0px";
							if (yStr == null || yStr.trim().length() == 0)
								yStr = "0px";
							// Non-px coordinates are not shifted by the drop point: a "50%" x
							// keeps the raw drop x. For px, x = p.x - minX + ownX, so with
							// p.x=200, minX=40 and x="60px" the result is 220px, which keeps each
							// item's offset from the group's top-left corner.
							x= xStr.endsWith("px")? p.x - oRectCoord.x + Double.parseDouble(MeasureTypeUtils.stripOffSuffix(xStr)):p.x;
							y= yStr.endsWith("px")? p.y - oRectCoord.y + Double.parseDouble(MeasureTypeUtils.stripOffSuffix(yStr)):p.y;
						}
						else
						{
							// set default value for x y.
							if (xStr == null || xStr.trim().length() == 0)
								xStr = "0";
							if (yStr == null || yStr.trim().length() == 0)
								yStr = "0";
							// NXML coordinates are unitless numbers, so every item is shifted
							// relative to the group's leftmost/topmost point. With p=(100,100),
							// min=(10,20) and item (30,50), the item lands at (120,130).
							x= p.x - oRectCoord.x + Double.parseDouble(xStr);
							y= p.y - oRectCoord.y + Double.parseDouble(yStr);
						}
						
					}
					else
					{
						// if we don't have a point, then set default position offset points ready for pasting
						if (pastingMultipleItems)
						{
							Coordinate rectCurrent = toPaste.getPosition(false);
							if (this.retainPoint == null)
							{
								// Offset the pasted elements by the center point of the selected element
								oRectCurrent = getRectCoordinate(element);
							}
							else
							{
								// Shift by one grid cell from the last paste so that repeated pastes
								// are visibly offset
								oRectCurrent = new Coordinate(this.retainPoint.x+MeasureTypeUtils.getDelta(rectCurrent.xUnit), this.retainPoint.y+MeasureTypeUtils.getDelta(rectCurrent.yUnit));							
							}							
							if (!rectCurrent.xUnit.equals("px"))
							{
								// Non-pixel axes cannot be mixed with the pixel center offset, so
								// the offset falls back to the group minimum. That makes the net
								// shift for this axis zero.
								oRectCurrent.x = oRectCoord.x;
							}
							if (!rectCurrent.yUnit.equals("px"))
							{
								oRectCurrent.y = oRectCoord.y;
							}

							// Each item keeps its distance from the group's minimum corner. With
							// rectCurrent.x=50, oRectCurrent.x=100 and oRectCoord.x=20, the result
							// is x=130.
							x = rectCurrent.x + oRectCurrent.x - oRectCoord.x;
							y = rectCurrent.y + oRectCurrent.y - oRectCoord.y;
							xUnit = rectCurrent.xUnit;
							yUnit = rectCurrent.yUnit;							
						}
						else
						{
							// if this is the first time anything has been pasted into this target,
							// then we don't want to offset, but rather just paste on top of the original pastables
							// position. However, if this pasting target is the same container that the item came
							// from, then we offset.
							ElementModel lastPasted = containerToLastPasted.get(pastingTarget);
							Coordinate rectCurrent = null;
							if (lastPasted != null)
							{
								rectCurrent = lastPasted.getPosition(false);
							}
							else
							{
								rectCurrent = toPaste.getPosition(false);
							}
							x = rectCurrent.x;
							y = rectCurrent.y;
							xUnit = rectCurrent.xUnit;
							yUnit = rectCurrent.yUnit;							
							double deltaX = MeasureTypeUtils.getDelta(xUnit);
							double deltaY = MeasureTypeUtils.getDelta(yUnit);							
							// The new element is offset only when something was already pasted
							// into this container, or when it is being pasted back beside its
							// still-present original. Otherwise it lands exactly at the copied
							// position.
							if (lastPasted != null || epToPaste.getParent() == pastingTarget && epToPaste.getParent().getChildren().contains(epToPaste.getOriginal()))
							{
								// we paste the new element slightly offset to the lower right of the last
								// item that had pasted into this container
								x += deltaX;
								y += deltaY;
							}
						}
					}
					// pixel or unitless values are written as integers, other units keep their fraction
					if (xUnit.trim().length() == 0 || "px".equals(xUnit))// HTML
						toPaste.setAttribute("x", ((int)x) + xUnit);
					else
						toPaste.setAttribute("x", x + xUnit);

					if (yUnit.trim().length() == 0 || "px".equals(yUnit))// HTML
						toPaste.setAttribute("y", ((int)y) + yUnit);
					else
						toPaste.setAttribute("y", y + yUnit);
					newlyPastedElements.add(toPaste);
				}
				else
				{
					//reset the x,y for other layouts.
					toPaste.removeAttribute("x");
					toPaste.removeAttribute("y");
				}
				//clear all other layout style attributes to clean up the paste.
				if(!borderLayout)
					toPaste.removeAttribute("borderPosition");
				if(!cardLayout)
					toPaste.removeAttribute("cardName");
				if(!gridLayout)
					toPaste.removeAttribute("gridColumnSpan");

				boolean canInsert = true;
				if (schemaParser != null)
				{
					canInsert = schemaParser.containsElement(pastingTarget.getLocalName(), toPaste.getLocalName(),
						toPaste.getNamespaceUri());
				}
				if (!canInsert)
				{
					if (ScreenDuplicator.isAjaxPlugin(schemaParser, pastingTarget)
						|| ScreenDuplicator.isAjaxPlugin(schemaParser, toPaste)
						|| ScreenDuplicator.isAjaxSpecificElement(pastingTarget)
						|| ScreenDuplicator.isAjaxSpecificElement(toPaste))
						canInsert = true;
				}

				if (!canInsert)
				{
					_designer.getErrorMessageHandler().errorMessage(
						"Obnonor Studio - Can't Paste Object",
						"The component \"" + toPaste.getLocalName() + "\" can not be pasted into " + "a \""
							+ pastingTarget.getLocalName() + "\" component.");
				}
				else
				{
					// Remove any id attribute if it exists and not unique
					// That is, paste operation will not retain the id for any component
					removeIDFromPastable(_designer, toPaste);

					pastingTarget.appendChild(toPaste, true);
					_designer.fireElementAdded(toPaste, pastingTarget);
					// if the pastingTarget has no screen element, display its parent so that
					// the hierarchy gets screenized
					if (pastingTarget.getScreenElement() == null)
						_designer.display(pastingTarget.getParentElement(), false);

					// This map is static, so the last-pasted memory is shared by every handler and
					// designer. It is cleared on each cut or copy.
					containerToLastPasted.put(pastingTarget, toPaste);
				}
			}
		}
		// The bounds of what was just pasted become the anchor for the next multi-item paste. This
		// lets each later paste step one grid delta further instead of stacking exactly on top.
		this.retainPoint = calculateBoundRectangle(newlyPastedElements, isObnonorML);
		_designer.getUndoRedoAction().setMultipleUndoRedoTrap(isMultipleUndoRedoTrap);
	}
	
	
	private Coordinate calculateBoundRectangle(Vector elements, boolean isObnonorML)
	{
		// The result is a top-left corner made of the separate x and y minima, which need not both
		// come from the same element.
		double left=0.0, top = 0.0;
		List<String> xs = new ArrayList<String>();
		List<String> ys = new ArrayList<String>();
		Object o;
		for(Iterator i=elements.iterator(); i.hasNext();)
		{
			o = i.next();
			if(o instanceof ElementModelPastable)//from clipboard
			{
				ElementModelPastable ep = (ElementModelPastable)o;
				// Clipboard entries are measured from the original element's attributes, not from
				// the stored copy.
				xs.add(ep.getOriginal().getAttribute("x"));
				ys.add(ep.getOriginal().getAttribute("y"));
			}
			else if(o instanceof ElementModel)//newly pasted elements
			{
				ElementModel em = (ElementModel)o;
				xs.add(em.getAttribute("x"));
				ys.add(em.getAttribute("y"));
			}
		}
		Double dx = getMinAxisValue(xs, isObnonorML);
		Double dy = getMinAxisValue(ys, isObnonorML);
		left = dx.doubleValue();
		top = dy.doubleValue();
		return new Coordinate(left, top);
	}
	
	/**
	 * Returns the smallest parsable value. Blank entries are skipped, and non-NXML values are
	 * skipped unless they end in "px". If nothing qualifies, the result is 0.0. Non-numeric NXML
	 * text throws NumberFormatException.
	 */
	private Double getMinAxisValue(List<String> axisVals, boolean isObnonorML)
	{
		double val = 0.0;
		double rtnVal = 0.0;
		double testVal = 0.0;
		boolean bAssigned = false;
		boolean bHasNewLower = false;
		for(Iterator<String> i=axisVals.iterator(); i.hasNext();)
		{
			String s = i.next();
			bHasNewLower = false;
			if(s==null || s.trim().length()==0)
				continue;
			if(isObnonorML)
			{
				bHasNewLower = true;
				testVal = Double.parseDouble(s);
			}
			else if(s.endsWith("px"))
			{
				bHasNewLower = true;
				testVal = Double.parseDouble(MeasureTypeUtils.stripOffSuffix(s));				
			}
			if(bHasNewLower && !bAssigned)
			{
				val = testVal;
				bAssigned = true;
			}
			if(bAssigned && val > testVal)
			{
				val = testVal;
			}		
		}
		rtnVal = val;
		return rtnVal;
	}
	
	/**
	 * get the corner at the center of the element and use to offset the drop point.
	 * @param element the element we want to use in the drop notificaiton.
	 * @return Coordinate the additional offset use on drop
	 */
	private Coordinate getRectCoordinate(ElementModel element)
	{
		Coordinate centerOffset = null;
		String w = "0.0";
		String attribute = element.getAttribute("width");
		if (attribute != null && attribute.length() > 0)
			w = attribute;
		String h = "0.0";
		attribute = element.getAttribute("height");
		if (attribute != null && attribute.length() > 0)
			h = attribute;
		//hold rectangle center point offset
		centerOffset = new Coordinate(Double.parseDouble(MeasureTypeUtils
				.stripOffSuffix(w)) / 2, Double
				.parseDouble(MeasureTypeUtils.stripOffSuffix(h)) / 2);
		return centerOffset;
	}
	
	public static void removeIDFromPastable(Designer designer, ElementModel target)
	{
		String id = target.getAttribute("id");
		if (id != null && (id.trim().length() == 0 || designer.getElementsByID(id) != null))
			target.removeAttribute("id");

		Vector children = target.getChildren();
		for (int i = 0; i < children.size(); i++)
			removeIDFromPastable(designer, (ElementModel) children.get(i));
	}
	
	/**
	 * MoveUp and MoveDown Methods
	 * 
	 */
	public void moveUp()
	{
		 ElementModel selectedElement =_designer.getFirstSelectedElement();		 
		 if(selectedElement==null)
		 	return;
		 
		 selectedElement.moveUp();
	}
	
	public void moveDown()
	{
		ElementModel selectedElement = _designer.getFirstSelectedElement();
		if(selectedElement==null)
			return;
		
		selectedElement.moveDown();
	}
	
	/**
	 * Undo and redo
	 * 
	 */
	public void undo()
	{
		_designer.getUndoRedoAction().undoAction();
	}
	
	public void redo()
	{
		_designer.getUndoRedoAction().redoAction();
	}
	
	/**
	 * Preview
	 * 
	 */
	public void preview(){
		
	}
	
	/**
	 * Insert Components
	 * <p>
	 * Inserts a module into an existing UI via XInclude
	 */
	public void insertXInclude(String prefix, String localName, String uri, String includeFile)
	{
		ElementModel selected = _designer.getFirstSelectedElement();
		if (selected == null)
			return;
		int parentChildelementsCount = selected.getChildren().size();
		ElementModel include = _designer.createElementModel(prefix, localName, uri, selected, parentChildelementsCount);
		include.setAttribute("href", includeFile);
		
		_designer.fireElementAdded(include, selected);
	}
	
	/**
	 * Removes the selected rows from their parents.
	 */
	public void deleteRowTable()
	{
		boolean isMultipleUndoRedoTrap = _designer.getUndoRedoAction().isMultipleUndoRedoTrap();
		_designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
		ElementModel row;
		
		for(int i=0;i<_designer.getSelectedElement().size();i++)
		{		
			row = _designer.getSelectedElement().elementAt(i);
			ElementModel rowParent = row.getParentElement();
			// A parentless row ends the loop early and skips restoring the undo trap state.
			if (rowParent == null) return;
			rowParent.removeChild(row);
			_designer.fireElementRemoved(row, rowParent);
		}
		_designer.getUndoRedoAction().setMultipleUndoRedoTrap(isMultipleUndoRedoTrap);
	}
	
	public void editSeriesData()
	{
		boolean isMultipleUndoRedoTrap = _designer.getUndoRedoAction().isMultipleUndoRedoTrap();
		_designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);
		for (int i = 0; i < _designer.getSelectedElement().size(); i++)
		{
			// Each iteration edits the next selected element in turn.
			ElementModel element = _designer.getSelectedElement().get(i);
			if (element == null)
				return;
			String oldValue = element.getAttribute("points");
			String result = SafeMessageDialog.inputMessage("Edit Series", "Enter the points for the series:", oldValue);
			if (result != null)
			{
				element.setAttribute("points", result);
				_designer.fireAttributeChanged(element, "points", result, oldValue);				
			}			
		}
		_designer.getUndoRedoAction().setMultipleUndoRedoTrap(isMultipleUndoRedoTrap);
	}
	
	
	//getters - setters ////
	
	
	public Designer getDesigner(){
		return _designer;
	}

}
