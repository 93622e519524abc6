package com.obnonor.plugin.properties;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Cell editor showing an editable text field beside the dialog button; the button delegates to the
 * attached ButtonPropertyDescriptor.
 */
public class ButtonCellEditor extends DialogCellEditor {
	
	/**
	 * Must be set before the button is pressed, or openDialogBox throws a NullPointerException.
	 */
	private ButtonPropertyDescriptor _buttonPropertyDescriptor = null;
	
	/**
	 * The default style: SWT.SINGLE.
	 * 
	 * SWT style bits passed along to the Text widget
	 */
	private static final int defaultStyle = SWT.SINGLE;
	
	/**
	 * The text control for this cell editor
	 *
	 */
	protected Text text;
	
	/**
	 * The modify listener
	 *
	 */
	private ModifyListener modifyListener;
	
	/**
	 * Cached enablement states; listeners are notified only when one of them flips, not on every
	 * event.
	 */
	private boolean isSelection = false;
	
	private boolean isDeleteable = false;  
	
	private boolean isSelectable = false;
	
	/**
	 * Creates a new cell editor with no control
	 * and the default style.
	 * 	 
	 */
	public ButtonCellEditor() {
		// Only sets the style; no control is created until create is called on this editor.
		setStyle(defaultStyle);
	}
	
	/**
	 * Creates a new cell editor parented under the given control.
	 * The cell editor value is zero, and has no validator.
	 * The default style is used.
	 * 
	 * @param parent the parent control
	 */
	public ButtonCellEditor(Composite parent) {
		this(parent, defaultStyle);
	}
	
	/**
	 * Creates a new cell editor parented under the given control.
	 * The cell editor value is zero, and has no validator.
	 * 
	 * @param parent the parent control
	 * @param style the style bits
	 */
	public ButtonCellEditor(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Updates the cached "delete" enablement and notifies listeners
	 * when it has changed.
	 */
	private void checkDeleteable() {
		boolean oldIsDeleteable = isDeleteable;
		isDeleteable = isDeleteEnabled();
		if (oldIsDeleteable != isDeleteable) {
			fireEnablementChanged(DELETE);
		}
	}
	
	/**
	 * Updates the cached "select all" enablement and notifies listeners
	 * when it has changed.
	 */
	private void checkSelectable() {
		boolean oldIsSelectable = isSelectable;
		isSelectable = isSelectAllEnabled();
		if (oldIsSelectable != isSelectable) {
			fireEnablementChanged(SELECT_ALL);
		}
	}
	
	
	/**
	 * Updates the cached selection state and notifies listeners of the
	 * "copy" and "cut" enablement when it has changed.
	 */
	private void checkSelection() {
		boolean oldIsSelection = isSelection;
		isSelection = text.getSelectionCount() > 0;
		if (oldIsSelection != isSelection) {
			fireEnablementChanged(COPY);
            fireEnablementChanged(CUT);
		}
	}

	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected Control createContents(Composite cell) {
		text = new Text(cell, getStyle());
		text.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Key releases are reported on key press, so the framework sees the key before the
				// text control consumes it.
				keyReleaseOccured(e);
				
				// Have the selection changed
                // and inform the container
				Control control = ButtonCellEditor.this.getControl();
				// The key event may close and dispose the editor, so the cached states are
				// refreshed only while the control is alive.
				if (control != null && !control.isDisposed()) {
					checkSelection();
					checkDeleteable();
					checkSelectable();
				}
			}       
		});
		
		// Escape and Return are kept from traversing, so the cell editor handles them as cancel or
		// apply instead of moving focus.
		text.addTraverseListener( new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE
					|| e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});
	
		text.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});
		
		// Focus loss is deliberately ignored here, so losing focus does not by itself apply or
		// cancel the value.
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e){
			}
		});
		
		text.setFont(cell.getFont());
		text.setBackground(cell.getBackground());
		// The modify listener is added only after the initial text is set, so creating the control
		// reports no edit.
		text.setText("");
		text.addModifyListener(getModifyListener());
		
		return text;
	}
	
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected Object doGetValue() {
		return text.getText();
	}
	
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected void doSetFocus() {
		if (text != null) {
			text.selectAll();
			text.setFocus();
			checkSelection();
			checkDeleteable();
			checkSelectable();
		}
	}
	
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected void doSetValue(Object value) {
		// Only String values are accepted, and only after the control exists.
		Assert.isTrue(text != null && (value instanceof String));
		// The listener is removed while setting the value so a programmatic set does not fire
		// editOccured and mark the value as a user edit.
		text.removeModifyListener(getModifyListener());
		text.setText((String) value);
		text.addModifyListener(getModifyListener());
	}
	
	/**
	 * Processes a modify event that occurred in this text cell editor. 
	 * This framework method performs validation and sets the error message 
	 * accordingly, and then reports a change via <code>valueChanged</code>.
	 * 
	 * @param event the SWT modify event
	 * @see #doSetValue
	 */
	protected void editOccured(ModifyEvent event) {
		String value= text.getText();
		// Keeps a null text from reaching the validator; it is validated as the empty string
		// instead.
		if (value == null) {
			value= ""; //$NON-NLS-1$
		}
		Object typedValue= value;
		boolean oldValidState = isValueValid();
		boolean newValidState= isCorrect(typedValue);
		// A null value must never pass validation.
		if (typedValue == null && newValidState) {
			Assert.isTrue(false, "Validator isn't limiting the cell editor's type range");
		}
		// The current error message is used as a MessageFormat pattern with the value as argument
		// {0}; e.g. "Bad value {0}" with "x" gives "Bad value x".
		if (!newValidState) {
			// try to insert the current value into the error message.
			setErrorMessage(MessageFormat.format(getErrorMessage(), new Object[] { value }));
		}
		valueChanged(oldValidState, newValidState);
	}
	
	@Override
	public LayoutData getLayoutData() {
		// Returns a fresh default LayoutData each time rather than the one from DialogCellEditor.
		return new LayoutData();
	}
	
	/**
	 * Returns the lazily created listener that forwards text modifications
	 * to {@link #editOccured(ModifyEvent)}.
	 */
	private ModifyListener getModifyListener() {
		// Created once, so that the same instance can be removed and re-added in doSetValue.
		if (modifyListener == null) {
			modifyListener= new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					editOccured(e);
				}
			};
		}
		return modifyListener;
	}
	
/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellEditor#isCopyEnabled()
	 */
	public boolean isCopyEnabled() {
		if (text == null || text.isDisposed()) {
		    return false;
		}
		return text.getSelectionCount() > 0;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellEditor#isCutEnabled()
	 */
	public boolean isCutEnabled() {
		if (text == null || text.isDisposed()) {
		    return false;
		}
		return text.getSelectionCount() > 0;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellEditor#isDeleteEnabled()
	 */
	public boolean isDeleteEnabled() {
		if (text == null || text.isDisposed()) {
		    return false;
		}
		// Delete is possible with a selection, or when the caret is before the end, e.g. caret 2
		// of 5 characters deletes character index 2.
		return text.getSelectionCount() > 0 || 
			text.getCaretPosition() < text.getCharCount();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellEditor#isPasteEnabled()
	 */
	public boolean isPasteEnabled() {
		if (text == null || text.isDisposed()) {
		    return false;
		}
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellEditor#isSaveAllEnabled()
	 */
	public boolean isSaveAllEnabled() {
		if (text == null || text.isDisposed()) {
		    return false;
		}
		return true;
	}
	
	/**
	 * Checks to see if the "select all" menu item is
	 * enabled.
	 * <p>
	 * The <code>ButtonCellEditor</code> implementation of this 
	 * <code>CellEditor</code> framework method returns <code>true</code> if
	 * the text field is non-empty.
	 * Subclasses may reimplement.
	 * </p>
	 */
	public boolean isSelectAllEnabled() {
		if (text == null || text.isDisposed()) {
		    return false;
		}
		return text.getCharCount() > 0; 
	}
	
	/*
	 * @see org.eclipse.jface.viewers.CellEditor#performCopy()
	 */
	public void performCopy() {
		// These perform methods assume the control has been created.
		text.copy();
	}
	
	/*
	 * @see org.eclipse.jface.viewers.CellEditor#performCut()
	 */
	public void performCut() {
		text.cut();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellEditor#performDelete()
	 */
	public void performDelete() {
		if (text.getSelectionCount() > 0) {
			// remove the contents of the current selection
			text.insert(""); //$NON-NLS-1$
		} else {
			// remove the next character
			int pos = text.getCaretPosition();
			if (pos < text.getCharCount()) {
				// Selects exactly the one character after the caret so the empty insert removes
				// it.
				text.setSelection(pos, pos + 1);
				text.insert(""); //$NON-NLS-1$
			}
		}
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellEditor#performPaste()
	 */
	public void performPaste() {
		text.paste();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellEditor#performSelectAll()
	 */
	public void performSelectAll() {
		text.selectAll();
		checkSelection();
		// Select-all leaves the character count unchanged, so select-all enablement is not
		// rechecked.
		checkDeleteable();
	}

	/**
	 * Open editor button was pressed ask user for a new value
	 *
	 * @param cellEditorWindow parent window
	 *
	 * @return new value selected or null if no value was selected
	 *
	 */

	protected Object openDialogBox(Control cellEditorWindow) {
		// The dialog and its result come from the descriptor, so subclasses of
		// ButtonPropertyDescriptor decide what the button does.
		return _buttonPropertyDescriptor.openDialogBox();
	}
	
	public ButtonPropertyDescriptor getButtonPropertyDescriptor() {
		return _buttonPropertyDescriptor;
	}
	
	public void setButtonPropertyDescriptor(ButtonPropertyDescriptor descriptor) {
		_buttonPropertyDescriptor = descriptor;
	}

}
