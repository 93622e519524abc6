/*
 * Adds a field for a Managed Client Object ID to a page that creates a new Java class, and keeps
 * that ID in step with the event model it was built with. Each edit to any field checks the ID
 * again. A valid ID is written into the event model as the handler ID and the handler text. When
 * the controls are built, the page fills in a generated ID and a free default class name.
 * Finishing creates the Java type, then asks the designer's open editor, if there is one, to add
 * an MCO element that holds the new class's fully qualified name and the ID.
 */
package com.obnonor.designer.wizards.project;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.common.wizards.NewClientObjectWizardPage;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventModel;

import java.net.URI;
import java.util.Hashtable;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.wizards.NewTypeWizardPage;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

/**
 * Wizard page used to create new Managed Client Object Class.
 * 
 */
public class CreateJavaMCODefinitionWizardPage extends NewClientObjectWizardPage
	implements ObnonorPluginResources {
	

	private static final String PAGE_NAME = "CreateJavaMCODefinitionWizardPage"; //$NON-NLS-1$

	
	/**
	 * Text field for the ID; its listener in the constructor sends every edit to
	 * typePageDialogFieldChanged.
	 */
	private StringDialogField fMCOIDDialogField;
	
	private EventModel eventModel;
	
	/**
	 * Latest ID check result, which handleFieldChanged merges with the inherited page statuses.
	 */
	private IStatus fMCOIDStatus;
    
    /**
     * XML document of the designer, read once in the constructor; while it is null the
     * duplicate-ID check is skipped.
     */
    private Document designerDocument;
	
	protected static final String MCO_ID = "CreateJavaMCODefinitionWizardPage.MCOID"; //$NON-NLS-1$
	
	
	/**
	 * Only the ID field sets a field name here; other fields pass null on to handleFieldChanged,
	 * which checks the ID again in either case.
	 */
	private void typePageDialogFieldChanged(DialogField field) {
		String fieldName= null;
		if (field == this.fMCOIDDialogField) {			
			
		    this.fMCOIDStatus = this.mcoIDChanged();
		    fieldName= MCO_ID;
			
		}
		handleFieldChanged(fieldName);		
	}

	
	/**
	 * Runs three checks in order: empty, invalid characters, and already used in the designer
	 * document; the first failure returns an error at once. Only a valid ID updates the event
	 * model, so for example "mco1" sets the handler ID "mco1" and the handler text "mco:mco1".
	 */
	protected IStatus mcoIDChanged() {
	    StatusInfo status = new StatusInfo();
	    
	    String mcoID = this.getMCOID();
	    if ((mcoID == null) || (mcoID.length() == 0)){
	        status.setError("Please mco id is empty.");
	        return status;
	    }
	    
	    if (!IDGenerator.isValidStringValue(mcoID)) {
	        status.setError("ID '" + mcoID + "' is not a valid string, contains invalid white space.");
	        return status;
	    }
	    
	    if (this.designerDocument != null && !IDGenerator.isValidID(mcoID, this.designerDocument)) {
	        status.setError("ID '" + mcoID + "' is already defined, please specify different id.");
	        return status;
	    }
	    
	    this.eventModel.setHandlerID(mcoID);
	    this.eventModel.setHandlerText("mco:" + mcoID);
	    
	    return status;
	}
	

	public String getMCOID() {
		return fMCOIDDialogField.getText();
	}

	/**
	 * Every field change, not only an ID edit, checks the ID again before the combined status is
	 * built; the enclosing-type status takes the place of the package status when an enclosing
	 * type is selected.
	 */
	@Override
	protected void handleFieldChanged(String fieldName) {
		super.handleFieldChanged(fieldName);
		
        fMCOIDStatus = mcoIDChanged();
        updateStatus(new IStatus[] {
                    fMCOIDStatus,
                    fContainerStatus,
                    isEnclosingTypeSelected() ? fEnclosingTypeStatus : fPackageStatus,
                    fTypeNameStatus,
                    fModifierStatus,
                    fSuperClassStatus,
                    fSuperInterfacesStatus });			
	}
	
	
	/**
	 * The event model must reach a designer through its element model, because the constructor
	 * reads the designer's document straight away.
	 */
	public CreateJavaMCODefinitionWizardPage(EventModel eventModel) {
		super();
		this.eventModel = eventModel;
        
        fMCOIDDialogField = new StringDialogField();
        fMCOIDDialogField.setDialogFieldListener(new IDialogFieldListener() {
            public void dialogFieldChanged(DialogField field) {
                CreateJavaMCODefinitionWizardPage.this.typePageDialogFieldChanged(field);
            }
        });
        fMCOIDDialogField.setLabelText("MCO ID:");
        
        // Starts with an OK status, so the page shows no ID error until the first check runs.
        fMCOIDStatus = new StatusInfo();
		
		this.setTitle("Java Class Settings");
		this.setDescription("Specify Java Class Settings for the Managed Client Object." +
				System.getProperty("line.separator") +	
				"Note: The file will be created in the [project dir]/src-client/[package name] directory.");
        
        this.designerDocument = this.eventModel.getElementModel().getDesigner().getFileDocument();
        

	}
	

	/**
	 * @see NewTypeWizardPage#createTypeMembers
	 */
	@Override
	protected void createTypeMembers(IType type, ImportsManager imports,
			IProgressMonitor monitor) throws CoreException {
		// Adds imports for client runtime types to the generated class after the base class has
		// added its own members.
		super.createTypeMembers(type, imports, monitor);
		imports.addImport("com.obnonor.client.ClientSession");
		imports.addImport("com.obnonor.client.ClientEvent");
		imports.addImport("com.obnonor.client.netservice.NetService");
		imports.addImport("com.obnonor.xml.Element");
		imports.addImport("com.obnonor.client.mco.McoContainer");
	}

	/*
	 * @see WizardPage#createControl
	 */
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite= new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());

		// Four grid columns; the ID row, the separators and the inherited control groups each fill
		// one full row.
		int nColumns= 4;

		GridLayout layout= new GridLayout();
		layout.numColumns = nColumns;
		composite.setLayout(layout);
		

		
		
		// The ID row comes first, above the container and package controls.
		createMCOIDControls(composite, nColumns);
		
		createSeparator(composite, nColumns);
		
		// pick & choose the wanted UI components

		createContainerControls(composite, nColumns);	
		createPackageControls(composite, nColumns);

		createSeparator(composite, nColumns);

		createTypeNameControls(composite, nColumns);
		createSuperClassControls(composite, nColumns);
		createSuperInterfacesControls(composite, nColumns);
		
		setControl(composite);

		Dialog.applyDialogFont(composite);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(composite, "org.eclipse.jdt.ui.new_class_wizard_page_context");	
		
		// generate ID set class name
        String uid = IDGenerator.getID("javaMco", this.designerDocument);
		// Puts an ID generated with the "javaMco" prefix against the designer document into the
		// field, and leaves it editable.
		setMcoID(uid, true);
		
		// The default name is worked out after the controls exist, because it reads the package
		// fragment root that the container controls provide.
		String className = getDefaultTypeName();
		
        setTypeName(className, true);
        
	}
	

	
	public void setMcoID(String str, boolean canBeModified) {
		this.fMCOIDDialogField.setText(str);
		this.fMCOIDDialogField.setEnabled(canBeModified);
	}	
	
	
	/**
	 * The field gets nColumns - 1 cells and an empty cell fills the last one, so the row lines up
	 * with the four-column grid.
	 */
	protected void createMCOIDControls(Composite composite, int nColumns) {
	    // label
		this.fMCOIDDialogField.doFillIntoGrid(composite, nColumns - 1);
		// empty space
		DialogField.createEmptySpace(composite);

		// text field take remains space
		Text textControl = fMCOIDDialogField.getTextControl(null);
		LayoutUtil.setWidthHint(textControl, getMaxFieldWidth());
        TextFieldNavigationHandler.install(textControl);
		
	}

	
	/**
	 * Tries names in the default package of the source root: JavaMCO, then JavaMCO1, JavaMCO2 and
	 * so on. For example, if JavaMCO and JavaMCO1 already exist, index reaches 2 and "JavaMCO2" is
	 * returned.
	 */
	private String getDefaultTypeName(){
		String className = "JavaMCO";
		int index = 0;
		IPackageFragment pack = getPackageFragmentRoot().getPackageFragment(""); //$NON-NLS-1$
		ICompilationUnit cu = pack.getCompilationUnit(getCompilationUnitName(className));
		while (cu != null && isFileExist(cu)){
			index++;
			cu = pack.getCompilationUnit(getCompilationUnitName(className+index));
		}
		
		if (index == 0){
			return className;
		}
		
		return className+index;
	}
	
	
	/**
	 * Checks three places in turn: the Java model, the workspace resource, and then the file store
	 * at the resource's location, which also finds files the workspace has not yet picked up. A
	 * CoreException is printed and counts as "not existing".
	 */
	private boolean isFileExist(ICompilationUnit cu){
	    boolean isExist = false;
	    
	    if (cu.exists()) {
	        isExist = true;
	    } else if (cu.getResource().exists()) {
	        isExist = true;
	    } else {
	        URI uri = cu.getResource().getLocationURI();
	        if (uri != null) {
	            try {
                    IFileStore fs = EFS.getStore(uri);
                    IFileInfo info = fs.fetchInfo();
                    
                    if (info.exists()) {
                        isExist = true;
                    }
                } catch (CoreException e) {
                    e.printStackTrace();
                }
	        }
	    }
	   
		return isExist;		
	}
	
	
	/**
	 * Creates the type with no progress reporting, then adds the MCO element only when an editor
	 * is open for the designer, passing an empty attribute map. Caught failures are printed and
	 * true is still returned, so the wizard closes.
	 */
	public boolean performFinish(){
        try {		
    		createType(new NullProgressMonitor());
    		ObnonorXmlEditor editor = DesignerIDEHelper.getEditorForDesigner(this.eventModel.getElementModel().getDesigner());
    		if (editor != null) {
    		    Hashtable<String, String> attrMap = new Hashtable<String, String>();
    		    editor.getObnonorVisualEditor().createMcoElement(getCreatedType().getFullyQualifiedName(), this.getMCOID(), attrMap);
    		}
            
        } catch (CoreException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
		return true;
	}
}
