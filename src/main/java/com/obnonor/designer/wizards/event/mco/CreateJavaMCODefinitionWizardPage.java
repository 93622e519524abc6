/*
 * Supplies a new-class wizard page that also collects a managed client object (MCO) id, keeps that
 * id and the class name in step, and on finish generates the class and adds a matching MCO element
 * to the designer's visual editor. The constructor attaches the listener to the id field and reads
 * the designer document, and createControl builds the page and fills in a default id and class
 * name. Each field change passes through handleFieldChanged, which updates the paired field,
 * checks the id again and merges the result with the inherited statuses. Each id that passes
 * validation is stored as the handler id in the shared EventModel.
 */
package com.obnonor.designer.wizards.event.mco;

import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.common.wizards.NewClientObjectWizardPage;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.event.EventModel;

import java.util.Hashtable;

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
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

/**
 * @see com.obnonor.common.wizards.NewClientObjectWizardPage
 */
public class CreateJavaMCODefinitionWizardPage extends NewClientObjectWizardPage implements ObnonorPluginResources {
	private static final String PAGE_NAME = "CreateJavaMCODefinitionWizardPage";
	private StringDialogField fMCOIDDialogField;
	private EventModel eventModel;
	/**
	 * Result of the most recent id validation, shown to the user together with the inherited
	 * status values.
	 */
	private IStatus fMCOIDStatus;
	/**
	 * Designer document used to reject ids that are already defined; when null, that check is
	 * skipped.
	 */
	private Document designerDocument;
	protected static final String MCO_ID = "CreateJavaMCODefinitionWizardPage.MCOID";

	/**
	 * Target of the id field's listener: it validates the id, then forwards the field key so the
	 * class name can follow the id.
	 */
	private void typePageDialogFieldChanged(DialogField field) {
		String fieldName= null;
		if (field == fMCOIDDialogField) {
			fMCOIDStatus= mcoIDChanged();
			fieldName = "CreateJavaMCODefinitionWizardPage.MCOID";
		}
		// tell all others
		handleFieldChanged(fieldName);
	}

	/**
	 * Checks run in order: empty, invalid whitespace, already defined in the document. The first
	 * failure returns an error, so only an id that passes every check reaches the event model.
	 */
	protected IStatus mcoIDChanged() {
		StatusInfo status= new StatusInfo();
		String mcoID= getMCOID();
		if ((mcoID == null) || (mcoID.length() == 0)) {
			status.setError("Please mco id is empty.");
			return status;
		}
		if (!IDGenerator.isValidStringValue(mcoID)) {
			status.setError("ID '" + mcoID + "' is not a valid string, contains invalid white space.");
			return status;
		}

		if ((designerDocument != null) && !IDGenerator.isValidID(mcoID, designerDocument )) {
			status.setError("ID '" + mcoID + "' is already defined, please specify different id.");
			return status;
		}
		eventModel.setHandlerID(mcoID);
		return status;
	}

	/**
	 * Gets the mco id.
	 * @return String
	 */
	public String getMCOID() {
		return fMCOIDDialogField.getText();
	}

	/*
	 * @see com.obnonor.common.wizards.NewClientObjectWizardPage#handleFieldChanged(String)
	 */
	protected void handleFieldChanged(String fieldName) {
		// The superclass updates the inherited statuses before the fields are synchronized here.
		super.handleFieldChanged(fieldName);

		// This is the key the inherited type page passes for the class-name field.
		if (fieldName.equals("NewTypeWizardPage.typename")) {
			handleTypeNameChanged();
		} else if (fieldName.equals(MCO_ID)) {
			handleMcoIDChanged();
		}

		// Runs after every change, not only changes to the id field, because a rename may have
		// rewritten the id without notifying its listener.
		fMCOIDStatus = mcoIDChanged();

		// tell all others
		IStatus[] status = new IStatus[] {
			fMCOIDStatus,
			fContainerStatus,
			isEnclosingTypeSelected() ? fEnclosingTypeStatus : fPackageStatus,
			fTypeNameStatus,
			fModifierStatus,
			fSuperClassStatus,
			fSuperInterfacesStatus };
			 
		// The page shows the most severe of these statuses.
		updateStatus(status);
	}
	
	private String toFirstUpperCase(String str) {
		// Inputs shorter than two characters are case-mapped whole, so "x" becomes "X" and ""
		// stays "".
		if (str.length() < 2) return str.toUpperCase();
		
		return new StringBuilder(str.substring(0,1).toUpperCase()).append(str.substring(1)).toString();
	}
	
	private String toFirstLowerCase(String str) {
		if (str.length() < 2) return str.toLowerCase();
		
		return new StringBuilder(str.substring(0,1).toLowerCase()).append(str.substring(1)).toString();
	}

	/**
	 * The id follows the class name only when the id is empty or differs from it by one trailing
	 * character. Example: id "javaMc" and new class name "JavaMco" give "javaMco", whose first six
	 * characters match, so the id becomes "javaMco". A custom id such as "orders" is left
	 * unchanged.
	 */
	private void handleTypeNameChanged() {
		String typeName = getTypeName();
		String mcoID = getMCOID();
		
		if ((typeName == null) || (typeName.length() <= 0)) {
			// An empty class name clears the id as well.
			setMcoIDWithoutUpdate("", true);
			return;
		}
		
		typeName = toFirstLowerCase(typeName);
		if ((mcoID != null) && (mcoID.length() > 0)) {
			mcoID = toFirstLowerCase(mcoID); 
			if (!typeName.equals(mcoID.substring(0, mcoID.length() - 1)) && !mcoID.equals(typeName.substring(0, typeName.length() - 1)))
				return;
		}
		
		// Writes without an update so the id listener is not triggered by this sync.
		setMcoIDWithoutUpdate(typeName, true);
	}
	
	/**
	 * Mirror of handleTypeNameChanged. Example: id "javaMco1" with class "JavaMco" gives
	 * "javaMco", which matches the id minus its last character, so the class becomes "JavaMco1".
	 */
	private void handleMcoIDChanged() {
		String typeName = getTypeName();
		String mcoID = getMCOID();
		
		if ((mcoID == null) || (mcoID.length() <= 0)) {
			// An empty id clears the class name as well.
			setTypeName("", true);
			return;
		}
		
		if ((typeName != null) && (typeName.length() > 0)) {
			typeName = toFirstLowerCase(typeName); 
			mcoID = toFirstLowerCase(mcoID);
			if (!typeName.equals(mcoID.substring(0, mcoID.length() - 1)) && !mcoID.equals(typeName.substring(0, typeName.length() - 1)))
				return;
		}
		
		setTypeName(toFirstUpperCase(mcoID), true);
	}

	/**
	 * Create a new <code>CreateJavaMCODefinitionWizardPage</code>
	 * 
	 * @param eventModel eventModel
	 */
	public CreateJavaMCODefinitionWizardPage(EventModel eventModel) {
		this.eventModel = eventModel;
			
		fMCOIDDialogField = new StringDialogField();
		fMCOIDDialogField.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				typePageDialogFieldChanged(field);
			}
		});

		// page labels
		fMCOIDDialogField.setLabelText("MCO ID:");
		fMCOIDStatus = new StatusInfo();
		this.setTitle("Java Class Settings");
		this.setDescription("Specify Java Class Settings for the Managed Client Object." 
					+ System.getProperty("line.separator") + "Note: The file will be created in the [project dir]/src-client/[package name] directory."
		);
		// Read once here, so ids added to the document later are not seen by the duplicate check.
		this.designerDocument = eventModel.getElementModel().getDesigner().getFileDocument();
	}
	
	protected void createTypeMembers(IType type, ImportsManager imports, 
			IProgressMonitor monitor) throws CoreException {
		// The superclass generates the members first. The imports added next let the generated
		// class use the client API types.
		super.createTypeMembers(type, imports, monitor);

		imports.addImport("com.obnonor.client.ClientSession");
		imports.addImport("com.obnonor.client.ClientEvent");
		imports.addImport("com.obnonor.client.netservice.NetService");
		imports.addImport("com.obnonor.xml.Element");
		imports.addImport("com.obnonor.client.mco.McoContainer");
	}	

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite composite= new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		// The id row uses three columns plus a spacer; see createMCOIDControls.
		int nColumns= 4;

		GridLayout layout= new GridLayout();
		layout.numColumns= nColumns;
		composite.setLayout(layout);
		
		// pick & choose the wanted UI components

		createMCOIDControls(composite, nColumns);
		createSeparator(composite, nColumns);

		createContainerControls(composite, nColumns);	
		createPackageControls(composite, nColumns);
		
		createSeparator(composite, nColumns);
		
		// mco controls ( primary type name )
		createTypeNameControls(composite, nColumns);

		createSuperClassControls(composite, nColumns);
		createSuperInterfacesControls(composite, nColumns);

		setControl(composite);

		Dialog.applyDialogFont(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "org.eclipse.jdt.ui.new_class_wizard_page_context");
		// setMcoID notifies the listener, unlike setMcoIDWithoutUpdate, so the generated default
		// id is validated straight away.
		setMcoID(IDGenerator.getID("javaMco", designerDocument), true);
		setTypeName(this.getDefaultTypeName(),true);
	}

	public void setMcoID(String value, boolean canBeModified) {
		fMCOIDDialogField.setText(value);
		fMCOIDDialogField.setEnabled(canBeModified);
	}
	
	/**
	 * Used while synchronizing fields so the id listener is not triggered again.
	 */
	public void setMcoIDWithoutUpdate(String value, boolean canBeModified) {
		fMCOIDDialogField.setTextWithoutUpdate(value);
		fMCOIDDialogField.setEnabled(canBeModified);
	}

	protected void createMCOIDControls(Composite composite, int nColumns) {
		// The id field spans three of the four columns, and the empty space fills the fourth.
		fMCOIDDialogField.doFillIntoGrid(composite, nColumns-1);
		DialogField.createEmptySpace(composite);
		Text textControl= fMCOIDDialogField.getTextControl(null);
		LayoutUtil.setWidthHint(textControl, getMaxFieldWidth());
		TextFieldNavigationHandler.install(textControl);
	}
	
	/**
	 * Checks the default package of the source root for JavaMco, then JavaMco1, JavaMco2 and so
	 * on. If JavaMco and JavaMco1 already exist, i ends at 2 and the result is "JavaMco2".
	 */
	private String getDefaultTypeName() {
		String PREF_TYPE_MCO_NAME= "JavaMco";
		String baseName= PREF_TYPE_MCO_NAME; 
		int i= 0;
		IPackageFragment parentsPack= this.getPackageFragmentRoot().getPackageFragment("");
		ICompilationUnit cu= parentsPack.getCompilationUnit(getCompilationUnitName(baseName));
		while ((cu != null) && cu.exists()) {
			i++;
			cu= parentsPack.getCompilationUnit(getCompilationUnitName(baseName + i));
		}
		String mcoName= (i == 0) ? baseName : baseName + i;
		return mcoName;
	}
	protected boolean performFinish() {
		try {
			// createType writes the compilation unit. An MCO element is then added, with the new
			// fully qualified class name, the id and no attributes, only when the designer has an
			// open editor.
			createType(new NullProgressMonitor());
			ObnonorXmlEditor editor = DesignerIDEHelper.getEditorForDesigner(eventModel.getElementModel().getDesigner());
			if (editor != null ) editor.getObnonorVisualEditor().createMcoElement(getCreatedType().getFullyQualifiedName(), getMCOID(), new Hashtable<String,String>());
		} catch (CoreException ce){
			ce.printStackTrace();
		} catch (InterruptedException ie){
			ie.printStackTrace();
		}
		// Exceptions are printed to standard error, and the method still returns true in every
		// case.
		return true;
	}
}
