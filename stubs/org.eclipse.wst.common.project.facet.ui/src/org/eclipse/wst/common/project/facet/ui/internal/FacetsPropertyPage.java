// Stand-in for org.eclipse.wst.common.project.facet.ui (not served by any registry):
//  the host's Project > Properties > Project Facets page, over the real facet core.
package org.eclipse.wst.common.project.facet.ui.internal;

import java.util.Collections;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.ui.ModifyFacetedProjectWizard;

/**
 * Shows the facets of the project; its button opens the ModifyFacetedProjectWizard on the project
 * to add or remove facets, first converting a project that has no facets to faceted form.
 */
public class FacetsPropertyPage extends PropertyPage {

	private Table facetsTable;

	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout());
		facetsTable = new Table(panel, SWT.BORDER);
		facetsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		Button modify = new Button(panel, SWT.PUSH);
		modify.setText("Add/Remove Project Facets..."); //$NON-NLS-1$
		modify.addListener(SWT.Selection, e -> {
			try {
				// Pressing the button converts a project without facets before the wizard opens,
				// so Cancel leaves it faceted; the facet UI's page edits the facets in the page
				// itself.
				new WizardDialog(getShell(), new ModifyFacetedProjectWizard(ProjectFacetsManager.create(getProject(), true, null))).open();
			} catch (CoreException ex) {
				setErrorMessage(ex.getMessage());
			}
			refresh();
		});
		refresh();
		return panel;
	}

	private IProject getProject() {
		return Adapters.adapt(getElement(), IProject.class);
	}

	private void refresh() {
		facetsTable.removeAll();
		try {
			IFacetedProject fproj = ProjectFacetsManager.create(getProject());
			for (IProjectFacetVersion fv : fproj == null ? Collections.<IProjectFacetVersion> emptySet() : fproj.getProjectFacets())
				new TableItem(facetsTable, SWT.NONE).setText(fv.getProjectFacet().getLabel() + " " + fv.getVersionString()); //$NON-NLS-1$
		} catch (CoreException e) {
			setErrorMessage(e.getMessage());
		}
	}
}
