/*
 * Lets the user edit an OgnlModel's context class and OGNL expression in a title-area dialog.
 * createDialogArea builds a class text field with a Browse button and a source viewer configured
 * by OgnlSourceViewerConfiguration over the same model. Listeners copy each edit into the model at
 * once, so the model changes as the user types, not only when OK is pressed. chooseContextClass
 * opens a JDT type dialog over the model's Java project and puts the chosen name into the text
 * field, whose listener then updates the model.
 */
package com.obnonor.designer.ognl;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * OgnlBuilderDialog builds an OGNL expression: the context class, chosen from the types of the
 * model's Java project, and the expression, edited with OGNL content assist. The model holds
 * both when the dialog closes with OK.
 */
public class OgnlBuilderDialog extends TitleAreaDialog
{
	private OgnlModel	fOgnlModel;
	private Text		fContextClassText;
	private SourceViewer	fExpressionViewer;

	public OgnlBuilderDialog( Shell shell, OgnlModel ognlModel )
	{
		super( shell );
		Assert.isNotNull( ognlModel );
		fOgnlModel = ognlModel;
		// Adds SWT.RESIZE to the default dialog shell style so the user can enlarge the expression
		// area.
		setShellStyle( getShellStyle( ) | SWT.RESIZE );
	}

	public void create( )
	{
		// super.create builds the shell and title area, which must exist before the title, message
		// and error can be set.
		super.create( );
		getShell( ).setText( OgnlMessages.OgnlBuilderDialog_shellTitle );
		setTitle( OgnlMessages.OgnlBuilderDialog_dialogTitle );
		setMessage( OgnlMessages.OgnlBuilderDialog_dialogDescription );
		// An error the model already carries is shown at once, after the error-messages label.
		if ( fOgnlModel.getErrorMessage( ) != null )
		{
			setErrorMessage( OgnlMessages.OgnlBuilderDialog_errorMessages + fOgnlModel.getErrorMessage( ) );
		}
	}

	protected Control createDialogArea( Composite parent )
	{
		Composite area = (Composite) super.createDialogArea( parent );
		Composite composite = new Composite( area, SWT.NONE );
		// Three columns: the class label, class text and Browse button fill the first row, and the
		// expression label and the viewer each span all three.
		composite.setLayout( new GridLayout( 3, false ) );
		composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );

		Label classLabel = new Label( composite, SWT.LEFT );
		classLabel.setText( OgnlMessages.OgnlBuilderDialog_contextClass );
		fContextClassText = new Text( composite, SWT.BORDER );
		fContextClassText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		// The model's class is loaded before the modify listener is added, so filling the field
		// does not write the value back.
		if ( fOgnlModel.getContextClass( ) != null )
		{
			fContextClassText.setText( fOgnlModel.getContextClass( ) );
		}
		// Every change, whether typed or set by Browse, stores the trimmed text in the model.
		fContextClassText.addModifyListener( e -> fOgnlModel.setContextClass( fContextClassText.getText( ).trim( ) ) );
		Button browse = new Button( composite, SWT.PUSH );
		browse.setText( OgnlMessages.OgnlBuilderDialog_browse );
		browse.addSelectionListener( new SelectionAdapter( ) {
			public void widgetSelected( SelectionEvent e )
			{
				chooseContextClass( );
			}
		} );

		Label expressionLabel = new Label( composite, SWT.LEFT );
		expressionLabel.setText( OgnlMessages.OgnlBuilderDialog_ognlExpression );
		expressionLabel.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false, 3, 1 ) );
		fExpressionViewer = new SourceViewer( composite, null, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
		// A null expression starts as an empty document.
		fExpressionViewer.setDocument( new Document( fOgnlModel.getExpression( ) != null ? fOgnlModel.getExpression( ) : "" ) ); //$NON-NLS-1$
		fExpressionViewer.configure( new OgnlSourceViewerConfiguration( fOgnlModel ) );
		fExpressionViewer.getDocument( ).addDocumentListener( new org.eclipse.jface.text.IDocumentListener( ) {
			public void documentAboutToBeChanged( org.eclipse.jface.text.DocumentEvent event )
			{
			}

			public void documentChanged( org.eclipse.jface.text.DocumentEvent event )
			{
				// The whole document text replaces the model's expression on every change.
				fOgnlModel.setExpression( event.getDocument( ).get( ) );
			}
		} );
		GridData data = new GridData( SWT.FILL, SWT.FILL, true, true, 3, 1 );
		// Sizes the viewer to about 6 lines by 80 characters of the dialog font; it still grows
		// with the dialog because it fills both ways.
		data.heightHint = convertHeightInCharsToPixels( 6 );
		data.widthHint = convertWidthInCharsToPixels( 80 );
		fExpressionViewer.getTextWidget( ).setLayoutData( data );
		return area;
	}

	private void chooseContextClass( )
	{
		try
		{
			// The search covers only the model's Java project and only classes, and multiple
			// selection is off.
			SelectionDialog dialog = JavaUI.createTypeDialog( getShell( ), null,
					SearchEngine.createJavaSearchScope( new IJavaElement[] { fOgnlModel.getJavaProject( ) } ),
					IJavaElementSearchConstants.CONSIDER_CLASSES, false );
			dialog.setTitle( OgnlMessages.OgnlBuilderDialog_chooseType );
			dialog.setMessage( OgnlMessages.OgnlBuilderDialog_contextClassSelection );
			if ( dialog.open( ) == Window.OK )
			{
				// With single selection the first result is the chosen type; setting its fully
				// qualified name fires the modify listener, which stores it in the model.
				IType type = (IType) dialog.getResult( )[0];
				fContextClassText.setText( type.getFullyQualifiedName( ) );
			}
		}
		catch ( JavaModelException e )
		{
			// A Java model failure is shown in the dialog's title area, with the same prefix as
			// other errors.
			setErrorMessage( OgnlMessages.OgnlBuilderDialog_errorMessages + e.getMessage( ) );
		}
	}
}
