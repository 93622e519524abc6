/*
 * Builds a JFace wizard page where the user picks which fields of a Java type or XML element to
 * bind into a generated form, and sets each field's binding query, binding type, widget type and,
 * optionally, column width. createControl builds a checkbox table, cell editors and buttons, then
 * calls initialize with the first selected object. initialize checks what kind of object that is
 * and calls one of the createFormFields overloads, which add rows. A mouse listener works out
 * which column was clicked and places the matching cell editor there through one shared
 * TableEditor; each editor writes its value back into the selected row as it changes. setVisible
 * loads the widget choices from the UI schema of the project picked on the starting page, and
 * getCheckedItems returns the rows the user left checked.
 */
package com.obnonor.data.wizards;

import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.data.utils.DataUtil;
import com.obnonor.data.views.DocumentDataSourceDataViewOutlineObject;
import com.obnonor.data.views.JavaElementDataViewOutlineObject;
import com.obnonor.data.views.ObjectDataSourceDataViewOutlineObject;
import com.obnonor.data.views.XMLDataViewOutlineObject;
import com.obnonor.designer.properties.PropertyManager;
import com.obnonor.visualeditor.element.ElementModel;

import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Used on the wizard that creates the form.
 */
public class FieldWizardPage extends WizardPage
{
    /**
     * Wraps _table; column 0 holds the checkbox that marks a row as bound, and initialize checks
     * every row it builds.
     */
    protected CheckboxTableViewer _checkboxTableViewer = null;
    /**
     * Same control as the viewer's: columns are 0 Bind, 1 Binding Query String, 2 Binding Type, 3
     * Widget Type and, only when _hasWidth is true, 4 Column Width.
     */
    protected Table        _table                   = null;
    /**
     * Editor for column 1; its modify listener copies each keystroke into the selected row.
     */
    protected TextCellEditor     _textCellEditor          = null;
    /**
     * Widget type editor for column 3; setVisible fills its items from the UI schema, so it has no
     * choices until the page is first shown.
     */
    protected ComboBoxCellEditor _comboCellEditor         = null;
    /**
     * Binding type editor for column 2; initialize gives it the two choices ONE_TIME and ONE_WAY.
     */
    protected ComboBoxCellEditor _typeComboCellEditor     = null;
    /**
     * Stays null unless _hasWidth is true; then column 4 exists and this editor checks each width
     * against the schema.
     */
    protected TextCellEditor     _widthCellEditor         = null;
    protected IStructuredSelection _selection                = null;
    private ElementModel _elementModel             = null;
    /**
     * All cell editors share this one TableEditor, and each click moves it to the clicked cell
     * with setEditor.
     */
    private TableEditor  _tableEditor              = null;

    /**
     * Shows the fully qualified type name or XML tag the rows came from. It is read-only unless no
     * type could be found or the type is java.lang.Object; then the user can type a class name for
     * Update Fields.
     */
    private Text _formElementType = null;

    private Button _moveUpButton        = null;
    private Button _moveDownButton      = null;
    private Button _addTableItemButton  = null;
    private Button _deleteTableItemButton = null;

    /**
     * Written into column 3 of every row created later, so setDefaultFieldType only affects rows
     * created after it is called.
     */
    private String _defaultFieldType = "textField";
    /**
     * When null, setVisible offers every non-abstract complex schema type as a widget; otherwise
     * it offers only the schema's children of this element.
     */
    private String _parentElementName = null;
    private Button _updateFieldsButton;
    /**
     * The last type whose methods filled the table; createFormFields(IType) uses it to skip
     * rebuilding, and so keeps the user's edits, when given the same type again.
     */
    private IType _currentType;
    private boolean _hasWidth;
    /**
     * Set in setVisible from the wizard's starting page; while it is null, the width editor skips
     * schema checks.
     */
    private IProject project;

    public FieldWizardPage(IStructuredSelection selection, ElementModel model)
    {
        // Pages built through this constructor have no Column Width column.
        this(selection, model, false);
    }

    public FieldWizardPage(IStructuredSelection selection, ElementModel model, boolean hasWidth)
    {
        super("Field binding and widget settings");
        setTitle("Field binding and widget settings");
        setDescription("Choose the fields to place in the form and modify there properties.");
        _selection = selection;
        _elementModel = model;
        _hasWidth = hasWidth;
    }

    /**
     * Lays out a two-column grid: the element name field beside Update Fields, then the table
     * beside its button panel. Listeners created here use fields such as _tableEditor and the move
     * buttons, which are assigned later in this method; the listeners only run after createControl
     * has returned, so those fields are set by then.
     */
    @Override
    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        composite.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gd);       
        
        Label label = new Label(composite, SWT.NONE);
        label.setText("Form Element (selected class name or xml tag name)");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);
        _formElementType = new Text(composite, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        _formElementType.setLayoutData(gd);
        _formElementType.setEditable(false);

        _updateFieldsButton = new Button(composite, SWT.NONE);
        _updateFieldsButton.setText("Update Fields");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        _updateFieldsButton.setLayoutData(gd);
        _updateFieldsButton.setEnabled(false);
        _updateFieldsButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Looks up the typed name as a type in the designer's project and does nothing
                // without an element model. A found type rebuilds the rows and clears the error;
                // an unknown name shows an error and leaves the old rows in place.
                String text = _formElementType.getText();
                if (text != null)
                {
                    if (_elementModel != null)
                    {
                        IJavaProject javaProject = JavaCore.create(_elementModel.getDesigner().getProject());
                        try
                        {
                            IType type = javaProject.findType(text);
                            if (type != null)
                            {
                                createFormFields(type);
                                FieldWizardPage.this.setErrorMessage(null);
                            }
                            else
                            {
                                FieldWizardPage.this.setErrorMessage("Cannot find specified Form Element Type.");
                            }
                        }
                        catch (JavaModelException jme)
                        {
                            jme.printStackTrace();
                        }
                    }
                }
            }
        });

        label = new Label(composite, SWT.NONE);
        label.setText("Form Fields");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);

        _checkboxTableViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
        _checkboxTableViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        _table = (Table) _checkboxTableViewer.getControl();
        _table.setHeaderVisible(true);
        _table.setLinesVisible(true);
        gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 200;
        _table.setLayoutData(gd);

        // Add a listener so that we can pick which column
        // is being edited
        _table.addMouseListener(new MouseAdapter()
        {
            public void mouseUp(MouseEvent event)
            {
                // Each mouse-up works out the row again. A click on a row selects it, opens the
                // editor for its column and enables Move Up, Move Down and Delete. A click below
                // the last row clears the selection and disables them. A click in column 0 selects
                // the row but opens no editor, leaving the checkbox to the viewer.
                TableItem item = getSelectedTableItem(event.y);
                if (item != null)
                {
                    _table.setSelection(new TableItem[]
                    { item });
                    int selectedColumn = getSelectedColumn(event.x);
                    // getSelectedColumn only returns 4 when the width column exists, so
                    // _widthCellEditor is never null in that branch.
                    if (selectedColumn == 1)
                    {
                        addCellEditor(item, _textCellEditor, selectedColumn);
                    }
                    else if (selectedColumn == 2)
                    {
                        addCellEditor(item, _typeComboCellEditor, selectedColumn);
                    }
                    else if (selectedColumn == 3)
                    {
                        addCellEditor(item, _comboCellEditor, selectedColumn);
                    }
                    else if (selectedColumn == 4)
                    {
                        addCellEditor(item, _widthCellEditor, selectedColumn);
                    }
                    _moveUpButton.setEnabled(true);
                    _moveDownButton.setEnabled(true);
                    _deleteTableItemButton.setEnabled(true);
                }
                else
                {
                    _moveUpButton.setEnabled(false);
                    _moveDownButton.setEnabled(false);
                    _deleteTableItemButton.setEnabled(false);
                    _table.setSelection(-1);
                }
            }

            // Figure out which row we are on
            private TableItem getSelectedTableItem(int mouseY)
            {
                TableItem[] items = _table.getItems();
                for (int i = 0; i < items.length; ++i)
                {
                    // Only column 0's bounds are checked, since every cell in a row spans the same
                    // y range; the first row whose span contains mouseY, bottom edge included, is
                    // returned.
                    Rectangle rect = items[i].getBounds(0);
                    if ((mouseY >= rect.y) && (mouseY <= rect.y + rect.height))
                    {
                        return items[i];
                    }
                }
                return null;
            }

            private int getSelectedColumn(int mouseX)
            {
                // Adds column widths from left to right until mouseX fits. With widths 80, 150,
                // 120 and 100, x = 100 passes 80 and fits within 230, giving column 1. An x past
                // the total width returns -1, and no editor opens.
                int range = 0;
                TableColumn[] columns = _table.getColumns();
                for (int i = 0; i < columns.length; ++i)
                {
                    range += columns[i].getWidth();
                    if (mouseX <= range)
                    {
                        return i;
                    }
                }
                return -1;
            }

            // Places the given cell editor over the clicked cell and
            // loads the cell's current value into it
            private void addCellEditor(TableItem item, CellEditor cellEditor, int selectedColumn)
            {
                // The editor is activated first so its control exists before it is laid out, given
                // the cell's value and placed over the cell.
                cellEditor.activate();
                Control editor = cellEditor.getControl();
                CellEditor.LayoutData ld = cellEditor.getLayoutData();
                _tableEditor.horizontalAlignment = ld.horizontalAlignment;
                _tableEditor.grabHorizontal = ld.grabHorizontal;
                _tableEditor.minimumWidth = ld.minimumWidth;
                // A ComboBoxCellEditor's value is the index of the chosen item as an Integer, so
                // the combo columns turn the cell text into an index; text columns take the string
                // as it is.
                if (selectedColumn == 3)
                {
                    int value = getSelectedComponent(item.getText(selectedColumn));
                    cellEditor.setValue(new Integer(value));
                }
                else if (selectedColumn == 2)
                {
                    int value = getSelectedComponent(item.getText(selectedColumn));
                    cellEditor.setValue(new Integer(value));
                }
                else
                {
                    cellEditor.setValue(item.getText(selectedColumn));
                }
                _tableEditor.setEditor(editor, item, selectedColumn);
                // Shows any error message the editor already holds for the value just loaded.
                FieldWizardPage.this.setErrorMessage(cellEditor.getErrorMessage());
                cellEditor.setFocus();
                // In the query column the whole existing text is selected, so typing replaces it.
                if (selectedColumn == 1)
                {
                    Text t = (Text) cellEditor.getControl();
                    t.setSelection(0, item.getText(selectedColumn).length());
                }
            }

            private int getSelectedComponent(String text)
            {
                // Returns the position of text among the widget combo's items, or 0 when none
                // match, so an empty or unknown cell opens on the first choice.
                CCombo componentCombo = (CCombo) _comboCellEditor.getControl();
                for (int i = 0; i < componentCombo.getItemCount(); ++i)
                {
                    String item = componentCombo.getItem(i);
                    if (item.equals(text))
                    {
                        return i;
                    }
                }
                return 0;
            }
        });

        // These widths are only the starting sizes; getSelectedColumn reads the current widths, so
        // clicks still map to the right column after the user resizes columns.
        TableColumn dummy = new TableColumn(_table, SWT.NONE);
        dummy.setText("Bind");
        dummy.setWidth(80);
        dummy = new TableColumn(_table, SWT.NONE);
        dummy.setText("Binding Query String");
        dummy.setWidth((150));
        dummy = new TableColumn(_table, SWT.NONE);
        dummy.setText("Binding Type");
        dummy.setWidth(120);
        dummy = new TableColumn(_table, SWT.NONE);
        dummy.setText("Widget Type");
        dummy.setWidth(100);
        if (_hasWidth)
        {
            dummy = new TableColumn(_table, SWT.NONE);
            dummy.setText("Column Width");
            dummy.setWidth(100);
        }

        // Create the cell editors
        _textCellEditor = new TextCellEditor(_table, SWT.SINGLE);

        ((Text) _textCellEditor.getControl()).addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Writes back only when exactly one row is selected; otherwise the typed text
                // stays only in the editor.
                TableItem[] selected = _table.getSelection();
                String text = ((Text) _textCellEditor.getControl()).getText();
                if (selected.length == 1)
                {
                    selected[0].setText(1, text);
                }
            }
        });

        _comboCellEditor = new ComboBoxCellEditor(_table, new String[0], SWT.READ_ONLY);

        ((CCombo) _comboCellEditor.getControl()).addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                TableItem[] selected = _table.getSelection();
                // On selection the combo's text is the chosen widget name; it is stored as text in
                // column 3, not as an index.
                String text = ((CCombo) _comboCellEditor.getControl()).getText();
                if (selected.length == 1)
                {
                    selected[0].setText(3, text);
                }
            }
        });

        _typeComboCellEditor = new ComboBoxCellEditor(_table, new String[0], SWT.READ_ONLY);
        ((CCombo) _typeComboCellEditor.getControl()).addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                TableItem[] selected = _table.getSelection();
                // Same write-back as the widget combo, but into column 2, the binding type.
                String text = ((CCombo) _typeComboCellEditor.getControl()).getText();
                if (selected.length == 1)
                {
                    selected[0].setText(2, text);
                }
            }
        });

        if (_hasWidth)
        {
            _widthCellEditor = new TextCellEditor(_table, SWT.SINGLE);
            ((Text) _widthCellEditor.getControl()).addModifyListener(new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    TableItem[] selected = _table.getSelection();
                    String text = ((Text) _widthCellEditor.getControl()).getText();
                    if (selected.length == 1)
                    {
                        selected[0].setText(4, text);
                    }

                    // Each change is checked against the "width" attribute of the project's UI
                    // schema. A non-null result from isAttributeValid counts as invalid: an error
                    // shows and the page is marked incomplete. Empty text, no project, no parser
                    // or no such attribute skip the check, clear the error and mark the page
                    // complete.
                    if (text != null && text.trim().length() > 0 && project != null)
                    {
                        SchemaParser parser = SchemaManager.getSchemaRepository(project).getUiSchemaParser(project);
                        if (parser != null)
                        {
                            XSDAttributeDeclaration ad = parser.getAttribute("width");
                            if (ad != null && PropertyManager.isAttributeValid(parser, ad, text) != null)
                            {
                                FieldWizardPage.this.setErrorMessage("Invalid width value!");
                                FieldWizardPage.this.setPageComplete(false);
                                return;
                            }
                        }
                    }
                    FieldWizardPage.this.setErrorMessage(null);
                    FieldWizardPage.this.setPageComplete(true);
                }
            });
        }

        // Create the table editor that hosts the cell editors
        _tableEditor = new TableEditor(_table);

        // Create the buttons
        Composite buttonPanel = new Composite(composite, SWT.NONE);
        // The panel sits in the grid's second column beside the table, aligned to its top, with no
        // inner margin.
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttonPanel.setLayout(layout);
        gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        buttonPanel.setLayoutData(gd);  

        _moveUpButton = new Button(buttonPanel, SWT.NONE);
        _moveUpButton.setText("Move Up");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        _moveUpButton.setLayoutData(gd);
        _moveUpButton.setEnabled(false);

        _moveUpButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Moves a row by inserting a copy at the target index and disposing the original.
                // With rows A, B, C and B selected at index 1, the copy goes in at 0, giving B, A,
                // B, C; then the old B at index 2 is disposed.
                int selectionIndex = _table.getSelectionIndex();
                if (selectionIndex < 0)
                {
                    return;
                }
                TableItem tableItem = _table.getItem(selectionIndex);
                TableItem newItem = null;
                // For row 0, selectionIndex becomes the item count read before the copy is
                // appended, which is exactly the copy's index at the end.
                if (selectionIndex == 0)
                {
                    // The first row wraps around to the end
                    selectionIndex = _table.getItemCount();
                    newItem = new TableItem(_table, SWT.NONE);
                }
                else
                {
                    selectionIndex--;
                    newItem = new TableItem(_table, SWT.NONE, selectionIndex);
                }
                // Only the text columns, the check state, the image and the data are copied
                // onto the new row.
                newItem.setText(tableItem.getText());
                newItem.setText(1, tableItem.getText(1));
                newItem.setText(2, tableItem.getText(2));
                newItem.setText(3, tableItem.getText(3));
                if (_hasWidth) newItem.setText(4, tableItem.getText(4));
                newItem.setChecked(tableItem.getChecked());
                newItem.setImage(tableItem.getImage());
                newItem.setData(tableItem.getData());

                // Selecting before disposing picks the copy by its index while the original still
                // holds its slot.
                _table.select(selectionIndex);
                tableItem.dispose();
            }
        });

        _moveDownButton = new Button(buttonPanel, SWT.NONE);
        _moveDownButton.setText("Move Down");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        _moveDownButton.setLayoutData(gd);
        _moveDownButton.setEnabled(false);

        _moveDownButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                int selectionIndex = _table.getSelectionIndex();
                if (selectionIndex < 0)
                {
                    return;
                }
                TableItem tableItem = _table.getItem(selectionIndex);
                TableItem newItem = null;
                if (selectionIndex == _table.getItemCount() - 1)
                {
                    // The last row wraps around to the top
                    selectionIndex = 0;
                    newItem = new TableItem(_table, SWT.NONE, selectionIndex);
                }
                else
                {
                    // The original still sits above the insertion point, so the copy goes two
                    // places down. With A, B, C and A selected, inserting at 2 gives A, B, A, C,
                    // and disposing the first A leaves B, A, C.
                    selectionIndex += 2;
                    newItem = new TableItem(_table, SWT.NONE, selectionIndex);
                }
                // Copies the row the same way as Move Up.
                newItem.setText(tableItem.getText());
                newItem.setText(1, tableItem.getText(1));
                newItem.setText(2, tableItem.getText(2));
                newItem.setText(3, tableItem.getText(3));
                if (_hasWidth) newItem.setText(4, tableItem.getText(4));
                newItem.setChecked(tableItem.getChecked());
                newItem.setImage(tableItem.getImage());
                newItem.setData(tableItem.getData());

                _table.select(selectionIndex);
                tableItem.dispose();
            }
        });

        _addTableItemButton = new Button(buttonPanel, SWT.NONE);
        _addTableItemButton.setText("Add");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        _addTableItemButton.setLayoutData(gd);
        _addTableItemButton.setEnabled(true);

        _addTableItemButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // A new row starts checked, with an empty query, ONE_WAY binding and the default
                // widget type. Unlike generated rows, it has no data object.
                TableItem item = new TableItem(_table, SWT.NONE);
                item.setText(1, "");
                item.setText(2, "ONE_WAY");
                item.setText(3, _defaultFieldType);
                item.setChecked(true);
                _table.setSelection(_table.getItemCount() - 1);

            }
        });

        _deleteTableItemButton = new Button(buttonPanel, SWT.NONE);
        _deleteTableItemButton.setText("Delete");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        _deleteTableItemButton.setLayoutData(gd);
        _deleteTableItemButton.setEnabled(false);

        _deleteTableItemButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                int selectionIndex = _table.getSelectionIndex();
                if (selectionIndex < 0)
                {
                    return;
                }
                // Disposing the row removes it from the table and so from the result of
                // getCheckedItems.
                _table.getItem(selectionIndex).dispose();
            }
        });

        // End button creation

        initialize(_selection.getFirstElement());

        // initialize has already run by this point, after every widget it touches was created.
        setControl(composite);
    }

    /**
     * Checks what kind of object is selected. Order matters: IType and IMethod are both IMember,
     * so they are tested before the IMember branch, which falls back to the member's compilation
     * unit. Outline objects unwrap to their Java element or data object and call initialize again,
     * so the steps at the end run twice. An object that matches no branch leaves the table empty.
     */
    protected void initialize(Object element)
    {
        // Fill the fields according to the kind of the selected element
        if (element instanceof IFile)
        {
            IFile file = (IFile) element;
            IJavaProject jproject = JavaCore.create(file.getProject());
            try
            {
                // removeFirstSegments(2) drops the project and the next folder from the workspace
                // path. For example, /proj/src/com/x/A.java becomes com/x/A.java, which
                // findElement resolves in the Java project; any result that is not a compilation
                // unit is ignored.
                IJavaElement o = jproject.findElement(file.getFullPath().removeFirstSegments(2));
                if (o instanceof ICompilationUnit)
                {
                    createFormFields((ICompilationUnit) o);
                }
            }
            catch (JavaModelException e)
            {
                e.printStackTrace();
            }

        }
        else if (element instanceof IType)
        {
            createFormFields((IType) element);
        }
        else if (element instanceof IMethod && _elementModel != null)
        {
            IJavaProject jproject = JavaCore.create(_elementModel.getDesigner().getProject());
            // For a method, the rows come from its return type as DataUtil resolves it. Without an
            // element model a method skips this branch and reaches the IMember branch instead.
            createFormFields(DataUtil.getMethodReturnType(jproject, (IMethod) element, false, false));

        }
        else if (element instanceof IMember)
        {
            IMember member = (IMember) element;
            createFormFields(member.getCompilationUnit());

        }
        else if (element instanceof ICompilationUnit)
        {
            createFormFields((ICompilationUnit) element);
        }
        else if (element instanceof Element)
        {
            createFormFields((Element) element);
        }
        else if (element instanceof XMLDataViewOutlineObject)
        {
            XMLDataViewOutlineObject xmlOutlineObject = (XMLDataViewOutlineObject) element;
            if (xmlOutlineObject.getXmlElement() instanceof Element)
            {
                createFormFields((Element) xmlOutlineObject.getXmlElement());
            }
        }
        else if (element instanceof JavaElementDataViewOutlineObject ){
            JavaElementDataViewOutlineObject jdvo = (JavaElementDataViewOutlineObject)element;
            if (jdvo.getJavaElement() != null)
            {
                initialize(jdvo.getJavaElement());
            }
        }
        else if (element instanceof ObjectDataSourceDataViewOutlineObject)
        {
            ObjectDataSourceDataViewOutlineObject odsdo = (ObjectDataSourceDataViewOutlineObject) element;
            Object drelement = odsdo.getObject();
            if (drelement != null)
            {
                initialize(drelement);
            }
            else
            {
                // Allow the user to type in a name
                _formElementType.setEditable(true);
                _updateFieldsButton.setEnabled(true);
            }

        }
        else if (element instanceof DocumentDataSourceDataViewOutlineObject)
        {
            Document document = ((DocumentDataSourceDataViewOutlineObject) element).getDocument();
            if (document != null)
            {
                createFormFields(document);
            }
        }

        // Runs after the table is filled, so every generated row starts checked. The page stays
        // incomplete until setVisible runs or a valid width is typed.
        _checkboxTableViewer.setAllChecked(true);
        _typeComboCellEditor.setItems(new String[]
        { "ONE_TIME", "ONE_WAY" });

        // Initially the page is not complete.
        setPageComplete(false);
    }

    private void createFormFields(ICompilationUnit cu)
    {
        try
        {
            // Only the first type declared in the unit is used.
            createFormFields(cu.getTypes()[0]);
        }
        catch (JavaModelException e)
        {
            e.printStackTrace();
        }

    }

    private void createFormFields(IType type)
    {
        try
        {
            // A null type leaves the table as it was, for example when a method's return type did
            // not resolve.
            if (type == null)
            {
                return;
            }
            // The table is rebuilt only for a type other than _currentType, so running initialize
            // again or pressing Update Fields with the same name keeps the user's edits.
            if (_formElementType.getText() == null || _currentType == null || !_currentType.equals(type))
            {
                _formElementType.setText(type.getFullyQualifiedName());
				_currentType = type;
	           
	            // For java.lang.Object the name field and Update Fields are enabled, so the user
	            // can type another class name.
	            if (type.getFullyQualifiedName().equals("java.lang.Object"))
	            {
	                _formElementType.setEditable(true);
	                _updateFieldsButton.setEnabled(true);
	            }
	            
	
	            Table table = (Table) _checkboxTableViewer.getControl();
	            // Removes every row, including rows added by hand.
	            table.removeAll();
	
	            // A type that DataUtil counts as primitive gets a single "#this" row instead of
	            // one row per method.
	            if (DataUtil.isPrimitive(type.getElementName()))
	            {
	                String methodName = "#this";                
	                TableItem item = new TableItem(table, SWT.NONE);
	                item.setText(1, methodName);
	                item.setText(2, "ONE_WAY");
	                item.setText(3, _defaultFieldType);
	
	                item.setData(methodName);
	            }
	            else
	            {
	                // Every public method with a non-void return type becomes a row, in the order
	                // getMethods returns them; parameters are not checked. For example, getName()
	                // and size() both qualify, while a void setName(String) does not. The row
	                // shows "getName()" while its data keeps "getName".
	                IMethod[] methods = type.getMethods();
	                for (int i = 0; i < methods.length; i++)
	                {
	                    if (isMethodProperty(methods[i]))
	                    {
	                        String methodName = methods[i].getElementName();
	                        TableItem item = new TableItem(table, SWT.NONE);
	                        item.setText(1, methodName + "()");
	                        item.setText(2, "ONE_WAY");
	                        item.setText(3, _defaultFieldType);
	
	                        item.setData(methodName);
	                    }
	                }
	            }
            }
        }
        catch (JavaModelException e)
        {
            e.printStackTrace();
        }

    }

    private void createFormFields(Element element)
    {
        // Unlike the IType overload, this does not clear the table. It appends one row per
        // distinct child element tag: children name, name, age give two rows, name and age,
        // because isDuplicate checks the column-1 text of existing rows. Text and comment nodes
        // are skipped.
        _formElementType.setText(element.getTagName());

        String tag = null;
        NodeList children = element.getChildNodes();
        Table table = (Table) _checkboxTableViewer.getControl();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node node = children.item(i);
            if (node instanceof Element)
            {
                Element xmlElement = (Element) node;
                tag = xmlElement.getTagName();
                if (!isDuplicate(tag))
                {
                    TableItem item = new TableItem(table, SWT.NONE);
                    item.setText(1, tag);
                    item.setText(2, "ONE_WAY");
                    item.setText(3, _defaultFieldType);

                    item.setData(tag);
                }
            }

        }
    }
    
	private void createFormFields(Document document) {
		// Adds one row named after the document's root element, without clearing the table or
		// checking for duplicates.
		Element element = document.getDocumentElement();
		Table table = (Table) _checkboxTableViewer.getControl();

		String tag = element.getTagName();

		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(1, tag);
		item.setText(2, "ONE_WAY");
		item.setText(3, _defaultFieldType);

		item.setData(tag);
	}

	/**
	 * Exact, case-sensitive match against column 1 of every existing row, including rows the user
	 * added or edited.
	 */
	public boolean isDuplicate(String tag) {
		TableItem[] items = _table.getItems();
		for (int i = 0; i < items.length; i++) {
			TableItem item = items[i];
			String text = item.getText(1);
			if (text.equals(tag)) {
				return true;
			}
		}
		return false;
	}

	public boolean isMethodProperty(IMethod method) {
		try {
			// JDT gives the return type as a signature in which "V" means void; a public int
			// getCount() has signature "I" and passes. A JavaModelException counts as "not a
			// property".
			String methodReturn = method.getReturnType();
			// Public methods with a non-void return type
			if (Flags.isPublic(method.getFlags())
					&& !("V".equals(methodReturn))) {
				return true;
			}
			return false;
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
		return false;

	}
    /**
     * Returns the checked rows in table order as the table's own TableItems, so callers read their
     * column texts and data from them; the Vector is empty when nothing is checked.
     */
    public Vector<TableItem> getCheckedItems()
    {
        Vector<TableItem> tableItems = new Vector<TableItem>();
        int count = _table.getItemCount();
        TableItem item;
        for (int i = 0; i < count; ++i)
        {
            item = _table.getItem(i);
            if (item.getChecked())
            {
                tableItems.addElement(item);
            }
        }
        return tableItems;
    }

    /**
     * Fills the widget type choices from the UI schema of the selected
     * project when the page is shown.
     */
    @Override
    public void setVisible(boolean visible)
    {
        // Hiding the page only passes the call to the superclass.
        if (!visible)
        {
            super.setVisible(visible);
            return;
        }
        // project is taken from whichever of the two known starting page types the wizard has; for
        // any other starting page it keeps its previous value.
        IWizardPage startingPage = getWizard().getStartingPage();
        if (startingPage instanceof DataBoundWizardPage){
            project = ((DataBoundWizardPage)startingPage).getSelectedProject();
        }
        else if (startingPage instanceof GenerateBoundContainerPage){
            project = ((GenerateBoundContainerPage)startingPage).getSelectedProject();
        }
        SchemaParser parser = SchemaManager.getSchemaRepository(project).getUiSchemaParser(project);
        Vector<String> elements = new Vector<String>();
        if (_parentElementName == null)
        {
            // Add all non-abstract complex types
            EList typeList = parser.getSchema().getTypeDefinitions();

            for (int i = 0; i < typeList.size(); ++i)
            {
                XSDTypeDefinition t = (XSDTypeDefinition) typeList.get(i);
                if (t instanceof XSDComplexTypeDefinition)
                {
                    XSDComplexTypeDefinition theType = (XSDComplexTypeDefinition) t;

                    if (!theType.isAbstract())
                    {
                        elements.addElement(SchemaParser.getObnonorComponentName(theType));
                    }
                }
            }
        }
        else
        {
            elements = parser.getChildElements(_parentElementName);
        }
        // The widget combo items are replaced each time the page is shown, so going back, changing
        // the project or parent element and returning refreshes the choices.
        String[] nameArray = new String[elements.size()];
        elements.copyInto(nameArray);
        _comboCellEditor.setItems(nameArray);
        // Showing the page marks it complete, replacing the false set in initialize.
        this.setPageComplete(true);
        super.setVisible(visible);
    }

    public void setDefaultFieldType(String fieldType)
    {
        // Only rows created after this call use the new type.
        _defaultFieldType = fieldType;
    }

    public void setParentElementName(String parentElementName)
    {
        // Takes effect the next time setVisible runs.
        _parentElementName = parentElementName;
    }

    public void setElementModel(ElementModel elementModel)
    {
        // Update Fields and the IMethod branch of initialize use this model to reach the
        // designer's project.
        _elementModel = elementModel;
    }
}
