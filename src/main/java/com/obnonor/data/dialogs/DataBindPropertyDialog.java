package com.obnonor.data.dialogs;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.bindingcompletion.BindingCompletionProcessor;
import com.obnonor.data.bindingcompletion.ControlContentAssistHelper;
import com.obnonor.data.utils.PreferenceStore;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.utils.DataHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.w3c.dom.Element;

/**
 * <p>Dialog used to create and maintain data bind property attributes.</p>
 */
@SuppressWarnings("rawtypes")
public class DataBindPropertyDialog extends TitleAreaDialog
{
	/*
	 * ***********************************************************
	 * Constants
	 * ***********************************************************
	 */

	private static final String TITLE = "Data bind component attribute";
	private static final String MESSAGE = "Use the fields below to data bind an attribute of the component.";

	/*
	 * ***********************************************************
	 * Instance variables
	 * ***********************************************************
	 */

	private Text _attributeValue = null; //the text entered for the attribute
	private Combo _attributeNames = null; //the attribute name

	private ElementModel _elementModel = null;
	private SchemaParser _schemaParser = null;
	private String _defaultString = "";
	private String _defaultAttribute = "";
	private BindingCompletionProcessor _bindingCompletionProcessor = new BindingCompletionProcessor();
	private ArrayList _dataSourceList = new ArrayList();

	private String _dataSourceType = "";

	private boolean _bRawValue = false;

	private String _dataSource = null;
	/*
	 * ===============================================================
	 */
	public void setDataSource( String dbds )
	{
		_dataSource = dbds;
	}
	/**
	 * <P>Creates an instance of the <code>DataBindPropertyDialog</code> class.</p>
	 * 
	 * @param shell the parent shell
	 * @param elementModel the model of the element
	 * @param schemaParser the schema parser
	 */
	public DataBindPropertyDialog( Shell shell, ElementModel elementModel, SchemaParser schemaParser ) 
	{
		super( shell );

		setTitle( TITLE );

		_elementModel = elementModel;
		_schemaParser = schemaParser;
	}

	/**
	 * <P>Creates an instance of the <code>DataBindPropertyDialog</code> class.</p>
	 * 
	 * @param shell the parent shell
	 * @param elementModel the model of the element
	 * @param schemaParser the schema parser
	 */
	public DataBindPropertyDialog( Shell shell, ElementModel elementModel, SchemaParser schemaParser, String defaultElement, String defaultAttribute, String dataSourceType, boolean bRawValue) 
	{
		super( shell );

		setTitle( TITLE );

		_elementModel = elementModel;
		_schemaParser = schemaParser;
		_defaultString = defaultElement;
		_defaultAttribute = defaultAttribute;
		_dataSourceType = dataSourceType;
		_bRawValue = bRawValue;
	}

	/*
	 * ***********************************************************
	 * Protected Methods
	 * ***********************************************************
	 */
	/**
	 * <p>The parent class method that creates the content area of the dialog.</p>
	 * 
	 * @param parent the parent of the dialog content area
	 */
	protected Control createDialogArea( Composite parent ) 
	{
		setTitle( TITLE );

		Composite contents = new Composite( parent, SWT.NONE );

		//configure the layout
		GridLayout gridLayout = new GridLayout( 2, false );

		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;

		contents.setLayout( gridLayout );

		GridData contentsGridData = new GridData( GridData.FILL_BOTH );

		contents.setLayoutData( contentsGridData );

		//attribute name label
		Label attributeNamesLabel = new Label( contents, SWT.NONE );
		attributeNamesLabel.setText( "Attribute name:" );

		GridData attributeNamesLabelGridData = new GridData( GridData.FILL_HORIZONTAL );
		attributeNamesLabelGridData.horizontalSpan = 2;
		attributeNamesLabel.setLayoutData( attributeNamesLabelGridData );

		//attribute name
		_attributeNames = new Combo( contents, SWT.READ_ONLY );
		_attributeNames.addSelectionListener( new SelectionListener(){
			public void widgetDefaultSelected( SelectionEvent e ) {
			}

			public void widgetSelected( SelectionEvent e ) 
			{
				validateForm();
			}
		});

		GridData attributeNamesGridData = new GridData( GridData.FILL_HORIZONTAL );
		attributeNamesGridData.horizontalSpan = 2;
		_attributeNames.setLayoutData( attributeNamesGridData );

		//attribute value label
		Label attributeValueLabel = new Label( contents, SWT.NONE );
		attributeValueLabel.setText( "Attribute value:" );

		GridData attributeValueLabelData = new GridData( GridData.FILL_HORIZONTAL );
		attributeValueLabelData.horizontalSpan = 2;
		attributeValueLabel.setLayoutData( attributeValueLabelData );

		//attribute value
		_attributeValue = new Text( contents, SWT.BORDER );

		GridData attributeValueGridData = new GridData( GridData.FILL_HORIZONTAL );

		_attributeValue.setLayoutData( attributeValueGridData );

		_attributeValue .addModifyListener( new ModifyListener(){
			public void modifyText( ModifyEvent e ) {
				validateForm();
			}
		});

		//initialize
		initialize();

		//content assist
		_bindingCompletionProcessor._orginalMessage = _defaultString;
		// These fields must be set after initialize() because getInitialDataSource() fills
		// _dataSourceList, which the completion processor shares by reference.
		_bindingCompletionProcessor._designer = _elementModel.getDesigner();
		_bindingCompletionProcessor._dataSources = _dataSourceList;
		_bindingCompletionProcessor.initialize( 0, 0 );

		ControlContentAssistHelper.createTextContentAssistant( _attributeValue, _bindingCompletionProcessor );

		return contents;
	}

	/**
	 * <p>Initializes the dialog attribute names.</p>
	 */
	private void initialize()
	{
		/*
		 * Based on two sources load up the attribute names combo:
		 * (1) The schema for the given attribute if available (from the URI)
		 * (2) The node attributes for the specified node 
		 */
		if( _schemaParser == null )
			return; //no schema is availiable nothing to do, return
		else
		{
			//get the attribute names from the schema
			String[] attributeNames = _schemaParser.getAttributeNames( _elementModel.getLocalName(), new ArrayList() );
			// The combo's item index equals the schema array index here, so i below doubles as the
			// combo selection index for both markers.
			int firstNonEmptyIndex = -1;
			int categorizedIndex = -1;

			//go through the attribute names
			for( int i = 0; i < attributeNames.length; i++ )
			{
				String attributeValue = _elementModel.getAttribute( attributeNames[ i ] );

				//is there a value for this attribute
				if( attributeValue == null || attributeValue.trim().length() == 0 )
				{
					//just add the atribute name only
					_attributeNames.add( attributeNames[ i ] );
				}
				else
				{
					//add if to the combo
					_attributeNames.add( attributeNames[ i ] + " - " + attributeValue );

					//the first non-empty index
					if( firstNonEmptyIndex == -1 )
						firstNonEmptyIndex = i;
				}

				// A match on the default attribute wins over the first non-empty attribute in the
				// selection step below, even if that attribute already has a value.
				if( attributeNames[ i ].equals( _defaultAttribute))
					categorizedIndex = i;


				//store the name
				_attributeNames.setData( String.valueOf( i ), attributeNames[ i ] );
			}

			/*
			 * Now based on the first none empty index we are going to predefine
			 * tie the index to the combo so we can get the actual name upon okayPressed()
			 */
			if( firstNonEmptyIndex != -1 && categorizedIndex == -1)
			{
				//make it the select index
				_attributeNames.select( firstNonEmptyIndex );

				//get the current name
				String attributeName = ( String )_attributeNames.getData( String.valueOf( firstNonEmptyIndex ) );

				//get current value
				String attributeValue = _elementModel.getAttribute( attributeName );

				_attributeValue.setText( attributeValue != null ? attributeValue : "" );
			}
			else if( categorizedIndex != -1 )
			{
				// The categorized attribute is preselected with the raw default text; the block
				// below overwrites it with the formatted bind expression when the default text is
				// not blank.
				_attributeNames.select( categorizedIndex );
				_attributeValue.setText( _defaultString );
			}
			else
			{
				// Falls back to the first item when nothing has a value and no default attribute
				// matched; with an empty schema list this selects nothing and okPressed() would
				// look up the key "-1".
				_attributeNames.select( 0 );
			}


			/*
			 * Find the data source to be used
			 */
			String initialDataSource = null;

			// An explicit data source from setDataSource() must be set before the dialog area is
			// created, since initialize() runs from createDialogArea(); otherwise the active
			// editor and project are scanned.
			if( _dataSource != null )
			{
				initialDataSource = _dataSource;
			}
			else
			{
				//otherwise we have to figure out what is the active data source
				initialDataSource = getInitialDataSource();
			}
			//if a default element was supplied use it
			if( _defaultString.trim().length() > 0 )
			{
				String attributeText = _defaultString;

				//if data source found use it in the text
				if( !_bRawValue )
				{

					// A null data source (none found, inside an iterator, or no type match)
					// produces a query-only expression; the empty string returned when there is no
					// active project is not null and is passed into the query-and-data-source
					// format.
					if( initialDataSource != null )
						attributeText = PreferenceStore.getBindQueryAndDataSource().format( new Object[]{ initialDataSource, _defaultString } );
					else
						attributeText = PreferenceStore.getBindQueryOnly().format( new Object[]{ _defaultString } );
				}

				_attributeValue.setText( attributeText );
			}


			//validate the form
			validateForm();
		}
	}


	/**
	 * Collects data sources from the active editor's document and from the project info, in both
	 * data namespaces, then picks a default. Returns "" when there is no active project and may
	 * return null otherwise.
	 */
	private String getInitialDataSource()
	{
		IProject project = IDEHelper.getActiveProject();

		if( project == null )
			return "";

		//need to make sure we have the latest data source list
		//we will get the appropriate data sources from the editor's model
		String currentDataSource = "";

		Object element = null;

		if( DesignerIDEHelper.getActiveObnonorXmlEditor2() != null )
		{
			// The editor's file name is passed to getContributedElements so the project lookup can
			// take the current file into account.
			currentDataSource = DesignerIDEHelper.getActiveObnonorXmlEditor2()._fileName;
			//add
			addDataSourceToList( DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner().getElementsByTagName( "documentDataSource", "http://obnonor.com/data" ) );
			addDataSourceToList( DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner().getElementsByTagName( "documentDataSource", "http://openxal.org/core/data" ) );
			addDataSourceToList( DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner().getElementsByTagName( "objectDataSource", "http://obnonor.com/data" ) );
			addDataSourceToList( DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner().getElementsByTagName( "objectDataSource", "http://openxal.org/core/data" ) );

		}

		ObnonorProjectInfoManager manager = ObnonorProjectInfoManager.getInstance();
		ObnonorProjectInfo info = manager.getInfo( project );
		String initialDataSource = "";

		//add documentDataSource and objectDataSource from the project info
		addDataSourceToList( info.getContributedElements( "documentDataSource", "http://obnonor.com/data", currentDataSource ) );
		addDataSourceToList( info.getContributedElements( "documentDataSource", "http://openxal.org/core/data", currentDataSource ) );
		addDataSourceToList( info.getContributedElements( "objectDataSource", "http://obnonor.com/data", currentDataSource ) );
		addDataSourceToList( info.getContributedElements( "objectDataSource", "http://openxal.org/core/data", currentDataSource ) );

		initialDataSource = getDefaultDataSource();

		return initialDataSource;
	}

	/**
	 * Appends each element not already in _dataSourceList, so sources found both in the editor and
	 * in the project info appear once, in first-seen order.
	 */
	private void addDataSourceToList( List source )
	{
		for( int i = 0; i < source.size(); i++ )
		{
			Object element = source.get( i );
			if( !_dataSourceList.contains( element ) )
				_dataSourceList.add( element );
		}
	}

	/**
	 * Returns the id of the first collected data source whose local name equals _dataSourceType.
	 * Returns null when the list is empty (after telling the user), when the element sits inside
	 * an iterator, or when no type matches.
	 */
	private String getDefaultDataSource()
	{
		if( _dataSourceList.size() == 0 )
		{
			//no data sources popup a warning
			SafeMessageDialog.informationMessage( "Obnonor Studio - No Data Source Defined", "No data sources have been defined " +
					"for this project, you will need to define one before the binding will correctly function." );
		}
		else
		{
			//traverse up looking for an iterator
			if( !isInIterator() )
			{
				//return the first one of type
				for( int i = 0; i < _dataSourceList.size(); i++ )
				{
					Object dataSource = _dataSourceList.get( i );
					// The list can hold both DOM elements and com.obnonor.xml elements, depending
					// on where they were collected, so each kind is matched on its own.
					if( dataSource instanceof Element )
					{
						Element element = ( Element )_dataSourceList.get( i );

						if( _dataSourceType.equals( NodeUtil.getLocalName( element ) ))
							return element.getAttribute( "id" );
					}
					else if( dataSource instanceof com.obnonor.xml.Element )
					{
						com.obnonor.xml.Element element = (com.obnonor.xml.Element)dataSource;
						if (element.getLocalName().equals( _dataSourceType ))
							return element.getAttribute( "id" );
					}
				}
			}
		}

		return null;
	}

	/**
	 * Walks every ancestor, not just the direct parent, and counts an iterator in either data
	 * namespace.
	 */
	private boolean isInIterator()
	{
		ElementModel element = _elementModel.getParentElement();

		while( element != null )
		{
			if( element.getLocalName().equals( "iterator" ) && ( element.getNamespaceUri().equals("http://obnonor.com/data") || element.getNamespaceUri().equals("http://openxal.org/core/data") ))
			{
				return true;
			}

			element = element.getParentElement();
		}

		return false;
	}


	/**
	 * <p>Validates the for to ensure all the fields have been sufficently populated. If anything
	 * need to be fixed the method will set the error message and switch off the OK button until the
	 * errors have been reconciled.</p>
	 */
	private void validateForm()
	{
		String attributeValue = _attributeValue.getText();

		//is it present?
		if( attributeValue == null || attributeValue.trim().length() == 0 )
		{
			setMessage( "Setting the text to nothing will remove it from the components attribute." );
			setErrorMessage( null );
		}
		else
		{
			//get the selected name
			String errorMessage = null;
			int index = _attributeNames.getSelectionIndex();
			String attributeName = ( String )_attributeNames.getData( String.valueOf( index ) );

			//is the schema active?
			if( _schemaParser == null )
				return;	//nothing to do

			//get the attribute
			XSDAttributeDeclaration attributeDeclaration = _schemaParser.getAttribute( attributeName );

			//is it a valid?
			if( attributeDeclaration != null && !DataHelper.needsResolving(attributeValue) )
				errorMessage = _schemaParser.isAttributeValid( attributeDeclaration, attributeValue );

			setErrorMessage( errorMessage );
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() 
	{

		/*
		 * We need to figure out which attribuite name has been selected
		 */
		//get the selected name
		int index = _attributeNames.getSelectionIndex();
		String attributeName = ( String )_attributeNames.getData( String.valueOf( index ) );

		//get the attribute value
		String attributeValue = _attributeValue.getText();

		//set it
		_elementModel.setAttribute( attributeName, attributeValue );

		//call the parent okPressed
		super.okPressed();

		//finally refresh
		_elementModel.getDesigner().fireRefreshComponent( _elementModel );

		DesignerIDEHelper.getEditorForDesigner( _elementModel.getDesigner() ).updateIsDirty();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell( Shell shell ) 
	{
		super.configureShell( shell );

		//set the new text
		shell.setText( TITLE );
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar( Composite parent )
	{
		Control control = super.createButtonBar( parent );

		/*
		 * Enable the OK button only when an attribute name is selected.
		 */
		String attributeName = _attributeNames.getText();
		Button okButton = getButton( IDialogConstants.OK_ID );

		// This only sets the button's starting state; afterwards setErrorMessage() controls it,
		// and it keeps OK disabled while no attribute is selected.
		okButton.setEnabled( ( attributeName != null && attributeName.trim().length() > 0 ) );
		setMessage( MESSAGE );

		return control;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#setErrorMessage(java.lang.String)
	 */
	public void setErrorMessage( String errorMessage ) 
	{
		super.setErrorMessage( errorMessage );

		/*
		 * We need to go and enable the ok button
		 */
		if( getButton( IDialogConstants.OK_ID ) != null )
			getButton( IDialogConstants.OK_ID ).setEnabled( errorMessage == null && _attributeNames.getSelectionIndex() != -1 );
	}
}
