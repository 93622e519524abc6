package com.obnonor.data.wizards;

import com.obnonor.data.DataPluginImages;
import com.obnonor.data.wizard.event.DocumentDataSourceHandlerCollector;
import com.obnonor.data.wizard.event.ObjectDataSourceHandlerCollector;
import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.designer.wizards.event.BasicHandlerCollector;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.HandlerModel;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page where the user picks the data source of a binding or an iterator among those of the page,
 * or chooses "Create New Data Source...", which runs the data source wizard nested in the wizard.
 * The binding and iterator pages say which component the wizard is on and where the chosen data
 * source goes in their model.
 */
public abstract class AbstractSelectDataSourceWizardPage extends WizardSelectionPage {
	/**
	 * Rows are told apart by type: an ElementModel is a data source, and this string is the
	 * "create new" row.
	 */
	private static final String NEW_DATA_SOURCE = "Create New Data Source..."; //$NON-NLS-1$

	/**
	 * One node for the life of the page. Once its wizard has been created, switching rows and
	 * coming back reuses it.
	 */
	private CreateDataSourceWizardNode createDataSource = new CreateDataSourceWizardNode();
	private List<Object> dataSources = new ArrayList<Object>();
	private Object defaultSelection;
	private TableViewer table;

	protected AbstractSelectDataSourceWizardPage(String pageName, String title) {
		super(pageName);
		setTitle(title);
		setDescription("Select an existing data source or create a new one.");
	}

	/** The component the wizard is on. */
	protected abstract ElementModel getSelectedElement();

	/** The id of the data source the model has, chosen by default. */
	protected abstract String getDataSourceId();

	/** Puts the chosen data source into the model. */
	protected abstract void setDataSource(ElementModel dataSource);

	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout());
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(content, SWT.LEFT);
		label.setText("Select Data Source");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		table = new TableViewer(content, SWT.BORDER | SWT.SINGLE);
		table.setContentProvider(new ArrayContentProvider());
		table.setLabelProvider(new DataSourceLabelProvider());
		table.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		table.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// getFirstElement is null when the selection is cleared, and select ignores null.
				select(((IStructuredSelection) event.getSelection()).getFirstElement());
			}
		});
		table.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// The cast assumes the page runs in an ObnonorDataWizardDialog.
				if (canFlipToNextPage()) {
					((ObnonorDataWizardDialog) getWizard().getContainer()).gotoNextPage();
				}
			}
		});
		// Must run before setInput. Afterwards defaultSelection is never null, so the
		// StructuredSelection below always has an element.
		collectDataSources();
		table.setInput(dataSources);
		// Setting the selection fires the selection listener, so the model gets the default data
		// source even if the user never clicks a row.
		table.setSelection(new StructuredSelection(defaultSelection));
		setControl(content);
	}

	/**
	 * The data sources of the page, then the "create new" row, which is the default when the page
	 * has none or none matches the model's data source id.
	 */
	protected void collectDataSources() {
		EventModel eventModel = new EventModel(getSelectedElement());
		BasicHandlerCollector[] collectors = { new DocumentDataSourceHandlerCollector(), new ObjectDataSourceHandlerCollector() };
		for (BasicHandlerCollector collector : collectors) {
			collector.setEventModel(eventModel);
			for (HandlerModel handler : collector.getHandlers()) {
				// Only data sources of the current file are offered.
				if (handler.getScope().equals("current")) {
					dataSources.add(handler.getElement());
					String id = handler.getElement().getAttribute("id");
					// The first data source becomes the default. Every later one whose id equals
					// the model's id replaces it, so the last match wins. With no match, the first
					// one stays.
					if (defaultSelection == null || id != null && id.equals(getDataSourceId())) {
						defaultSelection = handler.getElement();
					}
				}
			}
		}
		// The "create new" row always comes last and is the default only when no data source was
		// found.
		dataSources.add(NEW_DATA_SOURCE);
		if (defaultSelection == null) {
			defaultSelection = NEW_DATA_SOURCE;
		}
	}

	private void select(Object selection) {
		if (selection == null) {
			return;
		}
		if (selection instanceof ElementModel) {
			// Clearing the node makes getNextPage go on in the enclosing wizard instead of the
			// nested one. The model is updated at each selection.
			setSelectedNode(null);
			setDataSource((ElementModel) selection);
		} else {
			// getNextPage then opens the nested wizard through this node.
			setSelectedNode(createDataSource);
		}
		validatePage();
	}

	public boolean canFlipToNextPage() {
		// Any row allows Next, the "create new" row included.
		return !table.getSelection().isEmpty();
	}

	/**
	 * With a data source chosen the wizard goes on; with "create new" the data source
	 * wizard comes first.
	 */
	public IWizardPage getNextPage() {
		if (getSelectedNode() == null) {
			return getWizard().getNextPage(this);
		}
		// WizardSelectionPage creates the node's wizard, adds its pages and returns its starting
		// page.
		return super.getNextPage();
	}

	/**
	 * While "create new" is chosen and its wizard not run, the wizard can't be finished.
	 */
	protected void validatePage() {
		setPageComplete(getSelectedNode() == null);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			validatePage();
		} else {
			// Once the user has moved on, for instance into the nested wizard, this page no longer
			// holds back Finish.
			setPageComplete(true);
		}
		super.setVisible(visible);
	}

	private class DataSourceLabelProvider extends LabelProvider {
		public String getText(Object element) {
			if (element instanceof ElementModel) {
				ElementModel dataSource = (ElementModel) element;
				// A data source without an id shows as "null (tag)".
				return dataSource.getAttribute("id") + " (" + dataSource.getLocalName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return element.toString();
		}

		public Image getImage(Object element) {
			if (element instanceof ElementModel) {
				return DataPluginImages.get(DataPluginImages.IMG_DATA_SOURCE);
			}
			// Only the "create new" row is not an ElementModel.
			return DesignerPluginImages.getImage("com.obnonor.designer.create_new_object.gif");
		}
	}

	/**
	 * Wizard node of the nested data source wizard, created on first use and then kept.
	 */
	private class CreateDataSourceWizardNode implements IWizardNode {
		private CreateDataSourceWizard wizard;

		public void dispose() {
		}

		public Point getExtent() {
			return null;
		}

		public IWizard getWizard() {
			if (wizard == null) {
				// Built for the component selected when first asked. isContentCreated turns true
				// from then on.
				wizard = new CreateDataSourceWizard(getSelectedElement());
			}
			return wizard;
		}

		public boolean isContentCreated() {
			return wizard != null;
		}
	}
}
