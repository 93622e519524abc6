package com.obnonor.designer.controls;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite holding one table whose columns it lays out by their column layout data: JDT's
 * TableLayoutComposite, which does the work.
 */
public class TableLayoutComposite extends org.eclipse.jdt.internal.ui.util.TableLayoutComposite {
	/**
	 * Parent and style go to the JDT composite unchanged; nothing is added here.
	 */
	public TableLayoutComposite(Composite parent, int style) {
		super(parent, style);
	}
}
