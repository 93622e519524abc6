/*
 * Opens the SOAP service request wizard for a WSDL file and an optional operation, after checking
 * that the target project can use it. run(IAction) rejects projects with any of three natures, and
 * projects below version 4.5.0 without jRex support. When neither web service nor jRex support is
 * present, it offers to open the project's property dialog. Otherwise it calls run(), which builds
 * the request model and opens the wizard dialog. Whether a designer was supplied decides if the
 * request is created in that designer or in the project.
 */
package com.obnonor.webservice.wsdl.actions;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.data.request.newImpl.wizards.ServiceRequestModel;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.webservice.wizards.soap.SoapRequstWizardNew;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;

/**
 * CreateSOAPRequestActionDelegate is designed to create a new SOAP service request
 */
public class CreateSOAPRequestActionDelegate implements IObjectActionDelegate {

	private IProject project;

	private IFile wsdlFile;

    private WSDLOperationElement operationElement;
    
    private Designer designer;

	private boolean isEmbedded;
	
	/**
	 * Takes the project from the designer and then keeps the designer itself, so run() builds the
	 * wizard for the current designer.
	 */
	public CreateSOAPRequestActionDelegate(Designer designer, IFile wsdlFile, WSDLOperationElement operationElement, boolean isEmbedded2) {
	    this(designer.getProject(), wsdlFile, operationElement, isEmbedded2);
	    this.designer = designer;
	}
	
	public CreateSOAPRequestActionDelegate(IProject project, IFile wsdlFile, WSDLOperationElement operationElement, boolean isEmbedded) {
		this.project = project;
		this.wsdlFile = wsdlFile;
		this.operationElement = operationElement;
		this.isEmbedded = isEmbedded;
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {}


	/**
	 * Both branches copy the embedded flag into the model. They differ only in the
	 * create-in-current-designer flag and in which wizard constructor receives the designer or the
	 * project.
	 */
	public void run() {
		ServiceRequestModel model = new ServiceRequestModel(project);
		SoapRequstWizardNew wizard;
		
		if(this.designer != null){
		    model.setEmbedded(this.isEmbedded);
	        model.setCreateInCurrentDesigner(true);
		    wizard = new SoapRequstWizardNew(this.designer, this.wsdlFile, this.operationElement,model);
		}else{
		    model.setEmbedded(this.isEmbedded);
	        model.setCreateInCurrentDesigner(false);
		    wizard = new SoapRequstWizardNew(this.project, this.wsdlFile, this.operationElement,model);
		}

		WizardDialog dialog = new ObnonorDataWizardDialog(Display
				.getCurrent().getActiveShell(), wizard);
		dialog.setPageSize(600, 400);
		dialog.open();
	}

	/**
	 * this is an object contribution, so the run method will be called directly
	 */
	public void run(IAction action) {
		// A failing nature lookup is printed and the checks continue, so the project is then
		// treated as having none of those natures.
		try {
			if (project.hasNature("com.obnonor.common.JavaToolkitNature")
					|| project.hasNature("com.obnonor.arex.AjaxToolkitNature")
					|| project.hasNature("com.obnonor.plugin.obnonorPluginProject")) {
				SafeMessageDialog
						.errorMessage(
								"Obnonor Studio - Select Project",
								"This Obnonor WebServices Support is not available on selected Application ");
				return;
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		ObnonorProjectSettings projectSettings = ObnonorProjectSettings.getInstance(this.project);
    	// A negative compareVersion result means the project version is below 4.5.0. Projects with
    	// jRex support pass this check even when they are older.
    	if(projectSettings.compareVersion("4", "5", "0")<0 
    			&& !projectSettings.getjRexSupport()){
			SafeMessageDialog
			.errorMessage(
					"Obnonor Studio - Select Project",
					"This feature is only available on a Obnonor Application version 4.5.0 and higher.");
			return;
		}
		// jRex support counts as sufficient here even without web service support, and sends the
		// flow straight to run().
		if (!ObnonorProjectSettings.getInstance(this.project)
				.hasWebServiceSupport()
				//check if jRex supported even if have no ws support.
				&& !ObnonorProjectSettings.getInstance(this.project).getjRexSupport()) {
			if (SafeMessageDialog
					.questionMessage(
							"Obnonor Web Services Support Required",
							"Do you want to add Obnonor Web Services support to your project?")) {
				IEditorPart editorPart = IDEHelper.getActiveEditor();
				if (editorPart != null && project != null) {
					List readonlyFiles = new LinkedList();
					readonlyFiles.add(this.project);
					// The property dialog takes its target from a selection provider, so the
					// project is wrapped in a one-element structured selection.
					SelectionProvider ssp = new SelectionProvider();
					ssp.setSelection(new StructuredSelection(readonlyFiles));
					PropertyDialogAction action2 = new PropertyDialogAction(
							editorPart.getSite(), ssp);
					action2.run();
					// The property dialog is modal, so this check runs after it closes, and the
					// wizard opens only if the user added web service support there. Declining the
					// question, or having no active editor, ends without a wizard.
					if (ObnonorProjectSettings.getInstance(this.project)
							.hasWebServiceSupport()) {
						run();
					}
				}
			}
		} else {
			run();
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Minimal provider that only holds one selection and ignores listeners. That is all
	 * PropertyDialogAction needs to read the project.
	 */
	class SelectionProvider implements ISelectionProvider {

		private ISelection selection = null;

		public void addSelectionChangedListener(
				ISelectionChangedListener listener) {
		}

		public ISelection getSelection() {
			return selection;
		}

		public void removeSelectionChangedListener(
				ISelectionChangedListener listener) {
		}

		public void setSelection(ISelection selection) {
			this.selection = selection;
		}
	}
}
