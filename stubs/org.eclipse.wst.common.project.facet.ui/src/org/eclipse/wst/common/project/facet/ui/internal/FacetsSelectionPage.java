// Stand-in for org.eclipse.wst.common.project.facet.ui (not served by any registry):
//  only the members this project calls, written from its callers, over the real facet core.
package org.eclipse.wst.common.project.facet.ui.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.IPreset;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectEvent;
import org.eclipse.wst.common.project.facet.core.events.IFacetedProjectListener;

/**
 * Chooses the project's facets: a preset combo and a checked table of the available facets
 * (fixed facets stay checked). Both edit the working copy and show its state; the page is complete
 * while the working copy validates without errors.
 */
public class FacetsSelectionPage extends WizardPage {

	public static final String PAGE_NAME = "facets.selection.page"; //$NON-NLS-1$

	/** The panel holding the preset combo and the facets table. */
	public Composite panel;

	private final IFacetedProjectWorkingCopy fpjwc;
	private Combo presetCombo;
	private Table facetsTable;
	private final List<IPreset> presets = new ArrayList<IPreset>();
	private final IFacetedProjectListener listener = event -> refreshLater();
	private boolean refreshing;

	public FacetsSelectionPage(IFacetedProjectWorkingCopy fpjwc) {
		super(PAGE_NAME);
		this.fpjwc = fpjwc;
		setTitle("Project Facets"); //$NON-NLS-1$
		setDescription("Select the facets of the project."); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout(2, false));
		new Label(panel, SWT.NONE).setText("Configuration:"); //$NON-NLS-1$
		presetCombo = new Combo(panel, SWT.READ_ONLY);
		presetCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		presetCombo.addListener(SWT.Selection, e -> {
			int index = presetCombo.getSelectionIndex();
			if (!refreshing && index >= 0 && index < presets.size())
				fpjwc.setSelectedPreset(presets.get(index).getId());
		});
		facetsTable = new Table(panel, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		facetsTable.setLayoutData(gd);
		facetsTable.addListener(SWT.Selection, e -> {
			if (e.detail == SWT.CHECK && !refreshing)
				toggle((TableItem) e.item);
		});
		fpjwc.addListener(listener, IFacetedProjectEvent.Type.values());
		setControl(panel);
		refresh();
	}

	private void toggle(TableItem item) {
		IProjectFacet facet = (IProjectFacet) item.getData();
		if (fpjwc.getFixedProjectFacets().contains(facet)) {
			item.setChecked(true);
			return;
		}
		// A checked facet gets its highest available version and this stub gives no way to pick
		// another, unlike WTP's facets page, whose version column lets the user choose the facet's
		// version.
		if (item.getChecked())
			fpjwc.addProjectFacet(fpjwc.getHighestAvailableVersion(facet));
		else
			fpjwc.removeProjectFacet(facet);
	}

	private void refreshLater() {
		if (panel != null && !panel.isDisposed())
			panel.getDisplay().asyncExec(this::refresh);
	}

	private void refresh() {
		if (panel == null || panel.isDisposed())
			return;
		refreshing = true;
		try {
			presets.clear();
			presets.addAll(fpjwc.getAvailablePresets());
			presetCombo.removeAll();
			for (IPreset preset : presets)
				presetCombo.add(preset.getLabel());
			IPreset selected = fpjwc.getSelectedPreset();
			presetCombo.select(selected == null ? -1 : presets.indexOf(selected));
			facetsTable.removeAll();
			for (Map.Entry<IProjectFacet, SortedSet<IProjectFacetVersion>> entry : fpjwc.getAvailableFacets().entrySet()) {
				IProjectFacet facet = entry.getKey();
				IProjectFacetVersion version = fpjwc.getProjectFacetVersion(facet);
				TableItem item = new TableItem(facetsTable, SWT.NONE);
				item.setData(facet);
				item.setText(facet.getLabel() + " " //$NON-NLS-1$
						+ (version != null ? version.getVersionString() : entry.getValue().last().getVersionString()));
				item.setChecked(version != null);
				item.setGrayed(fpjwc.getFixedProjectFacets().contains(facet));
			}
			IStatus status = fpjwc.validate();
			// the first unsatisfied constraint in its own words, as the host's problems list shows it
			IStatus problem = status;
			for (IStatus child : status.getChildren())
				if (problem == status && child.getSeverity() == IStatus.ERROR)
					problem = child;
			setErrorMessage(status.getSeverity() == IStatus.ERROR ? problem.getMessage() : null);
			setPageComplete(status.getSeverity() != IStatus.ERROR);
		} finally {
			refreshing = false;
		}
	}

	public void dispose() {
		fpjwc.removeListener(listener);
		super.dispose();
	}
}
