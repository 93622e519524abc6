/*
 * Backs a wizard page where the user defines a public event-handler method through its return
 * type, name, parameters and exceptions, and previews both its Java signature and the MCO call
 * that will invoke it. Every edit is written into a lazily built MCOChangeSignatureRefactoring,
 * after which updateAll revalidates the page, redraws the signature preview and rebuilds the call
 * text, which it also stores in the EventModel. setConfigMethod must be called before the page is
 * shown, because setVisible(true) loads the refactoring's current values into the widgets.
 * Afterwards getCreatedMethod and getImportClasses read the final method source and exception
 * imports from the same refactoring.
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
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.refactoring.ExceptionInfo;
import org.eclipse.jdt.internal.corext.refactoring.ParameterInfo;
import org.eclipse.jdt.internal.corext.refactoring.StubTypeContext;
import org.eclipse.jdt.internal.corext.refactoring.structure.ChangeSignatureProcessor;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jdt.internal.ui.refactoring.ChangeExceptionsControl;
import org.eclipse.jdt.internal.ui.refactoring.IExceptionListChangeListener;
import org.eclipse.jdt.internal.ui.refactoring.RefactoringMessages;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.ControlContentAssistHelper;
import org.eclipse.jdt.internal.ui.refactoring.contentassist.JavaTypeCompletionProcessor;
import org.eclipse.jdt.internal.ui.util.ExceptionHandler;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * The wizard page which allows the user to define an event handler method and its parameters.
 */
public class ConfigJavaMCOMethodWizardPage extends WizardPage	
{		
	private static final String	PAGE_TITLE			= "Managed Client Object Method";	
	private static final String	PAGE_DESCRIPTION	= "Please define a method as an event handler."; //$NON-NLS-1$
	
	private static final String PAGE_NAME = "com.obnonor.designer.wizards.event.mco.ConfigJavaMCOMethodWizardPage";
	/**
	 * Counter behind the default names of added parameters ("param0", "param1", …); it is only
	 * ever incremented, so a number is not reused after a parameter is removed.
	 */
	private int paramCount = 0;
	
	private Text methodNameText;	
	private Text eventCallPreview;
	private Text returnTypeText;
	
	private Document		signatureDocument;
	private JavaSourceViewer	signaturePreview;
	
	private EventModel eventModel;
	private IType configType; //The type on which the method refactoring is occuring.
	private IMethod configMethod;
	/**
	 * Methods of the handler source type, read when the controls are created; isMethodDuplicate
	 * compares the edited signature against them.
	 */
	private IMethod[] existingMethods;
	/**
	 * Holds the edited name, return type, parameters and exceptions that both previews and the
	 * generated source read; only reach it through getMethodRefactor, which rebuilds it when
	 * configMethod changes.
	 */
	private MCOChangeSignatureRefactoring  methodRefactor;	
	/**
	 * When false, name, return type and exceptions are disabled, only parameter values can be
	 * edited, and validatePage skips its duplicate and signature checks.
	 */
	private boolean isCreateMethod = true;
	
	private ChangeJavaParametersControl	parametersControl;
	private ChangeExceptionsControl		exceptionsControl;
	
	public ConfigJavaMCOMethodWizardPage(EventModel eventModel) 
	{
		super(PAGE_NAME);		
		
		this.eventModel = eventModel;

		setTitle(PAGE_TITLE);
		setDescription(PAGE_DESCRIPTION);			
	
		// Created here so it exists before createSignaturePreview attaches it to the viewer and
		// before updateSignaturePreview sets its text.
		signatureDocument = new Document();
	}	
	
	/** 
	* {@inheritDoc}
	*/
	public void createControl(Composite parent) 
	{
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		
		// Reads the existing methods first, then builds the sections top to bottom in the
		// single-column grid: method fields, parameter and exception tabs, signature preview, call
		// preview.
		createExistingMethod();
		createMethodControls(group);				
		createParametersControls(group);		
		createSignaturePreview(group);		
		createEventCallPreview(group);
		
		setControl(group);
	}	
	
	private void createExistingMethod()
	{
		try
		{
			// Resolves the handler type by the model's source name in the project's Java model; on
			// CoreException the trace is printed and existingMethods keeps whatever it held
			// before.
			existingMethods = JavaCore.create(eventModel.getProject()).findType(eventModel.getHandlerModel().getSource()).getMethods();
		}
		catch( CoreException e )
		{
			e.printStackTrace();
		}
	}
	
	private void createMethodControls(Composite parent)
	{
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns so access modifier, return type and name sit side by side, each as its own
		// label-above-field composite.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);	
		
		createAccessModifierControl(group);
		createReturnTypeControl(group);
		createMethodNameControl(group);
	}
	
	private void createAccessModifierControl(Composite parent)
	{
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);	
		
		Label label = new Label(group, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_access_modifier); 
		
		Text text = new Text(group, SWT.BORDER);
		// Shown only: the value is not stored in a field or passed to the refactoring.
		text.setText("public");
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setEnabled(false);	
	}
	
	private void createReturnTypeControl(Composite parent)
	{
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);	
		
		Label label = new Label(group, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_return_type); 	

		returnTypeText = new Text(group, SWT.BORDER);
		returnTypeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		TextFieldNavigationHandler.install(returnTypeText);
		returnTypeText.addModifyListener(new ModifyListener()
		{ 
			public void modifyText(ModifyEvent event)
			{
				Text text= (Text) event.widget;
				// Each keystroke pushes the raw, untrimmed text as the new return type, then
				// revalidates and refreshes both previews.
				getMethodRefactor().setNewReturnTypeName(text.getText());
				updateAll();
			} 
		});		
	}
	
	private void createMethodNameControl(Composite parent)
	{
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);	
		
		Label label = new Label(group, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_method_name); 	

		methodNameText = new Text(group, SWT.BORDER);
		methodNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		TextFieldNavigationHandler.install(methodNameText);
		// Initial state only; updateChangedMethod applies isCreateMethod again each time the page
		// is shown, so a later setCreateMethod still takes effect.
		methodNameText.setEnabled(isCreateMethod);
		methodNameText.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent event) 
			{
				Text text= (Text) event.widget;
				// Trimmed before it reaches the refactoring, so " onClick " becomes "onClick" in
				// validation, the duplicate check and both previews.
				String trimText = text.getText().trim();
				getMethodRefactor().setNewMethodName(trimText);
				updateAll();
			} 
			
		});	
	}
	
	private void createParametersControls(Composite parent)
	{	
		SWTUtil.addSpacer(parent, 1);
		
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);	
		
		Label label = new Label(group, SWT.NONE);
		label.setText("Configure the parameters for the request:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		TabFolder	folder= new TabFolder(group, SWT.TOP);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL));
		
		TabItem parametersTab = new TabItem(folder, SWT.NONE);
		parametersTab.setText(RefactoringMessages.ChangeSignatureInputPage_parameters);
		parametersTab.setControl(createParametersTableControl(folder));

		TabItem exceptionsTab = new TabItem(folder, SWT.NONE);
		exceptionsTab.setText(RefactoringMessages.ChangeSignatureInputPage_exceptions);
		exceptionsTab.setControl(createExceptionsTableControl(folder));
		
		// Add common listener to all tabs
		folder.addSelectionListener(new SelectionAdapter() 
		{
			// Moves keyboard focus into the newly selected tab's table.
			public void widgetSelected(SelectionEvent e) 
			{
				((TabItem) e.item).getControl().setFocus();
			}
		});	
	}
	
	private Control createParametersTableControl(Composite parent)
	{
		IParametersChangeListener paramListener = new ParameterListChangeListener();
		
		// The listener numbers each added parameter and triggers updateAll on any parameter
		// change.
		parametersControl = new ChangeJavaParametersControl(parent, null, paramListener);
		parametersControl.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

		return parametersControl;
	}
	
	private Control createExceptionsTableControl(Composite parent)
	{
		IExceptionListChangeListener listener = new ExceptionListChangeListener();	
		IJavaProject javaProject = JavaCore.create(eventModel.getProject());			
		
		// Receives the Java project so exception types typed into the table can be resolved
		// against it.
		exceptionsControl = new ChangeExceptionsControl(parent, SWT.NONE, listener, javaProject);
		exceptionsControl.setEnabled(true);
		exceptionsControl.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		return exceptionsControl;
	}
		
	public void dispose()
	{
		// Deletes the file behind the config type, forcing the delete, only when both the type and
		// its resource exist; a failed delete is printed and disposal still continues to
		// super.dispose.
		if( configType != null && configType.exists() )
		{
			IResource configTypeResource = configType.getResource();
			if( configTypeResource != null && configTypeResource.exists() )
			{
				try
				{
					configTypeResource.delete(true, new NullProgressMonitor());
				}
				catch( CoreException e )
				{
					e.printStackTrace();
				}
			}	
		}
		
		super.dispose();
	}	
	
	/** 
	* {@inheritDoc}
	*/
	public void setVisible(boolean visible) 
	{
		super.setVisible(visible);
		
		// Reloads the widgets from the refactoring on every showing, then validates and refreshes
		// the previews from the reloaded values.
		if (visible) 
		{
			updateChangedMethod();
			updateAll();
		}
	}	
	
	public boolean isCreateMethod()
	{
		return isCreateMethod;
	}	
	
	/**
	 * Affects the widgets only on the next setVisible(true), which is where enablement and editing
	 * modes are applied.
	 */
	public void setCreateMethod(boolean isCreateMethod)
	{
		this.isCreateMethod = isCreateMethod;
	}
	
	/**
	 * Sets the type whose resource is deleted when the page is disposed.
	 */
	public void setConfigType(IType configType)
	{
		this.configType = configType;
	}
	
	/**
	 * Creates a read-only preview of the new method signature.
	 */
	private void createSignaturePreview(Composite parent)
	{
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label description = new Label(parent, SWT.NONE);
		description.setText(RefactoringMessages.ChangeSignatureInputPage_method_Signature_Preview);

		IPreferenceStore store = JavaPlugin.getDefault().getCombinedPreferenceStore();
		// Read-only, wrapping Java viewer with no ruler; the combined preference store gives it
		// the same syntax colouring settings as the Java editor.
		signaturePreview = new JavaSourceViewer(parent, null, null, false, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY, store);
		SWTUtil.autoHideVerticalScrollBar(signaturePreview.getTextWidget());
		IColorManager manager= JavaPlugin.getDefault().getJavaTextTools().getColorManager();
		signaturePreview.configure(new JavaSourceViewerConfiguration(manager, store, null, null));
		
		// Same text font as the Java editor; the background copies the parent so the preview does
		// not look like an editable field.
		signaturePreview.getTextWidget().setFont(JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
		signaturePreview.getTextWidget().setBackground(parent.getBackground());
		signaturePreview.setDocument(signatureDocument);
		// Hides the vertical scroll bar whenever the signature fits, see DocumentListener.
		signatureDocument.addDocumentListener(new DocumentListener());		
		signaturePreview.setEditable(false);
		Control control = signaturePreview.getControl();
		PixelConverter converter= new PixelConverter(control);
		GridData grid= new GridData(GridData.FILL_HORIZONTAL);
		// Three text lines high, wrapping longer signatures; the call preview below is two lines
		// high.
		grid.heightHint= converter.convertHeightInCharsToPixels(3);
		control.setLayoutData(grid);	
	}	
	
	private void createEventCallPreview(Composite parent)
	{
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label description = new Label(parent, SWT.NONE);
		description.setText("MCO call preview:");
	
		eventCallPreview = new Text(parent, SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		SWTUtil.autoHideVerticalScrollBar(eventCallPreview);
		GridData grid = new GridData(GridData.FILL_HORIZONTAL);
		grid.heightHint = new PixelConverter(eventCallPreview).convertHeightInCharsToPixels(2);
		eventCallPreview.setLayoutData(grid);	
		eventCallPreview.setFont(JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
	}	
	
	/**
	 * Update the various controls on the page.
	 */
	private void updateAll()
	{
		// Validation runs first so messages match the new state; updateEventCallPreview also
		// writes the handler text into eventModel, so every edit reaches the model through here.
		validatePage(null);
		updateSignaturePreview();
		updateEventCallPreview();
	}

	/**
	 * Updates the changed method.
	 */
	protected void updateChangedMethod()
	{	
       	// Type completion for the return type field, using the refactoring's stub context so
       	// proposals resolve against the method's compilation unit.
       	JavaTypeCompletionProcessor utilityProcessor= new JavaTypeCompletionProcessor(true, true);
       	StubTypeContext typeContext= getMethodRefactor().getStubTypeContext();
       	utilityProcessor.setCompletionContext(typeContext.getCuHandle(), typeContext.getBeforeString(), typeContext.getAfterString());   
       	ControlContentAssistHelper.createTextContentAssistant(returnTypeText, utilityProcessor);   
		  
       	returnTypeText.setEnabled(isCreateMethod);
       	// setText fires the modify listener, which writes the same value back to the refactoring
       	// and runs updateAll, so each of these two calls triggers a full refresh.
       	returnTypeText.setText(getMethodRefactor().getReturnTypeString()); //setText fires an event		
       	
       	methodNameText.setEnabled(isCreateMethod);
       	methodNameText.setText(getMethodRefactor().getMethodName()); //setText fires an event		
       	
       	// Creating a method allows every editing mode; otherwise only parameter values can be
       	// edited and names and types stay fixed.
       	EnumSet<ChangeParametersControl.Editing> set;
		if(isCreateMethod)
		{
			set= EnumSet.allOf(ChangeParametersControl.Editing.class);
		}
		else
		{
			set= EnumSet.of(ChangeParametersControl.Editing.EDIT_VALUE);
		}
		parametersControl.setEditingMode(set);
		// Input is the refactoring's parameter list, the same list isMethodDuplicate and
		// updateEventCallPreview read through getParameterInfos.
		parametersControl.setInput(getMethodRefactor().getParameterInfos());	

       	exceptionsControl.setInput(getMethodRefactor().getExceptionInfos());
       	exceptionsControl.setEnabled(isCreateMethod);
	}
	
	/**
	 * Checks for method name, return type and parameter errors.
     * @param errorMsg a message to show as a warning, or <code>null</code> if none
     * @return <code>true</code> if the page is valid
     */
    protected boolean validatePage(String errorMsg)
    {    	
    	// With isCreateMethod false none of the checks below run and the page is always complete
    	// with no message.
    	if( isCreateMethod )
    	{
	    	//Check for an existing method with the same name and parameter types.
	        String methodName = getMethodRefactor().getMethodName();	        
	        // Duplicates are checked before the refactoring's own checks, so a name clash is
	        // reported even when the signature has other problems.
	        if( isMethodDuplicate() )
	        {
                setPageComplete(false);
    	    	setErrorMessage("The function '" + methodName + "' is already defined, please specify a different one.");			
	    		return false;
	        }	 
	        
	        //Check for invalid method refactoring conditions.	         
	    	RefactoringStatus status = getMethodRefactor().checkSignature();
	    	int severity = status.getSeverity();
	    	// Only FATAL blocks the page; lower severities still allow finishing and are shown as
	    	// messages.
	    	if( severity == RefactoringStatus.FATAL )
	   		{	   			
	    		String msg = status.getMessageMatchingSeverity(severity);
	    		setPageComplete(false);
	    	    setErrorMessage(msg);			
	    		return false;
	   		}	    	
	    	else if (errorMsg != null)
    		{
		    	// A caller-supplied warning replaces any non-fatal status message.
		    	setPageComplete(true);
		    	setErrorMessage(null);
		    	setMessage(errorMsg, WizardPage.WARNING);
		    	return true;
	    	}
	    	else if (severity != RefactoringStatus.OK) 
	    	{
	            setPageComplete(true);
	            setErrorMessage(null);
	            // Non-OK, non-fatal statuses are mapped for display, e.g. a refactoring ERROR is
	            // shown as a wizard warning.
	            setMessage(status.getMessageMatchingSeverity(severity), getCorrespondingIStatusSeverity(severity));
	            return true;
	    	}
    	}
    	
	    //otherwise, everything is fine
	    setPageComplete(true);
	    setErrorMessage(null);
	    setMessage(null, WizardPage.NONE);
	    return true;
    }	

    /**
     * Check if method is duplicate.
     * @return <code>true</code> if a method with the same name and parameter types already exists
     */
	private boolean isMethodDuplicate()
	{
        // Matches on name and parameter count, then compares type names position by position as
        // plain strings: existing foo(String, int) against new foo(String, long) fails at index 1
        // and moves on. "String" and "java.lang.String" count as different; return types and
        // exceptions are ignored.
        String methodName = getMethodRefactor().getMethodName();  		
        List paramInfos = getMethodRefactor().getParameterInfos();
        
        methodLoop:
        for( int i = 0; i < existingMethods.length; i++ )
        {
        	IMethod method = existingMethods[i];
        	if( method.getElementName().equals(methodName) &&
        			method.getNumberOfParameters() == paramInfos.size() )
        	{
        		try
        		{
        			// A processor is built on the existing method to get its parameters in the
        			// same ParameterInfo form the refactoring uses; on JavaModelException the
        			// trace is printed and that method counts as no match.
        			List changeSignatureParamInfos = new ChangeSignatureProcessor(method).getParameterInfos();
        			// This local paramCount shadows the field, which is left untouched here.
        			for( int paramCount = 0; paramCount < changeSignatureParamInfos.size(); paramCount++ )
        			{
        				ParameterInfo existingParamInfo = (ParameterInfo)changeSignatureParamInfos.get(paramCount);
        				ParameterInfo newParamInfo = (ParameterInfo)paramInfos.get(paramCount);
       			
        				if( !existingParamInfo.getNewTypeName().equals(newParamInfo.getNewTypeName()) )
        				{
                			// A type mismatch moves on to the next existing method with the same
                			// name and count.
                			continue methodLoop;	
        				}
        			}
        			
        			//Name, parameter count and parameter types are all equal.
					return true;        			
        		}
        		catch( JavaModelException e )
        		{
					e.printStackTrace();
				}
        	}
        }		
        
        return false;
	}

	/**
     * Update the signature preview.
     */
    private void updateSignaturePreview()
    {
    	try
		{
            StyledText textWidget= signaturePreview.getTextWidget();
            // Replacing the document text resets the scroll position, so it is saved here and
            // restored afterwards to keep the view still while typing.
            int scrollPosition= textWidget.getTopPixel();
            signatureDocument.set(getMethodRefactor().getNewMethodSignature());
            textWidget.setTopPixel(scrollPosition);			
		} 
    	catch( JavaModelException e )
		{
            // On failure an error dialog is shown and the preview keeps its previous text.
            ExceptionHandler.handle(e, RefactoringMessages.ChangeSignatureRefactoring_modify_Parameters, RefactoringMessages.ChangeSignatureInputPage_exception); 			
		}
    }	
    
    private void updateEventCallPreview()
    {
    	//Construct parameters that will be used in the Event Call.	
    	List parameterJavaInfos = getMethodRefactor().getParameterInfos();
    	// Values are joined with ", ", e.g. "a" and "5" give "a, 5"; a null parameter list leaves
    	// the parentheses empty.
    	String parameterValues = "";
    	if( parameterJavaInfos != null )
    	{
    		for( Iterator iter = parameterJavaInfos.iterator(); iter.hasNext(); )
        	{
        		ParameterInfo parameterInfo = (ParameterInfo)iter.next();
        		String parameterValue = EventHelper.correctStringParameterValue(parameterInfo);
        		parameterValues += parameterValue;
        		if( iter.hasNext() )
        		{
        			parameterValues += ", ";
        		}
        	}   	
    	}
    	
    	String mcoVariable = eventModel.getHandlerID();
    	String methodName = getMethodRefactor().getMethodName();
    	
    	// Built as "mco" + project tag delimiter + handler ID + "." + method name + "(values)";
    	// with delimiter ":", ID "h1" and name "onClick" this gives "mco:h1.onClick(a, 5)".
    	String eventCall = "mco" + ObnonorProjectSettings.getTagDelimiter(eventModel.getProject()) + mcoVariable +
    		"." + methodName + "(" + parameterValues + ")" ;    	
    	
    	// Stored on each refresh, so the model always holds the call for the latest edits.
    	eventModel.setHandlerText(eventCall);
    	eventCallPreview.setText(eventCall);
    }
    
    /**
     * Hides the signature preview's vertical bar unless its maximum exceeds 1, i.e. unless there
     * is something to scroll.
     */
    class DocumentListener implements IDocumentListener 
	{
		public void documentAboutToBeChanged(DocumentEvent event) 
		{
		}
		public void documentChanged(DocumentEvent event) 
		{
            ScrollBar bar= signaturePreview.getTextWidget().getVerticalBar();
            if (bar != null)
                bar.setVisible(bar.getMaximum() > 1);
		}	
	}	
    
	class ParameterListChangeListener implements IParametersChangeListener 
    {
		public void parameterAdded(IParameterObject parameter) 
		{
			// Default names use the shared counter, so three additions give param0, param1,
			// param2.
			parameter.setName("param" + paramCount);	
			paramCount++;
			
			updateAll();  
		}	
				
		public void parameterChanged(IParameterObject parameter) 
		{
			updateAll();  
		}
		
		public void parameterListChanged() 
		{
			updateAll();  
		}
    }   
	
    class ExceptionListChangeListener implements IExceptionListChangeListener 
    {
		/**
		 * Exception edits refresh the page in the same way as parameter edits.
		 */
		public void exceptionListChanged() 
		{
			updateAll();   
		}    
    }   
	
	/**
	 * Builds a new refactoring when none exists or when configMethod is no longer the same object
	 * it was built from, then runs its initial checks once. Exceptions are printed and the
	 * previous instance is kept; with configMethod null nothing is built and the current
	 * refactoring is returned as it is.
	 */
	private MCOChangeSignatureRefactoring getMethodRefactor()
	{
		if( methodRefactor == null ||
	    		(configMethod != methodRefactor.getMethod()) )		
		{
			try
			{
				if( configMethod != null )
				{
					methodRefactor = new MCOChangeSignatureRefactoring(configMethod);
	        		methodRefactor.checkInitialConditions(new NullProgressMonitor());
				}
			}
			catch( JavaModelException e )
			{
				e.printStackTrace();
			}
			catch( CoreException e )
			{
				e.printStackTrace();
			}
		}
		
    	return methodRefactor;
	}

	/**
	 * Overload taking a RefactoringStatus that does nothing; validatePage uses the boolean
	 * setPageComplete inherited from WizardPage.
	 */
	public void setPageComplete(RefactoringStatus status) 
	{
	}	
	
	/**
	 * FATAL maps to ERROR, ERROR and WARNING both map to WARNING, INFO maps to INFO, and any other
	 * value maps to OK.
	 */
	private static int getCorrespondingIStatusSeverity(int refactoringStatusSeverity)
	{
		if (refactoringStatusSeverity == RefactoringStatus.FATAL) 
		{
			return IStatus.ERROR;
		} 
		else if (refactoringStatusSeverity == RefactoringStatus.ERROR) 
		{
			return IStatus.WARNING;
		}
		else if (refactoringStatusSeverity == RefactoringStatus.WARNING)
		{
			return IStatus.WARNING;
		}
		else if (refactoringStatusSeverity == RefactoringStatus.INFO) 
		{
			return IStatus.INFO;
		} 
		else 
		{
			return IStatus.OK;
		}
	}

	/**
	 * Replacing the method makes the next getMethodRefactor call build a new refactoring,
	 * discarding edits made against the old one.
	 */
	public void setConfigMethod( IMethod configMethod )
	{
		this.configMethod = configMethod;
	}

	/**
	 * Source is the new signature, " {\n\n", the generated body and "}\n"; if reading the
	 * signature throws, null is returned.
	 */
	public String getCreatedMethod(String className)
	{
		String method = null;
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append(getMethodRefactor().getNewMethodSignature());
			sb.append(" {\n\n");
			sb.append(getFunctionBody(className));
			sb.append("}\n");
			method = sb.toString();
		}
		catch( CoreException e )
		{
			e.printStackTrace();
		}
		
		return method;
	}

	/**
	 * One fully qualified name per exception in the refactoring, in list order; an empty list
	 * gives an empty array and a null list gives null.
	 */
	public String[] getImportClasses()
	{
		String[] importClasses = null;
		
		List exceptionInfos = getMethodRefactor().getExceptionInfos();
		if( exceptionInfos != null )
		{
			importClasses = new String[exceptionInfos.size()];
			for( int count = 0; count < exceptionInfos.size(); count++ )
			{
				 ExceptionInfo exceptionInfo = (ExceptionInfo)exceptionInfos.get(count);
				 importClasses[count] = exceptionInfo.getFullyQualifiedName();
			}
		}
		
		return importClasses;
	}
	
	/**
	 * Constructs the body for the newly created function, that is, all the event
	 * parameters will be available in variables.
	 * @return the source of the method body
	 */
	public String getFunctionBody(String className)
	{
		String body = "";
		
		// Event parameter names come from the schema attribute of the model's current event.
		Vector eventParameters = SchemaParser.getEventParameters(eventModel.getSchemaParser().getAttribute(eventModel.getEvent()));
		
		//If we aren't extending the AbstractMco class, then we must manually get the Client Session.
		body += "\tClientSession\tclientSession = ";
		// Only a class named exactly com.obnonor.client.mco.AbstractMco is treated as having
		// getSession. Any other value, including null, falls back to McoContainer.
		if( className != null && className.equals("com.obnonor.client.mco.AbstractMco") )
			body += "this.getSession();\n";
		else
			body += "McoContainer.getClientSessionFromMco(this);\n";
			
		//Store the event.
		body += "\tClientEvent\tclientEvent = clientSession.getEventHandler().getClientEvent();\n";
		
		//Now pull out all the event parameters.
		body += "\t//Event Parameters\n";
		// Each name becomes a String local read from the event, e.g. "userId" gives String userId
		// = clientEvent.getParameter("userId");, with the name used unchanged as the identifier.
		for( int counter = 0; counter < eventParameters.size(); counter++ )
		{
            String parameterName = (String) eventParameters.elementAt( counter );			
			body += "\tString\t";
			body += parameterName;
			body += " = ";
			body += "clientEvent.getParameter(\"";
			body += parameterName;
			body += "\");\n";
		}		
			
		body += "\t//TODO Auto-generated method stub\n";
				
		return body;
	}	
}
