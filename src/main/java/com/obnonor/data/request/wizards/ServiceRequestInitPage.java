/*
 * Builds the wizard page for a new service request element. It shows one labelled input for each
 * attribute the data schema declares for the element type, plus a table of optional name and value
 * arguments. Each input is kept in attNameToControl under its attribute name, and every edit
 * re-runs validatePage, which sets the error message and whether the page is complete. When the
 * wizard finishes, createRequestElement reads those controls and the table and inserts a new
 * element under the given root. createControl must run before createRequestElement, because the
 * controls and the table it reads are made there.
 */
package com.obnonor.data.request.wizards;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.data.request.newImpl.utils.RequestUtils;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.designer.wizards.event.EventAttributeControlComposite;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.plugin.common.wizards.PropertiesTable;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.xsd.XSDAttributeUse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ServiceRequestInitPage extends WizardSelectionPage{
	protected Text idText;
	
	protected Combo dataRequestIDCombo;
	
	protected Combo targetCombo;
	
	private PropertiesTable parameterTable;	
	
    protected Designer designer;
	protected ElementModel elementModel;
	
	/**
	 * This is filled from getType() in the constructor, so a subclass override decides the element
	 * type. That override runs before the subclass's own fields are initialised.
	 */
	private String type = null;
	
	protected SchemaParser schemaParser;
	
	/**
	 * The keys are schema attribute names. createRequestElement reads back only the Text and Combo
	 * entries.
	 */
	protected Map<String,Control> attNameToControl = new HashMap<String,Control>();
	
	public ServiceRequestInitPage(Designer designer)
	{
		super("ServiceRequestInitPage");
		type = this.getType();
		setTitle("Create "+StringUtil.capitalizeFirstChar(type));
		setDescription("Specify attributes and the request definition for "+type);
		schemaParser = SchemaManager.getSchemaRepository(designer.getProject()).getSchemaParser("http://obnonor.com/service/data");
		this.designer = designer;
		// A detached model, with no parent and index -1, that serves only as the context for the
		// event attribute editors and their event wizard.
		this.elementModel = 
			designer.createElementModel(type,"http://obnonor.com/service/data","",null,-1);
	}
	
	protected String getType()
	{
		return "serviceRequest";
	}
	
	public void createControl(Composite parent) {
		Composite mainComposite = new Composite(parent,SWT.NONE);
		mainComposite.setLayout(new GridLayout());

		Group attributeGroup = new Group(mainComposite,SWT.NONE);
		attributeGroup.setText("Attribute Settings:");
		attributeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The group has three columns: a label, then either a control spanning two columns or a
		// combo followed by its New... button.
		attributeGroup.setLayout(new GridLayout(3,false));
		
		for(XSDAttributeUse aAttributeUse:RequestUtils.getXSDAttributeUsesFrom(schemaParser, type))
		{
			String attName = aAttributeUse.getAttributeDeclaration().getName();
			Label attNameLabel = new Label(attributeGroup,SWT.NONE);
			// Required attributes get an asterisk, so a required 'target' is labelled 'Target*:'.
			if(aAttributeUse.isRequired())
			{
				attNameLabel.setText(StringUtil.capitalizeFirstChar(attName)+"*:");
			}
			else
			{
				attNameLabel.setText(StringUtil.capitalizeFirstChar(attName)+":");
			}
			//save the controls
			Control createdControl = createControlForAttribute(attributeGroup,aAttributeUse);
			attNameToControl.put(attName, createdControl);
		}
		createChildrenSettingControls(mainComposite);
		setControl(mainComposite);
		// This runs once after all controls exist, so the page starts with the right error message
		// and completion state.
		validatePage();
	}
	
	protected void createChildrenSettingControls(Composite parent)
	{
		Group childrenGroup = new Group(parent,SWT.NONE);
		childrenGroup.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,3,1));
		childrenGroup.setText("Optional Arguments");
		childrenGroup.setLayout(new GridLayout());
		
	    parameterTable = new PropertiesTable(childrenGroup,SWT.NONE);
	    parameterTable.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,3,1));
	}

	/**
	 * The widget is chosen by attribute name. 'id', 'dataRequestId' and 'target' get dedicated
	 * controls, and every other attribute is treated as an event attribute. Each dedicated branch
	 * also sets the field that validatePage checks, and the returned control is what
	 * createRequestElement later reads.
	 */
	private Control createControlForAttribute(Composite parent, XSDAttributeUse jAttribute)
	{
		String attName = jAttribute.getAttributeDeclaration().getName();
		if(attName.equals("id"))
		{
			//create a text field for it
			idText = new Text(parent,SWT.BORDER);
			// The field is pre-filled with an ID generated for this type against the current file
			// document, so the page can be valid without typing.
			idText.setText(IDGenerator.getID(this.type,designer.getFileDocument()));
			idText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
					validatePage();
				}
			});
			idText.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false,2,1));
			return idText;
		}
		else if(attName.equals("dataRequestId"))
		{
			//create a combo for the data request id
			dataRequestIDCombo = new Combo(parent,SWT.READ_ONLY);
			dataRequestIDCombo.addSelectionListener(new SelectionAdapter()
					{
						public void widgetSelected(SelectionEvent e) {
							validatePage();
						}			
					});
			dataRequestIDCombo.addModifyListener(new ModifyListener(){

				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			});
			// The combo is read-only, so only IDs of existing data request definitions can be
			// chosen, including one just made with New....
			dataRequestIDCombo.setItems(RequestUtils.getAllExistingDataRequestDefIDs(designer));
			Button newButton = new Button(parent,SWT.PUSH);
			newButton.setText("New...");
			newButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					GeneralSRSubElementWizard wizard= new GeneralSRSubElementWizard(designer.getProject(),false);
					WizardDialog dialog = new WizardDialog(getShell(),wizard);
					dialog.setPageSize(500,400);
					dialog.setHelpAvailable(false);
					// After a new definition is created, the list is reloaded from the designer
					// and the new ID is looked up and selected.
					if(dialog.open()==WizardDialog.OK)
					{
						//update the data request combo
						dataRequestIDCombo.setItems(RequestUtils.getAllExistingDataRequestDefIDs(designer));
						
						String idCreated = wizard.getRequestIDofSubElementCreated();
						int index = dataRequestIDCombo.indexOf(idCreated);
						dataRequestIDCombo.select(index);
					}
				}
			});
			dataRequestIDCombo.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
			return dataRequestIDCombo;
		}
		else if(attName.equals("target"))
		{
			//create combo whenever a DataSource element with id attribute is found
			targetCombo = new Combo(parent,SWT.READ_ONLY);
			targetCombo.addSelectionListener(new SelectionAdapter()
					{
						public void widgetSelected(SelectionEvent e) {
							validatePage();
						}			
					});
			targetCombo.addModifyListener(new ModifyListener(){

				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			});
			targetCombo.setItems(RequestUtils.getAllExistDataSourceIDs(designer));
			Button newButton = new Button(parent,SWT.PUSH);
			newButton.setText("New...");
			newButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					CreateDataSourceWizard newCreate = new CreateDataSourceWizard(designer.getRootElement());
					ObnonorDataWizardDialog dialog2 = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(),
							newCreate);
					int dialog2RetVal = dialog2.open();
					// if the data source was created
					if(dialog2RetVal == WizardDialog.OK)
					{
						// create the data source target
						ElementModel dataSource = newCreate.getCreatedDataSource();
						// With a delimiter of ':' and a new source whose id is 'ds1', the entry is
						// 'dataSource:ds1'. It is appended to the current items; the list is not
						// reloaded.
						String targetText = "dataSource"+designer.getTagDelimiter()+dataSource.getAttribute("id");
						// update the target Combo
						targetCombo.add(targetText);
						targetCombo.select(targetCombo.indexOf(targetText));
					}
					
				}
			});
			targetCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			return targetCombo;
		}
		else//an event attribute text
		{
			final EventAttributeControlComposite eventAdaptor = 
				new EventAttributeControlComposite(parent,SWT.NONE,this.elementModel,attName);	
			// The composite's text field is what gets stored and read back, so the event value is
			// copied like any plain text attribute.
			final Text text = eventAdaptor.getText();
			//validate the text
			text.addModifyListener(new ModifyListener(){
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			});
			eventAdaptor.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false,2,1));
			//add listener for the button
			Button invokeEventHandlerButton = eventAdaptor.getButton();
			invokeEventHandlerButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// Each click builds a fresh event model on the detached element for this
					// attribute. The wizard's finish sets the field's text, which fires the modify
					// listener and revalidates the page.
					EventModel eventModel = new EventModel(ServiceRequestInitPage.this.elementModel);
					eventModel.setEvent(attName);
					ServiceRequestEventWizard wizard = new ServiceRequestEventWizard(text,eventModel);
					WizardDialog dialog = new WizardDialog(getShell(),wizard);
					dialog.setPageSize(550,350);
					dialog.setHelpAvailable(false);
					dialog.open();
				}
			});
			text.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,false));
			return text;
		}
	}
	
	protected boolean validatePage()
	{
		// Checks run in order and stop at the first failure, so only one message shows at a time.
		// A control field stays null when the schema does not declare that attribute, which skips
		// its check.
		if (idText!=null && idText.getText().trim().length()==0) {
			setErrorMessage("Please specify valid id.");
			setPageComplete(false);
			return false;
		}
		
		// An empty data request ID blocks the page. The disposed test avoids reading text from a
		// combo whose widget is gone.
		if ((dataRequestIDCombo != null && dataRequestIDCombo != null) && (!dataRequestIDCombo.isDisposed() && dataRequestIDCombo.getText().trim().length()==0)) {
			setErrorMessage("Please specify valid dataRequestID.");
			setPageComplete(false);
			return false;
		}

		// A non-blank ID must also pass IDGenerator's check against the current file document.
		if (idText!=null && !IDGenerator.isValidID(idText.getText(), designer.getFileDocument()))
		{
			setErrorMessage("Please specify valid id.");
			setPageComplete(false);
			return false;
		}
		
		setPageComplete(true);
		setErrorMessage(null);
		return true;
	}

	protected ElementModel createRequestElement(ElementModel root)
	{
		// DataComponentInjector picks the insert position under root for this type.
		int insertIndex = DataComponentInjector.getInsertIndex(this.type,root.getFileElement());
		ElementModel requestElement = 
			designer.createElementModel(this.type,"http://obnonor.com/service/data","",root,insertIndex);
		
		//deal with all its attributes
		for(String attName:attNameToControl.keySet())
		{
			Control control = attNameToControl.get(attName);
			// Values are trimmed, and blank ones are left out, so an empty optional field produces
			// no attribute at all.
			if(control instanceof Text)
			{
				String text = ((Text)control).getText();
				if(text.trim().length()>0)
				{
				  requestElement.setAttribute(attName,text.trim());
				}
			}
			else if(control instanceof Combo)
			{
				String text = ((Combo)control).getText();
				if(text.trim().length()>0)
				{
				  requestElement.setAttribute(attName,text.trim());
				}
			}
		}
		
		//now for the children
		handleChildrenControl(requestElement);
		return requestElement;
	}
	
	protected void handleChildrenControl(ElementModel currElement) {
		// Column 0 holds the argument name and column 1 its value. Rows (a, 1) and (b, 2) build a
		// parameters element holding parameter name='a' with text '1' and parameter name='b' with
		// text '2'. With no rows, nothing is added.
		TableItem[] items = parameterTable.getTable().getItems();	
		if(items.length>0)
		{
			Document doc = XmlParser.createEmptyDocument();
			Element parametersEl = doc.createElementNS("http://obnonor.com/service/data", "parameters");
			for(TableItem aItem:items)
			{
				Element aParameterEl = doc.createElementNS("http://obnonor.com/service/data", "parameter");
				aParameterEl.setAttribute("name", aItem.getText());
				aParameterEl.setTextContent(aItem.getText(1));
				parametersEl.appendChild(aParameterEl);
			}
			// The DOM is built in a scratch document, then loaded into a designer model so it can
			// be appended as a child of the new request.
			ElementModel childrenRoot = designer.load(parametersEl,null,false);
			currElement.appendChild(childrenRoot,true);
		}
	}
}
