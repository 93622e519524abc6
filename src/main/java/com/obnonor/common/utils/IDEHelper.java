package com.obnonor.common.utils;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.studio.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ClasspathContainerInitializer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Workbench and workspace helpers: the active page, editor and project, the open editors of a
 * project, and the folder a new-file wizard starts in. The workbench lookups may be called from
 * any thread; off the UI thread they run synchronously on it.
 */
public class IDEHelper
{
	/**
	 * Runs the runnable on the UI thread and waits for it.
	 */
	private static void runInUI(Runnable runnable)
	{
		// Already on a UI thread, or with no workbench at all, the runnable runs directly. Nested
		// lookups (getActiveEditor calling getActivePage) therefore run inline rather than queuing
		// on the display again.
		if (Display.getCurrent() != null || !PlatformUI.isWorkbenchRunning())
		{
			runnable.run();
		}
		else
		{
			// syncExec blocks until the runnable ends, so the one-element result arrays are filled
			// before the callers read them.
			Display.getDefault().syncExec(runnable);
		}
	}

	/**
	 * The active page of the active workbench window, or null.
	 */
	public static IWorkbenchPage getActivePage()
	{
		// One-element array: the anonymous Runnable can only reach final locals, and this carries
		// its result out.
		final IWorkbenchPage[] result = new IWorkbenchPage[1];
		runInUI(new Runnable()
		{
			public void run()
			{
				if (!PlatformUI.isWorkbenchRunning())
					return;
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				// While a dialog has the focus there is no active window; the first one is used.
				if (window == null && workbench.getWorkbenchWindowCount() > 0)
					window = workbench.getWorkbenchWindows()[0];
				if (window != null)
					result[0] = window.getActivePage();
			}
		});
		// Null when no workbench runs or no window has an active page.
		return result[0];
	}

	/**
	 * The active editor of the active page, or null.
	 */
	public static IEditorPart getActiveEditor()
	{
		final IEditorPart[] result = new IEditorPart[1];
		runInUI(new Runnable()
		{
			public void run()
			{
				IWorkbenchPage page = getActivePage();
				if (page != null)
					result[0] = page.getActiveEditor();
			}
		});
		return result[0];
	}

	/**
	 * The project of the resource selected in the active part; when the selection names no
	 * resource, the project of the file in the active editor. Null when neither gives one.
	 */
	public static IProject getActiveProject()
	{
		final IProject[] result = new IProject[1];
		runInUI(new Runnable()
		{
			public void run()
			{
				IWorkbenchPage page = getActivePage();
				if (page == null)
					return;
				IWorkbenchPart part = page.getActivePart();
				ISelection selection = page.getSelection();
				// The selection is used only when the active part is not an editor. With an editor
				// active, or when the selection names no resource, the editor's input decides
				// instead.
				if (!(part instanceof IEditorPart) && selection instanceof IStructuredSelection)
				{
					result[0] = toProject((IStructuredSelection) selection);
				}
				if (result[0] == null)
				{
					IEditorPart editor = page.getActiveEditor();
					if (editor != null)
						result[0] = toProject(editor.getEditorInput());
				}
			}
		});
		return result[0];
	}

	/**
	 * The project of the first selected element that is or adapts to a resource, or null.
	 */
	public static IProject toProject(IStructuredSelection selection)
	{
		if (selection == null)
			return null;
		// Elements are tried in selection order, and the first that gives a project wins.
		for (Object element : selection.toList())
		{
			IProject project = toProject(element);
			if (project != null)
				return project;
		}
		return null;
	}

	private static IProject toProject(Object element)
	{
		IResource resource = toResource(element);
		return resource != null ? resource.getProject() : null;
	}

	private static IResource toResource(Object element)
	{
		if (element instanceof IResource)
			return (IResource) element;
		// IResource is asked first. IFile and IProject are asked after it, so an element whose
		// adapters offer only the narrower type still gives a resource.
		if (element instanceof IAdaptable)
		{
			IResource resource = ((IAdaptable) element).getAdapter(IResource.class);
			if (resource != null)
				return resource;
			IFile file = ((IAdaptable) element).getAdapter(IFile.class);
			if (file != null)
				return file;
			IProject project = ((IAdaptable) element).getAdapter(IProject.class);
			if (project != null)
				return project;
		}
		if (element instanceof IEditorInput)
		{
			return ((IEditorInput) element).getAdapter(IFile.class);
		}
		return null;
	}

	/**
	 * The workspace project of that name (it may not exist), or null for a null or empty name.
	 */
	public static IProject getProjectByName(String name)
	{
		// Blank or whitespace-only names give null. Any other name gives a handle whether or not
		// the project exists, so callers check exists().
		if (name == null || name.trim().length() == 0)
			return null;
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * The editor references of every page of every window. The list is empty when no workbench
	 * runs.
	 */
	private static List<IEditorReference> getEditorReferences()
	{
		final List<IEditorReference> result = new ArrayList<IEditorReference>();
		runInUI(new Runnable()
		{
			public void run()
			{
				if (!PlatformUI.isWorkbenchRunning())
					return;
				IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
				for (int i = 0; i < windows.length; i++)
				{
					IWorkbenchPage[] pages = windows[i].getPages();
					for (int j = 0; j < pages.length; j++)
					{
						IEditorReference[] references = pages[j].getEditorReferences();
						for (int k = 0; k < references.length; k++)
							result.add(references[k]);
					}
				}
			}
		});
		return result;
	}

	/**
	 * getEditorInput may restore an editor that has not been restored yet, and it can throw. Such
	 * an editor counts as having no file, as does one whose input gives no workspace file.
	 */
	private static IFile getEditorFile(IEditorReference reference)
	{
		try
		{
			IEditorInput input = reference.getEditorInput();
			return input != null ? input.getAdapter(IFile.class) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * The editors, in all windows, whose input is a file of the project. Editors not yet restored
	 * are restored.
	 */
	public static Vector<IEditorPart> getAllOpenEditors(final IProject project)
	{
		// Empty for a null project.
		final Vector<IEditorPart> result = new Vector<IEditorPart>();
		if (project == null)
			return result;
		// References are collected in one UI run and filtered in a second. Both run on the UI
		// thread, where editor references may be touched.
		final List<IEditorReference> references = getEditorReferences();
		runInUI(new Runnable()
		{
			public void run()
			{
				for (IEditorReference reference : references)
				{
					IFile file = getEditorFile(reference);
					if (file != null && project.equals(file.getProject()))
					{
						// getEditor(true) restores an editor kept unrestored, which creates its
						// widgets. It is null when restoring fails, and that editor is left out.
						IEditorPart editor = reference.getEditor(true);
						if (editor != null)
							result.addElement(editor);
					}
				}
			}
		});
		return result;
	}

	/**
	 * The editor open on the file, or null.
	 */
	public static IEditorPart getOpenEditor(final IFile file)
	{
		final IEditorPart[] result = new IEditorPart[1];
		if (file == null)
			return null;
		final List<IEditorReference> references = getEditorReferences();
		runInUI(new Runnable()
		{
			public void run()
			{
				for (IEditorReference reference : references)
				{
					// file is compared first because getEditorFile may give null. Only the first
					// match is returned, even when the file is open in several pages or windows.
					if (file.equals(getEditorFile(reference)))
					{
						result[0] = reference.getEditor(true);
						return;
					}
				}
			}
		});
		return result[0];
	}

	/**
	 * Closes every editor on a file of the project, asking to save unsaved ones. False when the
	 * user cancels, so that some editors stay open.
	 */
	public static boolean closeAllOpenEditors(final IProject project)
	{
		final boolean[] result = new boolean[] { true };
		// A null project has nothing to close and counts as success.
		if (project == null)
			return true;
		runInUI(new Runnable()
		{
			public void run()
			{
				if (!PlatformUI.isWorkbenchRunning())
					return;
				IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
				// The loops stop at the first page whose closeEditors returns false. After a
				// cancel, later pages and windows keep their editors.
				for (int i = 0; i < windows.length && result[0]; i++)
				{
					IWorkbenchPage[] pages = windows[i].getPages();
					for (int j = 0; j < pages.length && result[0]; j++)
					{
						// Editors are gathered per page because closeEditors takes references of
						// that one page only.
						List<IEditorReference> toClose = new ArrayList<IEditorReference>();
						IEditorReference[] references = pages[j].getEditorReferences();
						for (int k = 0; k < references.length; k++)
						{
							IFile file = getEditorFile(references[k]);
							if (file != null && project.equals(file.getProject()))
								toClose.add(references[k]);
						}
						if (!toClose.isEmpty())
							result[0] = pages[j].closeEditors(toClose.toArray(new IEditorReference[toClose.size()]), true);
					}
				}
			}
		});
		return result[0];
	}

	/**
	 * The container of the first selected resource: the resource itself for a folder or
	 * project, its parent for a file. An empty selection gives the active project.
	 */
	public static IStructuredSelection getWizardFolder(IStructuredSelection selection)
	{
		IResource resource = null;
		// Only the first selected element counts.
		if (selection != null && !selection.isEmpty())
			resource = toResource(selection.getFirstElement());
		if (resource == null)
			resource = getActiveProject();
		// When nothing gives a resource, the given selection comes back unchanged, or an empty one
		// when it was null.
		if (resource == null)
			return selection != null ? selection : new StructuredSelection();
		// A file is replaced by its folder, since the wizards start in a container.
		if (resource instanceof IFile)
			resource = resource.getParent();
		return new StructuredSelection(resource);
	}

	/**
	 * As getWizardFolder, but a container outside the project's web application folder is
	 * replaced by that folder when it exists, so new UI files land in the web application.
	 */
	public static IStructuredSelection fixWizardFolder(IStructuredSelection selection)
	{
		IStructuredSelection folderSelection = getWizardFolder(selection);
		Object first = folderSelection.getFirstElement();
		if (first instanceof IContainer)
		{
			IContainer container = (IContainer) first;
			IProject project = container.getProject();
			ObnonorProjectSettings settings = ObnonorProjectSettings.getInstance(project);
			if (settings != null)
			{
				String webFolderName = settings.getWebApplicationFolder();
				if (webFolderName != null && webFolderName.trim().length() != 0)
				{
					IFolder webFolder = project.getFolder(webFolderName);
					// getFolder only makes a handle, so exists() keeps a configured but absent
					// folder out. The prefix test leaves a container at or below the web folder
					// alone. With web folder /App/WebContent, the container /App/WebContent/pages
					// stays, while /App/src becomes /App/WebContent.
					if (webFolder.exists() && !webFolder.getFullPath().isPrefixOf(container.getFullPath()))
						return new StructuredSelection(webFolder);
				}
			}
		}
		return (folderSelection instanceof StructuredSelection) ? folderSelection : new StructuredSelection(folderSelection.toArray());
	}

	/**
	 * Resolves the classpath containers of the Java project again, so that libraries added to
	 * the project settings show up in the build path.
	 */
	public static void refreshJavaClasspath(IProject project)
	{
		if (project == null || !project.isAccessible())
			return;
		try
		{
			IJavaProject javaProject = JavaCore.create(project);
			if (!javaProject.exists())
				return;
			IClasspathEntry[] entries = javaProject.getRawClasspath();
			for (int i = 0; i < entries.length; i++)
			{
				if (entries[i].getEntryKind() == IClasspathEntry.CPE_CONTAINER)
				{
					IPath path = entries[i].getPath();
					// The first path segment is the container id, which selects the initializer.
					// Initializing again makes the container resolve anew.
					ClasspathContainerInitializer initializer = JavaCore.getClasspathContainerInitializer(path.segment(0));
					if (initializer != null)
						initializer.initialize(path, javaProject);
				}
			}
		}
		catch (Exception e)
		{
			// Failures are logged, never thrown, so callers carry on.
			LogFactory.getLog(IDEHelper.class.getName()).exception(e);
		}
	}

	/**
	 * Drops source entries of the raw classpath that repeat the path of an earlier source entry,
	 * as happens when the client source folder is added twice.
	 */
	public static void removeDuplicateSrcClientEntry(IProject project)
	{
		if (project == null || !project.isAccessible())
			return;
		try
		{
			IJavaProject javaProject = JavaCore.create(project);
			if (!javaProject.exists())
				return;
			IClasspathEntry[] entries = javaProject.getRawClasspath();
			List<IClasspathEntry> kept = new ArrayList<IClasspathEntry>();
			List<IPath> sourcePaths = new ArrayList<IPath>();
			for (int i = 0; i < entries.length; i++)
			{
				if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE)
				{
					// The first source entry for a path stays with its attributes; later ones with
					// the same path are dropped. All other entries are kept in their order.
					if (sourcePaths.contains(entries[i].getPath()))
						continue;
					sourcePaths.add(entries[i].getPath());
				}
				kept.add(entries[i]);
			}
			// The classpath is written only when an entry was dropped, so an unchanged project
			// gets no classpath change.
			if (kept.size() != entries.length)
				javaProject.setRawClasspath(kept.toArray(new IClasspathEntry[kept.size()]), null);
		}
		catch (Exception e)
		{
			LogFactory.getLog(IDEHelper.class.getName()).exception(e);
		}
	}

	/**
	 * The last of the wizard's pages that is of the given type, or null when it has none. Other
	 * facet pages may follow the page a wizard extension looks for.
	 */
	public static <T> T getLastPage(IWizard wizard, Class<T> type) {
		IWizardPage[] pages = wizard.getPages();
		// The search runs from the end, so when two pages have the type, the later one is
		// returned.
		for (int i = pages.length - 1; i >= 0; i--) {
			if (type.isInstance(pages[i]))
				return type.cast(pages[i]);
		}
		return null;
	}
}
