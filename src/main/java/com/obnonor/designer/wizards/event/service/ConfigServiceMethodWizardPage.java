/*
 * Shows a chosen event-handler method read-only, lets the user edit its parameter values, and
 * previews both the resulting declaration and the call expression. Widgets are built once in
 * createControl, and each later setVisible reloads the method object from the EventModel, fills
 * the name field and parameter table, then rebuilds both previews. Parameter edits come back
 * through ParametersChangeListener to updatePage, which also writes the call expression into the
 * model. EventHelper.isAjaxProject picks between a JavaScript prototype-function layout and a
 * public Java method layout.
 */
package com.obnonor.designer.wizards.event.service;

import com.obnonor.common.utils.PixelConverter;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.controls.ChangeParametersControl;
import com.obnonor.designer.controls.ChangeParametersControl.Editing;
import com.obnonor.designer.controls.ChangeParametersControl.Visible;
import com.obnonor.designer.controls.IParameterObject;
import com.obnonor.designer.controls.IParametersChangeListener;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jdt.internal.ui.refactoring.RefactoringMessages;
import org.eclipse.jdt.ui.PreferenceConstants;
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

public class ConfigServiceMethodWizardPage extends WizardPage {
	private final static String PAGE_NAME = "ConfigServiceMethodWizardPage";

	/**
	 * Holds an IConfigurationElement, IMethod or DOM Element taken from the model in setVisible;
	 * any other type, or null, makes getMethodSignature return null.
	 */
	private Object fMethodObject;
	private Text fMethodName;
	private Text fReturnType;
	private Text fExpressionPreview;
	private EventModel fEventModel;
	/**
	 * Created in the constructor so it already exists when createSignaturePreview attaches it to
	 * the viewer; updateSignaturePreview replaces its whole content on each refresh.
	 */
	private Document fSignatureDocument;
	private JavaSourceViewer fSignaturePreview;
	private ChangeParametersControl fParameterViewer;

	/**
	 * Given to the parameter viewer as input and read again by updateExpressionPreview, so both
	 * work on the same list; set to an empty list rather than null when there is no signature.
	 */
	private List<IParameterObject> fParameterObjects;

	protected ConfigServiceMethodWizardPage(EventModel model) {
		super(PAGE_NAME);
		// Every later step dereferences fEventModel, so a null model is rejected here.
		Assert.isNotNull(model);
		fEventModel = model;
		this.setTitle("Define Method"); //$NON-NLS-1$
		this.setDescription("Please define a method as an event handler."); //$NON-NLS-1$
		fSignatureDocument = new Document();
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);

		container.setLayout(new GridLayout());

		// These calls run in this order because each adds a row to the single-column grid, giving
		// top-to-bottom order; they also create the fields that the update methods later read.
		createMethodControls(container);
		createParametersControls(container);
		createSignaturePreview(container);
		createExpressionPreview(container);

		setControl(container);
	}

	private String getMethodSignature() {
		// A configuration element's "label" attribute is used unchanged as the signature, while
		// the other two kinds are formatted by EventHelper.
		if (fMethodObject instanceof IConfigurationElement) {
			return ((IConfigurationElement) fMethodObject).getAttribute("label"); //$NON-NLS-1$
		} else if (fMethodObject instanceof IMethod) {
			return EventHelper.getMethodSignature((IMethod)fMethodObject);
		} else if (fMethodObject instanceof Element) {
			return EventHelper.getMethodSignature((Element)fMethodObject);
		}
		return null;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The object is reread on every show so a method chosen elsewhere in the wizard is picked
		// up; when it is null the controls keep their previous content.
		fMethodObject = fEventModel.getObject();
		if (fMethodObject != null) {
			updateMethodControls();
			updateParametersViewer();
			// Runs after updateParametersViewer because the expression preview reads the freshly
			// set fParameterObjects.
			updatePage();
		}
	}
	
	private void updatePage() {
		updateSignaturePreview();
		updateExpressionPreview();
	}

	private void updateMethodControls() {
		String signature = getMethodSignature();
		if ( signature == null) {
			// Clears the field so a name from an earlier selection is not left behind.
			fMethodName.setText(""); //$NON-NLS-1$
		} else {
			fMethodName.setText(EventHelper.getMethodName(signature));
		}
	}

	private void updateParametersViewer() {
		String signature = getMethodSignature();
		if (signature == null) {
			// An empty list gives the viewer and getParametersPreview a non-null input.
			fParameterObjects = new ArrayList<IParameterObject>();
		} else {
			fParameterObjects = EventHelper.getMethodParameters(signature);
		}
		fParameterViewer.setInput(fParameterObjects);
	}
	
	private void updateSignaturePreview() {
		// Replacing the document content can reset the scroll position, so the top pixel is saved
		// here and restored after the new text is set.
		int topPixel = fSignaturePreview.getTextWidget().getTopPixel();
		StringBuilder buffer = new StringBuilder(""); //$NON-NLS-1$

		// Here the handler model's object must be an Element. For example, with handler label
		// "Form1", name "onClick" and signature "onClick(a, b)", the text is
		// "Form1.prototype.onClick = function(a, b)", taking the signature from its first "(".
		if (EventHelper.isAjaxProject(fEventModel.getProject())) {
			buffer.append(((Element)fEventModel.getHandlerModel().getObject()).getAttribute("label")); //$NON-NLS-1$
			buffer.append(".prototype."); //$NON-NLS-1$
			buffer.append(fMethodName.getText().trim());

			buffer.append(" "); //$NON-NLS-1$
			buffer.append("= function");
			String signature = getMethodSignature();
			buffer.append(signature.substring(signature.indexOf("(")));
		} else {
			// Java form, e.g. "public void onClick(String a)": "public" and the return type match
			// the fixed values shown in the access and return-type fields.
			buffer.append("public "); //$NON-NLS-1$
			buffer.append(fReturnType.getText().trim() + " "); //$NON-NLS-1$
			buffer.append(getMethodSignature());
		}
		fSignatureDocument.set(buffer.toString());

		fSignaturePreview.getTextWidget().setTopPixel(topPixel);
	}

	/**
	 * The handler model's object must be an Element. Example: label "Form1" and method "onClick"
	 * give "Form1.onClick(" + parameter preview + ")", where the parameter text comes from
	 * getParametersPreview on the current list.
	 */
	private void updateExpressionPreview() {
		Element element = (Element)fEventModel.getHandlerModel().getObject();
		String handlerName = element.getAttribute("label"); //$NON-NLS-1$
		String methodName = fMethodName.getText().trim();
		String handlerParameters = EventHelper.getParametersPreview(fParameterObjects);
		String handlerExpression = handlerName + "." + methodName + "(" + handlerParameters + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// The model gets the same text the user sees, so the rest of the wizard uses exactly the
		// previewed call.
		fEventModel.setHandlerText(handlerExpression);
		fExpressionPreview.setText(handlerExpression);
	}

	private void createMethodControls(Composite parent) {
		Composite group = new Composite(parent, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns with no margin: in Java mode the access, return-type and name blocks fill
		// one column each, while the function-name label and field each span all three.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);

		if (EventHelper.isAjaxProject(fEventModel.getProject())) {
			// ajax application
			createFunctionNameControl(group);
		} else {
			// java application
			createAccessModifierControl(group);
			// fReturnType exists only in Java mode, and updateSignaturePreview reads it only on
			// the non-ajax path.
			createReturnTypeControl(group);
			createMethodNameControl(group);
		}
	}

	private void createFunctionNameControl(Composite parent) {
		Label label;
		GridData gridData;

		label = new Label(parent, SWT.NONE);
		// Spanning three columns puts the label on its own row above the field.
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		label.setLayoutData(gridData);
		label.setText("Function &name:"); //$NON-NLS-1$

		// Read-only because the name always comes from the signature through updateMethodControls.
		fMethodName = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		fMethodName.setLayoutData(gridData);
	}
	
	private void createAccessModifierControl(Composite parent) {
		Composite accessModifierControl;
		accessModifierControl = new Composite(parent, SWT.NONE);
		accessModifierControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		accessModifierControl.setLayout(gridLayout);
		Label label = new Label(accessModifierControl, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_access_modifier);
		Text access = new Text(accessModifierControl, SWT.BORDER | SWT.READ_ONLY);
		// Fixed "public", the same prefix updateSignaturePreview writes.
		access.setText("public");
		access.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	private void createReturnTypeControl(Composite parent) {
		Composite returnTypeControl;
		returnTypeControl = new Composite(parent, SWT.NONE);
		returnTypeControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		returnTypeControl.setLayout(gridLayout);
		Label label = new Label(returnTypeControl, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_return_type);
		fReturnType = new Text(returnTypeControl, SWT.BORDER | SWT.READ_ONLY);
		fReturnType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Fixed "void"; updateSignaturePreview reads it back from this field.
		fReturnType.setText("void");
	}

	private void createMethodNameControl(Composite parent) {
		Composite methodNameControl = new Composite(parent, SWT.NONE);
		methodNameControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		methodNameControl.setLayout(gridLayout);
		Label label = new Label(methodNameControl, SWT.NONE);
		label.setText(RefactoringMessages.ChangeSignatureInputPage_method_name);
		fMethodName = new Text(methodNameControl, SWT.BORDER | SWT.READ_ONLY);
		fMethodName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	private void createParametersControls(Composite group) {
		// Adds a gap between the method row and the parameter area.
		SWTUtil.addSpacer(group, 1);

		Composite composite = new Composite(group, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText("Configure the parameters for the request:"); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		IParametersChangeListener listener = new ParametersChangeListener();
		IProject project = fEventModel.getProject();
		// Java mode shows every column of the parameter control; ajax mode keeps only the value
		// column and the buttons.
		EnumSet<Visible> set = EnumSet.allOf(ChangeParametersControl.Visible.class);
		if (EventHelper.isAjaxProject(project)) {
			set = EnumSet.of(Visible.SHOW_VALUE, Visible.SHOW_BUTTONS);
		}
		fParameterViewer = new ChangeParametersControl(composite, listener, set);
		// Only value editing is enabled, so parameter names and types taken from the signature
		// stay fixed.
		fParameterViewer.setEditingMode(EnumSet.of(Editing.EDIT_VALUE));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData.horizontalIndent = 0;
		fParameterViewer.setLayoutData(gridData);
	}

	private void createSignaturePreview(Composite composite) {
		new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(composite, SWT.NONE);
		if (EventHelper.isAjaxProject(fEventModel.getProject())) {
			label.setText("Function signature preview:"); //$NON-NLS-1$
		} else {
			label.setText(RefactoringMessages.ChangeSignatureInputPage_method_Signature_Preview);
		}

		final IPreferenceStore store = JavaPlugin.getDefault().getCombinedPreferenceStore();
		// Read-only, wrapping, with a vertical scroll bar; the null arguments leave out the
		// vertical and overview rulers.
		fSignaturePreview = new JavaSourceViewer(composite, null, null, false, SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY, store);
		SWTUtil.autoHideVerticalScrollBar(fSignaturePreview.getTextWidget());
		IColorManager manager= JavaPlugin.getDefault().getJavaTextTools().getColorManager();
		// Gives the preview the same Java syntax colouring as the editor, using the combined
		// preference store.
		fSignaturePreview.configure(new JavaSourceViewerConfiguration(manager, store, null, null));
		fSignaturePreview.getTextWidget().setFont(JFaceResources.getFont(PreferenceConstants.EDITOR_TEXT_FONT));
		// Matching the parent background makes the viewer read as a static preview rather than an
		// input field.
		fSignaturePreview.getTextWidget().setBackground(composite.getBackground());
		fSignaturePreview.setDocument(fSignatureDocument);
		// After each content change this listener decides whether the scroll bar is needed.
		fSignatureDocument.addDocumentListener(new DocumentListener());

		fSignaturePreview.setEditable(false);

		Control previewControl= fSignaturePreview.getControl();
		PixelConverter converter= new PixelConverter(previewControl);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Sized to three text lines in the current font.
		gd.heightHint = converter.convertHeightInCharsToPixels(3);
		previewControl.setLayoutData(gd);
	}

	private void createExpressionPreview(Composite composite) {
		new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL).
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Event call preview:"); //$NON-NLS-1$

		fExpressionPreview = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(fExpressionPreview);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Sized to two text lines, enough for a wrapped call expression.
		gd.heightHint = new PixelConverter(fExpressionPreview).convertHeightInCharsToPixels(2);
		fExpressionPreview.setLayoutData(gd);
		fExpressionPreview.setFont(JFaceResources.getFont(PreferenceConstants.EDITOR_TEXT_FONT));
	}

	/**
	 * Every kind of parameter change recomputes both previews and the model's handler text from
	 * fParameterObjects.
	 */
	class ParametersChangeListener implements IParametersChangeListener {
		public void parameterAdded(IParameterObject parameter) {
			updatePage();
		}
		public void parameterChanged(IParameterObject parameter) {
			updatePage();
		}
		public void parameterListChanged() {
			updatePage();
		}
	}

	class DocumentListener implements IDocumentListener {
		/**
		 * Nothing has to happen before the change, only after it.
		 */
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			ScrollBar bar= fSignaturePreview.getTextWidget().getVerticalBar();
			// getVerticalBar can return null when the widget has none; otherwise the bar is hidden
			// while its maximum is 1 or less.
			if (bar != null)
				bar.setVisible(bar.getMaximum() > 1);
		}
	}
}
