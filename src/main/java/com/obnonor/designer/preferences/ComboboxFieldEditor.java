package com.obnonor.designer.preferences;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A field editor for a combobox type preference. The value may be constrained
 * to be of a certain length.
 * <p/>
 * This class may be used as is, or subclassed as required.
 * </p>
 */
public class ComboboxFieldEditor extends FieldEditor {
    /**
     * Validation strategy constant (value <code>0</code>) indicating that 
     * the editor should perform validation after every key stroke.
     *
     * @see #setValidateStrategy
     */
    public static final int VALIDATE_ON_KEY_STROKE = 0;

    /**
     * Validation strategy constant (value <code>1</code>) indicating that 
     * the editor should perform validation only when the text widget 
     * loses focus.
     *
     * @see #setValidateStrategy
     */
    public static final int VALIDATE_ON_FOCUS_LOST = VALIDATE_ON_KEY_STROKE + 1;

    /**
     * Not final, so any code can reassign it; the width and limit checks compare against whatever
     * value it holds at the time.
     */
    public static int UNLIMITED = -1;
    /**
     * Cached valid state.
     */
    private boolean isValid;

    /**
     * Old text value.
     */
    private String oldValue;

    /**
     * Combo field; <code>null</code> if none.
     */
    Combo comboField;

    /**
     * Width of text field in characters; initially unlimited.
     */
    private int widthInChars = UNLIMITED;

    /**
     * Text limit of text field in characters; initially unlimited.
     */
    private int textLimit = UNLIMITED;

    /**
     * Error message for invalid text value.
     */
    private String errorMessage;

    /**
     * Indicates whether the empty string is legal;
     * <code>true</code> by default.
     */
    private boolean emptyStringAllowed = true;

    /**
     * Validation strategy; <code>VALIDATE_ON_KEY_STROKE</code> by default.
     */
    private int validateStrategy = VALIDATE_ON_KEY_STROKE;

    /**
     * Creates and initialises a new field editor with no name, no label,
     * unlimited width and no text limit.
     */
    protected ComboboxFieldEditor() {
    }

    /**
     * Creates a text field editor.  Use the method <code>setTextLimit</code>
     * to specify a limit on the number of characters that can be entered.
     * Use the method <code>setErrorMessage</code> to refine the default
     * error message that is displayed.
     * 
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param width the width of the text input field in characters,
     *  or <code>UNLIMITED</code> for no limit
     * @param strategy either <code>VALIDATE_ON_KEY_STROKE</code> to perform 
     *  on the fly checking, or <code>VALIDATE_ON_FOCUS_LOST</code> to 
     *  perform validation only after the text has been typed in
     * @param parent the parent of the field editor's control
     * 
     * @see #setTextLimit
     * @see #setErrorMessage
     * @see #VALIDATE_ON_KEY_STROKE
     * @see #VALIDATE_ON_FOCUS_LOST
     */
    public ComboboxFieldEditor(String name, String labelText, int width,
                               int strategy, Composite parent) {
        // Validation strategy must be set before createControl, because the listeners attached in
        // getComboControl depend on it.
        init(name, labelText);
        widthInChars = width;
        setValidateStrategy(strategy);
        // Starts invalid so the first valueChanged after load compares against false and fires
        // IS_VALID if the value checks out.
        isValid = false;
        errorMessage = JFaceResources.getString("StringFieldEditor.errorMessage");
        createControl(parent);
    }

    /**
     * Creates a text field editor.  Use the method <code>setTextLimit</code>
     * to specify a limit on the number of characters that can be entered.
     * Use the method <code>setErrorMessage</code> to refine the default
     * error message that is displayed.
     * Has default validate strategy <code>VALIDATE_ON_KEY_STROKE</code>.
     * 
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param width the width of the text input field in characters,
     *  or <code>UNLIMITED</code> for no limit
     * @param parent the parent of the field editor's control
     * 
     * @see #setTextLimit
     * @see #setErrorMessage
     * @see #VALIDATE_ON_KEY_STROKE
     * @see #VALIDATE_ON_FOCUS_LOST
     */
    public ComboboxFieldEditor(String name, String labelText, int width,
                               Composite parent) {
        this(name, labelText, width, VALIDATE_ON_KEY_STROKE, parent);
    }

    /**
     * Creates a text field editor of unlimited width.
     * Use the method <code>setTextLimit</code> to specify a limit on
     * the number of characters that can be entered.
     * Use the method <code>setErrorMessage</code> to refine the default
     * error message that is displayed.
     * Has default validate strategy <code>VALIDATE_ON_KEY_STROKE</code>.
     * 
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param parent the parent of the field editor's control
     * 
     * @see #setTextLimit
     * @see #setErrorMessage
     */
    public ComboboxFieldEditor(String name, String labelText, Composite parent) {
        this(name, labelText, UNLIMITED, parent);
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     * Adjusts the horizontal span of this field editor's combo control.
     */
    protected void adjustForNumColumns(int numColumns) {
        // Only works after doFillIntoGrid has set GridData on the combo; called before that it
        // would fail on a null combo or missing layout data.
        GridData gd = (GridData) comboField.getLayoutData();
        gd.horizontalSpan = numColumns - 1;
        // We only grab excess space if we have to
        // If another field editor has more columns then
        // we assume it is setting the width.
        gd.grabExcessHorizontalSpace = gd.horizontalSpan == 1;
    }

    /* (non-Javadoc)
     * Combines the empty string check with doCheckState().
     */
    protected boolean checkState() {
    	// Invalid only when the combo is empty and the empty string is not allowed
    	String text = comboField.getText();
    	// Whitespace-only text counts as empty.
    	boolean bComboIsEmpty = text.trim().length() <= 0;
    	boolean emptyStringPreferred = emptyStringAllowed;
        
    	// The subclass check runs only when the empty-string rule passes, thanks to short-circuit
    	// evaluation.
    	boolean result = (!bComboIsEmpty || emptyStringPreferred) && doCheckState();
        
        if (result) {
            clearErrorMessage();
        } else {
            showErrorMessage(errorMessage);
        }
        return result;
    }

    /**
     * Hook for subclasses to do specific state checks.
     *
     * @return
     *
     * @see #checkState
     */
    protected boolean doCheckState() {
        // Accepts everything by default, so validity depends only on the empty-string rule.
        return true;
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        getLabelControl(parent);

        comboField = getComboControl(parent);
        GridData gd = new GridData();
        gd.horizontalSpan = numColumns - 1;
        // Width is a character count converted to pixels with the width of "X"; e.g. 20 chars at 7
        // px each gives a 140 px hint.
        if (widthInChars != UNLIMITED) {
            GC gc = new GC(comboField);
            try {
                Point extent = gc.textExtent("X"); //$NON-NLS-1$
                gd.widthHint = widthInChars * extent.x;
            } finally {
                // A GC holds a native resource and must be disposed even if measuring throws.
                gc.dispose();
            }
        } else {
            gd.horizontalAlignment = GridData.FILL;
            gd.grabExcessHorizontalSpace = true;
        }
        comboField.setLayoutData(gd);
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doLoad() {
        if (comboField != null) {
            // oldValue is taken from the loaded value so the first edit fires a change event
            // against it.
            String value = getPreferenceStore().getString(getPreferenceName());
            comboField.setText(value);
            oldValue = value;
        }
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doLoadDefault() {
        if (comboField != null) {
            String value =
                getPreferenceStore().getDefaultString(getPreferenceName());
            comboField.setText(value);
        }
        // Runs even with no combo, in which case valueChanged would fail reading the combo text.
        valueChanged();
    }

    /*(non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void doStore() {
        // Assumes the combo exists; it is set to null once the widget is disposed.
        getPreferenceStore().setValue(getPreferenceName(), comboField.getText());
    }

    /**
     * Returns the error message that will be displayed when and if
     * an error occurs.
     *
     * @return the error message, or null if no error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /*(non-Javadoc)
     * Method declared on FieldEditor.
     */
    public int getNumberOfControls() {
        // One column for the label and one for the combo, matching horizontalSpan = numColumns -
        // 1.
        return 2;
    }

    /**
     * Returns the field editor's value.
     *
     * @return the current value
     */
    public String getStringValue() {
        if (comboField != null)
            return comboField.getText();
        // Without a control, the stored preference stands in as the current value.
        return getPreferenceStore().getString(getPreferenceName());
    }

    /**
     * Returns this field editor's combo control.
     *
     * @return the combo control, or <code>null</code> if none
     */
    protected Combo getComboControl() {
        return comboField;
    }

    /**
     * Returns this field editor's combo control.
     * The control is created if it does not yet exist
     *
     * @param parent the parent
     * @return the combo control
     */
    public Combo getComboControl(Composite parent) {
        if (comboField == null) {
            // The combo is read-only, so typing cannot change its text; the key listeners react
            // only to keys that change the selection.
            comboField = new Combo (parent, SWT.READ_ONLY);
            comboField.setFont(parent.getFont());
            switch (validateStrategy) {
            case VALIDATE_ON_KEY_STROKE:
                comboField.addKeyListener(new KeyAdapter() {
                    public void keyReleased(KeyEvent e) {
                        valueChanged();
                    }
                });
                comboField.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        valueChanged();
                    }
                });

                break;
            case VALIDATE_ON_FOCUS_LOST:
                comboField.addKeyListener(new KeyAdapter() {
                    // The error is cleared while typing and the check is held until focus leaves.
                    public void keyPressed(KeyEvent e) {
                        clearErrorMessage();
                    }
                });
                comboField.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent e) {
                        refreshValidState();
                    }

                    public void focusLost(FocusEvent e) {
                        valueChanged();
                        clearErrorMessage();
                    }
                });
                break;
            default:
                // Unreachable through the constructors, which already assert the strategy in
                // setValidateStrategy.
                Assert.isTrue(false, "Unknown validate strategy");
            }
            comboField.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent event) {
                    // Clearing the reference lets the next getComboControl call build a new combo
                    // instead of using a disposed one.
                    comboField = null;
                }
            });
            // Any value of zero or below, including UNLIMITED, leaves the widget with no limit.
            if (textLimit > 0) {//Only set limits above 0
                comboField.setTextLimit(textLimit);
            }
        } else {
            // Reusing the combo is only valid under the same parent; checkParent asserts that.
            checkParent(comboField, parent);
        }
        return comboField;
    }

    /**
     * Returns whether an empty string is a valid value.
     *
     * @return <code>true</code> if an empty string is a valid value, 
     *   and <code>false</code> if an empty string is invalid
     * @see #setEmptyStringAllowed
     */
    public boolean isEmptyStringAllowed() {
        return emptyStringAllowed;
    }

    /**
     * Returns whether this field editor contains a valid value.
     *
     * @return <code>true</code> if the field value is valid,
     *   and <code>false</code> if invalid
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * Refreshes this field editor's cached valid state.
     */
    protected void refreshValidState() {
        isValid = checkState();
    }

    /**
     * Sets whether the empty string is a valid value or not.
     *
     * @param bEmpty <code>true</code> if the empty string is allowed,
     *   and <code>false</code> if it is considered invalid
     */
    public void setEmptyStringAllowed(boolean bEmpty) {
        emptyStringAllowed = bEmpty;
    }

    /**
     * Sets the error message that will be displayed when and if
     * an error occurs.
     *
     * @param message the error message
     */
    public void setErrorMessage(String message) {
        errorMessage = message;
    }

    /* (non-Javadoc)
     * Method declared on FieldEditor.
     */
    public void setFocus() {
        if (comboField != null) {
            comboField.setFocus();
        }
    }

    /**
     * Sets this field editor's value.
     *
     * @param value the new value, or <code>null</code> meaning the empty string
     */
    public void setStringValue(String value) {
        if (comboField != null) {
            if (value == null) {
                value = "";//$NON-NLS-1$
            }
            // oldValue is overwritten before comparing, so valueChanged sees no change against it
            // and fires no value event for this call.
            oldValue = comboField.getText();
            if (!oldValue.equals(value)) {
                comboField.setText(value);
                valueChanged();
            }
        }
    }

    /**
     * Sets this text field's text limit.
     * @param limit the limit on the number of character in the text
     * input field, or <code>UNLIMITED</code> for no limit
     */
    public void setTextLimit(int limit) {
        textLimit = limit;
        if (comboField != null) {
            // Unlike the creation path, this passes the limit through even when it is zero or
            // negative.
            comboField.setTextLimit(limit);
        }
    }

    /**
     * Sets this field editor's validation strategy.
     *
     * @param value either <code>VALIDATE_ON_KEY_STROKE</code> to perform 
     *  on the fly checking (the default), or <code>VALIDATE_ON_FOCUS_LOST</code> to 
     *  perform validation only after the text has been typed in
     */
    public void setValidateStrategy(int value) {
        // Only the two known strategies are accepted; anything else fails the assertion.
        Assert.isTrue(value == VALIDATE_ON_FOCUS_LOST
            || value == VALIDATE_ON_KEY_STROKE);
        validateStrategy = value;
    }

    /**
     * Shows the current error message.
     */
    public void showErrorMessage() {
        showErrorMessage(errorMessage);
    }

    /**
     * Refreshes the valid state and fires state and value change events
     * when they differ from the previous ones.
     */
    protected void valueChanged() {
        // Any change marks the value as no longer the default.
        setPresentsDefaultValue(false);
        boolean oldState = false;
        oldState = isValid;
        refreshValidState();

        // Events fire only on a real change of state or text, so listeners are not notified twice
        // for the same value.
        if (isValid != oldState)
            fireStateChanged(IS_VALID, oldState, isValid);

        String newValue = comboField.getText();
        if (!newValue.equals(oldValue)) {
            fireValueChanged(VALUE, oldValue, newValue);
            oldValue = newValue;
        }
    }

	/**
	 * The combo is fetched through getComboControl so it is recreated if it was disposed, rather
	 * than dereferencing a null field.
	 */
	@Override
	public void setEnabled(boolean enabled, Composite parent) {
		super.setEnabled(enabled, parent);
		
		// Make sure the combo exists (it is recreated if it was disposed) before enabling it
		getComboControl(parent);
		
		// comboField is non-null here because getComboControl has just created it if needed.
		comboField.setEnabled(enabled);
	}
}
