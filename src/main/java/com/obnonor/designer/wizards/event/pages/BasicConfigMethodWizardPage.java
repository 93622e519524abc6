/*
 * Shows the handler method chosen on an earlier page as read-only name fields, a parameter table
 * whose values can be edited, a signature preview and an event call preview, and stores the
 * resulting call text back into the event model. Each time the page is shown, the method object is
 * read again from the event model; when it has changed, the name field, the parameter list and
 * then both previews are refreshed in that order, since the previews read the name field and the
 * list. Ajax projects get a single function name field, a prototype-style signature and a table
 * showing only values and buttons. Other projects get access modifier, return type and name fields
 * and a Java-style signature. Any change reported by the parameter table reruns both previews.
 */
package com.obnonor.designer.wizards.event.pages;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.PixelConverter;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.controls.ChangeParametersControl;
import com.obnonor.designer.controls.IParameterObject;
import com.obnonor.designer.controls.IParametersChangeListener;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jdt.internal.ui.refactoring.RefactoringMessages;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

/**
 * The basic parameter configuration wizard page
 * 
 */
@SuppressWarnings("restriction")
public class BasicConfigMethodWizardPage extends WizardPage {
	private static final String PAGE_NAME = "ConfigDataMethodWizardPage";  //$NON-NLS-1$
	/**
	 * Object last taken from the event model: a DOM Element or a JDT IMethod yields a signature,
	 * and anything else counts as no method; setVisible compares it by identity.
	 */
	private Object fMethodObject;
	/**
	 * Created by createFunctionNameControl or createMethodNameControl, depending on the project
	 * kind; it is read-only in both cases and is filled only by updateMethodControls.
	 */
	private Text fMethodName;
	/**
	 * Created only for projects that are not Ajax; it is read only on the non-Ajax branch of
	 * updateSignaturePreview.
	 */
	private Text fReturnType;
	private Text fExpressionPreview;
	private EventModel fEventModel;
	/**
	 * Created in the constructor so it exists before createSignaturePreview attaches it to the
	 * viewer.
	 */
	private Document fSignatureDocument;
	private JavaSourceViewer fSignaturePreview;
	private ChangeParametersControl fParameterViewer;
	/**
	 * Set by updateParametersViewer; the same list is given to the table as input and to
	 * EventHelper for the call preview.
	 */
	private List<IParameterObject> fParameterObjects;
	
    /**
     * Page constructor.
     */
    public BasicConfigMethodWizardPage(EventModel model) {
    	super(PAGE_NAME); 
    	// A null model fails the assertion here, before any field is set.
    	Assert.isNotNull(model);
    	fEventModel = model;
    	setTitle("Define Method"); //$NON-NLS-1$
    	setDescription("Please define a method as an event handler."); //$NON-NLS-1$
		fSignatureDocument = new Document();
    }
    
/******************************************************************
 * Overridden methods
 ******************************************************************/

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Single-column grid, so the order of the create calls below is the vertical order of the
		// sections.
		container.setLayout(new GridLayout());
		
		createMethodControls(container);
		createParametersControls(container);
		createSignaturePreview(container);
		createExpressionPreview(container);
		setControl(container);
	}
	
	/**
	 * Returns the signature of the selected handler method.
	 * @return The signature of the selected handler method, or null if none.
	 */
	private String getMethodSignature() {
		// Picks the EventHelper overload by runtime type; both kinds of handler object produce the
		// same signature text used by all the update methods.
		if (fMethodObject instanceof Element) {
			return EventHelper.getMethodSignature((Element)fMethodObject);
		}
		else if (fMethodObject instanceof IMethod) {
			return EventHelper.getMethodSignature((IMethod)fMethodObject);
		}
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// update whenever the method handler object changes
		if (fMethodObject != fEventModel.getObject()) {								
			fMethodObject = fEventModel.getObject();
			// The name field must be filled before updatePage, because both previews read its
			// text.
			updateMethodControls();
			updateParametersViewer();
			updatePage();
		}
	}
	
/******************************************************************
 * Utility/helper methods
 ******************************************************************/
	
	private void updatePage() {
		updateSignaturePreview();
		updateExpressionPreview();
	}
	
	/**
	 * Fill in data relevant to selected method
	 */
	private void updateMethodControls() {		
		String methodSignature = getMethodSignature();
		if (methodSignature == null) {
			fMethodName.setText("");
		}
		else {
			fMethodName.setText(EventHelper.getMethodName(methodSignature));
		}		
	}
	
	/**
	 * Fill in the parameters of the selected method or empty table if none
	 */
	private void updateParametersViewer() {
		String methodSignature = getMethodSignature();
		if (methodSignature == null) {
			fParameterObjects = new ArrayList<IParameterObject>();			
		}
		else {
			fParameterObjects = EventHelper.getMethodParameters(methodSignature);
		}
		fParameterViewer.setInput(fParameterObjects);
	}
	
	/**
	 * Update the signature preview of the selected method
	 */
	private void updateSignaturePreview() {
		// The scroll position is saved before replacing the document text and restored afterwards,
		// so the preview does not jump back to the top.
		int topPixel = fSignaturePreview.getTextWidget().getTopPixel();
		StringBuilder sb = new StringBuilder(""); //$NON-NLS-1$
		if (EventHelper.isAjaxProject(fEventModel.getProject())) {
			// Ajax form, for example label "Page" and signature "load(url)": "Page.prototype.load
			// = function(url)". A non-null signature must contain "(", and a null signature leaves
			// the parameter list out.
			sb.append(fEventModel.getHandlerConfiguration().getAttribute("label"));
			sb.append(".prototype.");
			// For Ajax projects fMethodName was created by createFunctionNameControl, so this
			// reads the function name field.
			sb.append(fMethodName.getText().trim());
			sb.append(" = function");
			String methodSignature = getMethodSignature();
			if (methodSignature != null)
				sb.append(methodSignature.substring(methodSignature.indexOf("(")));
		}
		else {
			// Example: return type "void" and signature "load(String url)" give "public void
			// load(String url)".
			sb.append("public "); //$NON-NLS-1$
			sb.append(fReturnType.getText().trim() + " ");
			sb.append(getMethodSignature());			
		}
		fSignatureDocument.set(sb.toString());
		fSignaturePreview.getTextWidget().setTopPixel(topPixel);
	}
	
	/**
	 * Update the preview of the expression placed in the property.
	 */
	private void updateExpressionPreview() {
		// Example: prefix "evt", delimiter ":", id "page1", method "load" and parameter preview
		// "x" give "evt:page1.load(x)".
		String id = fEventModel.getHandlerID();
		String prefix = fEventModel.getHandlerPrefix();
		String methodName = fMethodName.getText().trim();
		String parameters = EventHelper.getParametersPreview(fParameterObjects);
		String delimiter = ObnonorProjectSettings.getTagDelimiter(fEventModel.getProject());
		StringBuilder sb = new StringBuilder(String.valueOf(prefix));
		sb.append(delimiter);
		sb.append(id);
		sb.append(".");
		sb.append(methodName);		
		sb.append("(");
		sb.append(parameters);
		sb.append(")");
		// The same text is stored in the event model and shown, so what the user sees is what the
		// wizard keeps as its result.
		fEventModel.setHandlerText(sb.toString());
		fExpressionPreview.setText(sb.toString());		
	}
	
	/**
	 * Creates the modifiers, return type, and method name controls.
	 * @param container The container object of this page.
	 */
	private void createMethodControls(Composite container) {
		Composite controlsComposite = new Composite(container, SWT.NONE);
		controlsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns, matching the three side-by-side groups built for projects that are not
		// Ajax.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		controlsComposite.setLayout(layout);
		if (EventHelper.isAjaxProject(fEventModel.getProject()))
			createFunctionNameControl(controlsComposite);
		else {
			createAccessModifierControl(controlsComposite);
			createReturnTypeControl(controlsComposite);
			createMethodNameControl(controlsComposite);
		}
	}
	
	private void createFunctionNameControl(Composite container) {
		Label label = new Label(container, SWT.NONE);
		// Spans all three columns because the Ajax layout has only this one field.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		label.setLayoutData(data);
		label.setText("Function &name:");
		
		fMethodName = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		fMethodName.setLayoutData(gd);		
	}

	private void createAccessModifierControl(Composite container) {
		Composite accessModifierGroup = new Composite(container, SWT.NONE);
		accessModifierGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		accessModifierGroup.setLayout(layout);
		Label accLabel= new Label(accessModifierGroup, SWT.NONE);
		accLabel.setText(RefactoringMessages.ChangeSignatureInputPage_access_modifier);
		Text accessModifierText = new Text(accessModifierGroup, SWT.BORDER | SWT.READ_ONLY);
		// Always "public", matching the "public " prefix written by updateSignaturePreview.
		accessModifierText.setText("public");
		accessModifierText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	private void createReturnTypeControl(Composite container) {
		Composite returnTypeGroup = new Composite(container, SWT.NONE);
		returnTypeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		returnTypeGroup.setLayout(layout);
		Label label = new Label(returnTypeGroup, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_return_type);
		fReturnType = new Text(returnTypeGroup, SWT.BORDER | SWT.READ_ONLY);
		fReturnType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Always "void", and this text feeds the Java signature preview.
		fReturnType.setText("void");
	}
	
	private void createMethodNameControl(Composite container) {
		Composite methodNameGroup = new Composite(container, SWT.NONE);
		methodNameGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		methodNameGroup.setLayout(layout);
		Label label = new Label(methodNameGroup, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_method_name);
		fMethodName = new Text(methodNameGroup, SWT.BORDER | SWT.READ_ONLY);
		fMethodName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	/**
	 * Creates the parameters table.
	 * @param container The container object of this page.
	 */
	private void createParametersControls(Composite container) {
		SWTUtil.addSpacer(container, 1);
		Composite composite = new Composite(container, SWT.NONE);
	    composite.setLayoutData(new GridData(GridData.FILL_BOTH));
	    GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);
		Label label = new Label(composite, SWT.NONE);
		label.setText("Configure the parameters for the request:");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(data);
		
		IParametersChangeListener changeListener = new ParametersChangeListener();
		IProject project = fEventModel.getProject();
		// By default every column and the buttons of the parameter control are shown.
		EnumSet<ChangeParametersControl.Visible> visible = EnumSet
				.allOf(ChangeParametersControl.Visible.class);
		if (EventHelper.isAjaxProject(project)) {
			// Ajax projects show only the parameter values and the buttons
			visible = EnumSet.of(
				ChangeParametersControl.Visible.SHOW_VALUE,
				ChangeParametersControl.Visible.SHOW_BUTTONS);
		}
		fParameterViewer = new ChangeParametersControl(composite, changeListener, visible);
		// Only parameter values may be edited; names and types come from the method's signature.
		fParameterViewer.setEditingMode(EnumSet.of(ChangeParametersControl.Editing.EDIT_VALUE));		
		GridData data2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		data2.horizontalIndent = 0;
		fParameterViewer.setLayoutData(data2);
	}
	
	/**
	 * Creates a preview of the selected method.
	 * @param container The container object of this page.
	 */
	private void createSignaturePreview(Composite container) {
		Label sep= new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		sep.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		
		Label label = new Label(container, SWT.NONE);
		if (EventHelper.isAjaxProject(fEventModel.getProject()))
			label.setText("Function signature preview:");
		else
			label.setText(RefactoringMessages.ChangeSignatureInputPage_method_Signature_Preview);
		IPreferenceStore store = JavaPlugin.getDefault().getCombinedPreferenceStore();
		// Read-only and wrapping, with the Java editor's combined preferences, so the signature is
		// shown with Java syntax colouring.
		fSignaturePreview = new JavaSourceViewer(container, null, null, false, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY, store);
		SWTUtil.autoHideVerticalScrollBar(fSignaturePreview.getTextWidget());
		IColorManager manager= JavaPlugin.getDefault().getJavaTextTools().getColorManager();
		fSignaturePreview.configure(new JavaSourceViewerConfiguration(manager, store, null, null));
		fSignaturePreview.getTextWidget().setFont(JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
		fSignaturePreview.getTextWidget().setBackground(container.getBackground());
		fSignaturePreview.setDocument(fSignatureDocument);
		// The listener adjusts the scroll bar after each set of the document text.
		fSignatureDocument.addDocumentListener(new DocumentListener());
		fSignaturePreview.setEditable(false);
		Control control= fSignaturePreview.getControl();
		PixelConverter converter= new PixelConverter(control);
		GridData data= new GridData(GridData.FILL_HORIZONTAL);
		// Three text lines tall, measured from the viewer's own font.
		data.heightHint= converter.convertHeightInCharsToPixels(3);
		control.setLayoutData(data);
	}
	
	/**
	 * Creates a preview for the event expression to be used.
	 * @param container
	 */
	private void createExpressionPreview(Composite container) {
		Label sep= new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		sep.setLayoutData(gridData);
		Label label = new Label(container, SWT.NONE);
		label.setText("Event call preview:");
		fExpressionPreview = new Text(container, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		SWTUtil.autoHideVerticalScrollBar(fExpressionPreview);
		GridData data= new GridData(GridData.FILL_HORIZONTAL);
		// Two text lines tall, measured from the field's font before the editor text font is
		// applied.
		data.heightHint= new PixelConverter(fExpressionPreview).convertHeightInCharsToPixels(2);
		fExpressionPreview.setLayoutData(data);
		fExpressionPreview.setFont(JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
	}
	
/******************************************************************
 * Utility/helper classes
 ******************************************************************/	
	    
	class ParametersChangeListener implements IParametersChangeListener {
		/*
		 * (non-Javadoc)
		 * @see com.obnonor.designer.controls.IParametersChangeListener#parameterAdded(com.obnonor.designer.controls.IParameterObject)
		 */
		public void parameterAdded(IParameterObject obj) {
			updatePage();
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.obnonor.designer.controls.IParametersChangeListener#parameterChanged(com.obnonor.designer.controls.IParameterObject)
		 */
	    public void parameterChanged(IParameterObject obj) {
	    	updatePage();
	    }
	    
	    /*
	     * (non-Javadoc)
	     * @see com.obnonor.designer.controls.IParametersChangeListener#parameterListChanged()
	     */
	    public void parameterListChanged() {
	    	updatePage();
	    }
	}

	class DocumentListener implements IDocumentListener {
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.text.IDocumentListener#documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent)
		 */
		public void documentAboutToBeChanged(DocumentEvent event) {
			
		}
	
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.text.IDocumentListener#documentChanged(org.eclipse.jface.text.DocumentEvent)
		 */
		public void documentChanged(DocumentEvent event) {
			// show the vertical scroll bar only when the content needs it
	
			ScrollBar bar= fSignaturePreview.getTextWidget().getVerticalBar();
			// The bar is shown only when its maximum is greater than 1.
			if (bar != null)
				bar.setVisible(bar.getMaximum() > 1);
			
		}
	}	
}
