/*
 * Lets the user pick a method of a named class as an event handler and fill in its argument
 * values. When the class name is set or the control is created, the class's methods are loaded
 * through JavaElement into a read-only combo. Before that, the existing handler text in
 * _currentString is parsed into two parallel lists, one of values and one of guessed types. A
 * method with the same name and matching parameter types is then preselected and its table
 * prefilled with those values. Choosing a method fills a name/type/value table whose value column
 * is edited in place; each edit rebuilds the call text in _currentFunction, refreshes the preview
 * and revalidates, which sets the page's error message and completion state.
 */
package com.obnonor.designer.wizards.event.mco;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.JavaElement;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class AddMcoEventMethodWizardPage extends WizardPage
{

	/**
	 * Project used both to look up the class's methods and to read the tag delimiter placed in the
	 * generated call.
	 */
	private IProject 			_project	= null;
	private Table				_table			= null;
	private TableEditor 		_tableEditor 	= null;
	private Combo				_combo			= null;	
	private String 				_invokerString;
	private String 				_idString;
	private String 				_classNameString;
	/**
	 * Existing handler call text; only parseCurrentParamters reads it, so it must be set before
	 * the combo is filled for a preselection to happen.
	 */
	private String				_currentString;
	/**
	 * Holds the parsed handler name while methods are matched, then is overwritten with the full
	 * generated call text by createEventHandler.
	 */
	private String 				_currentFunction;
	/**
	 * Name of the method chosen or being matched; used as a prefix to preselect a combo entry and
	 * as the method part of the generated call.
	 */
	private String				_functionName;
	private Label 				_idLabel = null;
	
	/**
	 * Guessed types of the parsed arguments, kept index for index with _valueVector; both are
	 * cleared at the start of each parse that has a current string.
	 */
	private Vector<String> 			   _typeVector       = new Vector<String>();
	private Vector<String> 			   _valueVector      = new Vector<String>();
	/**
	 * One entry per method of the class: index 0 is compared with the parsed handler name, index 1
	 * is the combo text, and each later entry is a "name,type" pair for one parameter, split at
	 * its first comma.
	 */
	private Vector<Vector<String>>		_methodVector   = null;
	
	private TextCellEditor _editor = null;
	private Label classNameLabel;
	private Text eventCallPreview;
	
	/**
	 * First part of the generated call, followed by the project's tag delimiter, the id, a dot and
	 * the method call.
	 */
	protected String eventHandlerPrefix = "mco";

	// Class constructor
	public AddMcoEventMethodWizardPage(IProject project)
	{
		super("Managed Client Object Wizard");
		setTitle("Managed Client Object Methods");
		setDescription("This dialog selects a method as an event handler. Select a method from the MCO method combobox.");
		_project = project;
	}
	
	public Vector<Vector<String>> getMethodVector(){
		return _methodVector;
	}
	
	// Create the wizard
	public void createControl(Composite parent) 
	{
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		composite.setLayout(layout);
		
		// Each control spans both grid columns, so the page reads as one vertical stack: method,
		// parameters, separator, preview.
		createMethodControls(composite);
		createParameterControl(composite);
		
		Label bar = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		bar.setLayoutData(data);
		
		createEventCallPreview(composite);

		setControl(composite);
		// Runs last because selecting a method here fills and validates _table, which must already
		// exist.
		initializeMethodCombo();
	}
	
	private void createEventCallPreview(Composite parent) {
		Label label = new Label(parent, SWT.NULL);
		label.setText("Event Call Preview:");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		eventCallPreview = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData eventCallPreviewData = 
			new GridData(GridData.FILL_HORIZONTAL);
		eventCallPreviewData.horizontalSpan = 2;
		eventCallPreviewData.heightHint = 60;  // Default size
		eventCallPreview.setLayoutData(eventCallPreviewData);
		eventCallPreview.setFont(JFaceResources.getFont(
				"org.eclipse.jdt.ui.editors.textfont"));
	}
	
	/**
	 * Create parameter controls
	 * @param composite
	 */
	private void createParameterControl(Composite composite)
	{
		Label classNameLabel = new Label(composite, SWT.NULL);
		classNameLabel.setText("Parameters:");
		
        GridData classNameLabelData = new GridData(GridData.FILL_HORIZONTAL);
        classNameLabelData.horizontalSpan = 2;
        classNameLabel.setLayoutData(classNameLabelData);
		
		_table = new Table(composite, SWT.FULL_SELECTION|SWT.HIDE_SELECTION|SWT.BORDER);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		_table.setLayoutData(data);
		_table.setHeaderVisible(true);
		_table.setLinesVisible(true);
		
		// Selecting a single row moves the shared text cell editor onto that row's Value column
		// (index 2), copying the editor's layout hints into the TableEditor so it is sized the
		// same way.
		_table.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent event)
			{
				TableItem[]	sels = _table.getSelection();
				if (sels.length == 1)
				{
					_editor.activate();
					Control                	control = _editor.getControl();
					CellEditor.LayoutData	data    = _editor.getLayoutData();

					_tableEditor.horizontalAlignment = data.horizontalAlignment;
					_tableEditor.grabHorizontal      = data.grabHorizontal;
					_tableEditor.minimumWidth        = data.minimumWidth;

				    _tableEditor.setEditor(control, sels[0], 2);
					 // Shows the cell editor's validator message as the page error; a null message
					 // clears it.
					 setErrorMessage(_editor.getErrorMessage());

					_editor.setFocus();
				}
			}
			public void widgetDefaultSelected(SelectionEvent event) 
			{

			}});

		TableColumn tableColumn = new TableColumn(_table, SWT.NONE);
		tableColumn.setText("Name");
		tableColumn.setWidth(100);

		tableColumn = new TableColumn(_table, SWT.NONE);
		tableColumn.setText("Type");
		tableColumn.setWidth(100);

		tableColumn = new TableColumn(_table, SWT.NONE);
		tableColumn.setText("Value");
		tableColumn.setWidth(100);

		// One single-line editor is reused for all rows; its modify listener writes into whichever
		// row is selected at the time.
		_editor = new TextCellEditor(_table,SWT.SINGLE);
		((Text)_editor.getControl()).addModifyListener(
				new ModifyListener() 
				{
					public void modifyText(ModifyEvent event)
					{
						TableItem[]	sels = _table.getSelection();
						String 		text = ((Text)_editor.getControl()).getText();
						
						if (sels.length == 1)
							sels[0].setText(2, text);

						// Each keystroke rebuilds the call text from the whole table before the
						// preview shows it; the order matters because the preview only reads
						// _currentFunction.
						createEventHandler();
						updateEventCallPreview();
						validParameters();
					}
				});

		_tableEditor = new TableEditor(_table);
	}
	
	private void createMethodControls(Composite composite) {
		Label classNameLabel = new Label(composite, SWT.NULL);
		classNameLabel.setText("Method Name:");

		GridData classNameLabelData = new GridData(GridData.FILL_HORIZONTAL);
		classNameLabelData.horizontalSpan = 2;
		classNameLabel.setLayoutData(classNameLabelData);

		_combo = new Combo(composite, SWT.READ_ONLY);
		GridData functionNameData = new GridData(GridData.FILL_HORIZONTAL);
		functionNameData.horizontalSpan = 2;
		_combo.setLayoutData(functionNameData);
		_combo.addSelectionListener(
			new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				// Old rows are cleared first; changeFunction refills them, with the parsed values
				// only when the chosen method matches the parsed handler.
				_table.removeAll();
				changeFunction();
				validParameters();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}
		
	/**
	 * Method to fill the combobox with methods  
	 * 
	 */
	public void initializeMethodCombo()
	{			
		// Called from both createControl and setClassNameString, so whichever call comes last with
		// a class name and a live combo fills it.
		if(_classNameString== null || _classNameString.trim().length() == 0)
			return;
		
		if (_combo == null || _combo.isDisposed())
		    return;
		
		// Clearing first keeps repeated calls from adding duplicate entries.
		_combo.removeAll(); 
		
		// The page stays incomplete with this prompt until some method is preselected.
		updateStatus("Select a method.");
		
		try 
		{	
			parseCurrentParamters();
		    int selectIndex = -1;
		    boolean exactFound = false;
			// The current handler's parameters are parsed first, so checkCurrentFunction can match
			// against _typeVector. An exact match wins the selection; otherwise the last prefix match does.
			_methodVector = JavaElement.getClassMethods(_project, _classNameString);
			
			for(int i=0; i<_methodVector.size();i++)
			{				
				Vector methodInfo = (Vector)_methodVector.elementAt(i);
				String funcName = (String)methodInfo.elementAt(1);
				_combo.add(funcName);
				
				// checkCurrentFunction runs for every method, and on an exact match it also fills
				// the table with the parsed values.
				boolean isCurrent = checkCurrentFunction(methodInfo);
				if (!exactFound && (isCurrent ||
				    (_functionName != null && funcName.startsWith(_functionName))))
				{
				    selectIndex = i;
				    exactFound = isCurrent;
				    updateStatus(null);
				}
			}
			
            // If nothing matched, no entry is selected and the prompt remains.
            if(selectIndex != -1)
            {
                _combo.select(selectIndex);
                // Re-runs the match for the selected entry so the table shows its parameters.
                changeFunction();
                validParameters();
            }		
		}
		catch (Exception ex)
		{
			// Any exception while loading or matching is printed and reported in a dialog naming
			// the class; the combo keeps whatever entries were already added.
			ex.printStackTrace();
			SafeMessageDialog.errorMessage("Obnonor Studio - Class not Found", "Could not load class (" + _classNameString + ")");
		}

		return;
	}

	/**
	 * Parse the Current Event Handler string to form a default Event Handler name and default parameters
	 * 
	 */
	
	public void parseCurrentParamters()
	{
		String funcParam = "";

		// Without a current string the previous parse results stay as they were.
		if (_currentString == null)
			return;
			
		// The handler name starts after the first dot and ends at the last '(': "p.save(1)" gives
		// name "save" and argument text "1)". Without a dot, _currentFunction keeps its earlier
		// value and there is no argument text.
		int idx = _currentString.indexOf(".");
		
		_typeVector.removeAllElements();
		_valueVector.removeAllElements();
		
		if(idx != -1)
		{
			_currentFunction = _currentString.substring(idx+1);	
			
			idx = _currentFunction.lastIndexOf("(");
			
			if(idx != -1)
			{
				funcParam = _currentFunction.substring(idx+1);
				_currentFunction = _currentFunction.substring(0,idx);
			}
		}
		
		_functionName = _currentFunction;
		
		// Turns each escaped quote into a plain quote, so \"a\" becomes "a" and the scan below
		// sees real quote characters.
		idx = funcParam.indexOf("\\\"");
		
		while(idx != -1)
		{
			funcParam = funcParam.substring(0,idx) + "\"" + funcParam.substring(idx+2);
			idx = funcParam.indexOf("\\\"",idx+1);
		}
		
		// Drops the closing parenthesis and anything after it.
		idx = funcParam.lastIndexOf(")");
		if(idx != -1)
		{
			funcParam = funcParam.substring(0,idx);
		}
		
		// status is 0 while inside a quoted parameter
		int status = 1;
		int firstParam = 0;
		String param="";
		char prevChar = ' ';
		int i;
		
		// Splits on commas outside quotes. Tracing 5,"a,b",true: the first comma stores 5 (int);
		// the opening quote sets status 0 so the inner comma is ignored; the closing quote stores
		// a,b (String) and jumps to the next comma; "true" is left over and stored after the loop
		// as boolean.
		for(i=0; i<funcParam.length();i++)
		{
			char ch = funcParam.charAt(i);
			
			if(ch == ',' && prevChar != '"' && status != 0)
			{
				param = funcParam.substring(firstParam,i).trim();
				_valueVector.addElement(param);
				firstParam = i+1;
				parameterType(param, false);				
			}
			else if(ch == '"' && prevChar != '\\' && status != 0)
			{
				status = 0;
				firstParam = i;
			}
			else if(ch == '"' && prevChar != '\\' && status == 0)
			{
				param = funcParam.substring(firstParam+1,i).trim();
				_valueVector.addElement(param);
				status = 1;
				parameterType(param, true);
				
				idx = funcParam.indexOf(",",i);
				
				if(idx == -1)
				{
					firstParam = i+1;
					break;
				}
				else
				{
					// Jumps to the comma after a quoted value, skipping any text between them; the
					// loop's increment then moves past that comma.
					i = idx;
					firstParam = i+1;
				}				 			
			}
			
			prevChar = ch;
			
		}
		
		// Stores the last unquoted argument, which has no comma after it; a quoted last argument
		// already set firstParam past i, so it is not stored twice.
		if(i > 0 && firstParam < i && status != 0)
		{
			param = funcParam.substring(firstParam,i);
			_valueVector.addElement(param);
			parameterType(param,false);
		}
	}
	
	/**
	 * Check if the current function exists in the Vector
	 * 
	 * @param methodVector
	 * @return boolean
	 */
	public boolean checkCurrentFunction(Vector<String> methodVector)
	{
		// Matches only when index 0 equals the parsed name, the parameter count equals the number
		// of parsed arguments, and each declared type (text after the first comma) equals the
		// guessed type in order; declared int, String, boolean matches the parse of 5,"a,b",true.
		String funcName = methodVector.elementAt(0);
		
		if(!funcName.equals(_currentFunction))
			return false;

		// The combo text is set as soon as the name matches, even if the parameter types then
		// differ.
		_combo.setText(_currentFunction);			
		
		if((methodVector.size()-2) != _typeVector.size())
			return false;
			
		for(int i=2;i<methodVector.size();i++)
		{
			String param; 
			String paramType = methodVector.elementAt(i);
			int comma = paramType.indexOf(",");
			paramType = paramType.substring(comma+1);
			
			param = _typeVector.elementAt(i-2);
			
			if(!param.equals(paramType))
				return false;
		}
		
		// Only a full match fills the table, and it fills it with the parsed values.
		addMethodsToTable(methodVector, true);

		// Cuts the name at its first '(' so only the bare method name goes into the call.
		if(_functionName != null)
		{
			int idx = _functionName.indexOf("(");
			if(idx != -1)
				_functionName = _functionName.substring(0,idx); 
		}
		
		return true;
	}
	
	private void addMethodsToTable(Vector<String> inMethodVector, boolean withValues)
	{
		_table.removeAll();
		
		for(int j=2;j<inMethodVector.size();j++)
		{
			String param = inMethodVector.elementAt(j);
			int comma = param.indexOf(",");
			String paramName= param.substring(0,comma);
			String paramType= param.substring(comma+1);
			
			TableItem ti = new TableItem(_table, SWT.NULL);
			ti.setText(0,paramName);
			ti.setText(1,paramType);
			
			if(withValues)
			{
				// Values are taken by position; the only caller asking for values has already
				// checked that the counts agree.
				String paramValue = _valueVector.elementAt(j-2);
				ti.setText(2,paramValue);
			}
		}			

	}
	
	/**
	 * Identify the type of parameters 
	 * 
	 * @param param
	 * @param isString
	 */
	public void parameterType(String param, boolean isString)
	{
		String type = "int";
		boolean isDouble = false;
		
		// Guess order: true or false is boolean even when quoted; other quoted text is String;
		// unquoted text with a dot is double if it parses, else String; other unquoted text is int
		// if it parses, else Element. So 3.5 gives double, a.b String, 12 int, btn Element, and an
		// empty unquoted value Element.
		if(param.equals("true") || param.equals("false"))
		{
			type = "boolean";
		}
		else if(isString)
		{
			type = "String";
		}
		else
		{
			if(param.indexOf(".") > -1)
			{
				try
				{
					Double.parseDouble(param.trim());
					isDouble = true;
				}
				catch(Exception e){/* it's a string */}
				
				if(isDouble)
					type = "double";
				else
					type = "String";
			}
			else
			{
				try
				{
					Integer.parseInt(param.trim());
				}
				catch(Exception e)
				{
					type = "Element";
				}
			}	
		}
		
		_typeVector.addElement(type);
	}

	private void updateStatus(String message) 
	{
		// A null message clears the error and marks the page complete; any message marks it
		// incomplete.
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	/**
	 * Return the value of the Class Name String
	 * 
	 * @return String
	 */
	public String getClassNameString() 
	{
		return _classNameString;
	}
	
	/**
	 * Set the value of the Class Name String
	 * 
	 * @param newClassNameString
	 */
	public void setClassNameString(String newClassNameString) 
	{
		_classNameString = newClassNameString;
		
		if (_classNameString != null)
		    if (classNameLabel != null && !classNameLabel.isDisposed())
		        classNameLabel.setText(_classNameString);
		
		// Reloads the methods at once, so setCurrentString should come before this call.
		initializeMethodCombo();
	}
	
	
	/**
	 * Return the value of the Current Function
	 * 
	 * @return String
	 */
	public String getCurrentFunction() 
	{
		return _currentFunction;
	}
	
	/**
	 * Set the value of the Current Function
	 * 
	 * @param newCurrentFunction
	 */
	public void setCurrentFunction(String newCurrentFunction) 
	{
		_currentFunction = newCurrentFunction;
	}
	
	
	/**
	 * Return the value of the Current String
	 * 
	 * @return String
	 */
	public String getCurrentString() 
	{
		return _currentString;
	}
	
	/**
	 * Set the value of the Current String
	 * 
	 * @param newCurrentString
	 */
	public void setCurrentString(String newCurrentString) 
	{
		_currentString = newCurrentString;
	}
	
	
	/**
	 * Return the value of the Function Name
	 * 
	 * @return String
	 */
	public String getFunctionName() 
	{
		return _functionName;
	}
	
	/**
	 * Set the value of the Function Name
	 * 
	 * @param newFunctionName
	 */
	public void setFunctionName(String newFunctionName) 
	{
		_functionName = newFunctionName;
	}

	
	/**
	 * Return the value of the Id String
	 * 
	 * @return String
	 */
	public String getIdString() 
	{
		return _idString;
	}
	
	/**
	 * Set the value of the Id String
	 * 
	 * @param newIdString
	 */
	public void setIdString(String newIdString) 
	{
		// The id is placed in every call built by createEventHandler afterwards.
		_idString = newIdString;
		
		if (_idString != null)
		{
		    if (_idLabel != null && !_idLabel.isDisposed())
		        _idLabel.setText(_idString);
		}	
	}
	

	/**
	 * Return the value of the Invoker String
	 * 
	 * @return String
	 */
	public String getInvokerString() 
	{
		return _invokerString;
	}
	
	/**
	 * Set the value of the Invoker String
	 * 
	 * @param newInvokerString
	 */
	public void setInvokerString(String newInvokerString) 
	{
		_invokerString = newInvokerString;
	}
	
	
	/**
	 * Update the Id String
	 * 
	 * @param newIdString
	 */
	public void updateIdString(String newIdString) 
	{
		setIdString(newIdString);
		
		if(_idLabel != null && !_idLabel.isDisposed())
		{	
			_idLabel.setText(newIdString);
		}
	}
	
	
	/**
	 * Take action when an Event Handler function is selected from combobox.
	 * 
	 */
	public void changeFunction()
	{
		boolean hasIllegalParameter = false;
		String param = "";

		// The combo text is compared with each method's index-1 entry; when the parsed handler
		// doesn't fit, the name is cut at its first '(' and the table gets names and types with
		// empty values.
		_functionName = _combo.getText();

		for(int i=0; i<_methodVector.size();i++)
		{
			Vector methodInfo = (Vector)_methodVector.elementAt(i);
			String funcName = (String)methodInfo.elementAt(1);
			
			if(_functionName != null)
			{
				if(_functionName.equals(funcName))
				{
					if(!checkCurrentFunction(methodInfo))
					{
						int idx = _functionName.indexOf("(");
						_functionName = _functionName.substring(0,idx);
						addMethodsToTable(methodInfo, false);
					}
				}
			}
		}

		// hasIllegalParameter is never set in this method, so this branch always clears the status.
		if (hasIllegalParameter)
			updateStatus("This method contains an illegal parameter(" + param +"). Parameters most be of the following type (int, double, boolean, String)!");
		else
			updateStatus(null);
		
	}	
	
	/**
	 * Method to create event handler for each invoke instruction
	 * 
	 */
	public void performFinish()
	{
		createEventHandler();
	}
	
	/**
	 * Create an event handler for each invoke instruction
	 * 
	 */
	public void createEventHandler()
	{
		String params = "";
		// Builds the argument list from the table in row order, joined with commas, e.g. rows int
		// 5, String hi, double 2 give 5,"hi",2.0.
		int items = _table.getItemCount();
		
		for(int j=0;j<items;j++)
		{	
		    TableItem tableItem = _table.getItem(j);

			String paramType = tableItem.getText(1);
			String paramValue = tableItem.getText(2);
			
			// String values are quoted unless they look like an attribute such as obj.name, which
			// is written unquoted.
			if(paramType.equals("String"))
			{				
				if(paramValue == null)
					paramValue = "";
				
				if(isComponentAttribute(paramValue))
					params += paramValue;
				else
					params += ("\"" + paramValue + "\"");
			}				
			else if(paramValue == null || paramValue.equals(""))
			{
				// An empty non-String value becomes 0, or 0.0 for a double, so the call still has
				// one argument per parameter.
				params += "0";
				// append ".0" for double types
				if (paramType.equals("double") && paramValue.indexOf(".")==-1) {
					params += ".0";
				}
			}
			else
			{
				// A double without a dot gets .0 appended, so 2 becomes 2.0.
				params += paramValue;
				// append ".0" for double types
				if (paramType.equals("double") && paramValue.indexOf(".")==-1) {
					params += ".0";
				}
			}
			
			if(j<items-1)
			{
				params += ",";
			}
		}
		// The result is the prefix, the delimiter, the id, a dot, the method name and the argument
		// list in parentheses; it replaces the parsed name held in _currentFunction.
		_currentFunction = eventHandlerPrefix+ObnonorProjectSettings.getTagDelimiter(_project)+_idString+"."+_functionName+"("+params+")";
	}	
	
	/**
	 * Validates if the string is a component attibute (MCO)
	 * 
	 * @param string
	 */
	public boolean isComponentAttribute(String string)
	{	
        String s = string.trim();
        int idx = s.indexOf(".");
        boolean isAttribute = true;
        
        	
        // True only when the trimmed text has a dot that isn't first and every character after
        // that dot is a letter a-z in either case: obj.Value is true, while obj.value2, .value and
        // value are false. Text ending in the dot also counts, since the loop has nothing to
        // check.
        if(idx != -1 && idx != 0 && idx != s.length())
        {
            s = s.toLowerCase();
            for(int i=idx+1;i<s.length();i++)
            {
                char ch = s.charAt(i);
                
                if(ch<'a' || ch>'z')
                {
                    isAttribute = false;
                    break;
                }
            }
        }
        else
        {
        	isAttribute = false;
        }
        	
        return isAttribute;
	}
	
	/**
     * Updates the model with the parameter data
     */
    protected void updateParameters()
    {
    	// Only wizards implementing IEventHandlerEmbeddedWizard receive the data; with any other
    	// wizard nothing is changed.
    	if (getWizard() instanceof IEventHandlerEmbeddedWizard) {
    		// wipe out any pre-existing data
	        if (((IEventHandlerEmbeddedWizard)getWizard()).getEventModel().getHandlerParameters() != null)
	            ((IEventHandlerEmbeddedWizard)getWizard()).getEventModel().getHandlerParameters().clear();
	
	        // Each table row becomes one handler parameter with an empty name, its trimmed type
	        // and value, and its row index.
	        for (int i = 0; i < _table.getItemCount(); i++)
	        {
	        	TableItem tableItem = _table.getItem(i);

	        	String paramType = tableItem.getText(1);
	        	String paramValue = tableItem.getText(2);
	        	((IEventHandlerEmbeddedWizard)getWizard()).getEventModel().addEventHandlerParameter("", paramType.trim(), null, paramValue.trim(), i);
	        }
    	}
    }
    
    /**
     * Updates the event method preview text control with the data 
     * that would be generated if the wizard was finished.
     */
    public void updateEventCallPreview() {
    	// Shows _currentFunction as it stands, which is the full call only after
    	// createEventHandler has run.
    	eventCallPreview.setText(_currentFunction);
    }

	private void validParameters() {
		boolean valid = true;
		// Checks rows in order and stops at the first bad one: int and double values must parse
		// with Double.parseDouble, so an empty value fails, and Element values must be non-empty.
		// String and boolean rows are not checked.
		for (int i = 0; i < _table.getItemCount(); i++)
        {
        	TableItem tableItem = _table.getItem(i);

        	String paramType = tableItem.getText(1);
        	String paramValue = tableItem.getText(2);
        	if ("int".equals(paramType)) {
        		try {
        			Double.parseDouble(paramValue);
        		} catch (NumberFormatException e) {
        			updateStatus("'"+paramValue+"' string is not a valid value for a double");
        			valid = false;
        			break;
        		}
        	} else if ("double".equals(paramType)) {
        		try {
        			Double.parseDouble(paramValue);
        		} catch (NumberFormatException e) {
        			updateStatus("'"+paramValue+"' string is not a valid value for a double");
        			valid = false;
        			break;
        		}
        	} else if ("Element".equals(paramType)) {
        		if (paramValue.length() == 0) {
        			updateStatus("Empty string is not a valid value for an Element id");
        			valid = false;
        			break;
        		}
        	}
        }
		// Only when every row passes is the error cleared and the page marked complete.
		if (valid) {
			updateStatus(null);
		}
	}
}
