package com.obnonor.studio.log.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants
{
    public static final boolean DEFAULT_ENABLED = true;
    /**
     * Read as an index into ConsumerFieldEditor.LOG_LEVELS, so it must stay within 0 to 3.
     */
    public static final short DEFAULT_LOG_LEVEL = 2;
}
