package com.obnonor.designer.wizards.macro.model;

import com.obnonor.common.xml.UISyntaxType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * This is a model bean. Views can use these methods to get and set various properties
 * in the bean.
 */
public class AbstractModel
{
    private PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    /**
     * Determines if the model has any error.
     */
    private boolean error = false;
    protected UISyntaxType uiType;

    /**
     * The syntax type decides the xmodify prefix and stays fixed for the life of the model.
     */
    public AbstractModel(UISyntaxType type)
    {
        uiType = type;
    }

    /** Add a property change listener. */
    public final void addPropertyChangeListener(PropertyChangeListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException();
        }
        listeners.addPropertyChangeListener(listener);
    }

    /** Fire a change event for the specified property if it has listeners. */
    private final void firePropertyChange(String property, Object oldValue, Object newValue)
    {
        // Skips the event when no listener is registered for that property name.
        boolean hasListeners = listeners.hasListeners(property);
        if (hasListeners)
        {
            listeners.firePropertyChange(property, oldValue, newValue);
        }
    }

    /**
     * Fires a fixed property name with two differing values so listeners registered for "test"
     * always get an event; it carries no real change.
     */
    public final void firePropertyChange()
    {
        firePropertyChange("test", "old", "new");
    }

    /** Remove a property change listener. */
    public final void removePropertyChangeListener(PropertyChangeListener listener)
    {
        if (listener == null)
        {
            return;
        }
        listeners.removePropertyChangeListener(listener);
    }

    public boolean isError()
    {
        return error;
    }

    public void setError(boolean error)
    {
        this.error = error;
    }
    
    /**
     * Must agree with the namespace prefix declared on created elements: "xu:" for NXML, "xm:" for
     * every other syntax.
     */
    public String getXModifyPrefix() {
        String prefix = "xm:";
        if (uiType == UISyntaxType.NXML)
            prefix = "xu:";
        
        return prefix;
    }
    
    public UISyntaxType getUiSyntaxType() {
        return uiType;
    }
}
