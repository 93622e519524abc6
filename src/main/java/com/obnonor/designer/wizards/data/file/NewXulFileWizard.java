/*
 * Creates a new UI file from a template chosen by the project's UI syntax type. The constructor
 * sets the window title and picks the template through init(); init(IWorkbench, ...) may then
 * replace the selection, and addPages narrows it to folders and builds one NewXulFilePage that
 * shares the event model and default extension. performFinish adds the extension to a dotless
 * name, creates the file through the page, copies the template into it when the name ends with the
 * template extension, and can open the result in an editor.
 */
package com.obnonor.designer.wizards.data.file;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.utils.FileUtil;
import com.obnonor.common.utils.IDEHelper;
import com.obnonor.common.utils.ObnonorPluginResources;
import com.obnonor.common.utils.PluginPreferenceStore;
import com.obnonor.common.xml.UISyntaxType;
import com.obnonor.designer.wizards.data.ITemplateFile;
import com.obnonor.designer.wizards.event.EventModel;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class NewXulFileWizard extends Wizard implements INewWizard,
		 ObnonorPluginResources, ITemplateFile
{

	protected String _dialogTitle = "New File";
	protected String _dialogDescription = "Create a new empty file.";
	/**
	 * These defaults match the XAL_JAVA case; init() in the constructor overwrites both once the
	 * project's syntax type is known.
	 */
	protected String _templateFileName = PluginPreferenceStore
			.getReadOnlyPreferenceString("empty_ui_xal_java_file");
	protected String _templateExtension = PluginPreferenceStore
			.getUIFileExtension();
	protected ISelection _selection = null;
	protected NewXulFilePage _basicFileWizard = null;
	protected IFile _newFile = null;
	protected IEditorPart _editorPart = null;
	protected boolean _openFileInEditor = true;
	protected EventModel eventModel;

	//
	// Constructors
	//

	public NewXulFileWizard(EventModel eventModel)
	{
		// Starts from an empty selection; a caller such as NewXulFileWizardNode passes the real
		// one through init(IWorkbench, IStructuredSelection) before pages are added.
		this(new StructuredSelection());
		this.eventModel = eventModel;
	}

	/**
	 * Constructor.
	 * 
	 * @param selection
	 *            Selection of the new file location.
	 */
	public NewXulFileWizard(ISelection selection)
	{
		_selection = selection;
		setNeedsProgressMonitor(true);
		setWindowTitle(_dialogTitle);
		setDefaultPageImageDescriptor(IDEWorkbenchPlugin
				.getIDEImageDescriptor("wizban/newfile_wiz.png"));
		init();
	}

	/**
	 * Get the right kind of template file for the UI
	 */
	public void init()
	{
		UISyntaxType uiType = ObnonorProjectSettings.getProjectUiSyntaxType();
		switch (uiType)
		{
		// NXML projects use their own extension getter and the empty_ui_file template; every other
		// type uses the general UI file extension.
		case NXML:
			_templateExtension = PluginPreferenceStore
					.getNxmlUIFileExtension();
			_templateFileName = PluginPreferenceStore
					.getReadOnlyPreferenceString("empty_ui_file");
			break;
		case XAL:
		case XAL_JAVA:
			_templateFileName = PluginPreferenceStore
					.getReadOnlyPreferenceString("empty_ui_xal_java_file");
			_templateExtension = PluginPreferenceStore.getUIFileExtension();
			break;
		case XAL_HTML:
			_templateFileName = PluginPreferenceStore
					.getReadOnlyPreferenceString("empty_ui_xal_html_file");
			_templateExtension = PluginPreferenceStore.getUIFileExtension();
			break;
		default:
			_templateFileName = PluginPreferenceStore
					.getReadOnlyPreferenceString("empty_ui_xal_java_file");
			_templateExtension = PluginPreferenceStore.getUIFileExtension();
			break;
		}
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages()
	{
	    // make sure our selection only contains folders
	    _selection = IDEHelper.fixWizardFolder((IStructuredSelection) _selection);
	    // create our page
		_basicFileWizard = new NewXulFilePage(_dialogTitle,
				(IStructuredSelection) _selection);
		// The page uses this extension both for its duplicate-name check and for the handler path
		// it writes into the shared event model.
		_basicFileWizard.setDefaultExtension(_templateExtension);
		_basicFileWizard.setTitle(_dialogTitle);
		_basicFileWizard.setDescription(_dialogDescription);
		_basicFileWizard.setEventModel(eventModel);
		addPage(_basicFileWizard);
	}
	
	/**
	 * Create the new file, copy the template into it, and open up an
	 * editor with the new file.
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish()
	{
		String typedName = _basicFileWizard.getFileName();
		// A name without a dot gets the template extension, with a dot inserted only if the
		// extension lacks one: typing main gives main.xal for both xal and .xal, while a name with
		// a dot is kept as typed.
		if (typedName.indexOf('.') < 0)
		{
			_basicFileWizard.setFileName(typedName
					+ (_templateExtension.startsWith(".") ? "" : ".")
					+ _templateExtension);
		}
		final String fileName = _basicFileWizard.getFileName();
		final String fileNameFinal = _basicFileWizard.getFileName();
		// The file is created here, before any template copying, and doFinish later writes into
		// this same handle.
		_newFile = _basicFileWizard.createNewFile();
		// Only names ending in the template extension get the template content; a name such as
		// notes.txt leaves the file as created and goes straight to the editor step.
		if (fileName.endsWith(_templateExtension))
		{
			// Add the copying new file as a runnable operation
			IRunnableWithProgress op = new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException
				{
					try
					{
						doFinish(fileNameFinal, monitor);
					}
					catch (CoreException e)
					{
						throw new InvocationTargetException(e);
					}
					finally
					{
						monitor.done();
					}
				}
			};

			try
			{
				// Runs op in a forked thread with no cancel option; a CoreException from doFinish
				// arrives wrapped in InvocationTargetException, is shown in an error dialog, and
				// false keeps the wizard open.
				getContainer().run(true, false, op);
			}
			catch (InterruptedException e)
			{
				return false;
			}
			catch (InvocationTargetException e)
			{
				Throwable realException = e.getTargetException();
				MessageDialog.openError(getShell(), "Error", realException
						.getMessage());
				return false;
			}
		}
		// Open an editor with the new file.
		try
		{
			// A PartInitException from opening the editor is swallowed, so finishing still returns
			// true with the file already in place.
			if (_openFileInEditor)
			{
				_editorPart = IDE.openEditor(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage(), _newFile,
						true);
			}
		}
		catch (PartInitException e)
		{
			;
		}

		return true;
	}

	/**
	 * The worker method. It copies the template into the new file.
	 */
	private void doFinish(final String fileName, IProgressMonitor monitor)
			throws CoreException
	{
		// fill the new file from the template
		FileUtil.createAndCopyFile("Creating " + fileName + " file",
				_newFile, _templateFileName, monitor, true);
		monitor.worked(2);
	}

	//
	// Creators
	//

	/**
	 * Remembers the current selection.
	 */
	public void init(IWorkbench workbench,
			IStructuredSelection currentSelection)
	{
		// Replaces the selection given to the constructor; it only has an effect if called before
		// addPages, which reads _selection.
		_selection = currentSelection;
	}

	//
	// Getters and Setters
	//

	public IFile getNewFile()
	{
		return _newFile;
	}

	public IEditorPart getEditorPart()
	{
		return _editorPart;
	}

	public WizardNewFileCreationPage get_basicFileWizard()
	{
		return _basicFileWizard;
	}

	public void setDialogDescription(String description)
	{
		_dialogDescription = description;
	}

	/**
	 * The window title was already set from _dialogTitle in the constructor, so this changes only
	 * the page name and title built in addPages.
	 */
	public void setDialogTitle(String title)
	{
		_dialogTitle = title;
	}

	public void setOpenFileInEditor(boolean b)
	{
		_openFileInEditor = b;
	}

	public String getTemplateFilePath()
	{
		return PluginPreferenceStore.getTemplateDirectory() + _templateFileName;
	}

}
