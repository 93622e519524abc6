/*
 * Lets the user build a formatter chain: an id plus an ordered, checked subset of the formatters
 * found in the active editor's document and in the project's contributed elements.
 * createDialogArea builds the widgets. It then fills the table, pre-checks the formatter given
 * through setFormatter, and validates. Edits and check toggles revalidate, and the overridden
 * setErrorMessage enables OK only when no error is shown. The up/down buttons reorder rows by
 * copying a row to its new place and disposing the old one. On OK, a formatterChain element with
 * one formatterReference per checked row, in table order, is inserted under the designer's root
 * element.
 */
package com.obnonor.data.dialogs;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorImages;
import com.obnonor.data.utils.Constants;
import com.obnonor.data.utils.DataComponentInjector;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public class FormatterChainDialog extends TitleAreaDialog
{

	private static final String TITLE = "Obnonor Studio - Formatter Chain";
	private static final String MESSAGE = "This dialog will configure a formatter chain.";
	/**
	 * Only the designer is kept from the element passed to the constructor; okPressed inserts the
	 * new chain under its root element.
	 */
	private Designer _designer = null;
	
	private Button _moveUpButton = null;
	private Button _moveDownButton = null;
	private Text _formatterChainId = null;
		
	/**
	 * _table is the same control as the viewer, cast to Table, so rows added to _table are the
	 * rows the viewer reports as checked.
	 */
	protected CheckboxTableViewer _checkboxTableViewer = null;
	protected Table _table = null;

	/**
	 * Id preset through setFormatter; selectFormatter checks each row whose id column equals it,
	 * and a null value checks none.
	 */
	private Object formatterID;
	
	public FormatterChainDialog(Shell parentShell, ElementModel element)
	{
		super(parentShell);
		setTitle(TITLE);
		_designer = element.getDesigner();
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		setTitle("Formatter Chain");
		setMessage(MESSAGE);

		Composite root = new Composite(parent, SWT.NONE);

		GridLayout rootLayout = new GridLayout(2, false);
		rootLayout.marginHeight = 10;
		rootLayout.marginWidth = 10;

		root.setLayout(rootLayout);
		root.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label formatterIdCaption = new Label(root, SWT.NONE);
		formatterIdCaption.setText("ID:");
		GridData formatterIdCaptionData = new GridData(GridData.FILL_HORIZONTAL);
		formatterIdCaptionData.horizontalSpan = 2;
		formatterIdCaption.setLayoutData(formatterIdCaptionData);

		_formatterChainId = new Text(root, SWT.BORDER);

		GridData itNameComboData = new GridData(GridData.FILL_HORIZONTAL);
		itNameComboData.horizontalSpan = 2;
		_formatterChainId.setLayoutData(itNameComboData);

		// Each keystroke in the id field revalidates, so OK follows the id's emptiness and
		// uniqueness.
		_formatterChainId.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateForm();
			}
		});

		Label formattersCaption = new Label(root, SWT.NONE);
		formattersCaption.setText("Formatters:");

		GridData formattersCaptionData = new GridData(GridData.FILL_HORIZONTAL);
		formattersCaptionData.horizontalSpan = 2;
		formattersCaption.setLayoutData(formattersCaptionData);

		_checkboxTableViewer = CheckboxTableViewer.newCheckList(root, SWT.BORDER);
		_checkboxTableViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

		_table = (Table) _checkboxTableViewer.getControl();
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);

		GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.heightHint = 200;
		_table.setLayoutData(tableData);
		// The move buttons are enabled only while a row is selected; a selection index of -1 means
		// none.
		_table.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (_table.getSelectionIndex() != -1)
				{
					_moveUpButton.setEnabled(true);
					_moveDownButton.setEnabled(true);
				}
				else
				{
					_moveUpButton.setEnabled(false);
					_moveDownButton.setEnabled(false);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		// Toggling a row's checkbox does not change the id text, so the mouse-up revalidates to
		// update the checked-formatter rule and the OK button.
		_table.addMouseListener(new MouseListener()
		{
			public void mouseDoubleClick(MouseEvent e)
			{
			}

			public void mouseDown(MouseEvent e)
			{
			}

			public void mouseUp(MouseEvent e)
			{
				validateForm();
			}
		});

		Composite buttonComposite = new Composite(root, SWT.NULL);

		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;

		buttonComposite.setLayout(buttonLayout);

		GridData buttonData = new GridData(GridData.FILL_VERTICAL);
		buttonComposite.setLayoutData(buttonData);

		_moveUpButton = new Button(buttonComposite, SWT.NONE);
		_moveUpButton.setText("");
		_moveUpButton.setEnabled(false);
		_moveUpButton.setImage(ObnonorImages.createImage("icons/designer/tb_moveup.gif"));
		_moveUpButton.addSelectionListener(new SelectionListener()
		{
			// A row is moved by creating a copy at the target index, copying id, type, check,
			// image and data, then disposing the original.
			public void widgetSelected(SelectionEvent e)
			{
				int selIndex = _table.getSelectionIndex();
				TableItem curItem = _table.getItem(selIndex);
				TableItem newItem = null;

				// the first item wraps around to the end of the table
				if (selIndex == 0)
				{
					// Wrapping from the top: the copy is appended, and once row 0 is disposed the
					// copy is the last row.
					selIndex = _table.getItemCount();
					newItem = new TableItem(_table, SWT.NONE);
				}
				else
				{
					selIndex--;

					// Inserting before the previous row places the copy there; e.g. selIndex 2
					// gives a copy at 1, the original shifts to 3 and is disposed.
					newItem = new TableItem(_table, SWT.NONE, selIndex);
				}

				newItem.setText(curItem.getText());
				newItem.setText(1, curItem.getText(1));
				newItem.setChecked(curItem.getChecked());
				newItem.setImage(curItem.getImage());
				newItem.setData(curItem.getData());

				// The copy is selected before the original is disposed, so the moved row stays
				// selected.
				_table.select(selIndex);
				curItem.dispose();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		TableColumn column1 = new TableColumn(_table, SWT.NONE);
		column1.setText("Id");
		column1.setWidth(100);

		TableColumn column2 = new TableColumn(_table, SWT.NONE);
		column2.setText("Type");
		column2.setWidth(200);

		_moveDownButton = new Button(buttonComposite, SWT.NONE);
		_moveDownButton.setText("");
		_moveDownButton.setEnabled(false);
		_moveDownButton.setImage(ObnonorImages.createImage("icons/designer/tb_movedown.gif"));
		_moveDownButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int selIndex = _table.getSelectionIndex();
				TableItem curItem = _table.getItem(selIndex);
				TableItem newItem = null;

				// the last item wraps around to the start of the table
				if (selIndex == _table.getItemCount() - 1)
				{
					// Wrapping from the bottom: the copy goes in at index 0, the original shifts
					// down one and is then disposed.
					selIndex = 0;

					newItem = new TableItem(_table, SWT.NONE, selIndex);
				}
				else
				{
					// Adding 2 is needed because the original still occupies its slot; e.g. with
					// row 1 of 4 selected, the copy goes in at 3, row 1 is disposed, and the copy
					// ends at 2.
					selIndex += 2;

					newItem = new TableItem(_table, SWT.NONE, selIndex);
				}

				newItem.setText(curItem.getText());
				newItem.setText(1, curItem.getText(1));
				newItem.setChecked(curItem.getChecked());
				newItem.setImage(curItem.getImage());
				newItem.setData(curItem.getData());

				_table.select(selIndex);
				curItem.dispose();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		// Rows must exist before selectFormatter can check one. This validation runs before the
		// button bar exists, which is why setErrorMessage checks for a null OK button.
		initializeList();
		selectFormatter();
		validateForm();

		return root;
	}

	protected Point getInitialSize()
	{
		// The dialog opens at a fixed 500 by 500 pixels.
		return new Point(500, 500);
	}

	protected void okPressed()
	{
		ElementModel rootElement = _designer.getRootElement();
		// DataComponentInjector decides where among the root's children the formatterChain element
		// is placed.
		int index = DataComponentInjector.getInsertIndex("formatterChain", _designer.getRootElement().getFileElement());
		ElementModel formatterChainModel = _designer.createElementModel("formatterChain",
				DataUtil.getDataNamespace(_designer.getRootElement()), "data", rootElement, index);
		
        // The id is stored as typed, untrimmed, although validation trimmed it.
        formatterChainModel.setAttribute("id", _formatterChainId.getText());
        
        // References are created in table row order, so the order set with the move buttons
        // becomes the chain's order. Unchecked rows are skipped.
        for(int i = 0; i < _table.getItemCount(); i++) 
        {
        	if(_table.getItem(i).getChecked()) 
        	{
        		String formatterID = _table.getItem(i).getText();
        		ElementModel formatterReferenceModel = _designer.createElementModel("formatterReference",
        				DataUtil.getDataNamespace(_designer.getProject()), "data", formatterChainModel, Integer.MAX_VALUE);
        		formatterReferenceModel.setAttribute("formatter", formatterID);
        	}
        }

        // A single added event is fired for the chain under the root, after all its references are
        // in place.
        _designer.fireElementAdded(formatterChainModel, rootElement);  
	    
		// mark the file dirty
		DesignerIDEHelper.getEditorForDesigner(_designer).updateIsDirty();
		super.okPressed();
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(TITLE);
	}

	/**
	 * Rows come first from the open editor's document, then from project contributions. For each
	 * formatter type, the two data namespaces are queried in turn.
	 */
	private void initializeList() 
	{
		int i = 0;
		String filename = "";
		
		IProject activeProject = IDEHelper.getActiveProject();
		ObnonorProjectInfoManager projectInfo = ObnonorProjectInfoManager.getInstance();
		ObnonorProjectInfo obnonorInfo = projectInfo.getInfo(activeProject);

		// Without an active editor, only contributed elements are listed, and the file name passed
		// to the project lookup stays empty.
		if (DesignerIDEHelper.getActiveObnonorXmlEditor2() != null)
		{
			filename = DesignerIDEHelper.getActiveObnonorXmlEditor2()._file.getName();

			for (int element = 0; element < Constants.FORMATTER_TYPES.length; element++)
			{
				List domElems = DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner()
						.getElementsByTagName(Constants.FORMATTER_TYPES[element], "http://obnonor.com/data");

				i = addFormatter(i, domElems);

				domElems = DesignerIDEHelper.getActiveObnonorXmlEditor2().getObnonorVisualEditor().getDesigner()
						.getElementsByTagName(Constants.FORMATTER_TYPES[element], "http://openxal.org/core/data");
				
				i = addFormatter(i, domElems);
			}
		}

		for (int element = 0; element < Constants.FORMATTER_TYPES.length; element++)
		{
			List extpElems = obnonorInfo.getContributedElements(Constants.FORMATTER_TYPES[element],
					"http://obnonor.com/data", filename);

			i = addFormatter(i, extpElems);

			extpElems = obnonorInfo.getContributedElements(Constants.FORMATTER_TYPES[element],
					"http://openxal.org/core/data", filename);

			i = addFormatter(i, extpElems);
		}
	}

	/**
	 * Adds one row per DOM element, with its id attribute in column 0 and its tag name in column
	 * 1. The counter argument is returned as received.
	 */
	private int addFormatter(int i, List domElems) 
	{
		for (int j = 0; j < domElems.size(); j++)
		{
			Element domElem = null;
			String label = null;
			Object labelObj = null;

			domElem = (Element) domElems.get(j);
			label = domElem.getAttribute("id");
			labelObj = domElem.getTagName();
			TableItem item = new TableItem(_table, SWT.NONE);
			item.setText(label);
			item.setText(1, (String) labelObj);
		}
		return i;
	}
	
	private void selectFormatter() 
	{
		TableItem[] items = _table.getItems();
		int n = items.length;
		for(int i=0;i<n;i++) 
		{
			// String.equals against the Object field matches only an equal string; a null
			// formatterID matches no row.
			if(items[i].getText().equals(formatterID)) items[i].setChecked(true);
		} 
	}

	/**
	 * Only clears the error. Each failing check sets its own message, and the name is checked
	 * first, so its message wins when both fail.
	 */
	private void validateForm()
	{
		if (validateName() && validateFormatters()) 
			setErrorMessage(null);
	}

	/**
	 * OK is enabled exactly when no error is shown. The null check covers validations that run
	 * from createDialogArea before the button bar exists.
	 */
	public void setErrorMessage(String error)
	{
		super.setErrorMessage(error);
		if (getButton(IDialogConstants.OK_ID) != null)
			getButton(IDialogConstants.OK_ID).setEnabled(error == null);
	}

	protected Control createButtonBar(Composite parent)
	{
		Control control = super.createButtonBar(parent);
		// OK starts disabled even if the earlier validation passed, so the user must edit the id
		// or toggle a row before OK can be enabled.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		setMessage(MESSAGE);
		return control;
	}
	
	/**
	 * Whitespace-only ids are rejected, and uniqueness is checked on the trimmed id against
	 * existing formatter ids.
	 */
	private boolean validateName()
	{
		String formatterName = _formatterChainId.getText();

		if (formatterName == null || formatterName.trim().length() == 0)
		{
			setErrorMessage("Please fill in a valid formatter chain Id.");
			return false;
		}

		if(!isValidDataFormatterId(formatterName.trim())) 
		{
			setErrorMessage("Data formatter(Chain) id already exists!");
			return false;
		}
		
		return true;
	}

	private boolean validateFormatters()
	{
		// The checked state is read through the viewer, so an empty result keeps OK disabled with
		// the message below.
		Object[] formatters = _checkboxTableViewer.getCheckedElements();
        
		if (formatters == null || formatters.length == 0)
		{
			setErrorMessage("Please check off the formatters for the chain.");
			return false;
		}

		return true;
	}

	/**
	 * Must be called before the dialog opens, because selectFormatter reads the value during
	 * createDialogArea.
	 */
	public void setFormatter(Object id) 
	{
		formatterID = id;
	}

	private boolean isValidDataFormatterId(String formatterId) 
	{
		List<String> ids = DataUtil.getExistedDataFormatterId();

		// An id is accepted when there is no id list, when the list is empty, or when the list
		// does not contain it.
		if (ids == null || ids.isEmpty() || !ids.contains(formatterId)) 
			return true;
		return false;
	}

}
