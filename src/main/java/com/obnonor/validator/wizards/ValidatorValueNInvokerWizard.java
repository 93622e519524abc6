/*
 * Wizard for setting a validator's value and invoker, with five pages added in order: init, value
 * selection, validator summary, invoker selection and invoker summary. The init page's
 * chooseOtherComponent and chooseOtherInvoker selections decide which page may finish and which
 * page writes the result. canFinish and performFinish both branch on the current page's type, so
 * finishing from an invoker page also runs the value step before the invoker step. Both selection
 * pages share the designer and the active editor's file.
 */
package com.obnonor.validator.wizards;

import com.obnonor.designer.ObnonorDesignerPlugin;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventWizardBundle;
import com.obnonor.plugin.common.treeview.AbstractNxTreeViewObject;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ValidatorValueNInvokerWizard extends Wizard {
    
    protected AbstractNxTreeViewObject validator;
    protected ElementModel component;
    private ValidatorValueNInvokerWizardInitPage initPage;
    private SelectValidatorValuePage selectValuePage;
    private ValidatorSummaryPage validatorSummaryPage;
    private SelectValidatorInvokerPage selectInvokerPage;
    private ValidatorInvokerSummaryPage invokerSummaryPage;
    
    /**
     * Either argument may be null; getDesigner then falls back to the component or to the active
     * editor.
     */
    public ValidatorValueNInvokerWizard(AbstractNxTreeViewObject validator, ElementModel component) {
        this.validator = validator;
        this.component = component;
        setWindowTitle("Validator Value and Invoker Wizard - Obnonor Studio");
        ImageDescriptor descriptor = ObnonorDesignerPlugin.getImageDescriptor(EventWizardBundle
                .getString("EventWizard.icon"));
        if (descriptor != null) {
            setDefaultPageImageDescriptor(descriptor);
        }
    }
    
    /**
     * Page order sets the default Next path, though ValidatorSummaryPage overrides its own next
     * page. A given component preselects an element in both selection pages.
     */
    public void addPages() {
        super.addPages();
        initPage = new ValidatorValueNInvokerWizardInitPage(validator, component);
        addPage(initPage);
        Designer designer = getDesigner();
        // Needs an active Obnonor XML editor, or this call fails.
        IFile file = DesignerIDEHelper.getActiveObnonorXmlEditor2()._file;
        selectValuePage = new SelectValidatorValuePage(designer, file);
        if (component != null) {
            selectValuePage.setInitSelectedElement(component);
        }
        addPage(selectValuePage);
        validatorSummaryPage = new ValidatorSummaryPage();
        addPage(validatorSummaryPage);
        selectInvokerPage = new SelectValidatorInvokerPage(designer, file);
        if (component != null) {
            selectInvokerPage.setInitSelectedElement(component);
        }
        addPage(selectInvokerPage);
        invokerSummaryPage = new ValidatorInvokerSummaryPage();
        addPage(invokerSummaryPage);
    }

    /**
     * On the init page, finishing is blocked while either other-component or other-invoker is
     * selected. On the value or summary page it needs a complete page and other-invoker
     * unselected, since the invoker pages must follow. On the invoker pages only completeness
     * counts, and any other page cannot finish.
     */
    public boolean canFinish() {
        IWizardPage currentPage = getContainer().getCurrentPage();
        if (currentPage instanceof ValidatorValueNInvokerWizardInitPage) {
            if (initPage.chooseOtherComponent.getSelection() || initPage.chooseOtherInvoker.getSelection()) {
                return false;
            }
            return currentPage.isPageComplete();
        }
        else if ((currentPage instanceof SelectValidatorValuePage) || (currentPage instanceof ValidatorSummaryPage)) {
            if (currentPage.isPageComplete() && (!initPage.chooseOtherInvoker.getSelection())) {
                return true;
            } else {
                return false;
            }
        }
        else if ((currentPage instanceof SelectValidatorInvokerPage) || (currentPage instanceof ValidatorInvokerSummaryPage)) {
        	return currentPage.isPageComplete();
        }
        return false;
    }

    /**
     * From the invoker pages the value step runs first, then the init page's validator element is
     * handed to selectInvokerPage before it writes the invoker. Always returns true.
     */
    public boolean performFinish() {
    	IWizardPage currentPage = getContainer().getCurrentPage();
    	if (currentPage instanceof ValidatorValueNInvokerWizardInitPage) {
    		initPage.updateValueNInvoker();
    	} else if ((currentPage instanceof SelectValidatorValuePage)
                || (currentPage instanceof ValidatorSummaryPage)) {
            // The summary follows the value page only when another component was chosen; from the
            // init page its attribute is the init page's.
            if (initPage.chooseOtherComponent.getSelection()) {
                selectValuePage.updateValue();
            }
            else {
                initPage.updateValueNInvoker();
            }
    	} else if ((currentPage instanceof SelectValidatorInvokerPage)
            || (currentPage instanceof ValidatorInvokerSummaryPage)) {
            if (initPage.chooseOtherComponent.getSelection()) {
            	selectValuePage.updateValue();
            }
            else {
            	initPage.updateValueNInvoker();
            }
            selectInvokerPage.setValidator(initPage.validatorTreeObject.getElement());
            selectInvokerPage.updateSelectedInvoker();
    	}
        return true;
    }

    /**
     * Takes the first non-null designer from the validator tree object, then the component, then
     * the active Obnonor XML editor.
     */
    private Designer getDesigner() {
        Designer retval = null;
        if (validator != null) {
            retval = validator.getDesigner();
        }
        if (retval == null && component != null) {
            retval = component.getDesigner();
        }
        if (retval == null) {
            retval = DesignerIDEHelper.getActiveObnonorXmlEditor2()
                    .getObnonorVisualEditor().getDesigner();
        }
        return retval;
    }
}
