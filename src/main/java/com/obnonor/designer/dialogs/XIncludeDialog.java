package com.obnonor.designer.dialogs;

import com.obnonor.common.wizards.FileDialogWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog used to open an XInclude Resource Reference
 */
public class XIncludeDialog extends TitleAreaDialog {

	private static final String ERROR_MESSAGE = "Enter in the location for the XInclude statement.";
	private static final String TITLE = "XInclude Statement Reference.";


	// Components
	private Text _location = null;
	private String _resource;
	private Button _browseButton = null;
	private IProject _project = null;

	public XIncludeDialog(Shell shell, IProject project) {
		super(shell);
		setTitle(TITLE);
		_project = project;
	}

	/**
	 * Create the dialog area
	 *
	 * @param parent The parent composite
	 * @return The dialog area control
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// The dialog opens in error state, because the location starts empty.
		setErrorMessage(ERROR_MESSAGE);
		setTitle(TITLE);

		Composite dialogArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		dialogArea.setLayout(layout);
		dialogArea.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label locationLabel = new Label(dialogArea, SWT.NONE);
		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		labelData.horizontalSpan = 2;
		locationLabel.setLayoutData(labelData);
		locationLabel.setText("Location:");

		_location = new Text(dialogArea, SWT.BORDER);
		_location.addModifyListener(new ModifyListener() {
			/**
			 * Sent when the text is modified.
			 *
			 * @param e an event containing information about the modify
			 */
			public void modifyText(ModifyEvent e) {
				String location = _location.getText();
				if (location == null || location.length() == 0) {
					setErrorMessage(ERROR_MESSAGE);
					// Button 0 is the OK button in this dialog.
					getButton(0).setEnabled(false);
				} else {
					setErrorMessage(null);
					getButton(0).setEnabled(true);
				}
			}
		});

		GridData locationData = new GridData(GridData.FILL_HORIZONTAL);
		locationData.widthHint = 300;
		_location.setLayoutData(locationData);

		_browseButton = new Button(dialogArea, SWT.NONE);
		_browseButton.setText("Browse...");
		GridData browseData = new GridData(GridData.FILL_HORIZONTAL);
		browseData.widthHint = 70;
		_browseButton.setLayoutData(browseData);
		_browseButton.addSelectionListener(new SelectionListener() {
			/**
			 * Sent when default selection occurs in the control.  This is typically
			 * caused by a widget-specific gesture, such as hitting the <code>ENTER</code>
			 * key in a text field, or double-clicking a list item.
			 *
			 * @param e an event containing information about the default selection
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			/**
			 * Sent when selection occurs in the control.  In some cases, such as
			 * check boxes, selection also occurs when the mouse is double clicked.
			 * The exact behavior is platform specific.
			 *
			 * @param e an event containing information about the selection
			 */
			public void widgetSelected(SelectionEvent e) {
				// A chosen file is converted to a path that starts with "/"; cancelling returns
				// null and leaves the text as it was.
				String file = FileDialogWizard.chooseFile(FileDialogWizard.XML_FILE_FILTER, _project, false, true);

				if (file != null) {
					if (!file.startsWith("/")) {
						file = "/" + file;
					}
					_location.setText(file);
				}
			}
		});

		return dialogArea;
	}

	/**
	 * Create the button bar at the bottom of the dialog
	 *
	 * @param parent The parent composite
	 * @return The button bar control
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		// OK is disabled when the button bar is created; the location listener enables it once the
		// text is not empty.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		return control;
	}

	/**
	 * User choose OK
	 */
	@Override
	protected void okPressed() {
		// The text is stored here because the widgets are disposed once the dialog closes, and
		// getResourceLocation is read after that.
		_resource = _location.getText();
		super.okPressed();
	}

	/**
	 * Setup the shell before displaying the dialog
	 *
	 * @param shell The parent shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(TITLE);
	}

	/**
	 * Gets the resource location specified in the dialog
	 *
	 * @return The resource location
	 */
	public String getResourceLocation() {
		return _resource;
	}
}
