// Stand-in for org.eclipse.jst.servlet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core and WTP data models.
package org.eclipse.jst.servlet.ui.project.facet;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jst.j2ee.web.project.facet.WebFacetUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizardPage;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.ui.ModifyFacetedProjectWizard;

/**
 * First page of the new dynamic web project wizard: the project name (the model's
 * FACET_PROJECT_NAME) and the version of the primary facet, the dynamic web module. Choosing a
 * version sets the working copy's facets to the configuration for that version.
 */
public class WebProjectFirstPage extends DataModelWizardPage {

	private static final String FACET_PROJECT_NAME = "IFacetDataModelProperties.FACET_PROJECT_NAME"; //$NON-NLS-1$
	private static final String FACETED_PROJECT_WORKING_COPY = "IFacetProjectCreationDataModelProperties.FACETED_PROJECT_WORKING_COPY"; //$NON-NLS-1$

	protected IProjectFacet primaryProjectFacet = WebFacetUtils.WEB_FACET;
	protected Combo primaryVersionCombo;

	public WebProjectFirstPage(IDataModel model, String pageName) {
		super(model, pageName);
		setTitle("Dynamic Web Project"); //$NON-NLS-1$
		setDescription("Create a standalone Dynamic Web project."); //$NON-NLS-1$
	}

	protected String[] getValidationPropertyNames() {
		return new String[] { FACET_PROJECT_NAME };
	}

	/** The working copy of the model, or else of the wizard. */
	protected IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy() {
		Object workingCopy = model.isProperty(FACETED_PROJECT_WORKING_COPY) ? model.getProperty(FACETED_PROJECT_WORKING_COPY) : null;
		if (workingCopy == null && getWizard() instanceof ModifyFacetedProjectWizard)
			workingCopy = ((ModifyFacetedProjectWizard) getWizard()).getFacetedProjectWorkingCopy();
		return (IFacetedProjectWorkingCopy) workingCopy;
	}

	protected Composite createTopLevelComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		new Label(composite, SWT.NONE).setText("Project name:"); //$NON-NLS-1$
		Text name = new Text(composite, SWT.BORDER);
		name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		synchHelper.synchText(name, FACET_PROJECT_NAME, null);
		new Label(composite, SWT.NONE).setText(primaryProjectFacet.getLabel() + " version:"); //$NON-NLS-1$
		primaryVersionCombo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
		primaryVersionCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		primaryVersionCombo.addListener(SWT.Selection, e -> {
			IProjectFacetVersion fv = findVersion(primaryVersionCombo.getText());
			if (fv != null)
				getFacetedProjectWorkingCopy().setProjectFacets(getFacetConfiguration(fv));
		});
		IFacetedProjectWorkingCopy workingCopy = getFacetedProjectWorkingCopy();
		if (workingCopy.getProjectFacetVersion(primaryProjectFacet) == null)
			workingCopy.addProjectFacet(workingCopy.getHighestAvailableVersion(primaryProjectFacet));
		updatePrimaryVersions();
		return composite;
	}

	/** The available version whose string, or whose number, equals the text. */
	private IProjectFacetVersion findVersion(String text) {
		for (IProjectFacetVersion fv : getFacetedProjectWorkingCopy().getAvailableVersions(primaryProjectFacet)) {
			try {
				if (fv.getVersionString().equals(text) || Double.parseDouble(fv.getVersionString()) == Double.parseDouble(text))
					return fv;
			} catch (NumberFormatException e) {
				// a version that is no number matches by its string only
			}
		}
		return null;
	}

	/** The project's facets with the primary facet at the given version. */
	protected Set<IProjectFacetVersion> getFacetConfiguration(IProjectFacetVersion primaryFV) {
		Set<IProjectFacetVersion> config = new HashSet<IProjectFacetVersion>();
		for (IProjectFacetVersion fv : getFacetedProjectWorkingCopy().getProjectFacets()) {
			if (fv.getProjectFacet() != primaryFV.getProjectFacet())
				config.add(fv);
		}
		config.add(primaryFV);
		return config;
	}

	/** Fills the version combo with the available versions and selects the current one. */
	protected void updatePrimaryVersions() {
		IFacetedProjectWorkingCopy workingCopy = getFacetedProjectWorkingCopy();
		IProjectFacetVersion current = workingCopy.getProjectFacetVersion(primaryProjectFacet);
		primaryVersionCombo.removeAll();
		for (IProjectFacetVersion fv : workingCopy.getAvailableVersions(primaryProjectFacet)) {
			primaryVersionCombo.add(fv.getVersionString());
			if (fv == current)
				primaryVersionCombo.select(primaryVersionCombo.getItemCount() - 1);
		}
	}
}
