/*
 * Decides and carries out drops on the data view tree. validateDrop first needs the inherited
 * check, then validateDropOnDataView. Element nodes take only dragged tree nodes, judged by
 * validateDropDataComponentToDataComponent. Category nodes take files, Java types and "mco"
 * elements on Data Sources, or moved data sources and formatters on Bindings and Formatter Chains.
 * performDrop runs the drop between switching the designer's undo/redo trap and UI freeze on and
 * off, sending file selections to performDropFile and everything else to
 * DataVisualEditorDropHandler.
 */
package com.obnonor.data.views;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.data.draganddrop.DataFileDropHandler;
import com.obnonor.data.draganddrop.DataVisualEditorDropHandler;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.plugin.common.treeview.CategoryNxTreeViewObject;
import com.obnonor.plugin.common.treeview.NxElementTreeViewObject;
import com.obnonor.plugin.common.treeview.dnd.NxTreeViewDnDContributor;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TransferData;

/**
 * DataViewDnDContributor
 *  
 */
public class DataViewDnDContributor extends NxTreeViewDnDContributor {

	/**
	 * @see com.obnonor.plugin.common.treeview.dnd.NxTreeViewDnDContributor#getDesigner()
	 */
	public Designer getDesigner() {
		// Falls back to the last designer seen when no Obnonor editor is active.
		ObnonorXmlEditor editor = DesignerIDEHelper.getActiveObnonorXmlEditor2() ;
		// Each call re-reads the active editor and updates the cached _designer.
		if (editor != null) {
			_designer = editor.getObnonorVisualEditor().getDesigner();
		}
		return _designer;
	}
	
	public boolean performDrop(Object data, int currentPosition, int operation, Object currentTarget) {
		if (data != null && currentTarget != null) {
			if (data instanceof StructuredSelection  && currentTarget instanceof AbstractNxTreeViewObject) {
				boolean processedDrop = true;
				StructuredSelection	selectionObject = (StructuredSelection)data;
				ElementModel targetElement = ((AbstractNxTreeViewObject)currentTarget).getElement();
				
				// A drop on a category node acts on the designer's root element.
				if (targetElement == null && currentTarget instanceof CategoryNxTreeViewObject) {//a category node returns null from getElement()
					targetElement = getDesigner().getRootElement();
				}
				
				boolean isDropFileObject = false;
				Object draggedObject = null;
				draggedObject = selectionObject.getFirstElement();
				// Only the first selected item is checked: when it is an IFile, the whole
				// selection is handled as files.
				if ( draggedObject instanceof IFile) 
					isDropFileObject = true;
				
				// The finally block turns the freeze and the trap off in reverse order even when a
				// handler throws, so the designer is not left frozen.
				try {
					getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(true);
					getDesigner().freezeUiUpdates(true);
					if ( isDropFileObject ) {
						processedDrop = performDropFile(selectionObject.iterator(), targetElement);
					} else {
						DataVisualEditorDropHandler	dropHandler = new DataVisualEditorDropHandler();
						dropHandler.setCurrentTarget((AbstractNxTreeViewObject)currentTarget);
						dropHandler.drop(targetElement, selectionObject);
					}
				} finally {
					getDesigner().freezeUiUpdates(false);
					getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(false);
				}
				// A non-file drop reports true; a file drop reports what performDropFile returns.
				return processedDrop;
			} else	{
				return false;
			}
		} else	{
			return false;
		}
	}

	/**
	 * Files are handed over one at a time in selection order, each to a new handler.
	 */
	protected boolean performDropFile(Iterator iterator, ElementModel targetElement) {
		while (iterator.hasNext()) {
			IFile iFile = (IFile) iterator.next();
			String fileExt = iFile.getFileExtension();
			// Four extensions go to DataFileDropHandler; any other file, including a "class" file
			// that validateDropOnDataView accepts, is passed over.
			if (fileExt.equals("xml")) {
				new DataFileDropHandler().drop(
					targetElement,
					iFile);
			} else if (fileExt.equals("java")) {
				new DataFileDropHandler().drop(
					targetElement,
					iFile);
			} else if (fileExt.equals("js")) {
				new DataFileDropHandler().drop(
					targetElement,
					iFile);
			} else if (fileExt.equals("jsp")) {
				new DataFileDropHandler().drop(
					targetElement,
					iFile);
			} 
		}
		return false;
	}

	public boolean validateDrop(
		Object currentObject,
		int operation,
		TransferData transferData,
		int location,
		int currentOperation,
		Object currentTarget) {
		boolean isValid = super.validateDrop(
				currentObject,
				operation,
				transferData,
				location,
				currentOperation,
				currentTarget);
				
		// The native transfer is turned into the local selection object before the data view rules
		// run, and those rules run only when the inherited check passes.
		if (isValid) {
			isValid = validateDropOnDataView(
							currentObject,
							operation,
							LocalSelectionTransfer.getTransfer().nativeToJava(transferData),
							location,
							currentOperation,
							currentTarget);
		}
		
		return isValid;
	}

	public boolean validateDropOnDataView(
		Object currentObject,
		int operation,
		Object transferData,
		int location,
		int currentOperation,
		Object currentTarget) {

		// Location 4 is always rejected here.
		if (location == ViewerDropAdapter.LOCATION_NONE) {
			return false;
		}
		// currentObject is the node under the pointer; transferData must be a structured selection
		// of what is being dragged.
		if ( currentObject == null || transferData == null )
			return false;
			
		if ( !(transferData instanceof StructuredSelection) )
			return false;

		if ( !(currentObject instanceof AbstractNxTreeViewObject) )
			return false;
			
		boolean isElementModel = false;
		boolean isTreeObject = false;
		boolean isFile = false;		
		boolean isJavaElement = false;
		StructuredSelection selection = (StructuredSelection) transferData;		
		// The kind of the first selected item decides the rules for the whole selection.
		isElementModel = (selection.getFirstElement() instanceof ElementModel)? true: false;			
		isTreeObject = (selection.getFirstElement() instanceof AbstractNxTreeViewObject)? true: false;			
		if (!isTreeObject) {
			isFile = ( selection.getFirstElement() instanceof IFile)? true: false;			
			if (isFile) {
				// A file drag counts only when a single file is selected; a selection of two files
				// is rejected.
				if (selection.size() > 1)
					return false;
			} else {
				// Java elements are checked only when the first item is neither a tree node nor a
				// file.
				isJavaElement = selection.getFirstElement() instanceof IJavaElement;
			}
		}
		

		ElementModel targetElement = ((AbstractNxTreeViewObject) currentObject).getElement();
		// Element nodes accept only tree nodes dragged within the view; files and Java elements
		// dropped on them are refused.
		if (currentTarget instanceof NxElementTreeViewObject) {
			if (isTreeObject) {
				return validateDropDataComponentToDataComponent(
						targetElement,
						selection.iterator(),
						location);
			}
			return false;
		}
		if (currentTarget instanceof CategoryNxTreeViewObject) {// covers multi file drop for now cater for all special cases also
			if (!isTreeObject) {
				String categoryLabel = ((CategoryNxTreeViewObject)currentTarget).getElementLabel();
 				// Example: one "xml" file, a Java IType or an "mco" element may go on Data
 				// Sources; a "txt" file, or anything that is not a tree node dropped on another
 				// category, returns false.
 				if (categoryLabel.equals("Data Sources")) {// data sources
					if (isFile) {
						String fileExt = ((IFile) selection.getFirstElement() ).getFileExtension();
						if ("xml".equals(fileExt) || "java".equals(fileExt) || "class".equals(fileExt) || "jsp".equals(fileExt) || "js".equals(fileExt) ) 
							return true;
					} else if (isElementModel) {
							if ( "mco".equals(((ElementModel)selection.getFirstElement()).getLocalName())) {
								return true;
							}
					} else if ( isJavaElement &&
								   (selection.getFirstElement() instanceof IType ||
										selection.getFirstElement() instanceof ICompilationUnit ||
										selection.getFirstElement() instanceof IClassFile )) {
						return true;
					} 
				}
			} else {
				// The first dragged node's tag decides the answer; for example, a dateFormatter
				// node dropped on Formatter Chains returns true, and on Iterators returns false.
				String tagName = ((NxElementTreeViewObject)((StructuredSelection) transferData).getFirstElement()).getElement().getLocalName();
				String categoryLabel = ((CategoryNxTreeViewObject)currentTarget).getElementLabel();
				if (("objectDataSource".equals(tagName) || "documentDataSource".equals(tagName))) {
					//only bindings category can be the parent of Data Sources nodes
					if ( categoryLabel.equals("Bindings") ) {
						return true;
					}
				} else if (("formatter".equals(tagName) || "currencyFormatter".equals(tagName) || "dateFormatter".equals(tagName) || 
							"decimalFormatter".equals(tagName) || "messageFormatter".equals(tagName) || "stringToDateFormatter".equals(tagName) ||
							"formatterChain".equals(tagName) )) {
					//only bindings and formatter chains category can be the parent of formatters
					if ( categoryLabel.equals("Bindings") || categoryLabel.equals("Formatter Chains")) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	protected boolean validateDropDataComponentToDataComponent(
		ElementModel targetElement,
		Iterator selectionObjectIterator,
		int dropLocation) {
			
		// The first dragged node that reaches a return decides the result; items that are not tree
		// nodes are skipped.
		if ( targetElement == null ) 
			return false;
		String targetTagName = targetElement.getLocalName();
		while (selectionObjectIterator.hasNext()) {
			Object draggedObject = selectionObjectIterator.next();
			
			if ( draggedObject instanceof AbstractNxTreeViewObject ) {
				ElementModel draggedElementModel =
					((AbstractNxTreeViewObject)draggedObject).getElement();
					
				//if drop is on self
				if (draggedElementModel == targetElement) 
					return false ;
				//if drop is on parent 
				if (draggedElementModel.getParentElement() == targetElement) 
					return false;
				
				String tagName = draggedElementModel.getLocalName();
				// 1 and 2 are drops before or after the target, 3 is a drop onto it
				if (dropLocation == ViewerDropAdapter.LOCATION_BEFORE || dropLocation == ViewerDropAdapter.LOCATION_AFTER) {
					return false;
				}
				// With the schema preference off, no return is reached, so every
				// element-on-element drop is refused; with it on, data sources and bindings may go
				// onto any element, and formatters only onto a binding or formatterChain.
				if (dropLocation == ViewerDropAdapter.LOCATION_ON && ObnonorPreferences.isValidateDropAgainstSchema()) {
					if ("documentDataSource".equals(tagName) || "objectDataSource".equals(tagName)
							|| "binding".equals(tagName)) {
						return true;
					}
					if (("formatter".equals(tagName) || "currencyFormatter".equals(tagName) || "dateFormatter".equals(tagName) || 
						"decimalFormatter".equals(tagName) || "messageFormatter".equals(tagName) || "stringToDateFormatter".equals(tagName) ||
						"formatterChain".equals(tagName) )
							&& ("binding".equals(targetTagName) || "formatterChain".equals(targetTagName) )) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @see com.obnonor.plugin.common.treeview.dnd.NxTreeViewDnDContributor#isJavaElementDropHandler()
	 */
	public boolean isJavaElementDropHandler(){
		return true;
	}
}
