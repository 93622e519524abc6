/*
 * Shows a wizard page where the user reviews a page container method, chosen earlier and held in
 * the event model as a DOM element, and sets the values passed to its parameters. All controls are
 * built once in createControl. Each time the page becomes visible with a method present,
 * setVisible refreshes the method name, rebuilds the parameter list from the element's param
 * elements, and redraws the signature and call previews. Edits in the parameter table reach
 * ParametersChangeListener, which rebuilds only the call expression and stores it in the event
 * model as the handler text.
 */
package com.obnonor.designer.wizards.event.pagecontainer;

import com.obnonor.common.utils.PixelConverter;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.controls.ChangeParametersControl;
import com.obnonor.designer.controls.IParameterObject;
import com.obnonor.designer.controls.IParametersChangeListener;
import com.obnonor.designer.controls.ParameterObject;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jdt.internal.ui.refactoring.RefactoringMessages;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigureMethodWizardPage extends WizardPage {
	private static final String PAGE_NAME = "ConfigureMethodWizardPage";
	/**
	 * DOM element of the selected method, read again from the event model each time visibility
	 * changes; when it is null nothing is refreshed.
	 */
	private Element method;
	private Text methodName;
	private Text returnType;
	private Text expressionPreview;
	private EventModel eventModel;
	private JavaSourceViewer signaturePreview;
	private ChangeParametersControl parameterViewer;
	/**
	 * Rebuilt from the method's param elements each time the page is shown, and shared by the
	 * parameter table, the signature preview and the call preview.
	 */
	private List<IParameterObject> parameterObjects;

	public ConfigureMethodWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		setTitle("Define Method");
		setDescription("Please define a method as an event handler.");
		this.eventModel = eventModel;

	}

	@Override
	public void createControl(Composite parent) {
		// Sections are stacked in a one-column grid in this order: method fields, parameter table,
		// signature preview, call preview.
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout());
		createMethodControls(top);
		createParametersControls(top);
		createSignaturePreview(top);
		createExpressionPreview(top);
		setControl(top);

	}

	private void createMethodControls(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns place the access modifier, return type and method name side by side, in
		// the order they are added below.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		c.setLayout(layout);
		createAccessModifierControl(c);
		createReturnTypeControl(c);
		createMethodNameControl(c);
	}

	private void createAccessModifierControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		c.setLayout(layout);
		new Label(c, SWT.NONE)
				.setText(RefactoringMessages.ChangeSignatureInputPage_access_modifier);
		// Fixed and read-only; it is kept only as a local because nothing reads it later.
		Text accessModifier = new Text(c, SWT.READ_ONLY | SWT.BORDER);
		accessModifier.setText("public");
		accessModifier.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	private void createReturnTypeControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		c.setLayout(layout);
		new Label(c, SWT.NONE)
				.setText(RefactoringMessages.ChangeSignatureInputPage_return_type);
		returnType = new Text(c, SWT.READ_ONLY | SWT.BORDER);
		returnType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Always void, matching the text the signature preview starts with.
		returnType.setText("void");
	}

	private void createMethodNameControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		c.setLayout(layout);
		new Label(c, SWT.NONE)
				.setText(RefactoringMessages.ChangeSignatureInputPage_method_name);
		// Read-only; filled from the method's name attribute when the page is shown.
		methodName = new Text(c, SWT.READ_ONLY | SWT.BORDER);
		methodName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	private void createParametersControls(Composite parent) {
		SWTUtil.addSpacer(parent, 1);
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		top.setLayout(layout);
		Label label = new Label(top, SWT.NONE);
		label.setText("Configure the parameters for the request:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		IParametersChangeListener listener = new ParametersChangeListener();
		IProject project = eventModel.getProject();
		// Every column and button is shown, except in an Ajax project, which gets only the value
		// column and the buttons.
		EnumSet visible = EnumSet.allOf(ChangeParametersControl.Visible.class);
		if (EventHelper.isAjaxProject(project)) {
			visible = EnumSet.of(ChangeParametersControl.Visible.SHOW_VALUE,
					ChangeParametersControl.Visible.SHOW_BUTTONS);
		}
		parameterViewer = new ChangeParametersControl(top, listener, visible);
		// Only parameter values can be edited; types and names come from the method element.
		EnumSet editing = EnumSet.of(ChangeParametersControl.Editing.EDIT_VALUE);
		parameterViewer.setEditingMode(editing);
		GridData gridData2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gridData2.horizontalIndent = 0;
		parameterViewer.setLayoutData(gridData2);

	}

	private void createSignaturePreview(Composite parent) {
		new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL)
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label previewlabel = new Label(parent, SWT.NONE);
		previewlabel
				.setText(RefactoringMessages.ChangeSignatureInputPage_method_Signature_Preview);
		IPreferenceStore store = JavaPlugin.getDefault()
				.getCombinedPreferenceStore();
		// Read-only Java viewer built on the JDT combined preference store and color manager, so
		// the signature is colored like code in the Java editor.
		signaturePreview = new JavaSourceViewer(parent, null, null, false,
				SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY,
				store);
		SWTUtil.autoHideVerticalScrollBar(signaturePreview.getTextWidget());
		IColorManager manager = JavaPlugin.getDefault().getJavaTextTools()
				.getColorManager();
		signaturePreview.configure(new JavaSourceViewerConfiguration(manager,
				store, null, null));
		signaturePreview.getTextWidget().setFont(
				JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
		// Uses the page background so the preview reads as static text rather than an input field.
		signaturePreview.getTextWidget().setBackground(parent.getBackground());
		Document document = new Document();
		signaturePreview.setDocument(document);
		signaturePreview.setEditable(false);
		SWTUtil.autoHideVerticalScrollBar(signaturePreview.getTextWidget());
		Control control = signaturePreview.getControl();
		PixelConverter conv = new PixelConverter(control);
		GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
		// Sized to three text lines of the viewer's font.
		gridData4.heightHint = conv.convertHeightInCharsToPixels(3);
		control.setLayoutData(gridData4);
	}

	private void createExpressionPreview(Composite parent) {
		new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL)
				.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label previewlabel = new Label(parent, SWT.NONE);
		previewlabel.setText("Event call preview:");
		expressionPreview = new Text(parent, SWT.READ_ONLY | SWT.MULTI
				| SWT.WRAP | SWT.V_SCROLL);
		SWTUtil.autoHideVerticalScrollBar(expressionPreview);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Two text lines high.
		gd.heightHint = new PixelConverter(expressionPreview)
				.convertHeightInCharsToPixels(2);
		expressionPreview.setLayoutData(gd);
		expressionPreview.setFont(JFaceResources.getFont("org.eclipse.jdt.ui.editors.textfont"));
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The method is fetched on hide as well as on show, but the controls are refreshed only
		// when the page is shown and a method has been chosen.
		method = (Element) eventModel.getObject();
		if (visible && method != null) {
			updateMethodControls();
			updateParametersViewer();
			updateSignaturePreview();
			updatePage();
		}
	}

	private void updateMethodControls() {
		methodName.setText(method.getAttribute("name"));
	}

	private void updateParametersViewer() {
		parameterObjects = new ArrayList<IParameterObject>();
		// DOM getElementsByTagName matches param elements at any depth below the method, in
		// document order, not only its direct children.
		NodeList nl = method.getElementsByTagName("param");
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			String name = e.getAttribute("type");
			String value = e.getAttribute("name");
			// Built from the type attribute, the name attribute and the literal text null.
			IParameterObject parameterObject = new ParameterObject(name, value,
					"null");
			parameterObjects.add(parameterObject);
		}
		parameterViewer.setInput(parameterObjects);
	}

	private void updateSignaturePreview() {
		// Example: two parameters give public void load(T1 n1, T2 n2), each part being that
		// object's getType and getName; no parameters give public void load().
		StringBuffer sb = new StringBuffer("public void ");
		sb.append(method.getAttribute("name"));
		sb.append("(");
		for (int i = 0; i < parameterObjects.size(); i++) {
			IParameterObject po = parameterObjects.get(i);
			String type = po.getType();
			sb.append(type + " " + po.getName());
			// A comma separator follows every parameter except the last.
			if (i < parameterObjects.size() - 1) {
				sb.append(", ");
			}
		}
		sb.append(")");
		signaturePreview.getTextWidget().setText(sb.toString());
	}

	private void updateExpressionPreview() {
		// The handler element's name attribute supplies the page part of the expression.
		Element handler = (Element) eventModel.getHandlerModel().getObject();
		String page = handler.getAttribute("name");
		String methodName = method.getAttribute("name");
		String params = EventHelper.getParametersPreview(parameterObjects);
		// Example: a handler named home and a method named show give page:home.show(...), with
		// EventHelper's parameter preview between the parentheses.
		String expression = "page:" + page + "." + methodName + "(" + params
				+ ")";
		expressionPreview.setText(expression);
		// Saved as the handler text that ConfigurePageContainerWizard.performFinish writes into
		// the element's event attribute.
		eventModel.setHandlerText(expression);
	}

	private void updatePage() {
		updateExpressionPreview();
	}

	/**
	 * Any add, change or list change rebuilds only the call expression; the signature preview is
	 * not redrawn.
	 */
	class ParametersChangeListener implements IParametersChangeListener {

		public void parameterAdded(IParameterObject parameterObject) {
			updatePage();
		}

		public void parameterChanged(IParameterObject parameterObject) {
			updatePage();
		}

		public void parameterListChanged() {
			updatePage();
		}

	}

}
