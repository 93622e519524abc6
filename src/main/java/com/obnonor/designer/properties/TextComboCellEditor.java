package com.obnonor.designer.properties;

import com.obnonor.visualeditor.element.ElementModel;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.SWT;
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

public class TextComboCellEditor extends CellEditor {
	private String _text = "";
	/**
	 * the list of options for the combo box
	 */
	private String[] items;
	/**
	 * Default ComboBoxCellEditor style
	 */
	private static final int defaultStyle = SWT.NONE;
	/**
	 * The selection index for the currently active combo box
	 */
	private int selection;
	/**
	 * The custom combo box control
	 */
	private NxCCombo comboBox;

	/**
	 * Creates a new cell editor with no control and no set of choices. Initially,
	 * the cell editor has no cellEditorValidator.
	 * 
	 * @see CellEditor#create
	 * @see #setItems
	 * @see CellEditor#setValidator
	 */
	public TextComboCellEditor() {
		setStyle(defaultStyle);
	}

	/**
	 * Creates a new cell editor parented under the given control with the
	 * given choices. The cell editor value is the chosen or typed text.
	 * 
	 * @param parent
	 *            the parent control
	 */
	public TextComboCellEditor(Composite parent, String[] items) {
		this(parent, items, defaultStyle);
	}

	/**
	 * Creates a new cell editor parented under the given control with the
	 * given choices. The cell editor value is the chosen or typed text.
	 * 
	 * @param parent
	 *            the parent control
	 * @param style
	 *            the style bits
	 */
	public TextComboCellEditor(Composite parent, String[] items, int style) {
		super(parent, style);
		setItems(items);
	}

	/**
	 * Return the list of combo choices.
	 * 
	 * @return the list of combo choices
	 */
	public String[] getItems() {
		return items;
	}

	/**
	 * Set the list of combo choices.
	 * 
	 * @param items
	 *            the list of combo choices
	 */
	public void setItems(String[] items) {
		Assert.isNotNull(items);
		this.items = items;
		// Before createControl runs the combo is null, so items are only stored and are loaded
		// into the control later.
		populateComboBoxItems();
	}

	/**
	 * @see org.eclipse.jface.viewers.CellEditor#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createControl(Composite parent) {
		comboBox = new NxCCombo(parent, getStyle());
		comboBox.setFont(parent.getFont());
		comboBox.setBackground(parent.getBackground());
		// Eight rows are shown before the drop-down scrolls.
		comboBox.setVisibleItemCount(8);
		comboBox.addKeyListener(new KeyAdapter() {
			// hook key pressed
			public void keyPressed(KeyEvent e) {
				// Key presses, not releases, drive escape, tab and delete handling.
				keyReleaseOccured(e);
			}
		});

		comboBox.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent event) {
				applyEditorValueAndDeactivate();
			}
			public void widgetSelected(SelectionEvent event) {
				applyEditorValueAndDeactivate();
			}
		});

		comboBox.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE
						|| e.detail == SWT.TRAVERSE_RETURN) {
					// Escape and Return are kept from traversing out of the cell so the key
					// handler and default selection deal with them.
					e.doit = false;
				}
			}
		});

		comboBox.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Routed through the overridable focusLost so the value is applied only while the
				// editor is active.
				TextComboCellEditor.this.focusLost();
			}
		});

		return comboBox;
	}

	/**
	 * Returns the text last applied from the combo box.
	 * 
	 * @return the current text
	 */
	protected Object doGetValue() {
		// Returns the last applied text, not the live combo text; it changes only in
		// applyEditorValueAndDeactivate.
		return _text;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellEditor#isValueValid()
	 */
	public boolean isValueValid() {
		return super.isValueValid();		
	}

	protected void doSetFocus() {
		comboBox.setFocus();
	}
	/**
	 * The <code>ComboBoxCellEditor</code> implementation of this
	 * <code>CellEditor</code> framework method returns the minimum width of
	 * the cell.
	 * 
	 * @return the minimum width of the cell
	 */
	public LayoutData getLayoutData() {
		LayoutData layoutData = super.getLayoutData();
		// Without a live control a fixed 60-pixel minimum is used.
		if ((comboBox == null) || comboBox.isDisposed())
			layoutData.minimumWidth = 60;
		else { // make the comboBox 10 characters wide
			GC gc = new GC(comboBox);
			// For example, a 7-pixel average character width gives 7 * 10 + 10 = 80 pixels.
			layoutData.minimumWidth = (gc.getFontMetrics()
					.getAverageCharWidth() * 10) + 10;
			// The GC holds a native resource and must be disposed each call.
			gc.dispose();
		}
		return layoutData;
	}

	/**
	 * Sets the combo box text when given a <code>String</code>, or the
	 * selection index when given an <code>Integer</code>.
	 * 
	 * @param value
	 *            the text or the zero-based index of the selection
	 */
	protected void doSetValue(Object value) {
		if (value instanceof String) {
			comboBox.setText((String) value);
		}
		else if (value instanceof Integer) {
			// An Integer only records the index; it neither selects the item nor changes the text.
			selection = ((Integer) value).intValue();
		}
	}

	/**
	 * Updates the list of choices for the combo box for the current control.
	 */
	private void populateComboBoxItems() {
		if (comboBox != null && items != null) {
			comboBox.removeAll();
			for (int i = 0; i < items.length; i++) {
				comboBox.add(items[i], i);
			}
			setValueValid(true);
			// Replacing the items resets the stored selection to the first entry.
			selection = 0;
		}
	}

	/**
	 * Applies the currently selected value and deactivates the cell editor
	 */
	private void applyEditorValueAndDeactivate() {
		// must set the selection before getting value
		selection = comboBox.getSelectionIndex();
		// A valid index takes the item text; -1 (typed text with no matching item) uses the
		// combo's text.
		if (selection >= 0 && selection < items.length)
		{
			_text = items[selection];
		}
		else 
		{
			_text = comboBox.getText();
		}
		Object newValue = doGetValue();
		markDirty();
		boolean isValid = isCorrect(newValue);
        ICellEditorValidator validator = getValidator();
        // Validation, apply and deactivation happen only when the validator is a
        // ObnonorPropertyObject; with any other or no validator the text is stored and marked
        // dirty but never applied.
        if (validator instanceof ObnonorPropertyObject)
        {
        	ObnonorPropertyObject obnonorPropertyObject = (ObnonorPropertyObject)validator;
        	// For borderPosition, a position unused by the other borderPane children is accepted
        	// even if the validator rejected it.
        	if (obnonorPropertyObject._name.equals("borderPosition") && isBorderValid("borderPosition", (String)newValue, obnonorPropertyObject.getElementModel().getParentElement()))
        	{
        		if (!isValid)
        		{
        			/* this message is returned from the validator */
        			String errorMessage = getErrorMessage();
        		}
        		setValueValid(true);
        		isValid = true;
	    	}
	    	else
			{
	    		setValueValid(isValid);	
	    		if (!isValid) {
	    			// The validator's message is used as a MessageFormat pattern with the new
	    			// value as argument {0}.
	    			setErrorMessage(MessageFormat.format(getErrorMessage(), newValue));
	    		}
	    	}
        	if (isValid)
        	{
			
        		fireApplyEditorValue();
        		deactivate();
        	}
		    else valueChanged(true, isValid);
	    }
	    
	}
	private boolean isBorderValid(String attributeName, String attributeValue, ElementModel parentElementModel)
	{
		boolean valid = true;
		// Only borderPane parents are checked; any other parent accepts every value.
		if (attributeName.equals("borderPosition") && parentElementModel.getLocalName().equals("borderPane"))
		{
			Iterator iterator = parentElementModel.getChildren().iterator();
			while (iterator.hasNext())
			{
				ElementModel childElement = (ElementModel)iterator.next();
				// Children are skipped when their index matches the parent's own index, not the
				// edited element's.
				if (childElement.getElementIndex() == parentElementModel.getElementIndex()) continue;
				// Any other child already holding the same position makes the value invalid; a
				// child without the attribute must not return null here.
				if (childElement.getAttribute("borderPosition").equals(attributeValue)) return false;
			}
		}
		return valid;
	}
	/**
	 * Applies the value when focus leaves an active editor
	 */
	protected void focusLost() {
		if (isActivated()) {
			applyEditorValueAndDeactivate();
		}
	}
/**
	 * Processes a key release that occurred in this cell editor:
	 * escape cancels, tab applies the value and delete selects the last item.
	 * 
	 * @param keyEvent
	 *            the key event
	 */
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		if (keyEvent.character == '\u001b') { // Escape
			fireCancelEditor();
		} else if (keyEvent.character == '\t') { // tab
			applyEditorValueAndDeactivate();
		} else if (keyEvent.keyCode == SWT.DEL) { // delete
			// Delete selects the last item; with no items this is select(-1). doit is cleared so
			// the key does not also edit the text.
			selection = comboBox.getItemCount() - 1; // select last item
			comboBox.select(selection);
			keyEvent.doit = false;
		}
	}

	
}
