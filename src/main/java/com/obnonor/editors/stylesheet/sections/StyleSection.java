package com.obnonor.editors.stylesheet.sections;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.NodeUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.xml.StylesheetParser;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.editors.core.GenericSection;
import com.obnonor.editors.stylesheet.dialog.AddStyleDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Root screen that contains the Style Tag view.
 */

public class StyleSection extends GenericSection {

	private static final String SELECT_STYLE_STATE = 	"You can only add attribute to style states. Select a state to add the attribute.";
	protected Tree 	_tree 			= null;
	protected Button _deleteButton 	= null;
	protected Button _addStyleButton 	= null;
	protected Button _addStateButton = null;
	private StyleAttributeSection _styleAttributeSection = null;
	private ComponentSection _componentSection  = null;
	private Document _document = null;
	private static final int STYLE_BUTTON_WIDTH = 70;


	/**
	 * Creates the UI on the style section panel.
	 *
	 * @see GenericSection#createSectionBody(Composite)
	 */
	public void createSectionBody(Composite styleCompo) {
		styleCompo.setLayout( new GridLayout (1 , false) );
			
		_formToolkit.paintBordersFor(styleCompo);

		//Tree View showing Styles and State elements in the Stylesheet.
		_tree = _formToolkit.createTree(styleCompo, SWT.FLAT);
		GridData gData = new GridData (GridData.FILL_BOTH);
		_tree.setLayoutData( gData );
		_tree.addSelectionListener( new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				updateButtons();
				selectionChanged(e);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				updateButtons();
				selectionChanged(e);
			}
		});
		_tree.addKeyListener( new KeyListener(){
			public void keyPressed( KeyEvent e ) {			}
			public void keyReleased( KeyEvent e ) {
				// SWT reports the Delete key as keyCode 127, so this handler fires on key release
				// of Delete and removes the first selected item, then refreshes the buttons.
				if( e.keyCode == SWT.DEL ) { //127 is delete
					deleteEvent();
					updateButtons();
				}
			}
		});

		//Composite for buttons
		Composite buttonBar = _formToolkit.createComposite(styleCompo, SWT.FLAT);
		
		buttonBar.setLayoutData( new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER)   );
		GridLayout buttonLayout = new GridLayout( 3 , true ) ;
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonBar.setLayout( buttonLayout );

		//Add Style Button.
		_addStyleButton =  _formToolkit.createButton( buttonBar , "Add Style", SWT.NONE);
		GridData gData2 = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
		gData2.widthHint = STYLE_BUTTON_WIDTH;
		_addStyleButton.setLayoutData( gData2 );
		_addStyleButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				addStyleEvent();
			}
		});

		//Add State Button.
		_addStateButton =    _formToolkit.createButton( buttonBar , "Add State...", SWT.NONE);
		GridData gData3 = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
		gData3.widthHint = STYLE_BUTTON_WIDTH;
		_addStateButton.setLayoutData( gData3 );
		_addStateButton.setEnabled(false);
		_addStateButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				addStateEvent();
			}

		});

		//Delete Button
		_deleteButton =    _formToolkit.createButton( buttonBar , "Delete", SWT.NONE);
		GridData gData4 = new GridData( GridData.HORIZONTAL_ALIGN_CENTER );
		gData4.widthHint = STYLE_BUTTON_WIDTH;
		_deleteButton.setLayoutData( gData4 );
		_deleteButton.setEnabled(false);
		_deleteButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				deleteEvent();
				updateButtons();
			}

		});
	}

	/**
	 * Updates the buttons with their correct availability.
	 */
	public void updateButtons(){
		  int count = _tree.getSelectionCount();
		  _deleteButton.setEnabled(  count != 0 );
		  _addStateButton.setEnabled(  count != 0 );
	}


	/**
	 * Updates the actual display name in the Element.
	 * @param displayName String of the displayname to use.
	 */
	public void updateDisplayName( String displayName ){
		TreeItem[] selectedItems = _tree.getSelection();
		if( selectedItems.length != 0 ) {
			TreeItem item = selectedItems[0];
			// The style's tree item shows its applyTo name, so when a state is selected the label
			// to update is its parent style's item.
			if( ((Element)item.getData()).getTagName().equals("style") )
				item.setText( displayName );
			else
				item.getParentItem().setText( displayName );
		}
	}

	/**
	 * Listener when a selection change occurs in the Tree List.
	 * @param e
	 */
	public void selectionChanged( SelectionEvent e ) {
		// Both sections receive null when nothing is selected; callers such as addAttribute pass a
		// null event, so the event itself is never read.
		_styleAttributeSection.displayProperties(getSelectedElement());
		_componentSection.displayProperties(getSelectedElement());	
	}

	/**
	 * Adds an attribute to the currently selected element.
	 * @param attributeName String name of the attribute to add.
	 */
	public void addAttribute( String attributeName ){

		Element selectedElement = getSelectedElement();

		//Make sure its not a style.  Can only add to State Elements.
		if( selectedElement == null ) {
			// Nothing is selected, so there is no state to add the attribute to.
			SafeMessageDialog.errorMessage( "Obnonor Studio - Select Style State", SELECT_STYLE_STATE );
		}
		else {
			if( selectedElement.getTagName().equals( "style" ) ) {
				SafeMessageDialog.errorMessage( "Obnonor Studio - Can't Add to Style", SELECT_STYLE_STATE );
			}
			else {

				//Cycle through all attributes to make sure the attribute doesn't exist already.
				NamedNodeMap nodeMap = selectedElement.getAttributes();
				// Duplicate names are rejected with a dialog before setAttribute, which would
				// otherwise silently keep the existing value and overwrite it with an empty one.
				for( int i = 0; i < nodeMap.getLength(); i++ ){
					Node node = nodeMap.item(i);
					if( ((Attr)node).getName().equals( attributeName ) ){
						SafeMessageDialog.errorMessage( "Obnonor Studio - Duplicate Attribute" , "Attribute \"" + attributeName + "\" already exists for this style" );
						return;
					}
				}

				//Add unique attribute to the selected element.
				selectedElement.setAttribute( attributeName , "" );
				selectionChanged( null );
				fireDirtyChange();

			}
		}
	}

	/**
	 * Removes a Style Attribute from the StyleState.
	 * @param attributeName String name off attribute to be removed.
	 */
	public void deleteAttribute( String attributeName ){
		// Assumes a selection exists; getSelectedElement returns null on an empty selection and
		// this line would then throw.
		getSelectedElement().removeAttribute(attributeName);
		selectionChanged( null );
		fireDirtyChange();
	}

	/**
	 * Initialize the _tree structures with the contents from the document nodes.
	 * @param document to be used.
	 */
	public void initialize( Document document ) {

		// Kept so later style and state creation builds elements in the same document that the
		// tree shows.
		_document = document;


		//First Clear Tree.
		_tree.removeAll();

		//Create Top Level Style Tree items from the styles of the stylesheet.
		NodeList styleList = StylesheetParser.getStyles( document );
		for( int i = 0; i < styleList.getLength(); i++ ) {
			Element element = (Element)styleList.item(i);
			TreeItem treeItem = new TreeItem(_tree,0);
			treeItem.setText( element.getAttribute("applyTo") );
			treeItem.setData( element );
			addStyleComponents( treeItem , element );
		}

		//Clear tree data.
		_styleAttributeSection.clearProperties();
		_componentSection.clearCheckMarks();
		updateButtons();

	}

	/**
	 * Given a parent treeItem and a style component ( state ) element, a new TreeItem
	 * will be created and attached to the parent.
	 * @param parent TreeItem of the parent node.
	 * @param styleState Element to be added as a child node to the parent TreeItem.
	 */
	public void addStyleComponents( TreeItem parent, Element styleState ) {

		//Loop through style's children and add a new TreeItem as a child node.
		NodeList componentList = styleState.getChildNodes();
		for( int i = 0; i < componentList.getLength(); i++ ){

			//If is Element then add to tree.  It will either be component or state.
			Node node = componentList.item(i);
			// Only element children become tree items; text and comment nodes between states are
			// skipped.
			if( node instanceof Element ){
				TreeItem treeItem = new TreeItem( parent, SWT.NONE );
				treeItem.setText( node.getNodeName() );
				treeItem.setData( node );
			}
		}

	}

	/**
	 * Serialize UI Component contents into the Node.
	 * @param doc DOM of Document to be loaded.
	 */
	public void serializeFormToDOM(Document doc) {
	}

	/**
	 * Listener called when a delete button is pressed.
	 */
	public void deleteEvent( ){

		TreeItem[] selectedStyle = _tree.getSelection();

		//There can only be 1 selected item.
		if( selectedStyle.length > 0 ) {
			// Only the first selected item is removed; the DOM node goes first, then its tree
			// item, which also disposes any child items.
			Element element = (Element)selectedStyle[0].getData();
			Node parent = element.getParentNode();
			NodeUtil.niceRemoveChild((Element)parent, element);
			selectedStyle[0].dispose();
		}

		//Clear the properties panel and clear the checkmarks.
		_styleAttributeSection.clearProperties();
		_componentSection.clearCheckMarks();
		
		fireDirtyChange();
		// The selection was just disposed, so Delete is disabled until something new is selected.
		_deleteButton.setEnabled( false );
	}

	/**
	 * Listener called when the Add Style button is clicked.
	 */
	public void addStyleEvent( ){
		createStyle();
	}

	/**
	 * Listener called when the Add State button is clicked.
	 */
	public void addStateEvent( ) {
		AddStyleDialog asd = new AddStyleDialog(Display
				.getCurrent().getActiveShell(), getProject() );
		Element element = getSelectedElement();
		asd.setElement(element);

		// Zero is the OK button's return code; a cancel or an empty state name adds nothing.
		if (asd.open() == Window.OK) {
			if( asd.getStateString() != null && asd.getStateString().length() != 0 ) {	
				createNewState( asd.getStateString(), element );
				fireDirtyChange();
				_componentSection.clearCheckMarks();
			}
		}
	}

	/**
	 * Display dialog to have user enter name and create element.
	 */
	private void createStyle(){

		//Try to retrieve a new style element.
		Element element = StylesheetParser.createStyleElement(_document);

		// A null element means no style could be created, so the method stops before asking for a
		// name.
		if( element == null )
			return;

		Element root = StylesheetParser.getStylesheetRootElement(_document);
		if( root == null ){
			SafeMessageDialog.errorMessage( "Add Style - Obnonor Studio", "The Style Sheet is missing the root element tag: <styleSheet>" );
			return;
		}

		// For XAL projects, add the namespace attribute if it doesn't exist

		UISyntaxType ui = ObnonorProjectSettings.getProjectUiSyntaxType();
	    // Only XAL-based projects get the namespace, and an existing non-blank value is never
	    // replaced.
	    if (ui == UISyntaxType.XAL || ui == UISyntaxType.XAL_JAVA || ui == UISyntaxType.XAL_HTML)
	    {
	    	String namespace = root.getAttribute("namespace");

	    	if (namespace == null || namespace.trim().length() == 0)
	    		root.setAttribute( "namespace" , "http://openxal.org/ui/java http://openxal.org/ui http://openxal.org/ui/html" );
	    }

		//Get the style name.  This is the "applyTo" attribute value.
		String inputText = SafeMessageDialog.inputMessage("Add Style - Obnonor Studio" ,"Enter the Name of the Style to add to the Stylesheet." , null );

		//Do not add if nothing was entered or cancel button clicked.  The text will be null if cancel button pressed.
		if(  inputText == null || inputText.length() <= 0 ) {
			// The root may already have gained a namespace attribute above even when the user
			// cancels here.
			return;
		}

		//Add Style name as value for applyTo attribute.
		element.setAttribute( "applyTo" , inputText );

		//Add new style to the document root in Tree.
		root.appendChild(element);

		//Add new TreeItem child that represents the new style added to _document.
		TreeItem treeItem = new TreeItem(_tree,0);
		treeItem.setText(inputText);
		treeItem.setData( element );


		//Select Tree Item.
		_tree.setSelection( new TreeItem[]{treeItem} );

		//create new state named Normal
		createNewState( "normal", element );

		//mark changes as dirty
		fireDirtyChange();
		_componentSection.clearCheckMarks();
	}

	/**
	 * From one of the Add State methods, this will setup the _tree and Document structures as well as the Property Grid.
	 * @param stateName String name of the state.
	 * @param element Element to have the state added as a child.
	 */
	private void createNewState( String stateName , Element element ){

		//Make sure parent is style.  If style then add state element.  If state then add state at parent level.
		Element parent = element;
		// Assumes a tree item is selected; createStyle selects the new style before calling here,
		// and addStateEvent is only reachable when the Add State button was enabled by a non-empty
		// selection.
		TreeItem parentTreeItem = _tree.getSelection()[0];
		// A state cannot hold another state, so when a state is selected the new state goes to its
		// parent style, both in the DOM and in the tree.
		if( !element.getTagName().equals("style") ){
			parent = (Element)element.getParentNode();
			parentTreeItem = _tree.getSelection()[0].getParentItem();
		}

		//Create state element.
		Element state = _document.createElement( stateName );

		//Attach new element to parent DOM element
		parent.appendChild( state );

		//Attach new tree item as child of parent tree item.
		TreeItem child = new TreeItem(parentTreeItem, 0);
		child.setData( state );
		child.setText( stateName );

		//Select newly added child
		_tree.setSelection( new TreeItem[] {child} );

		//Show the new children's DOM attributes in the Property Grid
		_styleAttributeSection.displayProperties(state);

		//Update buttons.
		updateButtons();
	}


	/**
	 * Set the reference to the Style Attribute section.
	 * @param styleAttributeSection
	 */
	public void setStyleAttributeSection( StyleAttributeSection styleAttributeSection ) {
		_styleAttributeSection = styleAttributeSection;
	}

	/**
	 * Set the reference to the Style Component section.
	 * @param componentSection
	 */
	public void setComponentSection( ComponentSection componentSection ) {
		_componentSection = componentSection;
	}

	/**
	 * Get the first selected Tree element.
	 * @return Element currently selected Tree element.
	 */
	public Element getSelectedElement(){

		TreeItem[] children = _tree.getSelection();
		if( children.length == 0 )
			return null;

		TreeItem selectedItem = children[0];
		return (Element)selectedItem.getData();
	}
}
