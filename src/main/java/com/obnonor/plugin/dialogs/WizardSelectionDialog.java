/*
 * Presents a read-only combo of plugin element types and records the action id bound to the chosen
 * entry. initializeList fills the combo, storing each id as widget data keyed by its visible
 * label, and the selection listener looks the id up by that label. Callers open the dialog and
 * then read the id through getElementType.
 */
package com.obnonor.plugin.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class WizardSelectionDialog extends TitleAreaDialog{

	private final static String TITLE = "Obnonor Studio - Plugin Element Type";
	private final static String MESSAGE = "This select the type of plugin element to be added.";

	private Combo _combo = null;
	/**
	 * Starts equal to the id of the first entry, which initializeList selects. A programmatic
	 * select in SWT does not fire the selection listener, so this default is what callers get if
	 * the user never changes the choice.
	 */
	private String _actionID = "com.obnonor.plugin.actions.CompositePlugin";
	
	public WizardSelectionDialog(Shell parent) {
		super(parent);
		this.setTitle(TITLE);
	}

	protected Control createDialogArea(Composite parent) {
		this.setTitle("Set the plugin implementation class.");
		this.setMessage(MESSAGE);
		
		Composite listComposite = new Composite(parent, SWT.NONE);
		GridLayout grid = new GridLayout(2,false);
		grid.marginHeight = 10;
		grid.marginWidth = 10;		
		listComposite.setLayout(grid);
		listComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		_combo = new Combo(listComposite, SWT.BORDER | SWT.READ_ONLY);
		GridData wData = new GridData(GridData.FILL_HORIZONTAL);
		wData.heightHint = 200;
		_combo.setLayoutData(wData);
		
		_combo.addSelectionListener( new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				int idx = _combo.getSelectionIndex();
				
				// getSelectionIndex returns -1 when nothing is selected, so the previous id is
				// kept.
				if (idx != -1) {
					// The item text is the key used in setData, so labels must stay unique; a
					// repeated label would replace the earlier id.
					_actionID = (String)_combo.getData(_combo.getItem(idx));
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		initializeList();
		return listComposite;
	}

	protected void okPressed() {
		super.okPressed();
	}

	/**
	 * Each add must be paired with a setData that uses the same label string, or the listener
	 * would read no id for that entry.
	 */
	private void initializeList() {
		_combo.add("Composite Plugin");
		_combo.setData("Composite Plugin", "com.obnonor.plugin.actions.CompositePlugin");
		_combo.add("Container Bridge Object");
		_combo.setData("Container Bridge Object", "com.obnonor.plugin.actions.AwtBridge");
		_combo.add("Layout Bridge Object");
		_combo.setData("Layout Bridge Object", "com.obnonor.plugin.actions.LayoutPlugin");
		_combo.add("Simple Client Bridge Object");
		_combo.setData("Simple Client Bridge Object", "com.obnonor.plugin.actions.ClientBridge");
		_combo.add("Swing Bridge Object");
		_combo.setData("Swing Bridge Object", "com.obnonor.plugin.actions.SwindBridge");

		_combo.select(0);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(TITLE);		
	}
	
	protected Point getInitialSize() {
		return new Point(400, 400);
	}

	/**
	 * This returns which option was selected.
	 * 
	 * @return String. The action id of the selected option.
	 * 
	 */
	public String getElementType() {
		// Holds the last id the listener recorded, which is still readable after the dialog
		// closes.
		return _actionID;
	}
}
