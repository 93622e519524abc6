/*
 * Lets the user define the signature of an event-handler method on a managed client object by
 * running JDT's change-signature machinery against a scratch Java type. On first show, setVisible
 * creates a public class WizardTempType in the default package of the previous page's package
 * fragment root. It adds a public void method named after the event (or doSomething) and wraps it
 * in an MCOChangeSignatureRefactoring; only then are the controls built. Each edit to the return
 * type, name, parameters or exceptions goes into the refactoring and calls updateAll, which
 * validates, refreshes the signature preview and rebuilds the MCO expression stored in the event
 * model. getCreatedMethod, getImportClasses and getFunctionBody read the result back, and dispose
 * deletes the scratch type's file.
 */
package com.obnonor.designer.wizards.event.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.controls.ChangeJavaParametersControl;
import com.obnonor.designer.controls.ChangeParametersControl;
import com.obnonor.designer.controls.IParameterObject;
import com.obnonor.designer.controls.IParametersChangeListener;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventModel;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.refactoring.ExceptionInfo;
import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;
import org.eclipse.jdt.internal.corext.refactoring.StubTypeContext;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jdt.internal.ui.refactoring.ChangeExceptionsControl;
import org.eclipse.jdt.internal.ui.refactoring.IExceptionListChangeListener;
import org.eclipse.jdt.internal.ui.refactoring.RefactoringMessages;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jdt.ui.CodeGeneration;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

public class CreateJavaMCOMethodWizardPage extends WizardPage {
	
	/**
	 * Names the scratch type; with ".java" appended it is also the compilation unit name, and
	 * getType uses it to find the type inside that unit.
	 */
	private static final	String	CONFIG_CLASS_NAME           	= "WizardTempType";			
	private static final	String  PAGE_TITLE                      = "Managed Client Object Method"; 
	private static final    String  PAGE_DESCRIPTION				= "Please define a method as an event handler."; //TODO: NLS
	private static final    String  PAGE_NAME                       = "com.obnonor.designer.wizards.event.mco.CreateJavaMCOMethodWizardPage";
	
	/**
	 * Counter behind default parameter names: the first added parameter becomes param0, the next
	 * param1. It is only incremented, so removing a parameter leaves a gap in the numbering.
	 */
	private int				paramCount								= 0;
	
	private Text							eventCallPreview;
	/**
	 * Created in the constructor and attached to the viewer later; updateSignaturePreview replaces
	 * its whole text on every refresh.
	 */
	private Document						signatureDocument;
	private JavaSourceViewer				signaturePreview;
	private EventModel						eventModel;
	/**
	 * Scratch type created by createConfigType; dispose deletes its resource.
	 */
	private IType							configType;
	/**
	 * Method whose signature is edited; getMethodRefactor compares it by identity with the
	 * refactoring's method to decide whether to rebuild.
	 */
	private IMethod							configMethod;
	
	private MCOChangeSignatureRefactoring	methodRefactor;
	/**
	 * Set only after the controls are built, so setup is retried on each show until it succeeds.
	 */
	private boolean							initialized		= false;
	
	public CreateJavaMCOMethodWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		this.eventModel = eventModel;
		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);
		signatureDocument = new Document();
	}
	
	/**
	 * Every create method called here dereferences getMethodRefactor(), so this may only run once
	 * a refactoring exists, as setVisible ensures. The call order fixes the vertical order of the
	 * sections in the single-column layout.
	 */
	public void initializeUI() {
		Composite	composite	= (Composite)getControl();

		createMethodControls(composite);
		createParametersControls(composite);
		createSignaturePreview(composite);
		createEventCallPreview(composite);
	}

	/**
	 * Builds only an empty composite; the real widgets need the refactoring, which needs the
	 * previous page's package root, so initializeUI fills this composite later.
	 */
	public void createControl(Composite parent) {
		Composite	main	= new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout());
		setControl(main);
	}
	
	/*----------------------------------------------------------------------------
	 	CreateMethodControls
	  ----------------------------------------------------------------------------*/
	private void createMethodControls(Composite composite) {
		Composite	topBar	= new Composite(composite, SWT.NONE);
		topBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns so the access modifier, return type and name fields sit side by side.
		GridLayout	layout	= new GridLayout(3, false);
		layout.marginHeight		= 0;
		layout.marginWidth		= 0;
		topBar.setLayout(layout);
		
		createAccessModifierControl(topBar);
		createReturnTypeControl(topBar);
		createMethodNameControl(topBar);
	}
	
	/**
	 * The modifier is shown as a fixed, disabled "public", matching the "public void" stub method;
	 * the field has no listener and its text is not stored anywhere.
	 */
	private void createAccessModifierControl(Composite parent) {
		Composite	main	= new Composite(parent, SWT.NONE);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout	layout	= new GridLayout();
		layout.marginHeight		= 0;
		layout.marginWidth		= 0;
		main.setLayout(layout);
	
		// Label
		Label	label	= new Label(main, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_access_modifier);

		// Text field
		Text	accessModifierText	= new Text(main, SWT.BORDER);
		accessModifierText.setText("public");
		accessModifierText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		accessModifierText.setEnabled(false);
	}
	private void createReturnTypeControl(Composite parent) {
		Composite	main	= new Composite(parent, SWT.NONE);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout	layout	= new GridLayout();
		layout.marginHeight		= 0;
		layout.marginWidth		= 0;
		main.setLayout(layout);
	
		// Label
		Label	label	= new Label(main, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_return_type);

		// Text field
		final Text	returnTypeText	= new Text(main, SWT.BORDER);
		returnTypeText.setText(getMethodRefactor().getReturnTypeString());
		returnTypeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		TextFieldNavigationHandler.install(returnTypeText);
		returnTypeText.setEnabled(getMethodRefactor().canChangeNameAndReturnType());
		// Each keystroke pushes the text into the refactoring and revalidates with checking on, so
		// a fatal signature problem marks the page incomplete through
		// setPageComplete(RefactoringStatus).
		returnTypeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getMethodRefactor().setNewReturnTypeName(((Text)e.widget).getText());
				updateAll(true);
			}
		});
		
		//content assistance
		JavaTypeCompletionProcessor	processor				= new JavaTypeCompletionProcessor(true, true);
		StubTypeContext				stubTypeContext			= getMethodRefactor().getStubTypeContext();
		
		// Type proposals are computed in the refactoring's stub context: the typed text is placed
		// between the before and after strings in the scratch compilation unit, so types resolve
		// as they would at the return type position.
		processor.setCompletionContext(stubTypeContext.getCuHandle(), stubTypeContext.getBeforeString(), stubTypeContext.getAfterString());
		ControlContentAssistHelper.createTextContentAssistant(returnTypeText, processor);
	}
	private void createMethodNameControl(Composite parent) {
		Composite	main	= new Composite(parent, SWT.NONE);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout	layout	= new GridLayout();
		layout.marginHeight		= 0;
		layout.marginWidth		= 0;
		main.setLayout(layout);
	
		// Label
		Label	label	= new Label(main, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_method_name);

		// Text field
		final Text	nameText	= new Text(main, SWT.BORDER);
		nameText.setText(getMethodRefactor().getMethodName());
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		TextFieldNavigationHandler.install(nameText);
		nameText.setEnabled(getMethodRefactor().canChangeNameAndReturnType());
		// The new name also appears in the MCO expression, since updateEventCallPreview reads
		// getMethodName() from the refactoring.
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getMethodRefactor().setNewMethodName(((Text)e.widget).getText());
				updateAll(true);
			}
		});
	}


	/*----------------------------------------------------------------------------
	 	CreateParametersControls
	  ----------------------------------------------------------------------------*/
	private void createParametersControls(Composite composite) {
		
		SWTUtil.addSpacer(composite, 1);

		//	Main composite
		Composite	main	= new Composite(composite, SWT.NONE);
		main.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		GridLayout	layout	= new GridLayout();
		layout.marginHeight		= 0;
		layout.marginWidth		= 0;
		main.setLayout(layout);

		//	Label
		String		label	= "Configure the parameters for the request:";	//TODO: NLS
		Label		labelComposite	= new Label(main, SWT.NONE);
		labelComposite.setText(label);
		labelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// TabFolder
		TabFolder	tabFolder	= new TabFolder(main, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

		// TabItem1: Parameters
		TabItem		item1		= new TabItem(tabFolder, SWT.NONE);
		item1.setText(RefactoringMessages.ChangeSignatureInputPage_parameters);
		item1.setControl(createParametersTableControl(tabFolder));

		// TabItem2: Exceptions
		TabItem		item2		= new TabItem(tabFolder, SWT.NONE);
		item2.setText(RefactoringMessages.ChangeSignatureInputPage_exceptions);
		item2.setControl(createExceptionsTableControl(tabFolder));

		// set focus on tab change
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				((TabItem)e.item).getControl().setFocus();
			}
		});
	}
	// Parameters Tab
	private Control createParametersTableControl(Composite composite) {
		// The listener sends every add, change or list change back through updateAll(true).
		ParameterListChangeListener parameterListChangeListener = new ParameterListChangeListener();
		
		// Passes every constant of ChangeParametersControl.Visible to the control.
		EnumSet visible = EnumSet.allOf(ChangeParametersControl.Visible.class);
		
		ChangeJavaParametersControl	parametersControl	= new ChangeJavaParametersControl(composite, SWT.NONE, null, parameterListChangeListener, visible, getMethodRefactor().getStubTypeContext());
		parametersControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		parametersControl.setInput(getMethodRefactor().getParameterInfos());
		return parametersControl;
	}
	// Exceptions Tab
	private Control createExceptionsTableControl(Composite composite) {
		ExceptionListChangeListener	exceptionListChangeListener	= new ExceptionListChangeListener();
		// Exception types typed in the table are resolved against the Java project that holds the
		// scratch method.
		IJavaProject				javaProject					= getMethodRefactor().getMethod().getJavaProject();
		
		ChangeExceptionsControl		exceptionsControl			= new ChangeExceptionsControl(composite, SWT.NONE, exceptionListChangeListener, javaProject);

		exceptionsControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		exceptionsControl.setInput(getMethodRefactor().getExceptionInfos());
		
		return exceptionsControl;
	}
	
	/*----------------------------------------------------------------------------
	 	Dispose
	  ----------------------------------------------------------------------------*/
	public void dispose() {
	    // Removes the scratch WizardTempType file when the page goes away. Passing true forces the
	    // delete even if the workspace is out of sync with the file system; a failure is only
	    // printed, and super.dispose still runs.
	    if (configType != null && configType.exists()) {
	    	try {
	    		IResource	resource	= configType.getResource();
	    		
	    		if (resource != null && resource.exists()) {
	    			resource.delete(true, new NullProgressMonitor());
	    		}
	    	} catch (CoreException ce) {
	    		ce.printStackTrace();
	    	}
	    }
		super.dispose();
	}
	
	/*----------------------------------------------------------------------------
	 	CreateSignaturePreview
	  ----------------------------------------------------------------------------*/
	private void createSignaturePreview(Composite composite) {
		new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
		Label	label	= new Label(composite, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_method_Signature_Preview);
	
		IPreferenceStore	store	= JavaPlugin.getDefault().getCombinedPreferenceStore();
		// Read-only, wrapping viewer over the combined Java preference store, so the preview uses
		// the editor's Java syntax colouring.
		signaturePreview = new JavaSourceViewer(composite, null, null, false, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL, store);
		SWTUtil.autoHideVerticalScrollBar(signaturePreview.getTextWidget());
		IColorManager colorManager	= JavaPlugin.getDefault().getJavaTextTools().getColorManager();
		signaturePreview.configure(new JavaSourceViewerConfiguration(colorManager, store, null, null));
		signaturePreview.getTextWidget().setFont(JFaceResources.getFont(PreferenceConstants.EDITOR_TEXT_FONT));
		// Takes the surrounding composite's background so the preview reads as display text rather
		// than an input field.
		signaturePreview.getTextWidget().setBackground(composite.getBackground());
		signaturePreview.setDocument(signatureDocument);
		// After each document change, the listener shows the vertical bar only when its maximum
		// exceeds 1.
		signatureDocument.addDocumentListener(new DocumentListener());
		signaturePreview.setEditable(false);
		
		Control control= signaturePreview.getControl();
		PixelConverter	converter	= new PixelConverter(control);
		GridData		gd			= new GridData(GridData.FILL_HORIZONTAL);
		// Height is three text rows in the control's font, whatever the font size.
		gd.heightHint = converter.convertHeightInCharsToPixels(3);
		control.setLayoutData(gd);
	}
	
	/*----------------------------------------------------------------------------
	 	CreateEventCallPreview
	  ----------------------------------------------------------------------------*/
	private void createEventCallPreview(Composite composite) {
		new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
		Label	label	= new Label(composite, SWT.NONE);
		label.setText("MCO expression preview:"); //TODO: NLS
	
		eventCallPreview	= new Text(composite, SWT.WRAP | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(eventCallPreview);

		GridData	gd	= new GridData(GridData.FILL_HORIZONTAL);
		PixelConverter	converter	= new PixelConverter(eventCallPreview);
		// Two text rows high, using the editor text font set below.
		gd.heightHint = converter.convertHeightInCharsToPixels(2);
		eventCallPreview.setLayoutData(gd);
		eventCallPreview.setFont(JFaceResources.getFont(PreferenceConstants.EDITOR_TEXT_FONT));
	}

	/*----------------------------------------------------------------------------
	 	updateAll
	  ----------------------------------------------------------------------------*/
	private void updateAll(boolean checkname) {
		// Order matters: the status is set first, then the signature text, then the MCO
		// expression. The last step also writes the expression into eventModel, so the model
		// follows every edit, including invalid ones.
		updateStatus(checkname);
		updateSignaturePreview();
		updateEventCallPreview();
	}
	/*----------------------------------------------------------------------------
	 	updateStatus
	  ----------------------------------------------------------------------------*/
	private void updateStatus(boolean checkSignature) {
		RefactoringStatus status	= getMethodRefactor().checkSignature();
		if (checkSignature) {
			setPageComplete(status);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
	/*----------------------------------------------------------------------------
	 	updateSignaturePreview
	  ----------------------------------------------------------------------------*/
	private void updateSignaturePreview() {
		try {
			// Document.set replaces the whole text and would scroll the viewer back to the top, so
			// the scroll position is saved and restored around it.
			int	topPixel	= signaturePreview.getTextWidget().getTopPixel();
			signatureDocument.set(getMethodRefactor().getNewMethodSignature());
			signaturePreview.getTextWidget().setTopPixel(topPixel);
		} catch (JavaModelException e) {
			// If the signature cannot be built, JDT's ExceptionHandler reports the problem and the
			// preview keeps its previous text.
			ExceptionHandler.handle(
				e,
				RefactoringMessages.ChangeSignatureRefactoring_modify_Parameters,
				RefactoringMessages.ChangeSignatureInputPage_exception);
		}
	}
	
	/*----------------------------------------------------------------------------
	 	updateEventCallPreview
	  ----------------------------------------------------------------------------*/	
	private void updateEventCallPreview() {
		// Builds the argument list from each parameter's value as corrected by EventHelper, joined
		// by ", "; the hasNext check stops a trailing separator. Two parameters with values x and
		// y give "x, y"; a null or empty list gives "".
		List	parameterList = getMethodRefactor().getParameterInfos();
		String	mcoParameterString	= "";
		if (parameterList != null) {
			for (Iterator itr = parameterList.iterator(); itr.hasNext();) {
				ParameterInfo	parameterInfo	= (ParameterInfo)itr.next();
				String			parameterValue	= EventHelper.correctStringParameterValue(parameterInfo);
				mcoParameterString += parameterValue;
							
				if (itr.hasNext()) {
					mcoParameterString += ", ";
				}
			}
		}
		
		String	mcoID						= eventModel.getHandlerID();
		String  mcoMethod					= getMethodRefactor().getMethodName();
		// The expression is "mco", the project's tag delimiter, the handler ID, ".", the method
		// name and the argument list. If the delimiter were ":", ID h1 and method onClick, the
		// result would be "mco:h1.onClick(x, y)".
		String	mcoPrefix					= "mco" + ObnonorProjectSettings.getTagDelimiter(eventModel.getProject());
		String	eventCallwParamsString		= mcoPrefix + mcoID + "." + mcoMethod + "(" + mcoParameterString + ")";
		eventModel.setHandlerText(eventCallwParamsString);
		eventCallPreview.setText(eventCallwParamsString);
	}
	
	/*----------------------------------------------------------------------------
	 	getMethodRefactor
	  ----------------------------------------------------------------------------*/
	private MCOChangeSignatureRefactoring getMethodRefactor() {
		// Rebuilt whenever setConfigMethod has swapped in a different method than the one the
		// cached refactoring wraps. Returns null until a config method is set, or when
		// construction or the initial checks fail, so every caller assumes setVisible has
		// already run its first-time setup.
		if (methodRefactor == null || configMethod != methodRefactor.getMethod()) { 
			try {
				if (configMethod != null) {
					methodRefactor = null;
					MCOChangeSignatureRefactoring	refactoring	= new MCOChangeSignatureRefactoring(configMethod);
					RefactoringStatus	initialStatus	= refactoring.checkInitialConditions(new NullProgressMonitor());
					if (!initialStatus.hasFatalError()) {
						methodRefactor = refactoring;
					}
				}
			} catch (JavaModelException jme) {
				jme.printStackTrace();
			} catch (CoreException ce) {
				ce.printStackTrace();
			}
		}
		return methodRefactor;
	}
	/*----------------------------------------------------------------------------
	 	setPageComplete
	  ----------------------------------------------------------------------------*/
	public void setPageComplete(RefactoringStatus status) {
		// Only FATAL blocks the page. Any other severity leaves it complete and shows the matching
		// message at the level chosen by getCorrespondingIStatusSeverity, or clears the message
		// when the status is OK.
		int		severity	= status.getSeverity();
		if (severity == RefactoringStatus.FATAL) {
			String	message		= status.getMessageMatchingSeverity(severity);
			setPageComplete(false);
			setErrorMessage(message);
		} else {
			setPageComplete(true);
			setErrorMessage(null);
			if (severity == RefactoringStatus.OK) {
				setMessage(null, IMessageProvider.NONE);
			} else {
				setMessage(status.getMessageMatchingSeverity(severity), getCorrespondingIStatusSeverity(severity));
			}
		}
	}
	/*----------------------------------------------------------------------------
	 	getCorrespondingIStatusSeverity
	  ----------------------------------------------------------------------------*/
	private static int getCorrespondingIStatusSeverity(int refactoringStatusSeverity) {
		// Maps FATAL to ERROR, ERROR and WARNING to WARNING, INFO to INFO, and anything else to
		// OK. A refactoring ERROR is therefore shown as a warning, matching setPageComplete, which
		// keeps the page complete for it.
		if (refactoringStatusSeverity == RefactoringStatus.FATAL)
			return IStatus.ERROR;
		if (refactoringStatusSeverity == RefactoringStatus.ERROR)
			return IStatus.WARNING;
		if (refactoringStatusSeverity == RefactoringStatus.WARNING)
			return IStatus.WARNING;
		if (refactoringStatusSeverity == RefactoringStatus.INFO)
			return IStatus.INFO;
		return IStatus.OK;
	}
	
	/*----------------------------------------------------------------------------
	 	setConfigMethod
	  ----------------------------------------------------------------------------*/
	public void setConfigMethod(IMethod method) {
		// Only stores the method; the next getMethodRefactor call sees the changed identity and
		// builds a new refactoring for it.
		configMethod = method;
	}
	
	/*----------------------------------------------------------------------------
	 	createConfigType
	  ----------------------------------------------------------------------------*/
	private IType createConfigType(CreateJavaMCODefinitionWizardPage prevPage) {
		// Finds or creates the default package and WizardTempType.java under the previous page's
		// package fragment root. An existing unit with that name is reused as is, not rewritten.
		// The sub-monitors wrap a NullProgressMonitor, so no progress is shown.
		NullProgressMonitor	monitor = new NullProgressMonitor();
		IType				retVal	= null;
		try {
			IPackageFragmentRoot  root = prevPage.getPackageFragmentRoot();
 			// The empty name selects the default package; its element name, also empty, is passed
 			// back when it has to be created.
 			IPackageFragment      pack = root.getPackageFragment("");
 			
 			if (!pack.exists()) {
 				pack = root.createPackageFragment(pack.getElementName(), true, new SubProgressMonitor(monitor, 1));
 			}
              
 			String              	name = CONFIG_CLASS_NAME + ".java";
 			ICompilationUnit		cu   = pack.getCompilationUnit(name);
 			if (cu == null || !cu.exists()) {
 				// The stub text uses the project's line delimiter. The unit handle passed to
 				// constructTypeStub does not exist on disk yet, and the false flag means an
 				// existing file is not overwritten.
 				cu = pack.createCompilationUnit(name, constructTypeStub(cu, StubUtility.getLineDelimiterUsed(pack.getJavaProject())), false, new SubProgressMonitor(monitor,2));
 			}
 			// Returns null if any step throws. setVisible then skips setup and tries again later.
 			retVal	= cu.getType(CONFIG_CLASS_NAME);
		} catch (CoreException ce) {
			ce.printStackTrace();
		}
		return retVal;
	}
	/**
	 * Builds the source of the scratch class. Flags.toString(AccPublic) gives "public", and a
	 * space follows because the flags are non-zero. The body comes from the class-body code
	 * template; when that returns null an empty line is used. With "\n" and no template body the
	 * result is "public class WizardTempType {\n\n}\n".
	 */
	private String constructTypeStub(ICompilationUnit parentCU, String lineDelimiter) throws CoreException {
		StringBuffer buff 		= new StringBuffer();
		int  modifiers			= Flags.AccPublic;
		buff.append(Flags.toString(modifiers));
		if (modifiers != 0) {
			buff.append(' ');
		}

		String  keyword	  = "class ";
		String  type	  = CONFIG_CLASS_NAME;
		String  templateId = "org.eclipse.jdt.ui.text.codetemplates.classbody";
		buff.append(keyword).append(type);
		buff.append(" {").append(lineDelimiter);

		String  content = CodeGeneration.getTypeBody(templateId, parentCU, type, lineDelimiter);
		if (content != null) {
			buff.append(content);
		} else {
			buff.append(lineDelimiter);
		}
		buff.append('}').append(lineDelimiter);
		return buff.toString();
	}
	
	/*----------------------------------------------------------------------------
	 	setVisible
	  ----------------------------------------------------------------------------*/
	public void setVisible(boolean visible) {
		// Setup runs only while the page is uninitialized and only when the previous page is the
		// definition page; in any other case nothing is built and setup is attempted again on the
		// next show.
		super.setVisible(visible);
		if (!initialized) {
		 	IWizardPage	pageToCheck	= super.getPreviousPage();
			try {
				if (pageToCheck instanceof CreateJavaMCODefinitionWizardPage) {
					// Reuses the scratch type while it still exists and recreates it if it has
					// been deleted.
					if (configType == null || !configType.exists()) {
						configType = createConfigType((CreateJavaMCODefinitionWizardPage)pageToCheck);
					}
					if (configType == null) {
						return;
					}
					String	event		= 	eventModel.getEvent();
					// The method source is assembled from the event name: event onClick gives
					// "public void onClick ( ) {}", and a null event gives "public void
					// doSomething ( ) {}".
					String	methodName	= 	(("public void") + " " + (event != null ? event : "doSomething"));
					String	meth		= 	methodName + " ( ) {}";						
					IMethod tmpMethod	= 	configType.getMethod(methodName, new String[0]);
					
					if (tmpMethod == null || !tmpMethod.exists()) {
						// The null sibling appends the method at the end of the type, and the true
						// flag forces creation.
						tmpMethod = configType.createMethod(meth, null, true, null);
					}
										
					setConfigMethod(tmpMethod);
					// If no refactoring could be built, setup stops with initialized still false;
					// the scratch type is kept and reused on the next attempt.
					if (getMethodRefactor() == null) {
						return;
					}
				
					initializeUI();
					initialized = true;
					// shrink the control by one pixel
					Point	size = getControl().getSize();
					getControl().setSize(size.x-1, size.y);
				}
			} catch (CoreException ce) {
				ce.printStackTrace();
			}
		}
		// Runs on every show after setup with checkname false, so reopening the page clears errors
		// and marks it complete without validating the signature.
		if (initialized) {
			updateAll(false);
		}
	}
	
	/**
	 * Joins the refactoring's new signature, " {\n\n", the generated body and "}\n". Returns null,
	 * after printing the stack trace, when the signature cannot be produced.
	 */
	public String getCreatedMethod(String superclassName) {
		try {
			StringBuffer	buff	= new StringBuffer();
			buff.append(getMethodRefactor().getNewMethodSignature());
			buff.append(" {\n\n");
			buff.append(getFunctionBody(superclassName));
			buff.append("}\n");
			return buff.toString();
		} catch (CoreException ce) {
			ce.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns the fully qualified names of the declared exceptions in table order; an empty list
	 * gives an empty array, and null is returned only when the refactoring supplies no list.
	 */
	public String[] getImportClasses() {
		List	exceptionList	= getMethodRefactor().getExceptionInfos();
		if (exceptionList != null) {
			String[]	retVal	= new String[exceptionList.size()];
			for (int i=0; i<exceptionList.size(); i++) {
				retVal[i] = ((ExceptionInfo)exceptionList.get(i)).getFullyQualifiedName();
			}
			return retVal;
		}
		return null;
	}
	
	/**
	 * The body's variables come from the event's parameters as parsed from its schema attribute,
	 * not from the parameters table. Each one becomes a tab-indented String local of the same
	 * name, read under that name as the key: parameter x gives "\tString\tx =
	 * clientEvent.getParameter(\"x\");". The session comes from this.getSession() only when the
	 * superclass is exactly AbstractMco; null or any other name uses
	 * McoContainer.getClientSessionFromMco(this).
	 */
	public String getFunctionBody(String superclassName) {
		Vector	paramVector		= SchemaParser.getEventParameters(eventModel.getSchemaParser().getAttribute(eventModel.getEvent()));
			
		String	method			= "\t" + "ClientSession" + "\t" + "clientSession" + " = ";
		if (superclassName != null && superclassName.equals("com.obnonor.client.mco.AbstractMco")) {
			method					= method   + "this"                + "." + "getSession()"   + ";\n";			
		} else {
			method					= method   + "McoContainer"  + "."    + "getClientSessionFromMco(this)" + ";\n";
		}
		method					= method   + "\t" + "ClientEvent" + "\t"    + "clientEvent"  + " = " + "clientSession" + "." + "getEventHandler()" + "." + "getClientEvent()" + ";\n";
		method					= method   + "\t//Event Parameters\n";				
			
		for (int i=0; i<paramVector.size(); i++) {
			method				= method   + "\t" + "String"  + "\t" + (String)paramVector.elementAt(i) + " = ";
			method				= method   + "clientEvent." + "getParameter(" + "\"" + ((String)paramVector.elementAt(i)) + "\"" + ")" + ";\n";
		}
		method					= method   + "\t//TODO Auto-generated method stub\n";
		return method;
	}
	
	class ParameterListChangeListener implements IParametersChangeListener {
		/* (non-Javadoc)
		 * @see com.obnonor.designer.controls.IParametersChangeListener#parameterAdded(com.obnonor.designer.controls.IParameterObject)
		 */
		public void parameterAdded(IParameterObject newParameter) {
			// Names the new parameter before validating, so the signature check sees param0,
			// param1 and so on rather than an unnamed parameter.
			newParameter.setName("param" + paramCount);
			paramCount++;
			updateAll(true);
		}
		/* (non-Javadoc)
		 * @see com.obnonor.designer.controls.IParametersChangeListener#parameterChanged(com.obnonor.designer.controls.IParameterObject)
		 */
		public void parameterChanged(IParameterObject parameter) {
			updateAll(true);
		}
		/* (non-Javadoc)
		 * @see com.obnonor.designer.controls.IParametersChangeListener#parameterListChanged()
		 */
		public void parameterListChanged() {
			updateAll(true);
		}
	}
	
	/**
	 * Revalidates and refreshes both previews whenever the exceptions table changes.
	 */
	class ExceptionListChangeListener implements IExceptionListChangeListener {
		/* (non-Javadoc)
		 * @see org.eclipse.jdt.internal.ui.refactoring.IExceptionListChangeListener#exceptionListChanged()
		 */
		public void exceptionListChanged() {
			updateAll(true);
		}
	}
	
	/**
	 * Adjusts the signature preview's scroll bar after its text is replaced; the before-change
	 * callback is left empty because only the final size matters.
	 */
	class DocumentListener implements IDocumentListener {
		/* (non-Javadoc)
		 * @see org.eclipse.jface.text.IDocumentListener#documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent)
		 */
		public void documentAboutToBeChanged(DocumentEvent event) {
		}
		/* (non-Javadoc)
		 * @see org.eclipse.jface.text.IDocumentListener#documentChanged(org.eclipse.jface.text.DocumentEvent)
		 */
		public void documentChanged(DocumentEvent event) {
			ScrollBar	verticalBar	= signaturePreview.getTextWidget().getVerticalBar();
			if (verticalBar != null) {
				verticalBar.setVisible(verticalBar.getMaximum() > 1);
			}
		}
	}
}
