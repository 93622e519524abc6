package com.obnonor.designer.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog asking if prefix is required and for the prefix name
 */
public class XMLPrefixSelectionDialog extends TitleAreaDialog {

	private static final String DIALOG_TITLE = "Select Prefix";

	// Data
	private String _namespaceUri;
	
	// Components
	private Button _yesButton;
	private Button _noButton;
	private Text _prefixText;

	// Return data
	private String _prefix;
	/**
	 * Neither radio button starts selected, so this stays false unless Yes is chosen.
	 */
	private boolean _prefixRequired;

	/**
	 * Creates the dialog
	 *
	 * @param shell The parent shell
	 * @param namespaceUri The namespace which needs a prefix
	 * @param prefix The initial prefix
	 */
	public XMLPrefixSelectionDialog(Shell shell, String namespaceUri, String prefix) {
		super(shell);		
		setTitle(DIALOG_TITLE);
		_namespaceUri = namespaceUri;
		_prefix = prefix;
	}

	/**
	 * Creates the dialog contents
	 *
	 * @param parent The parent composite
	 * @return The created composite
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		setMessage("Use prefix with namespace " + _namespaceUri + "?");
		setTitle(DIALOG_TITLE);

		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout());

		// Create radio buttons
		_yesButton = new Button(composite, SWT.RADIO);
		_yesButton.setText("Yes");
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		_yesButton.setLayoutData(data);
		_yesButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * Sent when selection occurs in the control.  In some cases, such as
			 * check boxes, selection also occurs when the mouse is double clicked.
			 * The exact behavior is platform specific.
			 *
			 * @param e an event containing information about the selection
			 */
			public void widgetSelected(SelectionEvent e) {
				// The prefix field is editable only while Yes is selected.
				_prefixText.setEnabled(true);
				_prefixRequired = true;
			}

			/**
			 * Sent when default selection occurs in the control.  This is typically
			 * caused by a widget-specific gesture, such as hitting the <code>ENTER</code>
			 * key in a text field, or double-clicking a list item.
			 *
			 * @param e an event containing information about the default selection
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
				_prefixText.setEnabled(true);
				_prefixRequired = true;
			}
		});

		_noButton = new Button(composite, SWT.RADIO);
		_noButton.setText("No");
		data = new GridData(GridData.FILL_HORIZONTAL);
		_noButton.setLayoutData(data);
		_noButton.addSelectionListener(new SelectionAdapter() {
			/**
			 * Sent when selection occurs in the control.  In some cases, such as
			 * check boxes, selection also occurs when the mouse is double clicked.
			 * The exact behavior is platform specific.
			 *
			 * @param e an event containing information about the selection
			 */
			public void widgetSelected(SelectionEvent e) {
				_prefixText.setEnabled(false);
				_prefixRequired = false;
			}

			/**
			 * Sent when default selection occurs in the control.  This is typically
			 * caused by a widget-specific gesture, such as hitting the <code>ENTER</code>
			 * key in a text field, or double-clicking a list item.
			 *
			 * @param e an event containing information about the default selection
			 */
			public void widgetDefaultSelected(SelectionEvent e) {
				_prefixText.setEnabled(false);
				_prefixRequired = false;
			}
		});

		// Create text box section
		Label label = new Label(composite, SWT.NONE);
		label.setText("Enter prefix to use:");
		data = new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(data);

		_prefixText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		_prefixText.setEnabled(false);
		// A null prefix becomes an empty string, because Text.setText does not accept null.
		if (_prefix == null) {
			_prefix = "";
		}
		_prefixText.setText(_prefix);
		data = new GridData(GridData.FILL_HORIZONTAL);
		_prefixText.setLayoutData(data);

		return composite;
	}

	/**
	 * Handle pressing ok button
	 */
	@Override
	protected void okPressed() {
		// The text is read even when No is chosen, so getPrefix returns the field's contents
		// regardless; callers should check isPrefixRequired first.
		_prefix = _prefixText.getText();
		super.okPressed();
	}

	public Point getInitialSize() {
		return new Point(400, 250);
	}

	/**
	 * Modifies the shell
	 *
	 * @param shell The parent shell
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(DIALOG_TITLE);
	}

	/**
	 * Gets if a prefix was chosen
	 * @return true if a prefix should be used
	 */
	public boolean isPrefixRequired() {
		return _prefixRequired;
	}

	/**
	 * Retrieves the prefix chosen by the user
	 *
	 * @return The prefix
	 */
	public String getPrefix() {
		return _prefix;
	}
}
