/*
 * The constructor reads every element contributed to the source extension point once, and each
 * list on the page is filtered from that flat array by tag, parent id, supported type and filter
 * class. Choosing a group in the tree makes a wizard node for each creator and each collected
 * source, and splits the nodes between the two tabs by scope. Choosing a node makes it the
 * selected node and may write the source attribute of the event model's data source. The selected
 * node then decides both page completion and whether the next page is the node's wizard or the
 * outer wizard's next page. createControl must run before any selection, since the handlers fill
 * and read the two tables.
 */
package com.obnonor.data.wizards.datasource;

import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.data.BasicSourceCollector;
import com.obnonor.designer.wizards.data.BasicSourceWizardNode;
import com.obnonor.designer.wizards.data.DataSourceConstants;
import com.obnonor.designer.wizards.data.SourceModel;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.NxConfigElementFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for the source of a data source. The kinds of source are contributed to the
 * extension point com.obnonor.data.dataWizardSelectSource: categories and their source groups
 * make the tree on the left; the group's source creators (which open a wizard that makes a new
 * source) and the sources its collectors find make the tabs "Current file" and "Project" on the
 * right. A source without a wizard becomes the data source's "source" attribute when selected; a
 * creator's wizard leaves the new source in the event model, where the attributes page takes it.
 */
public class DataSourceSourceSelectionWizardPage extends WizardSelectionPage {
	private static final String PAGE_NAME = "DataSourceSourceSelectionWizardPage"; //$NON-NLS-1$
	private static final String CURRENT_TAB = "Current file"; //$NON-NLS-1$
	private static final String PROJECT_TAB = "Project"; //$NON-NLS-1$

	private EventModel eventModel;
	/**
	 * A flat array of categories, groups, creators and collectors; getChildren scans it again on
	 * each call instead of asking the registry.
	 */
	private IConfigurationElement[] configurationElements;
	private TreeViewer sourceType;
	/**
	 * Tab 0 holds currentSources and tab 1 holds projectSources; selectCurrentSource picks the tab
	 * by this order.
	 */
	private TabFolder sourceFolder;
	private TableViewer currentSources;
	private TableViewer projectSources;
	/**
	 * Shows the description of the selected group, and then of the selected node.
	 */
	private Text description;

	public DataSourceSourceSelectionWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		setTitle("Data Source Source");
		setDescription("Select the source of the data, or create a new one.");
		this.eventModel = eventModel;
		// Contributions are read only here, so the page keeps the set it found when it was made.
		configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				DataSourceConstants.DATA_WIZARD_SELECT_SOURCE_POINT);
	}

	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		// Two equal columns: the tree on the left and the tab folder on the right, with the
		// description spanning both below.
		GridLayout layout = new GridLayout(2, true);
		layout.horizontalSpacing = 10;
		content.setLayout(layout);

		Composite left = new Composite(content, SWT.NONE);
		layout = new GridLayout();
		layout.marginWidth = 0;
		left.setLayout(layout);
		left.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(left, SWT.LEFT);
		label.setText("Source Type");
		SWTUtil.setBold(label);
		sourceType = new TreeViewer(left, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 230;
		gd.heightHint = 200;
		sourceType.getControl().setLayoutData(gd);
		sourceType.setContentProvider(new SourceTypeContentProvider());
		sourceType.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				Image image = EventHelper.getImage((IConfigurationElement) element);
				return image != null ? image : super.getImage(element);
			}
			public String getText(Object element) {
				String text = ((IConfigurationElement) element).getAttribute(DataSourceConstants.LABEL_ATTRIBUTE);
				return text != null ? text : super.getText(element);
			}
		});
		sourceType.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				selectSourceType((IConfigurationElement) ((IStructuredSelection) event.getSelection()).getFirstElement());
			}
		});

		sourceFolder = new TabFolder(content, SWT.TOP);
		sourceFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		// createSourceTable parents each viewer to sourceFolder, so the folder must exist before
		// the tables are made.
		currentSources = createSourceTable();
		projectSources = createSourceTable();
		TabItem item = new TabItem(sourceFolder, SWT.NONE);
		item.setText(CURRENT_TAB);
		item.setImage(DesignerPluginImages.getImage("com.obnonor.designer.obnonor_xal_file.gif"));
		item.setControl(currentSources.getControl());
		item = new TabItem(sourceFolder, SWT.NONE);
		item.setText(PROJECT_TAB);
		item.setImage(DesignerPluginImages.getImage("com.obnonor.designer.eclipse_project_folder.gif"));
		item.setControl(projectSources.getControl());

		description = new Text(content, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(description);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd.heightHint = 60;
		description.setLayoutData(gd);

		setControl(content);
		// The input is the array of categories, which the content provider returns as roots; each
		// category's groups come from getChildren.
		sourceType.setInput(getChildren(null, DataSourceConstants.CATEGORY_TAG));
		// Expanding the whole tree runs the filter of every group under every category at once.
		sourceType.expandAll();
		// This must come after both tables exist, since it fills and reads their input.
		selectCurrentSource();
	}

	private TableViewer createSourceTable() {
		// The table is made directly in the tab folder, which a TabItem needs for its control.
		TableViewer viewer = new TableViewer(sourceFolder, SWT.SINGLE | SWT.BORDER);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((BasicSourceWizardNode) element).getText();
			}
			public Image getImage(Object element) {
				return ((BasicSourceWizardNode) element).getImage();
			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				BasicSourceWizardNode node = (BasicSourceWizardNode) ((IStructuredSelection) event.getSelection()).getFirstElement();
				// An empty selection gives null and leaves the selected node unchanged.
				if (node != null) {
					selectSource(node);
				}
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Double-click moves on only when there is a next page, either the node's wizard
				// or the outer wizard's next page.
				if (canFlipToNextPage()) {
					getContainer().showPage(getNextPage());
				}
			}
		});
		return viewer;
	}

	/**
	 * The elements with the tag whose parent attribute is the id of the element (the categories
	 * for none), that the element's filter shows for the project and, for a source group, that
	 * support the type of the data source.
	 */
	private IConfigurationElement[] getChildren(IConfigurationElement element, String tag) {
		// Without an element the parent check is skipped, so every element with the tag is kept;
		// an element without an id keeps none.
		String id = element != null ? element.getAttribute(DataSourceConstants.ID_ATTRIBUTE) : null;
		List<IConfigurationElement> children = new ArrayList<IConfigurationElement>();
		for (IConfigurationElement candidate : configurationElements) {
			if (!candidate.getName().equals(tag)) {
				continue;
			}
			if (element != null && (id == null || !id.equals(candidate.getAttribute(DataSourceConstants.PARENT_ATTRIBUTE)))) {
				continue;
			}
			String supported = candidate.getAttribute(DataSourceConstants.SUPPORTED_TYPE);
			// The supported type is split on a comma or semicolon and the spaces after it, so
			// "documentDataSource, objectDataSource" gives two names, and the candidate is kept
			// only if the data source's tag is one of them. Without the attribute, or without a
			// data source model, the candidate is kept.
			if (supported != null && eventModel.getDataSourceModel() != null
					&& !Arrays.asList(supported.split("[,;]\\s*")).contains(eventModel.getDataSourceModel().getLocalName())) { //$NON-NLS-1$
				continue;
			}
			if (shouldShow(candidate)) {
				children.add(candidate);
			}
		}
		return children.toArray(new IConfigurationElement[children.size()]);
	}

	private boolean shouldShow(IConfigurationElement element) {
		if (element.getAttribute(DataSourceConstants.FILTER_CLASS_ATTRIBUTE) == null) {
			return true;
		}
		try {
			// A new filter object is made on each check. An object that is not an
			// NxConfigElementFilter hides nothing, while a failure to create one hides the
			// element.
			Object filter = element.createExecutableExtension(DataSourceConstants.FILTER_CLASS_ATTRIBUTE);
			return !(filter instanceof NxConfigElementFilter) || ((NxConfigElementFilter) filter).shouldShow(eventModel.getProject());
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
	}

	private class SourceTypeContentProvider implements ITreeContentProvider {
		public Object[] getChildren(Object parentElement) {
			IConfigurationElement element = (IConfigurationElement) parentElement;
			// Only categories have children, namely their source groups; groups are leaves of the
			// tree.
			return element.getName().equals(DataSourceConstants.CATEGORY_TAG)
					? DataSourceSourceSelectionWizardPage.this.getChildren(element, DataSourceConstants.SOURCE_GROUP_TAG)
					: new Object[0];
		}
		public Object getParent(Object element) {
			return null;
		}
		public boolean hasChildren(Object element) {
			return ((IConfigurationElement) element).getName().equals(DataSourceConstants.CATEGORY_TAG);
		}
		public Object[] getElements(Object inputElement) {
			return (Object[]) inputElement;
		}
		public void dispose() {
		}
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Fills the tabs with the sources of a source group: its creators, then what its collectors
	 * find.
	 */
	private void selectSourceType(IConfigurationElement group) {
		// The tree gives null when its selection is cleared.
		if (group == null) {
			return;
		}
		List<BasicSourceWizardNode> current = new ArrayList<BasicSourceWizardNode>();
		List<BasicSourceWizardNode> project = new ArrayList<BasicSourceWizardNode>();
		// Selecting a category makes no nodes, so both tables are emptied and the category's
		// description is shown.
		if (group.getName().equals(DataSourceConstants.SOURCE_GROUP_TAG)) {
			try {
				// Creators get nodes with no source model; any scope other than the project scope
				// goes to the current file tab.
				for (IConfigurationElement creator : getChildren(group, DataSourceConstants.SOURCE_CREATOR_TAG)) {
					BasicSourceWizardNode node = createNode(creator, null);
					(DataSourceConstants.PROJECT_SCOPE.equals(node.getSourceScope()) ? project : current).add(node);
				}
				for (IConfigurationElement collectorElement : getChildren(group, DataSourceConstants.SOURCE_COLLECTOR_TAG)) {
					// Each collector is a new instance and needs the designer before getSources is
					// called.
					BasicSourceCollector collector = (BasicSourceCollector) collectorElement
							.createExecutableExtension(DataSourceConstants.COLLECTOR_CLASS_ATTRIBUTE);
					collector.setDesigner(eventModel.getDesigner());
					for (SourceModel source : collector.getSources()) {
						BasicSourceWizardNode node = createNode(collectorElement, source);
						(DataSourceConstants.PROJECT_SCOPE.equals(node.getSourceScope()) ? project : current).add(node);
					}
				}
			} catch (CoreException e) {
				// A failure stops the loops, and the nodes made before it are still shown.
				e.printStackTrace();
			}
		}
		currentSources.setInput(current);
		projectSources.setInput(project);
		String desc = group.getAttribute(DataSourceConstants.DESCRIPTION_ATTRIBUTE);
		// A missing or blank description shows the common No_description message.
		description.setText(desc == null || desc.trim().length() == 0 ? EventMessages.No_description : desc);
		// The old node belonged to the replaced tables, so the selection is cleared and the page
		// becomes completable again.
		setSelectedNode(null);
		validatePage();
	}

	private BasicSourceWizardNode createNode(IConfigurationElement config, SourceModel source) throws CoreException {
		// The node class comes from the same element, creator or collector, and the source is null
		// for creators.
		BasicSourceWizardNode node = (BasicSourceWizardNode) config.createExecutableExtension(DataSourceConstants.HANDLER_WIZARD_ATTRIBUTE);
		node.setHandlerConfiguration(config);
		node.setElementModel(eventModel.getElementModel());
		node.setEventModel(eventModel);
		node.setSourceModel(source);
		return node;
	}

	/**
	 * A source without a wizard is the data source's source at once.
	 */
	private void selectSource(BasicSourceWizardNode node) {
		setSelectedNode(node);
		description.setText(node.getDescription());
		// A node with a wizard is left for getNextPage to open. A node without one writes its
		// value at once, and a later selection overwrites it; clearing the selection keeps the
		// written value.
		if (node.getWizard() == null && node.getSourceValue() != null) {
			eventModel.getDataSourceModel().setAttribute("source", node.getSourceValue()); //$NON-NLS-1$
		}
		validatePage();
	}

	/**
	 * When editing, the source group whose collected sources hold the data source's source is
	 * selected, with that source.
	 */
	private void selectCurrentSource() {
		String source = eventModel.getDataSourceModel() != null ? eventModel.getDataSourceModel().getAttribute("source") : null; //$NON-NLS-1$
		// A new data source, or one without a source, starts with nothing selected.
		if (source == null || source.length() == 0) {
			return;
		}
		for (IConfigurationElement category : getChildren(null, DataSourceConstants.CATEGORY_TAG)) {
			for (IConfigurationElement group : getChildren(category, DataSourceConstants.SOURCE_GROUP_TAG)) {
				// Each group is selected in turn to fill the tables, so collectors run group by
				// group until a match. The first node whose value equals the source wins, with the
				// current file tab checked before the project tab.
				selectSourceType(group);
				for (TableViewer viewer : new TableViewer[] { currentSources, projectSources }) {
					for (Object node : (List<?>) viewer.getInput()) {
						if (source.equals(((BasicSourceWizardNode) node).getSourceValue())) {
							// The tree, the tab and the node are selected so the page opens on the
							// data source's current source.
							sourceType.setSelection(new StructuredSelection(group));
							sourceFolder.setSelection(viewer == currentSources ? 0 : 1);
							viewer.setSelection(new StructuredSelection(node));
							return;
						}
					}
				}
			}
		}
		// Without a match, both tables are emptied, so no sources show while no group is chosen.
		selectSourceType(null);
		currentSources.setInput(null);
		projectSources.setInput(null);
	}

	public IWizardPage getNextPage() {
		// A node with a wizard leads into that wizard through the selection page; otherwise the
		// outer wizard decides the next page.
		if (getSelectedNode() != null && getSelectedNode().getWizard() != null) {
			return super.getNextPage();
		}
		return getWizard().getNextPage(this);
	}

	/**
	 * The page is left through a creator's wizard or with a chosen or typed source; while a
	 * creator is chosen the data source can't be finished.
	 */
	protected void validatePage() {
		// While a creator is chosen its wizard must run first, so the outer wizard cannot finish.
		setPageComplete(getSelectedNode() == null || getSelectedNode().getWizard() == null);
	}

	public boolean canFlipToNextPage() {
		// With a creator chosen this is its wizard's page; with no node, on the last page of the
		// outer wizard it is false.
		return getNextPage() != null;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			validatePage();
		} else {
			// Leaving the page marks it complete, so after a creator's wizard the outer wizard can
			// finish; showing the page again checks the selected node again.
			setPageComplete(true);
		}
		super.setVisible(visible);
	}
}
