/*
 * Applies element-model changes to the content outline tree. Each `...Inner` method handles one
 * kind of change: add, remove one, remove many, rename or select. It looks up the outline objects
 * that the outline keeps per element in its maps (`_contentObjects`, `_eventObjects`,
 * `_sourcedObjects`, `_mcoObjects`, `_macroObjects`), then updates both those maps and the
 * `TreeViewer`. The constructors hand the changed element or elements, the parent and the change
 * type to the base class, and keep the outline and expand level here. The removal and rename
 * methods do nothing when the outline has no tree viewer.
 */
package com.obnonor.designer.views.outline.update;

import com.obnonor.common.utils.XPathUtil;
import com.obnonor.designer.outline.ContentOutlineObject;
import com.obnonor.designer.outline.RootContentOutlineObject;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.designer.views.ObnonorContentOutline;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelUpdateOutlineRunnable extends BaseModelUpdateOutlineRunnable {

	protected final ObnonorContentOutline _outline;
	
	/**
	 * Depth passed to `expandToLevel` for an added node. The value -1 is JFace's `ALL_LEVELS`,
	 * which expands the whole subtree.
	 */
	protected final int _expandLevel;
	
	public ModelUpdateOutlineRunnable(final ObnonorContentOutline outline,
		final ElementModel element,final ElementModel parentElement,
		final ModelUpdateOutlineRunnableType state) {
	
		super(element,parentElement,state);
			
		_outline = outline;
		
		_expandLevel = -1;
	}
	
	public ModelUpdateOutlineRunnable(final ObnonorContentOutline outline,
		final ElementModel element,final ElementModel parentElement,
		final ModelUpdateOutlineRunnableType state, final int expandLevel) {
	
		super(element,parentElement,state);
			
		_outline = outline;
		
		_expandLevel = expandLevel;
	}
	
	public ModelUpdateOutlineRunnable(final ObnonorContentOutline outline,
		final Vector<ElementModel> elements, final ElementModel parentElement,
		final ModelUpdateOutlineRunnableType state) {
		
		super(elements);
		
		_outline = outline;
		// This base call takes only the element list, so the state and parent element are assigned
		// to the inherited fields afterwards.
		_state = state;
		_parentElement = parentElement;
		
		_expandLevel = -1;
	}

	public ModelUpdateOutlineRunnable(final ObnonorContentOutline outline,
		final Vector<ElementModel> elements) {
		
		super(elements);
			
		_outline = outline;
		
		_expandLevel = -1;
	}
	
	public ModelUpdateOutlineRunnable(final ObnonorContentOutline outline,
		final ElementModel element,final String attributeName) {
		
		// Used for attribute changes; the element and attribute name go to the base class and the
		// expand level stays -1.
		super(element,attributeName);
		
		_outline = outline;
		
		_expandLevel = -1;
	}
			
	public void componentAddedInner(final ElementModel componentModel,final ElementModel parentModel) {
			
		final TreeViewer treeViewer = _outline.getTreeViewer();

		// Inserts incrementally only when the outline already has input and a parent is given.
		// Otherwise the whole outline is rebuilt by `loadComponents`.
		if (_outline._bInputSet && parentModel != null) {
			if (componentModel != null && treeViewer != null) {

				ContentOutlineObject addedObj = null;				
				componentModel.getChildren();

				ContentOutlineObject parentObj = null;
				parentObj = (ContentOutlineObject)_outline._contentObjects.get(parentModel);
				
				// The parent may have no outline object yet. The outline is reloaded once and the
				// lookup repeated; if the parent is still missing, nothing is added.
				if(parentObj == null){
					_outline.loadComponents();
					parentObj = (ContentOutlineObject)_outline._contentObjects.get(parentModel);
				}

				if (parentObj != null) {
					addedObj = (ContentOutlineObject)_outline._contentObjects.get(componentModel);
					
					// An existing object is reused, so the map holds one object per element.
					if(addedObj == null){
						addedObj = new StructuralContentOutlineObject(parentObj,componentModel);
						_outline._contentObjects.put(componentModel,addedObj);
					}
					_outline.addSecondaryTreeComponent(componentModel);
	
					// `MAX_VALUE` means the element has no index from before a deletion, and it is
					// appended under the parent. Any other value refreshes the parent's children,
					// so the viewer takes their order from the model.
					if(componentModel.getElementIndexBeforeDeletion() == java.lang.Integer.MAX_VALUE){
						treeViewer.add(parentObj,addedObj);
					}
					else{
						treeViewer.refresh(parentObj);
					}
					
					treeViewer.expandToLevel(addedObj,_expandLevel);
				}
			}
		}
		else{
			_outline.loadComponents();	
		}
		
	}

	public void componentsRemovedInner(Vector<ElementModel> elements,ElementModel removedFromElement) {	
		final TreeViewer treeViewer = _outline.getTreeViewer();
		
		if (elements != null && treeViewer != null) {
			final Vector<ContentOutlineObject> removedObjects = new Vector<ContentOutlineObject>();
			
			// Each element's outline object is collected and its map entry dropped. Null elements
			// and elements without an object are skipped.
			for (int i = 0 ; i < elements.size() ; i++) {
				final ElementModel model = elements.get(i);
			
				if (model != null) {				
					final ContentOutlineObject obj = (ContentOutlineObject)_outline._contentObjects.get(model);
		
					if (obj != null) {
						removedObjects.add(obj);
						_outline._contentObjects.remove(model);
					}
				}
			}

			ContentOutlineObject[] removedObjectsArray = new ContentOutlineObject[removedObjects.size()];

			for (int i = 0 ; i < removedObjects.size(); i++) {
				removedObjectsArray[i] = removedObjects.get(i);
			}
				
			// One `remove` call covers all objects; the array is empty when nothing matched.
			treeViewer.remove(removedObjectsArray);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void componentRemovedInner(final ElementModel removeElement, final ElementModel removedFromElement) {
		
		final TreeViewer treeViewer = _outline.getTreeViewer();
		
		if (removeElement != null && treeViewer != null) {
			
			final Vector<ElementModel> links = new Vector<ElementModel>();
			
			// Gathers event-object keys that have `removeElement` among their ancestors, walking
			// up from each key's parent. The key itself is never compared.
			Enumeration<ElementModel> ebrKeys = _outline._eventObjects.keys();
			
			while(ebrKeys.hasMoreElements()){
				ElementModel eventButtonResult = ebrKeys.nextElement();
				ElementModel el = eventButtonResult.getParentElement();
				while(el != null){
					if(el == removeElement){
						links.addElement(eventButtonResult);
						break;
					}
					
					el = el.getParentElement();
				}
			}	
				
			ContentOutlineObject obj = (ContentOutlineObject)_outline._contentObjects.get(removeElement);

			if (obj != null) {
				treeViewer.remove(obj);
				_outline._contentObjects.remove(removeElement);
			}
				
			ContentOutlineObject eventObj = _outline._eventObjects.get(removeElement);
			
			if( eventObj != null){
				_outline._eventObjects.remove(eventObj);
			}
				
			// With no parent element, the object is also taken out of the structural root's child
			// list and the root is refreshed.
			if(removedFromElement == null){
				((RootContentOutlineObject)_outline._structuralRootObject).removeChild(obj);
				treeViewer.refresh(_outline._structuralRootObject);
			}
			
			
			for(int i=0; i<links.size(); i++){
				ElementModel link = links.elementAt(i);
				obj = _outline._eventObjects.get(link);
				
				if(obj != null){
					_outline._eventObjects.remove(obj);
				}
			}
			
			// XPath is evaluated with the removed element's file element as context. Each matching
			// element with an `href` attribute leads to its sourced object being removed or
			// refreshed.
			NodeList nodes = XPathUtil.evaluate("//*[@href]", removeElement.getFileElement());
			ContentOutlineObject incObj = _outline._sourcedObjects.get(removeElement);
			
			if(incObj != null){
				_outline._sourcedObjects.remove(incObj);
				treeViewer.remove(incObj);
			}
			
			for(int i=0; nodes != null && i<nodes.getLength(); i++){
				Node node = nodes.item(i);
				if(node instanceof Element){
					Element el = (Element)node;
					ElementModel mcModel = _outline.getDesigner().getElementModelByFileElement(el);
					
					boolean removeTop = false;
					
					// includes are listed under their parent; the removed include itself under its former parent
					if("include".equals(mcModel.getLocalName())){
						if(mcModel == removeElement){
							mcModel = removedFromElement;
							removeTop = true;
						}
						else{
							mcModel = mcModel.getParentElement();
						}
					}
					
					try{
						if(mcModel != null)
							incObj = _outline._sourcedObjects.get(mcModel);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
						
					if(incObj != null){
						// An object with no children is removed, as is one reached through an
						// element other than the removed include itself. Otherwise the object is
						// only refreshed.
						if(incObj.getChildrenCount() == 0 || removeTop == false){
							_outline._sourcedObjects.remove(incObj);
							treeViewer.remove(incObj);
						}
						else{
							treeViewer.refresh(incObj);
						}
					}
				}
			}
			
	    	
	    	// Same pass for `mco` elements: each match's object leaves the map, the local mco root
	    	// and the viewer. The removed element's own `id` is also dropped from `_mcoSources`.
	    	nodes = XPathUtil.evaluate("//mco", removeElement.getFileElement());
			ContentOutlineObject mcoObj = _outline._mcoObjects.get(removeElement);
			
			if(mcoObj != null){
				_outline._mcoObjects.remove(mcoObj);
				_outline._mcoSources.remove(removeElement.getAttribute("id"));
			}
			
			for(int i=0; nodes != null && i<nodes.getLength(); i++){
				Node node = nodes.item(i);
				if(node instanceof Element){
					Element el = (Element)node;
					ElementModel mcModel = _outline.getDesigner().getElementModelByFileElement(el);
					
					mcoObj = _outline._mcoObjects.get(mcModel);
										
					if(mcoObj != null){
						_outline._mcoObjects.remove(mcModel);
						((RootContentOutlineObject)_outline._mcosLocalRootObject).removeChild(mcoObj);
						treeViewer.remove(mcoObj);
					}
				}
			}
	    	
	    	// The macro pass mirrors the mco pass. Any exception is printed and the rest of this
	    	// pass is skipped.
	    	nodes = XPathUtil.evaluate("//macro", removeElement.getFileElement());
	    	try{
				ContentOutlineObject macroObj = _outline._macroObjects.get(removeElement);
				
				if(macroObj != null){
					_outline._macroObjects.remove(macroObj);
				}
				
				for(int i=0; nodes != null && i<nodes.getLength(); i++){
					Node node = nodes.item(i);
					if(node instanceof Element){
						Element el = (Element)node;
						ElementModel macroModel = _outline.getDesigner().getElementModelByFileElement(el);
						
						macroObj = _outline._macroObjects.get(macroModel);
										
						if(macroObj != null){
							_outline._macroObjects.remove(macroModel);
							((RootContentOutlineObject)_outline._macrosLocalRootObject).removeChild(macroObj);
							treeViewer.remove(macroObj);
						}
					}
				}
	    	}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void componentRenamedInner(final ElementModel element) {
		final TreeViewer treeViewer = _outline.getTreeViewer();
		
		if (element != null && treeViewer != null) {
			ContentOutlineObject obj = (ContentOutlineObject)_outline._contentObjects.get(element);
			
			// The content object refreshes with label updates (second argument true); the event
			// and sourced objects refresh without them.
			treeViewer.refresh(obj,true);
			
			obj = _outline._eventObjects.get(element);
			
			if(obj != null)
				treeViewer.refresh(obj,false);
			
			obj = _outline._sourcedObjects.get(element);
			
			if(obj != null)
				treeViewer.refresh(obj,false);
		}		
	}
	
	public void componentSelectedInner(final Vector<ElementModel> elements) {
		final TreeViewer treeViewer = _outline.getTreeViewer();
		
		Vector<ContentOutlineObject> selectionObjs = new Vector<ContentOutlineObject>();

		// Elements map to their outline objects in order. The selection is then set with reveal on
		// (second argument true).
		for (int i = 0 ; i < elements.size(); i++) {
			final ElementModel model = elements.get(i);
			final ContentOutlineObject obj = (ContentOutlineObject)_outline._contentObjects.get(model);

			selectionObjs.add(obj);
		}
		
		final StructuredSelection selection = new StructuredSelection(selectionObjs);
		
		// The flag is true only while `setSelection` runs, so code reading it during that call can
		// tell the selection came from here.
		_outline._bSelectionChanged = true;
		treeViewer.setSelection(selection, true);
		_outline._bSelectionChanged = false;
	}
}
