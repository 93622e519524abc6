/*
 * Shows a titled dialog with a read-only combo listing the project's MCO elements as "id (src)"
 * and records the chosen MCO id when OK is pressed. createDialogArea fills the combo through
 * initialize, each selection reruns validateForm, and the setErrorMessage override enables OK only
 * while no error message is shown. Callers read the result through getMcoID after the dialog
 * closes.
 */
package com.obnonor.data.dialogs;

import com.obnonor.common.projectinfo.ObnonorProjectInfoManager;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public class SelectMCODialog extends TitleAreaDialog
{
	private static final String TITLE = "Data Source MCO";
	private static final String MESSAGE = "Select the MCO that will be the source of the data source.";
	
	/**
	 * Item i shows "id (src)", and data key String.valueOf(i) holds that item's id.
	 */
	private Combo _mcos = null;
	private IProject _project = null;
	/**
	 * Stays empty unless okPressed ran, so a cancelled dialog yields "" from getMcoID.
	 */
	private String _mcoId = "";
		
	public SelectMCODialog(Shell shell, IProject project)
	{
		super(shell);
		setTitle(TITLE);
		_project = project;
	}
	
	protected Control createDialogArea(Composite parent)
	{
		setTitle(TITLE);
		Composite dialogArea = new Composite(parent, SWT.NONE);
		GridLayout contentAreaLayout = new GridLayout();
		contentAreaLayout.marginHeight = 10;
		contentAreaLayout.marginWidth = 10;
		dialogArea.setLayout(contentAreaLayout);
		dialogArea.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		
		Label mcoLabel = new Label(dialogArea, SWT.NONE);
		mcoLabel.setText("Project MCOs:");
		mcoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		_mcos = new Combo(dialogArea, SWT.READ_ONLY);
		_mcos.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_mcos.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				validateForm();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{				
			}
			
		});
		
		initialize();
		return dialogArea;
	}
	
	private void initialize()
	{
		List mcos = ObnonorProjectInfoManager.getInstance().getInfo(_project).getMcoElements();
		for (int i = 0; i < mcos.size(); i++)
		{
			Element e = (Element)mcos.get(i);
			_mcos.add(e.getAttribute("id") + " (" + e.getAttribute("src") + ")");
			// the MCO id is stored under the item's index for lookup on OK
			_mcos.setData(String.valueOf(i), e.getAttribute("id"));
		}
		
		// Runs before the button bar exists, so only the error message is set here;
		// createButtonBar sets the first OK state.
		validateForm();
	}
	
	private void validateForm()
	{
		if (_mcos.getSelectionIndex() < 0)
		{
			setErrorMessage("Please select an MCO");
		}
		else
		{
			setErrorMessage(null);
		}
	}
	
	protected void okPressed()
	{
		int index = _mcos.getSelectionIndex();
		// OK is enabled only with a selection, so the index is at least 0; picking the second item
		// reads key "1".
		_mcoId = (String)_mcos.getData(String.valueOf(index));
		super.okPressed();
	}
	
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(TITLE);
	}
	
	protected Control createButtonBar(Composite parent)
	{
		Control control = super.createButtonBar(parent);
		String selection = _mcos.getText();
		// A read-only combo with no selection has empty text, so OK starts disabled.
		getButton(IDialogConstants.OK_ID).setEnabled(selection != null && selection.trim().length() > 0);
		setMessage(MESSAGE);
		return control;
	}
	
	public void setErrorMessage(String newErrorMessage)
	{
		super.setErrorMessage(newErrorMessage);
		// Needed because validateForm first runs from createDialogArea, before the buttons are
		// created.
		if (getButton(IDialogConstants.OK_ID) != null)
		{
			getButton(IDialogConstants.OK_ID).setEnabled(newErrorMessage == null);
		}
	}
	
	public String getMcoID()
	{
		return _mcoId;
	}
}
