/*
 * Dialog that collects a resource mapping: an element name, attribute names and two locations, one
 * plain and one for a pack200 variant. The type combo chooses archive or directory, each by path
 * or by URL. Its listener rewrites the tag and attribute fields and enables or disables the
 * matching browse buttons and the pack200 field. The browse buttons fill the location fields with
 * normalized paths from FileDialogWizard. OK is enabled only while the main location is non-empty,
 * and okPressed copies both texts into fields that the getters return after the dialog closes.
 */
package com.obnonor.editors.clientxml.dialog;

import com.obnonor.common.wizards.FileDialogWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ResourceDialog extends TitleAreaDialog
{
	
	/**
	 * The title of the dialog.
	 */
	private static final String CREATE_A_NEW_STYLE_STATE_TITLE = "Create a new mapping to a resource.";
	
	private Text _location = null;
	
	// The following are the actual values used in the create.
	private String _tagName = "archive";
	/**
	 * These defaults equal what option 0 (archive by path) sets, because the initial select on the
	 * combo does not run the selection listener.
	 */
	private String _attributeName = "path";
	private String _attributeName200 = "pack200Path";

	/**
	 * Copied from the text fields in okPressed; null until OK is pressed.
	 */
	private String _resource;
	private String _resource200;

	private Button _browseButton = null;
	
	private Text _location200 = null;

	private Button _browseButton200 = null;

	private IProject _project = null;
	
	/**
	 * When false, only the two archive options are added, so the combo has only indices 0 and 1
	 * and the directory branches cannot be chosen. It must be set before createDialogArea runs to
	 * take effect.
	 */
	private boolean _bShowDirectories = true;
	
	private CCombo _fileTypeSelection = null;

	/**
	 * Creates a resource mapping dialog.
	 * @param parent The parent shell of the dialog, or null if none
	 */
	public ResourceDialog(Shell parent, IProject project)
	{
		super(parent);
		setTitle(CREATE_A_NEW_STYLE_STATE_TITLE);
		
		_project = project;
	}

	protected Control createDialogArea(Composite parent) {		
		
		// Shown at once because the location starts empty; the modify listener clears it when text
		// is entered.
		setErrorMessage("Enter in the location for the resource.");
		setTitle(CREATE_A_NEW_STYLE_STATE_TITLE);
		
		Composite contents = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		contents.setLayout(layout);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(contents, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		label.setText("Resource Type:");
		
		_fileTypeSelection = new CCombo(contents, SWT.READ_ONLY | SWT.BORDER);
		_fileTypeSelection.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		_fileTypeSelection.setLayoutData(gd);
		_fileTypeSelection.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{}
			
			public void widgetSelected(SelectionEvent e)
			{
				// Indices follow the order of createArchiveButtons and then createDirectoyButtons:
				// 0 is archive by path, 1 archive by URL, 2 directory by path, 3 directory by URL.
				int selectedOption = _fileTypeSelection.getSelectionIndex();

				if (selectedOption == 0)
				{
					// Archive is based on Path.
					_tagName = "archive";
					_attributeName = "path";
					_attributeName200 = "pack200Path";
					// Browse buttons pick workspace files, so they are enabled only for the path
					// options.
					_browseButton.setEnabled(true);
					_location200.setEnabled(true);
					_browseButton200.setEnabled(true);
				}
				else if (selectedOption == 1)
				{
					// Archive is based on URL.
					_tagName = "archive";
					_attributeName = "url";
					_attributeName200 = "pack200Url";
					_browseButton.setEnabled(false);
					_location200.setEnabled(true);
					_browseButton200.setEnabled(false);
				}
				else if (selectedOption == 2)
				{
					// Directory is based on Path.
					_tagName = "directory";
					// The directory options leave _attributeName200 at its last value and disable
					// the pack200 field, whose text is still copied in okPressed.
					_attributeName = "path";
					_browseButton.setEnabled(true);
					_location200.setEnabled(false);
					_browseButton200.setEnabled(false);
				}
				else 
				{
					// Directory is based on URL.
					_tagName = "directory";
					_attributeName = "url";
					_browseButton.setEnabled(false);
					_location200.setEnabled(false);
					_browseButton200.setEnabled(false);
				}
				
			}
		});
		
		createArchiveButtons(_fileTypeSelection);
		if (_bShowDirectories)
		{
			createDirectoyButtons(_fileTypeSelection);
		}
		
		// select does not send a selection event, so the listener first runs when the user changes
		// the choice; this is also why the listener can refer to buttons created further down.
		_fileTypeSelection.select(0);
		
		// spacer
		new Label(contents, SWT.NONE);
		
		label = new Label(contents, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);
		label.setText("Resource location:");
		
		_location = new Text(contents, SWT.BORDER);
		_location.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e) {
				String text = _location.getText();
				// Fires on user edits and on text set by the browse button, both of which happen
				// after createButtonBar, so getButton finds the OK button.
				if (text == null || text.length() == 0)
				{
					setErrorMessage("Enter the location of the resource.");

					Button okButton = getButton(IDialogConstants.OK_ID);
					okButton.setEnabled(false);
				}
				else
				{
					setErrorMessage(null);

					Button okButton = getButton(IDialogConstants.OK_ID);
					okButton.setEnabled(true);
				}
			}
			
		});
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		_location.setLayoutData(gd);
		
		_browseButton = new Button(contents, SWT.NONE);
		_browseButton.setText("Browse...");
		_browseButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// noop
			}
			
			public void widgetSelected(SelectionEvent e)
			{
				String path = "";
				if (_tagName.equals("archive"))
				{
					path = FileDialogWizard.chooseFile(new String[]{"jar","cab"}, _project, false, true);
				}
				else
				{
					path = FileDialogWizard.chooseFile(new String[]{}, _project, false, false);
				}
				
				// A null path leaves the field unchanged.
				if (path != null)
				{
					// Normalizes the chosen path to start with a slash and, for directories, to
					// end with one: "lib/app.jar" becomes "/lib/app.jar" and "res" becomes
					// "/res/".
					if (!path.startsWith("/"))
					{
						path = "/" + path;
					}

					if (_tagName.equals("directory") && !path.endsWith("/"))
					{
						path += "/";
					}
				
					_location.setText(path);
				}
			}
		});

		label = new Label(contents, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);
		label.setText("Pack 200 resource location:");
		
		_location200 = new Text(contents, SWT.BORDER);
		_location200.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e) {
			}
			
		});
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		_location200.setLayoutData(gd);
		
		_browseButton200 = new Button(contents, SWT.NONE);
		_browseButton200.setText("Browse...");
		_browseButton200.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// noop
			}
			
			public void widgetSelected(SelectionEvent e)
			{
				String path = "";
				// Same choice and normalization as the main browse button, with one more extension
				// in the filter.
				if (_tagName.equals("archive"))
				{
					path = FileDialogWizard.chooseFile(new String[]{"jar","cab", ".gz"}, _project, false, true);
				}
				else
				{
					path = FileDialogWizard.chooseFile(new String[]{}, _project, false, false);
				}
				
				if (path != null)
				{
					if (!path.startsWith("/"))
					{
						path = "/" + path;
					}

					if (_tagName.equals("directory") && !path.endsWith("/"))
					{
						path += "/";
					}
				
					_location200.setText(path);
				}
			}
		});


		return contents;
		
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent)
	{
		// OK starts disabled because the location starts empty and its modify listener has not
		// fired yet.
		Control c = super.createButtonBar(parent);
		
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(false);
		
		return c;
	}
	
	private void createArchiveButtons(CCombo combo)
	{
		combo.add("Create a mapping to a file based on a path.");
		combo.add("Create a mapping to a file based on a URL.");
	}
	
	private void createDirectoyButtons(CCombo combo)
	{
		combo.add("Create a mapping to a directory based on a path.");
		combo.add("Create a mapping to a directory based on a URL.");
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed()
	{
		// The texts are read before super.okPressed closes the dialog and disposes the widgets;
		// after that, only these fields can be read.
		_resource = _location.getText();
		_resource200 = _location200.getText();

		super.okPressed();
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(CREATE_A_NEW_STYLE_STATE_TITLE);
	}
	
	/**
	 * The getters return the last combo choice even if the dialog was cancelled.
	 */
	public String getTagName()
	{
		return _tagName;
	}
	
	public String getAttributeName()
	{
		return _attributeName;
	}

	public String getAttributeName200()
	{
		return _attributeName200;
	}
	
	public String getResourceLocation()
	{
		return _resource;
	}

	public String getResourceLocation200()
	{
		return _resource200;
	}


	public void setShowDirectories(boolean bShowDirectories) {
		_bShowDirectories = bShowDirectories;
	}

}
