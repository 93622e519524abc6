/*
 * View action that runs, debugs or sets a start page for the selected file. selectionChanged keeps
 * the first IFile of a structured selection. run dispatches on the action id to a client run, a
 * debug run, a browser run, or, for any other id, making the file the start page. Each path first
 * converts the file to a path relative to the web folder, and it shows an error and stops when
 * that path is null or empty.
 */
package com.obnonor.wtp.actions;

import com.obnonor.common.natures.ObnonorProject;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.SafeMessageDialog;
import com.obnonor.common.wtp.xml.WebToolsProjectInfoParser;
import com.obnonor.wtp.launch.configuration.ObnonorBrowserLaunchConfigurationType;
import com.obnonor.wtp.launch.configuration.ObnonorClientLaunchConfigurationType;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class ObnonorStartPageAction implements IViewActionDelegate {
	
	/**
	 * Constant - run a Obnonor application page in a Obnonor Client runtime container
	 */
	private static String RUN_PAGE_ID = "com.obnonor.designer.actions.ObnonorRunPageAction";
	
	/**
	 * Constant - run a Obnonor application page in a web browser
	 */
	private static String RUN_BROWSER_PAGE_ID = "com.obnonor.designer.actions.ObnonorRunBrowserPageAction";
	
	/**
	 * Constant - run a Obnonor application page in a Obnonor Client (DEBUG mode)
	 */
	private static String DEBUG_PAGE_ID = "com.obnonor.designer.actions.ObnonorDebugPageAction";
		
	/**
	 * The last selection is stored in full, but only the file taken from it is used.
	 */
	private ISelection _selection = null;
	
	/**
	 * The first IFile of the most recent structured selection. A later selection without a file
	 * keeps the old value.
	 */
	private IFile _file = null;

	public ObnonorStartPageAction() {
		super();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {		
		String actionID = null;
		
		if(action != null)
			actionID = action.getId();

		//dispatch on the action id
		if(actionID.equals(RUN_PAGE_ID))
			runPage(_file, false);
		else if(actionID.equals(RUN_BROWSER_PAGE_ID))
			runPageInBrowser(_file);
		else if(actionID.equals(DEBUG_PAGE_ID))
			runPage(_file, true);
		else // It is the "Set As Start Page" item
			makeStartPage(_file);
	}
	
	/**
	 * Launches the page in the Obnonor client in debug or normal mode, using the web project's
	 * context name and its Java project.
	 */
	public void runPage(IFile file, boolean debug) {		
		String appRelative = FileUtil.convertFileToWebFolderRelativeString(file);
		if (appRelative == null || appRelative.length() == 0) {
			SafeMessageDialog.errorMessage("Obnonor Studio - Error",
			"Can not run the selected page because it is not in the web folder and will not be reachable.");
			return;
		}
		
		IProject project = file.getProject();
		// The context name is read from the project's web tools settings and passed to the client
		// launch.
		WebToolsProjectInfoParser webProject = new WebToolsProjectInfoParser(project);
		String context = webProject.getContextName();
		IJavaProject javaProject = JavaCore.create(project);
		ObnonorClientLaunchConfigurationType.runObnonorClientApplication(debug, 
																		 javaProject,
																		 appRelative ,
																		 context, true,
																		 false, true);
	}
	
	public void runPageInBrowser(IFile file) {
		String appRelative = FileUtil.convertFileToWebFolderRelativeString(file);
		if (appRelative == null || appRelative.length() == 0) {
			SafeMessageDialog.errorMessage("Obnonor Studio - Error",
			"Can not run the selected page because it is not in the web folder and will not be reachable.");
			return;
		}
		
		IProject project = file.getProject();
		
		// The page is opened through the browser launch type, passing null as the third argument.
		ObnonorBrowserLaunchConfigurationType.launchApplicationInBrowser(project, appRelative, null);
	}
	
	/**
	 * Static so that it can be called without a selection. A null file is ignored.
	 */
	public static void makeStartPage(IFile file) {
		if (file == null) return;

		ObnonorProject project = ObnonorProject.create(file.getProject());
		String appRelative = FileUtil.convertFileToWebFolderRelativeString(file);
		if (appRelative == null || appRelative.length() == 0) {
			SafeMessageDialog.errorMessage("Obnonor Studio - Error",
			"Can not make the selected page a start page becuase it is not in the web folder and will not be reachable.");
			return;
		}
		
		// The application URL is set to the web-relative path and then saved with saveClientDOM.
		project.setApplicationURL(appRelative);
		project.saveClientDOM();
	}
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		_selection = selection;
		if (_selection instanceof IStructuredSelection) {
			Iterator iter = ((IStructuredSelection)selection).iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				// Only the first file in the selection is used, and later ones are ignored.
				if (obj instanceof IFile) {
					_file = (IFile)obj;
					break;
				}
			}
		}
	}

	public void dispose() {
		
	}

	/**
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart part) {
		
	}
}
