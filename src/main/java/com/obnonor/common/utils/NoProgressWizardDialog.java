/*
 * Wizard dialog that, after JFace builds the normal dialog area, shrinks the progress monitor
 * strip to zero height when the wizard says it needs no progress monitor.
 */
package com.obnonor.common.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class NoProgressWizardDialog extends WizardDialog {

    public NoProgressWizardDialog(Shell shell, IWizard newWizard) {
        super(shell, newWizard);
    }
    
    protected Control createDialogArea(Composite parent) {
        Control res = super.createDialogArea(parent);
        // Collapse the progress monitor area when the wizard does not need it
        if (!getWizard().needsProgressMonitor()) {
            IProgressMonitor monitor = getProgressMonitor();
            // If the monitor is not a widget, or its layout data is not a GridData, the strip
            // keeps its normal height.
            if (monitor instanceof Control) {
                Object layoutData = ((Control)monitor).getLayoutData();
                if (layoutData instanceof GridData) {
                    ((GridData)layoutData).heightHint = 0;
                }
            }
            
        }
        
        return res;
    }

}
