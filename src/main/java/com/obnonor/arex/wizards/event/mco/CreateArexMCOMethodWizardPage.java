/*
 * Builds the wizard page where the user names an event-handler function and edits its parameter
 * table, then shows two read-only previews derived from that input: a prototype-style function
 * signature and a call expression. Each edit to the name field or the table triggers validation
 * and rebuilds both previews, and both are rebuilt again whenever the page becomes visible. The
 * signature text is kept in a document that getMethod later reads. The call expression is written
 * into the shared event model as its handler text. The signature's class name comes from the file
 * name held by the definition page of the same wizard.
 */
package com.obnonor.arex.wizards.event.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.plugin.common.wizards.IPropertyTableChangeListener;
import com.obnonor.plugin.common.wizards.PropertiesTable;

import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.dialogs.TextFieldNavigationHandler;
import org.eclipse.jdt.internal.ui.javaeditor.JavaSourceViewer;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.text.JavaSourceViewerConfiguration;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CreateArexMCOMethodWizardPage extends WizardPage {
	private static final String PAGE_NAME= "CreateArexMCOMethodWizardPage"; //$NON-NLS-1$
	
	protected EventModel eventModel;
	
	private Text eventCallPreview;
	
	/**
	 * Read-only Java source viewer that displays fSignaturePreviewDocument; it is created after
	 * the parameter table, so it does not exist yet while that table is being built.
	 */
	private JavaSourceViewer fSignaturePreview;
	protected Document fSignaturePreviewDocument;
	
	private Text methodNameText;
	
	private PropertiesTable propTable;
	
	/**
	 * Shows the viewer's vertical scroll bar only when the replaced signature text has a scroll
	 * range above 1, so a short signature shows no bar.
	 */
	class DocumentListener implements IDocumentListener {
		public void documentAboutToBeChanged(DocumentEvent e) {
		}

		public void documentChanged(DocumentEvent e) {
			ScrollBar scrollBar= fSignaturePreview.getTextWidget().getVerticalBar();
			if (scrollBar != null) {
				int maximum= scrollBar.getMaximum();
				scrollBar.setVisible(maximum > 1);
			}
		}		
	}
	
	public CreateArexMCOMethodWizardPage(EventModel eventModel) {
		super(PAGE_NAME);
		this.eventModel = eventModel;
		setTitle("Managed Client Object Method"); //$NON-NLS-1$
		setDescription("Please define a function as an event handler."); //$NON-NLS-1$
		
		// Created in the constructor rather than with the controls, so getMethod can read it at
		// any time; it stays empty until updateSignaturePreview first runs.
		fSignaturePreviewDocument= new Document();
	}
	
	public void createControl(Composite parent) {
		Composite composite= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();		
		initializeDialogUnits(composite);
		
		composite.setLayout(layout);		
		
		// create header controls
		createHeaderControls(composite);
		
		// create the parameters
		createParametersControls(composite);		
		
		// separator
		final Label separator= new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
		
		// method signature preview
		createSignaturePreview(composite);
		
		// separator
		final Label separator2= new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));	
		
		// event call preview
		createEventCallPreview(composite);

		setControl(composite);
		Dialog.applyDialogFont(composite);		
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// The previews are rebuilt on each showing because the signature reads the file name from
		// the definition page at that moment.
		if (visible) {
			updateSignaturePreview();
			updateEventCallPreview();
		}	
	}
	
	private void createHeaderControls(Composite composite) {
		createMCOIDHeader(composite);
		createMethodNameHeader(composite);
	}
	
	/**
	 * Hook that subclasses can override to add controls above the function-name field; here it
	 * adds nothing.
	 */
	protected void createMCOIDHeader(Composite parent) {
		// do nothing
	}
	
	private void createMethodNameHeader(Composite parent) {
		Composite container= new Composite(parent, SWT.NONE);		
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout gridLayout= new GridLayout(1, false);		
		gridLayout.marginHeight= 0;
		gridLayout.marginWidth= 0;
		container.setLayout(gridLayout);		
	
		Composite sideBySideContainer= new Composite(container, SWT.NONE);
		sideBySideContainer.setLayoutData(new GridData(GridData.FILL_BOTH));	
		GridLayout sideBySideGridLayout= new GridLayout(1, false);	
		sideBySideGridLayout.marginHeight= 0;
		sideBySideGridLayout.marginWidth= 0;
		sideBySideContainer.setLayout(sideBySideGridLayout);		
		
		// method name
		Label methodNameLabel= new Label(sideBySideContainer, SWT.NONE);	
		methodNameLabel.setText("Function name:");
		
		Text methodNameText= new Text(sideBySideContainer, SWT.BORDER);		
		// The text is set before the modify listener is attached, so this first value triggers no
		// preview update while the preview controls are still missing.
		methodNameText.setText(eventModel.getEvent());
		methodNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		TextFieldNavigationHandler.install(methodNameText);
		methodNameText.addModifyListener(
			new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validatePage();
					updateSignaturePreview();
					updateEventCallPreview();
				}
			}
		);	
		// The local variable shadows the field, so the field is assigned only here, after the
		// listener is installed.
		this.methodNameText= methodNameText;
	}
	
	private void createParametersControls(Composite parent) {
		SWTUtil.addSpacer(parent, 1);		
		final Label instruction= new Label(parent, SWT.LEFT);
		instruction.setText("Configure the parameters for the request:");
		instruction.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));			
		
		PropertiesTable propTabl = new PropertiesTable(parent, SWT.NONE);
		this.propTable = propTabl;
		
		// create default function parameter
		createDefaultFunctionParameters();
	
		// The listener is registered after the default parameter is added, because updating the
		// previews at that point would use viewers that createControl has not built yet.
		propTable.addPropertyTableChangeListener(
			new IPropertyTableChangeListener() {
				public void propertyTableChanged(Table table) {
					updateSignaturePreview();
					updateEventCallPreview();
					validatePage();
				}
		});
	}
	
	private void createDefaultFunctionParameters() {
		// Every new page starts with one parameter row, named and valued "event".
		final String PARAM_EVENT= "event"; //$NON-NLS-1$
		propTable.addProperty(PARAM_EVENT, "event");
	}

	private void createEventCallPreview(Composite parent) {
		// event call preview
		Label eventCallPreviewLabel= new Label(parent, SWT.NONE);
		eventCallPreviewLabel.setText("MCO expression preview:"); 		
		
		Text eventCallPreview= new Text(parent, SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY | SWT.WRAP);
		GridData gridData= new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint= 40;
		eventCallPreview.setLayoutData(gridData);	
		eventCallPreview.setFont(JFaceResources.getFont(PreferenceConstants.EDITOR_TEXT_FONT));
		SWTUtil.autoHideVerticalScrollBar(eventCallPreview);	
		this.eventCallPreview= eventCallPreview;		
	}
		
	private void createSignaturePreview(Composite composite) {
		// label
		Label methodSignatureLabel= new Label(composite, SWT.NONE);
		methodSignatureLabel.setText("Function signature preview:"); //$NON-NLS-1$
		
		// source viewer for method preview
		IPreferenceStore store= JavaPlugin.getDefault().getCombinedPreferenceStore();
		JavaSourceViewer sourceViewer= new JavaSourceViewer(composite, null, null, false, SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP, store);
		JavaSourceViewerConfiguration sourceViewerConfiguration= new JavaSourceViewerConfiguration(JavaPlugin.getDefault().getJavaTextTools().getColorManager(), store, null, null);
		sourceViewer.configure(sourceViewerConfiguration);
		sourceViewer.getTextWidget().setFont(JFaceResources.getFont(PreferenceConstants.EDITOR_TEXT_FONT));
		sourceViewer.getTextWidget().setBackground(composite.getBackground());
		sourceViewer.setDocument(fSignaturePreviewDocument);
		SWTUtil.autoHideVerticalScrollBar(sourceViewer.getTextWidget());
		fSignaturePreviewDocument.addDocumentListener(new DocumentListener());
		sourceViewer.setEditable(false);		

		Control control= sourceViewer.getControl();
		PixelConverter pixelConverter= new PixelConverter(control);
		GridData gridData= new GridData(GridData.FILL_BOTH);
		gridData.widthHint= pixelConverter.convertWidthInCharsToPixels(50);
		// The signature viewer asks for about 50 characters of width and two lines of height in
		// the current font.
		gridData.heightHint= pixelConverter.convertHeightInCharsToPixels(2);
		control.setLayoutData(gridData);
	
		fSignaturePreview= sourceViewer;
	}
	
	protected void updateSignaturePreview() {
		// The scroll position is saved and restored around set(), which replaces the whole
		// document and would otherwise reset the view.
		int topPixel= fSignaturePreview.getTextWidget().getTopPixel();
		
		String fileName = getFileName();
		
		// The file name must contain a '.', because indexOf returns -1 otherwise and substring
		// then throws; for "Foo.js", method "onClick" and one row named "event" the result is
		// "Foo.prototype.onClick = function(event)".
		String classname = fileName.substring(0, fileName.indexOf("."));
		
		String sig = classname + ".prototype." ;
		
		sig += this.getMethodName() + " = function(";
		
		TableItem[] tableItems = propTable.getTable().getItems();
		
		if(tableItems.length > 0)
		{
			for(int i=0; i<tableItems.length; i++)
			{
				// The signature uses the first column (parameter names), while the call preview
				// uses the second column (values).
				final String argName   = tableItems[i].getText();
				sig += argName;
				
				if (i+1 < tableItems.length)
					sig= sig + ", ";  //$NON-NLS-1$
			}
		}
		
		sig +=")" ;
		
		fSignaturePreviewDocument.set(sig);
		fSignaturePreview.getTextWidget().setTopPixel(topPixel);
	}
	
	protected String getFileName()
	{
		// The definition page is looked up by this name in the same wizard; the cast fails if a
		// different page type is registered under it.
		CreateArexMCODefinitionWizardPage page = (CreateArexMCODefinitionWizardPage)this.getWizard().getPage("CreateArexMCODefinitionWizardPage");
		
		return page.getFileName();
	}
	
	protected void updateEventCallPreview() {
		StringBuffer args = new StringBuffer();
		TableItem[] tableItems = propTable.getTable().getItems();
		
		if(tableItems.length > 0)
		{
			for(int i=0; i<tableItems.length; i++)
			{
				// Values come from the second column and are joined with ", "; an empty table
				// gives "()".
				final String argValue   = tableItems[i].getText(1);
				args.append(argValue);
				
				if (i+1 < tableItems.length)
					args.append(", ");  //$NON-NLS-1$
			}
		}		
		
		String handler = eventModel.getHandlerID();
		// For tag delimiter D, handler ID h, method m and values a and b, this yields "mcoDh.m(a,
		// b)".
		String handlerText = 	"mco" + ObnonorProjectSettings.getTagDelimiter(eventModel.getProject()) + handler + 
								"." + getMethodName() + 
								"(" + args.toString() + ")";
		
		// The event model's handler text is updated on each preview refresh, so it always matches
		// the latest edit.
		eventModel.setHandlerText(handlerText);		
		eventCallPreview.setText(handlerText);
	}
	
	protected String getMethodName() {
		return methodNameText.getText();
	}
	
	/**
	 * The result is a description line, the current signature, then an empty body "{", line
	 * separator, "};"; the signature is whatever updateSignaturePreview last wrote, and it is
	 * empty if that never ran.
	 */
	public String getMethod() {
		StringBuffer method = new StringBuffer();
		
		// get comment description
		String desc = "";
		desc += ArexMCOBundle.getString("ArexMCOWizard.mco.comment") ;
		desc += eventModel.getElementModel().getLocalName();
		desc += ArexMCOBundle.getString("ArexMCOWizard.mco.comment2") ;
		desc += eventModel.getEvent();
		
		String nl = System.getProperty("line.separator");
		
		method.append(desc + nl);
		method.append(this.fSignaturePreviewDocument.get() + "{" + nl + "};");
			
		return method.toString();
	}
	
	protected boolean validatePage() {		
		// Checks run in order and stop at the first failure: the method name must be non-blank;
		// then, row by row, each name must be non-blank and each value non-empty. An empty table
		// passes.
		if (methodNameText.getText() != null && methodNameText.getText().trim().length() > 0) {
			TableItem[] tableItems = propTable.getTable().getItems();
			
			if(tableItems.length > 0)
			{
				for(int i=0; i<tableItems.length; i++)
				{
					final String argName   = tableItems[i].getText();
					
					if(argName != null && argName.trim().length() > 0)
					{
						final String argValue   = tableItems[i].getText(1);
						// The value is checked without trimming, so a value of only spaces passes
						// while a blank name does not.
						if(argValue == null || argValue.length() < 1)
						{
							setErrorMessage("Please specify a valid parameter value.");
							setPageComplete(false);
							return false;
						}
					}
					else
					{
						// no name entered
						setErrorMessage("Please specify a valid parameter name.");
						setPageComplete(false);
						return false;
					}
				}
			}
		}
		else
		{
			setErrorMessage("Please specify a valid method name.");
			setPageComplete(false);
			return false;
		}
		
		// Success clears any earlier error message and marks the page complete.
		setPageComplete(true);
		setErrorMessage(null);
		
		return true;
	}
}
