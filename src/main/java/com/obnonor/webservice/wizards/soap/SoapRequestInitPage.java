/*
 * Collects the attributes of a soapRequest element: an id, two true/false flags, a web service id
 * taken from the soapServiceDefinition entries in the project's web service XML, and a WSDL
 * location and operation chosen in a WSDLSettingComposite. createControl builds both control
 * groups and then validates, and every id edit validates again, which switches page completion and
 * the error message. Choosing or creating a service definition loads that definition's
 * wsdlLocation into the WSDL composite. When the wizard asks for the next page, getNextPage copies
 * the field values onto the model's request element and stores the selected operation, binding and
 * WSDL location in the shared SoapWizardModel for the SoapSubElementPage that follows.
 */
package com.obnonor.webservice.wizards.soap;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.webservice.dialog.NewServiceDefinitionDialog;
import com.obnonor.webservice.utils.FileUtil;
import com.obnonor.webservice.wizards.rest.RestRequestInitPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLBindingElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLOperationElement;
import org.eclipse.wst.ws.internal.explorer.platform.wsdl.datamodel.WSDLServiceElement;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapRequestInitPage extends WizardPage {

	// id of WebService request
	private Text idText;

	// webservice ID combo
	private Combo webserviceIDCombo;

	private WSDLSettingComposite wsdlSettingContentComposite;

	private IProject project;

	public static final String PAGE_NAME = "SoapRequestInitPage";

	private Combo getNameSpaceFromWsdlCombo;

	private Combo getTypesFromWsdlCombo;

	// the webservice wizard model
	private SoapWizardModel soapWizardModel = null;

	/**
	 * Read only by validatePage, and only while an Obnonor editor is active.
	 */
	private org.w3c.dom.Document webservicesDoc; //为了获取webservicesDoc中所有的id，并且也防止重复
	
	/**
	 * The model must be non-null, because its project is read before the model is stored; that
	 * project drives id generation, the service id list and WSDL file lookups.
	 */
	public SoapRequestInitPage(SoapWizardModel soapWizardModel) {
		super(PAGE_NAME);
		setTitle("Create New Web Service Request");
		setDescription("Specify attributes for soapRequest.");
		project = soapWizardModel.getProject();
		this.soapWizardModel = soapWizardModel;

	}

	/**
	 * The attribute controls must exist before validatePage runs, because it reads idText;
	 * validating here sets the initial error message and completion state.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		createAttributeSettingControls(composite);
		createChildrenSettingControls(composite);
		setControl(composite);

		// initialize page state
		validatePage();
	}

	private void createAttributeSettingControls(Composite parent) {
		Composite attributeContent = new Composite(parent, SWT.NONE);
		attributeContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		attributeContent.setLayout(new GridLayout());

		// creating common composite "Settings"
		Label labSettings = new Label(attributeContent, SWT.NONE);
		labSettings.setText("Attribute Settings");
		labSettings.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		SWTUtil.setBold(labSettings);

		Composite commonSettings = new Composite(attributeContent, SWT.NONE);
		commonSettings.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Three columns: each row is a label plus a control spanning two cells, except the
		// WebServiceId row, which holds a label, the combo and the New button.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 40;
		commonSettings.setLayout(gridLayout);

		// creating id Settings
		Label idLabel = new Label(commonSettings, SWT.NONE);
		idLabel.setText("Id*:");
		idText = new Text(commonSettings, SWT.BORDER);
		idText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
		// 正确的包括id的生成
		String ID = RestRequestInitPage.getIDFromType(project, "soapRequest");
		this.webservicesDoc = RestRequestInitPage.getWebservicsDoc();// 为获得webservicsDoc中所有的id，以便和生成的id不能冲突
		idText.setText(ID);
		// Validating on every keystroke keeps the page's completion state, and so the Next button,
		// in step with the id text.
		idText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				validatePage();
			}
		});

		// GetNameSpaces
		Label getfromWsdlLabel = new Label(commonSettings, SWT.NONE);
		getfromWsdlLabel.setText("GetNameSpacesFromWsdl:");
		getNameSpaceFromWsdlCombo = new Combo(commonSettings, SWT.READ_ONLY);
		getNameSpaceFromWsdlCombo.setLayoutData(new GridData(SWT.FILL,
				SWT.TOP, true, false, 2, 1));
		// Both flag combos share this array, and select(0) makes "true" the default for each.
		String[] options = new String[] { "true", "false" };
		getNameSpaceFromWsdlCombo.setItems(options);
		getNameSpaceFromWsdlCombo.select(0);

		// GetTypes
		Label gettypeFromWsdlLabel = new Label(commonSettings, SWT.NONE);
		gettypeFromWsdlLabel.setText("GetTypesFromWsdl:");
		getTypesFromWsdlCombo = new Combo(commonSettings, SWT.READ_ONLY);
		getTypesFromWsdlCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
				false, 2, 1));
		getTypesFromWsdlCombo.setItems(options);
		getTypesFromWsdlCombo.select(0);

		// creating WebserviceId Settings
		Label webServiceLabel = new Label(commonSettings, SWT.NONE);
		webServiceLabel.setText("WebServiceId:");
		webserviceIDCombo = new Combo(commonSettings, SWT.READ_ONLY);
		webserviceIDCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
				false));
		Button newButton = new Button(commonSettings, SWT.PUSH);
		newButton.setLayoutData(new GridData());
		newButton.setText("New...");

		// Nothing is selected after filling, so webServiceId stays unset until the user picks a
		// definition or creates one.
		updateWebServiceIDCombo();
		webserviceIDCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				validatePage();
				// The WSDL location comes from the chosen definition, so picking a service
				// definition replaces whatever location was shown before.
				initWSDLSettingWithWebServiceID(webserviceIDCombo.getText());
			}
		});

		newButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				NewServiceDefinitionDialog dialog = new NewServiceDefinitionDialog(getShell(), project,
						"soapServiceDefinition");
				// On OK the list is rebuilt from the file so the new definition appears. If its id
				// is not in the rebuilt list (for example a blank id, which is skipped), indexOf
				// gives -1, the selection stays unchanged, and a blank combo text makes the WSDL
				// reload return at once.
				if (dialog.open() == Window.OK) {
					Element createdServiceDefElement = dialog.getCreatedServiceDefElement();
					updateWebServiceIDCombo();
					webserviceIDCombo.select(webserviceIDCombo.indexOf(createdServiceDefElement.getAttribute("id")));
					initWSDLSettingWithWebServiceID(webserviceIDCombo.getText());
				}
			}
		});
	}

	/**
	 * Creates the panel for web service
	 * 
	 * @param parent
	 * 
	 */
	private void createChildrenSettingControls(Composite parent) {
		// the content config panel
		Composite childrenContent = new Composite(parent, SWT.NONE);
		childrenContent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		childrenContent.setLayout(new GridLayout());

		// creating "WSDL Settings"
		Label labWSDL = new Label(childrenContent, SWT.NONE);
		labWSDL.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		labWSDL.setText("WSDL Settings");
		labWSDL.setFont(SWTUtil.getBoldFont());

		// creating composite according to page model

		wsdlSettingContentComposite = new WSDLSettingComposite(childrenContent, SWT.NONE);

		// check if there is a wsdl file specified in the soapWizardModel, if
		// true initialize the wsdlSettingContentComposite to the provided info
		IFile wsdlFile = soapWizardModel.getWsdlFile();
		if (wsdlFile != null && wsdlFile.exists()) {
			String fileLocation = "file:///" + wsdlFile.getLocation().toOSString();
			wsdlSettingContentComposite.updateWSDLLocation(fileLocation);

			WSDLOperationElement operation = soapWizardModel.getWsdlOperationElement();
			// select the existing operation in the operationCombo
			if (operation != null) {
				// The casts rely on the operation's parent being a binding and the binding's
				// parent being a service. Each combo is selected only when the name is found. The
				// operation is stored in the composite only when its own name matched.
				WSDLBindingElement binding = (WSDLBindingElement) operation.getParentElement();
				WSDLServiceElement service = (WSDLServiceElement) binding.getParentElement();

				int index = wsdlSettingContentComposite.serviceCombo.indexOf(service.getName());
				if (index >= 0)
					wsdlSettingContentComposite.serviceCombo.select(index);

				index = wsdlSettingContentComposite.bindingCombo.indexOf(binding.getName());
				if (index >= 0)
					wsdlSettingContentComposite.bindingCombo.select(index);

				index = wsdlSettingContentComposite.operationCombo.indexOf(operation.getName());
				if (index >= 0) {
					wsdlSettingContentComposite.operationCombo.select(index);
					wsdlSettingContentComposite.setOperationSelected(operation);
				}
			}
		}
	}

	// the id combo
	private void updateWebServiceIDCombo() {
		// The combo is cleared first, so calling this again after a new definition is created does
		// not add duplicate entries.
		webserviceIDCombo.removeAll();
		if (project != null) {
			IFile dataSrvDefFile = FileUtil.getObnonorWebServiceXml(project);
			try {
				// Blank or whitespace-only ids are skipped, but the same id appearing twice in the
				// file is added twice. A CoreException while reading leaves the combo empty or
				// partly filled.
				if (dataSrvDefFile != null && dataSrvDefFile.exists()) {
					Document dataDoc = XmlParser.read(dataSrvDefFile.getContents());
					NodeList serviceDefs = dataDoc.getElementsByTagName("soapServiceDefinition");

					for (int i = 0; i < serviceDefs.getLength(); i++) {
						Node sNode = serviceDefs.item(i);
						if (sNode instanceof Element)
						{
							String nID = ((Element) sNode).getAttribute("id").trim();
							if (nID.length() > 0)
								webserviceIDCombo.add(nID);
						}
					}
				}
			}
			catch (CoreException ce) {
				// do nothing
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		// The wizard framework can call this more than once, for example when it updates its
		// buttons, so the request element and model are rewritten on each call. The cast requires
		// the page added after this one to be a SoapSubElementPage.
		SoapSubElementPage nextPage = (SoapSubElementPage) super.getNextPage();

		updateRequestElement();

		// initialize the phase 2(element creation phase, SoapSubElementPage) to
		// the selected operation
		WSDLOperationElement operation = wsdlSettingContentComposite.getOperationSelected();
		WSDLBindingElement binding = wsdlSettingContentComposite.getBindingSelected();
		updateRequestElement();
		soapWizardModel.setWsdlOperationElement(operation);
		soapWizardModel.setWsdlBindingElement(binding);
		soapWizardModel.setWsdlLoc(wsdlSettingContentComposite.getWSDLLocation());

		return nextPage;
	}

	/**
	 * The checks run in order: a blank id fails first, then an id the IDGenerator rejects, for
	 * example one containing a space, then an id already used in the active editor's document or
	 * in webservicesDoc.
	 */
	private boolean validatePage() {
		String idValue = idText.getText();
		if (idValue.trim().length() == 0) {
			this.setErrorMessage("Please specify valid id.");
			setPageComplete(false);
			return false;
		}
		if (!IDGenerator.isValidStringValue(idValue)) {
			setErrorMessage("ID '" + idValue + "' is not a valid string, contains invalid white space.");
			setPageComplete(false);
			return false;
		}
		try {
			// The duplicate check runs only when a Obnonor editor is active. Any exception during
			// the check is ignored, and the id is then accepted.
			ObnonorXmlEditor nxwebeditor = DesignerIDEHelper.getActiveObnonorXmlEditor2();
			if (nxwebeditor != null) {
				if (IDGenerator.isValidID(idValue, nxwebeditor.getObnonorVisualEditor().getDesigner().getFileDocument())
						&& IDGenerator.isValidID(idValue, webservicesDoc)) {
				} else {
					this.setErrorMessage("ID '" + idValue + "' is already defined, please specify different ID.");
					setPageComplete(false);
					return false;
				}
			}
		}
		catch(Exception e)
		{
			
		}
		setPageComplete(true);
		setErrorMessage(null);
		return true;
	}

	/**
	 * Only non-empty trimmed values are written. Clearing a field therefore leaves any attribute
	 * written by an earlier call in place instead of removing it.
	 */
	private void updateRequestElement() {
		Element reqEle = soapWizardModel.getRequestElement();

		// update id attribute
		String value = idText.getText().trim();
		if (value.length() > 0)
			reqEle.setAttribute("id", value);

		value = getNameSpaceFromWsdlCombo.getText().trim();
		if (value.length() > 0)
			reqEle.setAttribute("getNameSpacesFromWsdl", value);

		value = getTypesFromWsdlCombo.getText().trim();
		if (value.length() > 0)
			reqEle.setAttribute("getTypesFromWsdl", value);

		// update WebserviceId attribute
		value = webserviceIDCombo.getText().trim();
		if (value.length() > 0)
			reqEle.setAttribute("webServiceId", value);

		// update WSDLLocation
		value = wsdlSettingContentComposite.getWSDLLocation().trim();
		if (value.length() > 0)
			reqEle.setAttribute("wsdlLocation", value);
	}

	// init the WSDLSettingContent from the existing soapServiceDefinition
	private void initWSDLSettingWithWebServiceID(String selectedWebServiceID) {
		// A null or blank id does nothing, so the current WSDL location stays as it is.
		if (selectedWebServiceID == null || selectedWebServiceID.trim().length() <= 0)
			return;

		IFile dataSrvDefFile = FileUtil.getObnonorWebServiceXml(project);
		try {
			if (dataSrvDefFile != null && dataSrvDefFile.exists()) // obnonor doc
			{
				Document dataDoc = XmlParser.read(dataSrvDefFile.getContents());

				Element srvDefEle = FileUtil.findSOAPServiceDefinitinElementByID(dataDoc, selectedWebServiceID);
				if (srvDefEle != null) {
					String loc = srvDefEle.getAttribute("wsdlLocation"); // get wsdlLocation
					// Any location not starting with "http" is resolved as a path inside the
					// project; "https" locations also pass through unchanged. If that project file
					// does not exist, the method returns and the composite keeps its old location.
					if (!loc.startsWith("http")) {
						IFile wsdlFile = project.getFile(loc); // wsdl file in the project
						if (!wsdlFile.exists())
							return;
						else {
							loc = "file:///" + wsdlFile.getLocation().toOSString();
						}
					}
					wsdlSettingContentComposite.updateWSDLLocation(loc);
				}
			}
		}
		catch (CoreException ce) {
			// DoNothing
		}
	}

}
