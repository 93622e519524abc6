/*
 * Builds the log settings page on the log plug-in's preference store, with one ConsumerFieldEditor
 * per consumer known to the Logger, laid out in a grid. Each editor is named after its consumer,
 * and ConsumerFieldEditor.doStore uses that name to find the consumer again in
 * Logger.getAllConsumers().
 */
package com.obnonor.studio.log.preferences;

import java.util.Iterator;

import com.obnonor.studio.log.LogPlugin;
import com.obnonor.studio.log.Logger;
import com.obnonor.studio.log.consumer.AbstractLogConsumer;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LogPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
    public LogPreferencePage()
    {
        super(GRID);
        setPreferenceStore(LogPlugin.getDefault().getPreferenceStore());
        setDescription(Messages.LogPreferencePage_description);
    }

    public void createFieldEditors()
    {
        // Editors appear in the iteration order of the consumer map's values.
        Iterator consumers = Logger.getAllConsumers().values().iterator();
        while(consumers.hasNext())
        {
            AbstractLogConsumer consumer = (AbstractLogConsumer)consumers.next();
            addField(new ConsumerFieldEditor(consumer.getName(), consumer.getLabel(), getFieldEditorParent()));
        }
    }

    public void init(IWorkbench workbench)
    {
    }
    
    public boolean performOk()
    {
        return super.performOk();
    }
}
