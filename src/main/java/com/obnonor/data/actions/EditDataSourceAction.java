/*
 * Opens the data source configuration wizard for the element model held by the base class, but
 * only when that element's local name is one of the known data source types; other elements are
 * ignored silently.
 */
package com.obnonor.data.actions;

import com.obnonor.data.utils.Constants;
import com.obnonor.data.wizards.datasource.ConfigDataSourceWizard;
import com.obnonor.designer.wizards.data.ObnonorDataWizardDialog;
import com.obnonor.visualeditor.element.ElementModel;

import org.eclipse.swt.widgets.Display;

public class EditDataSourceAction extends DataBindingAction
{
	public EditDataSourceAction()
	{
		super();
	}
	
	@Override
	public void run()
	{
		ElementModel elementModel = _elementModel;		
		
		if (isDataSourceElementModel(elementModel))
		{
			ConfigDataSourceWizard wizard = new ConfigDataSourceWizard(elementModel);
			ObnonorDataWizardDialog wd = new ObnonorDataWizardDialog(Display.getCurrent().getActiveShell(), wizard);
			wd.open();
		}
    }
	
	private boolean isDataSourceElementModel(ElementModel elementModel)
	{
		boolean isDataSource = false;
		
		String localName = elementModel.getLocalName();
		
		// Linear scan of Constants.DATASOURCE_TYPES; a null local name never equals an entry, so
		// it yields false.
		for (String type : Constants.DATASOURCE_TYPES)
			if (type.equals(localName))
			{
				isDataSource = true;
				break;
			}
		
		return isDataSource;
	}
}
