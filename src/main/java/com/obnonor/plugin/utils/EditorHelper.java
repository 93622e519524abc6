/*
 * Before other work on a project, offers to save that project's plugin.xml if it is open in a
 * dirty editor.
 */
package com.obnonor.plugin.utils;

import com.obnonor.common.natures.PluginProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.SafeMessageDialog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorPart;

public class EditorHelper {

	public static void askPluginXmlSave(IProject project) {
		
		IEditorPart pluginXmlEditor = IDEHelper.getOpenEditor(PluginProjectSettings.getPluginXmlFile(project));
		// No open editor, or an editor with no changes, means no prompt and no save.
		if(null != pluginXmlEditor && pluginXmlEditor.isDirty()) {
			if(SafeMessageDialog.questionMessage("Obnonor Studio - ",
				"The plugin.xml for project " + project.getName() +
				" needs to be saved. Would you like to save it now?")) {

				pluginXmlEditor.doSave(new NullProgressMonitor());
            }
		}
	}
}
