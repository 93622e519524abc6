/*
 * Creates a new xmodify file and turns it into the event's handler. After the inherited finish
 * creates the file, it opens the event model's file in an editor. It then stores the new file's
 * workspace path, made relative to the web application folder or to the project, as the handler
 * text.
 */
package com.obnonor.designer.wizards.event.xmodify;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.designer.ui.DesignerPluginImages;
import com.obnonor.designer.wizards.event.EventModel;
import com.obnonor.designer.wizards.macro.project.NewXModifyFileWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class CreateXModifyWizard extends NewXModifyFileWizard {
	private EventModel eventModel;

	public CreateXModifyWizard(ISelection selection, EventModel eventModel) {
		super(selection);

		this.eventModel = eventModel;

		setDefaultPageImageDescriptor(DesignerPluginImages.DESC_XMODIFY_WIZARD);
	}
	
	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.macro.project.NewXModifyFileWizard#canFinish()
	 */
	@Override
	public boolean canFinish() {
		String fileName = _basicFileWizard.getFileName();
		String msg = _basicFileWizard.getErrorMessage();

		// Finish is enabled only when a non-empty file name is entered and the file page reports
		// no error message.
		if (fileName == null || fileName.equals("") || (msg != null))//$NON-NLS-1$
		{
			return false;
		}
		else
		{
			return true;			
		}
	}

	/* (non-Javadoc)
	 * @see com.obnonor.designer.wizards.macro.project.NewXModifyFileWizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// Without an event model, nothing is created and false is returned.
		if (eventModel != null) {
			super.performFinish();

			try {
				// Any failure while opening the editor, such as having no active window, is
				// printed and the finish still proceeds.
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IDE.openEditor(page, eventModel.getFile());
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			String newHandlerText = "";
            
			//if new file is under the 'application' of 'webapp'folder, remove first 2 segments, else, remove the first 1 segments
			IProject eventProject = eventModel.getProject();
            String relativePath = ObnonorProjectSettings.getInstance(eventProject).getWebApplicationFolder();
            
			// For example, in project P with web folder "webapp", /P/webapp/x/a.xm loses two
			// segments to become /x/a.xm, while /P/other/a.xm loses one to become /other/a.xm.
			if (eventProject.getFullPath().append(relativePath).isPrefixOf(getNewFile().getFullPath())) {
				newHandlerText = getNewFile().getFullPath().removeFirstSegments(2).makeAbsolute().toString();
			} else {
				newHandlerText = getNewFile().getFullPath().removeFirstSegments(1).makeAbsolute().toString();
			}

			eventModel.setHandlerText(newHandlerText);

			// True is returned whatever the inherited performFinish returned.
			return true;
		}

		return false;
	}
}
