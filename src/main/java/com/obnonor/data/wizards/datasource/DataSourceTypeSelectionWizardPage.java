/*
 * Lets the user choose a data source kind (XML document or object) and an id, and builds the
 * matching DOM element for it. The element is not inserted until performFinish. The constructor
 * puts a document data source into the shared EventModel and picks a schema parser from the
 * project's UI syntax type. createControl builds the type tree, the id field and a description
 * browser, and iniControl then fills the tree, selects a type and sets an unused default id.
 * Changing the selection or the id writes into the event model's data source and reruns
 * validatePage. performFinish inserts that model under the designer's root element and marks the
 * editor dirty.
 */
package com.obnonor.data.wizards.datasource;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.data.DataPluginImages;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.decorators.DescriptionFormatter;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataSourceTypeSelectionWizardPage extends WizardPage {
	private static final String PAGE_NAME = "CreateDataSourceSelectionTypeWizardPage";
	private EventModel eventModel;

	private ElementModel elementModel;

	private TreeViewer dataSourceType;
	private Text id;

	private static final String DATASOURCE = "Data Sources";
	/**
	 * The designer's file document. setDefaultId and validatePage look up existing ids in it.
	 */
	private Document designerDocument;
	private SchemaParser schemaParser;
	private Browser descriptionBrowser;

	public DataSourceTypeSelectionWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		this.setTitle("Data Source Selection");
		this.setDescription("Select the type of Data Source to create.");

		this.eventModel = eventModel;
		elementModel = eventModel.getElementModel();
		// elementModel must be assigned first, since getCreatedDataSource reads the designer and
		// namespace from it. Setting the model here means the id listener never finds it null.
		this.eventModel
				.setDataSourceModel(getCreatedDataSource("documentDataSource"));
		designerDocument = elementModel.getDesigner().getFileDocument();

		// The schema parser supplies the descriptions of the data source types.
		IProject project = elementModel.getDesigner().getProject();
		UISyntaxType uiSyntaxType = ObnonorProjectSettings
				.getProjectUiSyntaxType(project);
		// Every syntax type except NXML reads descriptions from the openxal data schema; only NXML
		// uses the obnonor one.
		if (uiSyntaxType != UISyntaxType.NXML) {
			schemaParser = SchemaManager.getSchemaRepository(project)
					.getSchemaParser("http://openxal.org/core/data");
		} else {
			schemaParser = SchemaManager.getSchemaRepository(project)
					.getSchemaParser("http://obnonor.com/data");
		}
	}

	public void createControl(Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		// iniControl must come last: its setSelection fires the selection listener, which reads
		// the id field and writes to the description browser, so both must already exist.
		createDataSourceType(container);
		createIDControl(container);
		createDescription(container);
		iniControl();
		setControl(container);
	}

	/**
	 * Caches one element model per type string. Each type's element is built once for this page,
	 * so attributes set on it survive switching to another type and back.
	 */
	private Map<String, ElementModel> dataSources;

	/**
	 * Returns the cached model for the type, creating it on first use. A null or empty type falls
	 * back to "documentDataSource" by calling itself once. For example, the root folder node has a
	 * null type, so selecting it makes the document model current.
	 */
	private ElementModel getCreatedDataSource(String dsType) {
		Element rootElement = null;
		ElementModel dataSource;
		if (dsType != null && dsType.length() > 0) {
			if (dataSources == null)
				dataSources = new HashMap<String, ElementModel>();
			dataSource = dataSources.get(dsType);
			if (dataSource == null) {
				String name = dsType;
				String namespace = DataUtil
						.getDataNamespace(elementModel);
				String prefix = "data";
				Designer designer = elementModel.getDesigner();
				// The prefix is always "data", so a non-empty namespace gives a prefixed "data:"
				// element. An empty namespace string takes the second branch with no prefix, and a
				// null namespace gives a plain, non-namespaced element.
				if (namespace != null && namespace.length() != 0
						&& prefix != null && prefix.length() != 0) {
					rootElement = designer.getFileDocument().createElementNS(
							namespace, name);
					rootElement.setPrefix(prefix);
				} else if (namespace != null) {
					rootElement = designer.getFileDocument().createElementNS(
							namespace, name);
				} else {
					rootElement = designer.getFileDocument().createElement(name);
				}

				// createElementNS/createElement only make a node owned by the file document. It is
				// attached to the tree later, in performFinish.
				dataSource = new ElementModel(rootElement, designer
						.getRootElement(), designer);
				// Only the type preset on the event model, for example by the drag-and-drop
				// wizard, gets the preset data source file as its "source" attribute.
				if (dsType.equals(eventModel.getDataSourceType())) {
					dataSource.setAttribute("source", eventModel
							.getDataSourceFile());
				}
				dataSources.put(dsType, dataSource);
			}
		} else {
			dataSource = getCreatedDataSource("documentDataSource");
		}
		return dataSource;
	}

	private void createIDControl(Composite container) {
		// ID
		Label idLabel = new Label(container, SWT.LEFT);
		idLabel.setText("Data Source Id");
		SWTUtil.setBold(idLabel);
		idLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));
		id = new Text(container, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		id.setLayoutData(gd);
		// Fires on every keystroke and writes the trimmed id to whichever model is current at that
		// moment. The selection listener copies the id again when the model is swapped.
		id.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				eventModel.getDataSourceModel().setAttribute("id",
						id.getText().trim());
				validatePage();
			}
		});
	}

	private void createDataSourceType(Composite container) {
		// Select type of data source
		Label fileLabel = new Label(container, SWT.LEFT | SWT.NONE);
		fileLabel.setText("Select type of source data");
		SWTUtil.setBold(fileLabel);
		fileLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				2, 1));
		dataSourceType = new TreeViewer(container, SWT.SINGLE | SWT.READ_ONLY
				| SWT.BORDER);
		// The tree input is the one-element DataSourceTypeNode array built in iniControl.
		// getParent returning null is enough for a tree that is only expanded and selected.
		dataSourceType.setContentProvider(new ITreeContentProvider() {
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}

			public Object[] getChildren(Object parentElement) {
				return ((DataSourceTypeNode) parentElement).getChildren()
						.toArray();
			}

			public Object getParent(Object element) {
				return null;
			}

			public boolean hasChildren(Object element) {
				return ((DataSourceTypeNode) element).getChildren().size() > 0;
			}

			public Object[] getElements(Object inputElement) {
				return (DataSourceTypeNode[]) inputElement;
			}
		});
		dataSourceType.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DataSourceTypeNode) element).getText();
			}

			@Override
			public Image getImage(Object element) {
				return ((DataSourceTypeNode) element).getImage();
			}

		});
		dataSourceType.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// canFlipToNextPage needs the page to be complete and to have a next page, so
				// double-clicking an invalid choice does nothing.
				if (canFlipToNextPage()) {
					getWizard().getContainer().showPage(getNextPage());
				}
			}
		});
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		dataSourceType.getTree().setLayoutData(gridData);
		dataSourceType
				.addSelectionChangedListener(new ISelectionChangedListener() {
					public void selectionChanged(SelectionChangedEvent event) {
						StructuredSelection selection = (StructuredSelection) event
								.getSelection();
						// The element is null when the selection is cleared, which again selects
						// the document model. The id is copied onto the new model because each
						// type keeps its own cached model.
						DataSourceTypeNode e = (DataSourceTypeNode) selection
								.getFirstElement();
						eventModel
								.setDataSourceModel(getCreatedDataSource(e == null ? null
										: e.getType()));
						eventModel.getDataSourceModel().setAttribute("id",
								id.getText().trim());
						updateDescription();
						validatePage();
					}
				});
	}

	private void createDescription(Composite container) {

		final Label descriptionLabel = new Label(container, SWT.WRAP);
		descriptionLabel.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DEFAULT_FONT));
		descriptionLabel.setText("Description");
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 2, 1));
		Composite brwCmp = new Composite(container, SWT.BORDER);
		GridLayout grLayout = new GridLayout(1, false);
		grLayout.marginWidth = grLayout.marginHeight = 0;
		brwCmp.setLayout(grLayout);
		brwCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		descriptionBrowser = new Browser(brwCmp, SWT.NONE);
		GridData gdBrw = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// The hints give the browser a starting size of 450 by 50 pixels. The grab flags let it
		// grow with the dialog.
		gdBrw.heightHint = 50;
		gdBrw.widthHint = 450;
		descriptionBrowser.setLayoutData(gdBrw);
		descriptionBrowser.setFont(JFaceResources.getFontRegistry().get(
				JFaceResources.DEFAULT_FONT));
	}

	private void iniControl() {

		// The folder node has a null type and is shown only as a parent. validatePage rejects it
		// by its label text.
		DataSourceTypeNode root = new DataSourceTypeNode();
		root.setType(null);
		root.setText(DATASOURCE);
		root.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(
				ISharedImages.IMG_OBJ_FOLDER));

		DataSourceTypeNode dsTypeNodeXML = new DataSourceTypeNode();
		dsTypeNodeXML.setText("Document Data Source (XML)");
		dsTypeNodeXML.setType("documentDataSource");
		dsTypeNodeXML.setImage(DataPluginImages
				.get("com.obnonor.data.data_source.gif"));
		root.addChild(dsTypeNodeXML);
		DataSourceTypeNode dsTypeNodeDyn = new DataSourceTypeNode();
		dsTypeNodeDyn.setText("Object Data Source (Java or JavaScript object)");
		dsTypeNodeDyn.setType("objectDataSource");
		dsTypeNodeDyn.setImage(DataPluginImages
				.get("com.obnonor.data.data_source.gif"));
		root.addChild(dsTypeNodeDyn);

		this.dataSourceType.setInput(new DataSourceTypeNode[] { root });
		this.dataSourceType.expandAll();

		String dsType = eventModel.getDataSourceType();
		// Only "objectDataSource" selects the object node. Any other value, null included, selects
		// the XML node. Either way the selection listener sets the model and the description.
		if (dsType != null && dsType.equals("objectDataSource"))
			this.dataSourceType.setSelection(new StructuredSelection(
					dsTypeNodeDyn));
		else
			this.dataSourceType.setSelection(new StructuredSelection(
					dsTypeNodeXML));

		// Runs after the selection so that setText's modify event writes the default id onto the
		// model just selected and validates it.
		setDefaultId();
	}

	protected void setDefaultId() {
		String prefix = "ds";
		int i = 1;
		String elementID = prefix;
		// Tries "ds", then "ds1", "ds2" and so on. For example, if "ds" and "ds1" already exist,
		// the loop stops at "ds2".
		while (NodeUtil.getElementById(designerDocument, elementID) != null) {
			elementID = prefix + i;
			i++;
		}
		id.setText(elementID);
	}

	public ElementModel getCreatedDataSource() {
		return eventModel.getDataSourceModel();
	}

	/**
	 * Assumes a tree item is selected. The insert position depends on the selected node's type,
	 * but the element inserted is the event model's current data source. The insert is followed by
	 * the added event and then the dirty flag.
	 */
	public void performFinish() {
		DataSourceTypeNode dataNode = (DataSourceTypeNode) dataSourceType
				.getTree().getSelection()[0].getData();
		int insertIndex = DataComponentInjector
				.getInsertIndex(dataNode.getType(), elementModel.getDesigner()
						.getRootElement().getFileElement());
		elementModel.getDesigner().getRootElement().insertChildAt(
				eventModel.getDataSourceModel(), insertIndex, true);
		elementModel.getDesigner().fireElementAdded(
				eventModel.getDataSourceModel(),
				elementModel.getDesigner().getRootElement());
		DesignerIDEHelper.getEditorForDesigner(elementModel.getDesigner())
				.updateIsDirty();

	}

	/**
	 * Checks run in order and the first failure wins: empty id, no type or the folder node, white
	 * space in the id, then an id already in the document.
	 */
	public void validatePage() {
		String tagIdText = id.getText();
		if (tagIdText == null || tagIdText.trim().length() == 0) {
			setErrorMessage("Please file a valid ID.");
			setPageComplete(false);
		} else if (dataSourceType.getTree().getSelectionCount() <= 0
				|| dataSourceType.getTree().getSelection()[0].getText().equals(
						DATASOURCE)) {
			setErrorMessage("Please select a type of data source .");
			setPageComplete(false);
		} else if (!IDGenerator.isValidStringValue(tagIdText)) {
			setErrorMessage("ID '" + id.getText()
					+ "' is not a valid string, contains invalid white space.");
			setPageComplete(false);
		} else if (!IDGenerator.isValidID(tagIdText, designerDocument)) {
			setErrorMessage("ID '" + tagIdText
					+ "' is already defined, please specify different ID.");
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Validating before showing makes the error message and the Next button correct when the
		// page appears.
		if (visible) {
			validatePage();
		}
		super.setVisible(visible);
	}

	private void updateDescription() {
		IStructuredSelection selection = (IStructuredSelection) dataSourceType
				.getSelection();
		Object object = selection.getFirstElement();
		if (object == null) {
			return;
		}

		String type = ((DataSourceTypeNode) object).getType();
		// The node's type, which is also the element name, is the key for the XSD description. The
		// formatter turns that description into the HTML the browser shows.
		String description = schemaParser.getXsdDescription(type);
		description = DescriptionFormatter.getInstance().format(description);
		descriptionBrowser.setText(description);

	}

	/**
	 * A tree node holding a label, a type key and an icon. getChildren returns the live list that
	 * addChild and removeChild change.
	 */
	private class DataSourceTypeNode {
		private String text;
		private String type;
		private Image image;
		private List<DataSourceTypeNode> children = new ArrayList<DataSourceTypeNode>();

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public List<DataSourceTypeNode> getChildren() {
			return children;
		}

		public void setChildren(List<DataSourceTypeNode> children) {
			this.children = children;
		}

		public void addChild(DataSourceTypeNode node) {
			this.children.add(node);
		}

		public void removeChild(DataSourceTypeNode node) {
			this.children.remove(node);
		}

		public Image getImage() {
			return image;
		}

		public void setImage(Image image) {
			this.image = image;
		}
	}

}
