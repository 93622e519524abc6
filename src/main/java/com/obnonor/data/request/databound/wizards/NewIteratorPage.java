/*
 * Collects an iterator's name, data source, select statement, binding type and a replace-children
 * flag, then builds a `data:iterator` DOM element from them. `createControl` builds the widgets
 * and then calls `initialize`, which fills the data-source combo from the designer's document,
 * from elements the active project contributes and from any outer iterators. `initialize` also
 * applies a preset data source and select string. Values given to `setIteratorName` and
 * `setSelectString` before the widgets exist are stored and applied when they are created. Every
 * edit reruns `validateForm`, which drives both the error message and page completeness.
 * `getNextPage` hands the name and a freshly built iterator to the following
 * `IteratorSubElementPage`.
 */
package com.obnonor.data.request.databound.wizards;

import com.obnonor.common.projectinfo.ObnonorProjectInfo;
import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.designer.editors.ObnonorXmlEditor;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.element.ElementModel;
import com.obnonor.visualeditor.ui.Designer;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NewIteratorPage extends WizardPage
{
	public final static String PAGE_NAME = "NewIteratorPage";
	private final static String TITLE = "Create Iterator";

	/**
	 * Widgets are created in `createControl` and stay null until then, so getters that read them
	 * need the page's control to exist.
	 */
	private Text nameText = null;
	private Text selectText = null;
	private Combo dataSourceCombo = null;
	private Combo bindingTypeCombo = null;
	private Button replaceChildrenButton = null;

	private ElementModel elementModel = null;
	/**
	 * Preset id to select in the data-source combo; `setDataSource` stores it and `initialize`
	 * reuses it with "(" appended to match entries shaped "id(type)".
	 */
	private String dataSourceId;
	/**
	 * Pending select text, copied into `selectText` once that widget exists.
	 */
	private String selectString;
	private String iteratorName;
	/**
	 * Extra iterator elements offered as data sources; `initialize` reads the list once, so
	 * additions must come before `createControl`.
	 */
	private List<Element> outterIterators;
	
	public NewIteratorPage(IStructuredSelection selection, ElementModel elementModel)
	{
		super(PAGE_NAME);
		setTitle(TITLE);
		setDescription("Please specify name, datasource and select statement.");
		this.elementModel = elementModel;
		outterIterators = new LinkedList<Element>();
	}

	@Override
	public void createControl(Composite parent)
	{
		setTitle(TITLE);
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label label = new Label(container, SWT.NULL);
		label.setText("Name:");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText = new Text(container, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// A name passed to `setIteratorName` before the widgets existed is applied here.
		if (iteratorName != null)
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
		
		Label dataSourceLabel = new Label(container, SWT.NULL);
		dataSourceLabel.setText("Data Source:");
		dataSourceLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Read-only, so the text is always one of the "id(type)" entries (or empty);
		// `getDataSource` relies on the "(" in each entry.
		dataSourceCombo = new Combo(container, SWT.READ_ONLY);
		dataSourceCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				validateForm();
			}
		});
		dataSourceCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label select = new Label(container, SWT.NULL);
		select.setText("Select statement:");
		select.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectText = new Text(container, SWT.BORDER);
		selectText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		selectText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateForm();
			}
		});
		
		Label binding = new Label(container, SWT.NULL);
		binding.setText("Binding type:");
		binding.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bindingTypeCombo = new Combo(container, SWT.READ_ONLY);
		bindingTypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bindingTypeCombo.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validateForm();
			}
		});
			
		Label lineLabel = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		lineLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Checked by default, so `finish` clears the component's children unless the user unticks
		// this.
		replaceChildrenButton = new Button(container, SWT.CHECK);
		replaceChildrenButton.setText("Replace component's children");
		replaceChildrenButton.setSelection(true);
		
		// Runs last because it fills both combos and calls `validateForm`, which reads every text
		// widget.
		initialize();
		setControl(container);
	}

	private void initialize()
	{
		ObnonorXmlEditor editor = null;
		// Stays empty when no editor is found for the designer; it is still passed to
		// `getContributedElements`.
		String fileUri = "";
		// Only two binding types are offered, with ONE_WAY preselected.
		bindingTypeCombo.add("ONE_TIME");
		bindingTypeCombo.add("ONE_WAY");
		bindingTypeCombo.setText("ONE_WAY");
		Designer designer = elementModel.getDesigner();
		// When no editor is found, the combo gets only project-contributed sources and outer
		// iterators.
		editor = DesignerIDEHelper.getEditorForDesigner(designer);
		if (editor != null)
		{
			fileUri = editor._file.getName();
			designer = editor.getObnonorVisualEditor().getDesigner();
			List<Element> elements;
			// Each data-source tag is looked up under two namespaces, giving four queries against
			// the editor's document.
			elements = designer.getElementsByTagName("objectDataSource", "http://obnonor.com/data");
			addDataSource(elements);
			elements = designer.getElementsByTagName("objectDataSource", "http://openxal.org/core/data");
			addDataSource(elements);
			elements = designer.getElementsByTagName("documentDataSource", "http://obnonor.com/data");
			addDataSource(elements);
			elements = designer.getElementsByTagName("documentDataSource", "http://openxal.org/core/data");
			addDataSource(elements);
		}
		// Elements contributed by the active project are added the same way, filtered by
		// `fileUri`.
		ObnonorProjectInfo info = ObnonorProjectInfoManager.getInstance().getInfo(IDEHelper.getActiveProject());
		List<Element> elements;
		elements = info.getContributedElements("objectDataSource", "http://obnonor.com/data", fileUri);
		addDataSource(elements);
		elements = info.getContributedElements("objectDataSource", "http://openxal.org/core/data", fileUri);
		addDataSource(elements);
		elements = info.getContributedElements("documentDataSource", "http://obnonor.com/data", fileUri);
		addDataSource(elements);
		elements = info.getContributedElements("documentDataSource", "http://openxal.org/core/data", fileUri);
		addDataSource(elements);
		// Outer iterators are added last, so they appear after all data sources in the combo.
		addDataSource(outterIterators);
		
		// The "(" matches the separator `addDataSource` puts between the id and the type.
		DataUtil.selectDataSource(dataSourceCombo, dataSourceId + "(");
		updateSelectStatement();		
		// Validating at once makes the page start incomplete when, for example, the name is still
		// empty.
		validateForm();
	}

	/**
	 * Adds one combo entry per element as "id(localName)". For example, an `objectDataSource` with
	 * id "orders" gives "orders(objectDataSource)" and an iterator named "rows" gives
	 * "rows(iterator)". Entries are appended in list order without checking for duplicates.
	 */
	public void addDataSource(List<Element> dataSourceList)
	{
		for (int i = 0; i < dataSourceList.size(); i++)
		{
			Element dataSourceElement;
			dataSourceElement = dataSourceList.get(i);
			String id;
			// iterators are identified by name, data sources by id
			if ("iterator".equals(dataSourceElement.getLocalName()))
			{
				id = dataSourceElement.getAttribute("name");
			}
			else
			{
				id = dataSourceElement.getAttribute("id");
			}
			String type = dataSourceElement.getLocalName();
			String comboEntry = id + "(" + type + ")";
			dataSourceCombo.add(comboEntry);
		}
	}
	
	/**
	 * The checks run in order name, data source, select; the first failure sets its own message
	 * and stops the rest. The message is cleared only when all three pass. The binding type is not
	 * checked.
	 */
	private void validateForm()
	{
		if (validateName() && validateDataSource() && validateSelect())
		{
			setErrorMessage(null);
		}
	}

	private boolean validateName()
	{
		if (nameText.getText().trim().length() == 0)
		{
			setErrorMessage("Please fill in a valid iterator name.");
			return false;
		}
		return true;
	}
	
	private boolean validateSelect()
	{
		if (selectText.getText().trim().length() == 0)
		{
			setErrorMessage("Please fill in a valid select statement.");
			return false;
		}
		return true;
	}
	
	private boolean validateDataSource()
	{
		if (dataSourceCombo.getText().trim().length() == 0)
		{
			setErrorMessage("Please fill in a valid data source.");
			return false;
		}
		return true;
	}

	/**
	 * Ties completeness to the message, so any validator that reports an error also marks the page
	 * incomplete, and clearing it completes the page.
	 */
	@Override
	public void setErrorMessage(String newMessage)
	{
		super.setErrorMessage(newMessage);
		setPageComplete(newMessage == null);
	}

	public IProject getSelectedProject()
	{
		return IDEHelper.getActiveProject();
	}

	public String getIteratorName()
	{
		return nameText.getText();
	}

	public String getSelectStatement()
	{
		return selectText.getText();
	}

	/**
	 * Returns the text before the first "(": "orders(objectDataSource)" gives "orders". Returns
	 * null when nothing is selected.
	 */
	public String getDataSource()
	{
		String selectedDataSourceText = dataSourceCombo.getText();
		String selectedDataSource = null;
		if (selectedDataSourceText.trim().length() > 0)
		{
			int end = selectedDataSourceText.indexOf("(");
			selectedDataSource = selectedDataSourceText.substring(0, end);
		}
		return selectedDataSource;
	}

	public String getBindingType()
	{
		return bindingTypeCombo.getText();
	}
	
	public boolean getReplaceChildren()
	{
		return replaceChildrenButton.getSelection();
	}

	/**
	 * Adds "id(id)" when that exact string is missing (e.g. "rows" gives "rows(rows)") and then
	 * selects the entry starting with "rows(". The id is kept for `initialize` to reselect.
	 */
	public void setDataSource(String dataSourceId)
	{
		this.dataSourceId = dataSourceId;
		String newLocator = dataSourceId + "(" + dataSourceId + ")";
		int index = dataSourceCombo.indexOf(newLocator);
		if (index < 0)
		{
			dataSourceCombo.add(newLocator);
		}
		DataUtil.selectDataSource(dataSourceCombo, this.dataSourceId + "(");	
	}

	/**
	 * Before `createControl` the value is only stored; `initialize` later writes it into the
	 * widget.
	 */
	public void setSelectString(String selection)
	{
		this.selectString = selection;
		if (selectText != null && !selectText.isDisposed())
		{
			updateSelectStatement();
		}
	}
	
	private void updateSelectStatement()
	{
		if (selectString != null)
		{
			selectText.setText(selectString);
		}
	}

	/**
	 * Same deferral as `setSelectString`: the stored name is applied in `createControl` if the
	 * widget does not exist yet.
	 */
	public void setIteratorName(String iteratorName)
	{
		this.iteratorName = iteratorName;
		if (nameText != null && !nameText.isDisposed())
		{
			nameText.setText(iteratorName);
		}
	}
		
	/**
	 * Children are removed before the iterator is built. The returned element is not attached to
	 * anything, so the caller must insert it.
	 */
	public Element finish()
	{
		if (replaceChildrenButton.getSelection())
		{
			DataUtil.removeAllChildrenOtherThanColumn(elementModel);
		}
		return createIterator();
	}

	/**
	 * Each call creates a new, detached element in the designer's file document with prefix "data"
	 * and a namespace chosen for the project. Its attributes are read live from the widgets, so
	 * two calls give two separate elements.
	 */
	public Element createIterator()
	{
		Designer designer = elementModel.getDesigner();
		Document document = designer.getFileDocument();
		IProject project = designer.getProject();
		String namespace = DataUtil.getDataNamespace(project);
		Element iterator = document.createElementNS(namespace, "iterator");
		iterator.setPrefix("data");
		iterator.setAttribute("dataSource", getDataSource());
		iterator.setAttribute("type", getBindingType());
		iterator.setAttribute("name", getIteratorName());
		iterator.setAttribute("select", getSelectStatement());
		return iterator;
	}

	/**
	 * Null or empty input is ignored; otherwise the elements are appended in order.
	 */
	public void addOutterIterators(List<Element> elements)
	{
		if (elements != null && !elements.isEmpty())
		{
			outterIterators.addAll(elements);
		}
	}
	
	/**
	 * Assumes the page after this one is an `IteratorSubElementPage`. A new preview iterator is
	 * built on each call, and JFace's `WizardPage.canFlipToNextPage` also calls this method.
	 */
	@Override
	public IWizardPage getNextPage()
	{
		IteratorSubElementPage subElementPage;
		subElementPage = (IteratorSubElementPage)super.getNextPage();
		subElementPage.setOuterIterName(nameText.getText());
		Element iterator;
		iterator = createIterator();
		subElementPage.updateSubElementsTree(iterator);
		return subElementPage;
	}
}
