package com.obnonor.data.request.newImpl.wizards;

import com.obnonor.common.utils.SWTUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * The controls of the list pages of the service request wizards (SelectExistingServicePage,
 * SelectDataSourceWizardPage): under a bold heading, the choice between an item of a list, which
 * can be chosen only when the list has items, and a new one. The list is enabled, with an item
 * selected, while the existing item is chosen; every change calls the page back.
 */
class ExistingOrNewChoice {

	final Composite container;
	final Button existingButton;
	final Button newButton;
	final List list;

	/**
	 * @param newFirst the new choice stands above the existing one (else below the list)
	 * @param existingChosen the existing item is chosen first (when the list has items)
	 */
	ExistingOrNewChoice(Composite parent, String heading, String existingText, String newText, String[] items,
			boolean newFirst, boolean existingChosen, final Runnable onChange) {
		container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		Label label = new Label(container, SWT.NONE);
		label.setText(heading);
		SWTUtil.setBold(label);
		existingButton = new Button(container, SWT.RADIO);
		existingButton.setText(existingText);
		// SINGLE keeps the choice to at most one item, which getChosenItem reads by index.
		list = new List(container, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		list.setItems(items);
		newButton = new Button(container, SWT.RADIO);
		newButton.setText(newText);
		// Only the order of the controls changes; both stay in the same composite.
		if (newFirst)
			newButton.moveAbove(existingButton);
		boolean hasItems = items.length > 0;
		// With an empty list the existing choice is disabled, and the new choice is selected
		// whatever existingChosen says.
		existingButton.setEnabled(hasItems);
		existingButton.setSelection(hasItems && existingChosen);
		// Setting one radio button programmatically does not clear the other, so both are set
		// here.
		newButton.setSelection(!existingButton.getSelection());
		SelectionAdapter listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The list is updated before the callback, so the page reads a consistent choice.
				// A radio click also fires for the button that loses the selection, so onChange
				// can run twice per click.
				updateList();
				onChange.run();
			}
		};
		existingButton.addSelectionListener(listener);
		newButton.addSelectionListener(listener);
		list.addSelectionListener(listener);
		// The first call does not run onChange; the pages call their own update after this.
		updateList();
	}

	private void updateList() {
		boolean existing = existingButton.getSelection();
		list.setEnabled(existing);
		// Choosing existing selects the first item, so getChosenItem is not null while the
		// existing choice is chosen.
		if (existing && list.getSelectionIndex() < 0 && list.getItemCount() > 0)
			list.select(0);
	}

	/**
	 * The item of the list chosen, or null when the new one is chosen.
	 */
	String getChosenItem() {
		if (!existingButton.getSelection() || list.getSelectionIndex() < 0)
			return null;
		return list.getItem(list.getSelectionIndex());
	}
}
