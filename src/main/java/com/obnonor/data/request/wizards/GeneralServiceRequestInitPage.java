/*
 * Builds a new service request element in a designer's document from a two-pane wizard page. The
 * left tree lists request types from XmlConstants.SERVICE_REQUEST_TYPES. Selecting one rebuilds
 * the right pane through updatePage, which keeps non-blank text values, disposes the old controls
 * and creates one row per common attribute. Below those rows it adds either an argument table
 * (serviceRequest) or a request-definition group with SQL radio choices (any other type). Every
 * edit or selection runs validatePage, which sets page completion. finish() turns the current
 * control values into an element under the root, fires the add event and refreshes the editor's
 * dirty state.
 */
package com.obnonor.data.request.wizards;

import com.obnonor.common.constants.XmlConstants;
import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.sql.wizards.GeneralSQLStatementWizard;
import com.obnonor.data.request.utils.FileUtil;
import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.designer.wizards.event.EventAttributeControlComposite;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.plugin.common.wizards.PropertiesTable;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.studio.log.Logger;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GeneralServiceRequestInitPage extends WizardPage {
	// Data namespace
	private static final String DOCUMENT_DATASOURCE_TAG = "documentDataSource";
	private static final String DATA_NAMESPACE = "http://obnonor.com/data";
	private static final String XAL_DATA_NAMESPACE = "http://openxal.org/core/data";

	// Request namespace
	private static final String SERVICE_DATA_NAMESPACE = "http://obnonor.com/service/data";
	private static final String DATASOURCE = "dataSource";
	private static final String EMBEDDED_SERVICE_REQUEST_DEF_TAG = "embeddedServiceRequest";
	
	/**
	 * Order sets the row order in the three-column grid; dataRequestId gets no row when the pane
	 * is built for embeddedServiceRequest.
	 */
	public static final String commonAttributes[] = {"id",
												"dataRequestId",
												"target",
												"onFailure",
												"onSuccess"};

	
	protected Tree elementTypeTree;
	protected Composite rightComposite;
	protected Composite rightBottomPane;
	protected SchemaParser schemaParser;
	protected String selectedType;
	protected String defaultType;
	/**
	 * Holds, for each attribute shown on the current pane, the control carrying its value (a Text
	 * or a Combo); updatePage clears and refills it, and createRequestElement reads it.
	 */
	protected Map<String, Control> attNameToControl = new HashMap<String, Control>();
	protected Map attNameToXSDAttributeUse = new HashMap();
	/**
	 * Filled by updatePage from Text controls just before a rebuild, so keys survive type changes;
	 * blank values are never stored.
	 */
	protected Map<String, String> attNameToPrevAttValue = new HashMap<String, String>();
	protected Text idText;
	protected Text requestText;
	protected Designer designer;
	
	protected Button createNewButton;
	protected Button specifyButton;

	public static final String PAGE_NAME = "NewServiceRequestInitPage";
	protected Logger log = LogFactory.getLog(GeneralServiceRequestInitPage.class.getName());

	protected PropertiesTable parameterTable;
	protected Combo dataRequestIDCombo;
	protected Combo targetCombo;
	private ElementModel elementModel;

	/**
	 * The default and initial selected type is embeddedServiceRequest, and the schema parser comes
	 * from the project's repository for the service data namespace.
	 */
	protected GeneralServiceRequestInitPage(Designer designer) {
		super(PAGE_NAME);
		this.designer = designer;
		defaultType = EMBEDDED_SERVICE_REQUEST_DEF_TAG;
		selectedType = defaultType;
		
		setTitle("Create Service Request");
		setDescription("Select the type of service request and fill in its attributes.");
		this.schemaParser = SchemaManager.getSchemaRepository(designer.getProject()).getSchemaParser(SERVICE_DATA_NAMESPACE);
	}
	
	

	/**
	 * Lays out a two-column grid: the type tree on the left with a 200-pixel width hint, the
	 * attribute pane filling the right.
	 */
	public void createControl(Composite parent) {
	    Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout(2, false));
		
		Composite leftComposite = new Composite(composite, SWT.NULL);
		GridData data = new GridData(GridData.FILL_VERTICAL);
		data.widthHint = 200;
		leftComposite.setLayoutData(data);
		leftComposite.setLayout(new GridLayout());
		
		Label label = new Label(leftComposite, SWT.NULL);
		label.setText("Type:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		elementTypeTree = new Tree(leftComposite, SWT.BORDER | SWT.SINGLE);
		elementTypeTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		elementTypeTree.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelection();
				
				validatePage();
			}

			// The tree is SWT.SINGLE, so the first selected item is the only one; an item without
			// data keeps the previous selectedType.
			private void handleSelection() {
				TreeItem treeItem = elementTypeTree.getSelection()[0];
				if (treeItem.getData() != null)
					selectedType = (String) treeItem.getData();

				if (selectedType == null)
					return;
				
				// Compares the shell's preferred height before and after the rebuild: if it is
				// unchanged only a relayout is done, otherwise the shell height moves by the
				// difference and the width is kept. Example: preferred 400 before and 460 after
				// makes a 500-high shell 560 high.
				Point oldSize = getShell().getSize();
				Point oldComputeSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
				updatePage(rightComposite, selectedType);
				Point newComputeSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
				if (newComputeSize.y == oldComputeSize.y) {
					getShell().layout(true, true);
				} else {
					int deltaY = newComputeSize.y - oldComputeSize.y;
					getShell().setSize(new Point(oldSize.x, oldSize.y + deltaY));
				}
				if (idText != null && !idText.isDisposed())
					idText.setFocus();
			}
		});
		
		// Selecting the first item here is done by code and so runs no selection listener; the
		// pane is built separately below.
		createElementTreeItems(elementTypeTree);
		
		rightComposite = new Composite(composite, SWT.NULL);
		rightComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		rightComposite.setLayout(new GridLayout());
		
		// The first pane is always built for defaultType, whichever tree item is selected.
		updatePage(rightComposite, defaultType);
		
		setControl(composite);
		// Starts incomplete because validatePage runs only after an edit or a selection.
		setPageComplete(false);		
	}
	
	protected void createElementTreeItems(Tree tree) {
		String[] elementTypes = XmlConstants.SERVICE_REQUEST_TYPES;
		for (String type : elementTypes) {
			TreeItem treeItem1 = new TreeItem(tree, SWT.NULL);
			treeItem1.setText(type);
			treeItem1.setData(type);
			treeItem1.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"));
		}
		// Needs at least one request type; getItem(0) on an empty tree throws.
		tree.setSelection(tree.getItem(0));
	}
	
	/**
	 * Rebuilds rightBottomPane for currentType, rebinding idText, targetCombo and the other widget
	 * fields to the new controls.
	 */
	private void updatePage(Composite parent, String currentType) {
		// Save previous settings
		for (String attName : attNameToControl.keySet()) {
			Control control = attNameToControl.get(attName);
			if (control instanceof Text) {
				Text text = (Text) control;
				String attValue = text.getText();
				if (attValue == null || attValue.trim().length() <= 0)
					continue;
				
				attNameToPrevAttValue.put(attName, attValue);
			}
		}
		
		// Clean up remembered mapping
		attNameToControl.clear();
		attNameToXSDAttributeUse.clear();
		
		// Disposing the old pane also disposes every control it holds; a field not reassigned in
		// this pass, such as dataRequestIDCombo when the new type is embedded, keeps pointing at a
		// disposed widget.
		if (rightBottomPane != null)
			rightBottomPane.dispose();
		rightBottomPane = new Composite(parent, SWT.NULL);
		rightBottomPane.setLayoutData(new GridData(GridData.FILL_BOTH));
		rightBottomPane.setLayout(new GridLayout(3, false));
		// Each row fills three columns: a label, then the control and either a New button
		// (dataRequestId, target) or a control spanning two columns.
		for (int i=0; i<commonAttributes.length; i++) {
			String attName = commonAttributes[i];
			if (currentType.equals(EMBEDDED_SERVICE_REQUEST_DEF_TAG) && attName.equals("dataRequestId"))
				continue;

			new Label(rightBottomPane, SWT.NULL).setText(StringUtil.capitalizeFirstChar(attName));
			Control label = createAttributeControlsForType(rightBottomPane, attName);
			
			attNameToControl.put(attName, label);
		}
		// Empty 20-pixel spacer spanning all three columns between the attribute rows and the
		// group below.
		Composite temp = new Composite(rightBottomPane, SWT.NULL);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		gridData.heightHint = 20;
		temp.setLayoutData(gridData);
		
		if (currentType.equals("serviceRequest")) {
			Group paramGroup = new Group(rightBottomPane, SWT.NULL);
			GridData gridData2 = new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1);
			paramGroup.setLayoutData(gridData2);
			paramGroup.setText("Optional Arguments");
			paramGroup.setLayout(new GridLayout());
			
			parameterTable = new PropertiesTable(paramGroup, SWT.NULL);
			parameterTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));
		} else {
			Group requestDefGroup = new Group(rightBottomPane, SWT.NULL);
			GridData gridData2 = new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1);
			requestDefGroup.setLayoutData(gridData2);
			requestDefGroup.setText("Request Definition");
			requestDefGroup.setLayout(new GridLayout());

			this.createNewButton = new Button(requestDefGroup, SWT.RADIO);
			createNewButton.setSelection(true);
			createNewButton.setText("Create SQL Request");
			// Create SQL Request disables the definition text; canFlipToNextPage also depends on
			// this radio being selected.
			createNewButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					requestText.setEnabled(false);
					
					validatePage();
				}
			});

			this.specifyButton = new Button(requestDefGroup, SWT.RADIO);
			specifyButton.setSelection(false);
			specifyButton.setText("Specify SQL Request");
			specifyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					requestText.setEnabled(true);

					validatePage();
				}
			});

			// Starts disabled to match the default Create SQL Request choice.
			requestText = new Text(requestDefGroup, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
			requestText.setEnabled(false);
			requestText.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		// Event buttons read the elementModel field when clicked, so they use the model created
		// here for selectedType.
		updateElementModel();
	}
	
	/**
	 * Creates the input for one attribute and returns the control holding its value; for id,
	 * dataRequestId and target it also stores that control in the matching field used by
	 * validatePage.
	 */
	protected Control createAttributeControlsForType(Composite parent, final String attName) {
		Control control = null;
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		if (attName.equals("id")) {
	    	control = new Text(parent, SWT.BORDER);
	        idText = (Text)control;
	    	idText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			});
	        data.horizontalSpan = 2;
	    } else if (attName.equals("dataRequestId")) {
	    	control = new Combo(parent, SWT.NULL);
	    	dataRequestIDCombo = (Combo)control;
	    	dataRequestIDCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					validatePage();
				}
			});
	    	dataRequestIDCombo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			});
	        fillinDataRequestIDs(dataRequestIDCombo);

	        Button selectRequestBtn = new Button(parent, SWT.PUSH);
	        selectRequestBtn.setText("New...");
	    	selectRequestBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// A result of 0 is the dialog's OK code; the list is then reloaded from the
					// SQL file and the new id selected, and select ignores the index -1 when the
					// id is absent.
					GeneralSQLStatementWizard sqlWizard = new GeneralSQLStatementWizard(designer.getProject(), (Database)null, true);
					WizardDialog sqlWizardDialog = new WizardDialog(getShell(), sqlWizard);
					sqlWizardDialog.setPageSize(600, 400);
					int result = sqlWizardDialog.open();
					if (result == 0) {
						fillinDataRequestIDs(dataRequestIDCombo);
						dataRequestIDCombo.select(dataRequestIDCombo.indexOf(sqlWizard.getRequestID()));
					}
				}
			});
	    } else if (attName.equals("target")) {
	    	control = new Combo(parent, SWT.NULL);
	    	targetCombo = (Combo)control;
	    	targetCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					validatePage();
				}
			});
	    	targetCombo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
	    	});
	      
	        fillinTargetsWithDataSources(targetCombo);
	        
	        Button selectTargetBtn = new Button(parent, SWT.PUSH);
	        selectTargetBtn.setText("New");
	        selectTargetBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					CreateDataSourceWizard updateResourceWizard = 
						new CreateDataSourceWizard(designer.getRootElement());
			        // The dialog is parented to the display's active shell rather than this page's
			        // shell.
			        ObnonorDataWizardDialog updateResourceWizardDialog = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), updateResourceWizard);
			        int result = updateResourceWizardDialog.open();
			        if (result == Dialog.OK) {
			        	ElementModel createdDataSource = updateResourceWizard.getCreatedDataSource();
			        	StringBuilder sb = new StringBuilder();
						// Target names are dataSource, the designer's tag delimiter, then the id,
						// the same form fillinTargetsWithDataSources builds.
						sb.append(DATASOURCE).append(createdDataSource.getDesigner().getTagDelimiter()).append(createdDataSource.getAttribute("id"));
					    String targetName = sb.toString();
					    targetCombo.add(targetName);
					    targetCombo.select(targetCombo.indexOf(targetName));
			        }
				}
			});
	        
	    } else {
	    	// onFailure and onSuccess get a composite of a text field and a button; the inner Text
	    	// is returned, so the value is saved and read as a Text while the layout data goes on
	    	// the composite.
	    	final EventAttributeControlComposite eventComposite = 
					new EventAttributeControlComposite(parent, SWT.NULL, elementModel, attName);
	    	final Text textControl = eventComposite.getText();
    		textControl.addModifyListener(new ModifyListener() {
    			public void modifyText(ModifyEvent e) {
    				validatePage();
    			}
    		});
	    	data.horizontalSpan = 2;
			eventComposite.setLayoutData(data);
			eventComposite.getButton().addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					EventModel eventModel = new EventModel(elementModel);
					eventModel.setEvent(attName);

					WizardDialog eventDialog = new WizardDialog(getShell(), new ServiceRequestEventWizard(textControl, eventModel));
					eventDialog.setPageSize(550, 350);
					eventDialog.open();
				}
			});
	    	
	    	return textControl;
	    }
	    control.setLayoutData(data);
	    
		return control;
	}
	
	protected void updateElementModel() {
		this.elementModel = designer.createElementModel(selectedType, SERVICE_DATA_NAMESPACE, "", null, -1);
	}
	
	/**
	 * Refreshes the element model before the following page is shown.
	 */
	public IWizardPage getNextPage() {
		updateElementModel();
		return super.getNextPage();
	}

	/**
	 * True only while this pane's Create SQL Request radio is selected; after switching to
	 * serviceRequest the field holds the disposed radio of an earlier pane, so the check returns
	 * false.
	 */
	public boolean canFlipToNextPage() {
		if (createNewButton == null || createNewButton.isDisposed())
			return false;
		
		return super.canFlipToNextPage() && createNewButton.getSelection();
	}
	
	/**
	 * Checks id, then target, then dataRequestId, and shows the first failure's message. idText
	 * and targetCombo exist once any pane is built, because id and target are never skipped.
	 */
	protected boolean validatePage() {
		if (idText.getText() == null || idText.getText().trim().length() == 0) {
			setErrorMessage("Please specify valid id.");
			setPageComplete(false);
			return false;
		}

		if (targetCombo.getText() == null || targetCombo.getText().trim().length() == 0) {
			setErrorMessage("Please specify valid target.");
			setPageComplete(false);
			return false;
		}

		// The data request combo is null before any pane shows it and disposed after switching
		// back to the embedded type; in both cases it is not checked.
		if (dataRequestIDCombo != null && !dataRequestIDCombo.isDisposed())
			if (dataRequestIDCombo.getText() == null || dataRequestIDCombo.getText().trim().length() == 0) {
				setErrorMessage("Please specify valid dataRequestID.");
				setPageComplete(false);
				return false;
			}

		setErrorMessage(null);
		setPageComplete(true);
		return true;
	}
	
	/**
	 * Copies each non-blank control value, trimmed, as an attribute of a new element of
	 * selectedType; blank fields produce no attribute.
	 */
	protected ElementModel createRequestElement(ElementModel parentEleModel) {
		ElementModel elementModel = 
			designer.createElementModel(selectedType, SERVICE_DATA_NAMESPACE, "", parentEleModel, Integer.MAX_VALUE);
		
		for (String attName : attNameToControl.keySet()) {
			Control control = attNameToControl.get(attName);
			if (control instanceof Text) {
				Text text = (Text) control;
				String attValue = text.getText();
				if (attValue == null || attValue.trim().length() <= 0)
					continue;
				
				elementModel.setAttribute(attName, attValue.trim());
			} else if (control instanceof Combo) {
				Combo text = (Combo) control;
				String attValue = text.getText();
				if (attValue == null || attValue.trim().length() <= 0)
					continue;
				
				elementModel.setAttribute(attName, attValue.trim());
			}
		}

		// For the embedded type a definition is parsed and appended only when Specify SQL Request
		// is selected and the text is not blank; Create SQL Request adds no child here.
		if (selectedType.equals(EMBEDDED_SERVICE_REQUEST_DEF_TAG)) {
			if (specifyButton.getSelection()) {
				String requestDef = requestText.getText();
				if (requestDef.trim().length() > 0) {
					Document document = XmlParser.parseString(requestDef);
					Designer tempDesigner = designer;
					ElementModel definitionElement = tempDesigner.load(document.getDocumentElement(), null, false);
					elementModel.appendChild(definitionElement, true);
				}
			}
		} else {
			// Each table row becomes a parameter whose name is column 0 and text is column 1, all
			// inside one parameters element. Example: a row (limit, 10) yields a parameter named
			// limit with text 10. No rows means no parameters element.
			TableItem[] items = parameterTable.getTable().getItems();
			if (items.length > 0) {
				Document document = XmlParser.createEmptyDocument();
				Element parametersElem = document.createElementNS(SERVICE_DATA_NAMESPACE, "parameters");
				for (TableItem item : items) {
					Element parameterElem = document.createElementNS(SERVICE_DATA_NAMESPACE, "parameter");
					parameterElem.setAttribute("name", item.getText());
					parameterElem.setTextContent(item.getText(1));
					parametersElem.appendChild(parameterElem);
				}
				elementModel.appendChild(designer.load(parametersElem, null, false), true);
			}
		}
		
		return elementModel;
	}

	/**
	 * Adds the new element under the root, notifies listeners of the addition, then updates the
	 * editor's dirty state.
	 */
	public void finish() {
		ElementModel rootElement = designer.getRootElement();
	    ElementModel model = createRequestElement(rootElement);
		designer.fireElementAdded(model, rootElement);
		DesignerIDEHelper.getEditorForDesigner(designer).updateIsDirty();
	}
	
	/**
	 * Collects documentDataSource elements in both data namespaces, first from the active editor's
	 * designer, then from every other project file's contributed elements; the active file is
	 * skipped in that loop so it is not read twice.
	 */
	protected void fillinTargetsWithDataSources(Combo targetCombo) {
		if (targetCombo != null)
			targetCombo.removeAll();
		Vector<Object> elements = new Vector<Object>();
		String docURI = "";
		if (DesignerIDEHelper.getActiveObnonorXmlEditor2() != null) {
			docURI = DesignerIDEHelper.getActiveObnonorXmlEditor2()._file.getFullPath().toString();
			Designer designer = DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner();
			elements.addAll(designer.getElementsByTagName(DOCUMENT_DATASOURCE_TAG, DATA_NAMESPACE));
			elements.addAll(designer.getElementsByTagName(DOCUMENT_DATASOURCE_TAG, XAL_DATA_NAMESPACE));
		}
     
		ObnonorFileInfo[] fileInfos = ObnonorProjectInfoManager.getInstance().getInfo(designer.getProject()).getFileInfos();
		for (ObnonorFileInfo info : fileInfos) {
			if (docURI.equals(info.filePath()))
				continue;
			elements.addAll(info.getContributedElements(DOCUMENT_DATASOURCE_TAG, DATA_NAMESPACE));
			elements.addAll(info.getContributedElements(DOCUMENT_DATASOURCE_TAG, XAL_DATA_NAMESPACE));
		}
		
		// Items are DOM elements or the project's own element type; each becomes a dataSource
		// target name, and duplicate ids from different files are all added.
		for (Object ele : elements) {
			String attValue = null;
			if (ele instanceof Element) {
				attValue = ((Element) ele).getAttribute("id");
			} else
				attValue = ((com.obnonor.xml.Element)ele).getAttribute("id");
		    StringBuilder sb = new StringBuilder();
			sb.append(DATASOURCE).append(designer.getTagDelimiter()).append(attValue);
		    String targetName = sb.toString();
			targetCombo.add(targetName);
		}
	}

	/**
	 * Fills the combo with the child ids under statementDefinitions in the project's SQL
	 * definitions file; with no designer, project or file the combo is left empty.
	 */
	private void fillinDataRequestIDs(Combo dataRequestCombo) {
		if (dataRequestCombo != null)
			dataRequestCombo.removeAll();
		if (designer == null || designer.getProject() == null)
			return;
		IFile obnonorSqlXml = FileUtil.getObnonorSqlXml(designer.getProject());
		try {
			if (obnonorSqlXml == null || !obnonorSqlXml.exists())
				return;
			Document doc = XmlParser.read(obnonorSqlXml.getContents());
			List<String> executeStatementIDs = IDGenerator.geChildrenIDs(doc, "statementDefinitions");
			for (String id : executeStatementIDs) {
				dataRequestCombo.add(id);
			}
		} catch (CoreException e) {
		}
	}
}
