/*
 * A workbench listener that never blocks shutdown: preShutdown always returns true and
 * postShutdown does nothing.
 */
package com.obnonor.arex.utils;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;

public class ObnonorArexWorkbenchListener implements IWorkbenchListener {
	
	public void postShutdown(IWorkbench workbench) {
	}

	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		return true;
	}
}
