/*
 * Registers default preferences for each log consumer declared on the com.obnonor.log.LogConsumer
 * extension point. They go under the same keys ConsumerFieldEditor reads: the consumer id for the
 * enabled flag and the id plus "_log_level" for the level.
 */
package com.obnonor.studio.log.preferences;

import com.obnonor.studio.log.LogPlugin;
import com.obnonor.studio.log.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer
{

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences()
    {
        IPreferenceStore store = LogPlugin.getDefault().getPreferenceStore();

        IConfigurationElement[] consumerElements = Platform.getExtensionRegistry().getConfigurationElementsFor(
                "com.obnonor.log.LogConsumer");//$NON-NLS-1$
        for (int i = 0; i < consumerElements.length; i++)
        {
            String name = consumerElements[i].getAttribute("id");//$NON-NLS-1$
            String enabledAttr = consumerElements[i].getAttribute("enabled");//$NON-NLS-1$

            // Only a value equal to true, ignoring case, enables the consumer: "TRUE" gives true,
            // "yes" gives false; a missing attribute falls back to DEFAULT_ENABLED.
            if (enabledAttr != null)
                store.setDefault(name, enabledAttr.equalsIgnoreCase("true"));//$NON-NLS-1$
            else
                store.setDefault(name, PreferenceConstants.DEFAULT_ENABLED);
            String logLevel = consumerElements[i].getAttribute("logLevel");//$NON-NLS-1$
            // The level text goes through Logger.evaluateLevel so the default is the same int that
            // the editor stores; without the attribute it is DEFAULT_LOG_LEVEL.
            if (logLevel != null)
            {
                store.setDefault(name + "_log_level", Logger.evaluateLevel(logLevel));//$NON-NLS-1$
            }
            else
                store.setDefault(name + "_log_level", PreferenceConstants.DEFAULT_LOG_LEVEL);//$NON-NLS-1$
        }
    }

}
