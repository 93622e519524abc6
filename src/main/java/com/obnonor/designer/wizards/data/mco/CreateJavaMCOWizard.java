package com.obnonor.designer.wizards.data.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.wizards.NewClassWizard;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.ObnonorEventWizardPage;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.project.CreateJavaMCODefinitionWizardPage;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.xsd.XSDAttributeDeclaration;

public class CreateJavaMCOWizard extends NewClassWizard {

    /**
     * Fully qualified name set as the forced superclass on the definition page.
     */
    public static final String MCO_BASE_CLASS = "com.obnonor.client.mco.AbstractMco";

    private static final String MCO_WIZARD_TITLE = "Managed Client Object";

    private String _functionName						= null;
    private XSDAttributeDeclaration	_functionNode		= null;

    protected String                _eventHandler       = null;
    protected String                _componentName      = null;

    protected ArrayList             _additionalMethods  = new ArrayList();
    protected ArrayList             _additionalImports  = new ArrayList();

    protected boolean nested = false;

    protected EventModel eventModel = null;

    /**
     * Creates a new java class wizard that will be invoked from the designer
     */
    public CreateJavaMCOWizard() {
        this(false);
        setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
    }

    /**
     * Creates a new java class wizard that will be invoked from the designer
     */
    public CreateJavaMCOWizard(EventModel eventModel) {
        this(false);
        this.eventModel = eventModel;
        setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
    }

    /**
     * Creates a new java class wizard that will be invoked from the designer
     */
    public CreateJavaMCOWizard(boolean nested) {
        super();
        this.nested = nested;
        setNeedsProgressMonitor(true);

        setWindowTitle(MCO_WIZARD_TITLE);
        setDefaultPageImageDescriptor(DesignerPluginImages.DESC_MCO_WIZARD);
    }

    /**
     * Adds the last page to the wizard.
     */
    public void addPages() {
        // The superclass pages are added first; the definition page is appended last.
        super.addPages();

        // add a custom wizard page
        _classWizard = new CreateJavaMCODefinitionWizardPage(this.eventModel);
        _classWizard.setWizard(this);
        _classWizard.init(null);
        _classWizard.setSuperClass(MCO_BASE_CLASS, true);

        // get the source root from the active project
        if(_activeProject != null) {
            IJavaProject iJavaProject = JavaCore.create(_activeProject);
            // When the project cannot be turned into a Java project, the root is left as init set
            // it.
            if(iJavaProject != null) {
                IPackageFragmentRoot fragment = iJavaProject.getPackageFragmentRoot(ObnonorProjectSettings.getInstance(_activeProject).getClientSource());
                _classWizard.setPackageFragmentRoot(fragment, true);
            }
        } else {
            _classWizard.setPackageFragmentRoot(null, true);
        }

        addPage(_classWizard);
    }

    /**
     * Called by superclass when the Finish button is pressed. It delegates
     * to the class definition page.
     */
    public boolean performFinish() {
        ((CreateJavaMCODefinitionWizardPage)_classWizard).performFinish();
        return true;
    }

    public void setEventHandler(String eventHandler) {
        _eventHandler = eventHandler;
    }

    public void setComponentName(String componentName) {
        _componentName = componentName;
    }

    // additional methods for the java class
    public void addAdditionalMethods(String[] additionalMethods) {
        // Entries are appended, so repeated calls accumulate, and duplicates are kept.
        for(int i=0; i<additionalMethods.length; i++) {
            _additionalMethods.add(additionalMethods[i]);
        }
    }

    // additional imports for the java class
    public void addAdditionalImports(String[] additionalImports) {
        // Same append behaviour as addAdditionalMethods.
        for(int i=0; i<additionalImports.length; i++) {
            _additionalImports.add(additionalImports[i]);
        }
    }

    /**
     * Event wizard page that can always flip to the next page when nested.
     */
    class NestedObnonorEventWizardPage extends ObnonorEventWizardPage {
        protected boolean   nested = false;

        /**
         * Construct the page.
         */
        public NestedObnonorEventWizardPage(IProject project, boolean nested) {
            super(project);
            this.nested = nested;
        }

        /**
         * @see org.eclipse.jface.wizard.WizardPage#canFlipToNextPage()
         */
        public boolean canFlipToNextPage() {
            if(nested)
                return true;

            return super.canFlipToNextPage();
        }

        public void setVisible(boolean visible) {
            super.setVisible(visible);
        }
    }
}
