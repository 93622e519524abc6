package com.obnonor.data.wizards.iterator;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.common.utils.SWTUtil;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * The "Add Component" dialog.
 */
public class ComponentDialog extends TrayDialog
{

    /** parent component.*/
	private String parentComponent;

    /** the dialog title.*/
    private String title = "Add Component"; //$NON-NLS-1$

    /** the components table viewer*/
	private TableViewer componentsTableViewer;

    /** the schema parser.*/
	private SchemaParser schemaParser;

    /** the combo for entering a customize component name.*/
	private Combo customizeCombo;
	
    /** whether change input or not.*/
	private boolean changeInput = false;

    /** the added component name.*/
    private String addComponentName;
	
    /** radio buttons for selecting schema component or not.*/
	private Button  useCustomComponent,notUseCustomComponent;
	
	/**
	 * Constructor.
	 * @param shell the current shell.
	 * @param parentComponent the parent component name.
	 * @param model the element model.
	 */
	public ComponentDialog(Shell shell, String parentComponent, ElementModel model)
	{
		super(shell);

		this.parentComponent = parentComponent;
		schemaParser = getSchemaParser(model);

		// deactivate the default help.
		setHelpAvailable(false);
	}
	
	/**
	 * Override the parent class method.
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent)
	{
		// The OK button only exists once the parent bar is built; it starts disabled until a table
		// row is picked or the combo holds non-blank text.
		Control control = super.createButtonBar(parent);

		getButton(IDialogConstants.OK_ID).setEnabled(false);

		return control;
	}

	/**
	 * Override this method to configure the shell.
	 * The dialog title is specifed.
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);

		if (title != null)
			newShell.setText(title);
	}

	/**
	 * Override the parent class method.
	 * @param parent the parent component.
	 * @return the styled dialog area.
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent,SWT.NONE);
		composite.setLayout(new GridLayout());
		
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 300;
		composite.setLayoutData(gridData);

		Label  useLabel = new Label(composite,SWT.LEFT);
		
		useLabel.setText("Select component type"); //$NON-NLS-1$
		SWTUtil.setBold(useLabel);
		
		//create the first radio button for using schema component.
		useCustomComponent = new Button(composite,SWT.RADIO );
		useCustomComponent.setText("Schema components (Select an existing schema component)"); //$NON-NLS-1$
		useCustomComponent.addSelectionListener(new SelectionAdapter(){
			/** use customize component or not. 
			 * @param event the selection event.
			 */
			public void widgetSelected(SelectionEvent event)
			{
				boolean selected = ((Button) event.widget).getSelection();

				if(selected)
				{
					// The table and combo are toggled as a pair so that okPressed can tell which
					// source to read by which one is enabled.
					componentsTableViewer.getTable().setEnabled(true);
					customizeCombo.setEnabled(false);
					//set the button enable.
					if (componentsTableViewer.getTable().getSelectionIndex() > -1)
						getButton(IDialogConstants.OK_ID).setEnabled(true);
					else
						getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			}
		});
		
		//create the table for useing schema component.
		createSchemaComponent(composite);
		
		//the second radio button for using customize component.
		notUseCustomComponent = new Button(composite,SWT.RADIO );
		notUseCustomComponent.setText("Customize components (fill customize component name or select a customize component)"); //$NON-NLS-1$
		notUseCustomComponent.addSelectionListener(new SelectionAdapter(){
			
			/** use customize component or not. 
			 * @param event the selection event.
			 */
			public void widgetSelected(SelectionEvent event)
			{
				boolean selected = ((Button) event.widget).getSelection();
				if(selected)
				{
					componentsTableViewer.getTable().setEnabled(false);
					customizeCombo.setEnabled(true);
					String text = customizeCombo.getText() ;
					// Blank or whitespace-only text keeps OK disabled, e.g. "  " does not count as
					// a name.
					if (text != null && text.trim().length() > 0 )
						getButton(IDialogConstants.OK_ID).setEnabled(true);
					else
						getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			}
		});
		
		//create combo for useing customize component.
		createCustomizeComponent(composite);

		// The table is filled from the parent's allowed child tags; with none, the custom combo is
		// preselected instead.
		List<TableComponent> input =  getTableInputFromTagName(parentComponent);	
		
		componentsTableViewer.setInput(input);
		
		// if has schema components.
		if (input.size()>0 )
		{				
			useCustomComponent.setSelection(true);
			notUseCustomComponent.setSelection(false);
			componentsTableViewer.getTable().setEnabled(true);
			customizeCombo.setEnabled(false);
		}
		else
		{
			useCustomComponent.setSelection(false);
			notUseCustomComponent.setSelection(true);
			componentsTableViewer.getTable().setEnabled(false);
			customizeCombo.setEnabled(true);
		}
		
		return composite;
	}
	
	/**
	 * Create the schema component.
	 * @param parent the parent composite.
	 */
	private void createSchemaComponent(Composite parent)
	{
		// the table viewer of available components.
		componentsTableViewer = new TableViewer(parent, SWT.FULL_SELECTION|SWT.BORDER|SWT.V_SCROLL);
		// Spans two rows and grabs spare space so the table takes most of the dialog height.
		GridData gridData = new GridData(GridData.FILL,GridData.FILL, true, true, 1, 2);
		gridData.heightHint = 80;
		gridData.widthHint = 200;
		componentsTableViewer.getTable().setLayoutData(gridData);
		componentsTableViewer.setContentProvider(new ArrayContentProvider());
		componentsTableViewer.setLabelProvider(new TableLabelProvider());
		componentsTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			/**
			 * @param event the selection change event.
			 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
			 */
			public void selectionChanged(SelectionChangedEvent event)
			{
				// if a row is selected then enable the OK button.
				if (componentsTableViewer.getTable().getSelectionIndex() > -1 )
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				else
					getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		});
	}
	
	/**
	 * Create the customize component.
	 * @param parent the parent composite.
	 */
	private void createCustomizeComponent(Composite parent)
	{
		//the combo widget for enter custom component.
		customizeCombo = new Combo(parent, SWT.BORDER);
		customizeCombo.setLayoutData(new GridData(
				SWT.FILL,SWT.TOP, true, false));
		customizeCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event)
			{
				String text = customizeCombo.getText() ;
				if (text != null && text.trim().length() > 0 )
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				else
					getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		});
	}

	/**
	 * Sets the parent component name.
	 * @param parentComponent the parent's component name.
	 */
	public void setParentComponent(String parentComponent)
	{
		// The table is only marked for refresh when a name was already set and the new one
		// differs; setting the same name clears any pending refresh.
		if (this.parentComponent != null && !this.parentComponent.equals(parentComponent))
		{
			this.parentComponent = parentComponent;
			this.changeInput = true;
		}
		else
			this.changeInput = false;
	}

	/**
	 * Both branches can run if both widgets are enabled, in which case the combo text wins; in
	 * practice the radio handlers keep exactly one enabled.
	 */
	protected void okPressed()
	{
		// if using schema component.
		if(componentsTableViewer.getTable().getEnabled())
		{
			// Assumes a row is selected, which the OK enabling rules ensure; with no selection
			// this index would fail.
			this.addComponentName = (((TableComponent)componentsTableViewer.getTable().getSelection()[0].getData()).getTagName());
		}
		
		//add custom component.
		if(customizeCombo.getEnabled())
			this.addComponentName = customizeCombo.getText();
			
		super.okPressed();
	}

	/**
	 * Override the parent class method.
	 * If the dialog has input change then updates the table input.
	 * @return the opend dialog value.
	 * @see org.eclipse.jface.window.Window#open()
	 */
	public int open()
	{
		// Refreshes the table before the window opens so a parent changed via setParentComponent
		// shows its own children; the flag is cleared so later opens skip the rebuild.
		if(changeInput && componentsTableViewer != null && !componentsTableViewer.getTable().isDisposed())
		{
			List<TableComponent> input = getTableInputFromTagName(parentComponent);
			componentsTableViewer.setInput(input);
			changeInput = false;
		}
		return super.open();
	}

	/**
	 * Return the addComponentName.
	 * @return String
	 */
	public String getAddComponentName()
	{
		return addComponentName;
	}

	/**
	 * Get the input from the specified tag name.
	 * @param tagName the tag name.
	 * @return the table inputs.
	 */
	private List<TableComponent> getTableInputFromTagName(String tagName)
	{
		// the input array.
		List<TableComponent> input = new ArrayList<TableComponent>();

		// set the input of the table.
		String[] tags = schemaParser.getTagNames(tagName, null);

		for (String tag: tags)
		{
			input.add(new TableComponent(tag, tag));
		}

		return input;
	}
	
	/**
	 * Get the schema parser for the specified file.
	 * @param model the component model.
	 * @return the scheme parser of the file.
	 */
	private SchemaParser getSchemaParser(
			ElementModel model)
	{
		String namespaceUri = model.getNamespaceUri();

		// A blank or missing namespace falls back to the designer's UI schema parser; otherwise
		// the project schema repository is asked for that namespace.
		if (namespaceUri == null || namespaceUri.trim().length() == 0)
			return model.getDesigner().getUiSchemaParser();
		else
		{
			SchemaParser parser = SchemaManager.getSchemaRepository(model.getDesigner().getProject())
					.getSchemaParser(namespaceUri);

			return parser;
		}
	}

	/**
	 * TableLabelProvider class for the table.
	 */
	private class TableLabelProvider extends LabelProvider
	{

		/**
		 * @param element the element.
		 * @return the label.
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element)
		{
			if (element instanceof TableComponent)
			{
				return ((TableComponent)element).getComponentName();
			}

			// Non-TableComponent elements get no label.
			return null;

		}

		/**
		 * @param element the element.
		 * @return the label image.
		 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
		 */
		public Image getImage(Object element)
		{
			Image image = null;

			if (element instanceof TableComponent)
			{
				image = ObnonorImages.createTagImage(((TableComponent)element).getTagName());
				// Falls back to a generic XML element icon when no tag-specific image is
				// available.
				if (image == null)
				{
					image = DesignerPluginImages.getImage("com.obnonor.designer.xml_element.gif"); //$NON-NLS-1$
				}

			}

			return image;
		}
	}

	/**
	 * The component displayed in the panels table.
	 */
	private class TableComponent {


		String componentName;
		String tagName;

		/**
		 * Constructor.
		 * @param componentName the table component name.
		 * @param tagName the tag name of this component.
		 */
		public TableComponent(String componentName, String tagName) {
			this.componentName = componentName;
			this.tagName = tagName;
		}

		/**
		 * Get the table component name.
		 * @return the component name.
		 */
		public String getComponentName() {
			return componentName;
		}
		/**
		 * Get the table component's tag name.
		 * @return the component's tag name.
		 */
		public String getTagName() {
			return tagName;
		}
	}
}
