/*
 * Action, usable from both object menus and window menus, that edits the request-reporting
 * settings in the active project's web.xml. It reads the current enablement, output directory and
 * URL pattern from the parsed descriptor and shows them in a dialog. On OK, it writes them back
 * and saves the file. With no active project, or a project older than 4.2.0, it logs an error
 * instead.
 */
package com.obnonor.wtp.actions;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.xml.WebDescriptorParser;
import com.obnonor.common.xml.XmlParser;
import com.obnonor.studio.log.LogFactory;
import com.obnonor.wtp.dialogs.XmlRequestDialog;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.w3c.dom.Document;

public class XmlRequestReport implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	/**
	 * Resolved again on each run from the IDE's active project, never from the menu selection.
	 */
	private IProject _activeProject = null;
	
	public void run() {
		// set the active project
		_activeProject = IDEHelper.getActiveProject();
		
		// an active project is required
		if(_activeProject != null)	{
			ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(_activeProject);
			if(settings.compareVersion("4","2","0") >= 0) { // project version is 4.2.0 or newer
				// get the web.xml to parse
				IFile webDD = _activeProject.getFile(settings.getWebInfDirectory() + "/web.xml");
				// parse the web.xml
				Document doc = null;
				try {
					doc = XmlParser.read(webDD.getContents(true));
				} catch (CoreException e) {
					// If the file cannot be read, the error is logged and the action stops
					// without touching web.xml.
					LogFactory.getLog(getClass().getName()).exception("Cannot get contents from file " + webDD, e);
					return;
				}
				boolean enable = WebDescriptorParser.isRequestReportingEnabled(doc);
				String outputDir = WebDescriptorParser.getRequestReportingOutputDirectory(doc);
				String urlPattern = WebDescriptorParser.getRequestReportingUrlPattern(doc);
				
				// open the Request Report Dialog and let the user configure
				XmlRequestDialog dialog = new XmlRequestDialog(Display.getCurrent().getActiveShell(),outputDir,urlPattern,enable);
				int rc = dialog.open();
				if( rc == Window.OK )	{
					// The three dialog values replace the reporting settings in the parsed
					// document, which is then saved back to the same web.xml.
					WebDescriptorParser.setRequestProfiling(doc, dialog.getOutputDirectory(), dialog.getUrlPattern(), dialog.enableReportGeneration());
					XmlParser.save(webDD, doc, new NullProgressMonitor());
				}
			}
			else {
				LogFactory.getLog(getClass().getName()).error("This feature is only available on a Obnonor Application version 4.2.0 and higher.",true);
			}
		}
		else {
			LogFactory.getLog(getClass().getName()).error("Please select a project, then select \"Generate Xml Request Report\"",true);
		}	
	}
	
	public XmlRequestReport() {
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		// Both delegate interfaces route here, so object and window menus behave the same.
		run();
	}

	/**
	 * The selection is ignored, because the project comes from IDEHelper.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

}
