/*
 * Context action that edits the CDATA text of an element picked in the JSP outline.
 * selectionChanged keeps the element when exactly one outline object is selected. run opens a Java
 * source editor on that element's first child when it is a CDATA section. On OK, it writes the new
 * text to the element and records the old and new text with the designer's undo/redo action.
 */
package com.obnonor.wtp.actions;

import com.obnonor.designer.dialogs.JavaSourceEditorDialog;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.wtp.outline.jsp.JSPContentOutlineObject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Node;

public class EditJSPNodeAction implements IObjectActionDelegate {
	
	/**
	 * Keeps the last single outline element. An empty, multiple or other selection leaves it
	 * unchanged, so run acts on the earlier element.
	 */
	private ElementModel selectedElement = null;

	public EditJSPNodeAction() {
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		int res = Window.OK;
		String newStr = "";
		if(selectedElement != null) {
			Node cdata = selectedElement.getFileElement().getFirstChild();
			// Only a CDATA first child is edited. Any other content makes run do nothing.
			if(cdata instanceof CDATASection) {
				String orig = cdata.getTextContent();
				JavaSourceEditorDialog jsed = new JavaSourceEditorDialog(shell, orig);
				res = jsed.open();
				if(res == Window.OK){
					newStr = jsed.getSourceText();
					selectedElement.setElementText(newStr, true);
					// The original text is passed so that undo can restore it.
					selectedElement.getDesigner().getUndoRedoAction().replaceElementText(selectedElement, newStr, orig);
				}
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if(selection.isEmpty())
			return;
		
		if (selection instanceof IStructuredSelection) {
			Object[] objs = ((IStructuredSelection)selection).toArray();
			if(objs.length == 1){
				if(objs[0] instanceof JSPContentOutlineObject){
					selectedElement = ((JSPContentOutlineObject)objs[0]).getElement();
				}
			}
		}
	}

}
