/*
 * A JFace cell editor that holds several inner editors (text, dialog, checkbox, combo box) and
 * passes control, activation, focus, value and layout calls to whichever one the current type
 * selects. The super constructor calls createControl, which builds the array with the text and
 * checkbox editors and sets the type to text. The constructor body then adds the combo box and
 * dialog editors. Every inner editor goes through forward, so its events reach this editor's own
 * listeners. Callers switch editors with setCellEditorType. The item, element model, event and
 * content assist calls reach the combo box or dialog editor only when that slot is filled.
 */
package com.obnonor.data.wizards.datasource;

import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TableCellEditorHelper extends CellEditor 
{
    /**
     * Indexed by CellEditorType values and filled by createControl while the super constructor
     * runs, so this field and type must keep no initializer; an initializer would run after super
     * returns and wipe what createControl stored.
     */
    private CellEditor[] editors;
    /**
     * Chooses the inner editor used by getControl, activate, deactivate, getLayoutData and the
     * value and focus methods; createControl starts it at TEXT_CELLEDITOR.
     */
    private CellEditorType type;
    
    public enum CellEditorType
    {
        /**
         * Each value doubles as the index of its editor in editors, so the numbers must stay
         * distinct and below values().length, which is 4 here.
         */
        TEXT_CELLEDITOR(0), DIALOG_CELLEDITOR(1), CHECKBOX_CELLEDITOR(2), COMBOBOX_CELLEDITOR(3);
        
        private int value;

        private CellEditorType(int value) 
        {
            this.value = value;
        }
        
        public int getValue()
        {
            return value;
        }
    }

    /**
     * Nothing is rebuilt here; later delegating calls read the editor at the new index, so set the
     * type before the viewer activates this editor for a cell.
     */
    public void setCellEditorType(CellEditorType type)
    {
        this.type = type;
    }

    public TableCellEditorHelper(TableViewer viewer, int eventType, String[] items)
    {
        super(viewer.getTable());
        // editors was created by createControl() during the super constructor
        editors[CellEditorType.COMBOBOX_CELLEDITOR.getValue()] = forward(new ComboBoxCellEditor(viewer.getTable(), items));
        editors[CellEditorType.DIALOG_CELLEDITOR.getValue()] = forward(new EventWizardDialogCellEditor(viewer, eventType, "..."));
    }
    
    /**
     * The viewer listens to this editor, so what the inner editor tells its listeners (a value
     * applied, an edit cancelled, a value changed) is told to this editor's listeners.
     */
    private CellEditor forward(CellEditor editor)
    {
        editor.addListener(new ICellEditorListener() {
            public void applyEditorValue() {
                fireApplyEditorValue();
            }
            public void cancelEditor() {
                fireCancelEditor();
            }
            public void editorValueChanged(boolean oldValidState, boolean newValidState) {
                fireEditorValueChanged(oldValidState, newValidState);
            }
        });
        return editor;
    }
    
    public Control getControl() 
    {
        return editors[type.getValue()].getControl();
    }

    public void setItems(String[] items)
    {
        if(editors[CellEditorType.COMBOBOX_CELLEDITOR.getValue()] != null)
        {
            ((ComboBoxCellEditor)editors[CellEditorType.COMBOBOX_CELLEDITOR.getValue()]).setItems(items);
        }
    }
    
    public String[] getItems()
    {
        if(editors[CellEditorType.COMBOBOX_CELLEDITOR.getValue()] != null)
        {
            return ((ComboBoxCellEditor)editors[CellEditorType.COMBOBOX_CELLEDITOR.getValue()]).getItems();
        }
        // Gives an empty array rather than null when no combo box editor is stored.
        return new String[]{};
    }
    
    public void setElementModel(ElementModel elementModel)
    {
        // Dialog-only calls do nothing, or return null, while the dialog slot is empty, which is
        // the case from createControl until the constructor body fills it.
        if(editors[CellEditorType.DIALOG_CELLEDITOR.getValue()] != null)
        {
            ((EventWizardDialogCellEditor)editors[CellEditorType.DIALOG_CELLEDITOR.getValue()]).setElementModel(elementModel);
        }
    }
    public ElementModel getElementModel()
    {
        if(editors[CellEditorType.DIALOG_CELLEDITOR.getValue()] != null)
        {
            return ((EventWizardDialogCellEditor)editors[CellEditorType.DIALOG_CELLEDITOR.getValue()]).getElementModel();
        }
        return null;
    }
    
    public void setEvent(String event)
	{
        if(editors[CellEditorType.DIALOG_CELLEDITOR.getValue()] != null)
        {
            ((EventWizardDialogCellEditor)editors[CellEditorType.DIALOG_CELLEDITOR.getValue()]).setEvent(event);
        }
		
	}
    
    public String getEvent()
	{
        if(editors[CellEditorType.DIALOG_CELLEDITOR.getValue()] != null)
        {
            return ((EventWizardDialogCellEditor)editors[CellEditorType.DIALOG_CELLEDITOR.getValue()]).getEvent();
        }
        return null;
	}
    
    public void installSourceContentAssist()
    {
        if(editors[CellEditorType.DIALOG_CELLEDITOR.getValue()] != null)
        {
            ((EventWizardDialogCellEditor)editors[CellEditorType.DIALOG_CELLEDITOR.getValue()]).installSourceContentAssist();
        }
    }
    
    public void activate()
    {
        editors[type.getValue()].activate();
    }

    public void deactivate()
    {
        editors[type.getValue()].deactivate();
    }
    
    public LayoutData getLayoutData() 
    {
        return editors[type.getValue()].getLayoutData();
    }

    /**
     * Runs once inside the CellEditor constructor, before this class's constructor body. So only
     * the editors that need nothing but the parent are made here, and the dialog and combo box
     * slots stay null until the constructor fills them. No control of its own is returned, because
     * getControl is overridden to return the selected inner editor's control.
     */
    protected Control createControl(Composite parent) 
    {
        type = CellEditorType.TEXT_CELLEDITOR;
        editors = new CellEditor[CellEditorType.values().length];
        editors[CellEditorType.TEXT_CELLEDITOR.getValue()] = forward(new TextCellEditor(parent));
        editors[CellEditorType.DIALOG_CELLEDITOR.getValue()] = null;
        editors[CellEditorType.CHECKBOX_CELLEDITOR.getValue()] = forward(new CheckboxCellEditor(parent));
        editors[CellEditorType.COMBOBOX_CELLEDITOR.getValue()] = null;
        return null;
    }

    /**
     * Each inner editor keeps its own value, so a value set under one type is not seen after
     * switching to another.
     */
    protected Object doGetValue() 
    {
        return editors[type.getValue()].getValue();
    }

    protected void doSetFocus() 
    {
        editors[type.getValue()].setFocus();
    }

    protected void doSetValue(Object value) 
    {
        editors[type.getValue()].setValue(value);
    }

}
