/*
 * Creates a new file in a chosen folder and fills it from macros entered on a second page. The
 * file extension depends on the project's UI syntax type. It is chosen first from the active
 * project and chosen again at finish from the project that owns the target folder. addPages builds
 * the file name page and a macro page over a fresh MacroWizardModel, and getNextPage passes the
 * final file name on to the macro page. On finish the file is created, XModifyRunnableWithProgress
 * writes the model into it, and the file opens in an editor.
 */
package com.obnonor.designer.wizards.macro.project;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.wizards.NewTemplateFilePage;
import com.obnonor.common.wizards.NewTemplateFileWizard;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.wizards.event.EventHelper;
import com.obnonor.designer.wizards.macro.MacroWizardMacroPage;
import com.obnonor.designer.wizards.macro.model.MacroWizardModel;
import com.obnonor.designer.wizards.project.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Wizard for creating a new xModify file
 *
 */
public class NewXModifyFileWizard extends NewTemplateFileWizard {

	/**
	 * Set in addPages. getNextPage uses it without a null check, so it must exist before the first
	 * page change.
	 */
	private MacroWizardMacroPage xModifyPage = null;

	/**
	 * Stays null until addPages runs. After that the macro page and the write step in
	 * performFinish share this one model.
	 */
	private MacroWizardModel macroWizardModel = null;

	/**
	 * Constructor
	 */
	public NewXModifyFileWizard() {
		this(new StructuredSelection());
	}

	/**
	 * Constructor. 
	 * 
	 * @param selection Underlying workbench selection.
	 */
	public NewXModifyFileWizard(ISelection selection) 
	{
		super(selection);
		// Lets the container show progress while performFinish runs the write.
		setNeedsProgressMonitor(true);
		
		IProject activeProject = IDEHelper.getActiveProject();
		// Must run here, because addPages later hands _templateExtension to the file name page as
		// its default extension.
		init(activeProject);
        
		String message = EventHelper.getXUpdateMessage(activeProject,Messages.NewXuFileWizard_dialogDescription);
		String title = EventHelper.getXUpdateMessage(activeProject,Messages.NewXuFileWizard_dialogTitle);
		this.setWindowTitle(title);
		this.setDialogDescription(message);
	}

	
	/**
	 * NXML selects the XUpdate extension, and every other syntax type falls through to the XModify
	 * extension. With no project, the settings lookup without arguments supplies the type.
	 */
	private void init(IProject project)
    {
        UISyntaxType type = null;
        if (project == null) {
            type = ObnonorProjectSettings.getProjectUiSyntaxType();
        } else {
            type = ObnonorProjectSettings.getProjectUiSyntaxType(project);
        }
        
        switch (type)
		{
			case NXML:
			{
				_templateExtension = PluginPreferenceStore.getXUpdateFileExtension();
				break;
			}
			case XAL:
			case XAL_JAVA:
			case XAL_HTML:
			default:
			{
				_templateExtension = PluginPreferenceStore.getXModifyFileExtension();
			}				
		}
    }
	
	public boolean performFinish() {
		// The project comes from the first path segment, so a container path of /proj/forms gives
		// proj. If that project exists, the extension is chosen again for it, because it may
		// differ from the active project used in the constructor.
		IProject project = IDEHelper.getProjectByName(_basicFileWizard.getContainerFullPath().segment(0));
        
        if (project != null)
        {
            initFinish(project);
        }
        
        // The file must exist before the write below can set its contents, so it is created first.
        _basicFileWizard.setFileName(getExtensionName(_basicFileWizard.getFileName()));
        _newFile = _basicFileWizard.createNewFile();
        XModifyRunnableWithProgress op = new XModifyRunnableWithProgress(macroWizardModel,_newFile);
		try {
			// The write runs on the UI thread and cannot be cancelled. On failure its message is
			// shown and the wizard stays open.
			this.getContainer().run(false, false, op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "Error", e.getTargetException().getMessage());	
			return false;
		}
		
		//openeditor
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		try {
			// The new file is already written, so an editor failure is only printed.
			IDE.openEditor(activeWindow.getActivePage(), _newFile, true/* activate */);
		} catch (PartInitException e1) {
			e1.printStackTrace();
		}

		return true;
	}

	/**
	 * A dot anywhere in the name counts as an extension. "report" gets _templateExtension
	 * appended, while "my.report" is returned unchanged.
	 */
	private String getExtensionName(String fileName){
		if(fileName.lastIndexOf(".") == -1)
			fileName = fileName + _templateExtension;
		return fileName;
	}

	public IWizardPage getNextPage(IWizardPage page){
		// When leaving the file name page, the macro page gets the name the file will actually
		// have, including any added extension.
		if (page instanceof NewTemplateFilePage){
			String fileName = getExtensionName(_basicFileWizard.getFileName());
			xModifyPage.setXModifyFileName(fileName);
		} 
		return super.getNextPage(page);
	}

	public void addPages() {		
		// Resolve the target folder from the selection.
		_selection = IDEHelper.getWizardFolder((IStructuredSelection)_selection);
		// The casts assume a structured selection, which holds for the empty StructuredSelection
		// made by the no-argument constructor. The page's default extension is the one chosen by
		// init in the constructor.
		_basicFileWizard = new NewTemplateFilePage(this.getWindowTitle(),(IStructuredSelection) _selection);
		((NewTemplateFilePage) _basicFileWizard).setDefaultExtension(_templateExtension);
		_basicFileWizard.setTitle(Messages.NewXuFileWizard_file_settings_title);
		
		
		IProject activeProject = IDEHelper.getActiveProject();
		String message = EventHelper.getXUpdateMessage(activeProject, Messages.NewXuFileWizard_file_name);
		_basicFileWizard.setDescription(message);
		addPage(_basicFileWizard);
		
		
		// The model is built for the active project, not for the folder picked later on the first
		// page.
		macroWizardModel = new MacroWizardModel(activeProject,null);
		xModifyPage = new MacroWizardMacroPage("macroPage",macroWizardModel,false,true);
		this.addPage(xModifyPage);
	}
	
	/**
	 * performFinish calls this hook with the target project, and subclasses can override it to
	 * change how the extension is chosen at finish.
	 */
	protected void initFinish(IProject project){
		this.init(project);
	}
	
}
