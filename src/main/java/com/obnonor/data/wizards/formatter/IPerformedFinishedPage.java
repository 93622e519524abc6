/*
 * Callback for wizard pages that create files or open editors when the wizard finishes;
 * FormatterWizardModel collects such pages without duplicates.
 */
package com.obnonor.data.wizards.formatter;

public interface IPerformedFinishedPage {
	public void performFinished();
}
