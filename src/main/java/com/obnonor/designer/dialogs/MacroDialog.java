/*
 * Shows a modal dialog that asks for a macro name and an XUpdate statement picked from a read-only
 * drop-down. The drop-down is filled while the dialog area is built. Its items are the child
 * elements of "modifications" in a schema parser, chosen by the project's UI syntax type. The name
 * and the statement are copied into fields when OK is pressed, so callers read getMacroName and
 * getXUpdateStatement after the dialog has closed.
 */
package com.obnonor.designer.dialogs;

import com.obnonor.common.natures.ObnonorProjectSettings;
import com.obnonor.common.schemas.SchemaManager;
import com.obnonor.common.xml.SchemaParser;
import com.obnonor.common.xml.UISyntaxType;

import java.util.Vector;

import org.eclipse.core.resources.IProject;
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
import org.eclipse.swt.widgets.Text;

public class MacroDialog extends TitleAreaDialog 
{
	private static final String TITLE = "Obnonor Studio - Insert Macro";
	
	private Combo _xupdateCombo = null;
	private Text _name = null;
	
	/**
	 * Defaults to "append", the item initializeComboBox preselects. Calling select() raises no
	 * selection event, so this default is what keeps the field matching the preselected item until
	 * the user picks another.
	 */
	private String _statement = "append";
	/**
	 * Set only in okPressed, so after Cancel it keeps its earlier value.
	 */
	private String _macroName = "";
	private IProject _project = null;
	
	/**
	 * Constructor
	 */	
	public MacroDialog(Shell parent, IProject project) 
	{
		super(parent);
		setTitle(TITLE);	
		_project = project;
	}
		
	/**
	 * Brings up the dialog box
	 */
	protected Control createDialogArea(Composite parent) 
	{
		setTitle(TITLE);
		
		Composite c = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;	
		
		c.setLayout(layout);
		c.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(c, SWT.NONE);
		label.setText("Macro name:");
		
		_name = new Text(c, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		_name.setLayoutData(gridData);
		
		label = new Label(c, SWT.NONE);
		label.setText("Select an XUpdate statement to use in the macro:");
		
		_xupdateCombo = new Combo(c, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		_xupdateCombo.setLayoutData(gridData);
		// Keeps _statement in step with each pick even if the dialog is later cancelled, so
		// getXUpdateStatement after Cancel returns the last item chosen.
		_xupdateCombo.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{			
				_statement = _xupdateCombo.getText();
			}
			public void widgetDefaultSelected(SelectionEvent e)
			{
				_statement = _xupdateCombo.getText();	
			}
		});		
		initializeComboBox();
		return c;
	}
	
    /**
     * Stores the entered macro name and statement, then closes the dialog.
     */
	protected void okPressed()
	{
		// Both widgets are read before super.okPressed, because closing the dialog disposes them.
		_statement = _xupdateCombo.getText();
		_macroName = _name.getText();
		super.okPressed();
	}	

	/** 
	 * Sets the title of the dialog box
	 */
	protected void configureShell(Shell shell) 
	{
		super.configureShell(shell);
		shell.setText(TITLE);
	}
	
	public String getXUpdateStatement()
	{
		return _statement;
	}
	
	public String getMacroName()
	{
		return _macroName;
	}
	
	/**
	 * Parses the schema and adds all of the available statements from
	 * the schema to the combo box.
	 */
	private void initializeComboBox()
	{
		// With no schema repository, or no parser below, the combo is left with no items.
		if(com.obnonor.common.schemas.SchemaManager.getSchemaRepository(_project) == null)
		{
			return;
		}		
		SchemaParser parser = null;		
		// Any syntax type other than NXML uses the xmodify schema, and NXML uses the xupdate
		// schema.
		if(ObnonorProjectSettings.getProjectUiSyntaxType(_project) != UISyntaxType.NXML)		
		{
			parser = com.obnonor.common.schemas.SchemaManager.getSchemaRepository(_project).getSchemaParser("http://openxal.org/core/xmodify");
		}
		else //if we are in nxml syntax
		{
			parser = com.obnonor.common.schemas.SchemaManager.getSchemaRepository(_project).getSchemaParser("http://obnonor.com/xupdate");			
		}	

		if(parser == null)
		{
			return;
		}
		
		Vector modifications = parser.getChildElements("modifications");		
		for(int i=0; i<modifications.size(); i++)
		{
			// Items are added in vector order, so combo index i matches vector index i. If several
			// items equal "append", the last of them ends up selected.
			String item = (String)(modifications.elementAt(i));
			_xupdateCombo.add(item);
			if(item.equals("append"))
			{
				_xupdateCombo.select(i);
			}
		}
	}
}
