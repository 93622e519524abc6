package com.obnonor.plugin.common.wizards;

import org.eclipse.swt.widgets.Table;

/**
 * Callback interface; its single method receives the SWT property table concerned.
 */
public interface IPropertyTableChangeListener
{
	void propertyTableChanged (Table propertyTable);
}
