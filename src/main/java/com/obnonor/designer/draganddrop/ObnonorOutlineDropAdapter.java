package com.obnonor.designer.draganddrop;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.palette.DropContext;
import com.obnonor.common.palette.PaletteTransferObject;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.schemas.SchemaRepository;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.EventContentOutlineObject;
import com.obnonor.designer.outline.ExpandedComponentOutlineObject;
import com.obnonor.designer.outline.ExpandedComponentOutlineObjectType;
import com.obnonor.designer.outline.RootContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.designer.palette.DesignerDropContext;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.views.ObnonorContentOutline;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.designer.views.visualeditor.ImageDropHandler;
import com.obnonor.visualeditor.actions.InsertComponentHandler;
import com.obnonor.visualeditor.actions.LayoutHandler;
import com.obnonor.visualeditor.actions.MenuEnablementHandler;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.visualeditor.utils.Clipboard;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.w3c.dom.Element;

public class ObnonorOutlineDropAdapter extends ViewerDropAdapter
{
	/**
	 * Designer given at construction; used for copying, creating models and creating a missing
	 * root, while the palette path also fetches a designer through the outline.
	 */
	protected Designer _designer;

	protected ObnonorContentOutline _outline;

	/**
	 * Set only by validateDrop when a contributor accepts the drag, and read by performDrop to
	 * route the drop to that contributor.
	 */
	private boolean useDnDContributor = false;

	/**
	 * Contributor that accepted the latest validateDrop call; null whenever no contributor
	 * accepted.
	 */
	private IDragAndDropContributor dndContributor = null;

	public ObnonorOutlineDropAdapter(Viewer viewer, Designer designer, ObnonorContentOutline outline)
	{
		super(viewer);
		_designer = designer;
		_outline = outline;
	}

	public ObnonorContentOutline getObnonorContentOutline()
	{
		return _outline;
	}

	public boolean validateDrop(Object target, int location, TransferData data)
	{
		// Reset on every drag-over so a contributor that accepted an earlier position is not used
		// for a later one it no longer accepts.
		useDnDContributor = false;
		dndContributor = null;

		IDragAndDropContributor[] contributors = _outline.getDragAndDropContributors();

		// Contributors are asked in array order and the first one that returns true wins; later
		// ones are not consulted.
		for (int i = 0; i < contributors.length; i++)
		{
			if (contributors[i].validateDrop(target, location, data, this.getCurrentLocation(), this.getCurrentOperation(), this.getCurrentTarget()))
			{
				useDnDContributor = true;
				dndContributor = contributors[i];
				return true;
			}
		}

		if (LocalSelectionTransfer.getTransfer().isSupportedType(data))
		{
			Object source = LocalSelectionTransfer.getTransfer().getSelection();

			// When the transfer holds no selection object, the selection is rebuilt from the
			// native transfer data instead.
			if (source == null)
			{
				source = LocalSelectionTransfer.getTransfer().nativeToJava(data);
			}

			return validateContentOutlineSource(target, location, source);
		}
		else // using Palette source
		{
			// The TemplateTransfer holds the dragged object; its native data is not available
			// during a drag-over.
			Object source = TemplateTransfer.getInstance().getObject();

			// With schema validation switched off, any palette drop is accepted, without even the
			// location or null-target checks that validatePaletteSource makes.
			if (ObnonorPreferences.isValidateDropAgainstSchema())
			{
				return validatePaletteSource(target, location, source);
			}
			else
			{
				return true;
			}
		}
	}

	/**
	 * Perform the drop.
	 */
	public boolean performDrop(Object dropData)
	{
		boolean success = true;
		// Both the flag and the stored contributor must be set; otherwise the drop falls back to
		// the outline or palette handling below.
		if (useDnDContributor && dndContributor != null)
		{
			return dndContributor.performDrop(dropData, this.getCurrentLocation(), this.getCurrentOperation(), this.getCurrentTarget());
		}
		else
		{
			// Drop data of any other type performs no work here and reports success, leaving only
			// the focus change below.
			if (dropData instanceof StructuredSelection)
				success = performOutlineSourceDrop((StructuredSelection) dropData);
			else if (dropData instanceof PaletteTransferObject)
				success = performPaletteSourceDrop((PaletteTransferObject) dropData);

			// Focus is returned to the outline view after a drop, whether or not it succeeded.
			ContentOutline outline = ObnonorContentOutline.getContentOutline();
			if (outline != null)
				outline.setFocus();
			return success;
		}
	}

	/**
	 * Drop an item dragged from the palette onto the ContentOutline.
	 *
	 */
	public boolean performPaletteSourceDrop(PaletteTransferObject source)
	{
		// overall operation succeeded?
		boolean success = true;
		// The target is cast to ContentOutlineObject without a check; validatePaletteSource
		// asserts that type before a drop can be accepted.
		Object target = getCurrentTarget();

		// Taking a guess at the index where the new content must be added
		int index = Integer.MAX_VALUE;

		ElementModel parent = ((ContentOutlineObject) target)._element;

		ElementModel referenceElement = null;

		// When not dropping on the target itself, the target's parent
		// receives the new content.
		if (getCurrentLocation() != LOCATION_ON)
		{
			// For a drop before or after a node, the node's parent receives the content and the
			// index is the node's position there: a node at index 2 gives 2 for BEFORE and 3 for
			// AFTER, while ON keeps Integer.MAX_VALUE with the node itself as parent.
			ElementModel targetElementModel = parent;
			parent = targetElementModel.getParentElement();
			index = parent.getIndexOfChild(targetElementModel);
			if (getCurrentLocation() == LOCATION_AFTER)
			{
				index++;
			}
		}

		Designer designer = getObnonorContentOutline().getDesigner();
		// The trap groups every insertion made for this drop into one undo step; it is switched
		// back off after the loop.
		designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);

		// The palette object fills the context's created-elements list during drop; the context is
		// built on the parent's DOM element and carries the active editor's project and client
		// composite.
		DesignerDropContext dropContext = new DesignerDropContext(parent.getFileElement());
		dropContext.setDesigner(_designer);
		dropContext.setProject(ObnonorVisualEditor.getActiveEditor().getProject());
		dropContext.setObnonorClientComposite(ObnonorVisualEditor.getActiveEditor().getObnonorVisualEditor().getObnonorClientComposite());
		int result = source.drop(dropContext);
		Vector elements = dropContext.getCreatedElements();
		// The created list can hold DOM elements or element models; only element models are
		// inserted here.
		for (int i = 0; i < elements.size(); i++)
		{			
			Object domElementOrElementModel = elements.elementAt(i);
			if (domElementOrElementModel instanceof ElementModel)
			{
				ElementModel elementModel = (ElementModel)domElementOrElementModel;
				ElementModel targetElementModel = parent;
				// Called for its effect on the new model; its boolean result is not used on this
				// path.
				DropToolBarUtil.removeStyleAttribute(targetElementModel, elementModel);
				// The index computed earlier from the drop location is passed as the insertion
				// index for each created element model.
				dropPaletteSource(designer, elementModel, targetElementModel, index);				
			}
		}
		
		getObnonorContentOutline().getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(false);
		// Clears any message left by validation, such as the maximum-children error from
		// check_ChildrenList_for_MaxOccurs.
		getObnonorContentOutline().setErrorMessage("");
		return success;
	}

	/**
	 * Drop an item selected from ContentOutline to the ContentOutline Viewer.
	 */
	public boolean performOutlineSourceDrop(StructuredSelection ss)
	{
		// Remember the drop target
		Object target = getCurrentTarget(); // ContentOutlineObject

		// Element represented by the drop target
		ElementModel parent = ((ContentOutlineObject) target)._element;

		// Any operation other than DND.DROP_COPY is treated as a move, which removes the source
		// from its old place.
		boolean copy = this.getCurrentOperation() == DND.DROP_COPY;

		boolean success = true;
		// The whole selection is routed by the type of its first item only.
		boolean isElement = (ss.getFirstElement() instanceof ElementModel || ss.getFirstElement() instanceof EventItem) ? true : false;
		boolean isJavaElement = (ss.getFirstElement() instanceof IJavaElement) ? true : false;
		boolean isIFile = (ss.getFirstElement() instanceof IFile) ? true : false;

		// Reduces to refusing a file selection of more than one item, matching the same rule in
		// validateContentOutlineSource.
		if (!isElement && !isJavaElement && isIFile && ss.size() > 1)
		{
			return false;
		}

		// The current trap state is saved so the finally block restores it rather than forcing it
		// off, keeping any enclosing grouping intact.
		boolean isMultipleUndoRedoTrap = getObnonorContentOutline().getDesigner().getUndoRedoAction().isMultipleUndoRedoTrap();

		try
		{
			// DnD operations should be considered as one block, irrespective of how
			// many objects are being manipulated.
			getObnonorContentOutline().getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(true);
			// UI updates stay frozen while models are moved, and the finally block unfreezes them
			// even if a handler throws.
			getObnonorContentOutline().getDesigner().freezeUiUpdates(true);

			if (isElement)
				success = performDropElementModelOrEventItem(ss.iterator(), parent, copy);
			else if (isJavaElement)
				success = performDropJavaElement(ss.iterator(), parent, copy);
			else
				if (isIFile)
					success = performDropFile(ss.iterator(), parent, copy);
		}
		finally
		{
			getObnonorContentOutline().getDesigner().freezeUiUpdates(false);
			getObnonorContentOutline().getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(isMultipleUndoRedoTrap);
			getObnonorContentOutline().setMessage("");
		}

		// For this point on, undo/redo operations are considered new
		getObnonorContentOutline().getDesigner().getObnonorXmlEditor().getObnonorVisualEditor().updateUndoRedoActions();

		return success;
	}
	
	// Drop elements or events from the outline onto the target element.
	protected boolean performDropElementModelOrEventItem(Iterator iter, ElementModel parent, boolean copy)
	{
		// Collects models actually placed; a null from dropElementModel (cancelled prompt, no
		// grandparent) adds nothing.
		Vector newElements = new Vector();

		while (iter.hasNext())
		{
			Object source = iter.next();

			if (source instanceof ElementModel)
			{
				ElementModel targetElementModel = dropElementModel(parent, copy, source);
				if (targetElementModel != null)
				{
					newElements.add(targetElementModel);
				}
			}
			else
			if (source instanceof EventItem)
			{
				// Event moves are not collected, so a drop of events alone skips the dirty update
				// and refresh below.
				dropEventElement(parent, copy, source);
			}
		}

		// If elements were dropped, refresh the outline viewer
		if (newElements.size() > 0)
		{
			// The dirty flag and a selection change are applied once after the loop, not per
			// dropped element.
			getObnonorContentOutline().getDesigner().getObnonorXmlEditor().updateIsDirty();
			getObnonorContentOutline().getDesigner().selectionChanged(newElements); // this is a kludge to force refresh of entire outline
		}
		return true;

	}

	private ElementModel dropElementModel(ElementModel parent, boolean copy, Object source)
	{
		// Takes the source model, works out the receiving parent and index from the drop location,
		// applies layout prompts and attribute cleanup, then moves or copies and inserts; null
		// means nothing was dropped.
		ElementModel targetElementModel = (ElementModel) source;

		ElementModel grandParentElementModel = parent.getParentElement();
		// A target with no parent returns null before anything changes, whatever the drop
		// location.
		if (grandParentElementModel == null)
			return null;
		// Worked case: target at index 4 under grandparent G gives parent G and index 4 for
		// BEFORE, G and 5 for AFTER, and the target itself with Integer.MAX_VALUE for ON.
		int index = grandParentElementModel.getIndexOfChild(parent);

		ElementModel oldParent = targetElementModel.getParentElement();
		int location = getCurrentLocation();

		if (location == LOCATION_ON)
		{
			index = Integer.MAX_VALUE;
		}
		else
		{
			if (location == LOCATION_AFTER)
			{
				parent = parent.getParentElement();
				index += 1;
			}
			else
			{
				if (location == LOCATION_BEFORE)
				{
					parent = parent.getParentElement();
				}
			}
		}

		// Layout prompts and attribute cleanup run only when the parent changes; reordering within
		// one parent keeps the element's layout attributes.
		if (oldParent != parent)
		{
			// No free border slot or a cancelled or empty placement choice returns null before the
			// source is removed, so the model stays where it was.
			if (LayoutHandler.isBorderLayout(parent, true))
			{
				String[] available = LayoutHandler.getAvailableBorders(parent, true);
				if (available.length == 0)
				{
					oldParent.getDesigner().getErrorMessageHandler().errorMessage("Obnonor Studio - Drag Error",
							"The drop target has a component assigned to each of it's border positions.");
					return null;
				}

				String borderPlacement = oldParent.getDesigner().getErrorMessageHandler().borderPlacement("Obnonor Studio - Border layout Placement",
						"The container you are adding to has a Border Layout. Where would you like to place the component within the container?", available);

				if (borderPlacement != null && borderPlacement.length() > 0)
					targetElementModel.setAttributeFire("borderPosition", borderPlacement);
				else
					return null;
			}
			else
			if (LayoutHandler.isCardLayout(parent, true))
			{
				// A null from the name dialog cancels the drop; any other answer, even empty, is
				// stored in the "name" attribute.
				String cardName = SafeMessageDialog.inputMessage("Select Name attribute", "Please select a name for the component", "");

				if (cardName != null)
					targetElementModel.setAttributeFire("name", cardName);
				else
					return null;
			}

			// Attributes that only the old parent's layout uses are stripped when the new parent
			// has a different layout.
			if (!LayoutHandler.isBorderLayout(parent, true))
				targetElementModel.removeAttribute("borderPosition");

			if (!LayoutHandler.isCardLayout(parent, true))
				targetElementModel.removeAttribute("cardName");

			if (!LayoutHandler.isGridLayout(parent, true))
				targetElementModel.removeAttribute("gridColumnSpan");
		}

		if (copy == false)
		{
			// Removing the source shifts later siblings left, so the index drops by one when the
			// source sits before it in the same parent: children A,B,C,D with A dropped AFTER C
			// gives index 3, then 2, and after removal B,C,A,D.
			if (oldParent == parent && index != Integer.MAX_VALUE && oldParent.getIndexOfChild(targetElementModel) < index)
				index--;
			oldParent.removeChild(targetElementModel);
			// The removal is fired on the old parent before the element is re-added, so listeners
			// see a remove followed by an add.
			oldParent.getDesigner().fireElementRemoved(targetElementModel, oldParent);
		}
		else
		{
			// Create a pastable copy of the model inside the target document
			targetElementModel = Clipboard.createPastableCopy(_designer, targetElementModel, oldParent);
			// Remove "id" attributes before inserting into the new document
			MenuEnablementHandler.removeIDFromPastable(_designer, targetElementModel);
			// A BORDER_LAYOUT_CANCEL result does not stop the copy here; the response is left to
			// the undo action's undoWhenFinished.
			int borderChange = parent.checkForBorderLayoutChange(targetElementModel);
			if (borderChange == ElementModel.BORDER_LAYOUT_CANCEL)
			{
				_designer.getUndoRedoAction().undoWhenFinished();
			}
		}

		ElementModel droppedElement = null;
		// When removeStyleAttribute applies, a deep clone of the DOM element becomes a new model
		// at the index; toolbar moves build a model from the same DOM element with no index;
		// otherwise the existing model is inserted at the index.
		if (DropToolBarUtil.removeStyleAttribute(parent, targetElementModel))
		{
			Element fileElement = (Element) targetElementModel.getFileElement().cloneNode(true);
			droppedElement = _designer.createElementModel(fileElement, parent, index);
		}
		else
		if (DropToolBarUtil.isBelongToolBar(parent, oldParent))
		{
			droppedElement = _designer.createElementModel(targetElementModel.getFileElement(), parent);
		}
		else
		{
			droppedElement = targetElementModel;
			parent.insertChildAt(droppedElement, index, true);
		}
		// The add event goes to the receiving parent's designer, which may differ from the old
		// parent's designer used for the removal.
		parent.getDesigner().fireElementAdded(droppedElement, parent);

		// A dropped element without a screen element has its display built here.
		if (droppedElement.getScreenElement() == null)
		{
			droppedElement.getDesigner().display(droppedElement, false);
		}

		return droppedElement;
	}

	private void dropEventElement(ElementModel parent, boolean copy, Object source)
	{
		// The event item's name is the attribute name on the owning element and its target is the
		// handler value.
		String eventName = ((EventItem) source).getName();
		String eventHandler = ((EventItem) source).getTarget();

		// Moving an event onto the element that already owns it changes nothing.
		if (copy == false && ((EventItem) source).getElementModel() == parent)
			return;

		// The attribute is set on the new owner before it is removed from the old one, so a move
		// never leaves it on neither element.
		parent.setAttributeFire(eventName, eventHandler);

		if (copy == false)
		{
			ElementModel oldParent = ((EventItem) source).getElementModel();
			oldParent.removeAttribute(eventName);
			getObnonorContentOutline().getDesigner().fireAttributeChanged(oldParent, eventName, null, eventHandler);
		}
	}

	protected boolean performDropJavaElement(Iterator iter, ElementModel parent, boolean copy)
	{
		// Methods are bound as event handlers on the element behind the target node and types
		// become MCO tags through the outline; items of any other type are ignored, and the method
		// always reports true.
		while (iter.hasNext())
		{
			Object source = iter.next();

			if (source instanceof IMethod)
			{
				IMethod method = (IMethod) source;
				ElementModel elementModel = null;
				String eventName = null;

				String methodName = method.getElementName();

				// Structural and event nodes supply only the element; an expanded component node
				// also supplies the event name, which stays null for the other kinds.
				if (getCurrentTarget() instanceof StructuralContentOutlineObject)
				{
					elementModel = ((StructuralContentOutlineObject) getCurrentTarget()).getElement();
				}
				else if (getCurrentTarget() instanceof ExpandedComponentOutlineObject)
				{
					ExpandedComponentOutlineObject oo = (ExpandedComponentOutlineObject) getCurrentTarget();
					elementModel = oo.getElement();
					eventName = oo.getEventName();
				}
				else if (getCurrentTarget() instanceof EventContentOutlineObject)
				{
					EventContentOutlineObject oo = (EventContentOutlineObject) getCurrentTarget();
					elementModel = oo.getElement();
				}

				ICompilationUnit javaElement = method.getCompilationUnit();
				String mcoName = "";
				try
				{
					// The MCO name is the fully qualified name of the first type in the method's
					// compilation unit; on a JavaModelException it stays the empty string.
					IType myType = javaElement.getTypes()[0];
					mcoName = myType.getFullyQualifiedName('.');
				}
				catch (JavaModelException e)
				{
					e.printStackTrace();
				}

				ObnonorVisualEditor.CreateEventMco newEvent = DesignerIDEHelper.getActiveObnonorVisualEditor().createEventViaDrop(elementModel.getLocalName(), elementModel.getNamespaceUri(), eventName,
						methodName, mcoName);

				if (newEvent != null)
				{
					// The attribute written uses the event and function names returned by the
					// editor rather than the dragged method name directly.
					elementModel.setAttributeFire(newEvent._eventName, newEvent._functionName);
				}
			}
			else if (source instanceof IType)
			{
				getObnonorContentOutline().createMCOTag((IType) source);
			}
		}

		return true;
	}

	protected boolean performDropFile(Iterator iter, ElementModel parent, boolean copy)
	{
		while (iter.hasNext())
		{
			// Every item is cast to IFile; validation lets only single-file selections reach a
			// drop.
			IFile source = (IFile) iter.next();

			String fileExtension = source.getFileExtension();

			// Extensions are matched case-sensitively, so only these exact lower-case forms are
			// handled; any other file is skipped.
			if (fileExtension.equals("gif") || fileExtension.equals("jpg") || fileExtension.equals("png") || fileExtension.equals("bmp"))
			{
				ImageDropHandler dropHandler = new ImageDropHandler();
				dropHandler.drop(parent, source);
			}
			else if(fileExtension.equals("nxml") || fileExtension.equals("xal") || fileExtension.equals("xul") || fileExtension.equals("jsp"))
			{
				// The include element is appended as the last child, since its index equals the
				// current child count.
				int index = parent.getChildren().size();
				String namespacePrefix = getObnonorContentOutline().getDesigner().getXIncludePrefix();
				ElementModel target = getObnonorContentOutline().getDesigner().createElementModel("include", getObnonorContentOutline().getDesigner().getXincludeNamespace(), namespacePrefix, parent, index);
				// The href is the file's path converted to an application-relative string.
				String relativePath = FileUtil.convertFileToAppRelativeString(source);
				ObnonorVisualEditor.getActiveEditor().updateIsDirty();
				target.setAttribute("href", relativePath);
			}
		}
		return false;
	}

	// Validate the drop of a selection from the outline or the workspace
	// source : StructuredSelection
	public boolean validateContentOutlineSource(Object target, int location, Object source)
	{
		// Line on shall never be drawn when allowing DnD events

		if (this.getCurrentLocation() == LOCATION_NONE)
		{
			// LOCATION_NONE is reported when the pointer is over no item, and such a position
			// never accepts a drop.
			return false;
		}

		if (target == null)
		{
			// Drop into an empty Outline
			return false;
		}

		// Validate Target
		Assert.isTrue(target instanceof ContentOutlineObject);

		Assert.isNotNull(source);

		Assert.isTrue(source instanceof StructuredSelection);

		// rc stays false unless one of the target-type branches below accepts, so an unknown
		// outline node type refuses the drop.
		boolean rc = false;

		// My Outline element representing the target
		Object targetElementModel = ((ContentOutlineObject) target)._element;

		StructuredSelection ss = (StructuredSelection) source;

		boolean copy = this.getCurrentOperation() == DND.DROP_COPY;

		// The ancestry checks apply only to moves; copies may land on the source itself or inside
		// it.
		if (copy == false)
		{
			for (Iterator iter = ss.iterator(); iter.hasNext();)
			{
				Object iterObj = iter.next();
				if (iterObj instanceof ElementModel)
				{
					ElementModel bean = (ElementModel) iterObj;
					if (bean == targetElementModel)
						return false;
					// A model with no parent is a root and can never be moved.
					if (bean.getParentElement() == null)
						return false;

					if (targetElementModel != null)
					{
						// make sure target is not dropped into source's descendants
						ElementModel test = ((ElementModel) targetElementModel).getParentElement();
						// Walks up from the target: moving P onto its grandchild B finds B's
						// parent C, then C's parent P, which matches the source and refuses.
						while (test != null)
						{
							if (test == bean)
								return false;
							else
								test = test.getParentElement();
						}
					}
				}
			}
		}

		boolean isElementOrEventItem = false;
		boolean isJavaElement = false;
		boolean isIFile = false;

		if ((ss.getFirstElement() instanceof ElementModel) || (ss.getFirstElement() instanceof EventItem))
		{
			isElementOrEventItem = true;
		}
		else if ((ss.getFirstElement() instanceof IFile))
		{
			isIFile = true;
		}
		else
		{
			if (ss.getFirstElement() instanceof IJavaElement)
			{
				isJavaElement = true;
			}
		}

		// A selection whose first item is a file is refused when it holds more than one item.
		if (!isElementOrEventItem && !isJavaElement && isIFile)
		{
			if (ss.size() > 1)
				return false;
		}

		// The target outline object may have no element model, as on the MCOs root node.
		SchemaParser schemaParser = (targetElementModel != null) ? ((ElementModel) targetElementModel).getDesigner().getUiSchemaParser() : null;

		// Both the schema parser and the tag name are null for outline nodes that carry no element
		// model.
		String tagname = (targetElementModel != null) ? ((ElementModel) targetElementModel).getLocalName() : null;

		// Each outline node class accepts different sources; the branches below are mutually
		// exclusive and only set rc.
		if (getCurrentTarget() instanceof StructuralContentOutlineObject)
		{
			if (isElementOrEventItem)
			{
				rc = this.validateDropElementModelOrEventItemToStructuralContentOutlineObject((ElementModel) targetElementModel, ss.iterator(), copy);
			}
			else
			if (isIFile)
			{
				// Only the first file is checked, since multi-file selections were refused above;
				// a file without an extension is treated as having an empty one.
				IFile iFile = (IFile) ss.getFirstElement();
				String extension = iFile.getFileExtension();
				if (extension == null)
					extension = "";
				if (extension.equals("gif") || extension.equals("jpg") || extension.equals("png") || extension.equals("bmp"))
				{
					String[] imageAttributeNames = new String[0];
					// Without a schema parser the empty array refuses images; otherwise images are
					// accepted only when the target tag declares image attributes.
					if(schemaParser != null)
						imageAttributeNames = schemaParser.getImageAttributeNames(tagname);
					if (imageAttributeNames.length <= 0)
						rc = false;
					else
						rc = true;
				}
				else if (extension.equals("nxml") || extension.equals("xal") || extension.equals("xul") || extension.equals("jsp"))
				{
					// Include-type files are accepted on any structural node; other extensions
					// leave rc false.
					rc = true;
				}
			}
			else
			{
				// Java elements need a target tag with at least one event when a schema parser
				// exists, exactly one selected item and a drop directly ON the node.
				if (schemaParser != null && schemaParser.getEventNames(tagname).size() == 0)
					rc = false;
				else
				{
					if (ss.size() != 1)
					{
						rc = false;
					}
					else
					{
						if (this.getCurrentLocation() == LOCATION_ON)
						{
							rc = this.validateDropJavaElementToStructuralContentOutlineObject((ElementModel) targetElementModel, ss.iterator(), copy);
						}
						else
						{
							rc = false;
						}
					}
				}
			}

		}
		else if (getCurrentTarget() instanceof EventContentOutlineObject)
		{
			// Event nodes delegate every source kind to the event-item validator, which refuses
			// anything that is not an event item.
			rc = this.validateDropEventItemToEventContentOutlineObject((ElementModel) targetElementModel, ss.iterator(), copy);
		}
		else if (getCurrentTarget() instanceof ExpandedComponentOutlineObject)
		{
			// Only Java selections of exactly one item are considered, and only on expanded nodes
			// of the EVENT type.
			if (!isElementOrEventItem && !isIFile)
			{
				ExpandedComponentOutlineObject target1 = (ExpandedComponentOutlineObject) getCurrentTarget();
				if (target1.getType() == ExpandedComponentOutlineObjectType.EVENT)
				{
					if (ss.size() != 1)
					{
						rc = false;
					}
					else
					{
						rc = this.validateDropJavaElementToExpandedContentOutlineObject((ElementModel) targetElementModel, ss.iterator(), copy);
					}
				}
			}
		}
		else if (getCurrentTarget() instanceof RootContentOutlineObject)
		{
			if (!isElementOrEventItem && !isIFile)
			{
				RootContentOutlineObject target2 = (RootContentOutlineObject) getCurrentTarget();
				// Only the root node whose text is "MCOs" accepts drops, and only a single Java
				// item; its element model may be null, which the validator never reads.
				if (target2.getText().equals("MCOs"))
				{
					if (ss.size() != 1)
					{
						rc = false;
					}
					else
					{
						rc = this.validateDropJavaElementToRootContentOutlineObject((ElementModel) targetElementModel, ss.iterator(), copy);
					}
				}
			}
		}

		return rc;
	}

	// Validate the drop of a palette item onto the outline
	public boolean validatePaletteSource(Object target, int location, Object source)
	{
		// Line on shall never be drawn when allowing DnD events

		if (this.getCurrentLocation() == LOCATION_NONE)
		{
			return false;
		}

		if (target == null)
		{
			// Drop into an empty Outline
			return false;
		}

		// Validate Target
		Assert.isTrue(target instanceof ContentOutlineObject);

		Assert.isNotNull(source);

		Assert.isTrue(source instanceof PaletteTransferObject);

		// Resolves the element that would receive the palette item, creating a root when the
		// designer has none, then lets validateSchemaDrop decide for structural nodes and an empty
		// "Structural" root node.
		boolean rc = false;

		// My Outline element representing the target
		ElementModel targetElementModel = ((ContentOutlineObject) target)._element;

		// For BEFORE and AFTER the receiving element is the target's parent, so a top-level node
		// resolves to null and reaches the root handling below.
		if ((this.getCurrentLocation() != LOCATION_ON) && (target != null))
		{
			targetElementModel = ((ContentOutlineObject) target)._element;

			if (targetElementModel != null)
			{
				targetElementModel = targetElementModel.getParentElement();
			}
		}

		if (targetElementModel == null)
		{
			// Validation itself creates the root when none exists: an "xal" root is built first
			// and, for an NXML project, a second "nxml" root replaces it before being set as root
			// and UI root.
			if (_designer.getRootElement() == null)
			{
				String tag = "xal";
				ElementModel root = _designer.createElementModel(tag, null, Integer.MAX_VALUE);

				if (ObnonorProjectSettings.getProjectUiSyntaxType(_designer.getProject()) == UISyntaxType.NXML)
				{
					tag = "nxml";
					root = _designer.createElementModel(tag, null, Integer.MAX_VALUE);
				}

				_designer.setRootElement(root);
				_designer.setUiRoot(root);
				targetElementModel = root;
			}
		}

		PaletteTransferObject pto = (PaletteTransferObject) source;

		// Other node kinds leave rc false, so palette items can only be dropped on structural
		// nodes or the empty structural root.
		if (getCurrentTarget() instanceof StructuralContentOutlineObject)
		{
			rc = validateSchemaDrop(targetElementModel, pto);
		}
		else
		if (getCurrentTarget() instanceof RootContentOutlineObject)
		{
			RootContentOutlineObject outlineObject = (RootContentOutlineObject) getCurrentTarget();
			// Only the "Structural" root with no children yet accepts, falling back to the
			// designer's root element when no target was resolved.
			if (outlineObject.getElementLabel().equals("Structural") && outlineObject.getChildrenCount() == 0)
			{
				if (targetElementModel == null)
					targetElementModel = _designer.getRootElement();
				rc = validateSchemaDrop(targetElementModel, pto);
			}
		}

		return rc;
	}

	private boolean validateSchemaDrop(ElementModel ow, PaletteTransferObject pto)
	{
		// Builds a throw-away drop context describing the target's namespace, tag and schema
		// parser, and the palette object alone decides whether it fits; no target means refusal.
		if (ow == null)
			return false;
		String targetNamespaceUri = ow.getNamespaceUri();
		String targetLocalName = ow.getLocalName();
		// An "nxml" root with no "rootPane" child is validated as if it were "panel", so palette
		// items allowed in a panel can be dropped onto an empty NXML document.
		if (targetLocalName.equals("nxml"))
		{
			boolean is = true;
			Vector v = ow.getChildren();
			for (int i = 0; i < v.size(); i++)
			{
				ElementModel child = (ElementModel) v.elementAt(i);
				if (child.getLocalName().equals("rootPane"))
				{
					is = false;
					break;
				}
			}
			if (is)
				targetLocalName = "panel"; // if root Panel not created, treat drop as if panel
		}
		
		SchemaParser targetSchemaParser = null;

		// The schema parser comes from the project's repository for the target's namespace and
		// stays null when there is no repository.
		SchemaRepository repository = SchemaManager.getSchemaRepository(ow.getDesigner().getProject());
		if (repository != null)
			targetSchemaParser = repository.getSchemaParser(targetNamespaceUri);


		DropContext test = new DesignerDropContext(ow.getFileElement());
		test.setSchemaParser(targetSchemaParser);
		test.setTargetTagName(targetLocalName);
		test.setTargetNamespaceUri(targetNamespaceUri);
		return pto.validateDrop(test);
	}

	// Valid location indicator and cursor changes
	protected boolean validateDropElementModelOrEventItemToStructuralContentOutlineObject(ElementModel targetElementModel, Iterator ss, boolean copy)
	{

		// Checks every selected item against the target; the first failing item refuses the whole
		// selection, and an empty selection is accepted.
		SchemaParser schemaParser = targetElementModel.getDesigner().getUiSchemaParser();

		String targetTagname = (targetElementModel != null) ? targetElementModel.getLocalName() : null;

		for (Iterator iter = ss; iter.hasNext();)
		{
			Object source = iter.next();

			if (source instanceof ElementModel)
			{
				ElementModel sourceElementModel = (ElementModel) source;

				if (sourceElementModel == targetElementModel)
				{
					return false;
				}

				// For siblings, a BEFORE drop at the source's own index is refused, as is an AFTER
				// drop when the source sits right after the target: with children A,B, dragging B
				// after A would change nothing.
				if (sourceElementModel.getParentElement() == targetElementModel.getParentElement())
				{
					if (getCurrentLocation() == LOCATION_BEFORE)
					{
						if (sourceElementModel.getParentElement().getIndexOfChild(sourceElementModel) == targetElementModel.getParentElement()
								.getIndexOfChild(targetElementModel))
						{
							return false;
						}
					}
					else if (getCurrentLocation() == LOCATION_ON)
					{
						// For an ON drop, the schema-validation preference controls both the
						// maximum-occurrence check and whether the target's tag may contain the
						// source's tag.
						if (ObnonorPreferences.isValidateDropAgainstSchema())
						{
							if (check_ChildrenList_for_MaxOccurs(targetElementModel, sourceElementModel) == false)
							{
								return false;
							}
							else if( schemaParser != null )
							{
								if (!schemaParser.containsElement(targetTagname, sourceElementModel.getLocalName(), sourceElementModel.getNamespaceUri()))
									return false;
							}
						}

						if (sourceElementModel.getParentElement() == targetElementModel) // already target PArent?
							return false;
					}
					else if (getCurrentLocation() == LOCATION_AFTER)
					{
						if (sourceElementModel.getParentElement() == null
								|| sourceElementModel.getParentElement().getIndexOfChild(sourceElementModel) == targetElementModel.getParentElement()
										.getIndexOfChild(targetElementModel) + 1)
						{
							return false;
						}
					}
				}
				else
				{
					// For sources from another parent, BEFORE and AFTER are checked against the
					// target's parent, and a target with no parent refuses the drop.
					if ((getCurrentLocation() == LOCATION_BEFORE) || (getCurrentLocation() == LOCATION_AFTER))
					{
						ElementModel targetParent = targetElementModel.getParentElement();
						if ( targetParent == null )
							return false;
						
						String targetParent_tagname = targetParent.getLocalName();
						if (ObnonorPreferences.isValidateDropAgainstSchema())
						{
							if( check_ChildrenList_for_MaxOccurs(targetElementModel.getParentElement(), sourceElementModel) == false )
							{
								return false;
							}						
							if (schemaParser != null && !schemaParser.containsElement(targetParent_tagname, sourceElementModel.getLocalName(), sourceElementModel.getNamespaceUri()))
								return false;					
						}
					}
					else if (getCurrentLocation() == LOCATION_ON)
					{
						// An ON drop from another parent is checked against the target itself, and
						// is refused when the source already lives directly under the target.
						if (ObnonorPreferences.isValidateDropAgainstSchema())
						{
							if (check_ChildrenList_for_MaxOccurs(targetElementModel, sourceElementModel) == false)
							{
								return false;
							}
							else if( schemaParser != null )
							{
								if (!schemaParser.containsElement(targetTagname, sourceElementModel.getLocalName(), sourceElementModel.getNamespaceUri()))
									return false;					
							}
						}
						
						if (sourceElementModel.getParentElement() == targetElementModel) // already target PArent?
							return false;					    							
					}
				}

				// notify content outline of the event
				getObnonorContentOutline().setMessage((copy ? "Copy" : " Move") + "  element");
			}
			else if (source instanceof EventItem)
			{
				// An event item is accepted only ON an element other than its owner and, with
				// schema validation on, only when the target's tag declares that event name as an
				// attribute.
				EventItem ei = (EventItem) source;

				// is event name valid in the context of target
				if (ObnonorPreferences.isValidateDropAgainstSchema() && schemaParser != null && !schemaParser.containsAttribute(targetTagname, ei.getName()) )
					return false;

				if (this.getCurrentLocation() == LOCATION_ON && targetElementModel != ei.getElementModel())
				{
					// notify content outline of the event
					getObnonorContentOutline().setMessage((copy ? "Copy" : " Move") + "  event");
				}
				else
				{
					return false;
				}
			}

		}
		return true;
	}

	protected boolean validateDropJavaElementToStructuralContentOutlineObject(ElementModel targetElementModel, Iterator ss, boolean copy)
	{
		// Only methods that are not constructors pass; any exception from isConstructor refuses,
		// and every other item, member or not, refuses.
		for (Iterator iter = ss; iter.hasNext();)
		{
			Object source = iter.next();

			if (source instanceof IMethod)
			{
				try
				{
					IMethod m = (IMethod) source;
					if (m.isConstructor())
					{
						return false;
					}
				}
				catch (Exception e)
				{
					return false;
				}
			}
			else if (source instanceof IMember)
			{
				return false;
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	protected boolean validateDropEventItemToEventContentOutlineObject(ElementModel targetElementModel, Iterator ss, boolean copy)
	{
		// Every item must be an event item and, with schema validation on and a parser present, an
		// attribute of the target's tag.
		String tagname = (targetElementModel != null) ? targetElementModel.getLocalName() : null;

		for (Iterator iter = ss; iter.hasNext();)
		{
			Object source = iter.next();
			if (!(source instanceof EventItem))
				return false;

			EventItem ei = (EventItem) source;
			String eventName = ei.getName();
			if (ObnonorPreferences.isValidateDropAgainstSchema())
			{
				// is event name valid in the context of target
				SchemaParser schemaParser = targetElementModel.getDesigner().getUiSchemaParser();
				if (schemaParser != null && !schemaParser.containsAttribute(tagname, eventName))
					return false;
			}

			// notify content outline of the event
			getObnonorContentOutline().setMessage((copy ? "Copy" : " Move") + "  event");
		}

		return true;
	}

	protected boolean validateDropJavaElementToExpandedContentOutlineObject(ElementModel targetElementModel, Iterator ss, boolean copy)
	{
		// Constructors, failed constructor checks and any other members such as fields or types
		// refuse; Java elements that are not members pass.
		for (Iterator iter = ss; iter.hasNext();)
		{
			Object source = iter.next();

			if (source instanceof IMethod)
			{
				try
				{
					IMethod m = (IMethod) source;
					if (m.isConstructor())
					{
						return false;
					}
				}
				catch (Exception e)
				{
					return false;
				}
			}
			else if (source instanceof IMember)
			{
				return false;
			}
		}

		return true;

	}

	protected boolean validateDropJavaElementToRootContentOutlineObject(ElementModel targetElementModel, Iterator ss, boolean copy)
	{
		// Passes only when every item is a Java type; the "Add MCO" message is set once after all
		// items pass.
		for (Iterator iter = ss; iter.hasNext();)
		{
			Object source = iter.next();

			if (source instanceof IType)
			{
				continue;
			}
			else
			{
				return false;
			}
		}

		getObnonorContentOutline().setMessage("Add MCO");

		return true;
	}

	private void dropPaletteSource(Designer designer, ElementModel droppedElement, ElementModel targetElementModel, int index)
	{
		// The desktop pane and a missing target are both redirected to the designer's visual
		// element model.
		if (targetElementModel == designer.getDesktopPaneElementModel() || targetElementModel == null)
		{
			targetElementModel = designer.getVisualElementModel();
		}
		
		designer.getUndoRedoAction().setMultipleUndoRedoTrap(true);

		boolean isBorderTarget = LayoutHandler.isBorderLayout(targetElementModel, true);
		
		boolean isFreeTarget = LayoutHandler.isFreeLayout(targetElementModel, true);

		boolean isCardTarget = LayoutHandler.isCardLayout(targetElementModel, true);
		
		// Elements whose tag ends in "Layout" skip the border and card prompts and have layout
		// attributes adjusted after insertion.
		boolean isLayout = droppedElement.getLocalName().endsWith("Layout");
		
		// A comboBox or tab target loses all its children before the new element is inserted.
		if ((targetElementModel.getLocalName().equals("comboBox") || targetElementModel.getLocalName().equals("tab")) && (targetElementModel.getChildren().size() > 0))
		{
			targetElementModel.removeAllChildren();
		}

		int borderChange = targetElementModel.checkForBorderLayoutChange(droppedElement);

		if (borderChange == ElementModel.BORDER_LAYOUT_CANCEL)
		{
			designer.getUndoRedoAction().undoWhenFinished();
		}
		
		// The index++ forms only change this method's local copy, so each created element from one
		// palette drop receives the caller's same index.
		if(isFreeTarget)
		{
			targetElementModel.insertChildAt(droppedElement, index++, true);
		}
		else if (isBorderTarget && isLayout == false)
		{
			String[] available = LayoutHandler.getAvailableBorders(targetElementModel, true);
			if (available.length == 0)
			{
				designer.getErrorMessageHandler().errorMessage("Obnonor Studio - Drag Error",
						"The drop target has a component assigned to each of it's border positions.");
				// A full border layout, or a cancelled placement at 1105, returns before
				// insertion, so no add event fires and the element stays out of the tree; the
				// caller still switches the trap off.
				return;
			}

			String borderPlacement = designer.getErrorMessageHandler().borderPlacement("Obnonor Studio - Border layout Placement",
					"The container you are adding to has a Border Layout. Where would you like to place the component within the container?", available);

			if (borderPlacement != null && borderPlacement.length() > 0)
			{
				droppedElement.setAttribute("borderPosition", borderPlacement);
				targetElementModel.insertChildAt(droppedElement, index++, true);
			}
			else
				return;
		}
		else
		if (isCardTarget && isLayout == false)
		{
			// A null answer from the dialog cancels the drop; an empty name is still stored.
			String cardName = SafeMessageDialog.inputMessage("Select Name attribute", "Please select a name for the component", "");

			if (cardName != null)
			{
				if( ObnonorProject.isNxmlProject(designer.getProject()) )
				{
					// use the "name" attribute for NXML project.
					droppedElement.setAttribute("name", cardName);
				}
				else
				{
					// use the old "cardName" for XAL project.		
					droppedElement.setAttribute("cardName", cardName);
				}
				targetElementModel.insertChildAt(droppedElement, index++, true);
			} else
				return;
		} else {
			targetElementModel.insertChildAt(droppedElement, index, true);
		}
				
		if(isLayout)
		{
			InsertComponentHandler.adjustLayoutAttributes(droppedElement.getLocalName(), targetElementModel, designer);
		}
		
		designer.fireElementAdded(droppedElement, targetElementModel);

		// The trap is switched off here after each element, before the caller switches it off
		// again after its loop.
		designer.getUndoRedoAction().setMultipleUndoRedoTrap(false);
		
		ElementModel parent = targetElementModel;
		// A parent that has no screen element yet is displayed once the dropped element has one.
		if (parent.getScreenElement() == null)
		{
			if (droppedElement.getScreenElement() != null)
				designer.display(parent, false);
		}

		// Selects the recently added Element as the selected element		
		Vector newElements = new Vector();
		// The selection is replaced with only the element just dropped.
		newElements.addElement(droppedElement);
		designer.selectionChanged(newElements);
	}
	
	private boolean check_ChildrenList_for_MaxOccurs(ElementModel parent, ElementModel child)
	{
		SchemaParser uiSchemaParser;
		
		// The document roots "nxml" and "xal" have no child limit; for other parents a missing
		// schema parser also allows the child.
		String parent_tagname = parent.getLocalName();
		if (parent_tagname.equals("nxml") || parent_tagname.equals("xal"))
			return true;
		
		uiSchemaParser = parent.getDesigner().getUiSchemaParser();
		
		if (uiSchemaParser != null && !uiSchemaParser.checkMaxOccurrence(parent.getFileElement(), child.getFileElement()))
		{
			// The error stays on the outline until something clears it, such as the message reset
			// at the end of performPaletteSourceDrop.
			_outline.setErrorMessage("The drop target has the maximum allowed children.");
			return false;
		}
		
		return true;
		
	}

}
