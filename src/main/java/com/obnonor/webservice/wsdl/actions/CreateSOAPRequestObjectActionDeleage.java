/*
 * Handles an action on an operation selected in the WSDL editor. It records the structured
 * selection, and on run it takes the WSDL file of the active editor. It then locates the matching
 * operation element by file URL and operation name. Both are handed to
 * CreateSOAPRequestActionDelegate as a non-embedded request.
 */
package com.obnonor.webservice.wsdl.actions;

import com.obnonor.common.utils.IDEHelper;
import com.obnonor.webservice.wizards.soap.WSDLSettingComposite;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.eclipse.wst.wsdl.ui.internal.asd.facade.IOperation;

/**
 * This is the object contribution delegate that creates a SOAP request for a selected WSDL operation
 */
public class CreateSOAPRequestObjectActionDeleage implements IObjectActionDelegate {

    /**
     * Last structured selection passed to selectionChanged, or null for any other kind of
     * selection.
     */
    protected StructuredSelection selection;

    public void run(IAction action) {
	    if (selection.size() > 0) {
	        Object selectedObj = selection.getFirstElement();
	        
	        if (selectedObj instanceof IOperation) {
	        	IOperation operation = (IOperation)selectedObj;
	        	// The WSDL file comes from the active editor's input, which is cast to a
	        	// FileEditorInput.
	        	Object persistable = IDEHelper.getActiveEditor().getEditorInput().getPersistable();
	        	IFile wsdlFile = ((FileEditorInput)persistable).getFile();
	        	String inputStr =wsdlFile.getLocation().toOSString();
	        	// Prefixes "file:" to the OS path, using forward slashes and a single leading slash,
	        	// so the operation can be looked up by URL.
	        	String urlPath=inputStr.replace(File.separatorChar,'/');
	        	// Example: C:\ws\a.wsdl becomes file:/C:/ws/a.wsdl, and /ws/a.wsdl becomes
	        	// file:/ws/a.wsdl.
	        	String wsdlLocation="file:"+(urlPath.startsWith("/")?"":"/")+urlPath;
	        	if(operation!=null){
	        		WSDLOperationElement operationElement =WSDLSettingComposite.findWSDLOperationElement(wsdlLocation,operation.getName());
	        		// Calling run(IAction) rather than run() applies the project nature, version
	        		// and support checks before the wizard opens.
	        		new CreateSOAPRequestActionDelegate(wsdlFile.getProject(), wsdlFile, operationElement,false).run(action);
	        	}
	        }
	    }
	}

    public void selectionChanged(IAction action, ISelection selectionIn) {
	    if (selectionIn instanceof StructuredSelection) {
	        this.selection = (StructuredSelection) selectionIn;
	    } else {
	        this.selection = null;
	    }
	}

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }
}
