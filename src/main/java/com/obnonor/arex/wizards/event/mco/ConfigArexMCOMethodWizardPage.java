/*
 * Lets the user define a JavaScript handler function for an event and set the values passed to it,
 * with live previews of the function's prototype definition and of the MCO call expression. The
 * constructor reads the handler file's lines into contentList, and calculateMethodName scans them
 * to avoid name clashes in create mode. Edits to the name field or the parameter table, and the
 * page becoming visible, run updateAll: it validates, rebuilds the signature document, and
 * rebuilds the call string, which is also written into the EventModel. getMethod later builds the
 * final function text from that signature document.
 */
package com.obnonor.arex.wizards.event.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.designer.controls.ChangeParametersControl;
import com.obnonor.designer.controls.ChangeParametersControl.Editing;
import com.obnonor.designer.controls.ChangeParametersControl.Visible;
import com.obnonor.designer.controls.IParameterObject;
import com.obnonor.designer.controls.IParametersChangeListener;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.event.EventModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;

public class ConfigArexMCOMethodWizardPage extends WizardPage {
	private static final String PAGE_NAME = "com.obnonor.arex.wizards.event.mco.ConfigArexMCOMethodWizardPage"; //$NON-NLS-1$
	private static final String PAGE_DESCRIPTION = "Please define a function as an event handler."; //$NON-NLS-1$
	private static final String PAGE_TITLE = "Managed Client Object Method"; //$NON-NLS-1$
	/**
	 * Counter that gives each added parameter a distinct default name and value
	 * (newName0/newValue0, newName1/newValue1, …); it is never reset.
	 */
	private int paramCount = 0;

	private Text methodNameText;
	private JavaSourceViewer fSignaturePreview;
	private Document fSignaturePreviewDocument;
	private ChangeParametersControl propTable;
	private Text eventCallPreview;

	/**
	 * Raw lines of the handler file, without line terminators; stays empty when the file is
	 * missing or inaccessible.
	 */
	private List contentList = new ArrayList();
	/**
	 * In create mode, name and parameter edits are fully allowed and a clashing function name is
	 * replaced by a numbered one; otherwise only parameter values can be edited.
	 */
	private boolean isCreateMethod = false;

	private EventModel eventModel;

	/**
	 * Given to the parameter table as its input in setVisible, and read by validation and by both
	 * previews.
	 */
	private List parameters = new ArrayList();

	public ConfigArexMCOMethodWizardPage( EventModel eventModel ) {
		super( PAGE_NAME );
		setTitle( PAGE_TITLE );
		setDescription( PAGE_DESCRIPTION );

		this.eventModel = eventModel;

		fSignaturePreviewDocument = new Document();

		BufferedReader br = null;
		try {
			// The handler file is resolved as the project's web application folder plus the
			// handler model's source path, relative to the project.
			IPath webApplicationFolder = new Path( ObnonorProjectSettings.getInstance( eventModel.getProject() ).getWebApplicationFolder() );
			IPath jsFilePath = webApplicationFolder.append( eventModel.getHandlerModel().getSource() );
			IFile handlerFile = eventModel.getProject().getFile( jsFilePath );
			if (handlerFile.exists() && handlerFile.isAccessible()) {
				br = new BufferedReader(new InputStreamReader( handlerFile.getContents()));
			} else {
				// Leaving early keeps contentList empty, so calculateMethodName finds no clashes.
				return;
			}

			String line;
			while ((line = br.readLine()) != null) {
				contentList.add(line);
			}

			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void createControl( Composite parent ) {
		Composite container = new Composite( parent, SWT.NONE );
		GridLayout layout = new GridLayout();

		initializeDialogUnits( container );

		container.setLayout( layout );

		// Method name
		createMethodNameHeader( container );

		// Parameters table
		createParametersControls( container );

		new Label( container, SWT.SEPARATOR | SWT.HORIZONTAL ).setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		createSignaturePreview( container );

		new Label( container, SWT.SEPARATOR | SWT.HORIZONTAL ).setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		createEventCallPreview( container );

		setControl( container );
		Dialog.applyDialogFont( container );
	}

	private void createMethodNameHeader( Composite mainComposite ) {
		// Composite
		Composite parent = new Composite( mainComposite, SWT.NONE );
		parent.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		GridLayout layout = new GridLayout( 1, false );
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout( layout );

		Composite parentComp = new Composite( parent, SWT.NONE );
		parentComp.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		layout = new GridLayout( 1, false );
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parentComp.setLayout( layout );

		// Method name label
		Label lb = new Label( parentComp, SWT.NONE );
		lb.setText( "Function name:" );

		// Method name text
		methodNameText = new Text( parentComp, SWT.BORDER );
		// The listener is added after this initial setText, so filling in the event name does not
		// trigger updateAll before the preview widgets exist.
		methodNameText.setText( eventModel.getEvent() );
		methodNameText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		TextFieldNavigationHandler.install( methodNameText );
		methodNameText.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e ) {
				updateAll();
			}
		} );
	}

	private void createParametersControls( Composite mainComposite ) {
		SWTUtil.addSpacer( mainComposite, 1 );

		Label manageParameterLabel = new Label( mainComposite, SWT.LEFT );
		manageParameterLabel.setText( "Configure the parameters for the request:" );
		manageParameterLabel.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

		ParameterListChangeListener listChangeListener = new ParameterListChangeListener();
		// Which editing actions the table allows is set later, in setVisible.
		EnumSet<Visible> visibleSet = EnumSet.of( Visible.SHOW_BUTTONS, Visible.SHOW_VALUE );

		propTable = new ChangeParametersControl( mainComposite, listChangeListener, visibleSet );
		propTable.setLayoutData( new GridData( GridData.FILL_BOTH ) );
	}

	private void createEventCallPreview( Composite mainComposite ) {
		Label label = new Label( mainComposite, SWT.NONE );
		label.setText( "MCO expression preview:" );

		eventCallPreview = new Text( mainComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL );
		GridData data = new GridData( GridData.FILL_HORIZONTAL );
		data.heightHint = 40;
		eventCallPreview.setLayoutData( data );
		eventCallPreview.setFont( JFaceResources.getFont( PreferenceConstants.EDITOR_TEXT_FONT ) );

		SWTUtil.autoHideVerticalScrollBar( eventCallPreview );
	}

	private void createSignaturePreview( Composite mainComposite ) {
		// Label
		Label label = new Label( mainComposite, SWT.NONE );
		label.setText( "Function signature preview:" );

		// Source field viewer
		IPreferenceStore store = JavaPlugin.getDefault().getCombinedPreferenceStore();
		// A read-only Java source viewer on the combined JDT preference store gives the signature
		// Java editor coloring and font.
		fSignaturePreview = new JavaSourceViewer( mainComposite, null, null, false, SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP, store );

		JavaSourceViewerConfiguration fJavaSourceViewerConfiguration = new JavaSourceViewerConfiguration( JavaPlugin.getDefault().getJavaTextTools().getColorManager(), store, null, null );
		fSignaturePreview.configure( fJavaSourceViewerConfiguration );

		Font font = JFaceResources.getFont( PreferenceConstants.EDITOR_TEXT_FONT );
		fSignaturePreview.getTextWidget().setFont( font );
		fSignaturePreview.getTextWidget().setBackground( mainComposite.getBackground() );
		fSignaturePreview.setDocument( fSignaturePreviewDocument );

		// The listener shows the vertical scroll bar only when the text needs it.
		fSignaturePreviewDocument.addDocumentListener( new DocumentListener() );

		fSignaturePreview.setEditable( false );
		SWTUtil.autoHideVerticalScrollBar( fSignaturePreview.getTextWidget() );

		Control control = fSignaturePreview.getControl();
		PixelConverter converter = new PixelConverter( control );
		GridData data = new GridData( GridData.FILL_BOTH );
		// Sized to roughly 50 characters wide and two lines tall in the current font.
		data.widthHint = converter.convertWidthInCharsToPixels( 50 );
		data.heightHint = converter.convertHeightInCharsToPixels( 2 );
		control.setLayoutData( data );
	}

	class DocumentListener implements IDocumentListener {
		public void documentAboutToBeChanged( DocumentEvent event ) {
		}

		public void documentChanged( DocumentEvent event ) {
			ScrollBar verticalBar = fSignaturePreview.getTextWidget().getVerticalBar();
			if (verticalBar != null) {
				verticalBar.setVisible( verticalBar.getMaximum() > 1 );
			}
		}
	}

	protected void updateSignaturePreview() {
		// Replacing the document text resets the scroll position, so the top pixel is saved here
		// and restored after set.
		int topPixel = fSignaturePreview.getTextWidget().getTopPixel();

		String sourceFileName = getFileName();
		// Keeps the name up to the first dot, e.g. "Cart.min.js" gives "Cart"; the file name must
		// contain a dot, because indexOf returns -1 otherwise and substring then throws.
		String fileName = sourceFileName.substring( 0, sourceFileName.indexOf( "." ) );

		// E.g. file "Cart.js", method "onClick" and parameters a and b give
		// "Cart.prototype.onClick = function(a, b)"; with no parameters it ends in "function()".
		String text = fileName + ".prototype."; //$NON-NLS-1$
		text += getMethodName();
		text += " = function("; //$NON-NLS-1$
		if (parameters.size() > 0) {
			for (int i = 0; i < parameters.size(); i++) {
				IParameterObject parameterObject = (IParameterObject) parameters.get( i );
				String name = parameterObject.getName();
				text += name;

				if ((i + 1) < parameters.size()) {
					text += ", "; //$NON-NLS-1$
				}
			}
		}
		text += ")"; //$NON-NLS-1$

		fSignaturePreviewDocument.set( text );
		fSignaturePreview.getTextWidget().setTopPixel( topPixel );
	}

	protected void updateEventCallPreview() {
		String text = ""; //$NON-NLS-1$
		if (parameters.size() > 0) {
			for (int i = 0; i < parameters.size(); i++) {
				IParameterObject parameterObject = (IParameterObject) parameters.get( i );
				// Each value goes through EventHelper.correctStringParameterValue before being
				// joined with ", " in table order.
				String value = EventHelper.correctStringParameterValue( parameterObject );
				text += value;

				if ((i + 1) < parameters.size()) {
					text += ", "; //$NON-NLS-1$
				}
			}
		}

		String mcoHandlerID = eventModel.getHandlerID();
		// E.g. handler ID h1, method onClick and values 1 and 2 give "mco" + the project's tag
		// delimiter + "h1.onClick(1, 2)".
		String callString = "mco" + ObnonorProjectSettings.getTagDelimiter( eventModel.getProject() ) + mcoHandlerID + "." + getMethodName() + "(" + text + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The model receives every rebuilt preview, so it holds the expression last shown.
		eventModel.setHandlerText( callString );

		eventCallPreview.setText( callString );
	}

	protected String getFileName() {
		// Last segment of the source path, e.g. "scripts/Cart.js" gives "Cart.js".
		return (new Path( eventModel.getHandlerModel().getSource() )).lastSegment();
	}

	public void setVisible( boolean visible ) {
		super.setVisible( visible );
		if (visible) {
			EnumSet<Editing> editingSet;
			// isCreateMethod and parameters are read only here, so their setters take effect the
			// next time the page becomes visible.
			if (isCreateMethod) {
				editingSet = EnumSet.allOf( Editing.class );
				methodNameText.setEditable( true );
			} else {
				editingSet = EnumSet.of( Editing.EDIT_VALUE );
				methodNameText.setEditable( false );
			}

			propTable.setEditingMode( editingSet );
			propTable.setInput( parameters );

			updateAll();
		}
	}

	/**
	 * The first failing rule sets the error and marks the page incomplete: the function name must
	 * be non-blank, and each parameter needs a non-blank name and a non-empty value.
	 */
	protected boolean validatePage() {
		if ((methodNameText.getText() == null) || (methodNameText.getText().trim().length() <= 0)) {
			setErrorMessage( "Please specify a valid method name." );
			setPageComplete( false );
			return false;
		}

		// Parameter validation
		if (parameters.size() > 0) {
			for (int i = 0; i < parameters.size(); i++) {
				IParameterObject parameterObject = (IParameterObject) parameters.get( i );
				String name = parameterObject.getName();
				if ((name == null) || (name.trim().length() <= 0)) {
					setErrorMessage( "Please specify a valid parameter name." );
					setPageComplete( false );
					return false;
				}

				// we don't accept any parameters without value
				String value = parameterObject.getValue();
				// The value is not trimmed, so a value of only spaces passes while a name of only
				// spaces fails.
				if ((value == null) || (value.length() <= 0)) {
					setErrorMessage( "Please specify a valid parameter value." );
					setPageComplete( false );
					return false;
				}
			}
		}

		setPageComplete( true );
		setErrorMessage( null );
		return true;
	}

	/**
	 * Besides returning the possibly renamed name, this sets the page message: a warning in create
	 * mode when the typed name clashes, the plain description otherwise. Both previews call it, so
	 * it runs twice per updateAll.
	 */
	protected String getMethodName() {
		String methodName = methodNameText.getText();
		String newMethodName = calculateMethodName( methodName, 0 );
		if (!(methodName.equals( newMethodName )) && isCreateMethod) {
			setMessage( "The function \"" + methodName + "\" is already defined in the selected file. A new method will be created instead.", WARNING );
		} else {
			setMessage( PAGE_DESCRIPTION );
		}

		return newMethodName;
	}

	/**
	 * Recursive search for a free name: num 0 tries the name unchanged, then name1, name2, and so
	 * on. If the file defines onClick and onClick1, create mode yields onClick2; outside create
	 * mode the typed name is returned even when it is found.
	 */
	private String calculateMethodName( String methodName, int num ) {
		// initially the method name is the one provided by the user
		String newMethodName = methodName;

		if (num >= 1) {
			newMethodName = methodName + num;
		}

		// take the file name and construct the method signature from it
		String sourceFileName = getFileName();
		String fileName = sourceFileName.substring( 0, sourceFileName.indexOf( "." ) );
		String methodSignature = fileName + ".prototype."; //$NON-NLS-1$
		methodSignature += newMethodName;

		// find if there is such a method, and recursively try another name
		boolean methodFound = false;
		for (Iterator iterator = contentList.iterator(); iterator.hasNext();) {
			String element = (String) iterator.next();
			if (element.contains( methodSignature + " =" ) ) {
				methodFound = true;
				break;
			}
		}

		if (methodFound && isCreateMethod) {
			num++;
			return calculateMethodName( methodName, num );
		}

		return newMethodName;
	}

	/**
	 * Joins the stored lines with "\n", including after the last one, whatever line endings the
	 * file had.
	 */
	public String getExistingJsFileContent() {
		if ((contentList == null) || (contentList.size() == 0)) {
			return ""; //$NON-NLS-1$
		}

		StringBuffer sbContent = new StringBuffer();
		for (Iterator iterator = contentList.iterator(); iterator.hasNext();) {
			Object element = iterator.next();
			sbContent.append( element ).append( "\n" );
		}

		return sbContent.toString();
	}

	public void setCreateMethod( boolean isCreateMethod ) {
		this.isCreateMethod = isCreateMethod;
	}

	/**
	 * Requires createControl to have run; the resulting text change fires the modify listener and
	 * so updateAll.
	 */
	public void setMethodName( String methodName ) {
		methodNameText.setText( methodName );
	}

	public void setParameters( List parameters ) {
		this.parameters = parameters;
	}

	/**
	 * Every table change reruns updateAll; added parameters get a default name and value so they
	 * pass validation at once.
	 */
	class ParameterListChangeListener implements IParametersChangeListener {
		public void parameterAdded( IParameterObject parameter ) {
			parameter.setName( "newName" + paramCount ); //$NON-NLS-1$
			parameter.setValue( "newValue" + paramCount ); //$NON-NLS-1$
			paramCount++;
			updateAll();
		}

		public void parameterChanged( IParameterObject parameter ) {
			updateAll();
		}

		public void parameterListChanged() {
			updateAll();
		}
	}

	/**
	 * Two bundle strings wrapped around the element's local name and the event name form a comment
	 * line, followed by the current signature text and an empty body, using the platform line
	 * separator. The signature is only as current as the last updateAll.
	 */
	public String getMethod() {
		String method = ArexMCOBundle.getString( "ArexMCOWizard.mco.comment" );
		method += eventModel.getElementModel().getLocalName();
		method += ArexMCOBundle.getString( "ArexMCOWizard.mco.comment2" );
		method += eventModel.getEvent() + System.getProperty( "line.separator" );
		method += fSignaturePreviewDocument.get() + "{" + System.getProperty( "line.separator" ) + "};";
		return method;
	}

	/**
	 * Validation runs first but does not stop the previews, so they are rebuilt even while the
	 * page shows an error.
	 */
	protected void updateAll() {
		validatePage();
		updateSignaturePreview();
		updateEventCallPreview();
	}
}
