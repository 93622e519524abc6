/*
 * Binds a listBox, comboBox or table element in the visual designer to a data source by adding a
 * "data" iterator plus one child element for each field the user checks. addPages builds three
 * pages in this order: the iterator page, the field page and the attribute page. Any data source
 * and select string given to the three-argument init are passed to the iterator page.
 * performFinish then reads all three pages: it may clear existing children, creates the iterator,
 * and adds the bound children, matching the attribute names by the index of each checked field.
 * The designer's multiple undo/redo trap is on for the whole series of edits.
 */
package com.obnonor.data.wizards;

import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.utils.PreferenceStore;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.w3c.dom.Element;

public class GenerateBoundContainer extends Wizard implements INewWizard
{
	protected GenerateBoundContainerPage _generalPage = null;
	protected FieldWizardPage _fieldPage = null;
	protected AttributeWizardPage _attributeWizardPage = null;
	
	private IStructuredSelection _selection = null;
	private ElementModel _elementModel = null;
	/**
	 * Set only by the three-argument init, and used only if that init runs before addPages.
	 */
	private String dataSourceId = null, selectString = null;
	
	private static final String PLUGIN_BRIDGE_WIZARD_TITLE = "Generate Data Bound Widget";

	/**
	 * Constructor for Wizard.
	 */
	public GenerateBoundContainer(ElementModel wizardInput) 
	{
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle(PLUGIN_BRIDGE_WIZARD_TITLE);
		
		_elementModel = wizardInput;
	}
	
	public void addPages() {
		super.addPages();
		// _selection stays null unless the three-argument init was called first.
		_generalPage = new GenerateBoundContainerPage(_selection, _elementModel);
		addPage(_generalPage);
		
		if(this.dataSourceId != null)
		{
			_generalPage.setDataSource(dataSourceId);
		}

		if(this.selectString != null)
		{
			_generalPage.setSelectString(selectString);
		}
		
		// Only a table target gets the three-argument FieldWizardPage constructor; comboBox,
		// listBox and others use the two-argument one.
		if(_elementModel.getLocalName().equals("table"))
		{
			_fieldPage = new FieldWizardPage(_selection, _elementModel, true);
		}
		else
		{
			_fieldPage = new FieldWizardPage(_selection, _elementModel);
		}
		
		// Both values come from the target's local name: "comboBox" gives field type "listItem"
		// and parent "comboBox", and "table" gives "cell" and "row".
		_fieldPage.setDefaultFieldType(getDefaultFieldType());
		_fieldPage.setParentElementName(getParentElementName());

		addPage(_fieldPage);
		
		_attributeWizardPage = new AttributeWizardPage(_selection);
		addPage(_attributeWizardPage);
	}

	public boolean performFinish() 
	{
		// The trap setting is saved, set to true for the edits below, and written back at the end,
		// so a caller's earlier setting survives.
		boolean multipleUndoRedoTrap = _elementModel.getDesigner().getUndoRedoAction().isMultipleUndoRedoTrap();
		_elementModel.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(true);
		ElementModel iteratorElement = null;

		// remove all children
		
		boolean removeChildren = _generalPage.getReplaceChildren();
			
		// create iterator, if component is comboBox add one level lower
		if(_elementModel.getLocalName().equals("listBox"))
		{
			if(removeChildren)
			{
				DataUtil.removeAllChildrenOtherThanColumn(_elementModel);
			}

			iteratorElement = createIteratorElementModel(Integer.MAX_VALUE, _elementModel);
			addListboxChildElements(iteratorElement);
		}
		else if (_elementModel.getLocalName().equals("comboBox"))
		{
			ElementModel listBoxElement = null;
			
			// A combo box with no children gets a new listBox at index 0; otherwise its first
			// child, whatever its name, receives the iterator.
			if(_elementModel.getChildren().size() == 0)
			{
				listBoxElement = _elementModel.getDesigner().createElementModel("listBox",_elementModel, 0);
				_elementModel.appendChild(listBoxElement, true);
				_elementModel.getDesigner().fireElementAdded(listBoxElement, _elementModel);
			}
			else
			{
				listBoxElement = _elementModel.getChildAt(0);
			}
			
			if(removeChildren)
			{
				DataUtil.removeAllChildrenOtherThanColumn(listBoxElement);
			}

			iteratorElement = createIteratorElementModel(Integer.MAX_VALUE, listBoxElement);

			addListboxChildElements(iteratorElement);
		}
		else if(_elementModel.getLocalName().equals("table"))
		{
			// Table columns are rebuilt from the checked fields only when children are replaced;
			// otherwise the existing columns stay as they are.
			if(removeChildren)
			{
				DataUtil.removeAllChildrenOtherThanColumn(_elementModel);
				DataUtil.removeAllColumns(_elementModel);	
				addTableColumns(_elementModel);
			}
			
			iteratorElement = createIteratorElementModel(Integer.MAX_VALUE, _elementModel);

			addTableChildElements(iteratorElement);
		}
		
		// For any other local name no iterator is made and nothing is displayed, yet the wizard
		// still reports success.
		if(iteratorElement != null)
		{
			iteratorElement.getDesigner().display(iteratorElement, false);
		}
		
		_elementModel.getDesigner().getUndoRedoAction().setMultipleUndoRedoTrap(multipleUndoRedoTrap);

		return true;
	}
	
	private ElementModel createIteratorElementModel(int index, ElementModel parent)
	{
		// All callers pass Integer.MAX_VALUE as the index. The dataSource attribute gets the bare
		// id that the iterator page keeps per combo entry, not the visible "id(tag)" label.
		ElementModel iteratorElement = _elementModel.getDesigner().createElementModel("iterator", DataUtil.getDataNamespace(_elementModel), "data", parent, index);
		iteratorElement.setAttribute("dataSource", _generalPage.getDataSource());
		iteratorElement.setAttribute("type", _generalPage.getBindingType());
		iteratorElement.setAttribute("name", _generalPage.getIteratorName());
		iteratorElement.setAttribute("select", _generalPage.getSelectStatement());
		
		iteratorElement.getDesigner().fireElementAdded(iteratorElement, parent);

		return iteratorElement;
	}
	
	private void addTableChildElements(ElementModel iteratorElement)
	{
		// The row and its cells take the namespace and prefix of the iterator's parent, which is
		// the table, not the data namespace of the iterator.
		ElementModel row = _elementModel.getDesigner().createElementModel("row", iteratorElement.getParentElement().getNamespaceUri(), iteratorElement.getParentElement().getPrefix(), iteratorElement, Integer.MAX_VALUE);			
		_elementModel.getDesigner().fireElementAdded(row, iteratorElement);
		
		Vector checkedItems = _fieldPage.getCheckedItems();

		for( int index = 0; index < checkedItems.size(); index++ )
		{
			TableItem item = (TableItem)checkedItems.elementAt(index);
			
			// In each checked TableItem, column 1 holds the xpath and column 3 the element name to
			// create; addTableColumns reads the width from column 4.
			String xpath = item.getText(1);
			String elementName = item.getText(3);
			
			ElementModel cell = _elementModel.getDesigner().createElementModel(elementName, iteratorElement.getParentElement().getNamespaceUri(), iteratorElement.getParentElement().getPrefix(), row, Integer.MAX_VALUE);			
			// The i-th checked item takes the i-th attribute name from the attribute page. Its
			// xpath is passed as the only argument to the bind pattern from PreferenceStore.
			cell.setAttribute(_attributeWizardPage.getAttributeName(index), PreferenceStore.getBindQueryOnly().format(new Object[]{xpath}));
			_elementModel.getDesigner().fireElementAdded(cell, row);
		}
	}

	private void addListboxChildElements(ElementModel iteratorElement)
	{
		Vector checkedItems = _fieldPage.getCheckedItems();

		for( int index = 0; index < checkedItems.size(); index++ )
		{
			TableItem item = (TableItem)checkedItems.elementAt(index);
			
			String xpath = item.getText(1);
			String elementName = item.getText(3);
			
			// Unlike table cells, list box children are created with a null namespace and prefix.
			ElementModel model = _elementModel.getDesigner().createElementModel(elementName, null, null, iteratorElement, Integer.MAX_VALUE);			
			model.setAttribute(_attributeWizardPage.getAttributeName(index), PreferenceStore.getBindQueryOnly().format(new Object[]{xpath}));
			_elementModel.getDesigner().fireElementAdded(model, iteratorElement);
		}
	}

	/**
	 * The parameter receives the table element itself, not an iterator. One column per checked
	 * field is appended, each with a header child at index 0 whose text is the attribute page's
	 * label for the same index.
	 */
	private void addTableColumns(ElementModel iteratorElement)
	{
		Vector checkedItems = _fieldPage.getCheckedItems();

		for( int index = 0; index < checkedItems.size(); index++ )
		{
			String label = _attributeWizardPage.getLabelName(index);

			TableItem item = (TableItem)checkedItems.elementAt(index);
			String width = item.getText(4);

			ElementModel col = iteratorElement.getDesigner().createElementModel("column", iteratorElement.getNamespaceUri(), null, iteratorElement, Integer.MAX_VALUE);			

			// A width that is null or only blanks leaves the column without a width attribute.
			if(width != null && width.trim().length() != 0)
			{
				col.setAttribute("width", width);
			}
			
			iteratorElement.getDesigner().fireElementAdded(col, iteratorElement);

			ElementModel header = iteratorElement.getDesigner().createElementModel("header", iteratorElement.getNamespaceUri(), null, col, 0);			
			header.setAttribute("text", label);
			iteratorElement.getDesigner().fireElementAdded(header, col);
		}
	}
	
	/**
	 * Cuts the text at the first "/text()" and uppercases the first character, so "name/text()"
	 * becomes "Name". At least one character must remain after the cut, or substring(0,1) throws.
	 */
	public String getFormattedLabel(String in)
	{
		String out = in;
		
		int index = out.indexOf("/text()");
		
		if(index != -1)
		{
			out = out.substring(0,index);
		}
		
		out = out.substring(0,1).toUpperCase() + out.substring(1);
		
		return out;
	}

	public boolean isElementForm()
	{
		boolean isElement = false;

		// Needs _selection from the three-argument init; the workbench init leaves it null.
		Object obj = _selection.getFirstElement();

		if(obj instanceof Element)
		{
			isElement = true;
		}

		return isElement;
	}
	
	public boolean isMethodProperty(IMethod method)
	{
		boolean result = true;

		return result;
	}
	
	/**
	 * Does nothing, so selection and prefill values reach the wizard only through the
	 * three-argument init.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}
	
	public void init(String dataSourceId, String selectString, IStructuredSelection selection)
	{
		this.dataSourceId = dataSourceId;
		this.selectString = selectString;
		
		_selection = selection;
	}
	
	private String getDefaultFieldType()
	{
		String type = "textField";
		
		// Any local name not listed here keeps the "textField" default.
		if(_elementModel.getLocalName().equals("listBox") || _elementModel.getLocalName().equals("comboBox"))
		{
			type = "listItem";
		}
		else if (_elementModel.getLocalName().equals("table") || _elementModel.getLocalName().equals("tree") || _elementModel.getLocalName().equals("treeTable"))
		{
			type = "cell";
		}
		
		return type;
	}
	
	private String getParentElementName()
	{
		String parent = _elementModel.getLocalName();
		
		// Tree-like containers map to "row"; any other element returns its own local name.
		if(parent.equals("table") || parent.equals("tree") || parent.equals("treeTable"))
		{
			parent = "row";
			
		}
		
		return parent;
	}
	
	/**
	 * Returns "foo" when the first selected object is a DOM Element, and "foo()" otherwise.
	 */
	public String formatObjectReference(String spec)
	{
		String result = null;
		if (isElementForm())
		{
			result = spec;
		}
		else
		{
			result = spec + "()";
		}
		return result;
	}

}
