/*
 * Keeps the page's latest status and visibility. updateStatus sets page completeness from whether
 * the status is an error, and shows it on the status line only while the page is visible.
 */
package com.obnonor.common.wizards;

import com.obnonor.common.dialog.StatusInfo;
import com.obnonor.common.dialog.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;

public abstract class NxWizardPage extends WizardPage {


	private IStatus fCurrStatus;
	private boolean fPageVisible;

	public NxWizardPage(String pageName) {
		super(pageName);
		fCurrStatus= new StatusInfo();
		fPageVisible= false;
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		fPageVisible= visible;
		// On showing the page, a leftover error is replaced by an empty error, hiding its message
		// while keeping the page incomplete.
		if (visible && fCurrStatus.matches(IStatus.ERROR)) {
			StatusInfo info= new StatusInfo();
			info.setError(""); //$NON-NLS-1$
			fCurrStatus= info;
		}
		updateStatus(fCurrStatus);
	}
	
	protected void updateStatus(IStatus status) {
		fCurrStatus= status;
		setPageComplete(!status.matches(IStatus.ERROR));
		if (fPageVisible) {
			StatusUtil.applyToStatusLine(this, status);
		}
	}
	
	protected void updateStatus(IStatus[] status) {
		updateStatus(StatusUtil.getMostSevere(status));
	}
}
