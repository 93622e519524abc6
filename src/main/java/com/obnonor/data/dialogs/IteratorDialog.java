/*
 * Collects an iterator's name, data source, select statement and binding type, and on OK creates
 * an iterator element. Depending on the constructor flag, the new iterator either wraps the given
 * element in place or is appended as its child. The data source combo shows entries as "id(tag)".
 * Its widget data maps each entry's index, as a string, back to the plain id, and okPressed reads
 * the id back through the selection index. The setters for the data source, the parent iterator
 * and the select string must be called before open, since initialize reads them while the dialog
 * area is built. Each field change revalidates, and setErrorMessage enables OK only when no error
 * is shown.
 */
package com.obnonor.data.dialogs;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;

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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

/**
 * Use this dialog to create an <code>iterator</code> element containing a
 * Select Statement. The element will contain the name of a data source and
 * defining statement. Selecting Ok will create the tag. Selecting any other
 * button will not create the element.
 * 
 */
public class IteratorDialog extends TitleAreaDialog
{
    private static final String TITLE = "Create Iterator";
    private static final String MESSAGE = "Use the fields below to define the properties of the iterator.";
    
	private Text _iteratorName = null;
	private Text _selectStatement = null;
	private Combo _dataSource = null;
	private Combo _bindingType = null;
	private ElementModel _elementModel = null;
	/**
	 * True means the new iterator takes _elementModel's place and contains it; false means the
	 * iterator is added inside _elementModel.
	 */
	private boolean _bWrapElementModel = false;
	
	/**
	 * Preselection id for the data source combo, set through setDataSource.
	 */
	private String dataSourceId;
	private String selectString;
	/**
	 * When set, this iterator is offered as a data source and the data source check is skipped.
	 */
	private Element parentIterator;

	/**
	 * <p>
	 * Constructor for the dialog.
	 * </p>
	 * 
	 * @param parentShell
	 *            The parent shell, which will be the shell that the dialog
	 *            should appear above.
	 */
	public IteratorDialog(Shell parentShell, ElementModel element, boolean bWrapElementModel)
	{
		// _elementModel is used both as the wrap target or parent and as the source of the
		// designer.
		super(parentShell);
		setTitle(TITLE);
		_elementModel = element;
		_bWrapElementModel = bWrapElementModel;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		setTitle(TITLE);
        
		final Composite root = new Composite(parent, SWT.NONE);
		
		GridLayout rootLayout = new GridLayout();
		rootLayout.marginHeight = 10;
		rootLayout.marginWidth = 10;
		
		root.setLayout(rootLayout);
		root.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//   Name:  _____________________________

		Label nameLabel = new Label(root, SWT.NONE);
		nameLabel.setText("Name:");
		nameLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		_iteratorName = new Text(root, SWT.BORDER);
		GridData nameData = new GridData(GridData.FILL_HORIZONTAL);
		_iteratorName.setLayoutData(nameData);
		_iteratorName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateForm();
			}
		});
		
		//   Data Source:  _____________________________
		
		Label dataSourceLabel = new Label(root, SWT.NONE);
		dataSourceLabel.setText("Data Source:");
		GridData dataSourceCaptionData = new GridData(GridData.FILL_HORIZONTAL);
		dataSourceLabel.setLayoutData(dataSourceCaptionData);
		
		_dataSource = new Combo(root, SWT.READ_ONLY);

	    // Only a real selection revalidates, since the combo is read-only.
	    _dataSource.addSelectionListener(new SelectionListener() {
	      public void widgetSelected(SelectionEvent e) {
	       validateForm();
	      }

	      public void widgetDefaultSelected(SelectionEvent e) {
	      }
	    });
		
		GridData dataSourceComboData = new GridData(GridData.FILL_HORIZONTAL);
		_dataSource.setLayoutData(dataSourceComboData);

		//   Select statement:  _____________________________
		
		Label selectLabel = new Label(root, SWT.NONE);
		selectLabel.setText("Select statement:");
		GridData selectStatementCaptionData = new GridData(GridData.FILL_HORIZONTAL);
		selectLabel.setLayoutData(selectStatementCaptionData);
		
		_selectStatement = new Text(root, SWT.BORDER);
		GridData selectStatementData = new GridData(GridData.FILL_HORIZONTAL);
		_selectStatement.setLayoutData(selectStatementData);
		_selectStatement.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateForm();
			}
		});
		
		// Binding type: _____________________________
		
		Label bindingLabel = new Label(root, SWT.NONE);
		bindingLabel.setText("Binding type:");
		GridData bindingLabelData = new GridData(GridData.FILL_HORIZONTAL);
		bindingLabel.setLayoutData(bindingLabelData);
		
		_bindingType = new Combo(root, SWT.READ_ONLY);
		GridData bindingComboData = new GridData(GridData.FILL_HORIZONTAL);
		_bindingType.setLayoutData(bindingComboData);
		// Setting the default binding type in initialize also fires this listener, before the OK
		// button exists.
		_bindingType.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateForm();
			}
		});
		
		// Runs after all widgets exist, because it fills both combos and may set the select
		// statement text.
		initialize();
		
		return root;
	}

	/**
	 * This method will initialize this dialog by adding available:
	 * <ul>
	 * <li>Data Sources</li> based on the contribution point plug-in
	 * and the exoplasm file data vocabulary
	 * </ul>
	 */
	private void initialize()
	{
		_bindingType.add("ONE_TIME");
		_bindingType.add("ONE_WAY");
		
		// ONE_WAY is preselected, so the binding type never needs validation.
		_bindingType.setText("ONE_WAY");

		// count numbers combo entries in the order they are added, so each data key equals the
		// entry's combo index.
		int count = 0;

		String filename = "";
		IProject activeProject = IDEHelper.getActiveProject();
		ObnonorProjectInfoManager projectInfo = ObnonorProjectInfoManager.getInstance();
		ObnonorProjectInfo obnonorInfo = projectInfo.getInfo(activeProject);
		
		// Data sources come from the open document first, then from project contributions for the
		// same file name, or for an empty name when no editor is active.
		if (DesignerIDEHelper.getActiveObnonorXmlEditor2() != null)
		{	
			filename = DesignerIDEHelper.getActiveObnonorXmlEditor2()._file.getName();

			List domElems = DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner()
					.getElementsByTagName("objectDataSource", "http://obnonor.com/data");

			count = addDataSource(count, domElems);

			domElems = DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner()
					.getElementsByTagName("objectDataSource", "http://openxal.org/core/data");

			count = addDataSource(count, domElems);

			domElems = DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner()
					.getElementsByTagName("documentDataSource", "http://obnonor.com/data");

			count = addDataSource(count, domElems);

			domElems = DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner()
					.getElementsByTagName("documentDataSource", "http://openxal.org/core/data");

			count = addDataSource(count, domElems);
		}

		List extpElems = obnonorInfo.getContributedElements("objectDataSource", "http://obnonor.com/data",
				filename);

		count = addDataSource(count, extpElems);

		extpElems = obnonorInfo.getContributedElements("objectDataSource", "http://openxal.org/core/data", filename);

		count = addDataSource(count, extpElems);

		extpElems = obnonorInfo.getContributedElements("documentDataSource", "http://obnonor.com/data",
				filename);

		count = addDataSource(count, extpElems);

		extpElems = obnonorInfo.getContributedElements("documentDataSource", "http://openxal.org/core/data",
				filename);

		count = addDataSource(count, extpElems);
		
		// The parent iterator is listed by its name attribute and keyed with the next count,
		// keeping keys aligned with combo indexes.
		if(parentIterator != null)
		{
			String id = parentIterator.getAttribute("name");
			String nodeName = parentIterator.getTagName();
			_dataSource.add(id + "(" + nodeName + ")");
			_dataSource.setData(String.valueOf(count++), id);
		}
		// The id is passed followed by "(" to match the start of the "id(tag)" labels.
		DataUtil.selectDataSource(_dataSource, dataSourceId + "(");
		
		// Setting the text fires the select field's modify listener; the explicit validateForm
		// below still runs when no select string was given.
		updateSelectStatement();
		validateForm();
	}

	/**
	 * Example: with elements a and b and count 0, entries "a(objectDataSource)" and
	 * "b(objectDataSource)" get keys "0"→a and "1"→b, and 2 is returned.
	 */
	private int addDataSource(int count, List domElems)
	{
		for (int j = 0; j < domElems.size(); j++)
		{
			Element domElem = null;
			String label = null;
			String nodeName = null;

			domElem = (Element) domElems.get(j);
			label = domElem.getAttribute("id");
			nodeName = domElem.getNodeName();
			_dataSource.add(label + "(" + nodeName + ")");
			_dataSource.setData(String.valueOf(count++), label);
		}
		
		return count;
	}
	
	public void setDataSource(String id) 
	{
		dataSourceId = id;
	}
	
	public void setDataSourceWithIterator(Element iterator)
	{
		parentIterator = iterator;
	}

	private void validateForm()
	{
        // The checks stop at the first failure, so name errors show before data source errors, and
        // those before select errors.
        if (validateName() && validateDataSource() && validateSelect())
            setErrorMessage(null);
	}

	private boolean validateName()
	{
		String nodeName = _iteratorName.getText();

		if (nodeName == null || nodeName.trim().length() == 0)
		{
			setErrorMessage("Please fill in a valid iterator name.");
			return false;
		}
		
		// Uniqueness is tested on the untrimmed text, unlike the emptiness check above.
		if(!isValidIteratorId(nodeName)) 
		{
			setErrorMessage("Data iterator id already exists!");
			return false;
		}

		return true;
	}

	private boolean validateSelect()
	{
		String scriptText = _selectStatement.getText();

		if (scriptText == null || scriptText.trim().length() == 0)
		{
			setErrorMessage("Please fill in a valid select statement.");
			return false;
		}

		return true;
	}

	private boolean validateDataSource()
	{
		// With a parent iterator, an empty data source combo is accepted.
		if(parentIterator !=  null) return true;
		
		String propertyRef = _dataSource.getText();

		if (propertyRef == null || propertyRef.trim().length() == 0)
		{
			setErrorMessage("Please fill in a valid data source.");
			return false;
		}

		return true;
	}

	protected void okPressed()
	{
		// The current trap state is saved and the trap is turned on for all edits below; the saved
		// state is restored before closing.
		boolean bMultipleUndoRedo = _elementModel.getDesigner().getUndoRedoAction().isMultipleUndoRedoTrap();
		_elementModel.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(true);
		
		if (_bWrapElementModel)
		{
			// The index is read before any change, so the iterator is created at the wrapped
			// element's original position.
			int index = _elementModel.getElementIndex();
			ElementModel parentEM = _elementModel.getParentElement();
			ElementModel iteratorEM = createIteratorElementModel(index, parentEM);

			if (parentEM != null)
			{
				// The element is detached from its old parent and the removal event is fired
				// before the element is appended under the iterator.
				parentEM.removeChild(_elementModel, false);
				iteratorEM.getDesigner().fireElementRemoved(_elementModel, parentEM);
			}

			iteratorEM.appendChild(_elementModel, true);
			iteratorEM.getDesigner().fireElementAdded(_elementModel, iteratorEM);			
		}
		else
		{
			// Integer.MAX_VALUE is passed as the index for the iterator inside _elementModel.
			createIteratorElementModel(Integer.MAX_VALUE, _elementModel);
		}
		
		_elementModel.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(bMultipleUndoRedo);		
		super.okPressed();
	}

	private ElementModel createIteratorElementModel(int index, ElementModel parent)
	{
		// The dataSource attribute is the plain id found through the selection index. For example,
		// index 1 reads key "1" and yields b rather than "b(objectDataSource)".
		ElementModel rte = _elementModel.getDesigner().createElementModel("iterator", DataUtil.getDataNamespace(_elementModel), "data", parent, index);
		int i = _dataSource.getSelectionIndex();
	
		rte.setAttribute("dataSource", (String)_dataSource.getData(String.valueOf(i)));
		rte.setAttribute("type", _bindingType.getText());
		rte.setAttribute("name", _iteratorName.getText());
		rte.setAttribute("select", _selectStatement.getText());

		// The added event for the iterator fires before okPressed moves any wrapped child into it.
		rte.getDesigner().fireElementAdded(rte, parent);
		return rte;
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(TITLE);
	}

	protected Control createButtonBar(Composite parent)
	{
		Control control = super.createButtonBar(parent);
		// OK starts enabled only when the fields already filled in, such as a data source
		// preselected by initialize, pass validation.
		getButton(IDialogConstants.OK_ID).setEnabled(validateName() && validateDataSource() && validateSelect());

		setMessage(MESSAGE);

		return control;
	}
	
	public void setErrorMessage(String error)
	{
		super.setErrorMessage(error);
		if (getButton(IDialogConstants.OK_ID) != null)
			getButton(IDialogConstants.OK_ID).setEnabled(error == null);
	}
	
	// set select string
	public void setSelectString(String select) 
	{
		selectString = select;
	}
	
	private void updateSelectStatement() 
	{
		// A null select string leaves the field empty, which keeps OK disabled until a statement
		// is entered.
		if(selectString != null) _selectStatement.setText(selectString);
	}
	
	private boolean isValidIteratorId(String id) 
	{
		List<String> rteIds = DataUtil.getExistedDataIteratorId();
		
		// An id is accepted when there is no id list, when the list is empty, or when the list
		// does not contain it.
		if (rteIds == null || rteIds.isEmpty() || !rteIds.contains(id))
			return true;
		return false;
	}
	
}
