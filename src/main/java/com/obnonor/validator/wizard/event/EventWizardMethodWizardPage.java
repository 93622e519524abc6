/*
 * Wizard page where the user picks a method of the event model's handler source class, fills in
 * its argument values in a Name/Type/Value table, and sees the resulting call string.
 * createControl builds the ID field, method combo, parameter table and preview, then
 * initializeMethodCombo loads the methods, parses any existing call held in _currentString into
 * parallel value and type vectors, and preselects the matching method. Each edit to the ID, combo
 * or a value cell rebuilds the call in createEventHandler, which writes the handler ID and text
 * into the shared EventModel. setVisible(true) repeats this through updatePage each time the page
 * is shown.
 */
package com.obnonor.validator.wizard.event;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.JavaElement;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.designer.wizards.event.EventMessages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.event.IEventHandlerEmbeddedWizard;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.internal.ui.util.TableLayoutComposite;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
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

public class EventWizardMethodWizardPage extends WizardPage {

    /**
     * Taken from the event model in the constructor and passed to method lookup and to the tag
     * delimiter lookup.
     */
    private IProject project = null;	
    /**
     * Chosen at construction; decides whether the method combo accepts typed text or only list
     * choices.
     */
    private boolean comboEditable;	
    private EventModel eventModel;

    private Text idText;	
    private Combo methodCombo = null;
    private Table configTable = null;
    private TableEditor configTableEditor = null;

    private String _invokerString;
    private String _currentString;
    private String _currentFunction;
    private String _functionName;
    /**
     * _typeVector and _valueVector are parallel lists filled by parseCurrentParamters, so index i
     * holds the inferred type and the text of argument i of the existing call.
     */
    private Vector<String> _typeVector = new Vector<String>();
    private Vector<String> _valueVector = new Vector<String>();
    /**
     * Null until initializeMethodCombo runs; each entry holds a name at 0, the display name shown
     * in the combo at 1, and one "name,type" string per parameter from 2 on.
     */
    private Vector<Vector<String>> _methodVector = null;
    /**
     * One shared text cell editor, moved onto the Value column of whichever row is selected.
     */
    private TextCellEditor _editor = null;

    private Text eventCallPreview;

    public EventWizardMethodWizardPage(
            String pageName,
            final EventModel eventModel,
            boolean comboEditable) {

        super(pageName);

        this.eventModel = eventModel;
        this.comboEditable = comboEditable;
        this.project = eventModel.getProject();
        this.setTitle(EventMessages.EventWizardMethodWizardPage_title);
        this.setDescription(EventMessages.EventWizardMethodWizardPage_description);
    }

    public Vector<Vector<String>> getMethodVector() {
        return _methodVector;
    }

    public void createControl(Composite parent) {

        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();

        layout.numColumns = 2;
        layout.verticalSpacing = 9;
        panel.setLayout(layout);

        this.createIDControls(panel);
        this.createMethodControls(panel);
        this.createParameterControl(panel);

        Label label = new Label(panel,SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridDataSep = new GridData(GridData.FILL_HORIZONTAL);
        gridDataSep.horizontalSpan = 2;
        label.setLayoutData(gridDataSep);

        this.createEventCallPreview(panel);

        setControl(panel);
        // Runs after setControl so the combo and table already exist when methods are loaded and
        // preselected.
        this.initializeMethodCombo();
    }

    private void createEventCallPreview(Composite composite)
    {
        Label label = new Label(composite,SWT.NONE);
        label.setText("Event Call Preview:");
        GridData gridDataLabel = new GridData(GridData.FILL_HORIZONTAL);
        gridDataLabel.horizontalSpan = 2;
        label.setLayoutData(gridDataLabel);
        // Read-only and wrapping, with the editor text font so the generated call reads like code.
        this.eventCallPreview = new Text(composite,SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        GridData gridDataText = new GridData(GridData.FILL_HORIZONTAL);
        gridDataText.horizontalSpan = 2;
        gridDataText.heightHint = 60;
        this.eventCallPreview.setLayoutData(gridDataText);
        this.eventCallPreview.setFont(JFaceResources.getFont(PreferenceConstants.EDITOR_TEXT_FONT));
    }

    private void createParameterControl(Composite parent) {

        Label label = new Label(parent, SWT.NONE);
        label.setText("Configure the parameters for the request:");
        GridData gridDataLabel = new GridData(GridData.FILL_HORIZONTAL);
        gridDataLabel.horizontalSpan = 2;
        label.setLayoutData(gridDataLabel);

        final TableLayoutComposite layouter = new TableLayoutComposite(parent, SWT.NONE);
        // Column weights 30/30/40 for Name, Type and Value, giving the editable Value column the
        // most width.
        final ColumnLayoutData[] columns = new ColumnLayoutData[] {new ColumnWeightData(30, true), new ColumnWeightData(30, true), new ColumnWeightData(40, true), };
        for (int i = 0; i < columns.length; i++) layouter.addColumnData(columns[i]);

        this.configTable = new Table(layouter, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        this.configTable.setHeaderVisible(true);
        this.configTable.setLinesVisible(true);

        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        layouter.setLayoutData(gridData);

        this.configTable.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {

                TableItem[] selection = configTable.getSelection();
                // Only a single selected row gets the editor; with several rows selected nothing
                // is edited.
                if (selection.length == 1) {
                    _editor.activate();
                    // Column 2 is the Value column; the editor starts from the row's current value
                    // and is laid out over that cell using the cell editor's own layout hints.
                    _editor.setValue(selection[0].getText(2));
                    Control control = _editor.getControl();
                    CellEditor.LayoutData lt = _editor.getLayoutData();
                    configTableEditor.horizontalAlignment = lt.horizontalAlignment;
                    configTableEditor.grabHorizontal = lt.grabHorizontal;
                    configTableEditor.minimumWidth = lt.minimumWidth;
                    configTableEditor.setEditor(control, selection[0], 2);
                    setErrorMessage(_editor.getErrorMessage());
                    _editor.setFocus();
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {} }
        );

        TableColumn elementCol = new TableColumn(this.configTable, SWT.NONE);
        elementCol.setText("Name");
        TableColumn attributeCol = new TableColumn(this.configTable, SWT.NONE);
        attributeCol.setText("Type");
        TableColumn valueCol = new TableColumn(this.configTable, SWT.NONE);
        valueCol.setText("Value");

        this._editor = new TextCellEditor(this.configTable, SWT.SINGLE);
        ((Text)this._editor.getControl()).addModifyListener(new ModifyListener(){
            // Each keystroke copies the text back into the selected row first, because
            // createEventHandler and validParameters read values from the table items, not from
            // the editor.
            public void modifyText(ModifyEvent e) {
                TableItem[] selection = configTable.getSelection();	
                String text = ((Text)_editor.getControl()).getText();
                if (selection.length == 1) selection[0].setText(2, text);
                createEventHandler();
                validParameters();
                updateEventCallPreview();
            }	
        });
        this.configTableEditor = new TableEditor(this.configTable);
    }

    private void createIDControls(Composite parent) {

        Label label = new Label(parent, SWT.NONE);
        label.setText("MCO ID:");
        this.idText = new Text(parent, SWT.BORDER);
        this.idText.setText("");
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        this.idText.setLayoutData(gridData);
        this.idText.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e) {
                createEventHandler();
                updateEventCallPreview();
            }
        });
    }

    private void createMethodControls(Composite parent) {

        Label label = new Label(parent, SWT.NONE);
        label.setText("Method Name:");
        GridData gridDataText = new GridData(GridData.FILL_HORIZONTAL);
        gridDataText.horizontalSpan = 2;
        label.setLayoutData(gridDataText);

        // SWT.NONE gives a combo that accepts typed text; SWT.READ_ONLY limits it to listed
        // methods.
        if (this.comboEditable)this.methodCombo = new Combo(parent, SWT.NONE);
        else this.methodCombo = new Combo(parent, SWT.READ_ONLY);

        GridData gridDataCombo = new GridData(GridData.FILL_HORIZONTAL);
        gridDataCombo.horizontalSpan = 2;
        this.methodCombo.setLayoutData(gridDataCombo);

        this.methodCombo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // The table is cleared first so rows of the previous method do not remain when the
                // new method matches no parameter rows.
                configTable.removeAll();
                changeFunction();
                createEventHandler();
                validParameters();
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
    }

    public void initializeMethodCombo() {

        // The handler model's source is the class name whose methods are listed; a null or blank
        // name leaves the combo untouched.
        String invokerString = eventModel.getHandlerModel().getSource();

        if (invokerString == null || invokerString.trim().length() == 0)
            return;

        if (this.methodCombo == null || this.methodCombo.isDisposed())
            return;

        this.methodCombo.removeAll();
        // The page starts incomplete with this message; a match in the loop below clears it.
        this.updateStatus("Select a method.");

        try {

            this.parseCurrentParamters();
            int index = -1;

            // Loaded fresh on each call, so changeFunction and later lookups see the methods of
            // the current source class.
            _methodVector = JavaElement.getClassMethods(project, invokerString);

            for (int i = 0; i < _methodVector.size(); i++) {

                Vector<String> methodVector = _methodVector.elementAt(i);
                String methodName = methodVector.elementAt(1);
                this.methodCombo.add(methodName);
                // Returns true only when the existing call's name and parsed argument types fit
                // this method, and in that case also fills the table with the parsed values.
                boolean switchPos = this.checkCurrentFunction(methodVector);

                // For this fixed validator class the preselection target is forced to a method
                // whose display name starts with "execute()".
                if(invokerString.equals("com.obnonor.plugin.validation.validators.Validator"))
                    _functionName = "execute()";

                // Read as switchPos || (_functionName != null && startsWith); when several methods
                // match, the last one wins because index is overwritten.
                if(switchPos || _functionName != null &&
                        methodName.startsWith(_functionName)){
                    index = i;
                    this.updateStatus(null);
                }
            }

            // When no method matched above and the combo has any items, the first method is
            // selected.
            if (index == -1 && this.methodCombo.getItemCount() > 0) index = 0;

            // With a selection, changeFunction fills the parameter rows and the first row is
            // selected so the value editor can open on it.
            if (index != -1) {
                this.methodCombo.select(index);
                this.changeFunction();
                this.validParameters();
                if (this.configTable.getItemCount() > 0) {
                    this.configTable.select(0);
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure while loading or parsing is reported in a dialog naming the class, and
            // the page keeps the "Select a method." status.
            e.printStackTrace();
            SafeMessageDialog.errorMessage("Obnonor Studio - Class not Found", "Could not load class (" + invokerString + ")");
            return;
        }
    }

    /**
     * Splits _currentString, an existing call, into a method name and argument values. Example:
     * h.set("abc",5) gives _currentFunction "set", values ["abc", "5"] and types ["String",
     * "int"]. Does nothing when _currentString is null.
     */
    public void parseCurrentParamters(){

        String parameter = "";

        if (this._currentString == null)
            return;

        // Everything after the first dot is the call; the last "(" separates the method name from
        // the argument text.
        int p = this._currentString.indexOf(".");

        int start=0;
        int end=0;
        boolean param = true;
        String string ="";
        int outsideQuotes = 0;
        char previousChar = 0x20;
        char ch = 0x20;

        this._typeVector.removeAllElements();
        this._valueVector.removeAllElements();

        if (p != -1) {
            this._currentFunction = this._currentString.substring(p + 1);
            p = this._currentFunction.lastIndexOf("(");
            if (p != -1) {
                parameter = this._currentFunction.substring(p + 1);
                this._currentFunction = this._currentFunction.substring(0,p);
            }
        }
        // Also used by initializeMethodCombo as the prefix a method's display name must start with
        // to be preselected.
        this._functionName = this._currentFunction;

        p = parameter.indexOf("\\\"");

        // Turns each backslash-quote pair into a plain quote, searching on from the replaced
        // position, so escaped quotes are scanned like ordinary ones.
        while (p != -1) {
            String left = parameter.substring(0,p);
            String right = parameter.substring(p + 2);
            parameter = left + "\"" + right;
            p = parameter.indexOf("\\\"", p + 1);
        }

        // Drops the closing parenthesis and anything after it, leaving only the comma-separated
        // arguments.
        p = parameter.lastIndexOf(")");
        if (p != -1) {
            parameter = parameter.substring(0,p);
        }

        end = 0;
        // outsideQuotes is 1 outside a quoted value and 0 inside one; previousChar holds the
        // previous character so that an escaped quote does not count as a delimiter.
        outsideQuotes = 1;

        while(end < parameter.length()) {
            ch = parameter.charAt(end);
                /* what about when they actually put a "," or """ in the parm?? */
            if (ch == ',' && previousChar != '"' && outsideQuotes == 1) {
                // An unquoted value ends at a comma; start moves past the comma for the next
                // value.
                string = parameter.substring(start,end).trim();
                this._valueVector.addElement(string);
                start = end + 1;
                this.parameterType(string,false);
            } else if (ch == '"' && previousChar != '\\' && outsideQuotes == 1) {
                outsideQuotes = 0;
                start = end;
            } else if (ch == '"' && previousChar != '\\' && outsideQuotes == 0) {
                // A closing quote ends a quoted value; the text between the quotes is stored
                // without them and typed as String.
                string = parameter.substring(start+1,end).trim();
                this._valueVector.addElement(string);
                outsideQuotes = 1;
                this.parameterType(string,true);
                // Skips straight to the next comma after the closing quote; with none left the
                // loop stops, and start equal to end keeps the final block from adding the value
                // again.
                int comma = parameter.indexOf(",",end);
                if (comma == -1) {
                    end ++;
                    start = end;
                    break;
                } else {
                    end = comma;
                    start = end + 1;
                }
            }
            previousChar = ch;
            end ++;
        }
        // Adds the trailing unquoted value that has no comma after it, such as 5 in "abc",5.
        if (end > 0 && start < end && outsideQuotes == 1) {
            param = false;
            string = parameter.substring(start,end);
            this._valueVector.addElement(string);
            this.parameterType(string,false);
        }
    }

    /**
     * Returns true only if element 0 equals the parsed method name, the parameter count equals the
     * number of parsed values, and each declared type equals the inferred type in order. The combo
     * text is set as soon as the name matches, even if the later checks fail.
     */
    public boolean checkCurrentFunction(Vector<String> methodVector) {
        int p, q;
        String str;

        if (this._currentFunction != null) {
            if (!methodVector.elementAt(0).equals(this._currentFunction)) {
                return false;
            } else {
                this.methodCombo.setText(this._currentFunction);
            }
        } else {
            return false;
        }

        if (methodVector.size() - 2 !=  this._typeVector.size()) {
            return false;
        }

        // The declared type is the text after the comma in "name,type".
        for (int i = 2; i < methodVector.size(); i++) {
            str = methodVector.elementAt(i);
            p = str.indexOf(",");
            String type = str.substring(p + 1);
            str = this._typeVector.elementAt(i-2);
            if (!type.equals(str)) {
                return false;
            }
        }

        // On a full match the table shows the parsed values in bold, and _functionName loses any
        // "(" suffix so createEventHandler appends its own argument list.
        this.addMethodsToTable(methodVector, true);
        if (this._functionName != null) {
            p = this._functionName.indexOf("(");
            if (p != -1) {
                this._functionName = this._functionName.substring(0,p);
            }
        }
        return true;
    }

    /**
     * Rebuilds the table with one row per parameter from "name,type" entries; with color set, the
     * Value cell gets the parsed value at the same position and a bold font, otherwise it stays
     * empty.
     */
    private void addMethodsToTable(Vector<String> methodVector, boolean color) {
        this.configTable.removeAll();
        for (int i = 2; i < methodVector.size(); i++) {
            String str = methodVector.elementAt(i);
            int p = str.indexOf(",");
            String name = str.substring(0, p);
            String type = str.substring(p + 1);
            TableItem item = new TableItem(this.configTable, SWT.NONE);
            item.setText(0, name);
            item.setText(1, type);
            if (color) {
                item.setFont(2, JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
                item.setText(2, this._valueVector.elementAt(i-2));
            }
        }
    }

    /**
     * Infers a type from literal text: "true"/"false" give boolean, quoted text String, text with
     * a dot double if it parses ("3.5") else String ("a.b"), other text int if it parses ("42")
     * else Element ("foo").
     */
    public  void parameterType(String string,boolean isString) {
        String type = "int";
        if (string.equals("true") || string.equals("false")) {
            type = "boolean";
        } else if (isString) {
            type = "String";
        } else if (string.indexOf(".") > -1) {
            try {
                Double.parseDouble(string.trim());
                type = "double";
            } catch (Exception e) {
                type = "String";
            }
        } else {
            try {
                Integer.parseInt(string.trim());
            }catch(Exception ex) {
                type = "Element";
            }
        }
        this._typeVector.addElement(type);
    }

    private void updateStatus(String errorMsg){
        setErrorMessage(errorMsg);
        // An error message always marks the page incomplete; null clears the message and marks it
        // complete.
        setPageComplete(errorMsg == null);
    }

    public String getCurrentFunction() {
        return _currentFunction;
    }

    public void setCurrentFunction(String currentFunction){
        _currentFunction = currentFunction;
    }

    public String getCurrentString(){
        return _currentString;
    }

    public void setCurrentString(String currentString){
        _currentString = currentString;
    }

    public String getFunctionName(){
        return _functionName;
    }

    public void setFunctionName(String functionName){
        _functionName = functionName;
    }

    public String getInvokerString() {
        return _invokerString;
    }

    public void setInvokerString(String invokerString) {
        _invokerString = invokerString;
    }

    /**
     * Applies the combo's current text as the method. When the parsed call does not fit that
     * method, the name is cut before "(" and the table gets the method's parameters with empty
     * values.
     */
    public void changeFunction() {
        String errorMsg = null;
        _functionName = methodCombo.getText();
        boolean findInvalid = false;

        for (int i = 0; i < _methodVector.size(); i++) {
            Vector<String> funRec = _methodVector.elementAt(i);
            String fun = funRec.elementAt(1);

            if (_functionName != null && _functionName.equals(fun)) {
                if (!this.checkCurrentFunction(funRec)) {
                    _functionName = _functionName.substring(0,_functionName.indexOf("("));
                    this.addMethodsToTable(funRec,false);
                }
            }
        }

        if (findInvalid) {
            errorMsg = "This method contains an illegal parameter(" + "" + "). Parameters most be of the following type (int, double, boolean, String)!";
        }
        // errorMsg stays null here, so this clears the error and marks the page complete.
        this.updateStatus(errorMsg);
    }

    /**
     * Builds the call text from the table rows and stores it in _currentFunction, replacing the
     * bare method name there with the full call.
     */
    public void createEventHandler() {
        String funStr = "";
        int pCnt = this.configTable.getItemCount();
        boolean requiredParameterValid = true;

        for (int i = 0; i < pCnt; i++) {

            TableItem item = this.configTable.getItem(i);
            String tp = item.getText(1);
            String vl = item.getText(2);

            if (tp.equals("String")) {

                if (vl == null) {
                    vl = "";
                }

                // String values are quoted unless they look like a component attribute reference,
                // such as form.value, which is inserted bare.
                if (isComponentAttribute(vl)) {
                    funStr = funStr + vl;
                } else {
                    funStr = funStr + "\"" +  vl + "\"";
                }
            } else if (vl == null || vl.equals("")) {

                // An empty Object value adds nothing and makes the page incomplete; other empty
                // non-string values become 0.
                if (tp.equals("Object")) {
                    funStr = funStr ;
                    requiredParameterValid = false;
                } else {
                    funStr = funStr + "0";
                }

                if (tp.equals("double") && vl.indexOf(".") == -1) {
                    funStr = funStr + ".0";
                }
            } else {
                funStr = funStr + vl;
                // Double values without a dot get ".0", so 5 becomes 5.0.
                if (tp.equals("double") && vl.indexOf(".") == -1) {
                    funStr = funStr + ".0";
                }
            }

            if (i < pCnt - 1) {
                funStr = funStr + ",";
            }
        }

        String eHandler = this.idText.getText().trim();
        // Example: ID h1, method setMin, values 5 (double) and abc (String) give the handler
        // prefix, the project's tag delimiter, then h1.setMin(5.0,"abc").
        this._currentFunction =
            this.eventModel.getHandlerPrefix()
            + ObnonorProjectSettings.getTagDelimiter(project) + eHandler + "."
            + this._functionName + "(" + funStr + ")";

        this.eventModel.setHandlerID(this.idText.getText().trim());
        this.eventModel.setHandlerText(this._currentFunction);

        this.eventCallPreview.setText(this._currentFunction);
        // The page is complete only with a non-blank ID and no empty Object argument.
        this.setPageComplete(eHandler.length()>0 && requiredParameterValid);
    }

    /**
     * True when the trimmed value has a dot that is not its first character and every character
     * after the first dot is a letter a to z in either case; "form.Name" is true, "3.5" and
     * "a.b.c" are false.
     */
    public boolean isComponentAttribute (String value) {
        value = value.trim();
        int p = value.indexOf(".");
        if (p != -1) {
            if (p == 0 || p == value.length()) {
                return false;
            } else {
                String subStr = value.toLowerCase();
                for (int i = p+1; i < subStr.length(); i++) {
                    char ch = subStr.charAt(i);
                    if (ch < 'a'|| ch > 'z') {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only runs inside a wizard of the embedded-handler kind; it clears the model's handler
     * parameters and re-adds one per table row, with trimmed type and value and the row index as
     * position.
     */
    protected void updateParameters() {

        if (this.getWizard() instanceof IEventHandlerEmbeddedWizard == false)
            return;

        IEventHandlerEmbeddedWizard wizard = (IEventHandlerEmbeddedWizard) this.getWizard();

        if (wizard.getEventModel().getHandlerParameters() != null)
            wizard.getEventModel().getHandlerParameters().clear();

        for (int i = 0; i < this.configTable.getItemCount(); i++) {

            TableItem item = this.configTable.getItem(i);
            String tp = item.getText(1);
            String vl = item.getText(2);
            //XXX:FIXME name is empty
            wizard.getEventModel().addEventHandlerParameter("", tp.trim(), null, vl.trim(), i);
        }
    }

    public void updateEventCallPreview() {
        eventCallPreview.setText(this._currentFunction);
    }

    /**
     * Stops at the first invalid row: int and double values must parse as numbers, and Element
     * values must not be empty.
     */
    private void validParameters() {
        String errorMsg = null;
        boolean empty = false;
        for (int i = 0; i < this.configTable.getItemCount(); i++) {
            TableItem item = this.configTable.getItem(i);
            String tp = item.getText(1);
            String vl = item.getText(2);
            if ("int".equals(tp)) {
                try {
                    Double.parseDouble(vl);
                } catch (NumberFormatException ex) {
                    errorMsg = "'" + vl + "' string is not a valid value for a double";
                    empty = true;
                    break;
                }
            } else if ("double".equals(tp)) {
                try {
                    Double.parseDouble(vl);
                } catch (NumberFormatException ex) {
                    errorMsg = "'" + vl + "' string is not a valid value for a double";
                    empty = true;
                    break;
                }
            } else if ("Element".equals(tp) && vl.length() == 0) {
                errorMsg = "Empty string is not a valid value for an Element id";
                empty = true;
                break;
            }
        }
        // A valid table only clears the message; completeness is left to createEventHandler or
        // updateStatus.
        if (!empty) {
            setErrorMessage(null);
        } else {
            this.updateStatus(errorMsg);
        }
    }

    /**
     * A handler ID already in the model is shown and locked, then methods are reloaded and the
     * call rebuilt from the current table.
     */
    public void updatePage() {
        String str = eventModel.getHandlerID();
        if (str != null) {
            this.idText.setText(str);
            this.idText.setEditable(false);
        }
        this.initializeMethodCombo();
        this.createEventHandler();
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            this.updatePage();
        }
    }
}
