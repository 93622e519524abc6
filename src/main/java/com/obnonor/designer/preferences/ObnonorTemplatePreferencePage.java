package com.obnonor.designer.preferences;

import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.wizards.AddServletParameterWizard;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.designer.ObnonorDesignerPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * PreferencePage class for managing template categories and templates.
 */
public class ObnonorTemplatePreferencePage extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage
{
	private static final String CATEGORY_DIRECTORY_ATTRIBUTE = "directory";
	private static final String TEMPLATE_NAME_ATTRIBUTE = "name";
	private static final String TEMPLATE_REAL_LOCATION_ATTRIBUTE = "realfile";
	private static final String TEMPLATE_LOCATION_ATTRIBUTE = "location";

	// Description.
	public static final String DESCRIPTION = 
		"Manage the Obnonor user interface templates. \n" + 
		"To add a new category click on \"Templates\" item in the tree, then click \"Add\".\n" + 
		"To add a new template click on a Category in the tree, then click \"Add\".";

	// Template tree.
	private Tree _templateTree = null;

	// Main composite box.
	private Composite _editorBox = null;

	// Button box.
	private Composite _buttonBox = null;

	// Buttons.
	private Button _addButton = null;
	private Button _removeButton = null;
	private Button _updateButton = null;
	private Button _viewButton = null;

	// Document object for xml file.
	private Document _document = null;

	// Xml file name.
	private String _xmlFileName = "";

	// Template directory.
	private String _templateDirectory = PluginPreferenceStore.getTemplateDirectory();

	/**
	* Default constructor.
	*/
	public ObnonorTemplatePreferencePage()
	{
		// FLAT lays the field editors out without grid alignment; the template editor below builds
		// its own GridLayout on the field editor parent instead.
		super(FLAT);
		setPreferenceStore(ObnonorDesignerPlugin.getDefault().getPreferenceStore());
		setDescription(DESCRIPTION);

		// Initialize tempalte xml file.
		_xmlFileName = PluginPreferenceStore.getXalJavaTemplateFileName();
	}

	/**
	* Create field editors.
	*/
	public void createFieldEditors()
	{
     	Composite parent = getFieldEditorParent();
		GridLayout layout = new GridLayout(1, false);

		parent.setLayout(layout);

		GridData gridData = new GridData(GridData.FILL_BOTH);

		parent.setLayoutData(gridData);
		createTemplateEditor("Templates", parent);

		// Loading runs here so the tree is filled when the page is first built; setVisible repeats
		// the load only while the document is still null.
		initWithProgress();
	}

	/**
	* Create template label and editor in composite.
	*/
	public void createTemplateEditor(String label, Composite parent)
	{
		// Create label.
		Label myLabel = new Label(parent, SWT.NONE);

		myLabel.setText(label);

		GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);

		gdLabel.horizontalSpan = 3;
		myLabel.setLayoutData(gdLabel);

		// Create editor box.
		_editorBox = new Composite(parent, SWT.NONE);

		// Create 3 columns GridLayout for editorBox.
		GridLayout gl2Column = new GridLayout(3, false);

		_editorBox.setLayout(gl2Column);

		// Set layout data.
		GridData gdEditorBox = new GridData(GridData.FILL_BOTH);

		gdEditorBox.horizontalSpan = 1;
		_editorBox.setLayoutData(gdEditorBox);

		// Create tree.
		_templateTree = new Tree(_editorBox, SWT.BORDER | SWT.SINGLE);

		// Create layout data for tree.
		GridData gdTree = new GridData(GridData.FILL_BOTH);

		gdTree.horizontalSpan = 2;
		gdTree.grabExcessHorizontalSpace = true;
		_templateTree.setLayoutData(gdTree);

		// Create SelectionListener for tree.
		_templateTree.addSelectionListener(
			new SelectionListener()
			{
				public void widgetDefaultSelected(SelectionEvent event)
				{
					updateButtonStates();
				}
				public void widgetSelected(SelectionEvent event)
				{
					updateButtonStates();
				}
			}
		);

		// Create buttonBox.
		_buttonBox = new Composite(_editorBox, SWT.NONE);

		// Create 1 columns GridLayout for buttonBox.
		GridLayout gl1Column = new GridLayout(1, false);

		_buttonBox.setLayout(gl1Column);

		// Set layout data.
		GridData gdButtonBox = new GridData(GridData.FILL_VERTICAL);

		gdButtonBox.widthHint = 80;
		gdButtonBox.horizontalSpan = 1;
		_buttonBox.setLayoutData(gdButtonBox);

		// Create add button.
		_addButton = createButton("Add");
		_addButton.setEnabled(false);

		// Create SelectionListener for Add Button.
		SelectionListener addListener = 
			new SelectionListener()
			{
				public void widgetDefaultSelected(SelectionEvent event)
				{
					addButton();
				}
				public void widgetSelected(SelectionEvent event)
				{
					addButton();
				}
			};

		_addButton.addSelectionListener(addListener);

		// Create update button.
		_updateButton = createButton("Update");
		_updateButton.setEnabled(false);

		// Create SelectionListener for Update Button.
		SelectionListener updateListener = 
			new SelectionListener()
			{
				public void widgetDefaultSelected(SelectionEvent event)
				{
					updateButton();
				}
				public void widgetSelected(SelectionEvent event)
				{
					updateButton();
				}
			};

		_updateButton.addSelectionListener(updateListener);

		// Create delete button.
		_removeButton = createButton("Delete");
		_removeButton.setEnabled(false);

		// Create SelectionListener for Delete Button.
		SelectionListener removeListener = 
			new SelectionListener()
			{
				public void widgetDefaultSelected(SelectionEvent event)
				{
					deleteButton();
				}
				public void widgetSelected(SelectionEvent event)
				{
					deleteButton();
				}
			};

		_removeButton.addSelectionListener(removeListener);
	}

	/**
	* Create Button class
	* @param buttonText Text to show as button's text.
	*/
	public Button createButton(String buttonText)
	{
		// Create GridData.
		GridData gdButton = new GridData();

		gdButton.widthHint = 70;

		// Create button.
		Button button = new Button(_buttonBox, SWT.NONE);

		button.setText(buttonText);
		button.setLayoutData(gdButton);

		// Return the button.
		return button;
	}

	/**
	* This method gets invoked when Ok button is hit. It is a good place to persist
	* your preferences.
	* @return true if Ok was successful, false otherwise.
	*/
	public boolean performOk()
	{
		// Save.
		XmlParser.save(_xmlFileName, _document);

		return super.performOk();
	}

	/**
	* Implemented interface method
	*/
	public void init(IWorkbench workbench)
	{
	}

	/**
	* Initialize this page with progress dialog.
	*/
	public void initWithProgress()
	{
		// Setup IRunnableWithProgress class.
		IRunnableWithProgress op = 
			new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException
				{
					try
					{
						// Start the init method.
						ObnonorTemplatePreferencePage.this.init(monitor);
					}
					catch(CoreException e)
					{
						throw new InvocationTargetException(e);
					}
					finally
					{
						monitor.done();
					}
				}
			};

		// Start the op.
		try
		{
			// Runs forked and cancellable. Any failure inside init is swallowed here, and the
			// outcome is judged only by whether _document ended up null.
			new ProgressMonitorDialog(getShell()).run(true, true, op);
		}
		catch(InvocationTargetException e)
		{
		}
		catch(InterruptedException e)
		{
		}
		catch (Exception e)
		{
		}

		// Check if document is not null then load categories , else show error dialog.
		if(_document == null)
		{
			// A null document means the read failed or the file is not XML; the tree is then left
			// without even the "Templates" root.
			Status status = new Status(
				IStatus.ERROR, "com.obnonor.designer", 0, "File doesn't exists or is not a xml file.", null);
			
			new ErrorDialog(
				getShell(), "Obnonor Plugin", "Failed to open WEB-INF\\designer.xml file!", status, IStatus.ERROR).open();
		}
		else
		{
			// Each successful call adds another "Templates" root, so this must not run twice on
			// the same tree.
			loadCategories();
		}
	}

	/**
	* Init with progress monitor.
	* @param monitor IProgressMonitor object.
	*/
	public void init(IProgressMonitor monitor) throws CoreException
	{
		// Two units of work in total: one before the read and the rest after a successful read.
		monitor.beginTask("Loading templates.xml file.", 2);
		monitor.worked(1);

		// Read xml file.
		_document = XmlParser.read(_xmlFileName);

		// If document is null stop progress monitor else monitor done.
		if(_document == null)
		{
			// Marks the monitor cancelled on a failed read. The caller still learns of the failure
			// only through the null document.
			monitor.setCanceled(true);
		}
		else
		{
			monitor.worked(2);
			monitor.done();
		}
	}

	/**
	* Load categories in tree.
	*/
	public void loadCategories()
	{
		// Categories are found anywhere in the document by tag name, not only as direct children
		// of the root element.
		NodeList nodes = _document.getElementsByTagName("category");
		TreeItem root = new TreeItem(_templateTree, SWT.NONE);

		// The root item carries no data. updateButtonStates and addButton rely on null data to
		// mean "Templates root", where Add creates a category.
		root.setText("Templates");

		Node currentNode = null;
		Element element = null;
		TreeItem item = null;
		String value = null;
		
		for(int i = 0; i < nodes.getLength(); i ++)
		{
			currentNode = nodes.item(i);

			if(currentNode instanceof Element)
			{
				element = (Element) currentNode;
				value = element.getAttribute(TEMPLATE_NAME_ATTRIBUTE);
				item = new TreeItem(root, SWT.NONE);
				item.setText(value);
				// The DOM node is kept as item data so that later edits and deletes change the
				// document directly.
				item.setData(currentNode);
				loadTemplates(item, currentNode);
			}
		}

		root.setExpanded(true);
	}

	/**
	* Load templates in tree.
	* @param root Root TreeItem in tree.
	* @param category Node object.
	*/
	public void loadTemplates(TreeItem root, Node category)
	{
		NodeList nodes = category.getChildNodes();
		Node currentNode = null;
		Element element = null;
		TreeItem item = null;
		String value = null;
		
		// Only element children become template items; whitespace text nodes between elements are
		// skipped.
		for(int i = 0; i < nodes.getLength(); i ++)
		{
			currentNode = nodes.item(i);

			if(currentNode instanceof Element)
			{
				element = (Element) currentNode;
				value = element.getAttribute(TEMPLATE_NAME_ATTRIBUTE);
				item = new TreeItem(root, SWT.NONE);
				item.setText(value);
				item.setData(currentNode);
			}
		}
	}

	/**
	* Update buttons state when tree selection has changed.
	*/
	public void updateButtonStates()
	{
		// With SWT.SINGLE the selection holds at most one item, so only items[0] is examined
		// below.
		TreeItem[] items = _templateTree.getSelection();

		// The view button is never created, so it is only touched when present.
		if(items == null || items.length == 0)
		{
			_addButton.setEnabled(false);
			_removeButton.setEnabled(false);
			_updateButton.setEnabled(false);
			if(_viewButton != null) _viewButton.setEnabled(false);
		}
		else if(items.length == 1 && items[0].getData() == null)
		{
			_addButton.setEnabled(true);
			_removeButton.setEnabled(false);
			_updateButton.setEnabled(false);
			if(_viewButton != null) _viewButton.setEnabled(false);
		}
		else if(((Node) items[0].getData()).getNodeName().equals("category"))
		{
			_addButton.setEnabled(true);
			_removeButton.setEnabled(true);
			_updateButton.setEnabled(false);
			if(_viewButton != null) _viewButton.setEnabled(false);
		}
		else
		{
			_addButton.setEnabled(false);
			_removeButton.setEnabled(true);
			_updateButton.setEnabled(true);
			if(_viewButton != null) _viewButton.setEnabled(true);
		}
	}

	/**
	* Add button handler.
	*/
	public void addButton()
	{
		TreeItem[] items = _templateTree.getSelection();
		
		if(items == null || items.length == 0)
		{
			return;
		}

		// Null data marks the root, so Add there creates a category; any other selection adds a
		// template under the selected category node.
		if(items.length == 1 && items[0].getData() == null)
		{
			// Add category.
			addCategory(items[0]);
		}
		else
		{
			// Add template.
			addTemplate((Node) items[0].getData(), items[0]);
			
		}
	}

	/**
	* Add a template.
	* @param category The category of the template.
	* @param tree The TreeItem obejct correspondig to the category.
	*/
	public void addTemplate(Node category, TreeItem tree)
	{
		AddServletParameterWizard wizard = 
			new AddServletParameterWizard(
				"Template Name:", "Template File:", "Add a template",
				"Please enter template information.", "Template File",
				"Please enter a template name.");

		wizard.init(null, null);
		
		WizardDialog wizardDialog = 
			new WizardDialog(Display.getCurrent().getActiveShell(), wizard);

		if(wizardDialog.open() == Dialog.OK)
		{
			// Create new element.
			Element element = _document.createElement("template");

			// Set attributes.
			String name = wizard.getParameterName();
			String realFile = wizard.getParameterValue();
		
			element.setAttribute(TEMPLATE_NAME_ATTRIBUTE, name);
			element.setAttribute(TEMPLATE_REAL_LOCATION_ATTRIBUTE, realFile);

			// A category without a directory attribute yields "" from getAttribute, so the
			// location becomes separator plus name, for example "/foo.xml".
			String parentDirectory = 
				((Element) category).getAttribute(CATEGORY_DIRECTORY_ATTRIBUTE);
			String location = 
				new StringBuilder(String.valueOf(parentDirectory)).append(File.separator).append(name).toString();

			element.setAttribute(TEMPLATE_LOCATION_ATTRIBUTE, location);

			// Add element.
			category.appendChild(element);

			// Create new item.
			TreeItem item = new TreeItem(tree, SWT.NONE);

			item.setText(wizard.getParameterName());
			item.setData(element);

			// Copy template.
			copyTemplate(parentDirectory, name, realFile);

			// Set apply button.
			updateApplyButton();
		}
	}

	/**
	* Copy the template to template directory.
	* @param directory Category directory.
	* @param name Template name.
	* @param realFile Template real file.
	*/
	public void copyTemplate(String directory, String name, String realFile)
	{
		// No separator is added between _templateDirectory and directory, so the template
		// directory preference must already end in one. Example: "/t/" + "forms" + "/" + "a.xml"
		// gives "/t/forms/a.xml".
		File destination =
			new File(
				new StringBuilder(String.valueOf(_templateDirectory)).append(directory).append(File.separator).append(name).toString());
		File source = new File(realFile);

		try
		{
			// An IOException is reported to the user in an error dialog.
			FileUtil.copyFile(source, destination);
		}
		catch(IOException ioe)
		{
			MessageDialog.openError(
				Display.getCurrent().getActiveShell(), "Obnonor Studio - Copy Template",
				new StringBuilder("Can not copy template ").append(name).append("!").toString());
		}
	}

	/**
	* Add a category.
	* @param item The TreeItem object currently selected.
	*/
	public void addCategory(TreeItem item)
	{
		AddServletParameterWizard wizard = 
			new AddServletParameterWizard(
				"Category Name:", null, "Add a category",
				"Please enter a category information.", "Template Category",
				"Please enter a category name.");

		wizard.init(null, null);
		
		WizardDialog wizardDialog = 
			new WizardDialog(Display.getCurrent().getActiveShell(), wizard);

		if(wizardDialog.open() == Dialog.OK)
		{
			// Create new element.
			Element element = _document.createElement("category");

			// The directory attribute names the folder made by createTemplateDirectory, so templates
			// added later to this category are copied there.
			element.setAttribute("name", wizard.getParameterName());
			element.setAttribute(CATEGORY_DIRECTORY_ATTRIBUTE, wizard.getParameterName());
			createTemplateDirectory(wizard.getParameterName());
			
			// Create new item.
			TreeItem category = new TreeItem(item, SWT.NONE);

			category.setText(wizard.getParameterName());
			category.setData(element);

			// The new category goes under the document's first child, which must be the root
			// element. A leading comment or processing instruction would receive it instead.
			_document.getFirstChild().appendChild(element);

			// Set apply button.
			updateApplyButton();
		}
	}

	/**
	* Create category template directory
	* @param directory Category directory name.
	*/
	public void createTemplateDirectory(String directory)
	{
		// mkdir returns false without error if the folder exists or its parent is missing; the
		// result is not checked.
		new File(
			new StringBuilder(String.valueOf(_templateDirectory)).append(directory).toString()).mkdir();
	}

	/**
	* Update a template.
	*/
	public void updateButton()
	{
		TreeItem[] items = _templateTree.getSelection();
		
		if(items == null || items.length == 0)
		{
			return;
		}

		// Get data.
		Node data = (Node) items[0].getData();
		// Assumes a template is selected; the Update button is enabled only for items that are not
		// the root and not a category.
		Element element = (Element) data;
		// The template's parent node is its category, which supplies the directory used to rebuild
		// the location.
		Node parent = data.getParentNode();

		// Create wizard.
		AddServletParameterWizard wizard = 
			new AddServletParameterWizard(
				"Template Name:", "Template File:", "Update template",
				"Please enter template information.", "Template File",
				"Please enter a template name.");

		// Set parameter value.
		wizard.setParameterName(element.getAttribute(TEMPLATE_NAME_ATTRIBUTE));
		wizard.setParameterValue(element.getAttribute(TEMPLATE_REAL_LOCATION_ATTRIBUTE));
		wizard.init(null, null);
		
		WizardDialog wizardDialog = 
			new WizardDialog(Display.getCurrent().getActiveShell(), wizard);

		if(wizardDialog.open() == Dialog.OK)
		{
			// Set attributes.
			String name = wizard.getParameterName();
			String realFile = wizard.getParameterValue();
		
			element.setAttribute(TEMPLATE_NAME_ATTRIBUTE, name);
			element.setAttribute(TEMPLATE_REAL_LOCATION_ATTRIBUTE, realFile);

			String parentDirectory = 
				((Element) parent).getAttribute(CATEGORY_DIRECTORY_ATTRIBUTE);
			String location = 
				new StringBuilder(String.valueOf(parentDirectory)).append(File.separator).append(name).toString();

			element.setAttribute(TEMPLATE_LOCATION_ATTRIBUTE, location);

			// Adjust tree.
			items[0].setText(wizard.getParameterName());

			// Copy template.
			copyTemplate(parentDirectory, name, realFile);

			// Set apply button.
			updateApplyButton();
		}
	}

	/**
	* Handle the delete button.
	*/
	public void deleteButton()
	{
		TreeItem[] items = _templateTree.getSelection();
		
		if(items == null || items.length == 0)
		{
			return;
		}
		
		Node node = (Node) items[0].getData();
		boolean delete = false;

		// Root data is null, but Delete is disabled for the root, so node is expected to be
		// non-null here.
		if(node.getNodeName().equals("category"))
		{
			// Only element children are counted, so whitespace text nodes from indented XML do
			// not make a category look non-empty.
			NodeList children = node.getChildNodes();
			int elementCount = 0;

			for(int i = 0; children != null && i < children.getLength(); i ++)
			{
				if(children.item(i) instanceof Element)
				{
					elementCount ++;
				}
			}

			if(elementCount != 0)
			{
				// Show an error message.
				Status status = new Status(
					IStatus.ERROR, "ObnonorDesigner", 0, "Category is not empty.", null);

				ErrorDialog.openError(
					Display.getCurrent().getActiveShell(), "Obnonor Studio - Delete Category",
					new StringBuilder("Can not delete category ").append(items[0].getText()).append("!").toString(), status);
				
			}
			else
			{
				delete = 
					MessageDialog.openQuestion(
						Display.getCurrent().getActiveShell(), "Obnonor Studio - Delete Category",
						new StringBuilder("Do you really want to delete category ").append(items[0].getText()).append("?").toString());
						
				// Set apply button.
				updateApplyButton();
			}
		}
		else
		{
			// Show a question dialog.
			delete = 
				MessageDialog.openQuestion(
					Display.getCurrent().getActiveShell(), "Obnonor Studio - Delete Template",
					new StringBuilder("Do you really want to delete template ").append(items[0].getText()).append("?").toString());

			if(delete)
			{
				// Delete file.
				deleteFile(node);
			}
		}

		if(delete)
		{
			// Remove element.
			node.getParentNode().removeChild(node);

			// Remove tree item.
			items[0].dispose();
		}
	}

	/**
	* Make the page visible, loading the document first if needed.
	*/
	public void setVisible(boolean visible)
	{
		// Retries the load each time the page is shown after a failed read, so the error dialog
		// can reappear.
		if((_document == null) && visible)
		{
			initWithProgress();
		}

		super.setVisible(visible);
	}

	/**
	* Delete the file from file system.
	* @param node The node object.
	*/
	public void deleteFile(Node node)
	{
		String fileName = ((Element) node).getAttribute(TEMPLATE_LOCATION_ATTRIBUTE);

		// Location already starts with the category directory, so _templateDirectory must end in a
		// separator, the same rule as in copyTemplate.
		new File(
			new StringBuilder(String.valueOf(_templateDirectory)).append(fileName).toString()).delete();
	}
}
