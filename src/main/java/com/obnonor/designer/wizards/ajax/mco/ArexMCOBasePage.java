package com.obnonor.designer.wizards.ajax.mco;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Base of the Ajax MCO wizard pages: a wizard page that remembers whether the user changed it.
 */
public abstract class ArexMCOBasePage extends WizardPage {
	/**
	 * Starts false; nothing here sets it, so only setDirty calls change it.
	 */
	private boolean dirty = false;

	protected ArexMCOBasePage(String pageName) {
		super(pageName);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
