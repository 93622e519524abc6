/*
 * Builds a dialog for creating a REST or SOAP service definition, with one text field for each
 * attribute the web service schema declares for the chosen type. Changing the type rebuilds the
 * attribute fields and proposes a fresh id, and validation keeps OK disabled while the id field is
 * blank. On OK the dialog loads the project's web service XML, or a template when none is
 * readable. It appends a new element named after the type to the first webServiceDefinitions
 * container, carrying only the non-blank trimmed values, and saves the file. Callers read the new
 * element afterwards through getCreatedServiceDefElement.
 */
package com.obnonor.webservice.dialog;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.StringUtil;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.webservice.utils.FileUtil;
import com.obnonor.webservice.utils.PreferenceStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NewServiceDefinitionDialog extends TitleAreaDialog {	
		
	/**
	 * The selected text is used both as the schema element whose attributes are listed and as the
	 * tag name of the element written on OK.
	 */
	private Combo serviceType;
	/**
	 * Points at the field for the "id" attribute; after a rebuild for a type without one, it still
	 * refers to the disposed old field.
	 */
	private Text serviceId;
	private String defaultType;
    /**
     * Attribute name to input field, rebuilt together with attGroup; okPressed turns each entry
     * into an attribute.
     */
    private Map<String, Control> attributeToControl = new HashMap<String, Control>();
    private SchemaParser schemaParser;
    private Group attGroup;
    private IProject project;
    /**
     * Stays null until okPressed has built the element.
     */
    private Element createdServiceDefElement;
	
	private static final String TITLE = "Create New Web Service Definition";
	private static final String MESSAGE = "Use the fields below to define the properties of the Service Definition.";
	
	public NewServiceDefinitionDialog(Shell shell,IProject project,String defaultType){
		super(shell);
		this.project = project;
		this.defaultType = defaultType;
		// Looked up once here, so all later attribute lists come from this namespace's schema, the
		// same namespace used for created elements.
		schemaParser = SchemaManager.getSchemaRepository(project).getSchemaParser("http://obnonor.com/service/data/webservice");
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent,SWT.NONE);
        
        GridLayout layout = new GridLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        composite.setLayout(layout);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL
                | GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL);
        composite.setLayoutData(gridData);
        
	    
	    Group g = new Group(composite,SWT.NONE);
	    g.setText("Select Service Type:");
	    g.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    g.setLayout(new GridLayout());

	    serviceType = new Combo(g,SWT.READ_ONLY);
	    serviceType.addSelectionListener(new SelectionAdapter(){
	        public void widgetSelected(SelectionEvent e) {
	            // Validation runs before the rebuild, while the old id field is still alive; the
	            // new fields revalidate through their modify listeners when setID fills the id.
	            validateForm();
	            updateDialogArea(composite);
	            // The rebuilt group changes the preferred size, so the whole shell is laid out
	            // again with changes flushed.
	            getShell().layout(true,true);
	        }
	    });	    
	    serviceType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    
	    // The combo must hold a selection before updateDialogArea, since the attribute list is
	    // read from its text.
	    initializeServiceTypeCombo();
	    
        updateDialogArea(composite);
        // Runs before JFace creates the button bar, so getButton returns null here; validateForm
        // guards for that.
        validateForm();
	    
		getShell().setText(TITLE);
		setMessage(MESSAGE);
		
	    return composite;
	}

    /**
     * Initialize Service Type Combo
     */
    private void initializeServiceTypeCombo() {
        serviceType.add("restServiceDefinition");
        serviceType.add("soapServiceDefinition");
        // A non-null defaultType replaces the default of selecting the first entry.
        if(defaultType != null)
            serviceType.setText(defaultType);
        else
            serviceType.select(0); // Set first item as default selection
    }
	
    /**
     * Proposes an id only when a live id field exists and the project's web service XML file
     * exists. IDGenerator receives the type, the parsed document and the container name. A
     * CoreException leaves the field unchanged, and setText fires the field's modify listener, so
     * the form revalidates.
     */
    private void setID() {
        if(serviceId == null || serviceId.isDisposed() )
            return;
        
        if(project != null) {
            IFile obnonorWebServiceXml = FileUtil.getObnonorWebServiceXml(project);
            Document document;
            try {
                if(obnonorWebServiceXml != null && obnonorWebServiceXml.exists()) {
                    String type = serviceType.getText();
                    if(type == null)
                        type = "serviceDef";
                    document = XmlParser.read(obnonorWebServiceXml.getContents());
                    String id = IDGenerator.getID(type,document,"webServiceDefinitions");
                    serviceId.setText(id);
                }
            } catch (CoreException e) {
            }
        }
    }

    /**
     * The error message is cleared only on success; on failure validateId has already set the
     * message, and only the button state is changed here.
     */
    private void validateForm() {
        if(validateId()) {
            setErrorMessage(null);
            if(getButton(IDialogConstants.OK_ID) != null)
                getButton(IDialogConstants.OK_ID).setEnabled(true);
        }else {
            if(getButton(IDialogConstants.OK_ID) != null)
                getButton(IDialogConstants.OK_ID).setEnabled(false);
        }
    }

    /**
     * With no live id field, for example when the chosen type declares no id attribute, the form
     * counts as valid; text such as "   " trims to length 0 and fails.
     */
    private boolean validateId() {
        if (serviceId == null || serviceId.isDisposed()) {
            return true;
        }
        if (serviceId.getText().trim().length() == 0) {
            setErrorMessage("Please fill in a valid data source id.");
            return false;
        }
        return true;
    }
      
	/**
	 * Disposing the old group also disposes its fields, so the previous serviceId becomes disposed
	 * and setID returns early until the new id field is created.
	 */
	private void updateDialogArea(final Composite composite){
        if(attGroup != null && !attGroup.isDisposed())
            attGroup.dispose();
            
	    attGroup = new Group(composite,SWT.NONE);
	    attGroup.setText("Fill in attributes:");
	    attGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    attGroup.setLayout(new GridLayout(3,false)); // 3 columns (label,text,button)
        
        // clear state 
        attributeToControl.clear();
        
	    // create label and text and button (if it is wsdllocation)
	    EList l = schemaParser.getProperties(serviceType.getText());
	    // With no property list, the group stays empty and the map is already cleared, so OK
	    // writes an element with no attributes.
	    if(l == null){
	        return;
	    }
	    
	    for(int i=0;i<l.size();i++){
	        
	        // Each list entry is taken to be an XSDAttributeUse; its declaration supplies the
	        // attribute name.
	        XSDAttributeDeclaration prop = ((XSDAttributeUse)l.get(i)).getAttributeDeclaration();
	        String name = prop.getName();
	        
	        Label label = new Label(attGroup,SWT.NONE);
	        label.setText(StringUtil.capitalizeFirstChar(name)+":");
	        
	            // add textbox
	            final Text text = new Text(attGroup,SWT.BORDER);

	            text.addModifyListener(new ModifyListener() {
                    public void modifyText(ModifyEvent e) {
                        validateForm();
                    }
                });
                
	            // Each row fills the three columns: label, text and Browse button for
	            // wsdlLocation, or label and a text spanning two columns for the rest.
	            GridData data = new GridData(GridData.FILL_HORIZONTAL);
                // look for wsdl location attribute to add browse dialog
                if(name.equals("wsdlLocation")) {
    		        text.setLayoutData(data);
    	            
    		        Button button = new Button(attGroup,SWT.NONE);
    		        button.setText("Browse...");
    		        
                    button.addSelectionListener(new SelectionAdapter(){
                        public void widgetSelected(SelectionEvent e) {
                            IFile file = FileDialogWizard.chooseFile(new String[] {"wsdl"}, project,false);
                            if(file != null) {
                                // Turns the workspace path into a project-relative one: in project
                                // "P", "/P/wsdl/a.wsdl" becomes "wsdl/a.wsdl".
                                String relPath = file.getFullPath().toString().replace("/"+project.getName()+"/","");
                                text.setText(relPath);
                            }
                        }
                    });
                    
                } else {
    	            data.horizontalSpan = 2; // last 2 columns of grid layout
    		        text.setLayoutData(data);
    	            if(name.equals("id")) {
    	                serviceId = text;
    	            }
                }

                attributeToControl.put(name,text);

                // Called after every attribute; calls made before the id field exists return
                // early, and each later call regenerates and overwrites the id.
                setID();
	    }
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
        if(project != null) {
            IFile obnonorWebServiceXml = FileUtil.getObnonorWebServiceXml(project);
            Document document;
            try {
                if(obnonorWebServiceXml != null) {
                    // A file that does not exist, or whose read returns null, falls back to the
                    // template text from the preference store.
                    document = obnonorWebServiceXml.exists() ? XmlParser.read(obnonorWebServiceXml.getContents()) : null;
                    if(document == null) {
                        document = XmlParser.parseString(PreferenceStore.getObnonorWebServiceXmlTemplate());
                    }
                    Element webServiceDefElement = null;
                    NodeList webServiceDefList = document.getElementsByTagName("webServiceDefinitions");
                    // When several containers exist, only the first receives the new definition;
                    // when none exists, one is created in the web service namespace.
                    if(webServiceDefList != null && webServiceDefList.getLength() > 0) {
                        webServiceDefElement = (Element) webServiceDefList.item(0); 
                    } else {
                        webServiceDefElement = document.createElementNS("http://obnonor.com/service/data/webservice","webServiceDefinitions");
                        // attach the new container so the definition gets saved
                        Element rootElement = document.getDocumentElement();
                        if(rootElement != null) {
                            rootElement.appendChild(webServiceDefElement);
                        }
                    }
                    
                    // create Service Def Element
                    createdServiceDefElement = document.createElementNS("http://obnonor.com/service/data/webservice",serviceType.getText());
                    // add attributes
                    Iterator iter = attributeToControl.keySet().iterator();
                    // Map order is not the form order. Blank values are skipped and kept values
                    // are trimmed, so " x " is written as "x".
                    while(iter.hasNext()) {
                        String key = (String) iter.next();
                        Control control = attributeToControl.get(key);
                        if(control instanceof Text) {
                            String val = ((Text)control).getText();
                            if(val.trim().length() > 0) {
                                createdServiceDefElement.setAttribute(key,val.trim());
                            }
                        }                
                    }
                    
                    webServiceDefElement.appendChild(createdServiceDefElement);
                    // save document to file
                    XmlParser.save(obnonorWebServiceXml,document,null);
                    
                }
            } catch (CoreException e) {
                // On a failed read or save the dialog stays open with the message, and
                // super.okPressed is not reached.
                setErrorMessage("Could not update the web service XML file: " + e.getMessage());
                return;
            }
        }
        // The dialog closes even when the project or file is missing. In that case
        // getCreatedServiceDefElement may return null.
        super.okPressed();
    }
    
	/**
	 * Reads null if called before OK has run; after OK it returns the element appended to the
	 * saved document.
	 */
	public Element getCreatedServiceDefElement() {
	    return createdServiceDefElement;
    }

    
}
