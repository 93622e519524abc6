package com.obnonor.designer.properties;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Cell editor that pairs an editable single-line text field with the dialog button of
 * DialogCellEditor; the button delegates to the attached ButtonPropertyDescriptor.
 */
public class ButtonCellEditor extends DialogCellEditor {

	/**
	 * Must be set before the button is pressed, because openDialogBox dereferences it without a
	 * null check.
	 */
	private ButtonPropertyDescriptor _buttonPropertyDescriptor = null;
	/**
	 * The text control for the cell editor.
	 */
	protected Text text;

	private ModifyListener modifyListener;

	/**
	 * Indicates if the text control currently has a selection.
	 */
	private boolean isSelection= false;

	/**
	 * Indicates if a delete of the text control's content is possible.
	 */
	private boolean isDeleteable= false;

	/**
	 * Indicates if the text control's content can be selected.
	 */
	private boolean isSelectable= false;

	private static final int defaultStyle = SWT.SINGLE;

	/**
	 * Creates a new text string cell editor with no control
	 * 
	 */
	public ButtonCellEditor() {
		setStyle(defaultStyle);
	}

	/**
	 * Creates a new text string cell editor parented under the given control.
	 * The default style is <code>SWT.SINGLE</code>.
	 * 
	 * @param parent
	 *          the parent control
	 */
	public ButtonCellEditor(Composite parent) {
		this(parent, defaultStyle);
	}

	/**
	 * Creates a new text string cell editor parented under the given control.
	 * 
	 * @param parent
	 *          the parent control
	 * @param style
	 *          the style bits
	 */
	public ButtonCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Checks to see if the "deleteable" state (can delete) has changed and if so
	 * fire an enablement changed notification.
	 */
	private void checkDeleteable() {
		// Fires DELETE only on a real change, so listeners are not flooded on every key or click.
		boolean oldIsDeleteable= isDeleteable;
		isDeleteable= isDeleteEnabled();
		if (oldIsDeleteable != isDeleteable) {
			fireEnablementChanged(DELETE);
		}
	}

	/**
	 * Checks to see if the "selectable" state (can select) has changed and if so
	 * fire an enablement changed notification.
	 */
	private void checkSelectable() {
		boolean oldIsSelectable= isSelectable;
		isSelectable= isSelectAllEnabled();
		if (oldIsSelectable != isSelectable) {
			fireEnablementChanged(SELECT_ALL);
		}
	}

	/**
	 * Checks to see if the selection state (selection present) has changed and if 
	 * so fire an enablement changed notification.
	 */
	private void checkSelection() {
		boolean oldIsSelection= isSelection;
		// COPY and CUT share one condition, so one flag drives both notifications.
		isSelection= text.getSelectionCount() > 0;
		if (oldIsSelection != isSelection) {
			fireEnablementChanged(COPY);
			fireEnablementChanged(CUT);
		}
	}

	/*
	 * (non-Javadoc) Method declared on DialogCellEditor.
	 */
	protected Control createContents(Composite cell) {
		// Closing the cell shell counts as losing focus, which ends the edit like a focus change
		// does.
		cell.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				if (event.type == SWT.Deactivate)
					focusLost();
			}
		});

		text = new Text(cell, getStyle());

		text.addKeyListener(new KeyAdapter() {
			// hook key pressed
			public void keyPressed(KeyEvent e) {
				// This may apply or cancel the edit and dispose the editor, so the control is
				// checked again before it is used.
				keyReleaseOccured(e);

				// as a result of processing the above call, clients may have
				// disposed this cell editor
				if ((getControl() == null) || getControl().isDisposed())
					return;
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});

		text.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Escape and Return are handled by the key listener as cancel and apply; vetoing
				// the traversal keeps them from also moving focus or closing the dialog.
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});

		// Clicking can move the caret or change the selection, so the enablement flags are
		// rechecked on mouse up.
		text.addMouseListener(new MouseAdapter() {
			/**
			 * The MouseAdapter' implementation
			 * 
			 * @param e the MouseEvent
			 */
			public void mouseUp(MouseEvent e) {
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});

		text.setFont(cell.getFont());
		text.setBackground(cell.getBackground());
		String initialValue = ""; 
		text.setText(initialValue);
		// The listener is added after the initial setText so that setting the empty start value
		// does not count as an edit.
		text.addModifyListener(getModifyListener());

		return text;
	}

	/*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	protected Object doGetValue() {
		return text.getText();
	}

	/*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	protected void doSetFocus() {
		if (text != null) {
			// Select all before focusing so typing replaces the whole value; the flags are then
			// rechecked to match.
			text.selectAll();
			text.setFocus();
			checkSelection();
			checkDeleteable();
			checkSelectable();
		}
	}

	/*
	 * (non-Javadoc) Method declared on CellEditor.
	 */
	protected void doSetValue(Object value) {
		// Accepts only a String; any other value type fails the assertion.
		Assert.isTrue(text != null && (value instanceof String));
		// The listener is detached while the text is set programmatically, so editOccured does not
		// run and the value is not reported as a user edit.
		text.removeModifyListener(getModifyListener());
		text.setText((String) value);
		setValueValid(true);
		text.addModifyListener(getModifyListener());
	}

	/**
	 * Processes a modify event that occurred in this text cell editor.
	 * This framework method performs validation and sets the error message
	 * accordingly, and then reports a change via <code>fireEditorValueChanged</code>.
	 * Subclasses should override <code>doSetValue</code>
	 * to store the value of the cell editor according to its type.
	 * 
	 * @param e the SWT modify event
	 */
	protected void editOccured(ModifyEvent e) {
		String value = text.getText();
		if (value == null)
			value = ""; //$NON-NLS-1$
		boolean oldValidState = isValueValid();
		boolean newValidState = isCorrect(value);
		if (value == null && newValidState) {
			// Unreachable, since value was replaced by "" above when null.
			Assert.isTrue(false, PropertiesMessages.button_cell_editor_validation_error_msg);
		}
		if (!newValidState) {
			// try to insert the current value into the error message.
			setErrorMessage(MessageFormat.format(getErrorMessage(), value));
		}
		valueChanged(oldValidState, newValidState);
	}

	public CellEditor.LayoutData getLayoutData() {
		return new LayoutData();
	}

	/**
	 * Return a modify listener that forwards modifyText events to
	 * the editOccured method.
	 * @return the ModifyListener
	 */
	private ModifyListener getModifyListener() {
		// The same instance is created once and kept, so removeModifyListener in doSetValue can
		// find the listener it added.
		if (modifyListener == null) {
			modifyListener = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					editOccured(e);
				}
			};
		}

		return modifyListener;
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * returns <code>true</code> if only text is selected.
	 * 
	 * @return <code>true</code> if copy is enabled, and <code>false</code> otherwise
	 */
	public boolean isCopyEnabled() {
		if (text == null || text.isDisposed())
			return false;
		return text.getSelectionCount() > 0;
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * returns <code>true</code> if only text is selected.
	 * 
	 * @return <code>true</code> if cut is enabled, and <code>false</code> otherwise
	 */
	public boolean isCutEnabled() {
		if (text == null || text.isDisposed())
			return false;
		return text.getSelectionCount() > 0;
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * returns <code>true</code> if selection is not empty or the caret position is not at the end of the text.
	 */
	public boolean isDeleteEnabled() {
		if (text == null || text.isDisposed())
			return false;
		// Delete also works with no selection while there is a character after the caret, e.g.
		// caret 2 in "abcd" (4 chars) is enabled, caret 4 is not.
		return text.getSelectionCount() > 0 || text.getCaretPosition() < text.getCharCount();
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * returns <code>true</code> while the text control exists and is not disposed.
	 * 
	 * @return <code>true</code> if paste is enabled, and <code>false</code> otherwise
	 */
	public boolean isPasteEnabled() {
		if (text == null || text.isDisposed())
			return false;
		return true;
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * returns <code>true</code> while the text control exists and is not disposed.
	 * 
	 * @return <code>true</code> if save all is enabled, and <code>false</code> otherwise
	 */
	public boolean isSaveAllEnabled() {
		if (text == null || text.isDisposed())
			return false;
		return true;
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * returns <code>true</code> if the text is not empty.
	 * 
	 * @return <code>true</code> if there is text which can be selected, and <code>false</code> otherwise
	 */
	public boolean isSelectAllEnabled() {
		if (text == null || text.isDisposed())
			return false;
		return text.getCharCount() > 0;
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * copies the current selection to the clipboard.
	 */
	public void performCopy() {
		text.copy();
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * cuts the current selection to the clipboard.
	 */
	public void performCut() {
		text.cut();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * deletes the current selection if one exists. Otherwise, deletes the character
	 * from the current caret position.
	 */
	public void performDelete() {
		// With no selection, delete selects the one character after the caret and replaces it with
		// nothing; at the end of the text it does nothing.
		if (text.getSelectionCount() > 0)
			// remove the contents of the current selection
			text.insert(""); //$NON-NLS-1$
		else {
			// remove the next character
			int pos = text.getCaretPosition();
			if (pos < text.getCharCount()) {
				text.setSelection(pos, pos + 1);
				text.insert(""); //$NON-NLS-1$
			}
		}
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * pastes the clipboard contents over the current selection if one exists, or over the
	 * current caret position.
	 */
	public void performPaste() {
		text.paste();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	/**
	 * This implementation of the <code>CellEditor</code> method
	 * selects all of the current text.
	 */
	public void performSelectAll() {
		text.selectAll();
		checkSelection();
		// SELECT_ALL enablement depends only on the char count, which selecting all leaves
		// unchanged.
		checkDeleteable();
	}

    protected Object openDialogBox(Control cellEditorWindow) { 
		// The dialog result becomes the new cell value; per DialogCellEditor, null means the value
		// stays unchanged.
		return _buttonPropertyDescriptor.openDialogBox(text.getText());
	}
	/**
	 * @return Returns the buttonPropertyDescriptor.
	 */
	public ButtonPropertyDescriptor getButtonPropertyDescriptor() {
		return _buttonPropertyDescriptor;
	}
	/**
	 * @param buttonPropertyDescriptor1 The buttonPropertyDescriptor to set.
	 */
	public void setButtonPropertyDescriptor(
			ButtonPropertyDescriptor buttonPropertyDescriptor1) {
		_buttonPropertyDescriptor = buttonPropertyDescriptor1;
	}
}
