/*
 * First page of the bound-container wizard: it collects the iterator name, data source, select
 * statement, binding type and whether to replace the existing children. createControl builds the
 * widgets and then calls initialize. initialize fills the data source combo from the open editor's
 * document and from elements contributed to the active project, then applies any preset values.
 * Each edit reruns validateForm, and the setErrorMessage override marks the page complete only
 * when no message is shown. The getters read the widgets directly, so they work only after
 * createControl has run.
 */
package com.obnonor.data.wizards;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

public class GenerateBoundContainerPage extends WizardPage
{
	private Text nameText = null;
	private Text selectText = null;
	
	private Combo dataSourceCombo = null;
	private Combo bindingTypeCombo = null;
	
    private Button replaceChildrenButton = null;
	
	protected IStructuredSelection _selection = null;
	protected ElementModel _elementModel = null;
	/**
	 * These hold values given before the widgets exist; createControl and initialize copy them
	 * into the widgets.
	 */
	private String dataSourceId, selectString, iteratorName;

	public static final String PAGE_NAME = "GenerateBoundContainerPage";
	private static final String TITLE = "Create Iterator";

	public GenerateBoundContainerPage(IStructuredSelection selection, ElementModel em)
	{
		super(PAGE_NAME);
		
		setTitle(TITLE);
		setDescription("Please specify name, datasource and select statement.");
		
		_elementModel = em;
		_selection = selection;
	}
	
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) 
	{
		setTitle(TITLE);

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		
		container.setLayout(gridLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		container.setLayoutData(gd);

			Label label = new Label(container, SWT.NULL);
			label.setText("Name:");
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			label.setLayoutData(gridData);
			nameText = new Text(container, SWT.BORDER);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			nameText.setLayoutData(gridData);
			
			// A name set earlier through setIteratorName is shown here; once the widget exists,
			// setIteratorName writes to it directly.
			if(iteratorName != null)
			{
				nameText.setText(iteratorName);
			}
			
			nameText.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					validateForm();
				}
			});
		
		Label label1 = new Label(container, SWT.NULL);
		label1.setText("Data Source:");
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		label1.setLayoutData(gridData1);
		dataSourceCombo = new Combo(container, SWT.READ_ONLY);
		// The data source combo is read-only, so a selection event is enough to revalidate it.
		dataSourceCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				validateForm();
			}
			public void widgetDefaultSelected(SelectionEvent e) { }
		});
		GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
		dataSourceCombo.setLayoutData(gridData2);

		Label label2 = new Label(container, SWT.NULL);
		label2.setText("Select statement:");
		GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
		label2.setLayoutData(gridData3);

		selectText = new Text(container, SWT.BORDER);
		GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
    	selectText.setLayoutData(gridData4);
    	selectText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateForm();
			}
		});

		Label label3 = new Label(container, SWT.NULL);
		label3.setText("Binding type:");
		GridData gridData5 = new GridData(GridData.FILL_HORIZONTAL);
		label3.setLayoutData(gridData5);
		bindingTypeCombo = new Combo(container, SWT.READ_ONLY);
		GridData gridData6 = new GridData(GridData.FILL_HORIZONTAL);
		bindingTypeCombo.setLayoutData(gridData6);
		bindingTypeCombo.addModifyListener(new ModifyListener()
				{ public void modifyText(ModifyEvent mf) { validateForm(); } });

		Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		replaceChildrenButton = new Button(container, SWT.CHECK);
		replaceChildrenButton.setText("Replace component's children");
		// Replacing the children is checked by default, which makes performFinish clear the target
		// first.
		replaceChildrenButton.setSelection(true);
		
    	// initialize fills and validates widgets, so it must run after every control above is
    	// created.
    	initialize();
		setControl(container);
	}

	/**
	 * Fills the binding types and the data sources found in the open
	 * editor and the active project, then validates the form.
	 */
	
	private void initialize()
	{
		int index = 0;
		Element ds = null;

		String selectedFile = "";
		
		// Only two binding types are offered, and ONE_WAY is preselected.
		bindingTypeCombo.add("ONE_TIME");
		bindingTypeCombo.add("ONE_WAY");
		bindingTypeCombo.setText("ONE_WAY");
		
		IProject selProject = IDEHelper.getActiveProject();
		// Contributed data sources come from the active project, not from getSelectedProject.
		ObnonorProjectInfo pi = ObnonorProjectInfoManager.getInstance().getInfo(selProject);
		
		ObnonorXmlEditor editor = DesignerIDEHelper.getEditorForDesigner(_elementModel.getDesigner());
		
		if(editor != null)
		{
			// If no editor is found, selectedFile stays "" for the contributed-element lookups
			// below.
			selectedFile = editor._file.getName();
			
			// Each tag is looked up in two namespaces, and index is passed through every call so
			// data keys keep counting. For example, two sources from the editor and one from the
			// project get keys "0", "1" and "2".
			List<Element> dsElements = editor.getObnonorVisualEditor().getDesigner().getElementsByTagName("objectDataSource", "http://obnonor.com/data");
			index = this.addDataSource(index, dsElements);
			
			dsElements = editor.getObnonorVisualEditor().getDesigner().getElementsByTagName("objectDataSource", "http://openxal.org/core/data");
			index = this.addDataSource(index, dsElements);
			
			dsElements = editor.getObnonorVisualEditor().getDesigner().getElementsByTagName("documentDataSource", "http://obnonor.com/data");
			index = this.addDataSource(index, dsElements);
			
			dsElements = editor.getObnonorVisualEditor().getDesigner().getElementsByTagName("documentDataSource", "http://openxal.org/core/data");
			index = this.addDataSource(index, dsElements);
		}
		
		List<Element> dsElements = pi.getContributedElements("objectDataSource", "http://obnonor.com/data", selectedFile);
		index = this.addDataSource(index, dsElements);
		
		dsElements = pi.getContributedElements("objectDataSource", "http://openxal.org/core/data", selectedFile);
		index = this.addDataSource(index, dsElements);
		
		dsElements = pi.getContributedElements("documentDataSource", "http://obnonor.com/data", selectedFile);
		index = this.addDataSource(index, dsElements);
		
		dsElements = pi.getContributedElements("documentDataSource", "http://openxal.org/core/data", selectedFile);
		index = this.addDataSource(index, dsElements);
		
		// The argument is built like the start of each combo label: id "orders" gives "orders(",
		// the start of "orders(objectDataSource)". If no id was set, the string is "null(".
		DataUtil.selectDataSource(dataSourceCombo, this.dataSourceId + "(");

		updateSelectStatement();
		
		validateForm();
	}
	
	private int addDataSource(int index, List<Element> dsElements)
	{
		String id = null, datasourceType = null;
		Element ds = null;
		
		for(int i=0; i<dsElements.size(); i++)
		{
			id = null;
			ds = dsElements.get(i);
	
			id = ds.getAttribute("id");
			datasourceType = ds.getTagName();
			
			// The label shows "id(tag)", and the bare id is stored under the running index. The
			// combo starts empty and index starts at 0, so key i matches item i, which
			// getDataSource relies on.
			dataSourceCombo.add(id + "(" + datasourceType + ")");
			dataSourceCombo.setData(String.valueOf(index ++), id);
		}
		
		return index;
	}

	private void validateForm()
	{
		// The && stops at the first empty field, and only that validator's message shows; the
		// message is cleared only when all three pass.
		if(	validateName() 			&& 
			validateDataSource() 	&& 
			validateSelect()			)
		{
			setErrorMessage(null);
		}
	}
	
	private boolean validateName()
	{
		boolean valid = false;

		String text = nameText.getText();
		
		if(text == null || text.trim().length() == 0)
		{
			setErrorMessage("Please fill in a valid iterator name.");
		}
		else
		{
			valid = true;
		}

		return valid;
	}

	private boolean validateSelect()
	{
		boolean valid = false;

		String text = selectText.getText();
		
		if(text == null || text.trim().length() == 0)
		{
			setErrorMessage("Please fill in a valid select statement.");
		}
		else
		{
			valid = true;
		}
		
		return valid;
	}

	private boolean validateDataSource()
	{
		boolean valid = false;

		String text = dataSourceCombo.getText();
		
		if(text == null || text.trim().length() == 0)
		{
			setErrorMessage("Please fill in a valid data source.");
		}
		else
		{
			valid = true;
		}

		return valid;
	}

	public void setErrorMessage(String newMessage)
	{
		super.setErrorMessage(newMessage);
		// Ties page completeness to the error state, so any message, including those set by
		// validators, blocks Next and Finish.
		setPageComplete(newMessage == null);
	}

	public IProject getSelectedProject()
	{
		IProject project = null;

		// Prefers the project of the designer that owns the element, and uses the active project
		// only when there is no element.
		if (_elementModel != null)
		{
			project = _elementModel.getDesigner().getProject();
		}
		else
		{
			project = IDEHelper.getActiveProject ();
		}
		return project;
	}
	
	public String getIteratorName()
	{
		return nameText.getText();
	}

	public String getSelectStatement()
	{
		return selectText.getText();
	}

	public String getDataSource()
	{
		// With nothing selected the index is -1, so the lookup uses key "-1", for which
		// addDataSource stored no data.
		int index = dataSourceCombo.getSelectionIndex();
		
		return (String)dataSourceCombo.getData(String.valueOf(index));
	}
	
	public String getBindingType()
	{
		return this.bindingTypeCombo.getText();
	}

	public boolean getReplaceChildren()
	{
		return replaceChildrenButton.getSelection();
	}

	public void setDataSource(String name) 
	{
		// Stores the id so that initialize can select it again after the combo is filled.
		this.dataSourceId = name;
		
		DataUtil.selectDataSource(dataSourceCombo, this.dataSourceId + "(");
	}

	public void setSelectString(String string) 
	{
		this.selectString = string;
		
		// Before createControl the value is only stored; initialize applies it through
		// updateSelectStatement.
		if(selectText != null && !selectText.isDisposed())
		{
			updateSelectStatement();
		}
	}
	
	private void updateSelectStatement()
	{
		// A null select string leaves the field as it is, so text the user typed is kept.
		if(this.selectString != null)
		{
			selectText.setText(this.selectString);
		}
	}

	public void setIteratorName(String string) 
	{
		this.iteratorName = string;
		if(nameText != null && !nameText.isDisposed())
		{
			nameText.setText(string);
		}

	}
}
