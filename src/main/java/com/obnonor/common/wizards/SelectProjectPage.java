package com.obnonor.common.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * This wizard page is used to select one or more projects.
 */
public class SelectProjectPage extends WizardPage {
	private CheckboxTreeViewer _projectsList;
	private String[] _natures;

	/**
	 * Creates a select project page using the specified natures to pull the
	 * projects from.
	 * 
	 * @param natures
	 *          Natures of projects to select from.
	 */
	public SelectProjectPage(String[] natures) {
		// setPageComplete(false) below keeps Finish disabled until at least one project is
		// checked.
		super("SelectProjectPage");

		setTitle("Select Projects");
		setDescription("Select projects that you want to operate.");
		_natures = natures;
		setPageComplete(false);
	}

	/**
	 * Creates the project selection page for the wizard.
	 * 
	 * @param parent
	 *          The parent composite control.
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		createProjectsList(composite);

		Dialog.applyDialogFont(composite);
	}

	/**
	 * Creates the checkable list of projects with the configured natures.
	 * 
	 * @param composite
	 *          SWT parent for the list of projects
	 */
	private void createProjectsList(Composite composite) {
		// The grid cell spans 3 columns and 60 rows.
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true, 3, 60);
		data.heightHint = 50;

		Group group = new Group(composite, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(data);
		group.setText("Please select projects from the list below:");

		Composite composite2 = new Composite(group, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.makeColumnsEqualWidth = false;
		composite2.setLayout(layout);
		composite2.setLayoutData(new GridData(GridData.FILL_BOTH));

		_projectsList = new CheckboxTreeViewer(composite2, SWT.BORDER);

		GridData data4 = new GridData(GridData.FILL_BOTH);
		_projectsList.getControl().setLayoutData(data4);

		_projectsList.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				if (element instanceof IProject) {
					return ((IProject) element).getName();
				}
				return "";
			}
		});

		_projectsList.setContentProvider(new ITreeContentProvider() {
			public Object[] getChildren(Object parentElement) {
				// hasChildren returns false, so the viewer never asks for children and this null
				// is not reached.
				return null;
			}

			public Object[] getElements(Object inputElement) {
				// The workspace is queried afresh on every refresh; the input object is not used.
				return getProjectsInWorkspace(_natures);
			}

			public boolean hasChildren(Object element) {
				return false;
			}

			public Object getParent(Object element) {
				return null;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object arg2, Object arg3) {
			}
		});

		_projectsList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Checking a box may not change the selection, so page completion follows the
				// check events as well as the selection events.
				checkState();
			}
		});

		_projectsList.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				checkState();
			}
		});

		// Any non-null input works, since getElements ignores it.
		_projectsList.setInput("projects");
		_projectsList.setSorter(new ViewerSorter());
	}

	/**
	 * Updates the status depending on the user's selection.
	 */
	private void checkState() {
		setErrorMessage(null);
		// ensure that the user selects at least one project
		boolean complete = false;
		if (_projectsList.getCheckedElements().length > 0) {
			complete = true;
		}
		setPageComplete(complete);
	}

	/**
	 * Returns the selected projects to operate on.
	 * 
	 * @return The selected projects to operate on.
	 */
	public IProject[] getProjects() {
		Object[] checked = _projectsList.getCheckedElements();
		IProject[] projects = new IProject[checked.length];
		// Safe only because every element the content provider supplies is an IProject.
		System.arraycopy(checked, 0, projects, 0, checked.length);
		return projects;
	}

	/**
	 * Returns the project's in the workspace attached with the specified natures.
	 * 
	 * @param natures
	 *          The natures.
	 * 
	 * @return Array of projects found.
	 */
	private Object[] getProjectsInWorkspace(String[] natures) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List hits = new ArrayList();
		// A project with several of the natures is listed only once. Projects whose nature lookup
		// throws, such as closed ones, are left out.
		for (String nature : natures) {
			for (IProject project : projects) {
				try {
					if (project.hasNature(nature) && !hits.contains(project)) {
						hits.add(project);
					}
				} catch (CoreException e1) {
					e1.printStackTrace();
				}
			}
		}

		return hits.toArray();
	}
}
