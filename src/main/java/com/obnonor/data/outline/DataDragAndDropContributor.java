/*
 * Decides which outline tree items may be dragged, where they may be dropped in the data outline,
 * and carries out the drop. dragStart collects the element models of selected data-source, binding
 * and formatter items. validateDrop reads the local selection transfer and passes it to
 * validateContentOutlineSource, which picks rules by the kind of outline node targeted and, for
 * element sources, checks each dragged element against the target model. performDrop sends element
 * or non-file selections to DataVisualEditorDropHandler and file selections to performDropFile,
 * with undo grouping and UI updates frozen around the work. setDesigner must be called before a
 * drop is performed or checked against the schema, because both paths dereference the designer.
 */
package com.obnonor.data.outline;

import com.obnonor.common.utils.ObnonorPreferences;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.draganddrop.DataFileDropHandler;
import com.obnonor.data.draganddrop.DataVisualEditorDropHandler;
import com.obnonor.designer.draganddrop.EventItem;
import com.obnonor.designer.draganddrop.IDragAndDropContributor;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.ExpandedComponentOutlineObject;
import com.obnonor.designer.outline.ExpandedComponentOutlineObjectType;
import com.obnonor.designer.outline.RootContentOutlineObject;
import com.obnonor.designer.outline.SourcedComponentContentOutlineObject;
import com.obnonor.designer.outline.SourcedGlobalComponentContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DataDragAndDropContributor implements IDragAndDropContributor 
{
	/**
	 * Editor whose undo/redo action, UI freezing and schema parser are used during drops; it is
	 * null until setDesigner is called.
	 */
	private Designer _designer;
	
	public Designer getDesigner() 
	{
		return _designer;
	}	
	
	public void setDesigner(Designer designer) 
	{
		_designer = designer;
	}	
	
	/**
	 * Returns the element models of selected items that are sourced components with a non-null
	 * element whose tag is a data source, binding or formatter kind; every other item is skipped.
	 * event.doit is set to true only when at least one element is added, and is otherwise left as
	 * the caller passed it. For example, selecting a binding and a plain component yields a
	 * one-element vector.
	 */
	public java.util.Vector<ElementModel> dragStart( DragSourceEvent event ) 
	{
		java.util.Vector<ElementModel> elements = new java.util.Vector<ElementModel>();
		
		DragSource d = (DragSource) event.getSource();
		// The drag source's control is assumed to be a Tree; any other control fails this cast.
		Tree c = (Tree) d.getControl();
		
		TreeItem[] items = c.getSelection();
		// An empty selection returns the empty vector at once; both branches return the same
		// vector.
		if( items.length > 0 )
		{
			for( int i = 0 ; i < items.length ; i++ )
			{
				// Each item's data must be a ContentOutlineObject, or this cast throws.
				ContentOutlineObject data = (ContentOutlineObject) items[i].getData();
				
				if( data instanceof SourcedComponentContentOutlineObject ||
					data instanceof SourcedGlobalComponentContentOutlineObject ) 
				{
					// Only data sources, bindings and formatters may be dragged.
					ContentOutlineObject tmp = data;
					
					if( tmp._element != null )
					{
						String tagName = tmp._element.getLocalName();
						
						if( "documentDataSource".equals( tagName ) ||
							"objectDataSource".equals( tagName ) ||
							"binding".equals( tagName ) ||
							"formatter".equals( tagName ) ||
							"formatterChain".equals( tagName ) ||
							"currencyFormatter".equals( tagName ) ||
							"dateFormatter".equals( tagName ) ||
							"decimalFormatter".equals( tagName ) ||
							"messageFormatter".equals( tagName ) ||
							"stringToDateFormatter".equals( tagName ) )
						{
							elements.add( tmp._element );
						
							event.doit = true;
						}						
					}
				}
			}
			
			return elements;
		}
		else 
		{
			return elements;
		}
	}
	
	@Override
	public boolean performDrop(Object data, int operations, int detail, Object target) 
	{	
		// Data that is not a StructuredSelection is ignored and reported as success.
		boolean retVal = true;
		
		if ( data instanceof StructuredSelection ) 
		{
			StructuredSelection selection = (StructuredSelection)data;
			ContentOutlineObject dropTarget = (ContentOutlineObject)target;

			ElementModel targetModel = dropTarget._element;
			
			// The copy flag is only used on the file path.
			boolean copy = detail == DND.DROP_COPY;
			
			// Here an EventItem counts as an element source, while validateContentOutlineSource
			// checks only for ElementModel.
			boolean sourceIsElementModel = selection.getFirstElement() instanceof ElementModel || selection.getFirstElement() instanceof EventItem;
			boolean sourceIsNotFile = false;
			
			if( !sourceIsElementModel ) 
			{ 
				// Only the first selected object decides whether this is a file drop, so a mixed
				// selection is classified by its first item.
				sourceIsNotFile = !(selection.getFirstElement() instanceof IFile);
				if( !sourceIsNotFile ) 
				{
					// Only a single file can be dropped at a time.
					if( selection.size() > 1  ) 
					{
						// This return happens before the undo trap is set, so there is nothing to
						// reset.
						return false;
					}
				}
			}

			try 
			{
				// The trap groups every change the handlers make into one undo step. The finally
				// block turns the trap and UI freezing off again even if a handler throws.
				getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap( true );
				getDesigner().freezeUiUpdates(true);
		
				if( sourceIsElementModel )
				{
					DataVisualEditorDropHandler handler = new DataVisualEditorDropHandler();
					
					handler.drop(targetModel, selection);
				}
				else 
				{
					if( sourceIsNotFile ) 
					{
						DataVisualEditorDropHandler handler = new DataVisualEditorDropHandler();
						
						handler.drop(targetModel, selection);
					}
					else 
					{	
						// The file path's result becomes this method's return value.
						retVal = performDropFile(selection.iterator(), targetModel, copy);
					}
				}
			} 
			finally 
			{
				getDesigner().freezeUiUpdates(false);
				getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap( false );
			}
		}
	
		return retVal;
	}
	
	/**
	 * Hands each xml or java file to a new DataFileDropHandler together with the target model.
	 * Files with any other extension, or with none (getFileExtension then returns null), are
	 * skipped. Every item must be an IFile or the cast throws, and the method returns false after
	 * the loop.
	 */
	protected boolean performDropFile(Iterator iterator, ElementModel targetModel, boolean copy) 
	{
		while (iterator.hasNext()) 
		{
			// Get the file and its extension; xml and java files are handed to the file drop handler.
			IFile file = (IFile)iterator.next();
			String extension = file.getFileExtension();
			
			if( "xml".equals( extension ) )
			{
				DataFileDropHandler handler = new DataFileDropHandler();
				
				handler.drop(targetModel, file);
			}
			else if( "java".equals( extension ) )
			{
				DataFileDropHandler handler = new DataFileDropHandler();
				
				handler.drop(targetModel, file);
			}
		}		
		
		return false;
	}
	
	public boolean isJavaElementDropHandler()
	{
		return true;
	}

	/**
	 * Only local selection transfers can pass; any other transfer type returns false without
	 * further checks.
	 */
	public boolean validateDrop(Object target, int operations, TransferData transferData, int operation, int detail, Object targetOutline) 
	{
		boolean retVal = false;

		if ( LocalSelectionTransfer.getTransfer().isSupportedType(transferData) ) 
		{
			Object sel = LocalSelectionTransfer.getTransfer().getSelection();
			if ( sel == null ) 
			{
				// When the transfer holds no selection, it is converted from the native transfer
				// data instead.
				sel = LocalSelectionTransfer.getTransfer().nativeToJava(transferData);
			}
			retVal = validateContentOutlineSource(target, operations, sel, operation, detail, targetOutline);
		} 

		return retVal;
	}

	/**
	 * Returns false for a selection of several files, for DROP_LINK and for a null target.
	 * Otherwise it chooses rules by targetOutline's type. Structural nodes accept element sources
	 * that pass the per-element check, any non-file source, and a single xml or java file. Root
	 * nodes whose text is "MCOs" accept exactly one non-file item. Sourced component nodes accept
	 * element sources that pass the per-element check. Every other combination returns false.
	 */
	public boolean validateContentOutlineSource(Object target, int operations, Object sel, int operation, int detail, Object targetOutline) 
	{
		boolean retVal = false;
		
		StructuredSelection selection = (StructuredSelection)sel; 
		
		boolean copy = detail == DND.DROP_COPY;

		boolean sourceIsElementModel = selection.getFirstElement() instanceof ElementModel;
		boolean sourceIsNotFile = false;
		
		if( !sourceIsElementModel ) 
		{ 
			sourceIsNotFile = !(selection.getFirstElement() instanceof IFile);
			if( !sourceIsNotFile ) 
			{
				// Only a single file can be dropped at a time.
				if( selection.size() > 1  ) 
				{
					return false;
				}
			}
		}
		else 
		{
			// Element sources that are also SQLObject instances are refused.
			if( selection.getFirstElement() instanceof SQLObject ) 
			{
				return false;
			}
		}

		if( operation == DND.DROP_LINK )
		{
			return false; // Common handler doesn't know how to do DROP_LINK in these contexts.
		}
		
		if( target == null )
		{
			return false;
		}
		
		ContentOutlineObject dropTarget = (ContentOutlineObject)target;
		// The target's element may be null; the per-element check then returns false.
		ElementModel model = dropTarget._element;
		
		if(   targetOutline instanceof StructuralContentOutlineObject ) 
		{					
			if( sourceIsElementModel  ) 
			{
				retVal = validateDropElementModelToStructuralContentOutlineObject(model, selection.iterator(), copy, operation);
			}
			else if( sourceIsNotFile ) 
			{
				retVal = true;
			}
			else
			{
				IFile file = (IFile) selection.getFirstElement();
				String extension = file.getFileExtension();
				
				if( "xml".equals( extension ) || 
					"java".equals( extension ) )
				{
					retVal = true;
				}
			}
		}
		else if( targetOutline instanceof ExpandedComponentOutlineObject )
		{
			if( sourceIsNotFile ) 
			{
				if( ((ExpandedComponentOutlineObject)targetOutline).getType() == ExpandedComponentOutlineObjectType.EVENT )
				{
					
					if( selection.size() != 1 )
					{
						retVal = false;
					}
				}
			}
		}
		else if( targetOutline instanceof RootContentOutlineObject )
		{
			if( sourceIsNotFile ) 
			{
				RootContentOutlineObject ro = (RootContentOutlineObject)targetOutline;
				if( ro.getText().equals( "MCOs" ) ) 
				{
					retVal = true;
					if( selection.size() != 1  ) 
					{
						retVal = false;
					}
				}
			}
		}
		else if( targetOutline instanceof SourcedComponentContentOutlineObject ) 
		{
			if( sourceIsElementModel ) 
			{		
				retVal = validateDropElementModelToStructuralContentOutlineObject(model, selection.iterator(), copy, operation);
			}
		}
		
		return retVal;
	}
	
	/**
	 * Walks every dragged item, skips anything that is not an ElementModel, and stops at the first
	 * rejection. Plain DROP_COPY or DROP_MOVE always rejects, whether or not the source shares the
	 * target's parent. Only DROP_COPY|DROP_MOVE with schema validation enabled can set the result
	 * to true. Example: with the preference on, a dateFormatter from another parent dropped on a
	 * binding matches the allowed-formatter clause, so the result becomes true; it stays true
	 * unless the formatter's parent is that binding.
	 */
	protected boolean validateDropElementModelToStructuralContentOutlineObject(ElementModel targetModel, Iterator iterator, boolean copy, int operation) 
	{
		String targetLocalElementName = targetModel != null ? targetModel.getLocalName() : null;

		if( targetModel == null ) 
		{
			return false;
		}
		
		// Only true when a drop rejected by the schema is still allowed for data elements.
		boolean retVal = false;
		
		while (iterator.hasNext()) 
		{
			Object next = iterator.next();
			
			if( next instanceof ElementModel ) 
			{
				ElementModel sourceElementModel = (ElementModel) next;
				
				// An element dropped onto itself is rejected.
				boolean otherIsPossibleParentOfTargetModel = sourceElementModel == targetModel;
				
				if( otherIsPossibleParentOfTargetModel ) 
				{						
					retVal = false; 
					break;
				}
				
				// Parents are compared by reference, so this branch handles siblings of the
				// target.
				if( sourceElementModel.getParentElement() == targetModel.getParentElement() )
				{
					if( operation == DND.DROP_COPY ) 
					{
						retVal = false;						
						break;
					}
					else if( operation == (DND.DROP_COPY | DND.DROP_MOVE) )
					{
						if( ObnonorPreferences.isValidateDropAgainstSchema() ) 
						{
							Designer designer = this.getDesigner();
							SchemaParser schemaParser = designer.getUiSchemaParser();
																	
							if( schemaParser != null ) 
							{									
								// Asks the schema whether the target's tag may contain the
								// source's tag in its namespace; when it may, the result is left
								// as earlier items set it.
								if( !schemaParser.containsElement( targetLocalElementName, sourceElementModel.getTagName(), sourceElementModel.getNamespaceUri() ) ) 
								{
									// Even when the schema refuses, the drop is allowed for data
									// sources and bindings, for formatters dropped on a binding or
									// formatterChain, and for a formatterChain dropped on a
									// binding.
									boolean legalReplacingBindElements = "documentDataSource".equals(sourceElementModel.getLocalName()) ||
																		 "objectDataSource".equals(sourceElementModel.getLocalName()) ||
																		 "binding".equals(sourceElementModel.getLocalName());
									
									boolean legalReplacingFormatterElements = ("formatter".equals(sourceElementModel.getLocalName()) ||
																				 "currencyFormatter".equals(sourceElementModel.getLocalName()) ||
																				 "dateFormatter".equals(sourceElementModel.getLocalName()) ||
																				 "decimalFormatter".equals(sourceElementModel.getLocalName()) ||
																				 "messageFormatter".equals(sourceElementModel.getLocalName()) ||
																				 "stringToDateFormatter".equals(sourceElementModel.getLocalName())) && "binding".equals(targetModel.getLocalName());

									boolean legalFormatterElements = ("formatter".equals(sourceElementModel.getLocalName()) ||
																		 "currencyFormatter".equals(sourceElementModel.getLocalName()) ||
																		 "dateFormatter".equals(sourceElementModel.getLocalName()) ||
																		 "decimalFormatter".equals(sourceElementModel.getLocalName()) ||
																		 "messageFormatter".equals(sourceElementModel.getLocalName()) ||
																		 "stringToDateFormatter".equals(sourceElementModel.getLocalName())) && "formatterChain".equals(targetModel.getLocalName());
									
									boolean formatterChainOkWithBinding = "formatterChain".equals(sourceElementModel.getLocalName()) && "binding".equals(targetModel.getLocalName());
									
									if( !(legalReplacingBindElements ||
										  legalReplacingFormatterElements ||
										  legalFormatterElements ) &&
										 !formatterChainOkWithBinding ) 
									{
										retVal = false;												
										break;									
									}
									else 
									{
										retVal = true;
									}
								}
							}
						}
						
						// Dropping an element onto its current parent is rejected even when the
						// schema test passes.
						if( sourceElementModel.getParentElement() == targetModel ) 
						{
							retVal = false;						
							break;
						}
					}
					else if( operation == DND.DROP_MOVE ) 
					{
						retVal = false;
						break;
					}
				}
				else 
				{
					// A cross-parent plain move or copy is rejected.
					if( operation == DND.DROP_MOVE || operation == DND.DROP_COPY ) 
					{
						retVal = false; 
						break;
					}
					else if( operation == (DND.DROP_COPY | DND.DROP_MOVE) ) 
					{
						if( ObnonorPreferences.isValidateDropAgainstSchema() ) 
						{								
							// Allow drop of data sources, bindings and formatters from other parents.
							if( ( !sourceElementModel.getLocalName().equals( "documentDataSource" ) && 
								   !sourceElementModel.getLocalName().equals( "objectDataSource" )  &&
								   !sourceElementModel.getLocalName().equals( "binding" ) ) &&
								   !(("formatter".equals(sourceElementModel.getLocalName()) ||
									"currencyFormatter".equals(sourceElementModel.getLocalName()) ||
									"dateFormatter".equals(sourceElementModel.getLocalName()) ||
									"decimalFormatter".equals(sourceElementModel.getLocalName()) ||
									"messageFormatter".equals(sourceElementModel.getLocalName()) ||
									"stringToDateFormatter".equals(sourceElementModel.getLocalName())) && "binding".equals(targetModel.getLocalName())) &&
								   !(("formatter".equals(sourceElementModel.getLocalName()) ||
										"currencyFormatter".equals(sourceElementModel.getLocalName()) ||
										"dateFormatter".equals(sourceElementModel.getLocalName()) ||
										"decimalFormatter".equals(sourceElementModel.getLocalName()) ||
										"messageFormatter".equals(sourceElementModel.getLocalName()) ||
										"stringToDateFormatter".equals(sourceElementModel.getLocalName())) && "formatterChain".equals(targetModel.getLocalName())) &&
								   !("formatterChain".equals(sourceElementModel.getLocalName()) && "binding".equals(targetModel.getLocalName()))
								 ) 

							{
								retVal = false;						
								break;
							}
							else 
							{
								retVal = true;							
							}
						}

						// As above, dropping an element onto its current parent is refused.
						if( sourceElementModel.getParentElement() == targetModel )
						{
							retVal = false;						
							break;
						}
					}
				}
			}
		}

		return retVal;
	}		
}
