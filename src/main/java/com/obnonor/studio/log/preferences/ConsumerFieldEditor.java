/*
 * Extends the checkbox editor of one log consumer with a read-only combo of log levels. Each
 * consumer therefore has two preferences: its enabled flag under the preference name, and its
 * Logger level as an int under that name plus "_log_level". doLoad and doLoadDefault turn the
 * stored int back into a combo entry through levelText. doStore writes both values and also pushes
 * them into the live consumer found by the same name in Logger.getAllConsumers(). The combo is
 * built lazily by getComboControl during grid filling, and most methods that touch it check for
 * null because disposal clears the field.
 */
package com.obnonor.studio.log.preferences;

import com.obnonor.studio.log.Logger;
import com.obnonor.studio.log.consumer.AbstractLogConsumer;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ConsumerFieldEditor extends BooleanFieldEditor
{
    /**
     * Created by getComboControl and set back to null when the widget is disposed.
     */
    private Combo comboField;
    /**
     * Combo text as last set by doLoad or replaced in setStringValue; passed as the old value of
     * change events.
     */
    private String oldValue;
    
    /**
     * The combo's entries; the store holds the Logger level of an entry (Logger.evaluateLevel of
     * its name), as the registered defaults and the Logger read it.
     */
    public static final String[] LOG_LEVELS = {
            Messages.ConsumerFieldEditor_debug, Messages.ConsumerFieldEditor_info,
            Messages.ConsumerFieldEditor_error, Messages.ConsumerFieldEditor_exception };

    protected ConsumerFieldEditor(String name, String label, Composite parent)
    {
        init(name, label);
        createControl(parent);
    }

    /**
     * Two columns are left to the checkbox part; with 3 columns the combo spans 1.
     */
    protected void adjustForNumColumns(int numColumns)
    {
        ((GridData) comboField.getLayoutData()).horizontalSpan = numColumns - 2;
    }

    protected void doFillIntoGrid(Composite parent, int numColumns)
    {
        super.doFillIntoGrid(parent, numColumns - 1);
        comboField = getComboControl(parent);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        // The width is 61 horizontal dialog units in pixels, widened to the combo's preferred
        // width when its entries need more room.
        int widthHint = convertHorizontalDLUsToPixels(comboField, 61);
        gd.widthHint = Math.max(widthHint, comboField.computeSize(
                SWT.DEFAULT, SWT.DEFAULT, true).x);
        comboField.setLayoutData(gd);
    }

    protected void doLoad()
    {
        super.doLoad();
        if (comboField != null)
        {
            // The level is stored as an int, so it is mapped back to the matching entry text; an
            // int that matches no entry yields an empty text.
            String s = levelText(getPreferenceStore().getInt(
                    getPreferenceName() + "_log_level"));
            comboField.setText(s);
            oldValue = s;
        }
    }

    protected void doLoadDefault()
    {
        super.doLoadDefault();
        if (comboField != null)
        {
            String s = levelText(getPreferenceStore().getDefaultInt(
                    getPreferenceName() + "_log_level"));
            comboField.setText(s);
            // Fires a change against the loaded text so listeners see the reset to the default.
            valueChanged(oldValue, s);
        }
    }

    /**
     * The entry of the Logger level.
     */
    private static String levelText(int level)
    {
        // Linear search comparing each entry's evaluated level with the given one; the first match
        // wins.
        for (int i = 0; i < LOG_LEVELS.length; i++)
        {
            if (Logger.evaluateLevel(LOG_LEVELS[i]) == level)
                return LOG_LEVELS[i];
        }
        return "";
    }

    protected Combo getComboControl(Composite parent)
    {
        if (comboField == null)
        {
            comboField = new Combo(parent, SWT.READ_ONLY);
            comboField.setFont(parent.getFont());
            // A selection reports the new text against oldValue, which this listener leaves
            // unchanged.
            comboField.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent evt)
                {
                    String newValue = comboField.getText();
                    valueChanged(oldValue, newValue);
                }
            });
            comboField.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent event)
                {
                    // Clearing the field lets a later getComboControl build a fresh combo, and
                    // makes the null checks elsewhere skip the gone widget.
                    comboField = null;
                }
            });
            for (int i = 0; i < LOG_LEVELS.length; i++)
            {
                comboField.add(LOG_LEVELS[i]);
            }
        }
        else
        {
            // A reused combo must belong to the same parent it was created in.
            checkParent(comboField, parent);
        }
        return comboField;
    }

    public int getNumberOfControls()
    {
        // doFillIntoGrid hands all but one of these columns to the checkbox part and keeps one for
        // the combo.
        return 3;
    }

    protected void doStore()
    {
        // Besides the store, the live consumer is updated here, so the new flag and level reach it
        // on OK or Apply.
        super.doStore();
        // Stored as an int, the same form that doLoad and the registered defaults read back.
        getPreferenceStore().setValue(getPreferenceName() + "_log_level", Logger.evaluateLevel(comboField.getText()));
        ((AbstractLogConsumer)Logger.getAllConsumers().get(getPreferenceName())).setEnabled(getBooleanValue());
        String logLevel = comboField.getText();
        // A blank combo text leaves the consumer's current level as it was.
        if(logLevel != null && logLevel.trim().length() > 0)
        {
            short level = Logger.evaluateLevel(logLevel.trim());
            ((AbstractLogConsumer)Logger.getAllConsumers().get(getPreferenceName())).setLogLevel(level);
        }
    }

    public String getStringValue()
    {
        if (comboField != null)
            return comboField.getText();
        else
            return getPreferenceStore().getString(getPreferenceName());
    }

    public void setStringValue(String value)
    {
        if (comboField != null)
        {
            if (value == null)
                value = "";
            oldValue = comboField.getText();
            // Equal text is a no-op: the combo is not set and no event fires.
            if (!oldValue.equals(value))
            {
                comboField.setText(value);
                valueChanged(oldValue, value);
            }
        }
    }

    protected Shell getShell()
    {
        if (comboField == null)
            return null;
        else
            return comboField.getShell();
    }

    public void setEnabled(boolean enabled, Composite parent)
    {
        super.setEnabled(enabled, parent);
        if (comboField != null)
            comboField.setEnabled(enabled);
    }

    protected void valueChanged(String oldValue, String newVal)
    {
        // Any call drops the default marker, even for unchanged text; the event fires only for a
        // real difference.
        setPresentsDefaultValue(false);
        if (!oldValue.equals(newVal))
        {
            fireValueChanged("field_editor_value", oldValue, newVal);
        }
    }
}
