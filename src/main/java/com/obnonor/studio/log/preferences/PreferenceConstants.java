package com.obnonor.studio.log.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants
{
    public static final boolean DEFAULT_ENABLED = true;
    /**
     * A Logger level: info.
     */
    public static final short DEFAULT_LOG_LEVEL = 2;
}
