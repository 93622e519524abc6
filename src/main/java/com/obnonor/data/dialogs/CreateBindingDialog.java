/*
 * Dialog that gathers the properties of a new data binding and inserts a binding element into the
 * visual designer. createDialogArea lays out an id field, a data-source combo with a New...
 * button, a select-statement field, and combos for binding type and formatter. initialize then
 * fills the combos from the active editor's designer and from the project's other files. Each
 * field change reruns validateForm, which sets the error message and, through the overridden
 * setErrorMessage, whether OK is enabled. setDataSource, setFormatter and setSelectString preset
 * values only if called before the dialog opens, because initialize reads them while the dialog
 * area is being built.
 */
package com.obnonor.data.dialogs;

import com.obnonor.common.projectinfo.ObnonorFileInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.data.utils.Constants;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.wizards.datasource.CreateDataSourceWizard;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

public class CreateBindingDialog extends TitleAreaDialog
{

	private static final String TITLE = "Create Binding";
	private static final String MESSAGE = "Use the fields below to define the properties of the binding.";

	private Text _bindingId = null;
	private Text _selectStatement = null;
	/**
	 * Read-only combo whose labels look like "id [tag]" or "id [tag - file ]"; setData maps each
	 * item index, as a string, to the bare id.
	 */
	private Combo _dataSource = null;
	private Combo _bindingType = null;
	/**
	 * Uses the same label and index-to-id scheme as _dataSource; if nothing is selected, the
	 * formatter attribute is left off.
	 */
	private Combo _formatters = null;
	private ElementModel _elementModel = null;

    /**
     * Preset by setDataSource and used to pick the initial entry every time the data-source list
     * is rebuilt.
     */
    private String dataSourceId;

	/**
	 * Preset by setSelectString and copied into the select field during initialize.
	 */
	private String selectString = null;

	/**
	 * Preset by setFormatter and matched against the formatter labels in selectFormatter.
	 */
	private String formatterID;

	public CreateBindingDialog(Shell parentShell, ElementModel elementModel)
	{
		super(parentShell);
		this.setTitle(TITLE);
		_elementModel = elementModel;
	}
	@Override
	protected Control createDialogArea(Composite parent)
	{
		setTitle(TITLE);
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);

		// id
		Label label = new Label(composite, SWT.NONE);
		label.setText("ID:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		_bindingId = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		_bindingId.setLayoutData(gd);
		_bindingId.addModifyListener( new ModifyListener()
		{
            public void modifyText(ModifyEvent e)
            {
            	validateForm();
            }
        });

		// data source
		label = new Label(composite, SWT.NONE);
		label.setText("Data Source:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		// Revalidates when the user picks an entry, since a read-only combo cannot be typed into.
		_dataSource = new Combo(composite, SWT.READ_ONLY);
		_dataSource.addSelectionListener(new SelectionListener()
		{
            public void widgetDefaultSelected(SelectionEvent e) { }
            public void widgetSelected(SelectionEvent e)
            {
              	validateForm();
            }
        });
		gd = new GridData(GridData.FILL_HORIZONTAL);
		_dataSource.setLayoutData(gd);

		Button newDataSourceButton = new Button(composite, SWT.NONE);
		newDataSourceButton.setText("New...");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		newDataSourceButton.setLayoutData(gd);
		newDataSourceButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				CreateDataSourceWizard wizard = new CreateDataSourceWizard(_elementModel);
				ObnonorDataWizardDialog dialog = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wizard);
				// The list is rebuilt only when the wizard finishes with OK; the rebuilt list is
				// then reselected using dataSourceId.
				if ( dialog.open() == Window.OK )
				{
					refreshDataSource();
				}
			}
		});

		//select statement
		label = new Label(composite, SWT.NONE);
		label.setText("Select statement:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		_selectStatement = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		_selectStatement.setLayoutData(gd);
		_selectStatement.addModifyListener( new ModifyListener()
		{
            public void modifyText(ModifyEvent e)
            {
            	validateForm();
            }
        });

        // binding type
        label = new Label(composite, SWT.NONE);
        label.setText("Binding type:");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        _bindingType = new Combo(composite, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        _bindingType.setLayoutData(gd);
        _bindingType.addModifyListener( new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
            	validateForm();
            }
        });

        // formatter
        final Label formatterLabel = new Label(composite, SWT.NONE);
        formatterLabel.setText("Formatter:");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        formatterLabel.setLayoutData(gd);

        _formatters = new Combo(composite, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        _formatters.setLayoutData(gd);
        _formatters.addModifyListener( new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
            	validateForm();
            }
        });

        // Runs after every widget exists, because filling and validating touch all of them; the OK
        // button has not been created yet at this point.
        initialize();

		return composite;
	}

	private void initialize()
	{
        // binding type
        _bindingType.add("ONE_TIME");
        _bindingType.add("ONE_WAY");
        // ONE_WAY is selected by default.
        _bindingType.setText("ONE_WAY");

        refreshDataSource();

        String activeFileName="";
        String currentFileName= null;
        int offset=0;
        

        IProject project = IDEHelper.getActiveProject();
        ObnonorProjectInfoManager infoManager = ObnonorProjectInfoManager.getInstance();
        ObnonorProjectInfo pinfo = infoManager.getInfo(project);
        ObnonorFileInfo [] xmlFiles = pinfo.getFileInfos();

        // Formatters from the open editor come from its live designer and get no file name in
        // their label.
        if(DesignerIDEHelper.getActiveObnonorXmlEditor2() != null)
        {
            activeFileName =DesignerIDEHelper.getActiveObnonorXmlEditor2()._file.getFullPath().toString();        
            // offset keeps counting across every type and namespace, so each data key equals the
            // item's position in the combo.
            for(int i=0;i<Constants.FORMATTER_TYPES.length;i++)
            {
                Designer designer = DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner();
                List<Element> list= designer.getElementsByTagName(Constants.FORMATTER_TYPES[i],"http://obnonor.com/data");
                offset =addFormatter(offset,list);
                list= designer.getElementsByTagName(Constants.FORMATTER_TYPES[i],"http://openxal.org/core/data");
                offset =addFormatter(offset,list);
            }
        }
        for (int i = 0; i < xmlFiles.length; i++)
        {
        // Skips the active editor's file, whose formatters were already read from the designer, so
        // they are not listed twice.
        if(!activeFileName.equals(xmlFiles[i].filePath()))
        {
            for(int j=0;j<Constants.FORMATTER_TYPES.length;j++)
            {
                List<Element>list= xmlFiles[i].getContributedElements(Constants.FORMATTER_TYPES[j],"http://obnonor.com/data");
                currentFileName = xmlFiles[i].fileName();
                offset =addFormatter(offset,list,currentFileName);
                list= xmlFiles[i].getContributedElements(Constants.FORMATTER_TYPES[j],"http://openxal.org/core/data");
                offset =addFormatter(offset,list,currentFileName);
            }
        }

        }
        // The preset select text is applied before validateForm so that it counts toward validity,
        // and the formatter is selected only after the combo has been filled.
        updateSelectStatement();      
        selectFormatter();
        validateForm();
	}

	private void refreshDataSource()
	{
		//Remove old
		_dataSource.removeAll();

		// removeAll clears only the items; offset restarts at 0 so the index keys are overwritten
		// to match the new positions.
		String activeFileName="";
		String currentFileName= null;
		int i = 0;
		int offset=0;
        // The active editor's objectDataSource and then documentDataSource elements, each from
        // both namespaces, are added first; this order sets the item order.
        if (DesignerIDEHelper.getActiveObnonorXmlEditor2() != null)
        {
                activeFileName =DesignerIDEHelper.getActiveObnonorXmlEditor2()._file.getFullPath().toString();
                Designer designer = DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner();
                List<Element> list= designer.getElementsByTagName("objectDataSource","http://obnonor.com/data");
                offset =addDataSource(offset,list);
                list= designer.getElementsByTagName("objectDataSource","http://openxal.org/core/data");
                offset =addDataSource(offset,list);
                list= designer.getElementsByTagName("documentDataSource","http://obnonor.com/data");
                offset =addDataSource(offset,list);
                list= designer.getElementsByTagName("documentDataSource","http://openxal.org/core/data");
                offset =addDataSource(offset,list);
        }
        IProject project = IDEHelper.getActiveProject();
        ObnonorProjectInfo pinfo = ObnonorProjectInfoManager.getInstance().getInfo(project);
        ObnonorFileInfo [] xmlFiles = pinfo.getFileInfos();

        for( i = 0; i<xmlFiles.length;i++)
        {

        // Other project files are read from project info and labelled with their file name; the
        // active file is skipped so its sources do not appear twice.
        if(!activeFileName.equals(xmlFiles[i].filePath()))
        {
                List<Element>list= xmlFiles[i].getContributedElements("objectDataSource","http://obnonor.com/data");
                currentFileName = xmlFiles[i].fileName();
                offset =addDataSource(offset,list,currentFileName);
                list= xmlFiles[i].getContributedElements("objectDataSource","http://openxal.org/core/data");
                offset =addDataSource(offset,list,currentFileName);
                list= xmlFiles[i].getContributedElements("documentDataSource","http://obnonor.com/data");
                offset =addDataSource(offset,list,currentFileName);
                list= xmlFiles[i].getContributedElements("documentDataSource","http://openxal.org/core/data");
                offset =addDataSource(offset,list,currentFileName);
        }
        }
        // Passes the preset id with " [" appended, the same delimiter that follows the id in every
        // label.
        DataUtil.selectDataSource(_dataSource,dataSourceId+" [");
        // Sets an error when no entry ended up shown, but never clears one.
        validateDataSource();
	}

	private int addFormatter(int offset,List<Element>list)
	{
		return addFormatter(offset,list,null);
	}
	/**
	 * Appends one item per element and returns the next free index. For example, offset 2 and one
	 * element with id "f1", tag "dateFormatter" and file "a.xml" produce the item "f1
	 * [dateFormatter - a.xml ]", map key "2" to "f1", and return 3.
	 */
	private int addFormatter(int offset,List<Element>list,String fileName)
	{

		for (int k = 0; k < list.size(); k++)
        {
            String value = null;
            String key = null;
            Element e = list.get(k);
            key = e.getAttribute("id");
            value = e.getTagName();
            _formatters.add(key+" [" + value + (fileName != null ? " - " + fileName + " " : "") + "]");
            _formatters.setData(offset+"", key );
            offset++;
		}
		return offset;
	}
	private void selectFormatter()
	{
		// Checks every item and keeps the last match, where a match starts with the preset id
		// followed by " [". For example, id "f" matches "f [x]" but not "f2 [x]"; with no match
		// nothing is selected.
		String []formatters = _formatters.getItems();
		int index = -1;
		for(int i = 0; i<formatters.length;i++)
		{
			if(formatters[i].startsWith(formatterID+" ["))
				index=i;
		}

		if(index!=-1)
			_formatters.select(index);
	}


	/**
	 * 
	 * @param id the formatter id
	 */
	public void setFormatter(String id)
	{
		formatterID=id;		
	}

	private int addDataSource(int offset,List<Element> list)
	{
		return addDataSource(offset,list,null);
	}
	
	/**
	 * Uses the same label, key and return-value scheme as addFormatter, but writes to the
	 * data-source combo.
	 */
	private int addDataSource(int offset,List<Element> list,String fileName)
	{

		for (int k = 0; k < list.size(); k++)
        {
            String value = null;
            String key = null;
            Element e = list.get(k);
            key = e.getAttribute("id");
            value = e.getTagName();
            _dataSource.add(key + " [" + value + (fileName != null ? " - " + fileName + " " : "") + "]");
            _dataSource.setData(offset+"", key );
            offset++;
     	}
		return offset;
	}
	/**
	 * 
	 * @param id the data source id
	 */
    public void setDataSource(String id)
    {
		dataSourceId=id;
    }

   /**
    * Checks the name, then the data source, then the select statement, and stops at the first
    * failure, which has already set its own error; the error is cleared, which enables OK, only
    * when all three pass.
    */
   private void validateForm()
	{
      if(validateName()&&validateDataSource()&&validateSelect())
      {
		setErrorMessage(null);
	  }
	}
   
   /**
   	 * 
   	 * Returns whether this page's control currently contains valid name fields.
   	 * 
   	 * @return whether this page's control currently contains valid name fields.
   	 */
    private boolean validateName()
	{

			String text = _bindingId.getText();

			// Rejects blank or whitespace-only ids; the duplicate check uses the trimmed id.
			if (text == null || text.trim().length() == 0)
			{
				setErrorMessage("Please fill in a valid binding name.");
				return false;
			}
			else if(!isValidDatabindingId(text.trim()))
			{
				setErrorMessage("Data binding id already exists!");
				return false;				
			}
			return true;		

	}
    /**
   	 * 
   	 * Returns whether this page's control currently contains valid select fields.
   	 * 
   	 * @return whether this page's control currently contains valid select fields.
   	 */
    private boolean validateSelect()
	{

			String text = _selectStatement.getText();

			if (text == null || text.trim().length() == 0)
			{
				setErrorMessage("Please fill in a valid select statement.");
				return false;
			}
			return true;		

	}
    /**
   	 * 
   	 * Returns whether this page's control currently contains a valid data source.
   	 * 
   	 * @return whether this page's control currently contains a valid data source.
   	 */
    private boolean validateDataSource()
	{

			// Empty text means no entry is selected in the read-only combo.
			String text = _dataSource.getText();

			if (text == null || text.trim().length() == 0)
			{
				setErrorMessage("Please fill in a valid data source.");
				return false;
			}
			return true;		
	}
    /**
	 * Adds the new binding to the designer and closes the dialog.
	 */
	@Override
	protected void okPressed()
	{
		// create new ElementModel
		ElementModel iteratorModel = createIteratorElementModel(_elementModel.getDesigner().getRootElement());
		// add element to designer
		_elementModel.getDesigner().fireElementAdded(iteratorModel, _elementModel.getDesigner().getRootElement());

		// update editor as dirty
		DesignerIDEHelper.getEditorForDesigner(_elementModel.getDesigner()).updateIsDirty();

		// The dialog closes only after the element has been added under the root and the editor
		// has been marked dirty.
		super.okPressed();
	}

	/**
	 * Creates the binding element under the root at the index chosen by DataComponentInjector,
	 * then fills its attributes from the form.
	 */
	private ElementModel createIteratorElementModel(ElementModel rootElement)
	{
		// get correct index for placement
		int index = DataComponentInjector.getInsertIndex("binding",rootElement.getFileElement());
		// Create new elementmodel
		ElementModel bindingElement = _elementModel.getDesigner().createElementModel("binding", DataUtil.getDataNamespace(_elementModel), "data", rootElement ,index);
		//Add attributes
		int datasourceIndex = _dataSource.getSelectionIndex();
		// Maps the selected label back to the element id through the index key that addDataSource
		// stored.
		bindingElement.setAttribute("dataSource", (String)_dataSource.getData(datasourceIndex+""));
		bindingElement.setAttribute("type", _bindingType.getText());
		// Stores the id exactly as typed, although validation checked its trimmed form.
		bindingElement.setAttribute("id", _bindingId.getText());
		bindingElement.setAttribute("select", _selectStatement.getText());
		int formatterIndex = _formatters.getSelectionIndex();
		
		// getSelectionIndex returns -1 when no formatter was chosen, so the attribute is left out.
		if(formatterIndex!=-1)
		{
			bindingElement.setAttribute("formatter", (String)_formatters.getData(formatterIndex+""));
			
		}

		return bindingElement;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(TITLE);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createButtonBar(Composite parent)
	{
		// The button bar is built after the dialog area, so this is the first point where the OK
		// button exists and validation can set its state.
		Control bar = super.createButtonBar(parent);
		String dataSourceName = _dataSource.getText();
		// OK starts enabled only when a data source is shown, and validateForm then disables it if
		// any field fails.
		getButton(Dialog.OK).setEnabled((dataSourceName!=null && dataSourceName.trim().length() > 0));
		validateForm();
		setMessage(MESSAGE);
		return bar;
	}
    @Override
    public void setErrorMessage(String newErrorMessage)
    {
        super.setErrorMessage(newErrorMessage);
        // Validation during createDialogArea runs before the button bar exists, so the button can
        // be null here.
        if (getButton(Dialog.OK) != null)
        {
            getButton(Dialog.OK).setEnabled(newErrorMessage == null);
        }
    }
	public void setSelectString(String selectString)
	{
		this.selectString = selectString;
	}
	
	private void updateSelectStatement()
	{
		if (selectString != null)
		{
			_selectStatement.setText(selectString);
		}
	}

	/**
	 * Returns true if the binding id does not exist yet.
	 */
	private boolean isValidDatabindingId(String databindId)
	{
		// A null or empty list means no conflict; only an exact, case-sensitive match of the
		// trimmed id makes it invalid.
		List<String>existedDataBindingId = DataUtil.getExistedDataBindingId();
		if(existedDataBindingId!=null && !existedDataBindingId.isEmpty() && existedDataBindingId.contains(databindId))
		{
			return false;
		}
		return true;
	}
}
