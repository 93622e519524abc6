/*
 * Runs validator creation through a chain of pages: init, validator selection, new class, summary,
 * then invoker selection and invoker summary. The constructor picks a schema parser by the
 * project's UI syntax type, and that parser feeds the init page. The init page's element model is
 * the state the pages share. On finish, the current page first pushes its own input into that
 * model. createValidator then either passes the model to a parent wizard's selection page, when
 * this wizard is nested, or inserts it at index 0 under the designer's root element and marks the
 * editor dirty.
 */
package com.obnonor.validator.wizards;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.wizards.NewClassWizard;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardPage;

public class NewValidatorWizard extends NewClassWizard {

	/**
	 * Set when this wizard runs nested inside another validator wizard. When it is non-null,
	 * createValidator hands the model to the parent's selectValidatorsPage instead of the
	 * document, and isDerived returns true.
	 */
	protected NewValidatorWizard parentWizard;

	protected SchemaParser schemaParser;

	protected Designer designer;

	protected ValidatorWizardInitPage validatorWizardInitPage;
	protected SelectValidatorsPage selectValidatorsPage;
	protected ValidatorSummaryPage validatorSummaryPage;
	
	protected SelectValidatorInvokerPage selectValidatorInvokerPage;
	protected ValidatorInvokerSummaryPage validatorInvokerSummaryPage;
	
	private ElementModel selectedElement;
	
	/**
	 * Passed to the init page in addPages, so setSelectedTreeNode only has an effect if it is
	 * called before the pages are added.
	 */
	private ISelection selectedTreeNode = null;


	public NewValidatorWizard(Designer designer) {
		this(designer, null);
	}

	public NewValidatorWizard(Designer designer, ElementModel selectedElement) {
		this(null, designer, selectedElement);
	}

	public NewValidatorWizard(NewValidatorWizard parentWizard, Designer designer) {
		this(parentWizard, designer, null);
	}

	public NewValidatorWizard(NewValidatorWizard parentWizard, Designer designer, ElementModel selectedElement) {
		this.parentWizard = parentWizard;
		this.designer = designer;
		this.selectedElement = selectedElement;
		
		setWindowTitle("New Validator Wizard");
		setDefaultPageImageDescriptor(DesignerPluginImages.getDescriptor("com.obnonor.designer.validator_wizard.gif"));
	
		IProject project = designer.getProject();
		// Any syntax type other than NXML uses the openxal validator schema; only NXML uses the
		// obnonor one.
		if (ObnonorProjectSettings.getProjectUiSyntaxType(project) != UISyntaxType.NXML) {
			schemaParser = SchemaManager.getSchemaRepository(project).getSchemaParser("http://openxal.org/core/validator");
		} else {
			schemaParser = SchemaManager.getSchemaRepository(project).getSchemaParser("http://obnonor.com/validator");
		}
	}

	@Override
	public void addPages() {
		// The init page is added first and so becomes the starting page, which
		// NewValidatorClassPage casts to and createValidator reads elementModel from.
		validatorWizardInitPage = new ValidatorWizardInitPage(designer, schemaParser, selectedElement);
		validatorWizardInitPage.setSelectedTreeNode(selectedTreeNode);
		addPage(validatorWizardInitPage);
		selectValidatorsPage = new SelectValidatorsPage();
		addPage(selectValidatorsPage);
		
		// Stored in the inherited _classWizard field, which createValidatorClass calls createType
		// on.
		_classWizard = new NewValidatorClassPage(designer);
		addPage(_classWizard);

		validatorSummaryPage = new ValidatorSummaryPage();
		addPage(validatorSummaryPage);
		
		// Assumes an active Obnonor XML editor exists when pages are added; its file backs the
		// invoker selection page.
		IFile file = DesignerIDEHelper.getActiveObnonorXmlEditor2()._file;

		selectValidatorInvokerPage = new SelectValidatorInvokerPage(designer, file);
		addPage(selectValidatorInvokerPage);

		validatorInvokerSummaryPage = new ValidatorInvokerSummaryPage();
		addPage(validatorInvokerSummaryPage);
	}

	/**
	 * Each branch first pushes the current page's pending input into the shared element model and
	 * then creates the validator. The method returns true on every path, so finishing always
	 * closes the wizard.
	 */
	@Override
	public boolean performFinish() {
		IWizardPage page = this.getContainer().getCurrentPage();
		
		if (page instanceof ValidatorWizardInitPage) {
			validatorWizardInitPage.updateElementModel();
			createValidator();
		} else if (page instanceof NewValidatorClassPage) {
			((NewValidatorClassPage)_classWizard).setValidatorClass();
			createValidator();
		} else if (page instanceof SelectValidatorsPage) {
			selectValidatorsPage.addValidatorsToChain();
			createValidator();
		} else if (page instanceof ValidatorSummaryPage) {
			createValidator();
		} else if (page instanceof SelectValidatorInvokerPage || page instanceof ValidatorInvokerSummaryPage) {
			// On the invoker pages the validator is created first. Its model is then given to the
			// invoker page, which writes the call to its id into the chosen event attribute.
			createValidator();
			
			selectValidatorInvokerPage.setValidator(validatorWizardInitPage.elementModel);
			selectValidatorInvokerPage.updateSelectedInvoker();
		}

		return true;
	}

	protected void createValidator() {
		if (parentWizard != null) {
			parentWizard.selectValidatorsPage.insertInnerValidator(validatorWizardInitPage.elementModel);
		} else {
			// Without a parent wizard, the model's file element is loaded as a new element at
			// index 0 under the root. Listeners are then notified and the editor is marked dirty.
			ElementModel parent = designer.getRootElement();
			ElementModel model = designer.createElementModel(validatorWizardInitPage.elementModel.getFileElement(), parent, 0);
			designer.fireElementAdded(model, parent);
			DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
		}

		// The class is generated through the superclass finish only when the init page's new-class
		// checkbox exists, is not disposed and is ticked.
		if (validatorWizardInitPage.newValidatorClassCheckbox != null && !validatorWizardInitPage.newValidatorClassCheckbox.isDisposed() 
				&& validatorWizardInitPage.newValidatorClassCheckbox.getSelection()) {
			super.performFinish();
		}
	}
	
	public void createValidatorClass() {
		// Runs createType in the wizard container, forked and not cancelable. A CoreException is
		// wrapped so that its message reaches an error dialog, while an interruption is ignored
		// silently.
		IRunnableWithProgress runnable = new IRunnableWithProgress () {
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					_classWizard.createType(monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} catch (InterruptedException e) {
				} finally {
					monitor.done();
				}
			}
		};
		
		try {
			getContainer().run(true, false, runnable);
		} catch (InterruptedException e) {
		} catch (InvocationTargetException e) {
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
		}
	}
	
	@Override
	public boolean canFinish() {
		IWizardPage currentPage = this.getContainer().getCurrentPage();
		
		// On the init page, finishing is allowed only when the page is complete and the new-class
		// box is unticked, so a ticked box sends the user on to the class page. When the checkbox
		// is missing or disposed, page completeness alone decides.
		if (currentPage instanceof ValidatorWizardInitPage) {
			if (((ValidatorWizardInitPage) currentPage).newValidatorClassCheckbox != null && !((ValidatorWizardInitPage) currentPage).newValidatorClassCheckbox.isDisposed()) {
				if (currentPage.isPageComplete() && !((ValidatorWizardInitPage) currentPage).newValidatorClassCheckbox.getSelection()) {
					return true;
				} else {
					return false;
				}
			} else {
				return currentPage.isPageComplete();
			}
		} else if (currentPage instanceof NewValidatorClassPage || currentPage instanceof SelectValidatorsPage || currentPage instanceof ValidatorSummaryPage || currentPage instanceof SelectValidatorInvokerPage || currentPage instanceof ValidatorInvokerSummaryPage) {
			return currentPage.isPageComplete();
		} else {
			return false;
		}
	}

	public boolean isDerived() {
		if (parentWizard != null) {
			return true;
		}
		return false;
	}
	
	public void setSelectedTreeNode(ISelection selectedTreeNode) {
		this.selectedTreeNode = selectedTreeNode;
	}
}
