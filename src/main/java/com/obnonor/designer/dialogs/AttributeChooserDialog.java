/*
 * Dialog that lists the attributes an element can take, lets the user pick one and shows its
 * description in an embedded browser. The caller's Properties object is both input and output: the
 * constructor fills in tag, designer, project, namespace and a default name, getAttributes builds
 * the rows from that data, and each selection writes the chosen name, value and description back
 * into it for the caller to read after OK. Rows come from an optional text node, one editable
 * custom-attribute row, schema attributes for the tag and any extra attributes already on the
 * model, sorted by name.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.controls.TableLayoutComposite;
import com.obnonor.designer.decorators.DescriptionFormatter;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.xsd.XSDAnnotation;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDAttributeUse;
import org.eclipse.xsd.XSDTypeDefinition;

public class AttributeChooserDialog extends TrayDialog 
{
    // Column indexes.
	private final static int NAME_COLUMN = 0;
    /**
     * Both indexes also index PROPERTIES, which serve as the viewer's column properties for the
     * cell modifier, so the array order must match them.
     */
    private final static int VALUE_COLUMN = 1;
       
    // Custom attribute
    private final static String CUSTOM_ATTRIBUTE = "customAttribute";
    
    // Column properties
    private final static String[] PROPERTIES = {"Name", "Value"};
    
    // Configuration keys
    public static final String TAG_KEY = "tag";
    public static final String NAME_KEY = "name";
    /**
     * The model, designer and project entries hold objects rather than strings, so they are read
     * with get; getProperty returns null for non-String values.
     */
    public static final String MODEL_KEY = "model";
    public static final String VALUE_KEY = "value";
    public static final String PROJECT_KEY = "project";
    public static final String DESIGNER_KEY = "designer";
    public static final String NAMESPACE_KEY = "namespace";
    public static final String DESCRIPTION_KEY = "description";
    
    // descriptions
    private final static String NO_DESCRIPTION = "No description.";
    
    private Browser description;
    private Properties configuration;
	private TableViewer attributeViewer;
	
	public AttributeChooserDialog(Shell parentShell, Properties configuration) {
		super(parentShell);
		
		// Save configurations.
		this.configuration = configuration;
		
		// RESIZE is added to the default shell style so the table and browser, both laid out with
		// grabbing GridData, grow with the dialog.
		int shellStyle = getShellStyle();
		shellStyle |= SWT.RESIZE;
		setShellStyle(shellStyle);
		
		// Derive properties from the element model.
		ElementModel model = (ElementModel)configuration.get(MODEL_KEY);
		// A model, when given, overrides any tag, designer and project the caller set; the
		// namespace is only set when the model has one.
		if(model != null){
			configuration.setProperty(TAG_KEY, model.getLocalName());
			configuration.put(DESIGNER_KEY, model.getDesigner());
			configuration.put(PROJECT_KEY, model.getDesigner().getProject());
			
			String namespace = model.getNamespaceUri();
			if(namespace != null){
				configuration.setProperty(NAMESPACE_KEY, namespace);
			}	
		}
		
		// Set necessary properties if they are not set. 
		Designer designer = (Designer)configuration.get(DESIGNER_KEY);
		// These fallbacks run after the model step: the designer comes from the active designer,
		// then the project from that designer or, when there is none, from the active project;
		// either may still end up null.
		if(designer == null){
			configuration.put(DESIGNER_KEY, DesignerIDEHelper.getActiveDesigner());
		}
		
		IProject project = (IProject)configuration.get(PROJECT_KEY);
		if(project == null){
			designer = (Designer)configuration.get(DESIGNER_KEY);
			if(designer != null){
				configuration.put(PROJECT_KEY, designer.getProject());
			}else{
			    configuration.put(PROJECT_KEY, IDEHelper.getActiveProject());	
			}
		}
		
		String name = configuration.getProperty(NAME_KEY);
		// An empty name defaults to text, which create uses to preselect the row of that name if
		// there is one.
		if(name == null || name.length() == 0){
			configuration.setProperty(NAME_KEY, "text");
		}
		
		setHelpAvailable(false);
	}

	@Override
    public void create()
    {
		// super.create builds the dialog area and the button bar, so the viewer input and the OK
		// button both exist when the selection is set below.
		super.create();
		
		@SuppressWarnings("unchecked")
		List<AttributeNode> nodes = (List<AttributeNode>)attributeViewer.getInput();
		
		// Select the associated attribute node.	
		String name = configuration.getProperty(NAME_KEY);
		if(name != null && name.length() > 0){
			// The first row whose name equals the configured name is selected; setSelection fires
			// the selection listener, which copies that row's fields back into the configuration.
			for(AttributeNode node : nodes){
				if(node.getName().equals(name)){
					attributeViewer.setSelection(new StructuredSelection(node));
					break;
				}
			}
		}
		
		// Falls back to the first row in sorted order; the list always holds at least the
		// custom-attribute row, so something is selected whenever no name matched.
		if(attributeViewer.getSelection().isEmpty() && nodes.size() > 0){
			attributeViewer.setSelection(new StructuredSelection(nodes.get(0)));
		}
		
		// Validate the page
		validatePage();
    }

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("Attribute Chooser");
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttons = super.createButtonBar(parent);
		
		// Disable ok button at the beginning.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		
		return buttons;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
	    Composite container = (Composite)super.createDialogArea(parent);
	    GridLayout layout = (GridLayout)container.getLayout();
	    // Two grid columns, while the table and the browser box each span both, so they stack
	    // vertically.
	    layout.numColumns = 2;
	    
	    // Create a table layout == table + layout
	    final TableLayoutComposite tableLayoutComposite
	        = new TableLayoutComposite(container, SWT.NONE);
	    
	    // Used for wrapping the table.
	    tableLayoutComposite.addColumnData(new ColumnWeightData(56, true));
	    // Weights 56 and 45 split the table width between name and value; only the name column is
	    // resizable.
	    tableLayoutComposite.addColumnData(new ColumnWeightData(45, false));
	    
	    // Create the table.  	
		final Table table = new Table(tableLayoutComposite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Display the name column
		final TableColumn nameCol = new TableColumn(table, SWT.NONE, NAME_COLUMN);
		nameCol.setResizable(true);
		nameCol.setText(PROPERTIES[NAME_COLUMN]);
		
		// Display the value column
		final TableColumn valueCol = new TableColumn(table, SWT.NONE, VALUE_COLUMN);
		valueCol.setResizable(false);
		valueCol.setText(PROPERTIES[VALUE_COLUMN]);
		
		// Register a control listener to the name column and
		// resize the value column when the name column is resized.
		nameCol.addControlListener(new ControlAdapter(){
			@Override
            public void controlResized(ControlEvent e){
				// Keeps the two columns filling the client area: with a 400-pixel area and the
				// name dragged to 450, the name is clamped to 400 and the value gets 0; with the
				// name at 250 the value gets 150.
				int totalWidth = table.getClientArea().width;
				if(nameCol.getWidth() > totalWidth){
					nameCol.setWidth(totalWidth);
				}
				valueCol.setWidth(totalWidth - nameCol.getWidth());
			}
		});
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.heightHint = SWTUtil.getTableHeightHint(table, 10);
		tableLayoutComposite.setLayoutData(gd);
		
		// Attach a table viewer to the table.
		attributeViewer = new TableViewer(table);
		
		// Define the content provider.
		attributeViewer.setContentProvider(new ArrayContentProvider());
		
		// Define the label provider.
		attributeViewer.setLabelProvider(new AttributeLabelProvider());
		
		// Define the cell modifier.
		attributeViewer.setCellModifier(new AttributeCellModifier());
		attributeViewer.setColumnProperties(PROPERTIES);
		
		// Only the name column gets an editor; the value slot stays null, so values are shown but
		// never edited in place.
		CellEditor[] cellEditors = new CellEditor[PROPERTIES.length];
		cellEditors[NAME_COLUMN] = new TextCellEditor(table);
	    
		attributeViewer.setCellEditors(cellEditors);
		
		attributeViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
            public void selectionChanged(SelectionChangedEvent event)
            {
				ISelection selection = event.getSelection();
			    // updatePage runs only for a non-empty selection, but validatePage runs every
			    // time, so OK is disabled again when the selection is cleared.
			    if(selection instanceof StructuredSelection){
			    	AttributeNode node = 
			    		(AttributeNode)((StructuredSelection)selection).getFirstElement();
			    	if(node != null){
			    	    updatePage(node);
			    	}
			    }
			    validatePage();
            }			
		});
		
		attributeViewer.addDoubleClickListener(new IDoubleClickListener(){
			@Override
            public void doubleClick(DoubleClickEvent event)
            {
				// Double-clicking accepts the dialog at once, with whatever the current selection
				// last wrote into the configuration.
				okPressed();
            }		
		});
		
		Composite labelContainer = new Composite(container, SWT.BORDER);
	    GridLayout labelContainerLayout = new GridLayout(1, false);
	    labelContainerLayout.marginWidth = 0;
	    labelContainerLayout.marginHeight = 0;
	    labelContainer.setLayout(labelContainerLayout);
	    GridData labelGD = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
	    labelContainer.setLayoutData(labelGD);
	    
		description = new Browser(labelContainer, SWT.NONE);
	    GridData descriptionGD = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
	    // The hints give the browser a starting size of 450 by 100 pixels; it still grows with the
	    // dialog.
	    descriptionGD.widthHint = 450;
	    descriptionGD.heightHint = 100;
	    	
	    description.setLayoutData(descriptionGD);	
	    
		// Set the input for the viewer.
		attributeViewer.setInput(getAttributes());
		
		return container;
	}
	
	private String getDescription(AttributeNode node){
		// Builds an HTML fragment such as <b>width:</b><br><br> followed by the description, then
		// wraps it in the formatter's template for the browser.
		String desc = "<b>" + node.getName() + ":</b><br><br>" + node.getDescription();
		return DescriptionFormatter.getInstance().format(desc);
	}
	
	/**
	 * Writes the node's fields into the shared configuration. A null value removes the earlier
	 * value; other null fields leave the earlier entries in place. The browser text
	 * changes only when the node has a description.
	 */
	protected void updatePage(AttributeNode node){
		if(node.getName() != null){
		    configuration.setProperty(NAME_KEY, node.getName());
		}
		
		if(node.getValue() != null){
			configuration.setProperty(VALUE_KEY, node.getValue());
		}else{
			configuration.remove(VALUE_KEY);
		}
		
		// Every row built by getAttributes sets a description, so in practice the browser text
		// follows each selection.
		if(node.getDescription() != null){
			configuration.setProperty(DESCRIPTION_KEY, node.getDescription());
			description.setText(getDescription(node));
		}
	}	
	
	/**
	 * Determines if the information in this dialog page is valid and
	 * enables the OK button accordingly.
	 * 
	 * @return true if an attribute node is selected, false otherwise.
	 */
	protected boolean validatePage(){
		boolean pageComplete = false;

	    ISelection selection = attributeViewer.getSelection();
	    if(selection != null && selection instanceof StructuredSelection){
		    IStructuredSelection qsel = (IStructuredSelection) selection;
	
		    // Only a selected AttributeNode completes the page; the OK button is looked up here,
		    // so this must run after the button bar exists.
		    pageComplete = qsel.getFirstElement() instanceof AttributeNode;
		    getButton(IDialogConstants.OK_ID).setEnabled(pageComplete);		
	    }
	    
		return pageComplete;
	}
	
	private List<AttributeNode> getAttributes()
    {
		List<AttributeNode> attributes = new ArrayList<AttributeNode>();
		ElementModel model = (ElementModel)configuration.get(MODEL_KEY);
		// The tag comes from the model when there is one, otherwise from the tag key set by the
		// caller.
		String tag = model != null ? model.getLocalName() : configuration.getProperty(TAG_KEY);
		
		boolean containsText = false;
		
		// The text entry is a Boolean put by the caller, separate from the name key; when it is
		// absent the text row is left out.
		if(configuration.get("text") != null){
			containsText = (Boolean)configuration.get("text");
		}
		
		// Add Text node.
		if(tag.equals("textArea") && containsText)
		{
			// The text row reads its value from the model's element text, so this branch needs a
			// model as well as a textArea tag and the flag.
			AttributeNode node = new AttributeNode();
			node.setType(AttributeNode.CUSTOMIZED);
			node.setName("text");
			node.setValue(model.getElementText());
			node.setDescription("TextArea's text child node");
			attributes.add(node);
		}
		
		// Add Custom Attribute node.
		AttributeNode node = new AttributeNode();
		node.setType(AttributeNode.MODIFIABLE);
		node.setName(CUSTOM_ATTRIBUTE);
		node.setDescription("Used to define a custom attribute.");
		
		attributes.add(node);
		
		// Add Schemitized Attributes
	    SchemaParser parser = getSchemaParser();
	    	    
	    // The tag is read again from the configuration, which the constructor already set from the
	    // model's local name when a model is given.
	    tag = configuration.getProperty(TAG_KEY);
	    
	    if(parser != null){
		    EList<XSDAttributeUse> properties = parser != null ? parser.getProperties(tag) : null;
		    if(properties != null){
			    // Each attribute use declared for the tag in the schema becomes a SCHEMATIZED row
			    // holding the model's current value, or null when there is no model.
			    for(int i = 0, length = properties.size(); i < length; i++){
			    	XSDAttributeUse xsdUse = properties.get(i);
			    	AttributeNode attribute = new AttributeNode();
			    	
			    	String name = xsdUse.getAttributeDeclaration().getName();
			    	attribute.setType(AttributeNode.SCHEMATIZED);
			    	attribute.setName(name);
			    	attribute.setValue(model != null ? model.getAttribute(name) : null);
			    	attribute.setDescription(getAttributeDescription(parser, xsdUse));
			    	attributes.add(attribute);
			    }
		    }
	    }
	    
	    // Add Custom Attributes
	    if(model != null){
		    String[] attributeNames = model.getAttributeNames();
		    // Model attributes whose names match no row built so far are added as CUSTOMIZED rows,
		    // so a schema attribute already set on the model shows once, with its schema
		    // description.
		    for(String name : attributeNames){
		    	boolean found = false;
		    	for(AttributeNode attribute : attributes){
		    		if(name.equals(attribute.getName())){
		    			found = true;
		    			break;
		    		}
		    	}
		    	
		    	if(!found){
			    	AttributeNode attribute = new AttributeNode();
			    	attribute.setType(AttributeNode.CUSTOMIZED);
			    	attribute.setName(name);
			    	attribute.setValue(model.getAttribute(name));
			    	attribute.setDescription("Customized attribute.");
			    	// The insert position does not matter, since the whole list is sorted by name
			    	// just below with case-sensitive String.compareTo, where Zeta comes before
			    	// alpha.
			    	attributes.add(1, attribute);
		    	}
		    }
	    }
	    
	    // Sort the attributes
	    Collections.sort(attributes);
	    
		return attributes;
    }
	
	private SchemaParser getSchemaParser()
	{
		 SchemaParser parser = null;
		 
		 IProject project = (IProject)configuration.get(PROJECT_KEY);
		 String namespace = configuration.getProperty(NAMESPACE_KEY);
		 
		 // A namespace selects that namespace's parser from the project's schema repository;
		 // without one the designer's UI parser is used, and only when there is no designer the
		 // repository's UI parser for the project.
		 if(namespace != null && namespace.length() > 0){
			 parser = SchemaManager.getSchemaRepository(project).getSchemaParser(namespace);
		 }else{
			 Designer designer = (Designer)configuration.get(DESIGNER_KEY);
			 if(designer != null){
		         parser = designer.getUiSchemaParser();
			 }else{
			     parser = SchemaManager.getSchemaRepository(project).getUiSchemaParser(project);
			 }
		 }
		 
		 return parser;
	}
	
	public String getAttributeDescription(SchemaParser parser, XSDAttributeUse attributeUse)
	{
		String description = null;
		XSDAttributeDeclaration attributeDeclaration = attributeUse.getAttributeDeclaration();
		if (attributeDeclaration != null) {
			XSDAnnotation annotation = attributeDeclaration.getAnnotation();
			// The attribute's own annotation is tried first; when it gives null or only
			// whitespace, the annotation on the attribute's type is used instead.
			description = parser.getAnnotationDescription(annotation);

			if (description == null || description.trim().length() == 0) {
				XSDTypeDefinition simpleType = attributeDeclaration.getType();
				if (simpleType != null) {
					description = parser.getAnnotationDescription(simpleType.getAnnotation());
				}
			}
		}
		
		// Only null becomes the fixed text: a whitespace-only description with no type to fall
		// back on is returned as is, while a type whose annotation gives null ends as No
		// description.
		if(description == null){
			description = NO_DESCRIPTION;
		}
		
		return description;
	}
	
	/**
	 * One table row: the attribute name, its current value on the model or null, its description,
	 * and a type that decides whether the name is editable.
	 */
	private class AttributeNode implements Comparable<AttributeNode>
	{
		public static final short MODIFIABLE = 0;
		public static final short CUSTOMIZED = 1;
		public static final short SCHEMATIZED = 2;
		
		private short type;
		
		private String name;
		private String value;
		private String description;
		
		public AttributeNode()
        {
			// Rows default to SCHEMATIZED; getAttributes sets the type explicitly for the text,
			// custom and model-only rows.
			type = SCHEMATIZED;
        }

		public short getType()
        {
        	return type;
        }

		public void setType(short type)
        {
        	this.type = type;
        }

		public String getName()
        {
        	return name;
        }

		public void setName(String name)
        {
        	this.name = name;
        }

		public String getValue()
        {
        	return value;
        }

		public void setValue(String value)
        {
        	this.value = value;
        }

		public String getDescription()
        {
        	return description;
        }

		public void setDescription(String description)
        {
        	this.description = description;
        }
		
        @Override
        public int compareTo(AttributeNode node)
        {
	        // Orders rows by name alone, so two rows with the same name compare as equal.
	        return name.compareTo(node.getName());
        }
	}
	
	private class AttributeLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		@Override
        public Image getColumnImage(Object element, int columnIndex)
        {
	        return null;
        }

		@Override
        public String getColumnText(Object element, int columnIndex)
        {
			// Any column index other than the two known ones yields null.
			String value = null;
			AttributeNode node = (AttributeNode)element;
			switch(columnIndex){
			    case NAME_COLUMN:
			    	value = node.getName();
			    	break;
			    case VALUE_COLUMN:
			    	value = node.getValue();
			    	break;		    	
			}
			
	        return value;
        }		
	}
	
	private class AttributeCellModifier implements ICellModifier
	{
		@Override
        public boolean canModify(Object element, String property)
        {
			boolean canModify = false;
			// Editing is limited to the name column of the MODIFIABLE row; every other cell
			// reports false, so no editor opens for it.
			if(property.equals(PROPERTIES[NAME_COLUMN])){
				AttributeNode node = (AttributeNode)element;				
				canModify = node.getType() == AttributeNode.MODIFIABLE;
			}
			return canModify;
        }

		@Override
        public Object getValue(Object element, String property)
        {
			Object value = null;
			
			if(property.equals(PROPERTIES[NAME_COLUMN])){
				AttributeNode node = (AttributeNode)element;				
				// Supplies the current name as the editor's starting text; every other cell gets
				// null.
				if(node.getType() == AttributeNode.MODIFIABLE){
				    value = node.getName();
				}
			}
			
	        return value;
        }

		@Override
        public void modify(Object element, String property, Object value)
        {
			if(property.equals(PROPERTIES[NAME_COLUMN])){
				// The modifier receives the TableItem here rather than the row object, so the node
				// is taken from the item's data.
				TableItem item = (TableItem)element;
				AttributeNode node = (AttributeNode)item.getData();
				// Can only modify the modifiable node's attribute name.
				if(node.getType() == AttributeNode.MODIFIABLE){
				    String name = (String)value;
				    // An unchanged name is ignored; a new name refreshes only that row, without
				    // sorting again, and updatePage copies it into the configuration so the caller
				    // reads it after OK.
				    if(!node.getName().equals(name)){
					    node.setName(name);
					    attributeViewer.refresh(node);
					    updatePage(node);
				    }
				}
			}
        }		
	}
}
