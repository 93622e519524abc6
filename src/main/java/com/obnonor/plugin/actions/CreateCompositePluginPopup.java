/*
 * Context-menu action for the structural outline that moves the selected designer elements into a
 * new composite plugin element. selectionChanged remembers the ElementModel behind an outline
 * node, and run uses that model's designer to read the full current selection. run then checks
 * that all selected elements share one parent and opens the composite wizard for the active visual
 * editor's project. When the wizard finishes, the selection is refactored into an element with the
 * wizard's tag name and written as UTF-8 into the UI file the wizard created.
 */
package com.obnonor.plugin.actions;

import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.designer.outline.StructuralContentOutlineObject;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.plugin.wizards.elements.NewCompositeBridgeObjectWizard;
import com.obnonor.visualeditor.element.ElementModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class CreateCompositePluginPopup implements
		IObjectActionDelegate {

	/**
	 * Set only by selectionChanged; run dereferences it, so an outline element must have been
	 * selected before the action runs.
	 */
	private ElementModel _elementModel = null;
	
	/**
	 * Constructor for CreateCompositePluginPopup.
	 */
	public CreateCompositePluginPopup() {
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
	
		// The element set comes from the designer's own selection, not from the single outline
		// node, so several elements can be refactored at once.
		Vector<ElementModel> elementModel = _elementModel.getDesigner().getSelectedElement(); 
		
		// Refactoring into one composite is only allowed when every selected element has the same
		// parent.
		if (!DesignerIDEHelper.isValidRefactorSelection(elementModel))  {
			SafeMessageDialog.errorMessage("Obnonor Studio - Refactor Error",
					"Can not refactor selected elements. Cause:  All selected elements need to have the same parent.");
			return;
		}
		
		NewCompositeBridgeObjectWizard wizard = new NewCompositeBridgeObjectWizard();
		// The wizard is seeded with the project of the file open in the active visual editor.
		IFile vefile = DesignerIDEHelper.getActiveObnonorVisualEditor().getFile();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(vefile.getProject()));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		
		// Cancelling the wizard leaves both the designer and the file system untouched.
		if (dialog.open() == Window.OK) {
			
			IFile uiFile = wizard.getUiFile();
			String tagName = wizard.getTagName();
			
			
			// The new composite element is created in the current designer under the tag name
			// chosen in the wizard.
			ElementModel composite = _elementModel.getDesigner().createElementModel(tagName,null,0);
									
			String content = DesignerIDEHelper.refactorSelectedElements(composite,true);
				
			// The content is encoded as UTF-8 bytes before it is written to the file.
			InputStream stream = new ByteArrayInputStream(StringUtil.changeToUTF8Bytes(content));
			
			try {
				// Forces the write and keeps local history; a failure is printed and reported to
				// the user, and the wizard result stays as created.
				uiFile.setContents(stream, true, true,new NullProgressMonitor());
				
			} catch (CoreException e) {
				
				e.printStackTrace();
				SafeMessageDialog.errorMessage("Obnonor Studio - Refactor Error",
						"Can not write refactored content to " + uiFile.getFullPath() + ". Cause:  " + e.getMessage());
				
			}			
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The cast assumes the workbench delivers a StructuredSelection; a selection that is not
		// an outline node keeps the previously stored element model.
		StructuredSelection sSelection = (StructuredSelection) selection;
        Object object = sSelection.getFirstElement();
        
        if (object instanceof StructuralContentOutlineObject) {
        	_elementModel = ((StructuralContentOutlineObject)object).getElement();
        }
	}

}
