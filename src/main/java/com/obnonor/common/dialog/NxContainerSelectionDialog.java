/*
 * Shows a folder tree under a root container above a path text field and an error label, and
 * returns the chosen folder as an absolute workspace IPath. Picking a folder in the tree writes
 * its path into the text field. Every change to the text runs validate, which shows the
 * validator's answer and enables OK only when there is no error. The text can be typed into only
 * when new folder names are allowed.
 */
package com.obnonor.common.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ISelectionValidator;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Lets the user pick a folder below a root container, or type the path of a new one when that is
 * allowed. The result is the workspace path of the chosen folder, as an IPath.
 */
public class NxContainerSelectionDialog extends SelectionDialog
{
	private final IContainer _root;
	private final IContainer _initialContainer;
	private final boolean _allowNewContainerName;
	private ISelectionValidator _validator;
	private TreeViewer _viewer;
	private Text _pathText;
	private Label _statusLabel;

	public NxContainerSelectionDialog(Shell parentShell, IContainer root, IContainer initialContainer,
			boolean allowNewContainerName, String message)
	{
		super(parentShell);
		_root = root;
		_initialContainer = initialContainer;
		_allowNewContainerName = allowNewContainerName;
		setTitle("Folder Selection"); //$NON-NLS-1$
		setMessage(message);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/**
	 * Checks the chosen path; a non-null answer is shown as an error and disables OK.
	 */
	public void setValidator(ISelectionValidator validator)
	{
		_validator = validator;
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		createMessageArea(area);

		_pathText = new Text(area, SWT.SINGLE | SWT.BORDER);
		_pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_pathText.setEditable(_allowNewContainerName);
		// This also fires for the setText calls from the tree and from the initial setup below.
		// The OK button does not exist yet at that point, which validate allows for.
		_pathText.addModifyListener(e -> validate());

		_viewer = new TreeViewer(area, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 320;
		data.heightHint = 300;
		_viewer.getTree().setLayoutData(data);
		_viewer.setContentProvider(new FolderContentProvider());
		_viewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		// getElements ignores the input and always answers the root, so the root is the single top
		// node whatever input is set.
		_viewer.setInput(_root.getParent() != null ? _root.getParent() : _root);
		_viewer.addSelectionChangedListener(event -> {
			Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
			// Only containers change the text field, so it always holds a folder, project or root
			// path.
			if (first instanceof IContainer)
				_pathText.setText(((IContainer) first).getFullPath().makeRelative().toString());
		});

		_statusLabel = new Label(area, SWT.WRAP);
		_statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// A null or deleted initial container falls back to the root.
		IContainer initial = (_initialContainer != null && _initialContainer.exists()) ? _initialContainer : _root;
		_viewer.setSelection(new StructuredSelection(initial), true);
		// Opens the selected folder one level so its subfolders are visible.
		_viewer.expandToLevel(initial, 1);
		_pathText.setText(initial.getFullPath().makeRelative().toString());
		return area;
	}

	private IPath getChosenPath()
	{
		// A relative entry such as "proj/web" becomes the workspace path "/proj/web".
		return new Path(_pathText.getText().trim()).makeAbsolute();
	}

	private void validate()
	{
		String error = null;
		// Blank text counts as an error with an empty message, so the label stays blank while OK
		// is disabled.
		if (_pathText.getText().trim().length() == 0)
			error = ""; //$NON-NLS-1$
		else if (_validator != null)
			error = _validator.isValid(getChosenPath());
		_statusLabel.setText(error == null ? "" : error); //$NON-NLS-1$
		// This is null during createDialogArea, because the buttons are made after the dialog
		// area.
		if (getOkButton() != null)
			getOkButton().setEnabled(error == null);
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		// Runs once the OK button exists, so its first enabled state matches the initial text.
		validate();
	}

	protected void okPressed()
	{
		List<Object> result = new ArrayList<Object>();
		// The result always holds exactly one element, the IPath built from the text when OK was
		// pressed.
		result.add(getChosenPath());
		setResult(result);
		super.okPressed();
	}

	/**
	 * Shows the root container and the folders below it.
	 */
	private class FolderContentProvider implements ITreeContentProvider
	{
		public Object[] getElements(Object input)
		{
			return new Object[] { _root };
		}

		public Object[] getChildren(Object parent)
		{
			List<IResource> folders = new ArrayList<IResource>();
			// A closed or missing container shows no children.
			if (parent instanceof IContainer && ((IContainer) parent).isAccessible())
			{
				try
				{
					IResource[] members = ((IContainer) parent).members();
					for (int i = 0; i < members.length; i++)
					{
						// Files and projects are left out, so the tree only ever grows folders.
						if (members[i].getType() == IResource.FOLDER)
							folders.add(members[i]);
					}
				}
				catch (CoreException e)
				{
					// an unreadable folder shows no children
				}
			}
			return folders.toArray();
		}

		public Object getParent(Object element)
		{
			// Lets the viewer walk up from a folder to reveal it when it is selected.
			return (element instanceof IResource) ? ((IResource) element).getParent() : null;
		}

		public boolean hasChildren(Object element)
		{
			// Lists the container's members again on every call.
			return getChildren(element).length > 0;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}
}
