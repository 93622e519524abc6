/*
 * Wraps the JDT new-class page to create a Java formatter class that implements
 * com.obnonor.plugin.data.formatter.Formatter. The constructor preconfigures the class name,
 * interface and source root from the project settings. Leaving the page writes the qualified class
 * name into the model's element, and performFinished later generates the type and opens it. The
 * model's element must exist before getNextPage runs.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.data.DataPlugin;
import com.obnonor.designer.utils.DesignerIDEHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;

public class NewFormatterClassWizardPage extends NewClassWizardPage implements IPerformedFinishedPage {
	private static final String PAGE_ICON = FormatterWizardBundle.getString("NewFormatterClassWizardPage.icon"); //$NON-NLS-1$
	
	private FormatterWizardModel formatterWizardModel;

	public NewFormatterClassWizardPage(FormatterWizardModel wizardModel) {
		this.formatterWizardModel = wizardModel; 
		setSuperClass("java.lang.Object", true);
		List<String> superInterfaces = new ArrayList<String>();
		superInterfaces.add("com.obnonor.plugin.data.formatter.Formatter");
		setSuperInterfaces(superInterfaces, true);
		
		IJavaProject jproj= JavaCore.create(wizardModel.getElementModel().getDesigner().getProject());
		// Turns off the main method and constructor stubs, turns on stubs for inherited abstract
		// methods, and lets the user change these choices.
		setMethodStubSelection(false, false, true, true);
		setTypeName("MyFormatter", true);
	    // The source root comes from the client source path in the project settings.
	    IPackageFragmentRoot pfr = jproj.getPackageFragmentRoot(ObnonorProjectSettings.getInstance(wizardModel.getElementModel().getDesigner().getProject()).getClientSource());
	    setPackageFragmentRoot(pfr, true);

		setImageDescriptor(DataPlugin.getImageDescriptor(PAGE_ICON));
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			((WizardDialog)getContainer()).updateSize();
			doPageStatusUpdate();
		}
	}
	
	private void doPageStatusUpdate() {
		// Only one of the enclosing-type status or the package status applies, depending on
		// whether an enclosing type is selected; updateStatus shows the most severe status in the
		// list.
		updateStatus(new IStatus[] { 
				fContainerStatus, 
				isEnclosingTypeSelected() ? fEnclosingTypeStatus : fPackageStatus, 
				fTypeNameStatus, 
				fModifierStatus, 
				fSuperClassStatus,
				fSuperInterfacesStatus
		});
	}
	
	@Override
	public IWizardPage getNextPage() {
		// An empty package gives the bare type name, such as MyFormatter; otherwise com.acme plus
		// MyFormatter gives com.acme.MyFormatter. This runs each time the wizard asks for the next
		// page, so the attribute follows the latest input.
		String packageName = getPackageText();
		String fullClassName = "";
		if (packageName == null || packageName.length() == 0) {
			fullClassName = getTypeName();
		} else {
			fullClassName = packageName + "." + getTypeName();
		}
		formatterWizardModel.getElement().setAttribute("class", fullClassName);
		return super.getNextPage();
	}

	public void performFinished() {
		// createType writes the Java file; the new class then opens without activation, and the
		// designer's file is opened with activation so it ends up in front.
		WorkspaceModifyOperation op= new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				try {
					createType(monitor);
					IResource file = getCreatedType().getResource();
					if (file != null && file instanceof IFile) {
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						IFile logicFile = DesignerIDEHelper.getEditorForDesigner(formatterWizardModel.getElementModel().getDesigner()).getFile();
						IDE.openEditor(page, (IFile)file, false);
						IDE.openEditor(page, logicFile, true);
					}
				} catch (InterruptedException exception) {
					exception.printStackTrace();
				}
			}
		};	
		
		try {
			// Runs in the UI thread rather than forked, and can be cancelled; failures are only
			// printed.
			getContainer().run(false, true, op);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
