/*
 * Dialog that edits a match expression as a type string and an expression text. Callers can preset
 * both with setMatchType and setMatchValue before opening, and createDialogArea then shows them in
 * the combo and the text field. The combo listener updates the type as the user picks. OK stays
 * disabled while the expression is empty, and okPressed copies the expression into the field that
 * getMatchValue returns after the dialog closes.
 */
package com.obnonor.editors.clientxml.dialog;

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

public class RulesDialog extends TitleAreaDialog
{
	
	/**
	 * The title of the dialog.
	 */
	private static final String CREATE_A_NEW_STYLE_STATE_TITLE = "Create a new match expression.";
	
	private Text _matchValueField = null;
	
	private CCombo _matchTypeCombo = null;
	
	/**
	 * Defaults to "xpath", which intializeCombo maps to the first entry.
	 */
	private String _matchType = "xpath";
	
	/**
	 * Preset value shown in the expression field; it is replaced by the field text only when OK is
	 * pressed.
	 */
	private String _matchValue = "";

	/**
	 * Creates a match expression dialog.
	 * @param parent The parent shell of the dialog, or null if none
	 */
	public RulesDialog(Shell parent)
	{
		super(parent);
		setTitle(CREATE_A_NEW_STYLE_STATE_TITLE);
		
	}

	protected Control createDialogArea(Composite parent) {		
		
		setErrorMessage("Enter in the information for the match statement.");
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
		label.setText("Match Type:");
		
		_matchTypeCombo = new CCombo(contents, SWT.READ_ONLY | SWT.BORDER);
		_matchTypeCombo.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		_matchTypeCombo.setLayoutData(gd);
		_matchTypeCombo.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{}
			
			public void widgetSelected(SelectionEvent e)
			{
				// Index 0 gives "xpath" and index 1 gives "address", following the add order in
				// intializeCombo.
				int index = _matchTypeCombo.getSelectionIndex();
				if (index == 0)
				{
					_matchType = "xpath";
				}
				else if (index == 1)
				{
					_matchType = "address";
				}
			}
		});
		
		label = new Label(contents, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        label.setLayoutData(gd);
		label.setText("Expression:");
		
		// Replaces the layout data set above, so the combo now spans both grid columns.
		gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        _matchTypeCombo.setLayoutData(gd);
		
		_matchValueField = new Text(contents, SWT.BORDER);
		_matchValueField.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e) {
				String text = _matchValueField.getText();
				if (text == null || text.length() == 0)
				{
					setErrorMessage("Enter the expression for the match.");

					Button okButton = getButton(IDialogConstants.OK_ID);
					// The null check matters because setText below can run this listener while
					// createDialogArea is still building and the button bar does not exist yet.
					if (okButton != null)
					{
						okButton.setEnabled(false);
					}
				}
				else
				{
					setErrorMessage(null);

					Button okButton = getButton(IDialogConstants.OK_ID);
					if (okButton != null)
					{
						okButton.setEnabled(true);
					}
				}
			}
			
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 300;
		_matchValueField.setLayoutData(gd);
		
		// Runs after the listener is attached; the combo shows the label that matches _matchType.
		intializeCombo(_matchTypeCombo);
		
		// Shows the preset expression; any modify event this causes runs before the OK button
		// exists.
		_matchValueField.setText(_matchValue);

		return contents;
		
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createButtonBar(Composite parent)
	{
		Control c = super.createButtonBar(parent);
		
		// OK is disabled when the type or the expression is empty. The expression is checked here
		// because the modify listener already ran while the button did not yet exist.
		if (_matchType == null || _matchType.length() == 0
				|| _matchValueField.getText().length() == 0)
		{
			Button okButton = getButton(IDialogConstants.OK_ID);
			okButton.setEnabled(false);
		}
		
		return c;
	}
	
	private void intializeCombo(CCombo combo)
	{
		combo.add("XPath Statement");
		combo.add("IP Address");

		// Any type other than "xpath", including null, selects the IP Address entry.
		if ("xpath".equals(_matchType))
		{
			combo.setText("XPath Statement");
		}
		else
		{
			combo.setText("IP Address");
		}
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed()
	{
		// Only the expression is copied here; the combo listener has already stored the type.
		_matchValue = _matchValueField.getText();

		super.okPressed();
	}
	
	/*
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(CREATE_A_NEW_STYLE_STATE_TITLE);
	}
	
	public String getMatchType()
	{
		return _matchType;
	}
	
	/**
	 * Call before the dialog opens, because intializeCombo reads this only while createDialogArea
	 * runs.
	 */
	public void setMatchType(String matchType)
	{
		_matchType = matchType;
	}

	public String getMatchValue()
	{
		return _matchValue;
	}
	
	public void setMatchValue(String matchValue)
	{
		_matchValue = matchValue;
	}
}
