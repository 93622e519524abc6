/*
 * Reuses the JDT new class page but shows only the source folder and package fields. createControl
 * lays them out in a four-column grid, passing that count to each create call. It then points the
 * container at the active project's Java project and starts with the default package. Page status
 * combines only the container check and the package or enclosing type check, so the hidden type
 * fields never block the page.
 */
package com.obnonor.mda.wizards.code;

import com.obnonor.mda.wizards.code.common.MdaEventModel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.NewClassWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class MdaCodeGenerationSettingPage extends NewClassWizardPage {
  
    private MdaEventModel eventModel;

    public MdaCodeGenerationSettingPage(MdaEventModel eventModel) {
        super();
        this.eventModel = eventModel;
        setTitle("Configure for code generation");
        setDescription("Select the location/package for the generated files.");
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());

        int nColumns = 4;

        GridLayout layout = new GridLayout();
        layout.numColumns = nColumns;
        composite.setLayout(layout);
        // pick & choose the wanted UI components

        createContainerControls(composite, nColumns);
        createPackageControls(composite, nColumns);

        setControl(composite);

        Dialog.applyDialogFont(composite);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,	"org.eclipse.jdt.ui.new_class_wizard_page_context");
        initContainerPage(JavaCore.create(eventModel.getActiveProject()));
        // Runs after initContainerPage so that the source folder chosen there is used; the empty
        // name gives that folder's default package.
        setPackageFragment(getPackageFragmentRoot().getPackageFragment(""),	true);
    }

    @Override
    protected void handleFieldChanged(String fieldName) {
        super.handleFieldChanged(fieldName);
        // Only the container status and the package or enclosing type status count; the type name
        // checks of the full class page are left out because those fields are not shown.
        updateStatus(new IStatus[] {fContainerStatus, isEnclosingTypeSelected() ? fEnclosingTypeStatus : fPackageStatus });
    }
}
