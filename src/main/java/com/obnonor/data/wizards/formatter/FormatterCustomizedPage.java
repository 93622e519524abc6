/*
 * Collects a formatter's id and its implementation, which is a Java class name or a script file
 * path, and writes both onto a DOM element held by the shared FormatterWizardModel. createControl
 * builds the fields, and every edit, checkbox toggle or showing of the page runs validatePage.
 * validatePage checks the id (new formatters only), then the class field, clears the error and
 * copies the values into the element through updatePage. The setErrorMessage override makes page
 * completion depend on both the error text and the "create new" checkbox. Browsing and content
 * assist search Java types in Java projects and pick files in all other projects.
 */
package com.obnonor.data.wizards.formatter;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.IDGenerator;
import com.obnonor.common.wizards.FileDialogWizard;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.utils.DataUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FormatterCustomizedPage extends WizardPage{
	

	private static final String PAGE_DESC = FormatterWizardBundle.getString("FormatterCustomizedPage.desc"); //$NON-NLS-1$
	private static final String PAGE_TITLE = FormatterWizardBundle.getString("FormatterCustomizedPage.title"); //$NON-NLS-1$

	private static final String CREATE_BUTTON_LABEL = FormatterWizardBundle.getString("FormatterCustomizedPage.CREATE_BUTTON_LABEL"); //$NON-NLS-1$
	private static final String ERROR_CLASS_NOEXISTS = FormatterWizardBundle.getString("FormatterCustomizedPage.ERROR_CLASS_NOEXISTS"); //$NON-NLS-1$
	private static final String ERROR_FILE_NO_EXIST = FormatterWizardBundle.getString("FormatterCustomizedPage.ERROR_FILE_NO_EXIST"); //$NON-NLS-1$
	private static final String CHOOSE_DIALOG_TITLE = FormatterWizardBundle.getString("FormatterCustomizedPage.CHOOSE_DIALOG_TITLE"); //$NON-NLS-1$
	private static final String CHOOSE_DIALOG_MESSAGE = FormatterWizardBundle.getString("FormatterCustomizedPage.CHOOSE_DIALOG_MESSAGE"); //$NON-NLS-1$
	private static final String ERROR_ID_DEFINED = FormatterWizardBundle.getString("FormatterCustomizedPage.ERROR_ID_DEFINED"); //$NON-NLS-1$
	private static final String ERROR_ID_EMPTY = FormatterWizardBundle.getString("FormatterCustomizedPage.ERROR_ID_EMPTY"); //$NON-NLS-1$
	private static final String ERROR_CLASS_EMPTY = FormatterWizardBundle.getString("FormatterCustomizedPage.ERROR_CLASS_EMPTY"); //$NON-NLS-1$

	/**
	 * Base name passed to the model's getDefaultFormatterID to suggest an id when a new formatter
	 * is created.
	 */
	private static final String FORMATTER_ID_DEFAULT = "formatter"; //$NON-NLS-1$

	private Text classText;
	private Button browseButton;
	private Button createNewFormatterButton;
	private Text formatterIDText;

	private FormatterWizardModel formatterWizardModel;
	/**
	 * Supplies the tooltip text for the ID and Class labels.
	 */
	private SchemaParser schemaParser = null;
   
	/**
	 * Project-relative web application folder, resolved once in the constructor; in non-Java
	 * projects the class field is treated as a path under it.
	 */
	private IPath webContentPath = null;
	/**
	 * Set on the first visible edit-mode showing, so the shell is centered only once and is not
	 * moved again when the user returns to this page.
	 */
	private boolean makeShellCentered = false;


	public FormatterCustomizedPage(String pageName, FormatterWizardModel formatterWizardModel, SchemaParser parser) {
		super(pageName);
		this.formatterWizardModel = formatterWizardModel;
		this.setTitle(PAGE_TITLE);
		this.setDescription(PAGE_DESC);
		IProject project = formatterWizardModel.getElementModel().getDesigner().getProject();
		this.schemaParser = parser;
		this.webContentPath = new Path(ObnonorProjectSettings.getInstance(project).getWebApplicationFolder());
	}

	

	// ================= WIZARD CONTROLS ================== //

	public void setVisible(boolean visible) {
		super.setVisible(visible);

		if (visible) {
			if (formatterWizardModel.isEditFormatter()) {
				// EDIT TREE NODE
				formatterIDText.setText(formatterWizardModel.getElementModel().getAttribute("id")); //$NON-NLS-1$
				// In edit mode the id cannot change, and validatePage skips the id checks, so an
				// existing id is never rejected as already defined.
				formatterIDText.setEnabled(false);
				classText.setText(formatterWizardModel.getElementModel().getAttribute("class")); //$NON-NLS-1$
				// MOVE PAGE TO THE CENTER OF THE SCREEN
				if (!makeShellCentered) {
					makeShellCentered = true;
					Rectangle pBounds = getShell().getDisplay().getPrimaryMonitor().getBounds();				
					Rectangle shellRect = getShell().getBounds();
					// Shifting right by one halves the sum; for a 1920-wide primary monitor at x=0
					// and an 800-wide shell, x = (0 + 1120) >> 1 = 560.
					int x = (pBounds.x + (pBounds.width - shellRect.width)) >> 1;
					int y = (pBounds.y + (pBounds.height - shellRect.height)) >> 1;
					getShell().setLocation(x, y);					
				}
			}
			// Validating on every show refreshes the error state and page completion, and writes
			// the current field values into the model's element.
			validatePage();
		}
	}




	public void createControl(Composite composite) {
		Composite pageComposite = new Composite(composite, SWT.NONE);

		// LAYOUT
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 15;
		pageComposite.setLayout(gridLayout);

		// ID LABEL/TEXT
		final Label idLabel = new Label(pageComposite, SWT.NONE);
		idLabel.setText("ID:"); //$NON-NLS-1$
		idLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		idLabel.setToolTipText(schemaParser.getDataAttributeDescription("id")); //$NON-NLS-1$

		formatterIDText = new Text(pageComposite, SWT.BORDER);
		GridData textData = new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1);
		formatterIDText.setLayoutData(textData);
				
		// The modify listener is attached only for new formatters, because in edit mode the id
		// field is disabled and not validated.
		if (!formatterWizardModel.isEditFormatter()) {
			// NEW FORMATTER: SUGGEST A DEFAULT ID AND VALIDATE ON CHANGE
			formatterIDText.setText(formatterWizardModel.getDefaultFormatterID(FORMATTER_ID_DEFAULT));
			formatterIDText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
				}
			});			
		}

		// LABEL
		final Label labelClass = new Label(pageComposite, SWT.NONE);
		labelClass.setText("Class:"); //$NON-NLS-1$
		labelClass.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		labelClass.setToolTipText(schemaParser.getDataAttributeDescription("class")); //$NON-NLS-1$

		// DEFINE FORMATTER CHECKBOX
		createNewFormatterButton = new Button(pageComposite, SWT.CHECK);
		GridData checkboxData = new GridData(SWT.LEFT, GridData.CENTER, false, false, 2, 1);
		createNewFormatterButton.setLayoutData(checkboxData);
		createNewFormatterButton.setText(CREATE_BUTTON_LABEL); 
		// Checking the box disables manual class entry, records the choice on the model and
		// revalidates; isValidClassField then accepts an empty class field.
		createNewFormatterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean b = createNewFormatterButton.getSelection();
				classText.setEnabled(!b);
				browseButton.setEnabled(!b);
				formatterWizardModel.setCreateNewFile(b);
				validatePage();
			}
		});
		
		// SPACER
		new Label(pageComposite, SWT.NONE);

		// FORMATTER CLASS NAME
		classText = new Text(pageComposite, SWT.BORDER);
		classText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		classText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});
		// Adds type completion only for Java platform or toolkit projects; other projects get a
		// plain text field.
		installJavaContentAssist(classText);

		// BROWSE
		browseButton = new Button(pageComposite, SWT.NONE);
		browseButton.setText("Browse..."); //$NON-NLS-1$
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Browse uses the IDE's active project, whereas validation and content assist use
				// the designer's project.
				IProject project = IDEHelper.getActiveProject();
				if (ObnonorProject.isJavaPlatformProject(project) || ObnonorProject.isJavaToolkitProject(project)) {
					// The type search is limited to the active project's Java element, and the
					// dialog lists classes only, in single-selection mode.
					IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[]{JavaCore.create(IDEHelper.getActiveProject())});
					FilteredTypesSelectionDialog dialog = new FilteredTypesSelectionDialog(
							getShell(),
							false,
							getWizard().getContainer(),
							scope,
							IJavaSearchConstants.CLASS);
					dialog.setTitle(CHOOSE_DIALOG_TITLE);
					dialog.setMessage(CHOOSE_DIALOG_MESSAGE);

					dialog.setInitialPattern(classText.getText());
					if(dialog.open() == IDialogConstants.OK_ID){
						// With single selection, the first result is the chosen type; its fully
						// qualified name goes into the field and triggers validation.
						IType selectedType = (IType)dialog.getFirstResult();
						String className = selectedType.getFullyQualifiedName();
						classText.setText(className);
					}
					
				} else {
					// Non-Java projects: the file chooser is filtered to the file extensions
					// registered for the JavaScript source content type.
					IContentTypeManager cm = Platform.getContentTypeManager();
					IContentType type = cm.getContentType("org.eclipse.wst.javascript.core.javascriptsource");//$NON-NLS-1$
					String fileExtensions[] = type.getFileSpecs(IContentType.FILE_EXTENSION_SPEC);
					String result = FileDialogWizard.chooseFile(fileExtensions, project,false,true);
					classText.setText(result);
				}
				
			}
		});

		setControl(pageComposite);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setErrorMessage(java.lang.String)
	 */
	public void setErrorMessage(String newMessage) {
		super.setErrorMessage(newMessage);
		// A non-blank error or a checked "create new" box leaves the page incomplete; for example,
		// null with the box checked still gives false.
		if (((newMessage != null) && (newMessage.trim().length() > 0)) || (this.createNewFormatterButton.getSelection())) {
			setPageComplete(false);
		} else {
			setPageComplete(true);
		}
	}


	
	/**
	 * Return true when an existing formatter class is used instead of creating a new one.
	 */
	public boolean isPreviewNext() {
		// Negation of the "create new" checkbox state.
		return !createNewFormatterButton.getSelection();
	}

	// ==================== WIZARD METHODS ==================== //	

	private void updatePage() {
		// SET THE NEW FORMATTER PROPERTIES
		Element formatterElement = formatterWizardModel.getElement();

		// The model's element is reused only when its local name matches the model's type.
		// Otherwise a new "formatter" element with the data namespace and "data" prefix is created
		// in the designer's document and stored on the model, without being inserted into the
		// document here.
		if ((formatterElement == null) || ( !formatterElement.getLocalName().equals(formatterWizardModel.getType()))) {
			Document doc = formatterWizardModel.getElementModel().getDesigner().getFileDocument();
			formatterElement = doc.createElementNS(DataUtil.getDataNamespace(formatterWizardModel.getElementModel()), "formatter");  //$NON-NLS-1$
			formatterElement.setPrefix("data"); //$NON-NLS-1$
			formatterWizardModel.setElement(formatterElement);
		}
			
		// ID
		formatterElement.setAttribute("id", formatterIDText.getText().trim()); //$NON-NLS-1$
		
		// CLASS
		formatterElement.setAttribute("class", classText.getText()); //$NON-NLS-1$
		

	}

	private void validatePage() {
		
		// Each check sets its own error and returns at the first failure, so updatePage runs only
		// after every check passes.
		if(!formatterWizardModel.isEditFormatter()){
			if(!validateFormatterID()){
				return;
			}
		}
		
		if(!isValidClassField()){
			return;
		}
		
		// Clearing the error goes through the override, which marks the page complete unless the
		// checkbox is checked.
		setErrorMessage(null);
		
		updatePage();
	}

	
	private boolean validateFormatterID(){
		String id = formatterIDText.getText();
		
		// A blank or whitespace-only id counts as empty.
		if(id.trim().length()==0){
			setErrorMessage(ERROR_ID_EMPTY);
			return false;
		}
		
		// The rejected id is inserted into the localized error text.
		if (!IDGenerator.isValidStringValue(id)) {
			setErrorMessage(FormatterWizardBundle.getString("FormatterCustomizedPage.ERROR_INVALID_STRING",new Object[]{id}));
			return false;
		}
		
		// The model decides whether the id is already used by another data formatter.
		if(!formatterWizardModel.isValidDataFormatterId(id)){
			setErrorMessage(ERROR_ID_DEFINED);
			return false;
		}
		
		
		return true;
	}
	
	
	private boolean isValidClassField(){
		
		// When a new class is to be created, the class field is neither required nor checked.
		if (createNewFormatterButton.getSelection()) {
			return true;
		}

		if(classText.getText().trim().length()==0){
			setErrorMessage(ERROR_CLASS_EMPTY);
			return false;
		}
		
		IProject project = formatterWizardModel.getElementModel().getDesigner().getProject();
		// A missing file or type only produces a warning, and the method still returns true, so a
		// reference to something not yet present does not block the page.
		if (!ObnonorProject.isJavaPlatformProject(project) && !ObnonorProject.isJavaToolkitProject(project)) {		
			// For example, a web folder "WebContent" and the text "js/fmt.js" resolve to
			// WebContent/js/fmt.js inside the project.
			IFile classFile = project.getFile(webContentPath.append(classText.getText()));
			if (!classFile.exists()) {
				setMessage(ERROR_FILE_NO_EXIST, WizardPage.WARNING);
			} else {
				setMessage(null, WizardPage.WARNING);
			}
		} else {
			// findType expects a fully qualified name such as the one Browse inserts; a null or
			// non-existent result gives the warning.
			IJavaProject jproject = JavaCore.create(project);
			try {
				IType type = jproject.findType(classText.getText());
				if (type == null || !type.exists()) {
					setMessage(ERROR_CLASS_NOEXISTS, WizardPage.WARNING);
				} else {
					setMessage(null, WizardPage.WARNING);
				}  
			} catch (JavaModelException je) {
				// On a Java model error the stack trace is printed, the current warning is left as
				// it was, and the field still counts as valid.
				je.printStackTrace();
			}			
		}
		return true;
	}
	
	private void installJavaContentAssist(Text text) {
		IProject proj = formatterWizardModel.getElementModel().getDesigner().getProject();
		if (ObnonorProject.isJavaPlatformProject(proj) || ObnonorProject.isJavaToolkitProject(proj)) {
			// JAVA PROJECT
			try {
				JavaTypeCompletionProcessor processor = new JavaTypeCompletionProcessor(false, false);
				// Completion proposals use the project's first package fragment as their context.
				processor.setPackageFragment(JavaCore.create(proj).getPackageFragments()[0]);
				ControlContentAssistHelper.createTextContentAssistant(text, processor);
			} catch (JavaModelException ex) {
				ex.printStackTrace();
			}
		}
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {
		
		// Only the error text matters here; unlike setErrorMessage, the "create new" checkbox does
		// not stop flipping to the next page.
		String errorMessage = this.getErrorMessage();
		if (errorMessage != null && !errorMessage.equals("")) { //$NON-NLS-1$
			return false;
		}		
		
		return true;
	}


}
