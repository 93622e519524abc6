/*
 * Static lookups from the Eclipse workbench to the designer's objects. They cover the active
 * ObnonorXmlEditor and its visual editor, designer and outline. They also find editors across all
 * windows and pages by designer, by project or by file, and views by id. The active-editor lookups
 * chain: getActiveDesigner goes through getActiveObnonorVisualEditor, which goes through
 * getActiveObnonorXmlEditor and IDEHelper.getActiveEditor, and each step yields null when the one
 * before it does. refactorSelectedElements changes the model: it turns the designer's selection
 * into wrapped markup, deletes the selection and inserts a wrapper element where the first
 * selected element was. Nothing is cached; each call queries the workbench again.
 */
package com.obnonor.designer.utils;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.views.ObnonorContentOutline;
import com.obnonor.designer.views.ObnonorVisualEditor;
import com.obnonor.visualeditor.actions.MenuEnablementHandler;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * DesignerIDEHelper
 */
public class DesignerIDEHelper extends IDEHelper
{
  /**
   * getActiveObnonorXmlEditor
   */
  public static ObnonorXmlEditor getActiveObnonorXmlEditor()
  {
    // Any editor that is not an ObnonorXmlEditor, or no editor at all, gives null.
    IEditorPart activeEditor = IDEHelper.getActiveEditor();
    if (activeEditor instanceof ObnonorXmlEditor)
    {
      return (ObnonorXmlEditor) activeEditor;
    } else
    {
      return null;
    }
  }

  /**
   * getActiveObnonorVisualEditor
   */
  public static ObnonorVisualEditor getActiveObnonorVisualEditor()
  {
    ObnonorXmlEditor xmlEditor = getActiveObnonorXmlEditor();
    if (xmlEditor != null)
    {
      return xmlEditor.getObnonorVisualEditor();
    } else
    {
      return null;
    }
  }

  /**
   * getActiveDesigner
   */
  public static Designer getActiveDesigner()
  {
    if (getActiveObnonorVisualEditor() != null)
    {
      return getActiveObnonorVisualEditor().getDesigner();
    } else
    {
      return null;
    }
  }

  /**
   * getObnonorContentOutline
   */
  public static ObnonorContentOutline getObnonorContentOutline()
  {
    if (DesignerIDEHelper.getActiveObnonorXmlEditor() != null)
    {
      return DesignerIDEHelper.getActiveObnonorXmlEditor().getObnonorContentOutline();
    } else
    {
      return null;
    }
  }
  

  /**
   * Builds the markup of the selected elements (optionally inside a wrapper pane),
   * deletes them and inserts the given wrapper at the position of the first one.
   */
  public static String refactorSelectedElements(ElementModel wrapper, boolean allowWrappers)
  {
	// wrapperStartTag builds up the whole result string; wrapperEndTag is appended at the very
	// end.
	String wrapperStartTag;
	String wrapperEndTag;
	String wrapperFreeStart   = "<freePane>";
	String wrapperFreeEnd     = "</freePane>";
	String wrapperPanelStart  = "<panel>";
	String wrapperPanelEnd    = "</panel>";
	
	  // Without a namespace, the root is <nxml> and the inner wrapper is <panel>. With namespace
	  // N, the root is <xal xmlns="N"> and the inner wrapper is <freePane>.
	  String namespace = wrapper.getDesigner().getSupportedNamespace();
	  if(namespace == null)    
	  {
	    wrapperStartTag 			 = "<nxml>";
		wrapperEndTag				 = "</nxml>";	  
	  }else
	  {
	    wrapperStartTag 			 = "<xal xmlns=\"" + namespace + "\">";
		wrapperEndTag				 = "</xal>";	  	    
	  }

	  SchemaParser parser = wrapper.getDesigner().getUiSchemaParser();
	  // The output follows the order of this selection.
	  Vector selElms 	= wrapper.getDesigner().getSelectedElement();
	  int index = 0;
	  ElementModel containerToAddTo = null;
	  // index is the first selected element's position within its parent. When that element has no
	  // parent, index is 0 and containerToAddTo stays null, so the wrapper is not inserted.
	  if(selElms.size() != 0)
	  { 
		  ElementModel firstElm = (ElementModel) selElms.elementAt(0);
		  containerToAddTo = firstElm.getParentElement();
		  index = (containerToAddTo != null) ? containerToAddTo.getIndexOfChild(firstElm) : 0;
      }
      
      // Element 0 is read here outside the size check, so callers must pass a non-empty selection;
      // elementAt(0) on an empty Vector throws.
      ElementModel firstElm = (ElementModel) selElms.elementAt(0);
      String tagName = firstElm.getLocalName();
      // Only the first element's tag decides the wrapping. If the schema says that tag holds a
      // layout manager, no inner pane is added. For example, with no namespace, a first element
      // without a layout and allowWrappers true, the result is <nxml><panel>…</panel></nxml>.
      boolean containsLayout = parser.containsLayoutManager(tagName);

      if(!containsLayout && allowWrappers)
	  {
	  	if(namespace == null)
	  		wrapperStartTag+= wrapperPanelStart;
	  	else
	  		wrapperStartTag+= wrapperFreeStart;
	  }
	  	
	 for(int i = 0; i < selElms.size(); i++)
	 {
		ElementModel elm = (ElementModel) selElms.elementAt(i);
		// Every selected element is written in order, each followed by "\n\r"; inside the wrapper
		// its markup goes without the XML declaration that toString writes.
		wrapperStartTag+= elm.toString().replaceFirst("^<\\?xml[^>]*\\?>", "") + "\n\r";
	 }
	 
	 // The markup must be built before delete(), because delete removes the selected elements. The
	 // handler comes from the wrapper's designer, which holds the selection.
	 MenuEnablementHandler menuHandler = wrapper.getDesigner().getMenuEnablementHandler();		  
	 menuHandler.delete();
	  
	  if(!containsLayout && allowWrappers)
	  {
	  	if(namespace == null)
	  		wrapperStartTag+= wrapperPanelEnd;
	  	else
	  		wrapperStartTag+= wrapperFreeEnd;
	  }

	  wrapperStartTag += wrapperEndTag;
	  
	  // The wrapper goes in at the old index of the first selected element, and listeners are
	  // notified through fireElementAdded.
	  if(containerToAddTo != null)
	  {
	  	containerToAddTo.insertChildAt(wrapper,index, true);
	  	wrapper.getDesigner().fireElementAdded(wrapper, containerToAddTo);	  	
	  }
	  return wrapperStartTag;
  } 

  public static boolean  isValidRefactorSelection(Vector<ElementModel> elms)
  {
	  // The result is true when every element has the same parent as the first, compared by
	  // identity. An empty vector gives true, because the loop never runs.
	  ElementModel parent = null;
	  if(elms.size() != 0)
	  { 
		  ElementModel firstElm = elms.elementAt(0);
		  parent = firstElm.getParentElement();		  
      }
      
      {
    	  boolean yup = true;
          for(int i = 0; i < elms.size(); i++)
          {
    	 	ElementModel elm = elms.elementAt(i);
    	 	if(elm.getParentElement() != parent)
    	 	{
    	 		return false;
    	 	}
          }
          return yup;
          
      }
  }

  /**
   * Look for the active Obnonor XML editor in the workbench that hosts the specified Designer.
   * @param designer
   * @return The active editor that hosts the designer or null if it's not on the open editors.
   */
  public static ObnonorXmlEditor getEditorForDesigner(Designer designer)
  {
	ObnonorXmlEditor res = null;
	
	// Every window, page and editor reference is walked. getEditor(false) does not restore editors
	// that have not been created yet, so those come back null and are skipped.
	IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
	for (int i = 0; i < windows.length; i++)
	{
	  IWorkbenchPage pages[] =  windows[i].getPages();
	  for (int j = 0; j < pages.length; j++)
	  {
		IEditorReference[] editorReferences = pages[j].getEditorReferences();
        for(int k = 0; k < editorReferences.length; k++)
        {
          IEditorPart part = editorReferences[k].getEditor(false);
          
          if (part instanceof ObnonorXmlEditor)
          {
        	// Designers are compared by identity. When no editor hosts the designer, res stays
        	// null.
        	Designer d = ((ObnonorXmlEditor)part).getObnonorVisualEditor().getDesigner();
            if (d == designer)
            	return (ObnonorXmlEditor)part;
          }
        }
	  }
	}
	
	return res;
  }

  /**
   * Looks for all opened Obnonor Xml Editors for the given project
   * @param project 
   * @return List of all opened Obnonor XML Editors
   */
  public static List<ObnonorXmlEditor> getAllOpenedObnonorXmlEditors(IProject project)
  {
	// Uses the same traversal as getEditorForDesigner, keeping every editor whose project equals
	// the given one. project must not be null, because equals is called on it.
	List<ObnonorXmlEditor> res = new LinkedList<ObnonorXmlEditor>();
	
	IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
	for (int i = 0; i < windows.length; i++)
	{
	  IWorkbenchPage pages[] =  windows[i].getPages();
	  for (int j = 0; j < pages.length; j++)
	  {
		IEditorReference[] editorReferences = pages[j].getEditorReferences();
        for(int k = 0; k < editorReferences.length; k++)
        {
          IEditorPart part = editorReferences[k].getEditor(false);
          
          if (part instanceof ObnonorXmlEditor && project.equals(((ObnonorXmlEditor)part).getProject()))
          {
            res.add((ObnonorXmlEditor)part);
          }
        }
	  }
	}
	
	return res;
  }
  
  /**
   * Looks for an opened editor for the given IFile in all open pages
   * @param file
   * @return A ObnonorXmlEditor if the file is opened in an editor or null otherwise
   */
  public static ObnonorXmlEditor getOpenedEditor(IFile file)
  {
	ObnonorXmlEditor res = null;
	// Only editors in the file's own project are searched, and the first one whose _file equals
	// the file is returned.
	Iterator<ObnonorXmlEditor> editors = getAllOpenedObnonorXmlEditors(file.getProject()).iterator();

	while (editors.hasNext())
	{
  	  ObnonorXmlEditor editor = editors.next();
      if (editor._file.equals(file))
      {
        res = editor;
        break;
      }
	}
	
	return res;
  }

  public static ObnonorXmlEditor getActiveObnonorXmlEditor2()
  {
	// When an active window has an active page, only that page's active editor decides the result.
	// If that editor is not an ObnonorXmlEditor, null is returned without looking further. Only
	// when there is no active window, or it has no active page, are the other windows scanned, and
	// the first active page with an ObnonorXmlEditor wins.
	IWorkbench workbench = PlatformUI.getWorkbench();
	
	if (workbench == null)
	  return null;
	
	IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	
	if (window != null)
	{
	  IWorkbenchPage page = window.getActivePage();
	  if (page != null)
	  {
		IEditorPart activeEditor = page.getActiveEditor();
		
		if (activeEditor != null && activeEditor instanceof ObnonorXmlEditor)
		{
		  return (ObnonorXmlEditor)activeEditor;
		}
		else
		  return null;
	  }
	}
	
    IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
    for (int i = 0; i < windows.length; i++)
    {
      IWorkbenchPage page = windows[i].getActivePage();
      
      if (page != null)
      {
    	IEditorPart activeEditor = page.getActiveEditor();
    		
    	if (activeEditor != null && activeEditor instanceof ObnonorXmlEditor)
    	{
    	  return (ObnonorXmlEditor)activeEditor;
        }
      }
    }

    return null;
  }
  
  public static boolean isObnonorXmlEditorOpen()
  {
	// An Obnonor editor that is open but not the active editor of the active page still gives
	// false here.
	if (getActiveObnonorXmlEditor2() != null)
	  return true;
    else
      return false;
  }
  
  /**
   * Looks for an open view with given id
   * @param viewId - id of view to search
   * @return IViewPart
   */
  public static IViewPart findView(String viewId)
  {
	// Uses the same search order as getActiveObnonorXmlEditor2. The active window's active page
	// decides the result when there is one; otherwise each window's active page is searched in
	// turn.
	IWorkbench workbench = PlatformUI.getWorkbench();
	
	if (workbench == null)
	  return null;
	
	IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	
	if (window != null)
	{
	  IWorkbenchPage page = window.getActivePage();
	  if (page != null)
	  {
          IViewPart part = page.findView(viewId);
          
          if (part != null)
            return part;
          else
            return null;
	  }
	}
	
    IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
    for (int i = 0; i < windows.length; i++)
    {
      IWorkbenchPage page = windows[i].getActivePage();
      if (page == null)
        continue;

      IViewPart part = page.findView(viewId);
          
      if (part != null)
        return part;
    }
	
	return null;
  }
  
}
