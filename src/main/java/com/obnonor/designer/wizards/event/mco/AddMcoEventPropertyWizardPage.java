/*
 * Builds a wizard page that lists the settable properties of an MCO class in a three-column table
 * (name, parameter type, value) and lets the user type values into the value column. initialize
 * fills one row per method returned by JavaElement.getClassSetterMethods for the class set through
 * setMcoClassName, and when an MCO id is set, prefills values from the matching mco element of the
 * active visual editor's document. A selection listener puts either a text editor or a dialog
 * editor over the value cell. A modify listener writes typed text back into the row, and
 * performFinish collects the non-empty values into a map.
 */
package com.obnonor.designer.wizards.event.mco;

import com.obnonor.common.utils.JavaElement;
import com.obnonor.common.utils.XPathUtil;
import com.obnonor.designer.dialogs.PropertyDialog;
import com.obnonor.designer.utils.DesignerIDEHelper;
import com.obnonor.visualeditor.ui.Designer;
import com.obnonor.xml.xpath.XPathException;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * setMcoClassName has to be called before createControl, because createControl ends by calling
 * initialize, which reads the class name.
 */
public class AddMcoEventPropertyWizardPage extends WizardPage {

	private Table _table = null;
	private TableEditor _tableEditor = null;
	private TextCellEditor _textEditor = null;
	private VectorDialogCellEditor _dialogEditor = null; 
	
	private String _classNameString = "";
	private String _idString = "";
	
	public AddMcoEventPropertyWizardPage(IProject inProject) {
		super("Managed Client Object Wizard");
		setTitle("Managed Client Object Properties");
		setDescription("This dialog sets values for initial MCO Properties. " +
				"Enter property values in value cells of property rows.");
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.verticalSpacing = 9;
			composite.setLayout(layout);
		
		Label mcoMethodSelectionLabel = new Label(composite, SWT.NONE);
		mcoMethodSelectionLabel.setText("Initial MCO Properties:");
				
		_table = new Table(composite, SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
			GridData data = new GridData(GridData.FILL_BOTH);
			data.horizontalSpan = 2;
		_table.setLayoutData(data);
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);
		_table.addSelectionListener(new SelectionListener() {

			// Acts only when exactly one row is selected. Rows whose type column reads Vector or
			// Hashtable get the dialog editor, and all other rows get the single-line text editor.
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = _table.getSelection();
				if(items.length == 1) {
					String type = items[0].getText(1);
					if("Vector".equals(type)||"Hashtable".equals(type)) {
						addCellEditor(items,_dialogEditor);  
					} else {
						addCellEditor(items,_textEditor);
					}
				}					
			}
			
			// Copies the cell editor's layout hints into the shared TableEditor, seeds the editor
			// with the row's current value, and anchors it over column 2 of that row. _tableEditor
			// and _dialogEditor are assigned later in createControl, but selection events only
			// arrive after the control has been built.
			private void addCellEditor(TableItem[] items, CellEditor cellEditor) {
				cellEditor.activate();
				Control control = cellEditor.getControl();				
				CellEditor.LayoutData editLayout = cellEditor.getLayoutData(); 
				
				_tableEditor.horizontalAlignment = editLayout.horizontalAlignment;
				_tableEditor.grabHorizontal = editLayout.grabHorizontal;
				_tableEditor.minimumWidth = editLayout.minimumWidth;							
				
				cellEditor.setValue(items[0].getText(2));
				_tableEditor.setEditor(control, items[0], 2);
				
				setErrorMessage(cellEditor.getErrorMessage());
				cellEditor.setFocus();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				//no-op
			}
		});
		
		TableColumn propertyColumn = new TableColumn(_table, SWT.NONE);
		propertyColumn.setText("Name");
		propertyColumn.setWidth(100);
		
		TableColumn typeColumn = new TableColumn(_table, SWT.NONE);
		typeColumn.setText("Type");
		typeColumn.setWidth(100);
		
		TableColumn valueColumn = new TableColumn(_table, SWT.NONE);
		valueColumn.setText("Value");
		valueColumn.setWidth(100);
		
		_textEditor = new TextCellEditor(_table, SWT.SINGLE);
		((Text) _textEditor.getControl()).addModifyListener(new ModifyListener(){

			// Mirrors each keystroke into column 2 of the selected row, so the row holds the
			// edited value without any separate apply step. performFinish later reads the values
			// from the rows themselves.
			public void modifyText(ModifyEvent e) {
				TableItem[] items = _table.getSelection();
				String text = ((Text) _textEditor.getControl()).getText();  
				if(items.length == 1) {					
					items[0].setText(2,text);
				}				
			}
			
		});
				
		_tableEditor = new TableEditor(_table);
		
		_dialogEditor = new VectorDialogCellEditor(_table,SWT.SINGLE); 
				
		setControl(composite);
		
		initialize();
	}

	/**
	 * Clears all rows before refilling them, so switching to another MCO id does not append a
	 * second set of rows.
	 */
	public void updateIdString(String id) {
		this._idString=id;
		
		_table.removeAll();
		initialize();
	}
	
	public void initialize() {

		Element mcoElement = null;
		// An empty or null id means no existing mco is looked up, and the value column is left
		// blank.
		if(_idString!=null && _idString.length()!=0) {
			Designer designer = DesignerIDEHelper.getActiveObnonorVisualEditor().getDesigner();  
			String xpath = "//mco[@id = '" + _idString + "']";  
			NodeList nodes = XPathUtil.evaluate(xpath,designer.getRootElement().getFileElement());
			// Only the first node that is an Element is used, so if several mco elements share the
			// id, the first one wins.
			if (nodes != null && nodes.getLength() > 0 && nodes.item(0) instanceof Element) {			 
				mcoElement = (Element) nodes.item(0);
			}
		}
				
		IProject project = DesignerIDEHelper.getActiveObnonorVisualEditor().getFile().getProject();		 
		Vector classSetters = JavaElement.getClassSetterMethods(project,_classNameString);
		for(int i=0;i<classSetters.size();i++) {
			IMethod method = (IMethod) classSetters.elementAt(i);
			String name = method.getElementName();
			TableItem tableItem = new TableItem(_table,SWT.NONE);
			
			// Drops the first three characters of the method name, so a method named setColor
			// gives the row name Color. That name is also used to look up the existing property
			// element.
			String propertyName = name.substring(3);
			tableItem.setText(0, propertyName);
			tableItem.setText(1, functionString(method));
			
			if(mcoElement != null) {
				tableItem.setText(2,propertyValue(propertyName,mcoElement));
			}
		}
	}

	/**
	 * Keys come from the row's first column, because TableItem.getText() returns column 0, and
	 * values come from column 2. Rows with an empty value are left out, so an untouched table
	 * yields an empty map.
	 */
	public Hashtable<String, String> performFinish() {
		Hashtable<String, String> propertiesHashtable = new Hashtable<String, String>();
		for (int i = 0; i < _table.getItemCount(); i++) {
			TableItem item = _table.getItem(i);
			String value = item.getText(2);			
			String name = item.getText();
			if (value != null && value.length() != 0) {				
				propertiesHashtable.put(name, value);
			}			
		}
		
		return propertiesHashtable;
	}

	/**
	 * Joins the readable forms of the parameter type signatures with commas, so a method taking an
	 * int and a String yields "int,String", and a method with no parameters yields "".
	 */
	private String functionString(IMethod method) {
		String paramString = "";
		String[] parameterTypes = method.getParameterTypes();
		for (int i = 0; i < parameterTypes.length; i++) {
			paramString += Signature.toString(parameterTypes[i]);
			if (i < parameterTypes.length - 1)
				paramString += ",";
		}
		return paramString;
	}
	
	/**
	 * Only the property element's first child decides the result. A text node gives its value
	 * directly. A vector element gives its children's text joined by "|", so three children a, b
	 * and c give "a|b|c". Any other element gives its whole text content. When no matching
	 * property exists, the result is "".
	 */
	private String propertyValue(String propertyName, Element mcoElement) {
		String propertyValueString = "";
		try {
			Element propertyElement = getPropertyElement(propertyName, mcoElement);
			if (propertyElement != null && propertyElement.getChildNodes() != null && propertyElement.getChildNodes().getLength() > 0) {
				Node childNode = propertyElement.getChildNodes().item(0);
				if (childNode.getNodeType() == Node.TEXT_NODE) {
					propertyValueString = childNode.getNodeValue();
				} else if ("vector".equals(childNode.getLocalName())) {
					NodeList childNodeList = childNode.getChildNodes();
					for (int i = 0; childNodeList != null && i < childNodeList.getLength(); i++) {
						Node subChild = childNodeList.item(i);
						if (subChild.getNodeType() == Node.TEXT_NODE) {
							propertyValueString += subChild.getNodeValue();
						} else {
							propertyValueString += subChild.getTextContent();
						}
						if (i < childNodeList.getLength() - 1)
							propertyValueString += "|";
					}
				} else {
					propertyValueString = childNode.getTextContent();
				}
			}
		} catch (XPathException e) {
			e.printStackTrace();
		}
		return propertyValueString;
	}

	/**
	 * Matches the name attribute against the property name without regard to case and returns the
	 * first matching element child, or null when there is none.
	 */
	private Element getPropertyElement(String propertyName, Element parentElement) {
		String propName = propertyName.toLowerCase();
		NodeList children = parentElement.getChildNodes();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if ((child instanceof Element)) {
					Element childElement = (Element) child;
					String propertyNameLC = childElement.getAttribute("name");
					if (propName.equalsIgnoreCase(propertyNameLC))
						return childElement;
				}
			}
			return null;
		} else {
			return null;
		}
	}
 	
	public void setMcoClassName(String classNameString) {
		_classNameString = classNameString;
	}

	/**
	 * string the id of the mco whose existing property values are shown
	 * @param idString
	 */
	public void setMcoId(String idString) {
		_idString = idString;
	}	
	
	private class VectorDialogCellEditor extends DialogCellEditor {

		public VectorDialogCellEditor(Composite parent, int style) {
			super(parent,style);
		}

		@Override
		protected Object openDialogBox(Control cellEditorWindow) {
			Shell shell = Display.getDefault().getActiveShell();
			PropertyDialog pd = new PropertyDialog(shell,null,null); 
			pd.open();
			return null;
		}
		
	}

}
