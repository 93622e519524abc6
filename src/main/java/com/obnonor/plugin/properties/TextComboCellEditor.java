package com.obnonor.plugin.properties;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Cell editor over a CCombo whose value is the chosen item's text, or the typed text when no item
 * is selected.
 */
public class TextComboCellEditor extends CellEditor
{
    private String items[];
	private int selection;

	private CCombo _comboBox;
	private String _text = "";
	private static final int defaultStyle = SWT.NONE;

	/**
	 * Default TextComboCellEditor style
	 */
	public TextComboCellEditor() {
		// CellEditor creates no control in this constructor, so the combo stays null until a
		// parent is given.
		setStyle(defaultStyle);
	}
	
	/**
	 * Creates a new cell editor with a combo containing the given
	 * list of choices and parented under the given control. The cell
	 * editor value is the text of the chosen or entered item.
	 * Default TextComboCellEditor style
	 *
	 * @param parent the parent control
	 * @param items the list of strings for the combo box
	 */	
	public TextComboCellEditor(Composite parent, String[] items) {
		this(parent, items, defaultStyle);
	}
	
	/**
	 * Creates a new cell editor with a combo box containing the given
	 * list of choices and parented under the given control. The cell
	 * editor value is the text of the chosen or entered item.
	 *
	 * @param parent the parent control
	 * @param items the list of strings for the combo
	 * @param style the style bits
	 */
	public TextComboCellEditor(Composite parent, String[] items, int style) {
		super(parent, style);
		// Runs after super has built the control, so the items reach the combo right away.
		setItems(items);
	}

	/**
	 * Returns the list of choices for the combo box
	 *
	 * @return the list of choices for the combo box
	 */
	public String[] getItems() {
		return this.items;
	}

	/**
	 * Sets the list of choices for the combo box
	 *
	 * @param items the list of choices for the combo box
	 */
	public void setItems(String[] items) {
		Assert.isNotNull(items);
		this.items = items;
		// Does nothing while the combo is not yet created; the items are kept and only shown once
		// it exists.
		populateComboBoxItems();
	}
	
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected Control createControl(Composite parent) {
		_comboBox = new CCombo(parent, getStyle());
		_comboBox.setFont(parent.getFont());
        _comboBox.setBackground(parent.getBackground());
        _comboBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Listens on keyPressed despite the handler's name, so Escape and Tab are handled
				// on the press.
				TextComboCellEditor.this.keyReleaseOccured(e);
			}
		});
		
		_comboBox.addSelectionListener(new SelectionAdapter() {

			public void widgetDefaultSelected(SelectionEvent event) {
				applyEditorValueAndDeactivate();
			}
			
			public void widgetSelected(SelectionEvent event) {
				applyEditorValueAndDeactivate();
			}
		});
		
		_comboBox.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				// Return and Escape are kept from traversing out of the cell; the selection and
				// key listeners handle them instead.
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});

		_comboBox.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Losing focus commits the typed text rather than discarding it.
				TextComboCellEditor.this.focusLost();
			}
		});
		return _comboBox;
	}

	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected Object doGetValue() {
		return _text;
	}

	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected void doSetFocus() {
		_comboBox.setFocus();
	}

    public LayoutData getLayoutData() {
        LayoutData layoutData = super.getLayoutData();
        if ((_comboBox == null) || _comboBox.isDisposed())
			layoutData.minimumWidth = 60;
		else { // make the comboBox about ten average characters wide
			GC gc = new GC(_comboBox);
			// Ten average character widths plus 10 pixels, e.g. a 7-pixel font gives 80.
			layoutData.minimumWidth = gc.getFontMetrics().getAverageCharWidth() * 10 + 10;
			gc.dispose();
		}
		return layoutData;
    }
    
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected void doSetValue(Object value) {
		if (value instanceof String) {
			_comboBox.setText((String)value);
		} else if (value instanceof Integer) {
			// An Integer only records the index and leaves the shown text unchanged.
			selection = ((Integer)value).intValue();
		}
	}

	/**
	 * Populates the list of items into the combo box.
	 */
	private void populateComboBoxItems() {
		if (_comboBox != null && items != null) {
			_comboBox.removeAll();
			for (int i = 0; i < items.length; i++)
				_comboBox.add(items[i], i);
			// Clearing the list marks the value valid and resets the selection to the first index.
			setValueValid(true);
			selection = 0;
		}
	}

	private void applyEditorValueAndDeactivate() {
        selection = _comboBox.getSelectionIndex();
        // A selection index out of range, such as -1 for typed text, falls back to the combo's
        // text.
        if (selection >= 0 && selection < items.length) {
            _text = items[selection];
        } else {
            _text = _comboBox.getText();
        }
		// By now doGetValue returns the new text, so the validator checks the value being applied.
		Object oldValue = doGetValue();
		markDirty();
		boolean newValidState = isCorrect(oldValue);
		setValueValid(newValidState);
		if (!newValidState) {
			// The error message is used as a MessageFormat pattern with the applied text as
			// argument {0}.
			setErrorMessage(MessageFormat.format(getErrorMessage(),
					new Object[] { _text }));
		}
		// The apply event must fire before deactivate so listeners read the value while the editor
		// is still active.
		fireApplyEditorValue();
		deactivate();
	}

	protected void focusLost() {
		if (isActivated()) {
			applyEditorValueAndDeactivate();
		}
	}

	protected void keyReleaseOccured(KeyEvent keyEvent) {
		// Escape fires a cancel event only; the typed text is not applied.
		if (keyEvent.character == '\u001b') { // Escape character
			fireCancelEditor();
		} else if (keyEvent.character == '\t') { // tab key
			applyEditorValueAndDeactivate();
		}
	}
}
