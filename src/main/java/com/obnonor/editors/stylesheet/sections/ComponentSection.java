/*
 * Shows a tree of the schema's non-abstract complex types, each holding its attributes grouped
 * under category nodes. It lets the user add one of those attributes to the current style through
 * StyleSection.addAttribute. An attribute is chosen either by selecting a leaf, which copies its
 * name into a text field, and then pressing Add, or by double-clicking a leaf. _attributeNameMap
 * links every attribute name to all tree items carrying it, so displayProperties(Element) can put
 * a check image on each attribute present on an element and clearCheckMarks can later reset
 * exactly those. createSectionBody must run before displayProperties(Element), and setStyleSection
 * must be called before any add.
 */
package com.obnonor.editors.stylesheet.sections;

import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.editors.core.GenericSection;

import java.util.HashMap;
import java.util.LinkedList;

import org.eclipse.emf.common.util.EList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ComponentSection extends GenericSection
{
    private Tree _tree = null;
    private Text _attribute = null;
    private Button _add = null;
    private StyleSection _styleSection = null;
    /**
     * Set when a double-click has just added an attribute; the next default-selection event only
     * resets it instead of calling selectionChanged, which would put the selected item's name back
     * into the field that was just cleared.
     */
    private boolean _justDClicked = false;
    /**
     * Maps an attribute name to every tree item with that name, across all components; filled by
     * addToTree.
     */
    private HashMap<String, LinkedList<TreeItem>> _attributeNameMap = null;
    /**
     * Attribute names given the check image by the last displayProperties(Element) call; may
     * include names that have no tree item.
     */
    private LinkedList<String> _highlighted = null;
	private SchemaParser fSchemaParser;

    public ComponentSection(SchemaParser schemaParser)
    {
		fSchemaParser = schemaParser;
    } // ComponentSection

    public void createSectionBody(Composite parent)
    {
        // Three columns: the tree spans all of them, then the label, the text field and the Add
        // button share the next row.
        parent.setLayout( new GridLayout( 3, false ) );

        _formToolkit.paintBordersFor( parent );

        //================== Set up the tree =============================
        _tree = _formToolkit.createTree( parent, SWT.FLAT );

        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 3;
        gridData.heightHint = 200;
        _tree.setLayoutData( gridData );

        _tree.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e) {
                selectionChanged( e );
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                if (_justDClicked) {
                    _justDClicked = false;
                }
                else {
                    selectionChanged( e );
                }
            }
        });

        _tree.addMouseListener( new MouseListener() {
            public void mouseDoubleClick(MouseEvent e)
            {
                // Double-clicking a component or category node adds nothing; only attribute items
                // are leaves.
                boolean leaf = isLeaf( e.x, e.y );

                if (leaf) {
                    String attribute = _attribute.getText();

                    // The field is filled by the selection handler, so an empty field means no
                    // attribute item was selected.
                    if (!attribute.equals( "" )) {
                        _styleSection.addAttribute( attribute );
                        _justDClicked = true;
                        _attribute.setText( "" );
                    }
                }
            }
            public void mouseDown(MouseEvent e) {}
            public void mouseUp(MouseEvent e) {}

        } );

        //================== Set up the text and the buttons =================
        _formToolkit.createLabel( parent, "Attribute" );
        _attribute = _formToolkit.createText( parent, "" );
        GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
        _attribute.setLayoutData( gridData2 );

        _attribute.addModifyListener( new ModifyListener()
        {
            public void modifyText(ModifyEvent e) {
                String text = _attribute.getText();
                _add.setEnabled( text != null && text.length() > 0 );
            }
        });

        _add = _formToolkit.createButton( parent, "Add", SWT.NONE );
        GridData gridData3 = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gridData3.widthHint = 60;
        _add.setLayoutData( gridData3 );
        _add.addSelectionListener(new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e) {
                String attribute = _attribute.getText();

                // Unlike the double-click path, the field keeps its text after adding.
                _styleSection.addAttribute( attribute );
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
        });

        _add.setEnabled( false );     // Only enabled when text is entered in the attribute text field.

        _highlighted = new LinkedList<String>();

        loadComponents();
    } // createSectionBody

    /**
     * Finds the item under the point by walking row bounds level by level, then reports whether
     * that item has no children. At each level it scans items top to bottom; when an item lies
     * below the point, or the last item is reached, the point must be among the children of the
     * previous or last item, so the scan restarts on that child array. Example: top items A at
     * y=0, B at y=20 with children at y=40 and 60, C at y=80; a click at y=65 passes C, descends
     * into B and matches the child at 60.
     */
    private boolean isLeaf(int x, int y)
    {
        TreeItem[] items = _tree.getItems();
        TreeItem foundItem = null;

        for( int i=0; i < items.length; i++ )
        {
            Rectangle rectangle = items[i].getBounds();

            int y1 = rectangle.y;

            if (rectangle.contains( x, y )) {
                foundItem = items[i];
                break;
            }
            else if(y1 > y || i == items.length - 1) {
                // The point is above the first item of this level, so nothing matches.
                if (y1 > y && i == 0) {
                    break;
                }
                else {
                    items = items[(y1 > y) ? i-1 : i].getItems();

                    if (items.length == 0) {
                        break;
                    }
                    else {
                        // Set to -1 so the loop increment restarts the scan at index 0 of the
                        // child array.
                        i = -1;
                    }
                }
            }
        }

        if (foundItem == null) {
            return( false );
        }

        // Component and category items have children, so only attribute items count as leaves.
        if (foundItem.getItemCount() > 0) {
            return( false );
        }
        return( true );
    } // isLeaf()

    private void loadComponents()
    {
        _attributeNameMap = new HashMap<String, LinkedList<TreeItem>>();

        EList typeDefinitions = fSchemaParser.getSchema().getTypeDefinitions();
        for( int i=0; i < typeDefinitions.size(); i++ )
        {
            XSDTypeDefinition xsdTypeDefinition = (XSDTypeDefinition)typeDefinitions.get(i);

            if ((xsdTypeDefinition instanceof XSDComplexTypeDefinition)) {
                XSDComplexTypeDefinition xsdComplexTypeDefinition = (XSDComplexTypeDefinition)xsdTypeDefinition;

                if (!xsdComplexTypeDefinition.isAbstract()) {
                    String componentName = SchemaParser.getObnonorComponentName( xsdComplexTypeDefinition );

                    // One top-level item per non-abstract complex type, labelled with its
                    // component name.
                    TreeItem item = new TreeItem( _tree, SWT.NONE );
                    item.setText( componentName );

                    Image image = ObnonorImages.createTagImage( componentName );

                    item.setImage( image );

                    displayProperties( fSchemaParser, item, componentName );

                    // A component without properties gets no children; it is disposed so the tree
                    // lists only components that have attributes to add.
                    if (item.getItemCount() == 0) {
                        item.dispose();
                    }
                }
            }
        }
    } // loadComponents

    /**
        Adds the properties of the given component under the tree item, grouped by category.
    */
    public void displayProperties(SchemaParser parser, TreeItem parentItem, String componentName)
    {
        // Category name to its tree item, local to this component, so the same category name gets
        // a separate node under each component.
        HashMap<String, TreeItem> stackTreeHashMap = new HashMap<String, TreeItem>();

        EList properties = parser.getProperties( componentName );

        for (int i = 0; i < properties.size(); i++) {
            XSDAttributeUse attributeUse = (XSDAttributeUse) properties.get(i);

            XSDAttributeDeclaration attributeDeclaration = attributeUse.getContent();

            addToTree( stackTreeHashMap, parentItem, parser, attributeDeclaration );
        }
    } // displayProperties()

    public TreeItem addToTree(HashMap<String, TreeItem> stackTreeHashMap, TreeItem parentItem, SchemaParser parser, XSDAttributeDeclaration attributeDeclaration)
    {
        String category = "Basic";

        // Attributes without the studio property annotation fall into the Basic category.
        Element annotation = parser.getStudioPropertyElement(attributeDeclaration.getAnnotation());

        if( annotation != null )
        {
            category = annotation.getAttribute( "category" );   // This could have a blank value for the category.
                                                                // If that's the case, we need to set it
                                                                // as the default "Basic".

            if (category == null || category.length() == 0) {
                category = "Basic";
            }
        }

        TreeItem categoryTreeItem = stackTreeHashMap.get( category );

        if( categoryTreeItem == null )
        {
            categoryTreeItem = new TreeItem(parentItem, SWT.NONE);
            categoryTreeItem.setText( category );
            categoryTreeItem.setImage( ObnonorImages.styleSheetDefaultSubTreeImage );

            stackTreeHashMap.put( category, categoryTreeItem );
        }

        TreeItem attributeItem = new TreeItem( categoryTreeItem, SWT.NONE );

        String attributeName = attributeDeclaration.getName();
        attributeItem.setText( attributeName );
        // The declaration stored as data marks this as an attribute item; selectionChanged relies
        // on it to tell attribute items from category and component items.
        attributeItem.setData( attributeDeclaration );
        attributeItem.setImage( ObnonorImages.styleSheetDefaultSubTreeImage );

        // The same attribute name can appear under several components, so each name maps to a list
        // of items.
        LinkedList<TreeItem> list = _attributeNameMap.get( attributeName );

        if (list == null) {

            list = new LinkedList<TreeItem>();

            list.add( attributeItem );

            _attributeNameMap.put( attributeName, list );
        }
        else {
            list.add( attributeItem );
        }

        return( attributeItem );
    } // addToTree

    private void selectionChanged(SelectionEvent e)
    {
        TreeItem[] selection = _tree.getSelection();

        // Only attribute items carry data, so selecting a component or category clears the field
        // and disables Add.
        if (selection[0].getData() != null) {
            _attribute.setText( selection[0].getText() );
            _add.setEnabled( true );
        }
        else {
            _attribute.setText( "" );
            _add.setEnabled( false );
        }
    } // selectionChanged

    public void initialize(Document document)
    {}

    public void setStyleSection(StyleSection styleSection)
    {
        _styleSection = styleSection;
    } // setStyleSection

    /**
     * A null element leaves the marks unchanged, and a style element only clears them. For any
     * other element, every tree item whose name matches one of the element's attributes gets the
     * check image, and the name is recorded so clearCheckMarks can undo it.
     */
    public void displayProperties(Element element)
    {
        if (element != null) {

            String tagName = element.getTagName();

            if ((tagName != null) && (tagName.equals( "style" ))) {
                clearCheckMarks();
            }
            else {
                clearCheckMarks();

                NamedNodeMap attributes = element.getAttributes();

                if (attributes != null) {
                    for (int i = 0; i < attributes.getLength(); i++) {
                        Node node = attributes.item( i );

                        if (node != null) {
                            String nodeName = node.getNodeName();

                            if (nodeName != null) {
                                LinkedList list = _attributeNameMap.get( nodeName );

                                if (list != null) {
                                    for( int j=0; j < list.size(); j++ )
                                    {
                                        TreeItem item = (TreeItem)list.get( j );
                                        if (item != null)
                                            item.setImage( ObnonorImages._checkMark );
                                    }
                                }

                                // Recorded even when no tree item has this name; clearCheckMarks
                                // skips such names.
                                _highlighted.add( nodeName );
                            }
                        }
                    }
                }
            }
        }
    } // displayProperties()

    public void clearCheckMarks()
    {
        // Only names recorded in _highlighted are reset, so items that were never marked are left
        // alone.
        for( int i=0; i < _highlighted.size(); i++ )
        {
            String key = _highlighted.get(i);

            LinkedList list = _attributeNameMap.get( key );
            if (list != null) {
                for( int j=0; j < list.size(); j++ )
                {
                    TreeItem item = (TreeItem)list.get( j );
                    item.setImage( ObnonorImages.styleSheetDefaultSubTreeImage  );
                }
            }

        }

        _highlighted.clear();
    }
}
