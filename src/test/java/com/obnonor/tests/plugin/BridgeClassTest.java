package com.obnonor.tests.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnonor.tests.UI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class BridgeClassTest {

	@Test
	public void simpleBridgeWizardWritesTheTagClassAndMapsTheTagInPluginXml() throws Exception {
		IProject project = PluginProjects.create("pluginJ66", PluginProjects.platform(true), "http://example.com/j66");

		// File > New > Other > Obnonor Bridge Class, the plugin project selected
		INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry()
				.findWizard("com.obnonor.plugin.wizards.elements.ObnonorBridgeClassesBaseWizard").createWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(UI.window().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			Table kinds = UI.find(dialog.getShell(), Table.class).get(0);
			for (int i = 0; i < kinds.getItemCount(); i++) {
				if (kinds.getItem(i).getText().equals("New Simple Client Bridge Object")) {
					kinds.setSelection(i);
					Event event = new Event();
					event.item = kinds.getItem(i);
					kinds.notifyListeners(SWT.Selection, event);
				}
			}
			PluginProjects.next(dialog);
			Control classPage = dialog.getCurrentPage().getControl();
			assertEquals("pluginJ66/source", PluginProjects.field(classPage, "Source folder:").getText());
			PluginProjects.field(classPage, "Package:").setText("pluginJ66.tags");
			PluginProjects.field(classPage, "Name:").setText("ClockTag");
			PluginProjects.next(dialog);
			PluginProjects.field(dialog.getCurrentPage().getControl(), "Tag name:").setText("clock");
			PluginProjects.finish(dialog);
		} finally {
			if (dialog.getShell() != null) {
				dialog.close();
			}
		}
		PluginProjects.build();

		IFile source = project.getFile("source/pluginJ66/tags/ClockTag.java");
		String code = new String(source.getContents().readAllBytes(), "UTF-8");
		assertTrue(code, code.contains("public class ClockTag extends AbstractTagImpl"));
		assertTrue(code, code.contains("import com.obnonor.client.tags.AbstractTagImpl;"));
		String manifest = new String(project.getFile("PluginContent/plugin.xml").getContents().readAllBytes(), "UTF-8");
		assertTrue(manifest, manifest.contains("<mapping class=\"pluginJ66.tags.ClockTag\" name=\"clock\"/>"));
	}
}
