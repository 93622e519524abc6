/*
 * Base for log consumers that filters events before passing them to the subclass's doConsume. A
 * StudioLogEvent flagged always-show passes regardless of the enabled flag or level. Any other
 * event passes only when the consumer is enabled and the event type is at least logLevel. The
 * class also holds a name and label and builds Eclipse status objects for subclasses.
 */
package com.obnonor.studio.log.consumer;

import com.obnonor.studio.log.StudioLogEvent;
import com.obnonor.util.LogConsumer;
import com.obnonor.util.LogEvent;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractLogConsumer implements LogConsumer {

    protected String name, label;

    /**
     * With the default of 2, type 1 events are filtered out and types 2, 3 and 4 pass.
     */
    protected short logLevel = 2;

    protected boolean enabled = true;
    
    public static final String LOG_LEVEL_NAME_SUBFIX = "_log_level";

    public void destroy() {
    }

    public void init(Object obj) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public short getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(short level) {
        logLevel = level;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label
     *            The label to set.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public void log(LogEvent evt) {

        // This check comes first, so always-show events get through even when the consumer is
        // disabled or its level is set higher.
        if (evt instanceof StudioLogEvent && ((StudioLogEvent) evt).isAlwayShow()) {
            doConsume(evt);
        } else if (enabled && evt.getType() >= logLevel) {
            doConsume(evt);
        }
    }

    /**
     * Called from log only for events that pass its filter.
     */
    public abstract void doConsume(LogEvent e);

    public IStatus createStatus(int severity, int code, String message,
            Throwable t) {
        // Every status gets the plugin id "com.obnonor.log", whichever consumer builds it.
        return new Status(severity, "com.obnonor.log", code, message, t);
    }
}
